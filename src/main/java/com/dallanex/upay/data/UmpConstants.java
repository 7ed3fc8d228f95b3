package com.dallanex.upay.data;

/**
 * 常量类，终端变量配置
 */
public class UmpConstants {

	/**
	 * The static final fields are compile-time constants, so their values are inlined into
	 * callers, and a change takes effect only after those callers are recompiled. The non-final
	 * statics (intervalMs, iMaxSecond, iMinSecond, CARDTYPE_CREDIT, ischeckGPSAgain,
	 * REQUEST_ID_CARDBIN, REQUEST_ID_CONFIRM) are read at run time and can be reassigned by any
	 * code. Request ids 3 and 4 sit beside the 2 used for signature upload.
	 */
	public static final int FILE_DOWNLOAD_FAILED = 0;

	/**
	 * Pairs with FILE_DOWNLOAD_FAILED as the two outcome values of a download.
	 */
	public static final int FILE_DOWNLOAD_SUCCESSED = 1;
	// 是否测试环境
	public static final boolean TEST = false;
	/** 渠道号 **/
	public static final String CHANNELID = "3000000";
	/** 账户类别 00-默认（借记卡） 02-信用卡 **/
	public static final String BANKACCTYPE = "00";
	/** 账户属性 0-私有 1-公有 **/
	public static final String BANKACCPRO = "0";
	/** 币种 ：人民币 156-人民币 **/
	public static final String FUNDTYPE_RMB = "156";
	/** 交易流水域的类型 :1 - 其他 2 - 电话号码 **/
	public static final String BUSITYPE = "1";
	/** 标志查询的交易是否有后台 0 有后台 1 无后台（可人工补单） **/
	public static final String ISHISTORY = "0";
	/** 标志查询的交易是否有后台：无后台 **/
	public static final String NOTHISTORY = "1";

	/*************************************** 客户端设置 ****************************************/
	/** 客户端系统类型 ：安卓 **/
	public static final String OSTYPE = "AND";
	/** 客户端版本号 **/
	public static final String CLIENTVERSION = "3";
	/** 客户端类型 1-非WAP **/
	public static final String CLIENTTYPE = "1";
	/** appid **/
	public static final String APPID = "201003";
	/** APPTYPE **/
	public static final String APPTYPE = "PER";
	/** 来源 **/
	public static final String SOURCEV = "APK";

	/** 业务缩写 ***/
	public static final String SERVCODE = "14";

	/**
	 * 
	 * 卡用途类型 : 0 –全部 1 –实体卡 –- 读随机数 2 –实体卡 –- 不需要随机数 3 –消费者证件号 4 –虚拟卡 –-
	 * 读随机数 5 –虚拟卡 –-不需要读随机数
	 * 
	 */
	public static final String IDENTIFY_CARD = "1";

	/** 支付类型 :解码支付 **/
	public static final String POSPPAYTYPE_DECODEPAY = "2804";
	/** 支付类型 :APK支付 **/
	public static final String POSPPAYTYPE_APKPAY = "2808";
	/** 输入类型0:自用密钥 201:银联密钥 902:无密码模式 901:有密码模式 **/
	public static final String POSINPUTTYPE_NOPWD = "902";
	/** 输入类型0:自用密钥 201:银联密钥 902:无密码模式 901:有密码模式 **/
	public static final String POSINPUTTYPE = "901";
	/** 刷卡器类型 1 – 带密码刷卡器 2 – 不带密码刷卡器 3 – 蓝牙类刷卡器 **/
	public static final String UPOSTYPE_WITHPWD = "1";
	/** 刷卡器类型 1 – 带密码刷卡器 2 – 不带密码刷卡器 3 – 蓝牙类刷卡器 **/
	public static final String UPOSTYPE_WITHOUTPWD = "2";
	/** 刷卡器类型 1 – 带密码刷卡器 2 – 不带密码刷卡器 3 – 蓝牙类刷卡器 **/
	public static final String UPOSTYPE_BLUETOOTH = "3";
	/** 银联密文密钥版本号 **/
	public static final String UPOPKEYVERSION = "1";
	/** UMP密钥版本号 **/
	public static final String UMPKEYVERSION = "1";
	/** 固定商户号 **/
	public static final String RACEMERID = "9997";
	/** 短信间隔时间 **/
	public static final int smsintervaltime = 60000;

	/*************************************** 返回码 ****************************************/
	/** 支付成功结果码 **/
	public static final String RESULTCODE_SUCCESS = "0000";
	/** 取消结果码 **/
	public static final String RESULTCODE_CANCEL = "1001";
	/** 支付请求参数错误 **/
	public static final String RESULTCODE_PAYPARAMSERROR = "1002";
	/** intent数据key -- 交易结果码 **/
	public static final String RESULTCODE = "umpResultCode";
	/** intent数据key -- 交易状态信息 **/
	public static final String RESULTMESSAGE = "umpResultMessage";
	/** 支付成功 **/
	public static final String RESULTMESSAGE_SUCCESS = " 支付成功";
	/** 用户取消支付 **/
	public static final String RESULTMESSAGE_CANCEL = "用户取消支付";
	/** 传入参数有误 **/
	public static final String RESULTMESSAGE_PAYPARAMSERROR = "传入参数有误";
	/** 刷卡器超时提示 **/
	public static final String HINT_DEVICE_OUTTIME = "刷卡器超时卡信息读取失败，请重试";
	/** intent数据key -- 交易代码 **/
	public static final String TRADNO = "tradNo";
	/** intent数据key -- 交易类型 **/
	public static final String PAYTYPE = "payType";

	/** 查询补单机制 **/
	public static int intervalMs = 5000; // 查询间隔时间（毫秒）
	/**
	 * In seconds, unlike intervalMs in milliseconds; at 5000 ms per query, 20 s leaves room for
	 * four intervals.
	 */
	public static int iMaxSecond = 20; // 查询总耗时不超过（秒）
	/**
	 * Here 10 s, half of iMaxSecond; both can be changed at run time, which retunes the query
	 * timing for every reader.
	 */
	public static int iMinSecond = 10; // 总耗时不足（秒）再发起查询

	/** 查询次数 **/
	public static final int QUERYCOUNT = 5;

	/** 交易查询请求时间偏移值（秒） **/
	public static final int TRANSACTQUERYOFFSETT = 5;

	/** POS机输入方式,银联刷卡器默认为901(有密码输入) **/
	public static final String posInputType = "901";

	/** 信用卡类型,pos刷卡，是信用卡还是借记卡 **/
	public static int CARDTYPE_CREDIT = 1;

	/** APK文件的MIME类型 **/
	public static final String MIMETYPE_APK = "application/vnd.android.package-archive";

	/** 获取卡前的GPS校验开关 **/
	public static boolean ischeckGPSAgain = false;

	/** 帮助中心 **/
	public static final String help_center_name = "帮助中心";

	/** 卡BIN请求id **/
	public static int REQUEST_ID_CARDBIN = 3;

	/** 交易确认请求id **/
	public static int REQUEST_ID_CONFIRM = 4;

}
