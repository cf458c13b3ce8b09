// Stand-in for the streaming service's API: the premiere endpoints.
package com.jaltelor.standin

fun StandIn.premiereRoutes() {
}
