/*
 * Converts, bounds and formats times, working mostly in epoch seconds rather than milliseconds.
 * Calendar-based helpers clamp a date to the start or end of its day or month, or shift it by days
 * or months, in the default time zone. Display helpers turn seconds into localized strings through
 * string resources. formatRelativeTime and formatRelativeTimeFull pick a wording tier by elapsed
 * time and delegate to formatSeconds and isSameFormatted.
 */
package app.util;

import com.ralranix.iot.dm.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

object TimeUtils {

    @JvmField
    val instance = this
    /**
     * Converts the zone's current offset from milliseconds to seconds, then adds it when flag is
     * true and subtracts it otherwise; in a UTC+8 zone the shift is 28800.
     */
    fun adjustTimeZone(timestamp: Long, flag: Boolean): Long {
        val timeZone = TimeZone.getDefault()
        val offset = timeZone.getOffset(System.currentTimeMillis()).toLong()

        val second = offset / 1000
        return if (flag) timestamp + second else timestamp - second
    }

    /**
     * Parses the text in format as yyyy-MM-dd; if parsing fails, the current date and time is
     * returned.
     */
    fun parseDate(format: String): Date {
        var date = Date()
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            date = sdf.parse(format)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return date
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds and picks the shortest resource
     * pattern. 7200 gives "2" followed by the hour string. 3720 gives the hour-minute pattern with
     * 1 and 2, and 3725 adds 5 seconds.
     */
    fun formatDuration(mSecond: Long): String {
        val SECOND_SECOND: Long = 1
        val MINUTE_SECOND = 60 * SECOND_SECOND
        val HOUR_SECOND = 60 * MINUTE_SECOND

        val hour = mSecond / HOUR_SECOND
        var diffRest = mSecond - hour * HOUR_SECOND
        val minute = diffRest / MINUTE_SECOND
        diffRest -= minute * MINUTE_SECOND
        val second = diffRest / SECOND_SECOND

        return if (minute == 0L && second == 0L) {
            "$hour${ResourceFormatter.getString(R.string.hour)}"
        } else if (second == 0L) {
            ResourceFormatter.getResources().getString(R.string.hour_minute, hour, minute)
        } else ResourceFormatter.getResources().getString(R.string.hour_minute_sec, hour, minute, second)
    }

    fun getFirstDayOfYear(): Date {
        val cal = Calendar.getInstance()
        cal.set(Calendar.DAY_OF_YEAR, 1)
        return cal.time
    }

    fun getYearMonthDay(date: Date): IntArray {
        val cal = Calendar.getInstance()
        cal.time = date
        return intArrayOf(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
    }

    fun getDaysInMonth(month: Date): Int {
        val cal = Calendar.getInstance()
        cal.time = month
        cal.set(Calendar.DAY_OF_MONTH, 1)
        // Rolling day 1 back by one wraps to the month's last day without changing the month, so a
        // February 2024 date gives 29.
        cal.roll(Calendar.DAY_OF_MONTH, -1)
        return cal.get(Calendar.DAY_OF_MONTH)
    }

    fun formatHour(second: Long): String {
        val format = SimpleDateFormat("HH:00")
        return format.format(Date(second * 1000))
    }

    fun daysAgo(days: Int): Date {
        val date = Date()

        val calendar = Calendar.getInstance()
        calendar.time = date
        // A day value of zero or less is normalised by the lenient calendar into the previous
        // month, so on the 3rd, days = 5 lands five days back; the time of day is kept.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - days)

        return calendar.time
    }

    fun monthsAgo(months: Int): Date {
        val date = Date()

        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(Calendar.MONTH, -months)

        return calendar.time
    }

    fun lastDayOfMonth(date: Date): Date {
        var current = date
        val now = Calendar.getInstance()
        now.time = current
        now.add(Calendar.MONTH, 1)
        // After moving one month on, subtracting the new day-of-month lands on the last day of the
        // original month. Jan 15 becomes Feb 15, then Jan 31; in 2024, Jan 31 becomes Feb 29, then
        // Jan 31.
        now.add(Calendar.DAY_OF_MONTH, -now.get(Calendar.DAY_OF_MONTH))
        current = now.time
        return current
    }

    fun firstDayOfMonth(date: Date): Date {
        var current = date
        val now = Calendar.getInstance()
        now.time = current

        now.add(Calendar.DAY_OF_MONTH, 1 - now.get(Calendar.DAY_OF_MONTH))
        current = now.time
        return current
    }

    fun nextDay(date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(Calendar.DAY_OF_MONTH, 1)

        return calendar.time
    }

    /**
     * Tiers by elapsed milliseconds. Up to one minute, including future times whose difference is
     * negative, reads as just now. Up to an hour shows whole minutes ago. Up to two hours shows
     * today or yesterday plus HH:mm, by calendar date, so 90 minutes before 00:30 gives yesterday.
     * Anything older uses a month-day or full-date resource pattern, depending on whether the year
     * matches.
     */
    fun formatRelativeTime(seconds: Long): String {
        val now = System.currentTimeMillis()
        val time = 1000 * seconds
        val diff = now - 1000 * seconds
        return  if (diff <= 60 * 1000) {
            ResourceFormatter.getString(R.string.just_Now)
        } else if (diff <= 60 * 60 * 1000) {
            (diff / (60 * 1000)).toString() + ResourceFormatter.getString(R.string.mins_Ago)
        } else if (diff <= 2 * 60 * 60 * 1000) {
            val nowDate = Date(now)
            val timeDate = Date(time)
            if (isSameFormatted(nowDate, timeDate, "yyyy/MM/dd")) {
                ResourceFormatter.getString(R.string.Today) + formatSeconds(seconds, "HH:mm")
            } else {
                ResourceFormatter.getString(R.string.Yesterday) + formatSeconds(seconds, "HH:mm")
            }
        } else {
            val nowDate = Date(now)
            val timeDate = Date(time)
            if (isSameFormatted(nowDate, timeDate, "yyyy")) {
                formatSeconds(seconds, ResourceFormatter.getString(R.string.format_Month_to_Day2))
            } else {
                formatSeconds(seconds, ResourceFormatter.getString(R.string.format_Year_to_day))
            }
        }
    }

    /**
     * Uses the same tiers as formatRelativeTime, but older times include seconds: the fixed
     * pattern MM-dd HH:mm:ss within the current year, and a resource pattern otherwise.
     */
    fun formatRelativeTimeFull(seconds: Long): String {
        val now = System.currentTimeMillis()
        val time = 1000 * seconds
        val diff = now - 1000 * seconds
        return  if (diff <= 60 * 1000) {
            ResourceFormatter.getString(R.string.just_Now)
        } else if (diff <= 60 * 60 * 1000) {
            (diff / (60 * 1000)).toString() + ResourceFormatter.getString(R.string.mins_Ago)
        } else if (diff <= 2 * 60 * 60 * 1000) {
            val nowDate = Date(now)
            val timeDate = Date(time)
            if (isSameFormatted(nowDate, timeDate, "yyyy/MM/dd")) {
                ResourceFormatter.getString(R.string.Today) + formatSeconds(seconds, "HH:mm")
            } else {
                ResourceFormatter.getString(R.string.Yesterday) + formatSeconds(seconds, "HH:mm")
            }
        } else {
            val nowDate = Date(now)
            val timeDate = Date(time)
            if (isSameFormatted(nowDate, timeDate, "yyyy")) {
                formatSeconds(seconds, "MM-dd HH:mm:ss")
            } else {
                formatSeconds(seconds, ResourceFormatter.getString(R.string.format_Year_to_ss))
            }
        }
    }

    fun getMonthStartSeconds(month: Date): Long {
        val cal = Calendar.getInstance()
        cal.time = month

        // Zeroing hour, minute and second leaves milliseconds set, but they drop out when the
        // result is divided down to seconds.
        cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH),
                0,0,0)
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH))
        return cal.timeInMillis / 1000
    }

    fun getMonthEndSeconds(month: Date): Long {
        val cal = Calendar.getInstance()
        cal.time = month

        cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH),
                0,0,0)
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH))
        // Hour 24 rolls over to midnight after the month's last day, and subtracting one second
        // gives 23:59:59 of that day, for example April 30 for any April date.
        cal.set(Calendar.HOUR_OF_DAY,24)

        return cal.timeInMillis / 1000 - 1
    }

    fun getDayStartSeconds(date: Date): Long {
        val cal = Calendar.getInstance()
        cal.time = date
        cal.set(Calendar.HOUR_OF_DAY,0)
        cal.set(Calendar.SECOND,0)
        cal.set(Calendar.MINUTE,0)
        return cal.timeInMillis / 1000
    }

    fun getDayEndSeconds(date: Date): Long {
        val cal = Calendar.getInstance()
        cal.time = date
        // As with the month end, hour 24 moves to the next midnight, and the minus one yields the
        // day's last second.
        cal.set(Calendar.HOUR_OF_DAY,24)
        cal.set(Calendar.SECOND,0)
        cal.set(Calendar.MINUTE,0)
        return cal.timeInMillis / 1000 - 1
    }

    fun getWeekdayName(date: Date): String {
        val calendar = Calendar.getInstance()
        calendar.time = date
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the else branch covers
        // Saturday.
        return when (calendar.get(Calendar.DAY_OF_WEEK)) {
            1 -> ResourceFormatter.getString(R.string.week_Sun)
            2 -> ResourceFormatter.getString(R.string.week_Mon)
            3 -> ResourceFormatter.getString(R.string.week_Tue)
            4 -> ResourceFormatter.getString(R.string.week_Wed)
            5 -> ResourceFormatter.getString(R.string.week_Thu)
            6 -> ResourceFormatter.getString(R.string.week_Fri)
            else -> ResourceFormatter.getString(R.string.week_Sat)
        }
    }

    /**
     * Two dates count as equal when their text under the pattern matches, so the pattern sets the
     * granularity: yyyy compares years, and yyyy/MM/dd compares calendar days.
     */
    fun isSameFormatted(date1: Date, date2: Date, format: String): Boolean {
        val format = SimpleDateFormat(format)
        val dateStr1 = format.format(date1)
        val dateStr2 = format.format(date2)
        return dateStr1 == dateStr2
    }

    fun isSameMonth(dateInSeconds1: Long, dateInSeconds2: Long): Boolean {
        val cal1 = Calendar.getInstance()
        cal1.time = Date(dateInSeconds1 * 1000)

        val cal2 = Calendar.getInstance()
        cal2.time = Date(dateInSeconds2 * 1000)
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
    }

    fun formatSeconds(second: Long, format: String): String {
        val date = Date(second * 1000)
        return formatDate(date, format)
    }

    fun formatDate(date: Date, format: String): String {
        val simpleDateFormat = SimpleDateFormat(format)
        return simpleDateFormat.format(date)
    }
}
