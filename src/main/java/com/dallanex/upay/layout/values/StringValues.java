package com.dallanex.upay.layout.values;

/**
 * 
 * string parameters
 * 
 * */
public interface StringValues {
	/*注销登陆页面*/
	public static final String upay_app_logout_tip = "\u786e\u5b9a\u8981\u6ce8\u9500\u5417\uff1f";
    /**
     * User-facing text written as Unicode escapes so the source stays ASCII. Interface fields are
     * implicitly public static final.
     */
    public static final String upay_loading_open_wifi = "\u8bf7\u5728\u8bbe\u7f6e\u4e2d\u6253\u5f00\u65e0\u7ebf\u7f51\u7edc\u529f\u80fd";
	public static final String upay_loading_open_gps_wifi = "\u8bf7\u5728\u8bbe\u7f6e\u4e2d\u6253\u5f00GPS\u548c\u65e0\u7ebf\u7f51\u7edc\u529f\u80fd";
	public static final String upay_loading_open_gps =  "\u8bf7\u5728\u8bbe\u7f6e\u4e2d\u6253\u5f00GPS\u529f\u80fd";
    public static final String upay_loading_init_failed = "\u521d\u59cb\u5316\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5";
	
	
	/*登录*/
	public static final String upay_login_password_invalid =  "\u5bc6\u7801\u8f93\u5165\u683c\u5f0f\u9519\u8bef\uff0c\u8bf7\u91cd\u8bd5";
	public static final String upay_login_password_null =  "\u8bf7\u8f93\u5165\u5bc6\u7801";
	public static final String upay_login_username_invalid =  "\u5e10\u53f7\u8f93\u5165\u683c\u5f0f\u9519\u8bef\uff0c\u8bf7\u91cd\u8bd5";
	public static final String upay_login_username_null =  "\u8bf7\u8f93\u5165\u5e10\u53f7";
	public static final String upay_login_waiting_tip =  "\u6b63\u5728\u767b\u5f55\u8bf7\u7a0d\u5019";
	public static final String upay_login_failed_tip =  "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5";
	
	/*功能下载*/
	public static final String upay_function_down_success =  "\u5b89\u88c5\u6210\u529f";
	public static final String upay_function_down_failed =  "\u5b89\u88c5\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5";
	
	/*app更新*/
    public static final String upay_app_update_noneed = "\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c\uff0c\u4e0d\u9700\u8981\u5347\u7ea7\uff01";
	
	/*绑卡/信息确认*/
	public static final String ump_binding_net_error = "\u7f51\u7edc\u5f02\u5e38,\u8bf7\u91cd\u8bd5";
	public static final String ump_confirm_cardid_null = "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u5361\u53f7";
	public static final String ump_confirm_help_text = "\u5982\u4f55\u67e5\u770b?";
	public static final String ump_confirm_cvn2_null = "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u5b89\u5168\u7801";
	public static final String ump_confirm_valid_null = "\u8bf7\u9009\u62e9\u6709\u6548\u671f";
	public static final String POTOCOL_TEXT = "\u7528\u6237\u4ed8\u6b3e\u534f\u8bae";
	public static final String ump_confirm_valid_date_error = "\u6709\u6548\u671f\u9519\u8bef";
	
	/*工作进度model*/
	public static final String PROGRESSHINT_SENDSMS = "\u6b63\u5728\u8bf7\u6c42\u4e0b\u53d1\u77ed\u4fe1\u9a8c\u8bc1\u7801...";
	public static final String PROGRESSHINT_CHECKSMS = "\u6b63\u5728\u9a8c\u8bc1\u77ed\u4fe1\u9a8c\u8bc1\u7801...";
	
	/*帮助-----\弹出框*/
	public static final String ump_mobile_btn = "\u786e\u5b9a";
	public static final String ump_mobile_btn_cancel =  "\u53d6\u6d88";
	public static final String ump_mobile_again_btn = "\u91cd\u8bd5";
	
	
	/*短信验证码*/
	public static final String ump_orderinfo_phonenumber_length = "\u8bf7\u8f93\u516511\u4f4d\u624b\u673a\u53f7\u7801";
	public static final String ump_orderinfo_sms_time = "\u540c\u4e00\u7b14\u4ea4\u6613\u4e00\u5206\u949f\u5185\u53ea\u80fd\u83b7\u53d6\u4e00\u6b21\u9a8c\u8bc1\u7801";
	
	
	/**
	 * Digit count for phone number input. ump_orderinfo_phonenumber_length spells out 11 as
	 * literal digits, so keep the two in step.
	 */
	public static final int PHONE_NUMBER_LENGTH = 11;
}
