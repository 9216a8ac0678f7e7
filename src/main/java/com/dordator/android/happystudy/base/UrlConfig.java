/*
 * URL constants, each built by joining BASE_URL with a fixed path when the class loads. Pages live
 * under "page/", endpoints under "api/" and stored files under "files/". BASE_URL depends on a
 * runtime system property, so none of these fields is a compile-time constant: callers read them
 * from this class instead of inlining them. Changing the property after the class has loaded does
 * not change any of them.
 */
package com.dordator.android.happystudy.base;

/**
 * 服务器地址。所有地址都由一个基地址拼成，基地址取系统属性 happystudy.server（以 "/" 结尾）。
 * 接口：基地址 + "api/" + 常量名小写；网页：基地址 + "page/" + 名字小写；文件：基地址 + "files/"。
 */
public class UrlConfig {

    public static final String BASE_URL = System.getProperty("happystudy.server", "http://127.0.0.1:8080/");
    /**
     * A fixed literal that is not built from BASE_URL; nothing in this class attaches it to a
     * request.
     */
    public static final String API_TOKEN = "YOUR_API_TOKEN";
    /**
     * Plain text that is not part of any URL here.
     */
    public static final String API_VERSION = "deverlop-v-1.0.0";

    /** 上传和存放的文件，回复里给的是相对路径，如 "upload/abc.jpg" */
    public static final String BASE_IMAGE_PATH = BASE_URL + "files/";
    public static final String IMAGE_MESSAGE = BASE_IMAGE_PATH + "message.png";

    // 网页（WebView 打开，调用方再拼 "?id=..."）
    public static final String ABOUT_US = BASE_URL + "page/about_us";
    /**
     * Page URLs carry no query string; a caller adds one, for example ORG_DETAIL + "?id=" + id, to
     * open a given record.
     */
    public static final String HTML_TEACHE_INDEX = BASE_URL + "page/html_teache_index";
    public static final String HTML_CHILDREN_INDEX = BASE_URL + "page/html_children_index";
    public static final String ORG_DETAIL = BASE_URL + "page/org_detail";
    public static final String ORG_INFO_DETAIL = BASE_URL + "page/org_info_detail";
    public static final String ORG_PHOTO_HTML = BASE_URL + "page/org_photo_html";
    public static final String CIRCLE_DETAIL_HTML = BASE_URL + "page/circle_detail_html";
    public static final String REPORT_FANKUI = BASE_URL + "page/report_fankui";
    /**
     * Here the segments are "parhelp" and "teahelp", not the lowercased constant names, so
     * searching the server paths by these names will not find them.
     */
    public static final String PARENT_HELP = BASE_URL + "page/parhelp";
    public static final String TEACHER_HELP = BASE_URL + "page/teahelp";

    // 接口
    public static final String ADD_BABY_RELATION = BASE_URL + "api/add_baby_relation";
    /**
     * For every api constant, the path segment is the constant name in lower case, spelling
     * included (ATTION, MEMMBER, PARENETS). Correcting a name's spelling would change the URL the
     * server sees.
     */
    public static final String ADD_FRIEND_SURE = BASE_URL + "api/add_friend_sure";
    public static final String ADD_FRIEND_SURE_INFO = BASE_URL + "api/add_friend_sure_info";
    public static final String ADD_GET_ONE_INVERST = BASE_URL + "api/add_get_one_inverst";
    public static final String ADD_REPORT = BASE_URL + "api/add_report";
    public static final String ALL_ORG_TEACHER = BASE_URL + "api/all_org_teacher";
    public static final String APP_CLASS_BY_DATE = BASE_URL + "api/app_class_by_date";
    public static final String APP_GET_ONEGROWTH = BASE_URL + "api/app_get_onegrowth";
    public static final String APP_GROWTH_DOC = BASE_URL + "api/app_growth_doc";
    public static final String APP_WHERE_LEAN = BASE_URL + "api/app_where_lean";
    public static final String APP_WHO_LEAN = BASE_URL + "api/app_who_lean";
    public static final String APP_WHO_TEACHER = BASE_URL + "api/app_who_teacher";
    /**
     * Both ARROWNOCK constants are ordinary api endpoints on BASE_URL, not addresses of the push
     * or IM service.
     */
    public static final String ARROWNOCK_IDS_QUERY = BASE_URL + "api/arrownock_ids_query";
    public static final String ARROWNOCK_POST_QUERY = BASE_URL + "api/arrownock_post_query";
    public static final String ATTENTION = BASE_URL + "api/attention";
    public static final String BLACK_PAD_ADD = BASE_URL + "api/black_pad_add";
    /**
     * CANCEL_ATTION and ATTENTION are separate paths; the spellings differ, so each must be used
     * exactly as written.
     */
    public static final String CANCEL_ATTION = BASE_URL + "api/cancel_attion";
    public static final String CHILD_APPLY_AUDIT = BASE_URL + "api/child_apply_audit";
    public static final String CHILD_APPLY_INFO = BASE_URL + "api/child_apply_info";
    public static final String CHILD_APPLY_PARENT = BASE_URL + "api/child_apply_parent";
    public static final String CHILD_ATTION = BASE_URL + "api/child_attion";
    public static final String CHILD_ATTION_AUDIT = BASE_URL + "api/child_attion_audit";
    public static final String CHILD_DETAIL = BASE_URL + "api/child_detail";
    public static final String CIRCLE_ADD = BASE_URL + "api/circle_add";
    public static final String CIRCLE_CANCEL = BASE_URL + "api/circle_cancel";
    public static final String CIRCLE_COMMENT_SUBMINT = BASE_URL + "api/circle_comment_submint";
    public static final String CIRCLE_COMMINT = BASE_URL + "api/circle_commint";
    public static final String CIRCLE_DELETE = BASE_URL + "api/circle_delete";
    public static final String CLASS_DETAIL = BASE_URL + "api/class_detail";
    public static final String CLASS_MEMMBER = BASE_URL + "api/class_memmber";
    public static final String CLASS_SETTING = BASE_URL + "api/class_setting";
    public static final String CLAZZ_STU = BASE_URL + "api/clazz_stu";
    public static final String COMM_AREA = BASE_URL + "api/comm_area";
    /**
     * Like every api constant it lies under "api/"; relative file paths found in replies are read
     * from BASE_IMAGE_PATH instead.
     */
    public static final String COMM_FILE_UPDATE = BASE_URL + "api/comm_file_update";
    public static final String COMM_GET_CODE = BASE_URL + "api/comm_get_code";
    public static final String COMM_SEARCH = BASE_URL + "api/comm_search";
    public static final String COMM_VAL_CODE = BASE_URL + "api/comm_val_code";
    public static final String CONTRACTS_CHILD_LIST = BASE_URL + "api/contracts_child_list";
    public static final String CONTRACT_LIST = BASE_URL + "api/contract_list";
    public static final String COURSE_CLASS_BY_DATE = BASE_URL + "api/course_class_by_date";
    public static final String COURSE_PERFORMED_LIST = BASE_URL + "api/course_performed_list";
    public static final String COURSE_PERFORM_ADD = BASE_URL + "api/course_perform_add";
    public static final String COURSE_PERFORM_DELETE = BASE_URL + "api/course_perform_delete";
    public static final String COURSE_SIGN = BASE_URL + "api/course_sign";
    public static final String COURSE_SIGN_LIST = BASE_URL + "api/course_sign_list";
    public static final String DELETE_BABY_RELATION = BASE_URL + "api/delete_baby_relation";
    public static final String DELETE_HOMEWORK = BASE_URL + "api/delete_homework";
    public static final String DELETE_REPORT = BASE_URL + "api/delete_report";
    public static final String DELETE_STUDY_CONTENT = BASE_URL + "api/delete_study_content";
    public static final String FRIEND_ADD = BASE_URL + "api/friend_add";
    public static final String GET_HOMEWORK = BASE_URL + "api/get_homework";
    public static final String GET_HOMEWORK_DETAIL = BASE_URL + "api/get_homework_detail";
    public static final String HOME_WORK_LIST = BASE_URL + "api/home_work_list";
    public static final String MAIL_CLAZZ_LIST = BASE_URL + "api/mail_clazz_list";
    public static final String MAIL_MECHANISM_LIST = BASE_URL + "api/mail_mechanism_list";
    public static final String MAIL_TEACHER_LIST = BASE_URL + "api/mail_teacher_list";
    public static final String MESSAGE_MESSAGE = BASE_URL + "api/message_message";
    public static final String MESSAGE_MESSAGE_DELETE = BASE_URL + "api/message_message_delete";
    public static final String MESSAGE_TASK = BASE_URL + "api/message_task";
    /**
     * A path of its own, separate from MESSAGE_TASK, even though the names share a prefix.
     */
    public static final String MESSAGE_TASK_COUNT = BASE_URL + "api/message_task_count";
    public static final String MOBILE_EDIT_PASSWORD = BASE_URL + "api/mobile_edit_password";
    public static final String ORG_ACTIVITY = BASE_URL + "api/org_activity";
    public static final String ORG_CLASS = BASE_URL + "api/org_class";
    public static final String ORG_COMMENT_ADD = BASE_URL + "api/org_comment_add";
    public static final String ORG_PJ = BASE_URL + "api/org_pj";
    public static final String PARENT_BABY_LIST = BASE_URL + "api/parent_baby_list";
    public static final String PARENT_COMMIT_HOMEWORK = BASE_URL + "api/parent_commit_homework";
    public static final String PARENT_REPORT_LIST = BASE_URL + "api/parent_report_list";
    public static final String PERSON_DETAIL = BASE_URL + "api/person_detail";
    public static final String REPORT_COUSE = BASE_URL + "api/report_couse";
    public static final String REPORT_KEBAO = BASE_URL + "api/report_kebao";
    public static final String REPORT_SAVE = BASE_URL + "api/report_save";
    public static final String SAVE_HOMEWORK = BASE_URL + "api/save_homework";
    public static final String STUDY_CONTENT = BASE_URL + "api/study_content";
    public static final String TEACHER_REPLY_HOMEWORK = BASE_URL + "api/teacher_reply_homework";
    public static final String TEACHER_REPORT_LIST = BASE_URL + "api/teacher_report_list";
    public static final String USER_BABY_ADD = BASE_URL + "api/user_baby_add";
    public static final String USER_BABY_LIST = BASE_URL + "api/user_baby_list";
    public static final String USER_BABY_PARENETS = BASE_URL + "api/user_baby_parenets";
    public static final String USER_CHAGE_PWD = BASE_URL + "api/user_chage_pwd";
    public static final String USER_CHANGE_TEL = BASE_URL + "api/user_change_tel";
    public static final String USER_LOGIN = BASE_URL + "api/user_login";
    public static final String USER_PARENT_EDIT_INFO = BASE_URL + "api/user_parent_edit_info";
    public static final String USER_PARENT_REGISTER = BASE_URL + "api/user_parent_register";
    public static final String USER_TEACHER_EDIT_INFO = BASE_URL + "api/user_teacher_edit_info";
    public static final String USER_TEACHER_REGISTER = BASE_URL + "api/user_teacher_register";
    public static final String VERSION_CHECK = BASE_URL + "api/version_check";
    public static final String WELCOM_PARENT_AUDIT = BASE_URL + "api/welcom_parent_audit";
    public static final String WELCOM_TEACHER_AUDIT = BASE_URL + "api/welcom_teacher_audit";
    /**
     * Constants are kept sorted by name, so a new endpoint goes in its alphabetical place, with
     * the lowercased name as its path.
     */
    public static final String YXL_NEWS_LIST = BASE_URL + "api/yxl_news_list";
}
