/*
 * Lists onboarding, inbox and profile event names as public static String fields with no grouping
 * comments, so related names are found by their value prefix rather than their position. Values
 * are a lowercase prefix, a camelCase middle part and a _click or _pageview suffix.
 */
package com.drarobex.notes.commons.clevertapAnalytics;

/*
This file contains constant events used in app for logging user interactions with the app
 */

public class OnBoardCleverTapEventConstant {

    /**
     * Profile fields appear both at the top and at the end of the class, so the profile_ values
     * are not in one block.
     */
    public static String profileDeleteNumberSuccessPageView = "profile_deleteNumberSuccess_pageview";
    public static String profileAddChildClick = "profile_addChild_click";
    public static String profileDobEditClick = "profile_dobEdit_click";
    /**
     * These inbox_ values are lowercase and carry no uolo_ prefix, unlike homepageInboxClick in
     * CleverTapAnalyticsConstants.
     */
    public static String inboxPageView = "inbox_pageview";
    public static String inboxLimitedAccessUnderstandWhyClick = "inbox_limitedAccessUnderstandWhy_click";
    public static String inboxLimitedAccessUnderstandWhyLangSelectorClick = "inbox_limitedAccessUnderstandWhyLangSelector_click";
    public static String inboxLimitedAccessUnderstandWhyVideoPageView = "inbox_limitedAccessUnderstandWhyVideo_pageview";
    /**
     * Onboarding values are declared in the order phone, OTP, no-school, school code, class and
     * student, each with _pageview and _click variants.
     */
    public static String onboardingPhoneSubmitPageView = "onboarding_phoneSubmit_pageview";
    public static String onboardingPhoneSubmitClick = "onboarding_phoneSubmit_click";
    /**
     * OTP is in capitals inside these values, for example onboarding_OTPSubmit_click. Matching is
     * case-sensitive, so a lowercase otp would be a different string.
     */
    public static String onboardingOtpSubmitPageView = "onboarding_OTPSubmit_pageview";
    public static String onboardingOtpSubmitClick = "onboarding_OTPSubmit_click";
    public static String onboardingOtpScreenChangeNumberClick = "onboarding_OTPScreenChangeNumber_click";
    public static String onboardingOtpResendClick = "onboarding_OTPResend_click";
    public static String onboardingNoSchoolPageView = "onboarding_noschool_pageview";
    public static String onboardingNoSchoolContinueClick = "onboarding_noschoolContinue_click";
    public static String onboardingNoSchoolUseRegisteredNumberClick = "onboarding_noschoolUseRegisteredNumber_click";
    public static String onboardingSchoolCodePageView = "onboarding_schoolCode_pageview";
    public static String onboardingSchoolCodeHowClick = "onboarding_schoolCodeHow_click";
    public static String onboardingSchoolCodeHowLangSelectorClick = "onboarding_schoolCodeHowLangSelector_click";
    public static String onboardingSchoolCodeHowVideoPageView = "onboarding_schoolCodeHowVideo_pageview";
    public static String onboardingSchoolCodeChangeNumberClick = "onboarding_schoolCodeChangeNumber_click";
    public static String onboardingSchoolCodeContinueClick = "onboarding_schoolCodeContinue_click";
    public static String onboardingSchoolCodeConfirmPageView = "onboarding_schoolCodeConfirm_pageview";
    public static String onboardingSchoolCodeConfirmClick = "onboarding_schoolCodeConfirm_click";
    public static String onboardingSchoolCodeChangeClick = "onboarding_schoolCodeChange_click";
    public static String onboardingSelectClassPageView = "onboarding_selectClass_pageview";
    public static String onboardingSelectClassConfirmClick = "onboarding_selectClassConfirm_click";
    /**
     * onboardingSelectStudentPageView sits between the class confirm and change-class fields, not
     * beside onboardingSelectStudentClick.
     */
    public static String onboardingSelectStudentPageView = "onboarding_selectStudent_pageview";
    public static String onboardingSelectClassChangeClassClick = "onboarding_selectClassChangeClass_click";
    public static String onboardingSelectStudentClick = "onboarding_selectStudent_click";
    public static String profileAddNumberClick = "profile_addNumber_click";
    public static String profileAddNumberSuccessPageView = "profile_addNumberSuccess_pageview";
    public static String profileDeleteNumberClick = "profile_deleteNumber_click";

}
