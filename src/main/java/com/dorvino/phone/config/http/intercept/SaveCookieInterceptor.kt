package com.dorvino.phone.config.http.intercept

import com.dorvino.phone.config.Config

/**
 * Keeps the session cookie a login answer sets, for AddCookieInterceptor to hand out.
 */
object SaveCookieInterceptor {
    /**
     * "a=1; Path=/" and "b=2" become "a=1; b=2": only each cookie's name=value part is kept.
     */
    fun encodeCookie(cookies: List<String>): String {
        return cookies.joinToString("; ") { it.substringBefore(';').trim() }
    }

    fun saveCookie(url: String, host: String, cookie: String) {
        Config.SP.put("cookie", cookie)
    }
}
