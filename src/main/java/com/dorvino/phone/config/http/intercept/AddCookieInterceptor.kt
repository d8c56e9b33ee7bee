package com.dorvino.phone.config.http.intercept

import com.dorvino.phone.config.Config

object AddCookieInterceptor {
    /**
     * The cookie SaveCookieInterceptor kept last, or "" when there is none.
     */
    fun getCookie(): String {
        return Config.SP.get("cookie", "") as String
    }
}
