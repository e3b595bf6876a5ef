/*
 * Holds string names and keys shared across the program, grouped by prefix into LOGIN, REGISTER,
 * SETTING, CONFIG, VEDIO, JPUSH, EXAM and install sets, plus four int type codes. Callers depend
 * on the string values, not the constant names, and some values differ from their names, as
 * JPUSH_FLAGE holds "jpush_flag". These compile-time constants are copied into the classes that
 * use them, so a changed value reaches only classes that are compiled again.
 */
package com.garvavia.shian.constants;

public class SPConstant {

	public static final String LOGIN_SP_NAME = "LOGIN";
	
	public static final String LOGIN_IS_REMBER = "login_is_rember_pass";
	
	public static final String LOGIN_USERNAME = "login_username";
	
	public static final String LOGIN_PASSWORD = "login_password";
	
	public static final String LOGIN_USER_PHOTO = "login_user_photo";
	
	public static final String LOGIN_USER_ID = "login_user_id";
	
	/**
	 * LOGIN_BEFORE_CODE and the two AFTER_CODE values have no "login_" prefix, unlike the other
	 * LOGIN_ values.
	 */
	public static final String LOGIN_BEFORE_CODE = "before_code";
	
	public static final String LOGIN_AFTER_CODE_JSON = "after_code_json";
	
	public static final String LOGIN_AFTER_CODE_NOT_JSON = "after_code_not_json";
	
	public static final String REGISTER_SP_NAME = "register_sp_name";
	
	public static final String REGISTER_SP_CODE = "register_sp_code";
	
	public static final String REGISTER_SP_IS_GREE = "register_sp_is_gree";
	
	public static final String IS_FIRST_LOGIN = "is_first_login";
	
	/**
	 * SETTING_SP and SETTING_SP_NAME hold different values, "setting_sp" and "setting_sp_name", so
	 * they must not be swapped.
	 */
	public static final String SETTING_SP = "setting_sp";
	
	public static final String SETTING_SP_BG = "setting_sp_bg";
	
	public static final String SETTING_SP_TEXT = "setting_sp_text";
	
	public static final String SETTING_SP_DOWN_TYPE = "setting_sp_down_type";
	
	public static final String SETTING_SP_ISALLOW_MOB = "setting_sp_isallow_mob";
	
	public static final String SETTING_SP_NAME = "setting_sp_name";
	
	/**
	 * CONFIG_SP_NAME is just "config"; the values below share the "config_" prefix, some with
	 * "my_" after it and some without, so copy them exactly.
	 */
	public static final String CONFIG_SP_NAME = "config";
	
	public static final String CONFIG_SP_INDEX_URL = "config_url";
	
	public static final String CONFIG_SP_WS_KEY = "ws_key";

	public static final String CONFIG_SP_TX_KEY = "tx_key";
	
	public static final String CONFIG_SP_INFORMATION_URL = "config_info_url";
	
	public static final String CONFIG_SP_COURSE_URL = "config_course_url";
	
	public static final String CONFIG_SP_AVATAR_SET = "config_my_avatar_set";
	
	public static final String CONFIG_SP_ACCOUNT_SET = "config_account_set";
	
	public static final String CONFIG_SP_E_INVOICE_SET = "config_e_invoice_set";
	
	public static final String CONFIG_SP_S_INVOICE_SET = "config_s_invoice_set";
	
	public static final String CONFIG_SP_PASSWORD_SET = "config_password_set";
	
	public static final String CONFIG_SP_ACCOUNT_SECURITY_SET = "config_account_security_set";
	
	public static final String CONFIG_SP_REGISTER_PROTOCOL = "config_register_protocol";
	
	public static final String CONFIG_SP_REGISTER_SET = "config_my_register_set";
	
	public static final String CONFIG_SP_MY_ORDER_SET = "config_my_order_set";
	
	public static final String CONFIG_SP_MY_COLLECT_SET = "config_my_collect_set";
	
	public static final String CONFIG_SP_FAQ_SET = "config_my_faq_set";
	
	public static final String CONFIG_SP_MY_CERT_SET = "config_my_cert_set";
	
	public static final String CONFIG_SP_ONLINE_SERVICE_SET = "config_my_online_service_set";
	
	public static final String CONFIG_SP_ABOUT_US = "config_about_us";
	
	/**
	 * The VEDIO_ values keep that spelling, so a search for "video" will not find them.
	 */
	public static final String VEDIO_SP_NAME = "vedio_sp_name";
	
	public static final String VEDIO_PLAY_LINE = "vedio_play_line";
	
	public static final String VEDIO_PLAY_CURRENT_ITEM = "vedio_play_current_item";
	
	public static final String VEDIO_PLAY_CURRENT_POSITION = "vedio_play_current_position";
	
	public static final String VEDIO_PLAY_COURSE = "vedio_play_course";
	
	public static final String VEDIO_PLAY_TYPE = "vedio_play_type";
	
	public static final String  JPUSH_NAME = "jpush_name";
	
	public static final String JPUSH_URL = "jpush_url";
	
	public static final String JPUSH_FLAGE = "jpush_flag";
	
	/**
	 * No two constants in this class share a value, so each one names a distinct entry.
	 */
	public static final String EXAM_SP_SETTING = "exam_sp_setting";
	
	public static final String EXAM_START_TIME = "exam_start_time";
	
	public static final String EXAM_END_TIME = "exam_end_time";
	
	public static final String EXAM_SP_TIME = "exam_sp_time";
	
	public static final String EXAM_IS_SHOW_ANSWER = "exam_is_show_answer";
	
	public static final String IS_FIRST_INSTALL = "is_first_install";
	
	public static final String INSTALL_SP_NAME = "install_sp_name";
	
	public static final String EXAM_QUESTION_SP = "exam_question_sp";
	
	public static final String EXAM_QUESTION_URL = "exam_question_url";
	
	public static final String EXAM_MY_ANSWER = "exam_my_answer";
	
	public static final String EXAM_IS_RIGHT = "exam_is_right";
	
	/**
	 * These three values use camel case, unlike the snake-case values above.
	 */
	public static final String COURSE_HEADER = "classBg";
	
	public static final String USER_HEADER = "userBg";
	
	public static final String TEST_HEADER = "ExamBg";
	
	/**
	 * The type codes run from 0 to 3 but are not declared in order: INT_TYPE is 0 and STR_TYPE is
	 * 1.
	 */
	public static final int STR_TYPE = 1;
	
	public static final int INT_TYPE = 0;
	
	public static final int BOOLEAN_TYPE = 2;
	
	public static final int LONG_TYPE = 3;
}
