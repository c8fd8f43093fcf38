/*
 * Sets daily interstitial limits and decides whether to show more ads when click-through is low.
 * updateConfig classifies the user as new or old from the stored first time and reads the maximum
 * count and cooldown from remote config, at most once per calendar day of the running process.
 * adjustMaxValue compares today's clicks to today's shows and multiplies a caller's maximum by a
 * remote factor. Each daily counter comes from FrequencyStore and counts only when its stored
 * timestamp falls on today's date in the default time zone.
 */
package app.ad.ctr

import app.ad.interstitial.model.FrequencyRule
import app.ad.interstitial.store.FrequencyStore
import app.host.IConfigReader
import app.host.ISPService
import app.util.AppHelper
import java.util.Calendar

object AdCtrController {
    /**
     * Zero until updateConfig has run; afterwards max_new or max_old from remote config, else
     * defaultConfig.totalMax.
     */
    var maxShowCount = 0
    private var maxCdSeconds = 0
    /**
     * Held only in memory, so each new process starts at 0 (a day in 1970) and its first
     * updateConfig call reloads the limits.
     */
    private var lastUpdateTime = 0L
    /**
     * Stays true until updateConfig computes it.
     */
    var isNewUser = true
    /**
     * In this object only totalMax and totalCD are read, as fallbacks in updateConfig.
     */
    var defaultConfig =
        FrequencyRule(
            totalMax = 5,
            totalCD = 60,
            subMax = 5,
            subCD = 60,
            subFrequency = 999
        )

    /**
     * CTR点击率太低，需要多展示几条广告，增加点击率
     */
    fun adjustMaxValue(id: String?, maxValue: Int): Int {
        val multiConfig = readConfig("ad_ctr_control", "ad_ctr_to_show_more")
        val maxMulti: Int = multiConfig.getInt("max_multi", defaultValue = 1)
        var maxValueNew = maxValue
        if (maxMulti > 1) { // 异常情况出现，按不需要加倍处理
            val ctrValue = multiConfig.getDouble("low_ctr_value")
            val showCount = getTodayShowCount()
            val clickCount = getTodayClickCount()
            // If showCount is 0 the quotient is NaN (no clicks) or Infinity; both compare false
            // below, so the maximum is then not multiplied.
            val beforeCtr = (clickCount * 1.0) / showCount
            // Example: 1 click over 40 shows gives 0.025; with low_ctr_value 0.05 and max_multi 2,
            // a maxValue of 3 becomes 6. A missing low_ctr_value reads as 0.0, so then only a day
            // with shows and no clicks qualifies.
            if (beforeCtr <= ctrValue) { // 点击率太低，需要提升曝光概率
                maxValueNew = (maxValue * maxMulti)
            }
        }
        return maxValueNew
    }

    /**
     * 获取当日展示次数
     */
    fun getTodayShowCount(): Int {
        // The count is paired with the timestamp stored under config_cd; the stored count is not
        // reset here, only reported as 0 when that timestamp is from another day.
        val totalCount: Int = FrequencyStore.getInt(key = "total_count", defaultValue = 0)
        val lastTime: Long = FrequencyStore.getLong("config_cd", 0L)
        val currentTime: Long = System.currentTimeMillis()
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = lastTime
        val lastYear = calendar[Calendar.YEAR]
        val lastMonth = calendar[Calendar.MONTH]
        val lastDay = calendar[Calendar.DAY_OF_MONTH]
        calendar.timeInMillis = currentTime
        // Year, month and day-of-month are compared separately, so a stored timestamp of 0 or from
        // any earlier day yields 0.
        return if (lastYear == calendar[Calendar.YEAR] && lastMonth == calendar[Calendar.MONTH] && lastDay == calendar[Calendar.DAY_OF_MONTH]) {
            totalCount
        } else {
            0
        }

    }

    /**
     * 更新限制规则
     */
    fun updateConfig() {
        val lastTime: Long = lastUpdateTime
        val currentTime: Long = System.currentTimeMillis()
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = lastTime
        val lastYear = calendar[Calendar.YEAR]
        val lastMonth = calendar[Calendar.MONTH]
        val lastDay = calendar[Calendar.DAY_OF_MONTH]
        calendar.timeInMillis = currentTime
        // Repeat calls on the same date keep the limits already loaded.
        if (lastYear == calendar[Calendar.YEAR] && lastMonth == calendar[Calendar.MONTH] && lastDay == calendar[Calendar.DAY_OF_MONTH]) {
            return
        }
        lastUpdateTime = System.currentTimeMillis()
        var userCd: Long = FrequencyStore.getLong(
            key = "CONFIG_FIRST_TIME",
            defaultValue = 0
        )
        val dealCd: Long = System.currentTimeMillis()
        isNewUser =
            (
                    if (dealCd >= userCd) {
                        // Counts whole days from midnight of the first-use date, not from its
                        // exact time: first use yesterday 23:00 and now 01:00 gives 25 h, i.e. 1
                        // day, which is not below the default is_new_duration of 1, so the user is
                        // old. A first time in the future gives -1 and thus new; a missing one (0)
                        // gives a large count and thus old.
                        val calendarStart: Calendar = Calendar.getInstance()
                        calendarStart.timeInMillis = userCd
                        calendarStart[Calendar.HOUR_OF_DAY] = 0
                        calendarStart[Calendar.MINUTE] = 0
                        calendarStart[Calendar.SECOND] = 0
                        calendarStart[Calendar.MILLISECOND] = 0
                        (dealCd - calendarStart.timeInMillis) / 86400_000
                    } else {
                        -1
                    }
                    ).toInt() < readConfig("app_ad_control", "is_new_duration").getInt("day", 1)
        // The cooldown key mirrors the count key: cd_new or cd_old, falling back to
        // defaultConfig.totalCD.
        val config = readConfig(section = "app_ad_control", key = "app_interstitial")
        maxShowCount =
            config.getInt(key = if (isNewUser) "max_new" else "max_old", defaultConfig.totalMax)
        maxCdSeconds =
            config.getInt(key = if (isNewUser) "cd_new" else "cd_old", defaultConfig.totalCD)
    }

    /**
     * 获取当日点击次数
     */
    fun getTodayClickCount(): Int {
        val totalCount: Int = FrequencyStore.getInt(key = "today_click_count", defaultValue = 0)
        val lastTime: Long = FrequencyStore.getLong("final_click_time", 0L)
        val currentTime: Long = System.currentTimeMillis()
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = lastTime
        val lastYear = calendar[Calendar.YEAR]
        val lastMonth = calendar[Calendar.MONTH]
        val lastDay = calendar[Calendar.DAY_OF_MONTH]
        calendar.timeInMillis = currentTime
        return if (lastYear == calendar[Calendar.YEAR] && lastMonth == calendar[Calendar.MONTH] && lastDay == calendar[Calendar.DAY_OF_MONTH]) {
            totalCount
        } else {
            0
        }
    }

    /**
     * 获取配置
     * @return AdConfigReader
     */
    fun readConfig(section: String, key: String): AdConfigReader {
        // The remote config reader is fetched anew on every call and not cached here.
        val reader = AppHelper.getService(ISPService::class.java).getRemoteConfig(section, key)
        return AdConfigReader(reader)
    }

    /**
     * 配置读取器
     */
    class AdConfigReader(val config: IConfigReader) {
        /**
         * Both getters delegate to IConfigReader; only getDouble has its own default of 0.0.
         */
        fun getDouble(key: String, defaultValue: Double = 0.0): Double = config.getDouble(key, defaultValue)

        fun getInt(key: String, defaultValue: Int): Int = config.getInt(key, defaultValue)

    }
}
