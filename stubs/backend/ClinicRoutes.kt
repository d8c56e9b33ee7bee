// Back-end stand-in, part of BackendServer: the calls of the clinic's home, knowledge base, My tab, feedback, settings (J8, J17, J30-J35).
package backend

internal fun BackendServer.clinicRoutes() {
}
