/*
 * Empty subclass of the AndroidX FileProvider; all behaviour is inherited unchanged.
 */
package com.dorvino.phone.tools

import androidx.core.content.FileProvider

class AppProvider : FileProvider()
