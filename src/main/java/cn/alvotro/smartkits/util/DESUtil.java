/*
 * Encrypts and decrypts UTF-8 text with DES in ECB mode with PKCS5 padding, returning or taking
 * Base64 text. The key is built once in the constructor; each call gets a new Cipher, so calls do
 * not share cipher state.
 */
package cn.alvotro.smartkits.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密（ECB/PKCS5Padding，密钥取前 8 字节），密文为 Base64 文本
 */
public class DESUtil {

	private SecretKey key;

	public DESUtil(String key) throws Exception {
		// DESKeySpec uses the first 8 bytes of the UTF-8 key and throws InvalidKeyException when
		// there are fewer than 8.
		this.key = SecretKeyFactory.getInstance("DES").generateSecret(
				new DESKeySpec(key.getBytes("UTF-8")));
	}

	public String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// NO_WRAP keeps the Base64 output on one line with no line breaks.
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public String decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		// Base64.DEFAULT on decode also accepts text containing line breaks; a wrong key or
		// damaged text makes doFinal throw.
		return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
	}
}
