// Stand-in for the streaming service's API: the catalogue endpoints.
package com.jaltelor.standin

fun StandIn.catalogueRoutes() {
}
