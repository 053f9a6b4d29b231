/*
 * Collects small static helpers: phone, email and password checks, digit extraction, percent and
 * time formatting, MD5 and SHA-1 hex digests, and file-extension lookup. getPhoneNumber relies on
 * isPhone. md5Hex, sha1Hex and shortMd5 digest a string's default-charset bytes and pass the
 * result to toHex.
 */
package cn.cydevex.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {
	/**
	 * 获取手机号码，若无则返回null
	 */
	public static String getPhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String number = tm.getLine1Number();
		// A line number longer than 11 characters keeps only its last 11 before the 8-to-14-digit
		// check in isPhone.
		if (number != null && number.length() > 11) {
			int len = number.length();
			number = number.substring(len - 11, len);
		}

		return !isPhone(number) ? null : number;
	}

	/**
	 * 抽取字符串里的数字，对于电话号码型需要抽取多个部分的，最多支持11位
	 */
	public static String extractLast11Digits(String text) {
		if (text == null)
			return null;

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= '0' && c <= '9') {
				sb.append(c);
			}
		}
		text = sb.toString();
		// Non-digits were dropped first, so a 13-digit result keeps its last 11, and text with no
		// digits gives "".
		if (text.length() > 11) {
			int len = text.length();
			text = text.substring(len - 11, len);
		}

		return text;
	}

	/**
	 * 对百分比进行格式化，超出范围也不会报错
	 */
	public static String formatPercent(int value, int total, int precision) {
		// Float division, so value 1 of total 3 at precision 2 gives about 33.33 and "33.33%".
		float frac = ((float) value) * 100 / total;
		String fmt = "%." + precision + "f";
		Logger.verbose("percent: " + frac);
		
		String text = "error";
		// If String.format throws, as with a negative precision, the text stays "error".
		try {
			text = String.format(fmt, frac) + "%";
		} catch (Exception e) {
			// ignore
		}

		return text;
	}

	/**
	 * 返回绝对时间
	 * 
	 * @return yyyy-MM-dd kk:mm
	 */
	public static String formatDateTime(long time) {
		return DateFormat.format("yyyy-MM-dd kk:mm", time).toString();
	}

	public static long parseTime(SimpleDateFormat sdf, String repr) {
		if (sdf == null || repr == null)
			return 0;

		// Null arguments or a parse failure give 0 rather than an exception, and failures are
		// logged as warnings.
		try {
			return sdf.parse(repr).getTime();
		} catch (Exception e) {
			Logger.warn(e.toString());
			return 0;
		}
	}

	/**
	 * 返回相对时间
	 * 
	 * @return xx分钟前 xx小时前 xx周前 xx天前 xx月前 xx年前
	 */
	public static String timeAgo(long theTime) {
		StringBuffer agoTime = new StringBuffer();
		long currentTime = new Date().getTime();
		long timeDiff = currentTime - theTime;
		// Branches run from the largest unit down, each taken only when the difference exceeds one
		// of that unit, and integer division truncates: 90 minutes is 5,400,000 ms, which is over
		// an hour, giving "1小时前".
		if (timeDiff > 1000 * 60 * 60 * 24 * 365L) {
			timeDiff = timeDiff / 365 / 24 / 60 / 60 / 1000;
			agoTime.append(timeDiff).append("年前");
		} else if (timeDiff > 1000 * 60 * 60 * 24 * 30L) {
			timeDiff = timeDiff / 30 / 24 / 60 / 60 / 1000;
			agoTime.append(timeDiff).append("月前");
		} else if (timeDiff > 1000 * 60 * 60 * 24 * 7L) {
			timeDiff = timeDiff / 7 / 24 / 60 / 60 / 1000;
			agoTime.append(timeDiff).append("周前");
		} else if (timeDiff > 1000 * 60 * 60 * 24) {
			timeDiff = timeDiff / 24 / 60 / 60 / 1000;
			agoTime.append(timeDiff).append("天前");
		} else if (timeDiff > 1000 * 60 * 60) {
			timeDiff = timeDiff / 60 / 60 / 1000;
			agoTime.append(timeDiff).append("小时前");
		} else {
			// Under a minute shows 1, and a time more than a minute in the future gives a negative
			// count here.
			timeDiff = timeDiff / 60 / 1000;
			agoTime.append((timeDiff == 0) ? 1 : timeDiff).append("分钟前");
		}

		return agoTime.toString();
	}

	// 邮箱正则
	private static String EMAIL_PATTERN = "^[a-zA-Z0-9][a-zA-Z0-9_.]*@[\\w]+(\\.[\\w]+)*(\\.[\\w]{2,3})$";
	// 密码正则(6-20位)
	private static String PASSWORD_PATTERN = "^[\\w!@#$%^&*()-= _+\\[\\]{}\\\\|;':\",./<>?]{6,20}+$";
	// 手机号码正则(8-14位)
	private static String PHONE_PATTERN = "^[0-9]{8,14}$";

	/**
	 * 邮箱校验
	 */
	public static boolean isEmail(String email) {
		if (email == null) {
			return false;
		}
		return email.matches(EMAIL_PATTERN);
	}

	/**
	 * 密码校验
	 */
	public static boolean isPassword(String password) {
		if (password == null) {
			return false;
		}
		return password.matches(PASSWORD_PATTERN);
	}

	/**
	 * 手机号码校验
	 */
	public static boolean isPhone(String phone) {
		if (phone == null) {
			return false;
		}
		return phone.matches(PHONE_PATTERN);
	}

	private final static String HEX_DIGITS = "0123456789abcdef";

	public static String toHex(byte[] src) {
		StringBuilder sb = new StringBuilder(src.length << 1);
		for (int i = 0; i < src.length; i++) {
			// High nibble first in lowercase, so byte 0xA5 becomes "a5" and the output is twice
			// the input length.
			sb.append(HEX_DIGITS.charAt((src[i] & 0xF0) >> 4));
			sb.append(HEX_DIGITS.charAt((src[i] & 0x0F)));
		}

		return sb.toString();
	}

	public static String md5Hex(String text) {
		return toHex(md5(text.getBytes()));
	}

	public static String sha1Hex(String text) {
		return toHex(sha1(text.getBytes()));
	}

	public static byte[] md5(byte[] buf) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
		}
		md.update(buf);
		return md.digest();
	}

	public static byte[] sha1(byte[] buf) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA1");
		} catch (NoSuchAlgorithmException e) {
		}
		md.update(buf);
		return md.digest();
	}

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static String shortMd5(String text) {
		// The first 16 hex characters, that is, the first 8 of the 16 digest bytes.
		return md5Hex(text).substring(0, 16);
	}

	/**
	 * 获取文件后缀
	 */
	public static String getFileExtension(String value) {
		if (value != null && value.length() > 0) {
			int index = value.lastIndexOf('.');
			// Text after the last dot, or "" when there is no dot or the dot ends the string:
			// "a.tar.gz" gives "gz" and "name." gives "".
			if (index > -1 && index < value.length() - 1) {
				return value.substring(index + 1);
			}
		}
		return "";
	}
}
