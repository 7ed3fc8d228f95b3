/*
 * 支付服务器替身（本机测试用，代替真实的支付网关服务器）：刷卡器类交易。
 * 401012 签到、404026 主密钥下载、404024 IC参数下载与结果上送、404011 刷卡器绑定手机、
 * 404025 IC卡脚本回写结果、403001 订单查询（带MAC）。
 * 密钥约定（与应用的KeyUpdateUtil/BleKeyUpdateController/KeyUpdateTask及两种刷卡器替身一致）：
 *   主密钥：每台刷卡器出厂为PayStore.FACTORY_TMK，404026下发服务器为它记着的（明文32位+校验值8位+8位0）；
 *   401012 工作密钥144位=三段各48位：主密钥3DES-ECB加密的密钥32位+校验值8位+8位0，依次为磁道、PIN、MAC密钥
 *     （蓝牙/音频刷卡器Get_RenewKey(段0,段1,段2)；QPOS的doSignIn(段2,段0,段1)，设备按MAC、磁道、PIN装入）；
 *   手机软密钥（uposType=2）：三段为明文密钥，依次为PIN、MAC、磁道（与util.SignEncodeUtil一致）；
 *   MAC：银联ECB算法，数据为 金额+位置+流水号+终端号+密码 的ASCII（见PayStore.macData）。
 */
package payserver;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.Map;

import com.itron.sim.SimCrypto;

/**
 * 类说明: 刷卡器类交易的处理
 */
final class ReaderFuns {

	private ReaderFuns() {
	}

	static void register(Map<String, PayServer.Fun> funs) {
		funs.put("401012", ReaderFuns::signIn);
		funs.put("404026", ReaderFuns::masterKey);
		funs.put("404024", ReaderFuns::icParams);
		funs.put("404011", ReaderFuns::bindReader);
		funs.put("404025", ReaderFuns::icScriptResult);
		funs.put("403001", ReaderFuns::orderQuery);
	}

	/**
	 * 401012 签到：下发工作密钥（三段，每段32位密钥+8位校验值+8位填充，见ReaderFuns内注释）、
	 * 随机数、绑定结果signResult（00已绑定本手机，B1未绑定，B2已绑定其他手机），IC参数版本不同时给isIcDown
	 */
	static PayReply signIn(PayStore s, Map<String, String> q) throws Exception {
		String posId = PayStore.v(q, "posId");
		if (posId.length() == 0) {
			return PayReply.fail("0001", "终端号不能为空");
		}
		PayStore.Reader r = s.reader(posId);
		if (r.needTmk && !r.tmkSent) {
			return PayReply.fail("001100Z2", "终端未下载主密钥");
		}
		String mobile = PayStore.v(q, "mobileId");
		String signResult = "00";
		if (mobile.length() > 0 && r.boundMobile == null) {
			signResult = "B1";
		} else if (mobile.length() > 0 && !mobile.equals(r.boundMobile)) {
			signResult = "B2";
		}
		// 刷卡器密钥：磁道、PIN、MAC三段，每段为主密钥3DES加密的密文；手机软密钥（uposType=2）：PIN、MAC、磁道三段明文
		boolean softKeys = "2".equals(PayStore.v(q, "uposType"));
		byte[][] keys = new byte[3][16];
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			s.random.nextBytes(keys[i]);
		}
		byte[][] order = softKeys ? new byte[][] { keys[1], keys[2], keys[0] } : keys;
		byte[] tmk = PayCrypto.unhex(r.tmk);
		for (byte[] k : order) {
			key.append(PayCrypto.hex(softKeys ? k : SimCrypto.encrypt(tmk, k))).append(PayCrypto.checkValue(k))
					.append("00000000");
		}
		String[] clear = { PayCrypto.hex(keys[0]), PayCrypto.hex(keys[1]), PayCrypto.hex(keys[2]) };
		if (softKeys) {
			r.phoneKeys = clear;
		} else {
			r.keys = clear;
		}
		r.workKey = key.toString();
		r.randomNumber = s.randomHex(8);
		PayReply reply = PayReply.ok().put("workKey", r.workKey).put("randomNumber", r.randomNumber)
				.put("signResult", signResult);
		if (!s.icVersion.equals(r.icVersion)) {
			reply.put("isIcDown", s.icVersion);
		}
		return reply;
	}

	/**
	 * 404026 主密钥：服务器为该刷卡器记着的主密钥明文32位+校验值8位+填充8位
	 */
	static PayReply masterKey(PayStore s, Map<String, String> q) throws Exception {
		String posId = PayStore.v(q, "posId");
		if (posId.length() == 0) {
			return PayReply.fail("0001", "终端号不能为空");
		}
		PayStore.Reader r = s.reader(posId);
		r.tmkSent = true;
		return PayReply.ok().put("tmk", r.tmk + PayCrypto.checkValue(PayCrypto.unhex(r.tmk)) + "00000000");
	}

	/**
	 * 404024 IC参数：mesgCode 39+版本 下载AID与公钥；38+版本 上送已更新，记下刷卡器的IC参数版本
	 */
	static PayReply icParams(PayStore s, Map<String, String> q) throws Exception {
		String posId = PayStore.v(q, "posId");
		String mesgCode = PayStore.v(q, "mesgCode");
		if (posId.length() == 0 || mesgCode.length() < 2) {
			return PayReply.fail("0001", "参数错误");
		}
		String version = mesgCode.substring(2);
		if (mesgCode.startsWith("38")) {
			s.reader(posId).icVersion = version;
			return PayReply.ok();
		}
		if (!mesgCode.startsWith("39") || !version.equals(s.icVersion)) {
			return PayReply.fail("0001", "IC参数版本错误");
		}
		makeIcParams(s);
		return PayReply.ok().put("aid", s.aidList).put("rid", s.ridList);
	}

	/** 生成IC参数：三个银联AID，一把测试用CA公钥（本地生成的RSA 1024，带SHA-1校验） */
	private static void makeIcParams(PayStore s) throws Exception {
		if (s.aidList != null) {
			return;
		}
		String[] aids = { "A000000333010101", "A000000333010102", "A000000333010103" };
		StringBuilder a = new StringBuilder();
		for (String aid : aids) {
			String tlv = tlv("9F06", aid) + tlv("DF01", "00") + tlv("9F08", "0020") + tlv("9F1B", "00000000");
			a.append(a.length() > 0 ? "|" : "").append(Base64.getEncoder().encodeToString(PayCrypto.unhex(tlv)));
		}
		s.aidList = a.toString();
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		// The CA public key is a fresh random RSA key pair made on the first download, and only
		// its public half is kept, so unlike the payment scheme's published CA keys it cannot
		// check the certificates on real IC cards.
		RSAPublicKey pub = (RSAPublicKey) gen.generateKeyPair().getPublic();
		String rid = "A000000333";
		String index = "01";
		String modulus = unsigned(pub.getModulus());
		String exponent = unsigned(pub.getPublicExponent());
		String hash = PayCrypto.hex(MessageDigest.getInstance("SHA-1")
				.digest(PayCrypto.unhex(rid + index + modulus + exponent)));
		String capk = tlv("9F06", rid) + tlv("9F22", index) + tlv("DF05", "20301231") + tlv("DF06", "01")
				+ tlv("DF07", "01") + tlv("DF02", modulus) + tlv("DF04", exponent) + tlv("DF03", hash);
		s.ridList = Base64.getEncoder().encodeToString(PayCrypto.unhex(capk));
	}

	private static String unsigned(BigInteger n) {
		byte[] b = n.toByteArray();
		if (b[0] == 0) {
			byte[] c = new byte[b.length - 1];
			System.arraycopy(b, 1, c, 0, c.length);
			b = c;
		}
		return PayCrypto.hex(b);
	}

	/** 一个TLV（值为十六进制），长度超过127字节时用81/82形式 */
	private static String tlv(String tag, String valueHex) {
		int n = valueHex.length() / 2;
		String len = n < 128 ? String.format("%02X", n) : n < 256 ? String.format("81%02X", n) : String.format("82%04X", n);
		return tag + len + valueHex;
	}

	/**
	 * 404011 刷卡器绑定手机：手机号须已注册，MAC须通过；已绑定其他手机时拒绝
	 */
	static PayReply bindReader(PayStore s, Map<String, String> q) {
		String posId = PayStore.v(q, "posId");
		String mobile = PayStore.v(q, "mobileId");
		if (posId.length() == 0) {
			return PayReply.fail("0001", "终端号不能为空");
		}
		if (!s.users.containsKey(mobile)) {
			return PayReply.fail("0003", "用户不存在");
		}
		if (!s.macOk("404011", q)) {
			return PayReply.fail("0A00", "MAC校验失败");
		}
		PayStore.Reader r = s.reader(posId);
		if (r.boundMobile != null && !r.boundMobile.equals(mobile)) {
			return PayReply.fail("0007", "该刷卡器已绑定其他手机号");
		}
		r.boundMobile = mobile;
		return PayReply.ok();
	}

	/**
	 * 404025 IC卡脚本回写结果：按参考号找到原交易（同一终端，原交易号为000000+原流水+原交易时间），记下结果
	 */
	static PayReply icScriptResult(PayStore s, Map<String, String> q) {
		PayStore.Trade t = s.tradeByRefNo(PayStore.v(q, "refNo"));
		if (t == null || !t.posId.equals(PayStore.v(q, "posId"))) {
			return PayReply.fail("0025", "原交易不存在");
		}
		String orign = "000000" + t.traceNo + t.tradeDate + t.tradeTime;
		if (!orign.equals(PayStore.v(q, "orignTradeNo"))) {
			return PayReply.fail("0025", "原交易号不符");
		}
		if (!s.macOk("404025", q)) {
			return PayReply.fail("0A00", "MAC校验失败");
		}
		t.icRewriteResult = PayStore.v(q, "icRewriteReslut");
		return PayReply.ok();
	}

	/**
	 * 403001 订单查询：MAC须通过；按商户号和订单号找交易，transState 0成功、1未支付、2已撤销
	 */
	static PayReply orderQuery(PayStore s, Map<String, String> q) {
		String merId = PayStore.v(q, "merId");
		String orderId = PayStore.v(q, "orderId");
		if (PayStore.v(q, "posId").length() == 0) {
			return PayReply.fail("0001", "终端号不能为空");
		}
		if (!s.macOk("403001", q)) {
			return PayReply.fail("0A00", "MAC校验失败");
		}
		PayStore.Trade t = null;
		for (PayStore.Trade x : s.trades) {
			if ("pay".equals(x.kind) && merId.equals(x.merId) && orderId.equals(x.orderNo)) {
				t = x;
			}
		}
		if (t != null) {
			return PayReply.ok().put("merName", t.merName).put("origTerminalId", t.posId).put("merId", t.merId)
					.put("binBankName", PayStore.BANK_NAME).put("cardId", PayStore.mask(t.cardNo))
					.put("tradeDate", t.tradeDate).put("tradeTime", t.tradeTime).put("orderNo", t.orderNo)
					.put("terminalTradeNo", t.traceNo).put("refNo", t.refNo).put("locInfo", t.location)
					.put("transState", t.canceled ? "2" : "0").put("amount", String.valueOf(t.amount))
					.put("upayTradeNo", t.upayTradeNo);
		}
		for (PayStore.Order o : s.orders.values()) {
			if (merId.equals(o.merId) && orderId.equals(o.orderNo)) {
				return PayReply.ok().put("merName", s.merName(o.merId)).put("merId", o.merId)
						.put("orderNo", o.orderNo).put("transState", "1").put("amount", String.valueOf(o.amount));
			}
		}
		return PayReply.fail("0025", "订单不存在");
	}
}
