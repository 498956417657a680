/*
 * Application class that starts the AppLovin SDK with the "max" mediation provider and remembers
 * the activity that started most recently. Whenever the whole process comes back to the
 * foreground, it asks NativeAdController to show its native ad dialog on that activity. onCreate
 * publishes the singleton first, then initialize registers both the activity callbacks and the
 * process lifecycle observer. The controller is created on first use by onAppLaunch or
 * notifyActivity, and both share that one instance.
 */
package dorbevia.zililoader

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.support.multidex.MultiDex
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import dorbevia.zililoader.ads.NativeAdController

import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.safedk.android.internal.DexBridge
import com.safedk.android.utils.Logger

class BaseApplication : Application(), Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Kept as a Lazy, so the controller is built on the first read of nativeAdController rather
     * than when the application object is constructed.
     */
    private val nativeAdControllerLazy = lazy { NativeAdController() }

    private var currentActivity: Activity? = null

    companion object {
        private  var instance: BaseApplication? = null
        /**
         * Throws if called before onCreate has assigned instance, so callers must run after
         * application creation.
         */
        fun getInstance(): BaseApplication = instance ?: throw UninitializedPropertyAccessException("lateinit property INSTANCE has not been initialized")
    }

    private fun initialize() {
        initAppLovin()
        registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    private fun initAppLovin() {
        AppLovinSdk.getInstance(this).setMediationProvider("max")
        // The listener ignores the configuration, so nothing here waits for or reacts to the SDK
        // finishing its initialisation.
        AppLovinSdk.getInstance(this).initializeSdk(
            EmptySdkInitListener
        )
    }

    private object EmptySdkInitListener : AppLovinSdk.SdkInitializationListener {
        override fun onSdkInitialized(configuration: AppLovinSdkConfiguration) = Unit
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    /**
     * Stopped activities are not cleared, so this can still point at an activity that has since
     * gone to the background; a destroyed one is cleared.
     */
    override fun onActivityStarted(activity: Activity) {
        Log.d("ad_tag", "onActivityStarted")
        currentActivity = activity
    }

    /**
     * Fires for the process as a whole, not per activity. If the remembered activity is null or is
     * not an AppCompatActivity, no dialog is requested.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        Log.d("ad_tag", "onMoveToForeground")
        val activity = currentActivity as? AppCompatActivity ?: return
        notifyActivity(activity)
    }

    fun onAppLaunch() {
        nativeAdController.loadNativeAd(this)
    }

    fun notifyActivity(activity: AppCompatActivity) {
        nativeAdController.showNativeAdDialog(activity)
    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        // Checks identity, so destroying an older activity after a newer one has started leaves
        // the newer reference in place.
        if (currentActivity === activity) {
            currentActivity = null
        }
    }

    override fun onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lbility/zililoader/BaseApplication;->onCreate()V")
        DexBridge.appClassOnCreateBefore(this)
        super.onCreate()
        // Set before initialize so anything it triggers can already reach getInstance.
        instance = this
        initialize()
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Runs right after the base context is attached and before onCreate, so classes outside
        // the main dex can load for everything that follows.
        MultiDex.install(this)
    }

    /**
     * Reads through nativeAdControllerLazy; because creation is deferred, it does not matter that
     * this is declared after the methods that use it.
     */
    private val nativeAdController : NativeAdController by nativeAdControllerLazy

}
