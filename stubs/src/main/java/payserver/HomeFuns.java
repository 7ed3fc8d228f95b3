/*
 * 支付服务器替身（本机测试用，代替真实的支付网关服务器）：首页类交易。
 * 401021 消息中心、401005 交易查询、401011 电子签名下载、401010 电子签名上传。
 */
package payserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明: 首页类交易的处理
 */
final class HomeFuns {

	private HomeFuns() {
	}

	static void register(Map<String, PayServer.Fun> funs) {
		funs.put("401021", HomeFuns::messages);
		funs.put("401005", HomeFuns::tradeList);
		funs.put("401011", HomeFuns::signDownload);
		funs.put("401010", HomeFuns::signUpload);
	}

	/**
	 * 401021 消息：发给该商户号的和发给所有人的；换行以_n、制表以_t送出
	 */
	static PayReply messages(PayStore s, Map<String, String> q) {
		String merId = PayStore.v(q, "merId");
		StringBuilder sb = new StringBuilder("<messages>");
		for (int i = s.messages.size() - 1; i >= 0; i--) {
			PayStore.Message m = s.messages.get(i);
			if (m.merId == null || m.merId.equals(merId)) {
				sb.append("<message>").append(PayReply.element("id", m.id))
						.append(PayReply.element("title", text(m.title)))
						.append(PayReply.element("date", m.date))
						.append(m.content == null ? "" : PayReply.element("content", text(m.content))).append("</message>");
			}
		}
		return PayReply.ok().raw(sb.append("</messages>").toString());
	}

	/** 消息文字：换行、制表换成客户端认的_n、_t */
	private static String text(String s) {
		return s.replace("\r", "").replace("\n", "_n").replace("\t", "_t");
	}

	/**
	 * 401005 交易查询：该手机号在该终端、日期范围内（可按订单号）的支付交易，新的在前，分页
	 */
	static PayReply tradeList(PayStore s, Map<String, String> q) {
		String mobile = PayStore.v(q, "mobileId");
		String posId = PayStore.v(q, "posId");
		if (!s.users.containsKey(mobile)) {
			return PayReply.fail("0003", "用户不存在");
		}
		if (posId.length() == 0) {
			return PayReply.fail("0001", "终端号不能为空");
		}
		if (!s.boundTo(posId, mobile)) {
			return PayReply.fail("001100B1", "终端未绑定该手机号");
		}
		String begin = PayStore.v(q, "beginDate");
		String end = PayStore.v(q, "endDate");
		String orderNo = PayStore.v(q, "orderNo");
		int offset = Math.max(1, number(PayStore.v(q, "offset"), 1));
		int count = Math.max(1, number(PayStore.v(q, "count"), 5));
		List<PayStore.Trade> found = new ArrayList<PayStore.Trade>();
		for (int i = s.trades.size() - 1; i >= 0; i--) {
			PayStore.Trade t = s.trades.get(i);
			if ("pay".equals(t.kind) && mobile.equals(t.mobile) && posId.equals(t.posId)
					&& t.stamp.compareTo(begin) >= 0 && t.stamp.compareTo(end) <= 0
					&& (orderNo.length() == 0 || orderNo.equals(t.orderNo))) {
				found.add(t);
			}
		}
		PayReply reply = PayReply.ok();
		int last = Math.min(found.size(), offset - 1 + count);
		reply.put("isEnd", last >= found.size() ? "1" : "0");
		for (int i = offset - 1; i < last; i++) {
			StringBuilder item = new StringBuilder("<Item>");
			for (Map.Entry<String, String> e : tradeFields(found.get(i)).entrySet()) {
				if (e.getValue().length() > 0 && !"Kind".equals(e.getKey())) {
					item.append(PayReply.element(e.getKey(), e.getValue()));
				}
			}
			reply.raw(item.append("</Item>").toString());
		}
		return reply;
	}

	private static int number(String s, int dflt) {
		return s.matches("\\d{1,6}") ? Integer.parseInt(s) : dflt;
	}

	/** 交易记录的字段（列表Item和测试查看共用） */
	static Map<String, String> tradeFields(PayStore.Trade t) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("Kind", t.kind);
		m.put("State", t.canceled ? "2" : "1");
		m.put("Amount", String.valueOf(t.amount));
		m.put("MerName", nz(t.merName));
		m.put("MerId", nz(t.merId));
		m.put("merId", nz(t.merId));
		m.put("OrderNo", nz(t.orderNo));
		m.put("MsgType", "1");
		m.put("SerialNo", t.upayTradeNo);
		m.put("BankName", PayStore.BANK_NAME);
		m.put("PAN", PayStore.mask(t.cardNo));
		m.put("TradeTime", t.tradeDate + t.tradeTime);
		m.put("TraceNo", nz(t.traceNo));
		m.put("BatchNo", nz(t.batchNo));
		m.put("RefNo", t.refNo);
		m.put("AuthCode", nz(t.authCode));
		m.put("Latitude", nz(t.location));
		m.put("Mobile", nz(t.mobile));
		m.put("TerminalNo", nz(t.posId));
		m.put("CanRev", canCancel(t) ? "1" : "0");
		return m;
	}

	/** 当日、未撤销的支付交易可撤销 */
	static boolean canCancel(PayStore.Trade t) {
		return "pay".equals(t.kind) && !t.canceled && t.stamp.startsWith(PayStore.now("yyyyMMdd"));
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	/**
	 * 401010 电子签名上传：signature为图片字节的十六进制，存到该交易上
	 */
	static PayReply signUpload(PayStore s, Map<String, String> q) {
		PayStore.Trade t = s.tradeByUpayNo(PayStore.v(q, "upayTradeNo"));
		if (t == null) {
			return PayReply.fail("0025", "交易不存在");
		}
		byte[] img;
		try {
			img = PayCrypto.unhex(PayStore.v(q, "signature"));
		} catch (IllegalArgumentException e) {
			return PayReply.fail("0001", "签名数据错误");
		}
		if (img.length == 0) {
			return PayReply.fail("0001", "签名数据错误");
		}
		t.signature = img;
		return PayReply.ok();
	}

	/**
	 * 401011 电子签名下载：以Base64送回上传的图片
	 */
	static PayReply signDownload(PayStore s, Map<String, String> q) {
		PayStore.Trade t = s.tradeByUpayNo(PayStore.v(q, "upayTradeNo"));
		if (t == null) {
			return PayReply.fail("0025", "交易不存在");
		}
		if (t.signature == null) {
			return PayReply.fail("0026", "该交易无电子签名");
		}
		return PayReply.ok().put("signature", Base64.getEncoder().encodeToString(t.signature));
	}
}
