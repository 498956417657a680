/*
 * Binds downloaded files to list rows and gives each row a menu to share, save or delete the file.
 * convert fills a row with the cover, the file name and the size in megabytes. It also hooks the
 * row's "more" button to showMoreMenu. Deleting takes the item out of the adapter's list at once,
 * while the database record and the file on disk are removed a moment later by delete.
 */
package dorbevia.zililoader.ui.download.downloaded

import android.os.Build
import android.os.Handler
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import dorbevia.zililoader.R
import dorbevia.zililoader.analytics.Analytics
import dorbevia.zililoader.data.entity.DownloadInfo
import dorbevia.zililoader.db.database.AppDataBase
import dorbevia.zililoader.json.FileSaver
import dorbevia.zililoader.json.ImageLoader
import dorbevia.zililoader.json.ShareUtils
import dorbevia.zililoader.json.UiUtils
import com.github.zawadz88.materialpopupmenu.popupMenu
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.text.DecimalFormat

class DownloadedListAdapter(val fragment: DownloadedFragment, val clickListener: BaseQuickAdapter.OnItemClickListener)
    : BaseQuickAdapter<DownloadInfo, BaseViewHolder>(R.layout.item_download_list) {

    /**
     * Every row click goes first to the listener passed in, then to onItemActionDone.
     */
    init {
        super.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                clickListener.onItemClick(adapter, view, position)
                onItemActionDone()

            }

        })

    }

    private fun showMoreMenu(view: View, item: DownloadInfo, position: Int) {

        popupMenu {


            section {

                // Share is offered only on API level 29 and above.
                if (Build.VERSION.SDK_INT > 28) {
                    item {
                        label = view.context.getString(R.string.item_share)
                        icon = R.drawable.ic_share
                        callback = {
                            ShareUtils.shareVideo(view.context, item.localPath)
                            Analytics.logEvent("item_share_click")
                        }
                    }

                }

                item {
                    label = view.context.getString(R.string.item_save_album)
                    icon = R.drawable.ic_item_downlod
                    callback = {
                        Analytics.logEvent("item_save_click")
                        // The save runs off the main thread; back on the main thread the toast
                        // tells of success, or shows the error's message.
                        Observable.fromCallable { FileSaver.save(view.context, item.localPath, 0L, 0L) }
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    UiUtils.showToast(view.context.getString(R.string.save_success))
                                }, {
                                    UiUtils.showToast(it.message)
                                })
                    }
                }

                item {
                    label = view.context.getString(R.string.item_delete)
                    iconDrawable = ContextCompat.getDrawable(view.context, R.drawable.ic_delete)
                    // The item leaves the data list before notifyItemRemoved, so the adapter's
                    // count already matches the removal. The position was taken when the menu
                    // opened.
                    callback = {
                        Analytics.logEvent("item_delete_click")

                        delete(item)
                        notifyItemRemoved(position)
                        fragment.userVisible = true

                    }
                }
            }
        }.show(view.context, view)
    }

    /**
     * The in-memory list shrinks right away, and the database row and file go 350 ms later. The
     * Handler uses the looper of the calling thread, here the main thread from the menu callback.
     */
    private fun delete(item: DownloadInfo) {
        data.remove(item)
        Handler().postDelayed({
            AppDataBase.getInstance().downloadDao().deleteDownload(item)
                    .subscribeOn(Schedulers.io())
                    .subscribe()
            // A null or empty path skips the file step, but the database delete has already been
            // requested.
            if (item.localPath.isNullOrEmpty()) {
                return@postDelayed
            } else {
                val file = File(item.localPath)
                if (file.exists()) {
                    file.delete()
                }
            }
        }, 350)


    }


    private fun onItemActionDone() {
    }

    /**
     * Bytes become megabytes in floating point, so 1572864 bytes gives 1.5 and is shown as
     * "1.50M".
     */
    private fun formatSize(size: Long) = DecimalFormat("0.00").format(size * 1.0f / 1024 / 1024) + "M"


    override fun getItemCount(): Int {
        return super.getItemCount()
    }

    override fun convert(holder: BaseViewHolder?, item: DownloadInfo?) {
        // With a null holder or item, the row is left as it is.
        if (holder == null || item == null) {
            return
        }

        val image = holder.getView<ImageView>(R.id.cover)
        val context = mContext
        // The cover loads only when mContext is an AppCompatActivity, with a 5 dp corner value
        // changed to pixels.
        if (context is AppCompatActivity) {
            ImageLoader.loadImage(context, image, item.localPath, UiUtils.dp2px(5f))
        }


        val file = File(item.localPath)
        holder.setText(R.id.path, file.name)
        // File.length gives 0 for a file that doesn't exist, which shows as "0.00M".
        holder.setText(R.id.file_size, formatSize(file.length()))
        holder.getView<View>(R.id.more).setOnClickListener { v: View ->
            showMoreMenu(v, item, holder.layoutPosition)
            onItemActionDone()
        }
    }
}
