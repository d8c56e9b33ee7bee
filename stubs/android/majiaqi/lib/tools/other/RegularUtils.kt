// Stand-in for android.majiaqi.lib RegularUtils: text checks, written from the app's callers.
package android.majiaqi.lib.tools.other

object RegularUtils {
    private val MOBILE = Regex("^1[3-9]\\d{9}$")
    /** A fixed-line number written as digits only: area code starting with 0, then 7-8 digits. */
    private val LOCAL = Regex("^0\\d{2,3}\\d{7,8}$")
    private val BLANK = Regex("\\s")

    /** A mainland China mobile number: 11 digits starting with 13-19. */
    @JvmStatic
    fun isMobile(text: String): Boolean = MOBILE.matches(text)

    @JvmStatic
    fun isLocationMobile(text: String): Boolean = LOCAL.matches(text)

    /** Removes every whitespace character (spaces, tabs, line breaks). */
    @JvmStatic
    fun replaceBlank(text: String): String = BLANK.replace(text, "")
}
