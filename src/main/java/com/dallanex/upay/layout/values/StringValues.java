/*
 * Collects the app's user-facing Chinese texts as interface constants, grouped by comment into
 * logout, startup checks, login, feature install, update, card binding, progress, dialog buttons
 * and SMS-code screens, plus one int constant for phone-number length.
 */
package com.dallanex.upay.layout.values;

/**
 * 
 * string parameters
 * 
 * */
public interface StringValues {
	/*注销登陆页面*/
	public static final String upay_app_logout_tip = "确定要注销吗？";
    /**
     * User-facing text. Interface fields are implicitly public static final.
     */
    public static final String upay_loading_open_wifi = "请在设置中打开无线网络功能";
	/**
	 * These are compile-time constants, so javac copies their values into the classes that use
	 * them; changing a text needs those classes recompiled too.
	 */
	public static final String upay_loading_open_gps_wifi = "请在设置中打开GPS和无线网络功能";
	public static final String upay_loading_open_gps =  "请在设置中打开GPS功能";
    public static final String upay_loading_init_failed = "初始化失败，请重试";
	
	
	/*登录*/
	public static final String upay_login_password_invalid =  "密码输入格式错误，请重试";
	public static final String upay_login_password_null =  "请输入密码";
	public static final String upay_login_username_invalid =  "帐号输入格式错误，请重试";
	public static final String upay_login_username_null =  "请输入帐号";
	public static final String upay_login_waiting_tip =  "正在登录请稍候";
	public static final String upay_login_failed_tip =  "网络异常，请重试";
	
	/*功能下载*/
	public static final String upay_function_down_success =  "安装成功";
	public static final String upay_function_down_failed =  "安装失败，请重试";
	
	/*app更新*/
    public static final String upay_app_update_noneed = "已经是最新版本，不需要升级！";
	
	/*绑卡/信息确认*/
	public static final String ump_binding_net_error = "网络异常,请重试";
	public static final String ump_confirm_cardid_null = "请输入正确的卡号";
	public static final String ump_confirm_help_text = "如何查看?";
	public static final String ump_confirm_cvn2_null = "请输入正确的安全码";
	public static final String ump_confirm_valid_null = "请选择有效期";
	public static final String POTOCOL_TEXT = "用户付款协议";
	public static final String ump_confirm_valid_date_error = "有效期错误";
	
	/*工作进度model*/
	public static final String PROGRESSHINT_SENDSMS = "正在请求下发短信验证码...";
	public static final String PROGRESSHINT_CHECKSMS = "正在验证短信验证码...";
	
	/*帮助-----\弹出框*/
	public static final String ump_mobile_btn = "确定";
	public static final String ump_mobile_btn_cancel =  "取消";
	public static final String ump_mobile_again_btn = "重试";
	
	
	/*短信验证码*/
	public static final String ump_orderinfo_phonenumber_length = "请输入11位手机号码";
	/**
	 * States a once-per-minute limit on requesting a code; the timing itself is not kept in this
	 * interface.
	 */
	public static final String ump_orderinfo_sms_time = "同一笔交易一分钟内只能获取一次验证码";
	
	
	/**
	 * Must stay equal to the 11 stated in ump_orderinfo_phonenumber_length, otherwise the number
	 * and the message disagree.
	 */
	public static final int PHONE_NUMBER_LENGTH = 11;
}
