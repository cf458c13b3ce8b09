// Stand-in for the streaming service's API: the account endpoints.
package com.jaltelor.standin

fun StandIn.accountRoutes() {
}
