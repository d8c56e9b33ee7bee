// Stand-in for the app's JiaoZi fork MJMediaPlay, on the served JzvdStd (jiaozivideoplayer 7.4.2),
// written from the app's callers (widget/VideoPlayer.java, clinic/video/VideoDetailFragment.kt).
// Adds a play listener, a start lock, onAutoCompletion, thumbImageView, and instance forms of
// Jzvd's static controls (Kotlin cannot reach Java statics through an instance).
package cn.jzvd

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

open class MJMediaPlay : JzvdStd {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /** The poster image (JzvdStd's posterImageView); a public field for Java subclasses. */
    lateinit var thumbImageView: ImageView

    private var playListener: MJPlayListener? = null
    private var startLocked = false

    /** Jzvd.SCREEN_NORMAL, readable through an instance. */
    val SCREEN_NORMAL: Int
        get() = Jzvd.SCREEN_NORMAL

    /** Jzvd's (global) save-progress switch. */
    var isSaveProgressEnabled: Boolean
        get() = Jzvd.SAVE_PROGRESS
        set(value) {
            Jzvd.SAVE_PROGRESS = value
        }

    override fun init(context: Context?) {
        super.init(context)
        thumbImageView = posterImageView
    }

    fun setPlayListener(listener: MJPlayListener) {
        playListener = listener
    }

    /** While false, every start or resume is refused and reported through startEnable(false). */
    fun setStartEnable(enable: Boolean) {
        startLocked = !enable
    }

    // Jzvd's statics of the same names take these JVM signatures, so the instance forms get other JVM names.
    @JvmName("backPressFromInstance")
    fun backPress(): Boolean = Jzvd.backPress()

    @JvmName("releaseAllVideosFromInstance")
    fun releaseAllVideos() = Jzvd.releaseAllVideos()

    @JvmName("goOnPlayOnPauseFromInstance")
    fun goOnPlayOnPause() = Jzvd.goOnPlayOnPause()

    /** Resumes unless setStartEnable(false) is in force. */
    @JvmName("goOnPlayOnResumeFromInstance")
    fun goOnPlayOnResume() {
        if (!startLocked) Jzvd.goOnPlayOnResume()
    }

    fun clearSavedProgress(context: Context, url: String) = JZUtils.clearSavedProgress(context, url)

    override fun startVideo() {
        if (refused()) return
        super.startVideo()
        playListener?.onStart()
    }

    override fun clickStart() {
        if (refused()) return
        super.clickStart()
    }

    override fun onProgress(progress: Int, position: Long, duration: Long) {
        super.onProgress(progress, position, duration)
        // Jzvd keeps ticking while paused; the listener hears the time played
        if (state == STATE_PLAYING) playListener?.currentTime(position)
    }

    /** Jzvd reports the end of a video as onCompletion; it is routed through onAutoCompletion. */
    override fun onCompletion() {
        onAutoCompletion()
    }

    /** The video played to its end; the default finishes as JzvdStd does. */
    open fun onAutoCompletion() {
        super.onCompletion()
    }

    private fun refused(): Boolean {
        if (startLocked) playListener?.startEnable(false)
        return startLocked
    }
}
