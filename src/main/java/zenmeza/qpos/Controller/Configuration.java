/*
 * Immutable holder for one schema's settings. Every field is final and set once by the
 * package-private constructor. Getters read the fields back with no further logic.
 */
package zenmeza.qpos.Controller;

/**
 * 体制配置：由配置文件中的corporation节点读出，POSManage.setCorporationSchema按体制名选用。
 */
final class Configuration {

	private final String schema;
	private final int tidlength;
	private final boolean isRandom;
	private final boolean isTradeCent;
	private final String extraEncoding;
	private final int pwdlength;

	/**
	 * @param schema 体制名称
	 * @param tidLength 终端号长度（字节）
	 * @param isRandom 交易时是否发送随机数
	 * @param isTradeCent 金额是否以分为单位
	 * @param extraEncoding 附加数据的编码方式
	 * @param pwdLength 密码密文长度
	 */
	Configuration(String schema, int tidLength, boolean isRandom, boolean isTradeCent,
			String extraEncoding, int pwdLength) {
		// Values are stored exactly as given, with no range checks. A zero or negative tidLength
		// or pwdLength, or a null schema or extraEncoding, passes through unchanged.
		this.schema = schema;
		this.tidlength = tidLength;
		this.isRandom = isRandom;
		this.isTradeCent = isTradeCent;
		this.extraEncoding = extraEncoding;
		this.pwdlength = pwdLength;
	}

	String getSchema() {
		return schema;
	}

	int getTidlength() {
		return tidlength;
	}

	boolean isRandom() {
		return isRandom;
	}

	boolean isTradeCent() {
		return isTradeCent;
	}

	String getExtraEncoding() {
		return extraEncoding;
	}

	int getPwdlength() {
		return pwdlength;
	}
}
