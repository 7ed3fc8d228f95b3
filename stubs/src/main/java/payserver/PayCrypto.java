/*
 * 支付服务器替身（本机测试用，代替真实的支付网关服务器）：报文解密与密钥。
 * 与客户端 util.Encode / util.DESEncode 的约定一致：
 * secretKey = RSA/ECB/PKCS1Padding(8位ASCII的DES密钥串) 的十六进制；
 * secretData = DES/ECB/PKCS5Padding(GBK明文 "k1=v1&k2=v2...") 的十六进制，密钥为该串的8个字节。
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
import javax.crypto.spec.SecretKeySpec;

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
	 * 16字节双倍长密钥的校验值：用该密钥3DES加密8字节0，取前4字节
	 */
	static String checkValue(byte[] key16) throws Exception {
		byte[] k24 = new byte[24];
		System.arraycopy(key16, 0, k24, 0, 16);
		System.arraycopy(key16, 0, k24, 16, 8);
		Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k24, "DESede"));
		byte[] out = c.doFinal(new byte[8]);
		byte[] kcv = new byte[4];
		System.arraycopy(out, 0, kcv, 0, 4);
		return hex(kcv);
	}

	/** 3DES-ECB（16字节密钥K1K2K1）加密，数据为8的倍数 */
	static byte[] des3(byte[] key16, byte[] data) throws Exception {
		byte[] k24 = new byte[24];
		System.arraycopy(key16, 0, k24, 0, 16);
		System.arraycopy(key16, 0, k24, 16, 8);
		Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k24, "DESede"));
		return c.doFinal(data);
	}

	/**
	 * 银联POS“ECB”MAC（与刷卡器一致）：数据右补0至8的倍数后按8字节依次异或，转成16个大写十六进制字符，
	 * 前8个字符用MAC密钥加密，与后8个字符异或后再加密，取前4字节的大写十六进制
	 */
	static String macEcb(byte[] macKey, byte[] data) throws Exception {
		byte[] fold = new byte[8];
		for (int i = 0; i < data.length; i++) {
			fold[i % 8] ^= data[i];
		}
		byte[] h = hex(fold).getBytes("US-ASCII");
		byte[] t = des3(macKey, java.util.Arrays.copyOfRange(h, 0, 8));
		for (int i = 0; i < 8; i++) {
			t[i] ^= h[8 + i];
		}
		return hex(java.util.Arrays.copyOfRange(des3(macKey, t), 0, 4));
	}

	/** 大写十六进制 */
	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b) {
			sb.append(Character.toUpperCase(Character.forDigit((x >> 4) & 0xF, 16)));
			sb.append(Character.toUpperCase(Character.forDigit(x & 0xF, 16)));
		}
		return sb.toString();
	}

	/** 十六进制转字节，大小写均可；格式不对时抛IllegalArgumentException */
	static byte[] unhex(String s) {
		if (s == null || s.length() % 2 != 0) {
			throw new IllegalArgumentException("hex length");
		}
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			int hi = Character.digit(s.charAt(2 * i), 16);
			int lo = Character.digit(s.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("hex char");
			}
			b[i] = (byte) ((hi << 4) | lo);
		}
		return b;
	}
}
