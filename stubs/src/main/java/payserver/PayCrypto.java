/*
 * 支付服务器替身（本机测试用，代替真实的支付网关服务器）：报文解密与密钥。
 * 与客户端 util.Encode / util.DESEncode 的约定一致：
 * secretKey = RSA/ECB/PKCS1Padding(8位ASCII的DES密钥串) 的十六进制；
 * secretData = DES/ECB/PKCS5Padding(GBK明文 "k1=v1&k2=v2...") 的十六进制，密钥为该串的8个字节。
 * 刷卡器的算法（3DES、校验值、MAC、磁道）与十六进制用模拟刷卡器的 com.itron.sim.SimCrypto。
 */
package payserver;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import com.itron.sim.SimCrypto;

/**
 * 类说明: 服务器自有RSA密钥对，解开客户端请求
 */
final class PayCrypto {

	private final KeyPair keyPair;

	PayCrypto() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		keyPair = gen.generateKeyPair();
	}

	/** 公钥X.509(SubjectPublicKeyInfo) DER编码的大写十六进制 */
	String publicKeyHex() {
		return hex(keyPair.getPublic().getEncoded());
	}

	/**
	 * 解开一个请求：RSA取出DES密钥，再DES解出GBK明文，按&和第一个=拆成键值
	 */
	Map<String, String> open(String secretKey, String secretData) throws Exception {
		PrivateKey key = keyPair.getPrivate();
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, key);
		byte[] desKey = rsa.doFinal(unhex(secretKey));
		SecretKey des = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(desKey));
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, des);
		String plain = new String(c.doFinal(unhex(secretData)), "GBK");
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : plain.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				fields.put(pair.substring(0, i), pair.substring(i + 1));
			} else if (pair.length() > 0) {
				fields.put(pair, "");
			}
		}
		return fields;
	}

	/**
	 * 16字节双倍长密钥的校验值：用该密钥3DES加密8字节0，取前4字节的大写十六进制
	 */
	static String checkValue(byte[] key16) {
		return SimCrypto.hex(java.util.Arrays.copyOf(SimCrypto.checkValue(key16), 4));
	}

	/** 大写十六进制 */
	static String hex(byte[] b) {
		return SimCrypto.hex(b);
	}

	/** 十六进制转字节，大小写均可；null、首尾有空白或格式不对时抛IllegalArgumentException */
	static byte[] unhex(String s) {
		if (s == null || s.trim().length() != s.length()) {
			throw new IllegalArgumentException("hex");
		}
		return SimCrypto.unhex(s);
	}
}
