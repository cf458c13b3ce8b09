// Stand-in for the streaming service's API: the admin endpoints.
package com.jaltelor.standin

fun StandIn.adminRoutes() {
}
