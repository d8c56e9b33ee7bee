// Back-end stand-in, part of BackendServer: the calls of the shop: products, cart, addresses, product orders (J18-J26).
package backend

internal fun BackendServer.shopRoutes() {
}
