package com.dorvino.phone.tools

import android.content.Context

/**
 * Reads a text file from the app's assets.
 */
object AppJsonFileReader {
    fun getJson(context: Context, fileName: String): String {
        return context.assets.open(fileName).bufferedReader().use { it.readText() }
    }
}
