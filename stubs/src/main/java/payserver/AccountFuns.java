/*
 * 支付服务器替身（本机测试用，代替真实的支付网关服务器）：启动与账户类交易。
 * 401001 初始化、401015 版本检查、404006 注册、404010 短信验证码、404001 登录、
 * 404007 找回密码校验手机号、404009 重置密码、404008 修改密码。
 */
package payserver;

import java.util.Map;

/**
 * 类说明: 启动与账户类交易的处理
 */
final class AccountFuns {

	/** 短信验证码有效期（毫秒） */
	static final long SMS_VALID_MS = 5 * 60 * 1000L;
	/** 短信业务类型：注册 */
	static final String BUSI_REGIST = "1";
	/** 短信业务类型：找回密码 */
	static final String BUSI_FINDPWD = "4";

	private AccountFuns() {
	}

	static void register(Map<String, PayServer.Fun> funs) {
		funs.put("401001", AccountFuns::init);
		funs.put("401015", AccountFuns::version);
		funs.put("404006", AccountFuns::regist);
		funs.put("404010", AccountFuns::sms);
		funs.put("404001", AccountFuns::login);
		funs.put("404007", AccountFuns::checkPhone);
		funs.put("404009", AccountFuns::resetPwd);
		funs.put("404008", AccountFuns::changePwd);
	}

	/**
	 * 401001 初始化：登记终端并给终端号，比较客户端版本
	 */
	static PayReply init(PayStore s, Map<String, String> q) {
		String tid = PayStore.v(q, "terminalId");
		String imei = PayStore.v(q, "imei");
		if (s.refuseAllTerminals) {
			return PayReply.fail("00040008", "终端异常");
		}
		int client = versionCode(PayStore.v(q, "clientVersion"));
		if (client < 0) {
			return PayReply.fail("0001", "客户端版本号错误");
		}
		PayStore.Terminal t = s.terminals.get(tid);
		if (t == null && imei.length() > 0) {
			for (PayStore.Terminal x : s.terminals.values()) {
				if (imei.equals(x.imei)) {
					t = x;
				}
			}
		}
		if (t == null) {
			t = new PayStore.Terminal();
			t.terminalId = String.format("%010d", 8600000000L + s.next());
			s.terminals.put(t.terminalId, t);
		}
		t.imei = imei;
		PayReply r = PayReply.ok().put("terminalId", t.terminalId);
		return putVersion(s, r, client);
	}

	/**
	 * 401015 版本检查
	 */
	static PayReply version(PayStore s, Map<String, String> q) {
		int client = versionCode(PayStore.v(q, "clientVersion"));
		if (client < 0) {
			return PayReply.fail("0001", "客户端版本号错误");
		}
		return putVersion(s, PayReply.ok(), client);
	}

	/** 最新版本号；比客户端新时带更新标志和下载地址 */
	private static PayReply putVersion(PayStore s, PayReply r, int client) {
		if (s.newestClientVersion > client) {
			r.put("newestClientVersion", String.valueOf(s.newestClientVersion));
			r.put("versionName", s.newestVersionName);
			r.put("updateFlag", s.forcedUpdate ? "1" : "0");
			r.put("downloadUrl", s.baseUrl + PayServer.APK_PATH);
		} else {
			r.put("newestClientVersion", String.valueOf(client));
			r.put("updateFlag", "0");
		}
		return r;
	}

	private static int versionCode(String s) {
		return s.matches("\\d{1,9}") ? Integer.parseInt(s) : -1;
	}

	/**
	 * 404010 下发短信验证码：busiType 1注册（手机号须未注册），4找回密码（须已注册）
	 */
	static PayReply sms(PayStore s, Map<String, String> q) {
		String mobile = PayStore.v(q, "mobileId");
		String busiType = PayStore.v(q, "busiType");
		if (!PayStore.isMobile(mobile)) {
			return PayReply.fail("0001", "手机号格式错误");
		}
		boolean exists = s.users.containsKey(mobile);
		if (BUSI_REGIST.equals(busiType) && exists) {
			return PayReply.fail("0002", "该手机号已注册");
		}
		if (BUSI_FINDPWD.equals(busiType) && !exists) {
			return PayReply.fail("0003", "该手机号未注册");
		}
		if (!BUSI_REGIST.equals(busiType) && !BUSI_FINDPWD.equals(busiType)) {
			return PayReply.fail("0001", "业务类型错误");
		}
		PayStore.SmsCode c = new PayStore.SmsCode();
		c.mobile = mobile;
		c.busiType = busiType;
		c.code = s.digits(4);
		c.tradeNo = PayStore.now("yyyyMMddHHmmss") + String.format("%02d", s.next() % 100);
		c.time = System.currentTimeMillis();
		s.smsCodes.add(c);
		System.out.println("[payserver] 短信验证码 手机号=" + mobile + " busiType=" + busiType + " 验证码=" + c.code);
		return PayReply.ok().put("tradeNo", c.tradeNo);
	}

	/**
	 * 核对短信码：同一手机号和业务类型最近一次下发、未用过、未过期；tradeNo有值时须一致
	 */
	static PayReply checkSms(PayStore s, String mobile, String busiType, String code, String tradeNo) {
		PayStore.SmsCode c = s.lastSms(mobile, busiType);
		if (c == null || c.used || !c.code.equals(code)) {
			return PayReply.fail("0004", "短信校验码错误");
		}
		if (tradeNo.length() > 0 && !tradeNo.equals(c.tradeNo)) {
			return PayReply.fail("0004", "短信校验码错误");
		}
		if (System.currentTimeMillis() - c.time > SMS_VALID_MS) {
			return PayReply.fail("0005", "短信校验码已过期");
		}
		c.used = true;
		return null;
	}

	/**
	 * 404006 注册：mobileId、loginPwd、userName、idCardNo、verifyCode、[tradeNo]
	 */
	static PayReply regist(PayStore s, Map<String, String> q) {
		String mobile = PayStore.v(q, "mobileId");
		String pwd = PayStore.v(q, "loginPwd");
		String name = PayStore.v(q, "userName");
		String idNo = PayStore.v(q, "idCardNo");
		if (!PayStore.isMobile(mobile)) {
			return PayReply.fail("0001", "手机号格式错误");
		}
		if (s.users.containsKey(mobile)) {
			return PayReply.fail("0002", "该手机号已注册");
		}
		if (!PayStore.isPassword(pwd)) {
			return PayReply.fail("0001", "密码须为6到20位字母或数字");
		}
		if (name.length() < 2 || name.length() > 10) {
			return PayReply.fail("0001", "姓名格式错误");
		}
		if (!idNo.matches("\\d{17}[0-9Xx]")) {
			return PayReply.fail("0001", "身份证号格式错误");
		}
		PayReply bad = checkSms(s, mobile, BUSI_REGIST, PayStore.v(q, "verifyCode"), PayStore.v(q, "tradeNo"));
		if (bad != null) {
			return bad;
		}
		PayStore.User u = s.addUser(mobile, pwd);
		return PayReply.ok().put("merId", u.merId);
	}

	/**
	 * 404001 登录：核对手机号和密码（客户端送的是明文密码），应答商户号、滚动通知和功能列表
	 */
	static PayReply login(PayStore s, Map<String, String> q) {
		PayStore.User u = s.users.get(PayStore.v(q, "mediaId"));
		if (u == null) {
			return PayReply.fail("0003", "用户不存在");
		}
		if (!u.password.equals(PayStore.v(q, "loginPwd"))) {
			return PayReply.fail("0006", "密码错误");
		}
		StringBuilder apps = new StringBuilder("<apps>");
		for (String[] a : s.apps) {
			String pkg = a[3];
			apps.append("<app>").append(PayReply.element("appId", a[0]))
					.append(PayReply.element("appName", a[1]))
					.append(PayReply.element("iconUrl", "ump_" + pkg.substring(pkg.lastIndexOf('.') + 1)))
					.append(PayReply.element("appState", a[2]))
					.append(PayReply.element("appUrl", s.baseUrl + "/wirelessbusi/code/" + pkg + ".jar"))
					.append(PayReply.element("updateCount", "1")).append("</app>");
		}
		apps.append("</apps>");
		return PayReply.ok().put("merId", u.merId).put("scrollMesg", s.scrollMesg).raw(apps.toString());
	}

	/**
	 * 404007 找回密码第一步：手机号须已注册
	 */
	static PayReply checkPhone(PayStore s, Map<String, String> q) {
		if (!s.users.containsKey(PayStore.v(q, "mobileId"))) {
			return PayReply.fail("0003", "该手机号未注册");
		}
		return PayReply.ok();
	}

	/**
	 * 404009 重置密码：核对短信码后设新密码
	 */
	static PayReply resetPwd(PayStore s, Map<String, String> q) {
		String mobile = PayStore.v(q, "mobileId");
		PayStore.User u = s.users.get(mobile);
		if (u == null) {
			return PayReply.fail("0003", "该手机号未注册");
		}
		String pwd = PayStore.v(q, "loginPwd");
		if (!PayStore.isPassword(pwd)) {
			return PayReply.fail("0001", "密码须为6到20位字母或数字");
		}
		PayReply bad = checkSms(s, mobile, BUSI_FINDPWD, PayStore.v(q, "verifyCode"), PayStore.v(q, "tradeNo"));
		if (bad != null) {
			return bad;
		}
		u.password = pwd;
		return PayReply.ok();
	}

	/**
	 * 404008 修改密码：原密码须正确
	 */
	static PayReply changePwd(PayStore s, Map<String, String> q) {
		PayStore.User u = s.users.get(PayStore.v(q, "mobileId"));
		if (u == null) {
			return PayReply.fail("0003", "用户不存在");
		}
		if (!u.password.equals(PayStore.v(q, "oldLoginPwd"))) {
			return PayReply.fail("0006", "原密码错误");
		}
		String pwd = PayStore.v(q, "loginPwd");
		if (!PayStore.isPassword(pwd)) {
			return PayReply.fail("0001", "密码须为6到20位字母或数字");
		}
		if (pwd.equals(u.password)) {
			return PayReply.fail("0001", "新密码不能与原密码相同");
		}
		u.password = pwd;
		return PayReply.ok();
	}
}
