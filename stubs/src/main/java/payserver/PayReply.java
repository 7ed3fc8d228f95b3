/*
 * 支付服务器替身（本机测试用，代替真实的支付网关服务器）：应答报文。
 * 应答为纯XML：一个根元素，每个字段是一个带文本的子元素；不带XML声明、不带属性
 * （客户端解析前会删掉全部空白，声明和属性都会被破坏）。
 */
package payserver;

/**
 * 类说明: 应答XML拼装
 */
final class PayReply {

	static final String OK = "0000";

	private final String retCode;
	private final StringBuilder body = new StringBuilder();

	private PayReply(String retCode, String retMsg) {
		this.retCode = retCode;
		put("retCode", retCode);
		put("retMsg", retMsg);
	}

	/** 成功应答 */
	static PayReply ok() {
		return new PayReply(OK, "交易成功");
	}

	/** 失败应答，retMsg为给用户看的提示 */
	static PayReply fail(String retCode, String retMsg) {
		return new PayReply(retCode, retMsg);
	}

	String retCode() {
		return retCode;
	}

	/** 加一个字段，值为null或空时不加（空元素客户端本来也读不到） */
	PayReply put(String name, String value) {
		if (value != null && value.length() > 0) {
			body.append(element(name, value));
		}
		return this;
	}

	/** 加已拼好的XML片段（列表） */
	PayReply raw(String xml) {
		body.append(xml);
		return this;
	}

	String xml() {
		return "<response>" + body + "</response>";
	}

	/** 单个元素，文本做XML转义 */
	static String element(String name, String value) {
		return "<" + name + ">" + escape(value) + "</" + name + ">";
	}

	static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&') {
				sb.append("&amp;");
			} else if (c == '<') {
				sb.append("&lt;");
			} else if (c == '>') {
				sb.append("&gt;");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
