// Stand-in for android.majiaqi.lib ILFactory: hands out the image loader and option sets,
// written from the app's callers.
package android.majiaqi.lib.imageloader

object ILFactory {
    @JvmStatic
    fun getLoader(): ILoader = GlideLoader

    /** Options showing [placeholderRes] while loading and on error. */
    @JvmStatic
    fun options(placeholderRes: Int): ILoader.Options = ILoader.Options(placeholderRes, placeholderRes)
}
