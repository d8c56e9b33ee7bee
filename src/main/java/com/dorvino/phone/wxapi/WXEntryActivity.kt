/*
 * Declares the WeChat login and share callback activity, with all behavior inherited from the
 * Umeng WXCallbackActivity.
 */
package com.dorvino.phone.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity()
