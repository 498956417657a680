/*
 * Shows a home screen where the user pastes or types a link, checks it through LoaderCore, and
 * lists the items it reports until they reach full progress. onCreate creates the permission
 * presenter and hands linkItems to the adapter. onViewCreated then wires the buttons, builds
 * LoaderCore with a result listener and schedules the banner ad. In the initial state, clicking
 * the check button asks for storage permissions, and the grant callback reads the input and calls
 * loadLink. LoaderCore callbacks add items to linkItems and switch the button label through
 * updateUiForState, and its stored requestState decides what the next click does.
 */
package dorbevia.zililoader.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dorbevia.zililoader.R
import dorbevia.zililoader.ads.AdManager
import dorbevia.zililoader.json.ShareUtils
import dorbevia.zililoader.json.UiUtils
import dorbevia.zililoader.setting.AdSettings
import dorbevia.zililoader.model.TikTokBean
import dorbevia.zililoader.ui.home.loader.LoaderCore
import dorbevia.zililoader.ui.home.loader.ResultActionListener

import com.airbnb.lottie.LottieAnimationView

import com.helper.permission.core.PermissionPresenter
import com.helper.permission.core.callback.PermissionCallback

class HomePageFragment : Fragment(), PermissionCallback {

    /* -------- helpers -------- */
    private fun isViewAlive() = !isDetached && view != null
    /**
     * Posts on the main looper, so the delayed ad callback in scheduleHelpAd runs on the UI
     * thread.
     */
    private val main = Handler(Looper.getMainLooper())

    /**
     * This is lazy because requireContext only works once the fragment is attached. onCreate
     * touches it first, through initPresenterAndAdapter.
     */
    private val adapter: HomeLoadingListAdapter by lazy {
        HomeLoadingListAdapter(requireContext())
    }
    private var searchPresenter: LoaderCore? = null

    /**
     * Items reported by LoaderCore. This list is handed to the adapter in onCreate and pruned by
     * refreshLinkList.
     */
    private val linkItems = ArrayList<TikTokBean>()

    /**
     * Holds the state last applied by updateUiForState. The check button uses it: 101 requests
     * permissions, and any other value calls loadLink("", true).
     */
    private var requestState = 101

    /* ---------- 权限 ---------- */
    private var permissionPresenter: PermissionPresenter? = null

    /* Lambda 過濾条件 */
    private val ReadyItemFilter = fun(item: TikTokBean): Boolean {
        // An item counts as finished only at exactly 100, so refreshLinkList keeps an item at 99
        // and drops one at 100.
        return item.progress == 100
    }

    /**
     * This is the only path from the check button to submitLink, so a link is read only after the
     * permission request is granted.
     */
    override fun onPermissionsGranted(permissions: Array<out String>) {
        submitLink()
    }

    override fun onPermissionsDenied(permissions: Array<out String>) {
    }

    companion object {
        private val REQUIRED_PERMISSIONS = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }


    /* -------- Fragment 生命週期 -------- */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home_page, container, false)
    }


    /**
     * This runs after onCreateView has returned the view, so the requireView calls inside
     * initViews and the findViewById for the webview succeed here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()

        val context = requireContext()
        searchPresenter = LoaderCore(
            context,
            view.findViewById(R.id.webview),
            object : ResultActionListener {
                override fun onDownloadProgress(model: TikTokBean) {
                    // LoaderCore may report after the view is gone. The guard stops
                    // refreshLinkList and requireView from running, and requireView would throw on
                    // a null view.
                    if (!isViewAlive()) return
                    refreshLinkList()
                }

                override fun onDownloadAdded(model: TikTokBean) {
                    if (!isViewAlive()) return
                    updateUiForState(101)
                    // The contains check keeps one entry per model, so a repeated add or start
                    // callback does not list the same item twice.
                    if (!linkItems.contains(model)) {
                        linkItems.add(model)
                    }
                    refreshLinkList()
                }

                override fun onDownloadCompleted(model: TikTokBean) {
                    if (!isViewAlive()) return
                    refreshLinkList()
                    UiUtils.showToast(getString(R.string.download_success))
                }

                // Both a parsed link and a failed check return the screen to state 101, so the
                // next click asks for permissions again.
                override fun onLinkParsed(link: String) {
                    if (!isViewAlive()) return
                    updateUiForState(101)
                }

                override fun onCheckFailed(link: String) {
                    if (!isViewAlive()) return
                    updateUiForState(101)
                }

                // State 102 shows the animation. While in that state, a click calls loadLink("",
                // true) instead of reading the input.
                override fun onCheckStarted(link: String) {
                    if (!isViewAlive()) return
                    updateUiForState(102)
                }

                override fun onDownloadStopped(model: TikTokBean) {
                    if (!isViewAlive()) return
                    refreshLinkList()
                }

                override fun onDownloadStarted(model: TikTokBean) {
                    if (!isViewAlive()) return
                    // Clears the input once a download starts, so a later submitLink with the
                    // field untouched finds it empty and shows the link_is_empty toast.
                    requireView().findViewById<EditText>(R.id.input_link).setText("")
                    updateUiForState(101)
                    if (!linkItems.contains(model)) {
                        linkItems.add(model)
                    }
                    refreshLinkList()
                }
            }
        )

        // This must follow initViews, because showAdAndMarkHelpShown looks up adContainer in the
        // inflated view.
        scheduleHelpAd()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Forwards the result to the presenter, which then calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        permissionPresenter?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun showAdAndMarkHelpShown() {
        if (!isViewAlive()) return
        // When the banner setting is off, neither the ad nor the help flag is written, so the
        // 10-second delay repeats on every view creation.
        if (AdSettings.isBannerHomePageOn()) {
            AdManager.showBannerAd(
                requireContext(), requireView().findViewById(R.id.adContainer), "YOUR_AD_UNIT_ID"
            )
            val sp: SharedPreferences =
                requireContext().getSharedPreferences("pref", Activity.MODE_PRIVATE)
            // The flag only affects ll_container when initViews next runs. Setting it here hides
            // the help panel on the next view creation, not on the current screen.
            if (!sp.getBoolean("sp_help_hide", false)) {
                sp.edit().apply {
                    putBoolean("sp_help_hide", true)
                    apply()
                }
            }
        }
    }

    private fun scheduleHelpAd() {
        // "sp_help_hide" is the same key that the close button in initViews sets, so dismissing
        // help also makes the ad show without delay.
        val sp = requireContext().getSharedPreferences("pref", Activity.MODE_PRIVATE)
        val shown = sp.getBoolean("sp_help_hide", false)
        if (shown) {
            // 用户曾经点“不再提示”，直接显示广告
            showAdAndMarkHelpShown()
        } else {
            // 否则 10 秒后显示
            main.postDelayed({
                // This checks isDetached only. showAdAndMarkHelpShown then checks isViewAlive
                // again before it touches the view.
                if (isDetached) return@postDelayed
                showAdAndMarkHelpShown()
            }, 10_000)
        }
    }

    private fun initPresenterAndAdapter() {
        // Created in onCreate, before any click, because requestStoragePermissions does nothing
        // while this is null.
        permissionPresenter = PermissionPresenter.create(this)
        adapter.setNewData(linkItems)
    }

    private fun initViews() {
        val root = requireView()

        /* 搜索按钮 */
        root.findViewById<RelativeLayout>(R.id.rl_check).setOnClickListener {
            if (requestState == 101) {
                requestStoragePermissions()
            } else {
                searchPresenter?.loadLink("", true)
            }
        }

        /* 粘贴按钮 */
        root.findViewById<ImageView>(R.id.iv_paste).setOnClickListener {
            root.findViewById<EditText>(R.id.input_link)
                .setText(ShareUtils.getClipboardText(this.requireContext()))
            root.findViewById<EditText>(R.id.input_link).setSelection(0)
            root.findViewById<EditText>(R.id.input_link).clearFocus()
            // Pasting also submits: it fills the field and then runs the same check-button click,
            // including the state-based branch.
            root.findViewById<RelativeLayout>(R.id.rl_check).performClick()
        }

        // —— “不再提示”逻辑 ——
        val sp: SharedPreferences =
            requireContext().getSharedPreferences("pref", Activity.MODE_PRIVATE)
        // Read once per view creation. Later writes to the flag do not change the panel until the
        // view is built again.
        if (sp.getBoolean("sp_help_hide", false)) {
            root.findViewById<LinearLayout>(R.id.ll_container).visibility = View.GONE
        } else {
            root.findViewById<LinearLayout>(R.id.ll_container).visibility = View.VISIBLE
        }
        root.findViewById<AppCompatImageView>(R.id.iv_close_help).setOnClickListener {
            root.findViewById<LinearLayout>(R.id.ll_container).visibility = View.GONE
            sp.edit().apply {
                putBoolean("sp_help_hide", true)
                apply()
            }
        }

        /* 列表 */
        root.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@HomePageFragment.context)
            adapter = this@HomePageFragment.adapter
        }
    }

    /* -------- 内部工具方法 -------- */

    /* ---------- 权限请求 ---------- */
    private fun requestStoragePermissions() {
        permissionPresenter?.apply {
            // Rationale display is turned off before each request, so the request goes straight to
            // the permission prompt.
            setShowRationale(false)
            request(REQUIRED_PERMISSIONS)
        }
    }

    /* ---------- UI 状态切换 ---------- */
    private fun updateUiForState(state: Int) {
        if (!isViewAlive()) return

        // The animation is hidden first on every call. Only the 102 branch makes it visible again,
        // so states 101 and 103 always end with it hidden.
        requireView().findViewById<LottieAnimationView>(R.id.animation_view).visibility = View.GONE

        // Called on every state change, not only on submit, so each LoaderCore state callback also
        // toggles the keyboard.
        ShareUtils.toggleSoftInput(requireView().findViewById<EditText>(R.id.input_link))

        when (state) {
            103 -> { /* 下载阶段 */
                requireView().findViewById<TextView>(R.id.btn_show)
                    .text = getString(R.string.download)
            }

            102 -> { /* 分析阶段 */
                requireView().findViewById<LottieAnimationView>(R.id.animation_view).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.btn_show)
                    .text = getString(R.string.check_link)
            }

            else -> { /* 初始状态 */
                requireView().findViewById<TextView>(
                    R.id.btn_show
                ).text = getString(R.string.start_check_link)
            }
        }

        // Stored after the UI update. Because the early return skips it, the stored state stays
        // unchanged when the view is gone.
        requestState = state
    }

    /* ---------- 行为 ---------- */
    @SuppressLint("NotifyDataSetChanged")
    private fun refreshLinkList() {
        if (!isViewAlive()) return

        // Finished items are removed before redrawing. For example, items at 40, 100 and 100 leave
        // one row, and a completed download leaves the list as it is shown.
        linkItems.removeAll(ReadyItemFilter)
        adapter.notifyDataSetChanged()
    }

    private fun submitLink() {
        val input = view?.findViewById<EditText>(R.id.input_link)
        // A missing view or null text both become "", so they take the same empty-link toast path
        // as a blank field.
        val link = input?.text?.toString().orEmpty()
        if (link.isEmpty()) {
            UiUtils.showToast(getString(R.string.link_is_empty))
            return
        }

        requireView().findViewById<EditText>(R.id.input_link).clearFocus()

        searchPresenter?.loadLink(link)
    }

    /* -------- activity 结果 -------- */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the request code is forwarded, so the presenter can re-check permissions after
        // returning from another screen.
        permissionPresenter?.onActivityResult(requestCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before onViewCreated, so permissionPresenter and the adapter exist when initViews
        // and the click handlers need them.
        initPresenterAndAdapter()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /* 內部 Presenter 回調，這裡沒直接用到 */
    fun onLinkSaved(url: String) {}
    fun onLinkCancelled(url: String) {}
    fun onLinkError(url: String) {}
    fun onLinkDone() {}
}
