/*
 * Binds in-progress download rows, showing the cover, the file name, the progress bar and a state
 * icon that follows downloadState. The row's buttons change the bound item and call DownloadHelper
 * with its downloadId.
 */
package dorbevia.zililoader.ui.home

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import dorbevia.zililoader.R
import dorbevia.zililoader.json.DownloadHelper
import dorbevia.zililoader.json.ImageLoader
import dorbevia.zililoader.json.UiUtils
import dorbevia.zililoader.model.TikTokBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class HomeLoadingListAdapter(private val context: Context) : BaseQuickAdapter<TikTokBean, BaseViewHolder>(R.layout.item_downloading_list) {
  override fun convert(helper: BaseViewHolder, item: TikTokBean) {
    ImageLoader.loadImage(context, helper.getView<ImageView>(R.id.cover), item.coverUrl, UiUtils.dp2px(5F))
    helper.setText(R.id.path, item.fileName)
    val progress = helper.getView<ProgressBar>(R.id.progress_bar)
    progress.progress = item.progress
    val state = helper.getView<ImageView>(R.id.download_state)
    // 0 shows the pause icon, while 1 and 2 show the start icon; any other value leaves the
    // drawable the recycled view already had.
    when (item.downloadState) {
      0 -> {
        state.setImageDrawable(context.resources.getDrawable(R.drawable.ic_pause))
      }
      1 -> {
        state.setImageDrawable(context.resources.getDrawable(R.drawable.ic_start_download))
      }
      2 -> {
        state.setImageDrawable(context.resources.getDrawable(R.drawable.ic_start_download))
      }
    }
    val remove = helper.getView<ImageView>(R.id.download_remove)
    remove.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        // Progress is set to 100 before cancelling, but nothing is redrawn here, so the row only
        // changes on a later rebind.
        item.progress = 100
        DownloadHelper.cancelDownload(item.downloadId)
      }
    })
    state.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        // Toggles the state: 0 becomes 1 and pauses; any other value becomes 0 and resumes. In
        // each case the row is rebound so that the icon flips.
        if (item.downloadState == 0) {
          item.downloadState = 1
          DownloadHelper.pauseDownload(item.downloadId)
          // layoutPosition is read when the click happens, so it points at the row's current
          // position.
          notifyItemChanged(helper.layoutPosition)
        } else {
          item.downloadState = 0
          DownloadHelper.resumeDownload(item.downloadId)
          notifyItemChanged(helper.layoutPosition)
        }
      }
    })
  }
}
