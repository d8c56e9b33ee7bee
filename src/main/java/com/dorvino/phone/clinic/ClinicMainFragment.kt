/*
 * Hosts the clinic's three bottom-tab pages (home, knowledge, my) in R.id.mainContent and reacts
 * to JMessage command notifications about orders. initView registers this fragment as a JMessage
 * event receiver and either loads the three children or picks up those already attached;
 * onDestroyView unregisters it. The bottom RadioGroup maps each checked button to an index into
 * fragments, and switchFragment shows that child and hides the one at currPage. doctorRefuseOrder
 * shows a dialog on the top activity, and doctorAgreeOrder closes the waiting screens and opens
 * ClientActivity for the group.
 */
package com.dorvino.phone.clinic

import android.content.Intent
import android.majiaqi.lib.common.base.AppManager
import android.majiaqi.lib.common.base.MSupportFragment
import android.majiaqi.lib.tools.other.GsonUtils
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.RadioGroup

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.event.CommandNotificationEvent

import com.dorvino.phone.R
import com.dorvino.phone.base.BaseFragment
import com.dorvino.phone.clinic.home.HomeFragment
import com.dorvino.phone.clinic.home.order.WaitDoctorFragment
import com.dorvino.phone.clinic.home.order.WaitFragment
import com.dorvino.phone.clinic.knowledge.KnowledgeFragment
import com.dorvino.phone.clinic.my.ClinicMyFragment
import com.dorvino.phone.im.ClientActivity
import com.dorvino.phone.main.present.MainPresent
import com.dorvino.phone.widget.MessageDialog

class ClinicMainFragment : BaseFragment<MainPresent>() {
    /**
     * Index into fragments of the visible page; 0 matches the root index loaded at start.
     */
    private var currPage = 0
    private lateinit var fragments: Array<MSupportFragment>
    override fun buildPresent(): MainPresent? {
        return MainPresent()
    }

    override fun initData() {
        view!!.findViewById<RadioGroup>(R.id.mainBottom).check(R.id.homePage)
    }

    override fun initView(savedInstanceState: Bundle?) {
        JMessageClient.registerEventReceiver(this)
        fragments = arrayOf(
            HomeFragment(),
            KnowledgeFragment(),
            ClinicMyFragment()
        )
        // A HomeFragment that is already a child means the fragment is being recreated, so the
        // array takes the attached instances that switchFragment must show and hide.
        if (findChildFragment(HomeFragment::class.java) == null) {
            loadMultipleRootFragment(R.id.mainContent, 0, *fragments)
        } else {
            try {
                // If one child isn't found, a new unattached instance takes its place.
                fragments[0] = findChildFragment(HomeFragment::class.java)?: HomeFragment()
                fragments[1] = findChildFragment(KnowledgeFragment::class.java)?: KnowledgeFragment()
                fragments[2] = findChildFragment(ClinicMyFragment::class.java)?: ClinicMyFragment()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun bindEvent() {
        view!!.findViewById<RadioGroup>(R.id.mainBottom)
            .setOnCheckedChangeListener { _, i ->
                when (i) {
                    R.id.agentPage ->   {
                        switchFragment(1)
                    }
                    R.id.homePage -> {
                        switchFragment(0)
                    }
                    R.id.myPage -> {
                        switchFragment(2)
                    }
                }
            }
    }

    /**
     * Called for the receiver registered in initView. The message is parsed as a JSON map, and a
     * missing groupId becomes an empty string.
     */
    fun onEventMainThread(event: CommandNotificationEvent) {
        try {
            val msg = event.msg
            val map = GsonUtils.toMap(msg)
            val groupId: String = map["groupId"] as String? ?: ""
            Log.e("groupId", "门诊接受$groupId")
            // The top activity is read before posting, so the dialog attaches to whatever is in
            // front now.
            val top = AppManager.currentActivity()
            uiHandler.post {
                when (map["type"] as String?) {
                    "doctorRefuseOrder" -> {
                        MessageDialog(top).setTitle("医生拒单通知").setRight("知道了")
                            .showView(object : MessageDialog.DialogEvent {
                                override fun onTrue() {
                                    AppManager.finishActivity(WaitDoctorFragment::class.java)
                                    AppManager.finishActivity(WaitFragment::class.java)
                                }

                                override fun onCancel() {}
                            }, true, "医生：${map["doctorName"] as String?}\n患者：${map["patientName"] as String?}\n订单号：${map["orderId"] as String?}")
                    }
                    "doctorAgreeOrder" -> {
                        // The empty check keeps toLong from failing on a missing group id.
                        if (!TextUtils.isEmpty(groupId)) {
                            // After 1.5 s the waiting screens close, and the chat opens with the
                            // group id as a Long extra.
                            uiHandler.postDelayed({
                                AppManager.finishActivity(WaitDoctorFragment::class.java)
                                AppManager.finishActivity(WaitFragment::class.java)
                                val intent =
                                    Intent(context, ClientActivity::class.java).putExtra("groupId", groupId.toLong())
                                startActivity(intent, false)
                            }, 1500)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Balances the registration made in initView.
        JMessageClient.unRegisterEventReceiver(this)
    }

    private fun switchFragment(to: Int) {
        // Reselecting the current tab is ignored. currPage changes only after showHideFragment
        // returns, so on an exception it still names the old page.
        if (currPage != to) {
            try {
                showHideFragment(fragments[to], fragments[currPage])
                currPage = to
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    override fun contentViewId(): Int {
        return R.layout.clinic_main_fragment
    }
}
