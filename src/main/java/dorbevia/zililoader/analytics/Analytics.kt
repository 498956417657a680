/*
 * Builds a Firebase Analytics event in which the caller's optional block fills a Bundle first,
 * device and app details are added after it, and the event is logged against the application
 * instance.
 */
package dorbevia.zililoader.analytics

import android.os.Build
import android.os.Bundle
import dorbevia.zililoader.BaseApplication
import dorbevia.zililoader.ui.setting.VersionHelper
import com.google.firebase.analytics.FirebaseAnalytics

object Analytics {
    /**
     * Any exception is caught and printed, so the event is still logged with whatever keys were
     * written before the failure.
     */
    private fun addDeviceInfo(bundle: Bundle) {
        try {
            val app = BaseApplication.getInstance()
            val resources = app.resources
            val version = VersionHelper.getVersionName(app)
            bundle.putString("app_version", version)
            bundle.putString("model", Build.MODEL)

            val locale = resources.configuration.locale
            bundle.putString("region", locale.displayCountry)
            bundle.putString("language", locale.displayLanguage)
            bundle.putString("OS", "Android")
            bundle.putInt("OS_VERSION", Build.VERSION.SDK_INT)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logEvent(eventName: String, block: (Bundle.() -> Unit)? = null) {
        val bundle = Bundle()
        block?.invoke(bundle)
        // This runs after the caller's block, so a caller key with the same name, such as model,
        // is replaced by the device value.
        addDeviceInfo(bundle)
        FirebaseAnalytics.getInstance(BaseApplication.getInstance())
            .logEvent(eventName, bundle)
    }
}
