/*
 * Reads ad and common settings from Firebase Remote Config as JSON strings, parsed into data
 * classes whose Gson names match the JSON keys. When parsing gives null, the data class defaults
 * are used instead. fetchRemoteConfig fetches and activates new values, then posts
 * SettingsFetchedEvent whether or not the fetch succeeded, so subscribers can read the settings
 * again. Each getter parses the stored string again on every call, so it reflects the most
 * recently activated config.
 */
package dorbevia.zililoader.setting

import android.util.Log
import dorbevia.zililoader.json.JsonUtils
import dorbevia.zililoader.misc.SettingsFetchedEvent
import com.google.gson.annotations.SerializedName
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import org.greenrobot.eventbus.EventBus

object AdSettings {
    data class CommonSettings(
        @SerializedName("splash_time")
        val splashTime:Int=5,
    )

    /**
     * The is...On methods treat a flag as on only when it equals exactly 1, so a value such as 2
     * or -1 counts as off.
     */
    data class ADSettings(
        //总开关
        @SerializedName("ad_all")
        val adAll:Int=0,

        //开屏广告
        @SerializedName("splash")
        val splash:Int=0,

        @SerializedName("home_splash")
        val homeSplash:Int=0,

        //检测结果页是否有广告
        @SerializedName("banner_check_result")
        val bannerCheckResult:Int=0,

        @SerializedName("banner_home_page")
        val bannerHomePage:Int=0,

        @SerializedName("splash_less_min")
        val splashLessMin:Int=2,

        //下载列表页是否有广告
        @SerializedName("downloaded_list_banner_on")
        val downloadedListBannerOn:Int=0,

        //插屏广告
        @SerializedName("interstitial_ad_on")
        val interstitialAdOn:Int=0,

        //其他页面是否有广告
        @SerializedName("banner_other_page")
        val bannerOtherPage:Int=0,

        //插屏视频广告
        @SerializedName("interstitial_video_ad_on")
        val interstitialVideoAdOn:Int=0
    )

    private val remoteConfig: FirebaseRemoteConfig by lazy {
        Firebase.remoteConfig
    }

    private fun getCommonSettings():CommonSettings{
        // The "common" key holds a JSON object, and a null parse result yields CommonSettings with
        // splashTime 5.
        return JsonUtils.fromJson(remoteConfig.getString("common"),CommonSettings::class.java)?:CommonSettings()
    }

    fun getAdSettings():ADSettings{
        return JsonUtils.fromJson(remoteConfig.getString("ad"),ADSettings::class.java)?:ADSettings()
    }


    fun getSplashTime():Int{
        return getCommonSettings().splashTime
    }

    fun fetchRemoteConfig(){
        val configSettings= remoteConfigSettings {
            // Fetched values are reused for up to an hour, and a fetch inside that window is
            // served from the cache.
            minimumFetchIntervalInSeconds = 3600L
        }
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.fetchAndActivate().addOnCompleteListener{
            if (it.isSuccessful){
                Log.d("SettingHelper",it.result.toString())
            }else{
                Log.d("SettingHelper","Fetch settings failed")
            }
            // This is posted after both success and failure, so subscribers run even when only
            // cached or default values are active.
            EventBus.getDefault().post(SettingsFetchedEvent())
        }
    }

    fun isBannerHomePageOn():Boolean{
        return getAdSettings().bannerHomePage==1
    }

    fun isBannerOtherPageOn():Boolean{
        return getAdSettings().bannerOtherPage==1
    }

    fun isInterstitialAdOn():Boolean{
        return getAdSettings().interstitialAdOn==1
    }

    fun isInterstitialVideoAdOn():Boolean{
        return getAdSettings().interstitialVideoAdOn==1
    }

    // Reads the splash setting but always allows prefetching.
    fun prefetchSplashAd():Boolean{
        getAdSettings().splash
        return true
    }
}
