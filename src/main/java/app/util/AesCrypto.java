package app.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5 with key and IV both taken from the MD5 of the key text, so the same text and key
 * always give the same Base64 output. Any failure, a null text or key among them, gives null.
 */
public class AesCrypto {

	public static String encrypt(String plainText, String key) {
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	public static String decrypt(String cipherText, String key) {
		try {
			byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
			return new String(out, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(digest, "AES"), new IvParameterSpec(digest));
		return cipher;
	}
}
