package com.netease.citydate.crypto;

import java.util.Arrays;

public class Base64Encoder {

	private static final char[] BASE64_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();
	private static final int[] DECODE_TABLE = new int[256];

	static {
		Arrays.fill(DECODE_TABLE, -1);
		for (int i = 0, iS = BASE64_ALPHABET.length; i < iS; i++)
			DECODE_TABLE[BASE64_ALPHABET[i]] = i;
		DECODE_TABLE['='] = 0;
	}

	public static final String encodeToString(final byte[] src) {
		return new String(encode(src, true));
	}

	public static final char[] encode(final byte[] src,
			final boolean isChunked) {
		final int len = src != null ? src.length : 0; // Length of source array in bytes
		if (len == 0)
			return new char[0];

		// Bytes in full groups of three.
		int quartetCount = len / 3;
		int bytesCount = quartetCount * 3;
		// Number of base64 quartets
		quartetCount = (len - 1) / 3 + 1;
		int charsCount = quartetCount << 2; // number of base64 characters
		if (isChunked) // Number of CRLF pairs
			charsCount += ((quartetCount - 1) / 19) << 1;
		// number of base64 characters + extra CR LFs.
		final char[] dest = new char[charsCount];

		int s; // source index
		int d; // destination index
		int crlf = 0;
		for (s = 0, d = 0; s < bytesCount;) {
			final int a = (src[s++] & 0xff) << 16, b = (src[s++] & 0xff) << 8, c = src[s++] & 0xff, q = a | b | c;
			// [24 bit(3 byte) -> 4 quartet 6 bit]
			dest[d++] = BASE64_ALPHABET[q >>> 18 & 63]; // 6 bit. First step.
			dest[d++] = BASE64_ALPHABET[q >>> 12 & 63]; // 12 bit.
			dest[d++] = BASE64_ALPHABET[q >>> 6 & 63];// 18 bit.
			dest[d++] = BASE64_ALPHABET[q & 63]; // 24 bit.
			if (isChunked && ++crlf == 19 && d < charsCount - 2) {
				// Insert CRLF after 76 characters every 76 * 3 / 4 = 57 bytes.
				dest[d++] = '\r';
				dest[d++] = '\n';
				crlf = 0;
			}
		}

		final int left = len - bytesCount; // Number of bytes left at end of source.
		if (left > 0) { // Special fork for the last 1 or 2 symbol.
			final int q = ((src[bytesCount] & 0xff) << 10) | (left == 2 ? ((src[len - 1] & 0xff) << 2) : 0); // Prepare for bit ruffling algorithm.
			dest[charsCount - 4] = BASE64_ALPHABET[q >> 12]; // first sixtet.
			dest[charsCount - 3] = BASE64_ALPHABET[q >>> 6 & 63]; // second sixtet.
			dest[charsCount - 2] = left == 2 ? BASE64_ALPHABET[q & 63] : '=';
			dest[--charsCount] = '=';
		}
		return dest;
	}
}
