/*
 * Gates ads with three counters: load failures and clicks held in memory, and a splash request
 * count read lazily from SpUtils and written back on each increment.
 */
package dorbevia.zililoader.ads

import dorbevia.zililoader.json.SpUtils

object AdLimiter {
    private var loadFailureCount = 0
    private var clickCount = 0
    // 持久化保存的请求次数，首次使用时读取
    private var splashRequestTimeCount = 0

    private fun getSplashRequestTimeCount(): Int {
        if (splashRequestTimeCount == 0) {
            splashRequestTimeCount = SpUtils.getSplashRequestTimes()
        }
        return splashRequestTimeCount
    }

    fun countClick() {
        clickCount += 1
    }

    fun countLoadFailure() {
        loadFailureCount += 1
    }

    // 请求次数加一并保存
    fun addSplashRequestTimeCount() {
        splashRequestTimeCount = getSplashRequestTimeCount() + 1
        SpUtils.setSplashRequestTimes(getSplashRequestTimeCount())
    }

    // 是否可以了展示广告
    fun canShowInterstitialAd(): Boolean {
        // Allowed only while failures < 2, clicks < 3 and requests < 8, so a third click makes it
        // false.
        return loadFailureCount < 2 && clickCount < 3 && getSplashRequestTimeCount() < 8
    }
}
