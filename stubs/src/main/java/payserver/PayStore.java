/*
 * 支付服务器替身（本机测试用，代替真实的支付网关服务器）：内存中的全部状态。
 * 终端、用户、短信码、刷卡器、商户、签约、订单、交易、消息都只保存在本对象里，不落盘。
 */
package payserver;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.itron.sim.SimCrypto;

/**
 * 类说明: 支付服务器替身的内存数据
 */
final class PayStore {

	/** 终端（手机客户端安装），由401001登记 */
	static final class Terminal {
		String terminalId;
		String imei;
	}

	/** 用户账户 */
	static final class User {
		String mobile;
		String password;
		String merId;
	}

	/** 已下发的短信验证码 */
	static final class SmsCode {
		String mobile;
		String busiType;
		String code;
		String tradeNo;
		long time;
		boolean used;
	}

	/** 刷卡器（posId） */
	static final class Reader {
		String boundMobile;
		String workKey;
		/** 主密钥明文（32位十六进制），出厂为FACTORY_TMK */
		String tmk = FACTORY_TMK;
		/** 刷卡器里的明文密钥（32位十六进制）{磁道, PIN, MAC}：出厂装好的（见PayStore构造），刷卡器签到后为签到下发的 */
		String[] keys;
		/** 手机软密钥（uposType=2）签到下发给手机的明文密钥{磁道, PIN, MAC}；刷卡器自己的密钥不变 */
		String[] phoneKeys;
		String randomNumber;
		String icVersion;
		boolean needTmk;
		boolean tmkSent;
	}

	/** 发卡行名称（替身不分卡BIN） */
	static final String BANK_NAME = "银联卡";

	/** 刷卡器出厂主密钥（与模拟刷卡器一致） */
	static final String FACTORY_TMK = "0123456789ABCDEFFEDCBA9876543210";

	/** 商户，signFields每项为{编码, 名称} */
	static final class Merchant {
		String merId;
		String merName;
		long creditFee;
		long debitFee;
		List<String[]> signFields = new ArrayList<String[]>();
	}

	/** 用户与商户的签约，identities每项为{编码, 名称, 值} */
	static final class Binding {
		String mobile;
		String merId;
		String userSignId;
		List<String[]> identities = new ArrayList<String[]>();
	}

	/** 待支付订单，按tradeFlowNo保存 */
	static final class Order {
		String tradeFlowNo;
		String orderNo;
		String merId;
		long amount;
		long fee;
		boolean paid;
	}

	/** 交易记录（支付、余额查询） */
	static final class Trade {
		String kind;
		String upayTradeNo;
		String refNo;
		String orderNo;
		String merId;
		String merName;
		String mobile;
		String posId;
		String traceNo;
		String batchNo;
		String tradeDate;
		String tradeTime;
		String stamp;
		String cardNo;
		String account;
		String location;
		String authCode;
		long amount;
		boolean canceled;
		byte[] signature;
		String icRewriteResult;
	}

	/** 消息中心的消息，merId为null时发给所有商户 */
	static final class Message {
		String id;
		String merId;
		String title;
		String date;
		String content;
	}

	final SecureRandom random = new SecureRandom();
	String baseUrl = "";

	final Map<String, Terminal> terminals = new LinkedHashMap<String, Terminal>();
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final List<SmsCode> smsCodes = new ArrayList<SmsCode>();
	final Map<String, Reader> readers = new LinkedHashMap<String, Reader>();
	final Map<String, Merchant> merchants = new LinkedHashMap<String, Merchant>();
	final List<Binding> bindings = new ArrayList<Binding>();
	final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	final List<Trade> trades = new ArrayList<Trade>();
	/** 快速签约（404015），每项为{收款商户号, 银行卡号} */
	final List<String[]> quickSigns = new ArrayList<String[]>();
	final List<Message> messages = new ArrayList<Message>();
	final Map<String, Long> balances = new HashMap<String, Long>();
	final Map<String, Map<String, String>> lastRequests = new HashMap<String, Map<String, String>>();
	final List<String[]> apps = new ArrayList<String[]>();

	boolean refuseAllTerminals;
	int newestClientVersion = -1;
	String newestVersionName = "";
	boolean forcedUpdate;
	byte[] apkBytes;
	String scrollMesg = "欢迎使用手机刷卡支付服务";
	String icVersion = "01";
	/** IC参数：AID参数和CA公钥，各为TLV的Base64、以|分隔，首次下载时生成 */
	String aidList;
	String ridList;
	long defaultBalance = 1000000L;

	private long seq;

	PayStore() {
		addMerchant("60000001", "示例水务公司", 200, 100, new String[] { "userNo:用户编号" });
		addMerchant("60000002", "示例燃气公司", 300, 0, new String[] { "accountNo:户号", "userName:户名" });
		addMessage(null, "系统公告", "欢迎使用手机刷卡支付服务。");
		apps.add(new String[] { "02003", "我要付款", "1", "com.dallanex.upay.pay" });
		apps.add(new String[] { "02004", "余额查询", "1", "com.dallanex.upay.balance" });
		apps.add(new String[] { "02005", "扫码支付", "1", "com.dallanex.upay.decodepay" });
		// 刷卡器出厂时装好的密钥（磁道、PIN、MAC共用一把），按终端号记着；与模拟刷卡器（com.itron.sim.SimReader）一致
		String[][] factory = { { "880000000001", "5B258EC47E1B3BA9453E1B161CAB8DFC" },
				{ "880000000002", "C2D9FAD7D71A9C8A898264A2B27CA829" }, { "880000000003", "91A19964F01FE8098CF3B908675B0499" } };
		for (String[] f : factory) {
			reader(f[0]).keys = new String[] { f[1], f[1], f[1] };
		}
	}

	/** 递增序号，所有编号共用 */
	synchronized long next() {
		return ++seq;
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** n位随机数字 */
	String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	/** n字节随机数，大写十六进制 */
	String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return PayCrypto.hex(b);
	}

	void addMerchant(String merId, String merName, long creditFee, long debitFee, String[] fields) {
		Merchant m = new Merchant();
		m.merId = merId;
		m.merName = merName;
		m.creditFee = creditFee;
		m.debitFee = debitFee;
		for (String f : fields) {
			int i = f.indexOf(':');
			m.signFields.add(new String[] { f.substring(0, i), f.substring(i + 1) });
		}
		merchants.put(merId, m);
	}

	Message addMessage(String merId, String title, String content) {
		Message m = new Message();
		m.id = String.valueOf(next());
		m.merId = merId;
		m.title = title;
		m.content = content;
		m.date = now("yyyy-MM-dd");
		messages.add(m);
		return m;
	}

	User addUser(String mobile, String password) {
		User u = new User();
		u.mobile = mobile;
		u.password = password;
		u.merId = String.format("%08d", 10000000L + next());
		users.put(mobile, u);
		return u;
	}

	/** 取刷卡器，没有就登记一个 */
	Reader reader(String posId) {
		Reader r = readers.get(posId);
		if (r == null) {
			r = new Reader();
			readers.put(posId, r);
		}
		return r;
	}

	Binding binding(String mobile, String merId) {
		for (Binding b : bindings) {
			if (b.mobile.equals(mobile) && b.merId.equals(merId)) {
				return b;
			}
		}
		return null;
	}

	/** 手机号与业务类型下最新的短信码 */
	SmsCode lastSms(String mobile, String busiType) {
		for (int i = smsCodes.size() - 1; i >= 0; i--) {
			SmsCode c = smsCodes.get(i);
			if (c.mobile.equals(mobile) && (busiType == null || c.busiType.equals(busiType))) {
				return c;
			}
		}
		return null;
	}

	Trade tradeByUpayNo(String upayTradeNo) {
		for (Trade t : trades) {
			if (t.upayTradeNo.equals(upayTradeNo)) {
				return t;
			}
		}
		return null;
	}

	Trade tradeByRefNo(String refNo) {
		for (Trade t : trades) {
			if (t.refNo.equals(refNo)) {
				return t;
			}
		}
		return null;
	}

	/** 商户名称，商户不存在时为空串 */
	String merName(String merId) {
		Merchant m = merchants.get(merId);
		return m == null ? "" : m.merName;
	}

	/** 刷卡器已绑定该手机号 */
	boolean boundTo(String posId, String mobile) {
		Reader r = readers.get(posId);
		return r != null && mobile.equals(r.boundMobile);
	}

	/** 刷卡器计算MAC的数据：金额+位置+流水号+终端号+密码（与应用的SwipeCmd.getMacString一致） */
	static String macData(String funCode, Map<String, String> q) {
		String tail = v(q, "posLocation") + v(q, "traceNo") + v(q, "posId");
		if ("404002".equals(funCode)) {
			return v(q, "amount") + tail + v(q, "pin");
		}
		if ("401014".equals(funCode)) {
			return tail + v(q, "pin");
		}
		if ("401016".equals(funCode)) {
			return v(q, "tradeAmount") + tail + v(q, "pin");
		}
		return tail;
	}

	/** 软密钥摘要的数据：posId|traceNo|posLocation|merId|amount|enTrack|reserved|terminalData */
	static String digestData(String funCode, Map<String, String> q, String terminalData) {
		String merId = "";
		String amount = "";
		String enTrack = "";
		if ("404002".equals(funCode)) {
			merId = v(q, "receMerId");
			amount = v(q, "amount");
			enTrack = v(q, "enTrack");
		} else if ("401014".equals(funCode)) {
			enTrack = v(q, "enTrack");
		} else if ("403001".equals(funCode)) {
			merId = v(q, "merId");
		}
		return v(q, "posId") + "|" + v(q, "traceNo") + "|" + v(q, "posLocation") + "|" + merId + "|" + amount + "|"
				+ enTrack + "||" + terminalData;
	}

	/** 有MAC密钥时HmacMD5，否则MD5，大写十六进制 */
	static String digest(String macKeyHex, String data) throws Exception {
		byte[] d = data.getBytes(StandardCharsets.UTF_8);
		if (macKeyHex == null) {
			return PayCrypto.hex(java.security.MessageDigest.getInstance("MD5").digest(d));
		}
		javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacMD5");
		mac.init(new javax.crypto.spec.SecretKeySpec(PayCrypto.unhex(macKeyHex), "HmacMD5"));
		return PayCrypto.hex(mac.doFinal(d));
	}

	/** 取请求字段，缺少时为空串 */
	static String v(Map<String, String> q, String name) {
		String s = q.get(name);
		return s == null ? "" : s;
	}

	/** 11位1开头的手机号 */
	static boolean isMobile(String s) {
		return s.matches("1\\d{10}");
	}

	/** 登录密码规则：6到20位字母数字 */
	static boolean isPassword(String s) {
		return s.matches("[A-Za-z0-9]{6,20}");
	}

	/** 金额（分），不是正整数时返回-1 */
	static long fen(String s) {
		if (!s.matches("\\d{1,12}")) {
			return -1;
		}
		long a = Long.parseLong(s);
		return a > 0 ? a : -1;
	}

	/**
	 * 报文MAC检查：刷卡器交易用该刷卡器的MAC密钥按银联ECB算法核对mac；手机软密钥（uposType=2）核对dataDigest
	 * （有手机密钥时HmacMD5，否则MD5），有磁道时mac为刷卡器用它自己的MAC密钥对磁道密文+随机数算的，没有时为空
	 */
	boolean macOk(String funCode, Map<String, String> q) {
		Reader r = readers.get(v(q, "posId"));
		String[] keys = r == null ? null : r.keys;
		try {
			if ("2".equals(v(q, "uposType"))) {
				String t = r == null || r.randomNumber == null ? "" : r.randomNumber;
				String track = v(q, "enTrack");
				String mac = track.length() == 0 ? "" : SimCrypto.hex(SimCrypto.mac(PayCrypto.unhex(keys[2]),
						PayCrypto.unhex(track + v(q, "randomNumber"))));
				return mac.equalsIgnoreCase(v(q, "mac")) && digest(r == null || r.phoneKeys == null ? null : r.phoneKeys[2],
						digestData(funCode, q, t)).equals(v(q, "dataDigest"));
			}
			return keys != null && SimCrypto.hex(SimCrypto.mac(PayCrypto.unhex(keys[2]),
					macData(funCode, q).getBytes("US-ASCII"))).equalsIgnoreCase(v(q, "mac"));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 明文磁道中分隔符(=或D)前的13到19位卡号；磁道也可以是ASCII的十六进制或BCD十六进制
	 */
	static String plainCardNo(String track) {
		if (track == null) {
			return null;
		}
		Pattern p = Pattern.compile("(\\d{13,19})[=D]");
		if (track.matches("([0-9A-Fa-f]{2})+")) {
			String ascii = new String(PayCrypto.unhex(track), StandardCharsets.ISO_8859_1);
			Matcher m = p.matcher(ascii);
			if (ascii.matches("[\\x20-\\x7E]+") && m.find()) {
				return m.group(1);
			}
		}
		Matcher m = p.matcher(track.toUpperCase());
		return m.find() ? m.group(1) : null;
	}

	/** 卡号掩码：前6后4 */
	static String mask(String cardNo) {
		if (cardNo == null || cardNo.length() < 10) {
			return "";
		}
		StringBuilder sb = new StringBuilder(cardNo.substring(0, 6));
		for (int i = 10; i < cardNo.length(); i++) {
			sb.append('*');
		}
		return sb.append(cardNo.substring(cardNo.length() - 4)).toString();
	}

	/** 账户余额（分），第一次见到的账户开户并给默认余额 */
	long balance(String account) {
		Long b = balances.get(account);
		if (b == null) {
			// Unlike a real card account, any account this stub has not yet seen is opened with
			// defaultBalance, so the balance never comes from the card's bank.
			b = Long.valueOf(defaultBalance);
			balances.put(account, b);
		}
		return b.longValue();
	}
}
