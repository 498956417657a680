/*
 * One pager page that plays the local file of the holder item at its index. newInstance puts the
 * index in arguments, and onCreate reads it back. onViewCreated first attaches a new ExoPlayer to
 * the view, then loads the cover image and the media into it. The cover stays visible until
 * playback starts, and controller visibility is mirrored on the host toolbar. Playback pauses in
 * onPause, resumes in onResume and is released in onDestroyView; the activity also calls
 * pausePlayback and resumePlayback on page changes.
 */
package dorbevia.zililoader.ui.play

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import dorbevia.zililoader.BaseToolbarActivity
import dorbevia.zililoader.R
import dorbevia.zililoader.json.ImageLoader
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView

class VideoPlayFragment : Fragment() {

    companion object Factory {
        fun newInstance(position: Int): VideoPlayFragment {
            val bundle = Bundle()
            bundle.putInt("position", position)
            val fragment = VideoPlayFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Item index in the holder; it stays 0 until onCreate reads it from arguments.
     */
    private var position = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_video_play, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initPlayer must run first, because bindVideo sets the media on whatever player the view
        // holds; with no player, those calls do nothing.
        initPlayer()

        bindVideo()
    }

    private fun bindVideo() {
        val items = DownloadListHolder.instance.items

        // An index past the end of the list leaves the page blank, matching the early return in
        // initPlayer.
        val downloadInfo = items.getOrNull(position) ?: return

        val imageView = requireView().findViewById<ImageView>(R.id.cover)

        imageView.visibility = View.VISIBLE

        ImageLoader.loadImage(requireContext(), imageView, downloadInfo.localPath)

        val playerView = requireView().findViewById<PlayerView>(R.id.videoView)

        playerView?.let {
            it.player?.setMediaItem(MediaItem.fromUri(downloadInfo.localPath))
            it.player?.prepare()

            it.player?.addListener(object : Player.Listener {
                // Hides the cover once playback actually starts; only another bindVideo call shows
                // it again.
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    if (isPlaying) {
                        requireView().findViewById<ImageView>(R.id.cover).visibility = View.GONE
                    }
                }
            })

            it.setControllerVisibilityListener(object : PlayerControlView.VisibilityListener {
                override fun onVisibilityChange(visibility: Int) {
                    (activity as? BaseToolbarActivity)?.let {
                        it.mToolbar?.let {
                            it.visibility = visibility
                        }
                    }

                }

            })
        }

        (activity as? BaseToolbarActivity)?.let {
            it.mToolbar?.let { toolbar ->
                toolbar.title = downloadInfo.fileName
            }
        }
    }

    private fun initPlayer() {
        val items = DownloadListHolder.instance.items

        // For example, with 3 items and position 3, no player is created, so the later pause,
        // resume and release calls find none.
        if (items.size <= position) {
            return
        }

        val playerView = requireView().findViewById<PlayerView>(R.id.videoView)!!

        val player = SimpleExoPlayer.Builder(requireContext())
            .build()
        playerView.player = player
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            position = it.getInt("position")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    fun pausePlayback() {
        val player = view?.findViewById<PlayerView>(R.id.videoView)
        player?.let {
            it.player?.let {
                if (it.isPlaying) {
                    it.pause()
                }
            }
        }
    }

    fun resumePlayback() {
        val player = view?.findViewById<PlayerView>(R.id.videoView)
        player?.let {
            it.player?.let {
                // Calls play only when the player is not already playing, so onResume and a page
                // change can both call this without a second start.
                if (!it.isPlaying) {
                    it.play()
                }
            }
        }
    }

    override fun onPause() {
        pausePlayback()
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroyView() {
        // Released before the view is destroyed, because the player is reached only through the
        // view; a new view gets a fresh player from initPlayer.
        releasePlayer()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        resumePlayback()
    }

    fun releasePlayer() {
        val playerView = view?.findViewById<PlayerView>(R.id.videoView)

        playerView?.player?.let {
            it.stop()
            it.release()
        }
    }
}
