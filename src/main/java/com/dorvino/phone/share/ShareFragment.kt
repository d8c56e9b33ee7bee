/*
 * Shows the user's invite code and a QR code for a download link built from the base URL and that
 * code, and lets the user share the link or save the QR image. The code is read once from
 * Config.SP when the fragment is constructed. initData encodes the bitmap that the long-press save
 * and onDestroyView both use, so it must run before either of them. Saving runs in a Flowable on
 * the schedulers from RxUtils.applySchedulers, is bound to the fragment lifecycle, and reports the
 * file path or the error in a toast.
 */
package com.dorvino.phone.share

import android.graphics.Bitmap
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import android.os.Environment
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorvino.phone.R
import com.dorvino.phone.base.App
import com.dorvino.phone.config.Config
import com.google.zxing.client.result.ParsedResultType
import com.mylhyl.zxing.scanner.encode.QREncode
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ShareFragment : CommonFragment() {
    /**
     * Falls back to an empty string when no invite code is stored, and the cast assumes the stored
     * value is a String. Because it is read at construction, a later change to the preference is
     * not picked up.
     */
    val shareCode = Config.SP["inviteCode", ""] as String
    /**
     * Set in initData; reading it earlier, including in onDestroyView, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bitmap: Bitmap
    override fun contentViewId(): Int {
        return R.layout.share_fragment
    }


    override fun swipeBackEnable(): Boolean = true

    override fun initView(savedInstanceState: Bundle?) {
        view!!.findViewById<TextView>(R.id.btnBack).setOnClickListener { pop() }
    }

    override fun bindEvent() {
        view!!.findViewById<Button>(R.id.btnShare).setOnClickListener {
            // Built the same way as the QR content in initData, so the shared link matches the
            // scanned code; e.g. code "AB12" gives base +
            // "/port/getShare?type=download&id=-1&inviteCode=AB12".
            val shareUrl = App.buildBaseUrl() + "/port/getShare?type=download&id=-1" + "&inviteCode=" + shareCode
            val describe = "${getString(R.string.app_name)}诚邀您加入"
            SharePickerDialog(context!!).show(shareUrl, describe)
        }
    }

    override fun initData() {

        view!!.findViewById<TextView>(R.id.codeView).text = shareCode

        val shareUrl = App.buildBaseUrl() + "/port/getShare?type=download&id=-1" + "&inviteCode=" + shareCode

        // Encodes shareUrl as plain text in a 600 px image with no margin, drawn in the textColor
        // resource.
        bitmap = QREncode.Builder(context!!)
                .setColor(ContextCompat.getColor(context!!, R.color.textColor))
                .setMargin(0)
                .setParsedResultType(ParsedResultType.TEXT)
                .setContents(shareUrl)
                .setSize(600)
                .setSize(600)
                .build().encodeAsBitmap()
        view!!.findViewById<ImageView>(R.id.mQrCode).setImageBitmap(bitmap)
        view!!.findViewById<ImageView>(R.id.mQrCode).setOnLongClickListener {

            // The JPEG is written inside the Flowable so the file I/O runs on the scheduler chosen
            // by applySchedulers, and bindToLifecycle ends the subscription along with the
            // fragment.
            Flowable.create(object : FlowableOnSubscribe<String> {
                override fun subscribe(it: FlowableEmitter<String>) {
                    val fileDir = Environment.getExternalStorageDirectory().toString() + "/download/"
                    // The file is named after the invite code, so saving again overwrites it, and
                    // an empty code gives a file named ".jpg".
                    val screenShotFile = File(fileDir, "$shareCode.jpg")
                    var fos: FileOutputStream? = null
                    try {
                        fos = FileOutputStream(screenShotFile)
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                        fos.flush()
                        fos.close()
                        // The path is emitted only after the stream is flushed and closed, so the
                        // toast names a complete file; no onComplete follows.
                        it.onNext(screenShotFile.absolutePath)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        // Only IOException is routed to onError; other exceptions are not caught
                        // here.
                        it.onError(e)
                    } finally {
                        fos?.flush()
                        fos?.close()
                    }
                }
            }, BackpressureStrategy.ERROR).compose(RxUtils.applySchedulers())
                    .compose(bindToLifecycle())
                    .subscribe(object : XSubscriber<String>() {
                        override fun onSuccess(data: String) {
                            toast("以保存至" + data)
                        }

                        override fun onFail(error: NetError) {
                            toast(error.message ?: "")
                        }
                    })
            // Returning true consumes the long press.
            true
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // The check stops a second recycle if the view is destroyed again.
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
    }
}
