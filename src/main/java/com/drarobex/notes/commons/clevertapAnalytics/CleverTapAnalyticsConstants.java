/*
 * Holds CleverTap event names as public static String fields grouped under block comments. The
 * values are strings of the kind CleverTapAnalyticsHelper.pushEvent takes as an event name. Most
 * values are lowercase words joined by underscores that start with uolo_, fuze_ or inbox_ and end
 * in _click or _pageview. The Speak and in-app update groups use other casing. No field depends on
 * another, and string comparison is case-sensitive, so each value must be kept exactly as written.
 */
package com.drarobex.notes.commons.clevertapAnalytics;

/**
 * All members are static strings, read without an instance.
 */
public class CleverTapAnalyticsConstants {

    /*Screen wise analytics*/
    /* Settings Screen */
    public static String settingsOpenSourceLicensesClick = "uolo_settings_opensourcelicenses_click";
    /**
     * Settings values follow uolo_settings_ then the item in run-together lowercase, then _click,
     * for example checksystemstatus.
     */
    public static String settingsLogoutClick = "uolo_settings_logout_click";
    public static String settingsShowHelpClick = "uolo_settings_showhelp_click";
    public static String settingsSyncDataClick = "uolo_settings_syncdata_click";
    public static String settingsWelcomeScreenClick = "uolo_settings_welcomescreen_click";
    public static String settingsOptimizeClick = "uolo_settings_optimize_click";
    public static String settingsCheckSystemStatusClick = "uolo_settings_checksystemstatus_click";
    public static String settingsChangePasswordClick = "uolo_settings_changepassword_click";

    /* Support Screen */
    public static String supportWriteToUsInitiateClick = "uolo_support_writetousinitiate_click";
    /**
     * The write-to-us step has two separate values, one for initiate and one for submit.
     */
    public static String supportWriteToUsSubmitClick = "uolo_support_writetoussubmit_click";
    public static String supportCallUsClick = "uolo_support_callus_click";

    /**
     * Listed under the Support heading, but its value starts with fuze_videostory_, outside the
     * uolo_support_ pattern.
     */
    public static String fuzeVideoStoryCloseButtonClick = "fuze_videostory_closebutton_click";

    /*Speak Events*/
    public static String speakShowcasePageView = "Speak_Showcase_PageView";
    /**
     * Speak values use capitalised words joined by underscores, unlike the lowercase values
     * elsewhere in this class.
     */
    public static String speakShowcaseUserDropdown = "Speak_Showcase_User_Dropdown";
    public static String speakShowcaseAutoplayToggle = "Speak_Showcase_Autoplay_Toggle";
    public static String speakShowcaseQuestionListen = "Speak_Showcase_Question_Listen";

    public static String speakDoHomeworkClick = "Speak_Do_Homework_Click";


    /*InApp Update*/
    public static String appUpdateFlexible = "appUpdate_flexible";
    /**
     * In-app update values are appUpdate_ followed by flexible or immediate, with a capital U
     * inside the first part.
     */
    public static String appUpdateImmediate = "appUpdate_immediate";

    /*Upload Fuze*/
    public static String fuzeContestUploadSubmissionClick = "fuze_contest_uploadsubmission_click";
    /**
     * Upload values pair a submission click with a success or a fail page view plus a retry click.
     * The crop values pair done with abort.
     */
    public static String fuzeContestUploadSubmissionSuccessPageView ="fuze_contest_uploadsubmissionsuccess_pageview";
    public static String fuzeContestUploadSubmissionRetryClick = "fuze_contest_uploadsubmissionretry_click";
    public static String fuzeContestUploadSubmissionFailPageView ="fuze_contest_uploadsubmissionfail_pageview";
    public static String fuzeContestCropSubmissionDoneClick = "fuze_contest_cropsubmissiondone_click";
    public static String fuzeContestCropSubmissionAbortClick = "fuze_contest_cropsubmissionabort_click";

    /*Inbox & Create*/
    public static String homepageInboxClick = "uolo_homepage_inbox_click";
    /**
     * Read-message values drop the uolo_ prefix and start with inbox_readmessage_, followed by the
     * item name.
     */
    public static String inboxReadMessageOnlineClassClick = "inbox_readmessage_onlineclass_click";
    public static String inboxReadMessageAssessmentClick = "inbox_readmessage_assessment_click";
    public static String inboxReadMessageAssignmentClick = "inbox_readmessage_assignment_click";
    public static String inboxReadMessageGroupInfoClick = "inbox_readmessage_groupinfo_click";
    public static String inboxGroupInfoOpenSchoolMediaClick = "inbox_groupinfo_openschoolmedia_click";
    public static String inboxGroupInfoSchoolMediaImagesVideosTabClick = "inbox_groupinfo_openschoolmedia_Imagesvideostab_click";
    public static String inboxGroupInfoSchoolMediaDocsTabClick = "inbox_groupinfo_openschoolmedia_docstab_click";

    /**
     * Fab values begin with Inbox_ and a capital I, so they differ in case from the lowercase
     * inbox_ values above.
     */
    public static String inboxFabPdfClick = "Inbox_fab_pdf_click";
    public static String inboxFabEventClick = "Inbox_fab_event_click";
    public static String inboxFabImageClick = "Inbox_fab_image_click";
    public static String inboxFabTextClick = "Inbox_fab_text_click";
    public static String inboxFabCreateAssignmentClick = "Inbox_fab_createassignment_click";

    /*Contacts & Groups*/
    public static String searchIconClick = "uolo_searchicon_click";
    /**
     * The ellipses values share uolo_ellipses_ with ellipsesClick and add the item name, such as
     * newgroup or markasread.
     */
    public static String contactsIconClick = "uolo_contactsicon_click";
    public static String ellipsesClick = "uolo_ellipses_click";
    public static String ellipsesNewGroupClick = "uolo_ellipses_newgroup_click";
    public static String ellipsesJoinGroupClick = "uolo_ellipses_joingroup_click";
    public static String ellipsesMarkAsReadClick = "uolo_ellipses_markasread_click";

    /*Side Drawer*/
    public static String sideDrawerViewProfileClick = "uolo_sidedrawer_viewprofile_click";
    /**
     * Side drawer values all take the form uolo_sidedrawer_ plus the item name plus _click.
     */
    public static String sideDrawerAssignmentsClick = "uolo_sidedrawer_assignments_click";
    public static String sideDrawerOnlineClassesClick = "uolo_sidedrawer_onlineclasses_click";
    public static String sideDrawerSettingsClick = "uolo_sidedrawer_settings_click";
    public static String sideDrawerSupportClick = "uolo_sidedrawer_support_click";
    public static String sideDrawerRateUsClick = "uolo_sidedrawer_rateus_click";

}
