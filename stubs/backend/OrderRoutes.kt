// Back-end stand-in, part of BackendServer: the calls of consultation orders, doctors, their pay calls (J9-J16, J36-J44).
package backend

internal fun BackendServer.orderRoutes() {
}
