// Back-end stand-in, part of BackendServer: the calls of medical news, video courses and their orders (J27-J29).
package backend

internal fun BackendServer.courseRoutes() {
}
