package com.dorvino.phone.version

import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import com.dorvino.phone.R
import com.dorvino.phone.base.BaseDialog
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity

/**
 * 新版本提示：版本名和更新说明，取消或立即更新。只能用两个按钮关闭。
 */
class ApkVersionDialog(activity: RxAppCompatActivity) : BaseDialog(activity) {
    private var listener: DialogEvent? = null
    private var version: APkVersion? = null

    override fun getView(): Int {
        return R.layout.apk_version_dialog
    }

    override fun reader(context: Context, view: View) {
        setCancelable(false)
        findViewById<TextView>(R.id.content).movementMethod = ScrollingMovementMethod()
        findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            dismiss()
            listener?.onCancel()
        }
        findViewById<TextView>(R.id.btnOk).setOnClickListener {
            dismiss()
            version?.let { listener?.onStartDownload(it) }
        }
    }

    fun showView(version: APkVersion, listener: DialogEvent, activity: RxAppCompatActivity) {
        this.version = version
        this.listener = listener
        findViewById<TextView>(R.id.tvTitle).text = "发现新版本 " + version.name
        findViewById<TextView>(R.id.content).text = version.content
        if (!activity.isFinishing && !isShowing) {
            show()
        }
    }

    interface DialogEvent {
        fun onCancel()
        fun onStartDownload(version: APkVersion)
    }
}
