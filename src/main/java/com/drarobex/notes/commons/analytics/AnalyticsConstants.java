/*
 * Names analytics events as public static String fields grouped by feature under block comments,
 * with no methods and no state beyond the values. The value string, not the field name, is the
 * text a caller gets. Several values share a feature prefix such as Attend_, Knit_,
 * Forgot_password_ or Menu_, while others are single words like Inbox or Chat.
 */
package com.drarobex.notes.commons.analytics;

/**
 * Every member is static, so code reads them as AnalyticsConstants.name without creating an
 * instance.
 */
public class AnalyticsConstants {
    /* Menu */
    public static String menuRateUs = "Menu_rate_us";
    public static String menuUoloSpeak = "Menu_uolo_speak";
    /* Attend */
    public static String attend = "Attend";
    public static String attendSettings = "Attend_settings";
    public static String attendClass = "Attend_class";
    /**
     * attendSave and attendSaveSend differ only by the trailing _send, and attendSubmit is a third
     * value, so each of the three is a distinct string.
     */
    public static String attendSave = "Attend_save";
    public static String attendSaveSend = "Attend_save_send";
    public static String attendSubmit = "Attend_submit";
    public static String attendDateChange = "Attend_date_change";
    /* OC */
    public static String oc = "OC";
    /* Inbox */
    public static String inbox = "Inbox";
    /* Chat */
    public static String chat = "Chat";
    /* Knit */
    public static String knit = "Knit";
    /* Settings */
    public static String settings = "Settings";
    /* Profile */
    public static String profile = "Profile";
    /* Rate Us */
    public static String rateUs = "Rate Us";
    /* Action */
    public static String action = "ACTION";
    /* Event */
    public static String event = "Event";
    /* Checklist */
    public static String checklist = "Checklist";
    /* Message Type */
    public static String text = "Text";
    /**
     * Most message type values start with a capital letter, but assignment is all lowercase.
     * String matching is case-sensitive, so the exact spelling here is what counts.
     */
    public static String image = "Image";
    public static String attachment = "Attachment";
    public static String video = "Video";
    public static String audio = "Audio";
    public static String assignment = "assignment";
    public static String needHelp = "Need_help";
    /* Group */
    public static String group = "Group";
    public static String signinInstead = "Signin_instead";
    /* Menu */
    public static String menuHome = "Menu";
    // SignUp based
    public static String signUp1 = "SignUp_1";
    /**
     * From here the sign-up, forgot-password and login names are interleaved with group, chat and
     * knit names, so the SignUp heading does not cover every field below it.
     */
    public static String search = "Search";
    public static String signUp2 = "SignUp_2";
    public static String joinGroup = "Join_group";
    public static String signUp3 = "SignUp_3";
    public static String groupMsgStart = "Group_msg_start";
    public static String signUp4 = "SignUp_4";
    /**
     * The value starts with SingUp_, not the SignUp_ prefix of signUp1 to signUp4, so it does not
     * match that prefix.
     */
    public static String singUpForgotPassword = "SingUp_forgot_password";
    public static String groupMsgType = "Group_msg_type";
    public static String groupMsgPost = "Group_msg_post";
    /**
     * forgotPassword1 to forgotPassword5 number their values 1 to 5, and the limit and support
     * fields share the same Forgot_password_ prefix.
     */
    public static String forgotPassword1 = "Forgot_password_1";
    public static String groupMsgSend = "Group_msg_send";
    public static String alreadyHaveOtp = "Already_have_otp";
    public static String groupNew = "Group_new";
    public static String forgotPassword2 = "Forgot_password_2";
    public static String chatMsgView = "Chat_msg_view";
    public static String forgotPassword3 = "Forgot_password_3";
    public static String chatMsgSend = "Chat_msg_send";
    public static String forgotPassword4 = "Forgot_password_4";
    public static String knitQuestion = "Knit_question";
    public static String forgotPassword5 = "Forgot_password_5";
    public static String knitFollow = "Knit_follow";
    public static String forgotPasswordLimitExceed = "Forgot_password_limit_exceed";
    public static String knitUnfollow = "Knit_unfollow";
    public static String forgotPasswordSupport = "Forgot_password_support";
    public static String knitAnswer = "Knit_answer";
    /**
     * login1, login2 and login3Success follow the same numbering, with the third value ending in
     * _success.
     */
    public static String login1 = "Login_1";
    public static String knitAnswerAttach = "Knit_answer_attach";
    public static String login2 = "Login_2";
    public static String knitAnswerPost = "Knit_answer_post";
    public static String login3Success = "Login_3_success";
    public static String knitAsk = "Knit_ask";
    public static String knitAskAttach = "Knit_ask_attach";
    public static String knitAskPost = "Knit_ask_post";
    public static String knitMyQuestions = "Knit_my_questions";
    public static String knitBadge = "Knit_badge";
    /**
     * These Menu_ fields share the prefix of menuRateUs and menuUoloSpeak, while menuHome holds
     * the bare value Menu.
     */
    public static String menuProfile = "Menu_profile";
    public static String menuAssignment = "Menu_assignment";
    public static String menuSetting = "Menu_setting";
    public static String menuSupport = "Menu_support";
}
