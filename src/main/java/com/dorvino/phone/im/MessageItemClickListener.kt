/*
 * Handles taps on chat items by message type. Image items download the original image and open
 * PreviewActivity on the result. Text items that start with the prescription prefix show the
 * order's remark, but only when the stored login_type is "0". Other types and other login types do
 * nothing.
 */
package com.dorvino.phone.im

import android.content.Intent
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.text.TextUtils
import cn.jpush.im.android.api.callback.DownloadCompletionCallback
import cn.jpush.im.android.api.content.ImageContent
import com.dorvino.phone.config.Config
import com.dorvino.phone.doctor.PreviewActivity
import java.io.File

internal class MessageItemClickListener(
    private val activity: ClientActivity
) : XBaseAdapter.OnItemClickListener<MyMessage> {
    override fun onItemClick(item: MyMessage, position: Int) {
        if (TextUtils.equals("image", item.msgType)) {
            activity.toast("正在获取")
            (item.message.content as ImageContent).downloadOriginImage(
                item.message,
                object : DownloadCompletionCallback() {
                    override fun onComplete(status: Int, desc: String?, file: File?) {
                        // With no downloaded file, the item's msg is used as the preview path, so
                        // the preview opens even when the download fails.
                        val path = file?.path ?: item.msg
                        val intent = Intent(activity.context, PreviewActivity::class.java)
                        intent.putExtra("mFilePath", path)
                        activity.startActivity(intent, false)
                    }
                }
            )
        } else if (TextUtils.equals("text", item.msgType)) {
            //登录类型为"0"且点击的是建议处方消息时，显示建议处方明细
            val loginType = Config.SP.get("login_type", "") as String
            when (loginType) {
                "0" -> {
                    if (item.msg.startsWith("建议处方")) {
                        val order = activity.order
                        // A null order or a null remark shows placeholder text instead.
                        val remarkText = order?.remark ?: "暂无处方"
                        activity.showRemark(remarkText)
                    }
                }

                else -> {}
            }
        }
    }
}
