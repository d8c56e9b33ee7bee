// Stand-in for JMessage's ContentType, written from the app's callers. Exactly these two constants:
// the app's `when` statements on it have no else branch, which Kotlin 1.7 requires to be exhaustive.
package cn.jpush.im.android.api.enums

enum class ContentType { text, image }
