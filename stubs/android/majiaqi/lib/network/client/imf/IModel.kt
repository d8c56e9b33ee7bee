// Stand-in for android.majiaqi.lib IModel: what XSubscriber asks of a response body before it
// counts as success. Written from the app's callers (BaseResult implements it).
package android.majiaqi.lib.network.client.imf

interface IModel {
    fun isNull(): Boolean
    fun isAuthError(): Boolean
    fun isBizError(): Boolean
    fun getErrorMsg(): String
}
