// Stand-in for the app's JiaoZi fork listener MJPlayListener, written from the app's caller
// (clinic/video/VideoDetailFragment.kt): play started, start refused, playback position.
package cn.jzvd

interface MJPlayListener {
    /** A play was started (startVideo went ahead). */
    fun onStart()

    /** Called with false when a start is refused because setStartEnable(false) is in force. */
    fun startEnable(enable: Boolean)

    /** The playback position in ms, reported with each progress tick while it plays. */
    fun currentTime(time: Long)
}
