/*
 * Runs a countdown shown on a button: start sets the button's enabled state and starts a
 * CountDownTimer whose ticks write the remaining seconds as the label. A natural finish re-enables
 * the button, restores its default text and notifies the optional listener. Stop restores the
 * text, applies the given enabled state and cancels without notifying.
 */
package com.dorvino.phone.tools

import android.os.CountDownTimer
import android.widget.Button

//倒计时工具类
class CountDownButtonHelper

(internal val button: Button, internal val defaultString: String, max: Int, interval: Int) {
    // Seconds to milliseconds, e.g. max 60 gives 60000.
    private val millisInFuture: Long = (max * 1000).toLong()
    // Ticks come 10 ms short of the given interval, e.g. interval 1 gives 990 ms.
    private val countDownInterval: Long = (interval * 1000 - 10).toLong()

    private val countDownTimer: CountDownTimer = object : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(time: Long) {
            // Adding 15 ms before integer division keeps a tick that lands just early on the full
            // second, e.g. 59990 ms left gives 60005 / 1000 = 60, shown as "(60秒)".
            button.text = "(" + (time + 15) / 1000 + "秒)"
        }

        override fun onFinish() {
            button.isEnabled = true
            button.text = defaultString
            listener?.finish()
        }
    }

    // Stays null until setOnFinishListener is called, in which case onFinish only resets the
    // button.
    private var listener: OnFinishListener? = null

    fun start(btnEnable: Boolean) {
        button.isEnabled = btnEnable
        countDownTimer.start()
    }

    fun stop(btnEnable: Boolean) {
        button.isEnabled = btnEnable
        button.text = defaultString
        countDownTimer.cancel()
    }

    fun setOnFinishListener(listener: OnFinishListener) {
        this.listener = listener
    }

    //倒计时结束监听
    interface OnFinishListener {
        fun finish()
    }
}
