/*
 * Bottom-anchored dialog that builds a web-link share card from a URL and a description, then
 * sends it to the WEIXIN or WEIXIN_CIRCLE platform through ShareAction when a button is tapped.
 * Callers must open it with show(content, description) rather than the bare show(), because web is
 * lateinit and is only set there, while the click handlers read it. reader wires the cancel and
 * platform buttons, and listener is attached to every share.
 */
package com.dorvino.phone.share

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import com.dorvino.phone.R
import com.dorvino.phone.base.BaseDialog
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

class SharePickerDialog(context: Context) : BaseDialog(context) {
    private var mISimpleCallback: ISimpleCallback<String>? = null
    private var content = ""
    private lateinit var web: UMWeb
    private var description = ""

    /**
     * The window slides in with picker_dialog_anim, spans the full width and sits at the bottom of
     * the screen.
     */
    init {
        window?.setWindowAnimations(R.style.picker_dialog_anim)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
    }

    fun show(content: String, description: String) {
        this.content = content
        this.description = description
        // The card is rebuilt on each call, so a reused dialog shares the latest URL.
        this.web = UMWeb(content)
        web.title = context.getString(R.string.app_name)//标题
        // Thumbnail comes from the share_logo mipmap; the title is the app name.
        web.setThumb(UMImage(context, R.mipmap.share_logo))  //缩略图
        web.description = description//描述
        show()
    }

    override fun reader(context: Context, view: View) {
        PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true).apply {
            setBackgroundDrawable(ColorDrawable(0))
            isOutsideTouchable = true
            isTouchable = true
        }
        view.findViewById<View>(R.id.share_cancel).setOnClickListener {
            dismiss()
        }

        view.findViewById<View>(R.id.wechat).setOnClickListener {
            // context as Activity throws ClassCastException if the dialog was built with a Context
            // that is not an Activity.
            ShareAction(context as Activity).setPlatform(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN)
                    .withMedia(web)
                    .setCallback(listener).share()
        }
        view.findViewById<View>(R.id.wechatmoments).setOnClickListener {
            ShareAction(context as Activity).setPlatform(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withMedia(web)
                    .setCallback(listener).share()
        }
    }

    /**
     * Passed to both ShareActions; none of its four callbacks takes any action.
     */
    private val listener = object : UMShareListener {
        override fun onResult(p0: SHARE_MEDIA?) {
        }

        override fun onCancel(p0: SHARE_MEDIA?) {
        }

        override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
        }

        override fun onStart(p0: SHARE_MEDIA?) {
        }
    }

    /**
     * Layout resource id for the sheet's content.
     */
    override fun getView(): Int = R.layout.share_pop_windows

}
