/*
 * Renders a list of MyMessage chat items in four row layouts, split by whether the logged-in user
 * sent the message and whether it is text or an image. getMyViewType turns isSelf and isText into
 * one of four type codes. getViewHolder inflates the layout for that code, and onBindMyViewHolder
 * fills in the content and the avatar. The shared image option and the logged-in user's info are
 * read once, when the adapter is built.
 */
package com.dorvino.phone.im

import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader.Options
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.view.ViewGroup
import android.widget.ImageView

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.model.UserInfo

import com.dorvino.phone.R

import java.io.File

/**
 * 聊天消息适配器
 * */

class ClientAdapter : XBaseAdapter<MyMessage>() {
    /**
     * View type codes; getMyViewType and getViewHolder must map each code to the same kind of row,
     * or rows get the wrong layout.
     */
    private val fromText = 0
    private val fromImage = 1
    private val toText = 2
    private val toImage = 3
    private val option: Options = Options.defaultOptions()
    /**
     * Read once at construction, so this adapter does not see a later change of account or avatar.
     */
    private val jUser: UserInfo? = JMessageClient.getMyInfo()
    /**
     * The two booleans give four cases; for example, isSelf true and isText false yields toImage,
     * which getViewHolder turns into the msg_to_img layout.
     */
    override fun getMyViewType(position: Int): Int {
        val msg = getItem(position)
        return if (msg.isSelf && msg.isText) {
            toText
        } else if (msg.isSelf && !msg.isText) {
            toImage
        } else if (!msg.isSelf && msg.isText) {
            fromText
        } else if (!msg.isSelf && !msg.isText) {
            fromImage
        } else {
            fromText
        }

    }

    /**
     * Any code outside the four known ones falls back to the incoming-text layout.
     */
    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
        return when (viewType) {
            fromImage -> XViewHolder(buildHolderView(viewGroup, R.layout.msg_from_img))
            fromText -> XViewHolder(buildHolderView(viewGroup, R.layout.msg_from_text))
            toImage -> XViewHolder(buildHolderView(viewGroup, R.layout.msg_to_img))
            toText -> XViewHolder(buildHolderView(viewGroup, R.layout.msg_to_text))
            else -> XViewHolder(buildHolderView(viewGroup, R.layout.msg_from_text))
        }
    }


    override fun onBindMyViewHolder(viewHolder: XViewHolder, data: MyMessage, position: Int) {
        if (data.isText) {
            viewHolder.setText(R.id.msgTextView, data.msg)
        } else {
            // For image rows, msg is read as a local file path, and the view with id msgTextView
            // is cast to ImageView; the shared option is set again on every bind.
            option.scaleType(ImageView.ScaleType.MATRIX)
            option.setLoadErrorResId(R.color.hintColor)
            val view = viewHolder.getView(R.id.msgTextView) as ImageView
            ILFactory.getLoader().loadFile(view, File(data.msg), option)
        }
        // Own messages use the cached user's avatar and one placeholder; other messages use the
        // sender's avatar from the wrapped JMessage message and a different placeholder.
        val view = viewHolder.getView(R.id.headIconView) as ImageView
        if (data.isSelf) {
            ILFactory.getLoader().loadCircle(jUser?.avatar ?: "", view, Options(R.mipmap.head_img2, R.mipmap.head_img2))
        } else {
            ILFactory.getLoader().loadCircle(data.message.fromUser.avatar ?: "", view, Options(R.mipmap.head_img, R.mipmap.head_img))
        }
    }
}
