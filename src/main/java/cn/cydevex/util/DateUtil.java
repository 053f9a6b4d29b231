/*
 * Date arithmetic and formatting in the device's default time zone. dateDiff splits a span into
 * years, months and days, borrowing a month when needed. dayStart, offsetInDay and isSameDay find
 * day boundaries from the zone's raw offset, ignoring daylight saving. The format methods build
 * year-month-day strings, and formatSmartDate adds names for five fixed dates.
 */
package cn.cydevex.util;

import android.text.format.Time;

import java.util.Calendar;
import java.util.TimeZone;

public class DateUtil {
	final private static long MILLIS_PER_DAY = 24 * 60 * 60 * 1000L;
	final public static TimeZone DEFAULT_TIME_ZONE = TimeZone
			.getDefault();

	public static class DateDiff {
		public int months;
		public int years;
		public int days;
	}

	/**
	 * 获取两个日期间的年数、月数和天数差
	 * 
	 * @param startMillis
	 *            为开始时间，endMillis为结束时间
	 */
	public static DateDiff dateDiff(long startMillis, long endMillis) {
		// Reversed arguments are swapped, so their order does not matter.
		if (startMillis > endMillis)
			return dateDiff(endMillis, startMillis);

		DateDiff diff = new DateDiff();

		Time t1 = new Time();
		t1.set(startMillis);
		Time t2 = new Time();
		t2.set(endMillis);

		if (t2.monthDay >= t1.monthDay) {
			diff.days = t2.monthDay - t1.monthDay;
		} else {
			// The end day-of-month is smaller, so a month is borrowed: Jan 31 to Mar 1 in a
			// non-leap year gives February's 28 - 31 < 0, so days = 1 and the span is 1 month 1
			// day. If the end day is its month's last day, days stay 0 and nothing is borrowed, so
			// Jan 31 to Feb 28 is one month.
			Calendar c2 = Calendar.getInstance();
			c2.setTimeInMillis(endMillis);

			if (t2.monthDay < c2.getActualMaximum(Calendar.DAY_OF_MONTH)) {
				c2.add(Calendar.MONTH, -1);
				int leftDays = c2.getActualMaximum(Calendar.DAY_OF_MONTH)
						- t1.monthDay;
				diff.days = leftDays > 0 ? leftDays + t2.monthDay : t2.monthDay;
				--t2.month;
			}
		}

		// Time.month is 0-based on both sides, and a negative month count borrows a year.
		diff.months = t2.month - t1.month;
		diff.years = t2.year - t1.year;
		if (diff.months < 0) {
			diff.months += 12;
			--diff.years;
		}

		return diff;
	}

	/**
	 * 取得某一天开始时的时间点(默认时区)
	 */
	public static long dayStart(long time) {
		int offset = DEFAULT_TIME_ZONE.getRawOffset();
		time += offset;

		// Shifts to local time with the raw offset, floors to a whole day, then shifts back; at
		// UTC+8 (offset 28,800,000) the result is local midnight.
		time = (time / MILLIS_PER_DAY) * MILLIS_PER_DAY - offset;
		return time;
	}

	/**
	 * 某个时间点在某一天中所处的位置，单位为millis，正在某一天的开始，其值为0
	 */
	public static int offsetInDay(long time) {
		int offset = DEFAULT_TIME_ZONE.getRawOffset();
		time %= MILLIS_PER_DAY;
		// West of UTC the sum can be negative; adding a day keeps the result within the day.
		return (int) (((time + offset) % MILLIS_PER_DAY + MILLIS_PER_DAY) % MILLIS_PER_DAY);
	}

	/**
	 * 判断两个时间是否处于同一天
	 */
	public static boolean isSameDay(long t1, long t2) {
		return dayStart(t1) == dayStart(t2);
	}

	/**
	 * 中文日期格式化
	 * 
	 * @return yyyy年M月d日
	 */
	public static String formatChineseDate(Calendar calendar) {
		// Calendar.MONTH is 0-based, hence the +1.
		return calendar.get(Calendar.YEAR) + "年"
				+ (calendar.get(Calendar.MONTH) + 1) + "月"
				+ calendar.get(Calendar.DAY_OF_MONTH) + "日";
	}

	/**
	 * 格式化日期，可指定分隔符，月份日期均为无前缀0格式
	 * 
	 * @return yyyy[delimiter]M[delimiter]d
	 */
	public static String formatDate(long milliSeconds, String delimiter) {
		StringBuilder sb = new StringBuilder();

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		int y = calendar.get(Calendar.YEAR);
		int m = calendar.get(Calendar.MONTH) + 1;
		int d = calendar.get(Calendar.DAY_OF_MONTH);

		sb.append(y).append(delimiter).append(m).append(delimiter).append(d);

		return sb.toString();
	}

	/**
	 * 智能日期格式化（不带时分秒），节日显示节日名，非本年加上年份
	 */
	public static String formatSmartDate(long milliSeconds) {
		StringBuilder sb = new StringBuilder();

		long currentTimeMillis = System.currentTimeMillis();

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(currentTimeMillis);

		int currentY = calendar.get(Calendar.YEAR);

		calendar.setTimeInMillis(milliSeconds);

		int y = calendar.get(Calendar.YEAR);
		int m = calendar.get(Calendar.MONTH) + 1;
		int d = calendar.get(Calendar.DAY_OF_MONTH);

		// The year prefix appears only for dates outside the current year.
		if (currentY != y)
			sb.append(y).append("年");

		if (d == 1 && m == 1) {
			sb.append("元旦");
		} else if (d == 1 && m == 5) {
			sb.append("劳动节");
		} else if (d == 1 && m == 6) {
			sb.append("儿童节");
		} else if (d == 1 && m == 10) {
			sb.append("国庆节");
		} else if (d == 25 && m == 12) {
			sb.append("圣诞节");
		} else {
			sb.append(m).append("月").append(d).append("日");
		}

		return sb.toString();
	}
}
