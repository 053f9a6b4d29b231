/*
 * Converts between bytes and standard Base64 text with '=' padding. encode packs each group of up
 * to three bytes into a 24-bit value and emits four alphabet characters. decode maps characters
 * back to 6-bit values through a 256-entry table built once at class load, gathering bits and
 * emitting a byte whenever eight are held.
 */
package cn.cydevex.util;

public class Base64 {
	/** alphabet */
	private static char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/="
			.toCharArray();

	/** 解码表 */
	private static final byte[] decodeTable = new byte[256];

	static {
		// initialize decode table
		for (int i = 0; i < 256; i++) {
			// -1 marks any character outside the alphabet, including '=', so decode skips it.
			decodeTable[i] = -1;
		}

		for (int i = 'A'; i <= 'Z'; i++) {
			decodeTable[i] = (byte) (i - 'A');
		}

		for (int i = 'a'; i <= 'z'; i++) {
			decodeTable[i] = (byte) (i + 26 - 'a');
		}

		for (int i = '0'; i <= '9'; i++) {
			decodeTable[i] = (byte) (i + 52 - '0');
		}

		decodeTable['+'] = 62;
		decodeTable['/'] = 63;
	}

	/**
	 * base64编码数据
	 * 
	 * @param data
	 *            需编码的数据
	 * @return char[] 编码结果
	 */
	public static char[] encode(byte[] data) {
		char[] valBuf = new char[((data.length + 2) / 3) * 4];
		int cOff = 0;
		for (int i = 0; i < data.length; i += 3) {
			boolean hasSecondByte = false;
			boolean hasThirdByte = false;

			int val = (data[i] & 0xFF) << 8;
			if (i + 1 < data.length) {
				val |= (data[i + 1] & 0xFF);
				hasSecondByte = true;
			}
			val <<= 8;
			if (i + 2 < data.length) {
				val |= (data[i + 2] & 0xFF);
				hasThirdByte = true;
			}

			// Missing bytes become index 64, the '=' at the end of the alphabet, so the single
			// byte 0x4D encodes as "TQ==".
			valBuf[cOff + 3] = alphabet[hasThirdByte ? (val & 0x3F) : 64];
			val >>= 6;
			valBuf[cOff + 2] = alphabet[hasSecondByte ? (val & 0x3F) : 64];
			val >>= 6;
			valBuf[cOff + 1] = alphabet[val & 0x3F];
			val >>= 6;
			valBuf[cOff + 0] = alphabet[val & 0x3F];
			cOff += 4;

		}
		return valBuf;
	}

	/**
	 * base64解码数据
	 * 
	 * @param encoded
	 *            需解码的数据
	 * @return byte[] 解码结果
	 */
	public static byte[] decode(String encoded) {
		int cOff = 0;
		byte[] encodedBytes = encoded.getBytes();
		// Three bytes per four characters, less one per trailing '='; "TQ==" gives 3 - 2 = 1.
		int length = ((encodedBytes.length + 3) / 4) * 3;
		if ((encodedBytes.length > 0)
				&& (encodedBytes[encodedBytes.length - 1] == 61)) {
			length--;
		}

		if ((encodedBytes.length > 1)
				&& (encodedBytes[encodedBytes.length - 2] == 61)) {
			length--;
		}

		byte[] valBuf = new byte[length];

		int val = 0;
		int pos = 0;
		for (int i = 0; i < encodedBytes.length; i++) {
			byte sixBits = decodeTable[(encodedBytes[i] & 0xFF)];
			if (sixBits >= 0) {
				pos += 6;
				val = (val << 6) | sixBits;

				if (pos >= 8) {
					pos -= 8;
					valBuf[(cOff++)] = (byte) (val >> pos & 0xFF);
				}
			}
		}

		if (cOff != valBuf.length)
			Logger.warn("miscalculated data length");

		return valBuf;
	}
}
