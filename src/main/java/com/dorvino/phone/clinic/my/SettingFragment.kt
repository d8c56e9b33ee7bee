/*
 * Settings screen fragment, presumably hosted by the base fragment framework: initView sets up the
 * back button and title, and bindEvent wires each row to its action. The actions are opening help
 * and password screens, loading web pages in BaseWebActivity through "pageName" and "url" extras,
 * a manual update check, logout-and-exit, the battery-optimization request, and a
 * startup-permission guide. The startup-permission guide leads into setSystemWhiteList, which
 * picks a vendor settings package or activity from the device brand and launches it through the
 * two showActivity overloads. The shared preference store Config.SP is read for "login_type" and
 * written for "user_Id".
 */
package com.dorvino.phone.clinic.my

import android.content.ComponentName
import android.content.Intent
import android.majiaqi.lib.XConf
import android.majiaqi.lib.common.base.AppManager
import android.majiaqi.lib.common.fragment.CommonFragment
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.jpush.im.android.api.JMessageClient
import com.dorvino.phone.R
import com.dorvino.phone.base.App
import com.dorvino.phone.base.BaseWebActivity
import com.dorvino.phone.config.Config
import com.dorvino.phone.login.ForgetPasswordFragment
import com.dorvino.phone.version.ApkVersionManager
import java.util.Locale

class SettingFragment : CommonFragment() {
    override fun contentViewId(): Int {
        return R.layout.setting_fragment
    }

    override fun initView(savedInstanceState: Bundle?) {

        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            pop()
        }

        requireView().findViewById<TextView>(R.id.pageTitle).apply {
            text = "设置"
        }
    }


    /**
     * Created lazily, so no ApkVersionManager exists until the version row is first tapped, and
     * later taps reuse the same instance.
     */
    private val mApkVersionManager by lazy { ApkVersionManager() }
    override fun bindEvent() {
        requireView().findViewById<TextView>(R.id.btnQA).setOnClickListener {
            start(QAFragment())
        }

        requireView().findViewById<TextView>(R.id.aboutUs).setOnClickListener {
            val intent = Intent(context, BaseWebActivity::class.java)
            intent.putExtra("pageName", "关于我们")
            // The page address is the base URL from App.buildBaseUrl() with the fixed path
            // appended, so a change of server host flows through here.
            intent.putExtra("url", App.buildBaseUrl()+"/port/getBasicAbout")
            startActivity(intent, false)
        }

        requireView().findViewById<TextView>(R.id.btnForget).setOnClickListener {

            start(ForgetPasswordFragment())
        }

        requireView().findViewById<TextView>(R.id.version).setOnClickListener {
            //手工触发更新
            mApkVersionManager.check(true, _mActivity)
        }

        requireView().findViewById<TextView>(R.id.versionName).apply {
            text = "版本：1.4.8"
        }

        // With no stored value the default is "", so a fresh install reads an empty login type.
        val loginType = Config.SP.get("login_type", "") as String

        requireView().findViewById<Button>(R.id.btnLogin).apply {
            // TextUtils.equals compares by content; only a stored "0" shows the logout button, and
            // "" or any other value hides it.
            visibility = if (TextUtils.equals("0", loginType)) View.VISIBLE else View.GONE
        }
        requireView().findViewById<Button>(R.id.btnLogin).setOnClickListener {
            AlertDialog.Builder(context)
                .setTitle("提示：")
                .setMessage("您是否确认退出软件")
                .setNegativeButton("取消") { _, _ -> }
                .setPositiveButton("确认") { _, _ ->
                    JMessageClient.logout()
                    // The messaging client is logged out and the stored user id blanked before the
                    // process exits, so the next launch starts with no saved user.
                    Config.SP.put("user_Id", "")
                    //直接退出程序
                    AppManager.appExit(context)
                }.show()
        }

        requireView().findViewById<TextView>(R.id.btnPower).setOnClickListener {
            //添加应用加入系统后台白名单列表
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This system action exists from API 23 (M) upward and opens a prompt asking the
                // user to exempt this package from battery optimization; the package URI names
                // which app the prompt is about.
                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                intent.data = Uri.parse("package:${context.packageName}")
                startActivity(intent)
            } else {
                // Below API 23 there is no such prompt, so only the toast is shown and no system
                // setting changes.
                toast("已加入白名单")
            }
        }

        //添加应用程序运行权限
        requireView().findViewById<TextView>(R.id.btnRun).setOnClickListener {
            // The dialog lists the manual steps first, and the vendor screen opens only after the
            // user picks the positive button.
            val builder = android.app.AlertDialog.Builder(context)
            builder.setTitle("启动设置")
                .setMessage("1.找到诊室之家应用\n2.设为手动管理\n3.开启允许自启动\n4.开启允许允许关联启动\n5.开启允许后台活动")
                .setPositiveButton("继续") { _, _ ->
                    //添加应用程序运行权限
                    try {
                        // Launching another app's activity can throw, for example
                        // ActivityNotFoundException when the package or component is absent, so
                        // failures are printed instead of crashing the click handler.
                        setSystemWhiteList()
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }.setNegativeButton("取消") { _, _ -> }.show()
        }

        //服务协议
        requireView().findViewById<TextView>(R.id.btnService).setOnClickListener {
            val intent = Intent(context, BaseWebActivity::class.java)
            intent.putExtra("pageName", "服务协议")
            intent.putExtra("url", Config.serviceRule)
            startActivity(intent, false)
        }

        //隐私协议
        requireView().findViewById<TextView>(R.id.btnPrivacy).setOnClickListener {
            val intent = Intent(context, BaseWebActivity::class.java)
            intent.putExtra("pageName", "隐私协议")
            intent.putExtra("url", Config.privacyRule)
            startActivity(intent, false)
        }
    }

    /**
     * 显示到应用信息界面
     *
     * @param packageName 应用包名
     * @param activityDir Activity路径
     */
    private fun showActivity(packageName: String, activityDir: String) {
        val intent = Intent()
        // An explicit component targets one activity directly, and startActivity throws if that
        // package or class does not exist on the device.
        intent.component = ComponentName(packageName, activityDir)
        startActivity(intent)
    }

    /**
     * 显示应用信息
     *
     * @param packageName 应用包名
     */
    private fun showActivity(packageName: String) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry, and in that case nothing is started and no exception is raised.
        val intent = XConf.context.packageManager.getLaunchIntentForPackage(packageName)
        if (intent != null) {
            startActivity(intent)
        }
    }

    /**
     * 设置系统白名单
     */
    fun setSystemWhiteList() {
        // Build.BRAND is lowercased with the default locale so brand matching ignores case. A null
        // brand or any brand not listed falls to the empty else branch, which does nothing.
        val sBrand = Build.BRAND?.lowercase(Locale.getDefault())
        when (sBrand) {
            "smartisan" -> showActivity("com.smartisanos.security")
            "xiaomi" -> showActivity(
                "com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"
            )
            "oppo" -> {
                try {
                    // Each inner call runs only if the one before it throws.
                    showActivity("com.coloros.phonemanager")
                } catch (e1: Exception) {
                    try {
                        showActivity("com.oppo.safe")
                    } catch (e2: Exception) {
                        try {
                            showActivity("com.coloros.oppoguardelf")
                        } catch (e3: Exception) {
                            showActivity("com.coloros.safecenter")
                        }
                    }
                }
            }
            "vivo" -> showActivity("com.iqoo.secure")
            "samsung" -> {
                try {
                    showActivity("com.samsung.android.sm_cn")
                } catch (e: Exception) {
                    showActivity("com.samsung.android.sm")
                }
            }
            "letv" -> showActivity(
                "com.letv.android.letvsafe",
                "com.letv.android.letvsafe.AutobootManageActivity"
            )
            "meizu" -> showActivity("com.meizu.safe")
            "huawei", "honor" -> try {
                showActivity(
                    "com.huawei.systemmanager",
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"
                )
            } catch (e: Exception) {
                showActivity(
                    "com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.bootstart.BootStartActivity"
                )
            }
            else -> {

            }
        }
    }
}
