/*
 * Converts bytes to and from uppercase hex text and wraps single-shot AES encryption and
 * decryption with a raw key. The hex helpers do not depend on the cipher methods, so a caller can
 * turn ciphertext into text with toHex and back with fromHex.
 */
package com.netease.citydate.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCodec {
	public static String toHex(byte[] buf) {
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}

	private static void appendHex(StringBuffer sb, byte b) {
		String s = "0123456789ABCDEF";
		// Masking after the shift drops sign extension. For example, byte -1 is 0xFFFFFFFF as an
		// int, so both (b >> 4) & 0x0f and b & 0x0f are 15, giving "FF".
		sb.append(s.charAt((b >> 4) & 0x0f)).append(s.charAt(b & 0x0f));
	}

	public static byte[] fromHex(String hexString) {
		// The length is halved with integer division, so an odd-length string ignores its last
		// character. Each pair parses as base 16, and byteValue wraps "FF" (255) to -1.
		byte[] bs = new byte[hexString.length() / 2];
		for (int i = 0; i < bs.length; i++) {
			bs[i] = Integer.valueOf(
					hexString.substring(i * 2, i * 2 + 2), 16).byteValue();
		}
		return bs;
	}

	public static byte[] encryptAes(byte[] rawKey, byte[] cleartext) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
		// "AES" alone leaves mode and padding to the provider's defaults, and decryptAes asks for
		// the same transformation, so the two match.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		return cipher.doFinal(cleartext);
	}

	public static byte[] decryptAes(byte[] rawKey, byte[] encrypted) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		return cipher.doFinal(encrypted);
	}

}
