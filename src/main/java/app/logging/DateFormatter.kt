package app.logging

import java.text.SimpleDateFormat
import java.util.Locale

object DateFormatter {

    /**
     * 获取今日日期
     * @return 格式为 "yyyy-MM-dd" 的日期字符串
     */
    fun todayDate(): String {
        // A new formatter per call avoids sharing SimpleDateFormat across threads; Locale.ENGLISH
        // keeps the digits ASCII.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        return dateFormat.format(System.currentTimeMillis())

    }

    /**
     * 获取当前时间
     * @return 格式为 "hhmmss" 的时间字符串（hh 为 12 小时制）
     */
    fun currentTime(): String {
        // 1:05:09 PM and 1:05:09 AM both give "010509".
        val timeFormat = SimpleDateFormat("hhmmss", Locale.ENGLISH)
        return timeFormat.format(System.currentTimeMillis())

    }

    /**
     * 将时间戳格式化为指定格式的字符串
     * @param timeMillis 时间戳（毫秒）
     * @param format 日期格式，默认为 "yyyy-MM-dd"
     * @return 格式化后的日期字符串
     */
    fun format2(timeMillis: Long, format: String = "yyyy-MM-dd"): String {
        val dateFormat = SimpleDateFormat(format, Locale.ENGLISH)
        return dateFormat.format(timeMillis)

    }
}
