// Back-end stand-in, part of BackendServer: the calls of registering clinics and doctors, passwords, the version's file (J3-J7).
package backend

internal fun BackendServer.accountRoutes() {
}
