/*
 * Runs a group chat screen for one consultation order over JMessage: it reads a group id from the
 * launching intent, queries the order for that group, fills a patient details panel and then sends
 * and receives text and image messages in that group. Incoming chat messages reach onEvent and
 * command notifications reach onEventMainThread, both only between registerEventReceiver in
 * initData and unRegisterEventReceiver in onDestroy. Outgoing messages go through sendTextMessage
 * or sendPicMessage, which build a group message from order.groupId, set notification options on
 * one shared MessageSendingOptions and append to mClientAdapter only when the send callback
 * reports code 0. Most paths read the order field, so they show a toast or do nothing while it is
 * null.
 */
package com.dorvino.phone.im

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.majiaqi.lib.common.activity.CommonActivity
import android.majiaqi.lib.common.event.BusProvider
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import android.majiaqi.lib.tools.other.GsonUtils
import android.majiaqi.lib.tools.other.RegularUtils
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.content.ImageContent
import cn.jpush.im.android.api.content.TextContent
import cn.jpush.im.android.api.enums.ContentType
import cn.jpush.im.android.api.enums.ConversationType
import cn.jpush.im.android.api.enums.MessageDirect
import cn.jpush.im.android.api.event.CommandNotificationEvent
import cn.jpush.im.android.api.event.MessageEvent
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.android.api.model.GroupInfo
import cn.jpush.im.android.api.options.MessageSendingOptions
import cn.jpush.im.api.BasicCallback

import com.dorvino.phone.R
import com.dorvino.phone.bean.Order
import com.dorvino.phone.bean.event.RefreshEvent
import com.dorvino.phone.clinic.pay.ClinicPayActivity
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.BaseResult
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.doctor.PreviewActivity
import com.dorvino.phone.widget.UMExpandLayout

import droidninja.filepicker.FilePickerConst
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

import java.io.File
import java.util.ArrayList
import java.util.regex.Matcher
import java.util.regex.Pattern

class ClientActivity : CommonActivity() {

    /**
     * May be null. Every method here reads it null-safely except finishOrder, whose success path
     * dereferences it with !!.
     */
    var order: Order? = null
    var payEnter: Boolean = false
    /**
     * Reassigned for each picture send, so it only ever refers to the dialog of the latest send;
     * callbacks capture their own copy instead of reading this field.
     */
    private lateinit var mProgressDialog: ProgressDialog//发图等待框
    /**
     * One instance serves all sends; each send overwrites its notification title and text before
     * calling sendMessage, so the values always belong to the message being sent.
     */
    private val options: MessageSendingOptions by lazy { MessageSendingOptions() }
    lateinit var mClientAdapter: ClientAdapter
    var conversation: Conversation? = null
    internal lateinit var userId: String
    /**
     * Loader options for the tongue thumbnails: circular crop with a plain colour resource as
     * placeholder.
     */
    private val option: ILoader.Options by lazy { ILFactory.options(R.color.color_d6d6d6).asCircle() }//圆形加载站位+失败图

    override fun contentViewId(): Int = R.layout.client_activity
    /**
     * The doctorBtns row is visible only when the stored login_type is exactly "1"; any other
     * value, including the empty default, hides it.
     */
    override fun initView(savedInstanceState: Bundle?) {
        val loginType = Config.SP.get("login_type", "") as String

        findViewById<LinearLayout>(R.id.doctorBtns).visibility = if (TextUtils.equals("1", loginType)) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }

        val layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.messageView).layoutManager = layoutManager
        // stackFromEnd keeps the newest messages anchored at the bottom of the list when it is
        // shorter than the screen.
        layoutManager.stackFromEnd = true

        mClientAdapter = ClientAdapter()
        mClientAdapter.setOnItemClickListener(MessageItemClickListener(this))
        findViewById<RecyclerView>(R.id.messageView).adapter = mClientAdapter

        findViewById<RecyclerView>(R.id.messageView).addOnLayoutChangeListener(MessageLayoutChangeListener(this))
        // Any touch on the message list hides the soft keyboard of the input field.
        findViewById<RecyclerView>(R.id.messageView).setOnTouchListener { v, event ->
            Kits.XKeyboard.hideKeyboard(findViewById(R.id.contentView))//滑动隐藏键盘
        }

        findViewById<TextView>(R.id.remarkBtn).setOnClickListener(RemarkButtonClickListener(this))
        findViewById<TextView>(R.id.btnFinish).setOnClickListener(FinishOrderClickListener(this))

    }

    /**
     * Builds the update request with orderType 2, this order's id and the stored user_Id, then
     * casts the map to the non-null value type the API method expects.
     */
    internal fun finishOrder() {
        val map = ArrayMap<String, Any?>()
        map["orderType"] = 2
        map["id"] = order?.id
        map["userId"] = Config.SP.get("user_Id", "")

        Client.observe(Client.dataApi.updatePatients(map as ArrayMap<String, Any>))
                .compose(bindToLifecycle())
                .subscribe(object : XSubscriber<BaseResult>() {
                    // The refresh event and the toast run whether or not the server reports
                    // success; only on success does the screen leave the group and close.
                    override fun onSuccess(data: BaseResult) {
                        if (data.isSuccess) {
                            // Requires order to be non-null here, otherwise the !! throws inside
                            // the subscriber.
                            JEvent.cancelGroupAnd(order!!)
                            finish()
                        }
                        BusProvider.getBus().post(RefreshEvent())
                        toast(data.msg)
                    }

                    override fun onFail(error: NetError) {
                        toast(error.message ?: "")
                    }
                })
    }

    override fun initStatusBar() {
        super.initStatusBar()
        SoftHideKeyBoardUtil.assistActivity(this)
    }

    /**
     * Only handles photo-picker results that came back RESULT_OK; every path in SELECTED_PHOTOS is
     * sent as its own image message in list order.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FilePickerConst.REQUEST_CODE_PHOTO && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return
            }
            val photos = data.getStringArrayListExtra("SELECTED_PHOTOS")
            // Returns for a null or empty selection, so an empty pick sends nothing.
            if (Kits.XEmpty.check(photos) || photos == null) {
                return
            }
            for (path in photos) {
                sendPicMessage(path)
            }
        }
    }

    override fun bindEvent() {
        // Sends on the ENTER key's ACTION_UP only, so one press sends once rather than on both
        // down and up; returning false leaves the key unconsumed, so the EditText still handles it
        // normally.
        findViewById<EditText>(R.id.contentView).setOnKeyListener { view, i, keyEvent ->
            if (keyEvent.action == KeyEvent.ACTION_UP) {
                if (i == KeyEvent.KEYCODE_ENTER) {
                    sendTextMessage()
                }
            }
            false
        }

        findViewById<ImageView>(R.id.sendBtn).setOnClickListener { sendTextMessage() }
        findViewById<ImageView>(R.id.sendPic).setOnClickListener(FilePickClickListener(this))
        findViewById<TextView>(R.id.showRemarkBtn).setOnClickListener {
            // When no remark has arrived yet, a fixed placeholder text is shown instead.
            val message = order?.remark ?: "暂无处方"
            showRemark(message)
        }
    }

    /**
     * Shows the remark in a simple dialog whose single button uses ShowRemarkClickListener.
     */
    internal fun showRemark(remark: String) {
        AlertDialog.Builder(context)
                .setTitle("处方：")
                .setMessage(remark)
                .setPositiveButton("知道了", ShowRemarkClickListener)
                .show()
    }

    override fun initData() {
        findViewById<TextView>(R.id.pageTitle).text = "在线咨询"

        // Missing extras default to false, and a null intent also gives false through the elvis.
        payEnter = intent?.getBooleanExtra("payEnter", false) ?: false
        val groupId = intent?.getLongExtra("groupId", 0)
        // groupId defaults to 0 when the extra is missing, and 0 is treated as an invalid id, so
        // the screen shows a toast and closes. If intent itself were null, groupId would be null,
        // pass this check and be skipped by let, so neither the query nor the receiver
        // registration would run.
        if (groupId != 0L) {
            groupId?.let {
                queryOrderByGroupId(it)
                // Registering here, after the order query has started, means message events can
                // arrive before the order is set; onEvent then compares against a null group id.
                JMessageClient.registerEventReceiver(this)
            }
        } else {
            toast("诊疗室Id异常")
            finish()
        }

    }

    //赋值
    @SuppressLint("SetTextI18n")
    internal fun initOrderView(order: Order) {
        // Fills the patient header and switches the detail panel by patientsType; fields left null
        // fall back to a placeholder text.
        findViewById<TextView>(R.id.nameView).text = "患者姓名：${order.name}"
        findViewById<TextView>(R.id.genderView).text = if (TextUtils.equals("1", order.gender)) "性别：男" else "性别：女"
        findViewById<TextView>(R.id.ageView).text = "年龄：${order.age}"

        // Splits the comma list and drops empty pieces, so "a.jpg,,b.jpg," yields two images; a
        // null or empty tongueImg yields an empty list.
        val images = if (!TextUtils.isEmpty(order.tongueImg)) order.tongueImg!!.split(",").filter { !TextUtils.isEmpty(it) } else arrayListOf<String>()
        // Only 1 to 3 images are shown, each in its own slot with a click that opens
        // PreviewActivity on that URL; 0 images or more than 3 (for example 4) hide the whole
        // imageL row.
        when (images.size) {
            1 -> {
                ILFactory.getLoader().loadNet(findViewById<AppCompatImageView>(R.id.imgLink1), images[0], option)
                findViewById<AppCompatImageView>(R.id.imgLink1).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.imgLink1).setOnClickListener {
                    val intent = Intent(context, PreviewActivity::class.java)
                    intent.putExtra("mFilePath", images[0])
                    startActivity(intent, false)
                }
            }
            2 -> {
                ILFactory.getLoader().loadNet(findViewById<AppCompatImageView>(R.id.imgLink1), images[0], option)
                findViewById<AppCompatImageView>(R.id.imgLink1).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.imgLink1).setOnClickListener {
                    val intent = Intent(context, PreviewActivity::class.java)
                    intent.putExtra("mFilePath", images[0])
                    startActivity(intent, false)
                }
                ILFactory.getLoader().loadNet(findViewById<AppCompatImageView>(R.id.imgLink2), images[1], option)
                findViewById<AppCompatImageView>(R.id.imgLink2).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.imgLink2).setOnClickListener {
                    val intent = Intent(context, PreviewActivity::class.java)
                    intent.putExtra("mFilePath", images[1])
                    startActivity(intent, false)
                }

            }
            3 -> {
                ILFactory.getLoader().loadNet(findViewById<AppCompatImageView>(R.id.imgLink1), images[0], option)
                findViewById<AppCompatImageView>(R.id.imgLink1).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.imgLink1).setOnClickListener {
                    val intent = Intent(context, PreviewActivity::class.java)
                    intent.putExtra("mFilePath", images[0])
                    startActivity(intent, false)
                }
                ILFactory.getLoader().loadNet(findViewById<AppCompatImageView>(R.id.imgLink2), images[1], option)
                findViewById<AppCompatImageView>(R.id.imgLink2).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.imgLink2).setOnClickListener {
                    val intent = Intent(context, PreviewActivity::class.java)
                    intent.putExtra("mFilePath", images[1])
                    startActivity(intent, false)
                }
                ILFactory.getLoader().loadNet(findViewById<AppCompatImageView>(R.id.imgLink3), images[2], option)
                findViewById<AppCompatImageView>(R.id.imgLink3).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.imgLink3).setOnClickListener {
                    val intent = Intent(context, PreviewActivity::class.java)
                    intent.putExtra("mFilePath", images[2])
                    startActivity(intent, false)
                }
            }
            else -> {
                findViewById<LinearLayout>(R.id.imageL).visibility = View.GONE
            }
        }

        // patientsType "0" shows the tongue panel and "1" the prescription panel; any other value
        // leaves both panels as the layout defines them and leaves btnOpen without a listener.
        when (order.patientsType) {
            "0" -> {
                findViewById<View>(R.id.tongueView).visibility = View.VISIBLE
                findViewById<View>(R.id.prescriptionView).visibility = View.GONE
                findViewById<TextView>(R.id.pageTitle).text = "舌诊在线咨询"
                findViewById<UMExpandLayout>(R.id.mUMExpandLayoutT).initExpand(false)
                // btnOpen is shared by both panels, so whichever branch runs decides which expand
                // layout it toggles.
                findViewById<FrameLayout>(R.id.btnOpen).setOnClickListener {
                    findViewById<UMExpandLayout>(R.id.mUMExpandLayoutT).toggleExpand()
                }
                findViewById<TextView>(R.id.shitSituationChooseT).run {
                    text = order.shitSituation ?: "未填写"
                }
                findViewById<TextView>(R.id.peeSituationViewT).text = order.peeSituation ?: "未填写"
                findViewById<TextView>(R.id.highNormalViewT).text = order.highNormal ?: "未填写"
                findViewById<TextView>(R.id.lowNormalT).text = order.lowNormal ?: "未填写"
                findViewById<TextView>(R.id.symptomViewT).text = order.symptom ?: "未填写"
            }
            "1" -> {
                findViewById<View>(R.id.tongueView).visibility = View.GONE
                findViewById<View>(R.id.prescriptionView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.pageTitle).text = "经方在线咨询"

                findViewById<UMExpandLayout>(R.id.mUMExpandLayoutP).initExpand(false)
                findViewById<FrameLayout>(R.id.btnOpen).setOnClickListener {
                    findViewById<UMExpandLayout>(R.id.mUMExpandLayoutP).toggleExpand()
                }
                findViewById<TextView>(R.id.defecationConditionViewP).text = order.defecationCondition ?: "未填写"
                findViewById<TextView>(R.id.highNormalViewP).text = order.highNormal ?: "未填写"
                findViewById<TextView>(R.id.lowNormalP).text = order.lowNormal ?: "未填写"
                // Only the exact string "1" shows yes; null, "0" or any other value shows no.
                findViewById<TextView>(R.id.hasFeverViewP).text = if (TextUtils.equals("1",order.hasFever)) "是" else "否"
                findViewById<TextView>(R.id.hasSweatViewP).text = if (TextUtils.equals("1",order.hasSweat)) "是" else "否"
                findViewById<TextView>(R.id.throatSwellingViewP).text = order.throatSwelling ?: "未填写"
                findViewById<TextView>(R.id.sputumColorViewP).text = order.sputumColor ?: "未填写"
                findViewById<TextView>(R.id.symptomViewP).text = order.symptom ?: "未填写"

            }
            else -> {
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Leaves the current conversation and stops event delivery, so onEvent and
        // onEventMainThread are no longer called after destruction.
        JMessageClient.exitConversation()
        JMessageClient.unRegisterEventReceiver(this)
    }

    //消息
    fun onEvent(event: MessageEvent) {
        // Following the JMessage receiver naming, onEvent is called off the main thread, which is
        // why every adapter change below goes through runOnUiThread.
        val msg = event.message
        msg?.let {
            var showMessage: MyMessage? = null
            // Only group messages carry a GroupInfo target; ids are compared as strings, so the
            // message is shown only when its group id string equals the order's group id string.
            val groupID = (msg.targetInfo as? GroupInfo)?.groupID?.toString()
            if (TextUtils.equals(groupID, order?.groupId?.toString())) {
                when (msg.direct) {
                    MessageDirect.send -> {
                        when (msg.contentType) {
                            ContentType.text -> {
                                //处理文字消息
                                val text = (msg.content as TextContent).text
                                // For messages this device sent, the stored local account goes in
                                // the second argument and the sender's user name in the third;
                                // received messages swap the two.
                                showMessage = MyMessage(msg.id, Config.SP.get("jMessage_account", "") as String, msg.fromUser.userName, text, "text", msg)
                                runOnUiThread {
                                    mClientAdapter.append(showMessage)
                                    findViewById<RecyclerView>(R.id.messageView).smoothScrollToPosition(mClientAdapter.itemCount - 1)
                                }
                            }
                            ContentType.image -> {
                                //处理图片消息
                                (msg.content as ImageContent).downloadThumbnailImage(msg, ImageDownloadCallback(this, msg))
                            }
                        }
                    }
                    else -> {
                        when (msg.contentType) {
                            ContentType.text -> {
                                //处理文字消息
                                val text = (msg.content as TextContent).text
                                showMessage = MyMessage(msg.id, msg.fromUser.userName, Config.SP.get("jMessage_account", "") as String, text, "text", msg)
                                runOnUiThread {
                                    mClientAdapter.append(showMessage)
                                    findViewById<RecyclerView>(R.id.messageView).smoothScrollToPosition(mClientAdapter.itemCount - 1)
                                }
                            }
                            ContentType.image -> {
                                //处理图片消息
                                val localThumbnailPath = (msg.content as ImageContent).localThumbnailPath
                                // A received image is appended straight away using whatever local
                                // thumbnail path the content reports at this moment.
                                showMessage = MyMessage(msg.id, msg.fromUser.userName, Config.SP.get("jMessage_account", "") as String, localThumbnailPath, "image", msg)
                                runOnUiThread {
                                    mClientAdapter.append(showMessage)
                                    findViewById<RecyclerView>(R.id.messageView).smoothScrollToPosition(mClientAdapter.itemCount - 1)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //获取消息
    internal fun getMessages(): List<MyMessage> {
        // Builds the list shown in the adapter from the current conversation; it returns an empty
        // list when conversation or its message list is null.
        val messageList = mutableListOf<MyMessage>()
        var showMessage: MyMessage? = null
        var filePath = ""
        conversation?.run {
            allMessage?.let {
                // Filters a copy of allMessage rather than the conversation's list directly.
                val collection = ArrayList(it)
                val allMessage = collection.filter {
                    // Only group-type messages are kept; single-chat messages in the same
                    // conversation object are dropped.
                    it.targetType == ConversationType.group
                }
                // Maps each message with the same argument order as onEvent: local account second
                // for sent messages, third for received ones. Content types other than text and
                // image are skipped.
                allMessage.forEach {
                    when (it.direct) {
                        MessageDirect.send -> {
                            when (it.contentType) {
                                ContentType.text -> {
                                    val text = (it.content as TextContent).text
                                    showMessage = MyMessage(it.id, Config.SP.get("jMessage_account", "") as String, it.fromUser.userName, text, "text", it)
                                    messageList.add(showMessage!!)
                                }
                                ContentType.image -> {
                                    filePath = (it.content as ImageContent).localThumbnailPath
                                    showMessage = MyMessage(it.id, Config.SP.get("jMessage_account", "") as String, it.fromUser.userName, filePath, "image", it)
                                    messageList.add(showMessage!!)
                                }
                                else -> {
                                }
                            }
                        }
                        else -> {
                            when (it.contentType) {
                                ContentType.text -> {
                                    val text = (it.content as TextContent).text
                                    showMessage = MyMessage(it.id, it.fromUser.userName, Config.SP.get("jMessage_account", "") as String, text, "text", it)
                                    messageList.add(showMessage!!)
                                }
                                ContentType.image -> {
                                    filePath = (it.content as ImageContent).localThumbnailPath
                                    showMessage = MyMessage(it.id, it.fromUser.userName, Config.SP.get("jMessage_account", "") as String, filePath, "image", it)
                                    messageList.add(showMessage!!)
                                }
                                else -> {
                                }
                            }
                        }
                    }
                }
            }
        }
        // Sorting is skipped for 0 or 1 entries, where order cannot change.
        if (messageList.size > 1) {
            messageList.sortWith(MessageCreateTimeComparator())
        }
        // Marks the conversation read each time the history is loaded; a null conversation makes
        // this a no-op.
        conversation?.resetUnreadCount()
        return messageList
    }

    // 压缩图片
    private fun compressSync(filePath: String): Flowable<String> {
        // With BackpressureStrategy.ERROR, emitting more items than the subscriber has requested
        // ends the stream with a MissingBackpressureException instead of buffering them.
        return Flowable.create<String>(CompressOnSubscribe(filePath), BackpressureStrategy.ERROR)
    }

    //发送文字
    internal var filePath: ArrayList<String> = arrayListOf()
    /**
     * Reads the input field; an empty field sends nothing, while whitespace-only text still passes
     * TextUtils.isEmpty and is sent.
     */
    private fun sendTextMessage() {
        val message = findViewById<EditText>(R.id.contentView).text.toString()
        if (TextUtils.isEmpty(message)) return
        sendTextMessage(message)
    }

    internal fun sendTextMessage(message: String) {
        // This local userId shadows the class property of the same name, so both user arguments of
        // the appended MyMessage get the stored jMessage_account value.
        val userId = Config.SP.get("jMessage_account", "") as String
        order?.let {

            //电话号码的验证 防止电话号码泄露风险
            val p: Pattern = Pattern.compile("[^0-9]")
            val matcher: Matcher = p.matcher(message)
            // Removes every non-digit and joins what is left, so "ab 12-34" becomes "1234"; digits
            // scattered through ordinary text are therefore checked together as one number.
            val string = matcher.replaceAll("").trim()

            if (RegularUtils.isMobile(string)) {
                toast("请勿发送联系方式")
                // return@let leaves only the let block; let still returns Unit, which is non-null,
                // so the "no order" toast in the elvis branch is not shown.
                return@let
            }
            //增加正则表达式 防止发送手机号
            if (RegularUtils.isLocationMobile(string)) {
                toast("请勿发送联系方式")
                return@let
            }

            val textMessage = JMessageClient.createGroupTextMessage(it.groupId, message)
            // Sets the notification fields on the shared options right before this send, using the
            // message text as the notification body.
            with(options) {
                setCustomNotificationEnabled(true)//自动生成通知栏
                notificationTitle = "您有新的消息"
                notificationText = message
            }
            textMessage?.setOnSendCompleteCallback(object : BasicCallback() {
                override fun gotResult(p0: Int, p1: String?) {
                    when (p0) {
                        // Code 0 is success: the message is appended locally with id 0 and the
                        // input is cleared, so a failed send keeps the typed text for another try.
                        0 -> {
                            val m = MyMessage(0, Config.SP.get("jMessage_account", "") as String, userId, message, "text", textMessage)
                            mClientAdapter.append(m)
                            findViewById<RecyclerView>(R.id.messageView).smoothScrollToPosition(mClientAdapter.itemCount - 1)
                            findViewById<EditText>(R.id.contentView).setText("")
                        }
                        // Error code 803004 gets its own fixed toast; any other non-zero code
                        // shows the SDK's description, or nothing after the prefix if it is null.
                        803004 -> {
                            toast("该咨询已结束，消息发送失败")
                        }
                        else -> {
                            toast("发送失败 ${p1 ?: ""}")
                        }
                    }
                }
            })
            JMessageClient.sendMessage(textMessage, options)
        } ?: run {
            toast("未获取到咨询信息")
        }
    }

    fun compressSync(filePath: String, errorMessage: String): Flowable<String> {
        // Same as the private overload but built from CompressWithErrorOnSubscribe, which also
        // receives errorMessage.
        return Flowable.create<String>(CompressWithErrorOnSubscribe(filePath, errorMessage), BackpressureStrategy.ERROR)
    }

    //发送图片
    private fun sendPicMessage(filePath: String) {
        // Empty paths are skipped before any message or dialog is created.
        if (TextUtils.isEmpty(filePath)) return
        val userId = Config.SP.get("jMessage_account", "") as String
        order?.let {
            val picMessage = JMessageClient.createGroupImageMessage(it.groupId, File(filePath))
            with(options) {
                setCustomNotificationEnabled(true)//自动生成通知栏
                notificationTitle = "您有新的消息"
                notificationText = "图片信息[图片]"
            }
            mProgressDialog = ProgressDialog(context)
            mProgressDialog.setMessage("正在发送中。。。")
            // The dialog's cancel button is bound to this particular picture message through
            // SendPicMessageCancelListener.
            mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消", SendPicMessageCancelListener(picMessage))
            mProgressDialog.show()
            // The callback captures this local copy, so if another picture send reassigns
            // mProgressDialog first, each callback still dismisses its own dialog.
            val progressDialog = mProgressDialog
            picMessage?.setOnSendCompleteCallback(object : BasicCallback() {
                override fun gotResult(p0: Int, p1: String?) {
                    // The dialog is dismissed for every result code, success or failure.
                    progressDialog.dismiss()
                    when (p0) {
                        0 -> {
                            // This userId is the local value read at the top of this method, not
                            // the class property.
                            val m = MyMessage(0, Config.SP.get("jMessage_account", "") as String, userId, filePath, "image", picMessage)
                            mClientAdapter.append(m)
                            findViewById<RecyclerView>(R.id.messageView).smoothScrollToPosition(mClientAdapter.itemCount - 1)
                        }
                        803004 -> {
                            toast("该咨询已结束，消息发送失败")
                        }
                        else -> {
                            toast("发送失败 ${p1 ?: ""}")
                        }
                    }
                }
            })
            JMessageClient.sendMessage(picMessage, options)
        } ?: run {
            toast("未获取到咨询信息")
        }
    }

    //本地通知
    fun onEventMainThread(event: CommandNotificationEvent) {
        val msg = event.msg
        // Command messages are parsed as JSON into a map; the type key selects the action, and
        // missing or unknown types do nothing.
        val paramsMap = GsonUtils.toMap(msg)
        when (paramsMap["type"] as String?) {
            "showRemark" -> {
                val remarkText = paramsMap["remarkText"] as String? ?: ""
                // Stores the remark with blanks removed via replaceBlank and reveals the button
                // that opens it, so showRemark shows the latest remark received.
                order?.remark = RegularUtils.replaceBlank(remarkText)
                findViewById<TextView>(R.id.showRemarkBtn).visibility = View.VISIBLE
            }
            "doctorFinishOrder" -> {
                // Only a finish command whose orderId matches this order's orderId opens the pay
                // screen; a null order gives a null id, which matches only a command without an
                // orderId.
                if (TextUtils.equals(order?.orderId, paramsMap["orderId"] as String?)) {
                    val intent = Intent(context, ClinicPayActivity::class.java)
                    intent.putExtra("orderId", order?.orderId)
                    // FLAG_ACTIVITY_NEW_TASK is set on the intent before this screen finishes
                    // itself right after starting the pay screen.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    finish()
                }
            }
        }
    }
    private fun queryOrderByGroupId(groupId: Long) {
        // The loading message is shown on subscribe; the request is bound to this activity's
        // lifecycle, and OrderByGroupIdSubscriber receives both the result and the group id.
        Client.observe(Client.dataApi.getPatientsById(groupId.toString()))
                .compose(bindToLifecycle())
                .doOnSubscribe { showLoading("正在获取咨询信息") }
                .subscribe(
                        OrderByGroupIdSubscriber(this, groupId)
                )
    }
}
