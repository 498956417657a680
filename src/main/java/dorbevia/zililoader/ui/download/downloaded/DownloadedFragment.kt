/*
 * Shows finished downloads from the database in a list that refreshes whenever the table changes,
 * through a subscription opened in onViewCreated and cancelled in onDestroyView. Tapping a row
 * whose file exists hands that item to DownloadListHolder and opens VideoPlayActivity with request
 * code 101; when that request returns, the interstitial prepared before the launch is shown.
 * Unread items are set to read and saved when the tab becomes visible and again when the view is
 * destroyed. On resume, a rate prompt may appear once per fragment instance, and never again after
 * the user answers it.
 */
package dorbevia.zililoader.ui.download.downloaded

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dorbevia.zililoader.R
import dorbevia.zililoader.ads.AdManager
import dorbevia.zililoader.analytics.Analytics
import dorbevia.zililoader.data.entity.DownloadInfo
import dorbevia.zililoader.db.database.AppDataBase
import dorbevia.zililoader.json.UiUtils
import dorbevia.zililoader.ui.play.DownloadListHolder
import dorbevia.zililoader.ui.play.VideoPlayActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.safedk.android.utils.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription
import java.io.File

/**
 * Downloaded tab. Lists finished downloads and may ask the user once to rate the app.
 */
class DownloadedFragment : Fragment(), BaseQuickAdapter.OnItemClickListener {
  /**
   * Only read in this code; showRateDialog does nothing while it is false.
   */
  var userVisible = false
  /**
   * Set before the preference check, so each fragment instance tries the prompt at most once, even
   * when the stored answer stops it.
   */
  private var rateShown = false
  private var rateDialog: Dialog? = null // 防止弹窗重复弹出
  lateinit var adapter: DownloadedListAdapter
  private var headerLayout: FrameLayout? = null
  /**
   * Kept so onDestroyView can cancel the table observation.
   */
  private var downloadsSubscription: Subscription? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_download_list, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val rvDownload = requireView().findViewById<RecyclerView>(R.id.recyclerView)
    rvDownload.layoutManager = LinearLayoutManager(context)

    adapter = DownloadedListAdapter(this, this)
    headerLayout = FrameLayout(requireContext())
    adapter.addHeaderView(headerLayout)
    requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

    loadDownloads()
  }

  private fun loadDownloads() {
    // The query runs on the io scheduler and results arrive on the main thread, so updateList can
    // touch views directly.
    AppDataBase.getInstance().downloadDao().observeAll()
      .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
      .subscribe(object : Subscriber<List<DownloadInfo>> {
        override fun onSubscribe(s: Subscription?) {
          // Requesting Long.MAX_VALUE lets the DAO push every later change, so the list refreshes
          // whenever the table changes, until onDestroyView cancels it.
          downloadsSubscription = s
          s?.request(Long.MAX_VALUE)
        }

        override fun onNext(list: List<DownloadInfo>?) {
          // A null emission is skipped, so the list keeps its previous data.
          if (list != null) {
            println("aaa ===== ${list.size}")
            updateList(list)
          }
        }

        // Errors are only printed; after onError no more updates arrive, so the list stays as it
        // last was.
        override fun onError(t: Throwable?) {
          println("aaa ===== error")
        }

        override fun onComplete() {
          println("aaa ===== onComplete")
        }
      })
  }

  private fun markNewItemsViewed() {
    // Mark every unread item as read and store the change
    val updated = mutableListOf<DownloadInfo>()
    // Items are changed in place inside the adapter's data before the write. For example, with
    // readState values 0, 1, 0, two items become 1 and one write stores both; with none unread,
    // nothing is written.
    if (adapter.data != null && adapter.data.isNotEmpty()) {
      for (item in adapter.data) {
        if (item.readState == 0) {
          item.readState = 1
          updated.add(item)
        }
      }
    }
    if (updated.isNotEmpty()) {
      // The write is subscribed on io with no callbacks, so its result and any failure are not
      // seen here.
      AppDataBase.getInstance().downloadDao().updateDownloads(updated)
        .subscribeOn(Schedulers.io()).subscribe()
    }
  }

  private fun updateList(list: List<DownloadInfo>) {
    // Protects against an emission that arrives while there is no view, since the views below
    // belong to it.
    if (view == null) {
      return
    }
    adapter.setNewData(list)
    // The empty image shows only for a list with no items; with three items it is hidden.
    requireView().findViewById<ImageView>(R.id.iv_empty)
      ?.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // 101 is the code onItemClick uses; resultCode is not checked, so the ad follows every return
    // from the player.
    if (requestCode == 101) {
      AdManager.showSecondInterstitialAd()
    }
  }

  override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
    val info = this.adapter.data[position]
    val file = File(info.localPath)
    // A missing file stops here with a toast, before any ad is prepared or activity started.
    if (!file.exists()) {
      UiUtils.showToast("file not exist")
      return
    }
    // Prepared before the player opens so that onActivityResult can show it afterwards.
    AdManager.createSecondInterstitialAd(requireContext())
    val videos: MutableList<DownloadInfo> = mutableListOf(info)
    // The holder is given a one-item list, so param_position is the row's index in that list.
    DownloadListHolder.instance.replaceItems(videos)
    Analytics.logEvent("video_play_click")
    val intent = Intent(context, VideoPlayActivity::class.java)
    intent.putExtra("param_position", videos.indexOf(info))
    startActivityForResultLogged(this, intent, 101)
  }

  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    if (isVisibleToUser) {
      // Mark items as read once the tab becomes visible
      markNewItemsViewed()
    }
  }

  override fun onResume() {
    super.onResume()
    showRateDialog()
  }

  override fun onDestroyView() {
    // Runs before the subscription is cancelled, using whatever data the adapter still holds.
    markNewItemsViewed()
    downloadsSubscription?.cancel()
    super.onDestroyView()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  private fun showRateDialog() {
    if (!userVisible || rateShown) {
      return
    }
    rateShown = true
    val pref = requireContext().getSharedPreferences("pref", Context.MODE_PRIVATE)
    if (pref.getBoolean("sp_rate", false)) {
      return
    }
    val activity = activity ?: return
    // Dismisses any earlier dialog so that only one is open.
    if (rateDialog != null) {
      rateDialog?.dismiss()
      rateDialog = null
    }
    // The callback's first argument picks the action: true tries to open the store page for this
    // package, false only closes the prompt.
    rateDialog = UiUtils.showConfirmDialog(activity, "Rate Our App",
      "if you love our app, place take a moment to rate it", "Rate", "Close") { left, _ ->
      if (left) {
        // If no activity can handle the intent, for example when the package set below is not
        // installed, the exception is caught and printed.
        try {
          context?.packageName?.let { packageName ->
            val uri = Uri.parse("market://details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage("com.android.vending")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context?.let {
              startActivityLogged(it, intent)
            }
          }
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
      // Written for either button, so a later showRateDialog returns at the preference check.
      requireContext().getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
        .putBoolean("sp_rate", true).apply()
    }
  }

  // Logs the call before delegating; a null intent is ignored.
  private fun startActivityLogged(context: Context, intent: Intent?) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
    if (intent == null) {
      return
    }
    context.startActivity(intent)
  }

  companion object {
    fun newInstance(): DownloadedFragment {
      return DownloadedFragment()
    }

    // Logs the call before delegating; a null intent is ignored.
    @JvmStatic
    fun startActivityForResultLogged(fragment: Fragment, intent: Intent?, requestCode: Int) {
      Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivityForResult(Landroid/content/Intent;I)V")
      if (intent == null) {
        return
      }
      fragment.startActivityForResult(intent, requestCode)
    }
  }
}
