/*
 * Counts splash requests per day in the "pref" shared preferences. The key is the current date as
 * yyyy-MM-dd, so each new day reads 0 until a value is stored.
 */
package dorbevia.zililoader.json

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import dorbevia.zililoader.BaseApplication
import java.text.SimpleDateFormat
import java.util.Locale

object SpUtils {

    fun getSplashRequestTimes(): Int {
        return SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
            .format(System.currentTimeMillis())
            .let { key ->
                val preferences = getPreferences()
                Log.d("SPUtils", "===== getSplashRequestTimes: $key")
                preferences.getInt(key, 0)
            }
    }

    /**
     * Overwrites the stored count rather than adding to it; callers read, change and write back.
     * apply() saves in the background.
     */
    fun setSplashRequestTimes(times: Int) {
        SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
            .format(System.currentTimeMillis())
            .let { key -> getPreferences().edit().putInt(key, times).apply() }
    }

    private fun getPreferences(): SharedPreferences {
        val context = BaseApplication.getInstance()
        return context.getSharedPreferences("pref", Context.MODE_PRIVATE)
    }
}
