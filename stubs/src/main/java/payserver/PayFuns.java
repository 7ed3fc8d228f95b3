/*
 * 支付服务器替身（本机测试用，代替真实的支付网关服务器）：付款与商户类交易。
 * 404012 已签约商户、404013 修改商户标识、404005 可签约商户、404014 签约商户、404003 服务费查询下单、
 * 404020 订单查询、404002 支付、401014 余额查询、401016 撤销、404015 付款后快速签约。
 */
package payserver;

import com.itron.sim.SimCrypto;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * 类说明: 付款与商户类交易的处理
 */
final class PayFuns {

	private PayFuns() {
	}

	static void register(Map<String, PayServer.Fun> funs) {
		funs.put("404012", PayFuns::boundMerchants);
		funs.put("404013", PayFuns::modifyMerchant);
		funs.put("404005", PayFuns::bindableMerchants);
		funs.put("404014", PayFuns::bindMerchant);
		funs.put("404003", PayFuns::feeQuote);
		funs.put("404020", PayFuns::queryOrder);
		funs.put("404002", PayFuns::pay);
		funs.put("401014", PayFuns::balance);
		funs.put("401016", PayFuns::cancel);
		funs.put("404015", PayFuns::quickSign);
	}

	/**
	 * 404012 已签约商户：merInfos为JSON数组 [{merId,merName,userSigns:[{userSignId,userSignMsg:"编码|名称|值^…"}]}]
	 */
	static PayReply boundMerchants(PayStore s, Map<String, String> q) {
		String mobile = PayStore.v(q, "mobileId");
		if (!s.users.containsKey(mobile)) {
			return PayReply.fail("0003", "用户不存在");
		}
		StringBuilder json = new StringBuilder("[");
		for (PayStore.Binding b : s.bindings) {
			PayStore.Merchant m = s.merchants.get(b.merId);
			if (!b.mobile.equals(mobile) || m == null) {
				continue;
			}
			StringBuilder msg = new StringBuilder();
			for (String[] id : b.identities) {
				msg.append(msg.length() > 0 ? "^" : "").append(id[0]).append('|').append(id[1]).append('|').append(id[2]);
			}
			json.append(json.length() > 1 ? "," : "").append("{\"merId\":").append(quote(m.merId))
					.append(",\"merName\":").append(quote(m.merName)).append(",\"userSigns\":[{\"userSignId\":")
					.append(quote(b.userSignId)).append(",\"userSignMsg\":").append(quote(msg.toString())).append("}]}");
		}
		return PayReply.ok().put("merInfos", json.append("]").toString());
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/**
	 * 404013 修改商户标识：userSigns为 "userSignId,编码:值^编码:值,2"
	 */
	static PayReply modifyMerchant(PayStore s, Map<String, String> q) {
		PayStore.Binding b = s.binding(PayStore.v(q, "mobileId"), PayStore.v(q, "merId"));
		String[] parts = PayStore.v(q, "userSigns").split(",");
		if (b == null || parts.length < 2 || !parts[0].equals(b.userSignId)) {
			return PayReply.fail("0013", "未签约该商户");
		}
		List<String[]> values = new ArrayList<String[]>();
		for (String kv : parts[1].split("\\^")) {
			int i = kv.indexOf(':');
			String[] id = i > 0 ? identity(b.identities, kv.substring(0, i)) : null;
			if (id == null || kv.substring(i + 1).length() == 0) {
				return PayReply.fail("0001", "商户标识错误");
			}
			values.add(new String[] { id[0], kv.substring(i + 1) });
		}
		for (String[] v : values) {
			identity(b.identities, v[0])[2] = v[1];
		}
		return PayReply.ok();
	}

	private static String[] identity(List<String[]> list, String code) {
		for (String[] id : list) {
			if (id[0].equals(code)) {
				return id;
			}
		}
		return null;
	}

	/**
	 * 404005 可签约商户：该手机号未签约的商户，"merId:merName,编码:名称,…#…"；刷卡器须已绑定本手机
	 */
	static PayReply bindableMerchants(PayStore s, Map<String, String> q) {
		String mobile = PayStore.v(q, "mobileId");
		if (!s.users.containsKey(mobile)) {
			return PayReply.fail("0003", "用户不存在");
		}
		if (!s.boundTo(PayStore.v(q, "posId"), mobile)) {
			return PayReply.fail("001100B1", "终端未绑定该手机号");
		}
		StringBuilder sb = new StringBuilder();
		for (PayStore.Merchant m : s.merchants.values()) {
			if (s.binding(mobile, m.merId) != null) {
				continue;
			}
			sb.append(sb.length() > 0 ? "#" : "").append(m.merId).append(':').append(m.merName);
			for (String[] f : m.signFields) {
				sb.append(',').append(f[0]).append(':').append(f[1]);
			}
		}
		return PayReply.ok().put("merInfos", sb.toString());
	}

	/**
	 * 404014 签约商户：userSigns为 "编码:值^编码:值"，商户要求的每项都须有值
	 */
	static PayReply bindMerchant(PayStore s, Map<String, String> q) {
		String mobile = PayStore.v(q, "mobileId");
		if (!s.users.containsKey(mobile)) {
			return PayReply.fail("0003", "用户不存在");
		}
		String signs = PayStore.v(q, "userSigns");
		String err = bind(s, mobile, s.merchants.get(PayStore.v(q, "merId")),
				signs.length() == 0 ? new String[0] : signs.split("\\^"));
		return err == null ? PayReply.ok() : PayReply.fail("0013", err);
	}

	/** 建立签约，成功返回null，否则返回原因 */
	static String bind(PayStore s, String mobile, PayStore.Merchant m, String[] kvs) {
		if (m == null) {
			return "商户不存在";
		}
		if (s.binding(mobile, m.merId) != null) {
			return "已签约该商户";
		}
		PayStore.Binding b = new PayStore.Binding();
		for (String[] f : m.signFields) {
			String value = null;
			for (String kv : kvs) {
				if (kv.startsWith(f[0] + ":")) {
					value = kv.substring(f[0].length() + 1);
				}
			}
			if (value == null || value.length() == 0) {
				return "请填写" + f[1];
			}
			b.identities.add(new String[] { f[0], f[1], value });
		}
		if (kvs.length != m.signFields.size()) {
			return "签约信息错误";
		}
		b.mobile = mobile;
		b.merId = m.merId;
		b.userSignId = String.format("US%06d", s.next());
		s.bindings.add(b);
		return null;
	}

	/** 手续费（分）：信用卡费开通时按它收，否则按借记卡费 */
	private static long fee(PayStore.Merchant m) {
		return m.creditFee >= 0 ? m.creditFee : Math.max(0, m.debitFee);
	}

	/** 新建待支付订单 */
	static PayStore.Order newOrder(PayStore s, String tradeFlowNo, String merId, long amount) {
		PayStore.Order o = new PayStore.Order();
		o.tradeFlowNo = tradeFlowNo;
		o.orderNo = tradeFlowNo;
		o.merId = merId;
		o.amount = amount;
		s.orders.put(tradeFlowNo, o);
		return o;
	}

	/**
	 * 404003 服务费查询：须已签约收款商户；下单并应答含手续费的金额、流水号、订单号和两类卡的手续费
	 */
	static PayReply feeQuote(PayStore s, Map<String, String> q) {
		String mobile = PayStore.v(q, "mobileId");
		if (!s.users.containsKey(mobile)) {
			return PayReply.fail("0003", "用户不存在");
		}
		PayStore.Merchant m = s.merchants.get(PayStore.v(q, "receMerId"));
		if (m == null || s.binding(mobile, m.merId) == null) {
			return PayReply.fail("0013", "未签约该商户");
		}
		long amount = PayStore.fen(PayStore.v(q, "amount"));
		if (amount < 0 || amount > 100000000L) {
			return PayReply.fail("0001", "金额错误");
		}
		String stamp = PayStore.now("yyMMddHHmmss");
		PayStore.Order o = newOrder(s, stamp + String.format("%04d", s.next() % 10000), m.merId, amount);
		o.orderNo = "20" + stamp.substring(0, 6) + String.format("%06d", s.next());
		o.fee = fee(m);
		return PayReply.ok().put("amount", String.valueOf(amount + o.fee)).put("tradeFlowNo", o.tradeFlowNo)
				.put("orderNo", o.orderNo).put("creditFee", String.valueOf(m.creditFee))
				.put("debitFee", String.valueOf(m.debitFee));
	}

	/**
	 * 404020 订单查询（扫码付款、外部应用付款）：订单须存在且未支付
	 */
	static PayReply queryOrder(PayStore s, Map<String, String> q) {
		PayStore.Order o = s.orders.get(PayStore.v(q, "tradeNo"));
		if (o == null) {
			return PayReply.fail("0025", "订单不存在");
		}
		if (o.paid) {
			return PayReply.fail("0008", "订单已支付");
		}
		PayStore.Merchant m = s.merchants.get(o.merId);
		if (m == null) {
			return PayReply.fail("0013", "商户不存在");
		}
		o.fee = fee(m);
		return PayReply.ok().put("amount", String.valueOf(o.amount)).put("tradeFlowNo", o.tradeFlowNo)
				.put("merId", m.merId).put("merName", m.merName).put("orderNo", o.orderNo)
				.put("creditFee", String.valueOf(m.creditFee)).put("debitFee", String.valueOf(m.debitFee));
	}

	/**
	 * 检查刷卡类交易的共同条件：刷卡器已签到（有手机号时须绑定该手机）、有磁道、MAC通过；通过返回null
	 */
	private static PayReply checkSwipe(PayStore s, String funCode, Map<String, String> q) {
		String mobile = PayStore.v(q, "mobileId");
		PayStore.Reader r = s.readers.get(PayStore.v(q, "posId"));
		if (mobile.length() > 0 && !s.users.containsKey(mobile)) {
			return PayReply.fail("0003", "用户不存在");
		}
		if (r == null || r.workKey == null) {
			return PayReply.fail("0009", "终端未签到");
		}
		if (mobile.length() > 0 && !mobile.equals(r.boundMobile)) {
			return PayReply.fail("001100B1", "终端未绑定该手机号");
		}
		if (PayStore.v(q, "enTrack").length() == 0) {
			return PayReply.fail("0001", "磁道数据为空");
		}
		if (PayStore.v(q, "posInputType").endsWith("1") && PayStore.v(q, "pin").length() == 0) {
			return PayReply.fail("0055", "缺少密码");
		}
		if (!s.macOk(funCode, q)) {
			return PayReply.fail("0A00", "MAC校验失败");
		}
		return null;
	}

	/** 卡号：用该刷卡器的磁道密钥（出厂的或签到下发的，明文保存）解密二磁道（ECB）取卡号，取不到时从磁道明文部分取（QPOS按TDB加密，卡号不加密） */
	static String cardNo(PayStore s, Map<String, String> q) {
		String enTrack = PayStore.v(q, "enTrack");
		PayStore.Reader r = s.readers.get(PayStore.v(q, "posId"));
		// 先用刷卡器的磁道密钥解密：密文的十六进制里也可能碰巧有一串像卡号的数字
		if (r != null && r.keys != null && enTrack.matches("([0-9A-Fa-f]{16})+")) {
			String cardNo = PayStore.plainCardNo(SimCrypto.decryptTrack(PayCrypto.unhex(r.keys[0]), PayCrypto.unhex(enTrack)));
			if (cardNo != null) {
				return cardNo;
			}
		}
		return PayStore.plainCardNo(enTrack);
	}

	/** 扣款账户：卡号，取不到卡号时按磁道数据 */
	private static String account(String cardNo, Map<String, String> q) {
		return cardNo != null ? cardNo : "track:" + PayStore.v(q, "enTrack");
	}

	/** 记一笔交易（刷卡器、流水、时间、卡号cardNo） */
	static PayStore.Trade newTrade(PayStore s, String kind, Map<String, String> q, String cardNo) {
		PayStore.Trade t = new PayStore.Trade();
		t.kind = kind;
		t.stamp = PayStore.now("yyyyMMddHHmmss");
		t.tradeDate = t.stamp.substring(4, 8);
		t.tradeTime = t.stamp.substring(8);
		t.upayTradeNo = t.stamp.substring(2, 8) + String.format("%010d", s.next());
		t.refNo = t.tradeTime + String.format("%06d", s.next() % 1000000);
		t.posId = PayStore.v(q, "posId");
		t.traceNo = PayStore.v(q, "traceNo");
		t.batchNo = "000001";
		t.location = PayStore.v(q, "posLocation");
		t.mobile = PayStore.v(q, "mobileId");
		t.authCode = s.digits(6);
		t.cardNo = cardNo;
		t.account = account(cardNo, q);
		s.trades.add(t);
		return t;
	}

	/** IC卡交易的应答55域：发卡行认证数据（91）与一条发卡行脚本（72：脚本标识9F18 + 命令86），Base64 */
	private static String issuerData(PayStore s) {
		String script = "9F1804" + s.randomHex(4) + "8609841E000004" + s.randomHex(4);
		return Base64.getEncoder().encodeToString(PayCrypto.unhex("910A" + s.randomHex(8) + "3030" + "7212" + script));
	}

	/**
	 * 404002 支付：订单须未支付，收款商户、金额与订单一致；从卡账户扣含手续费的金额并记交易
	 */
	static PayReply pay(PayStore s, Map<String, String> q) {
		PayStore.Order o = s.orders.get(PayStore.v(q, "tradeFlowNo"));
		if (o == null) {
			return PayReply.fail("0025", "订单不存在");
		}
		if (o.paid) {
			return PayReply.fail("0008", "订单已支付");
		}
		if (!o.merId.equals(PayStore.v(q, "receMerId"))) {
			return PayReply.fail("0001", "收款商户与订单不符");
		}
		if (PayStore.fen(PayStore.v(q, "amount")) != o.amount) {
			return PayReply.fail("0001", "交易金额与订单不符");
		}
		PayReply bad = checkSwipe(s, "404002", q);
		if (bad != null) {
			return bad;
		}
		String cardNo = cardNo(s, q);
		String account = account(cardNo, q);
		long total = o.amount + o.fee;
		if (s.balance(account) < total) {
			return PayReply.fail("0051", "余额不足");
		}
		s.balances.put(account, Long.valueOf(s.balance(account) - total));
		PayStore.Trade t = newTrade(s, "pay", q, cardNo);
		t.amount = total;
		t.orderNo = o.orderNo;
		t.merId = o.merId;
		t.merName = s.merName(o.merId);
		o.paid = true;
		PayReply reply = PayReply.ok().put("refNo", t.refNo).put("bankName", PayStore.BANK_NAME)
				.put("cardId", PayStore.mask(t.cardNo)).put("orderNo", t.orderNo).put("upayTradeNo", t.upayTradeNo)
				.put("outMerId", t.merId).put("amount", String.valueOf(total)).put("tradeDate", t.tradeDate)
				.put("tradeTime", t.tradeTime);
		if (PayStore.v(q, "icData").length() > 0) {
			reply.put("icData", issuerData(s));
		}
		return reply;
	}

	/**
	 * 401014 余额查询：应答卡账户余额（分）和卡号
	 */
	static PayReply balance(PayStore s, Map<String, String> q) {
		if (!s.users.containsKey(PayStore.v(q, "mobileId"))) {
			return PayReply.fail("0003", "用户不存在");
		}
		PayReply bad = checkSwipe(s, "401014", q);
		if (bad != null) {
			return bad;
		}
		PayStore.Trade t = newTrade(s, "balance", q, cardNo(s, q));
		long balance = Math.min(s.balance(t.account), Integer.MAX_VALUE);
		PayReply reply = PayReply.ok().put("amount", String.valueOf(balance)).put("cardId", PayStore.mask(t.cardNo))
				.put("refNo", t.refNo).put("tradeDate", t.tradeDate).put("tradeTime", t.tradeTime);
		if (PayStore.v(q, "icData").length() > 0) {
			reply.put("icData", issuerData(s));
		}
		return reply;
	}

	/**
	 * 401016 撤销：原交易号为 批次号+流水号+交易时间(MMddHHmmss)，须同一终端、当日、未撤销、金额一致、同一张卡
	 */
	static PayReply cancel(PayStore s, Map<String, String> q) {
		PayStore.Trade t = null;
		for (PayStore.Trade x : s.trades) {
			if ("pay".equals(x.kind) && x.posId.equals(PayStore.v(q, "posId"))
					&& (x.batchNo + x.traceNo + x.tradeDate + x.tradeTime).equals(PayStore.v(q, "orignTradeNo"))) {
				t = x;
			}
		}
		if (t == null) {
			return PayReply.fail("0025", "原交易不存在");
		}
		if (t.canceled) {
			return PayReply.fail("0010", "原交易已撤销");
		}
		if (!HomeFuns.canCancel(t)) {
			return PayReply.fail("0011", "只能撤销当日交易");
		}
		if (PayStore.fen(PayStore.v(q, "tradeAmount")) != t.amount) {
			return PayReply.fail("0001", "撤销金额与原交易不符");
		}
		PayReply bad = checkSwipe(s, "401016", q);
		if (bad != null) {
			return bad;
		}
		String cardNo = cardNo(s, q);
		if (cardNo != null && t.cardNo != null && !cardNo.equals(t.cardNo)) {
			return PayReply.fail("0014", "卡号与原交易不符");
		}
		t.canceled = true;
		s.balances.put(t.account, Long.valueOf(s.balance(t.account) + t.amount));
		PayStore.Trade c = newTrade(s, "cancel", q, cardNo);
		c.amount = t.amount;
		c.orderNo = t.orderNo;
		c.merId = t.merId;
		c.merName = t.merName;
		return PayReply.ok().put("refNo", c.refNo);
	}

	/**
	 * 404015 付款后快速签约：持卡人用刚付款的卡与收款商户签约资金归集；交易须是该商户的、未撤销的付款，
	 * 卡号须与交易的卡一致，同一张卡对同一商户只能签约一次
	 */
	static PayReply quickSign(PayStore s, Map<String, String> q) {
		PayStore.Trade t = s.tradeByUpayNo(PayStore.v(q, "upayTradeNo"));
		String merId = PayStore.v(q, "receMerId");
		if (t == null || !"pay".equals(t.kind) || t.canceled || !t.merId.equals(merId)) {
			return PayReply.fail("0025", "原交易不存在");
		}
		String name = PayStore.v(q, "userName").trim();
		String identity = PayStore.v(q, "identityCode");
		String card = PayStore.v(q, "bankAccount");
		String mobile = PayStore.v(q, "mobileId");
		if (name.length() == 0) {
			return PayReply.fail("0001", "请填写姓名");
		}
		if (!identity.matches("\\d{15}|\\d{17}[0-9Xx]")) {
			return PayReply.fail("0001", "身份证号码错误");
		}
		if (!PayStore.isMobile(mobile)) {
			return PayReply.fail("0001", "手机号码错误");
		}
		if (t.cardNo != null ? !t.cardNo.equals(card) : !card.matches("\\d{13,19}")) {
			return PayReply.fail("0014", "银行卡号与交易卡号不符");
		}
		for (String[] x : s.quickSigns) {
			if (x[0].equals(merId) && x[1].equals(card)) {
				return PayReply.fail("0013", "该卡已签约该商户");
			}
		}
		s.quickSigns.add(new String[] { merId, card });
		return PayReply.ok();
	}
}
