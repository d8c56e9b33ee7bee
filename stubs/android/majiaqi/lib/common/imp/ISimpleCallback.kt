// Stand-in for android.majiaqi.lib ISimpleCallback, written from the app's callers.
package android.majiaqi.lib.common.imp

interface ISimpleCallback<T> {
    fun result(data: T)
}
