// Stand-in for android.majiaqi.lib ISimpleCallback, written from the app's callers.
// Contravariant so an ISimpleCallback<Any> can stand where an ISimpleCallback<Int> is wanted.
package android.majiaqi.lib.common.imp

interface ISimpleCallback<in T> {
    fun result(data: T)
}
