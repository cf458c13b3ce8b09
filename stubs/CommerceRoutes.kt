// Stand-in for the streaming service's API: the commerce endpoints.
package com.jaltelor.standin

fun StandIn.commerceRoutes() {
}
