package com.dorvino.phone.jpush

import android.majiaqi.lib.XConf
import cn.jpush.android.api.JPushInterface

/**
 * Hands alias operations on to JPush, each with the sequence number its caller took.
 */
class TagAliasOperatorHelper {
    class TagAliasBean {
        var action: Int = 0
        var alias: String = ""
        var aliasAction: Boolean = false
    }

    companion object {
        const val ACTION_SET = 2
        var sequence = 0
        val instance: TagAliasOperatorHelper by lazy { TagAliasOperatorHelper() }
    }

    fun handleAction(sequence: Int, bean: TagAliasBean) {
        if (bean.aliasAction && bean.action == ACTION_SET) {
            JPushInterface.setAlias(XConf.context, sequence, bean.alias)
        }
    }
}
