package com.jaltelor.app.ui.components

/** Minor units as the viewer reads them: "₦2,500.00", or the currency code for others. */
fun money(minor: Long, currency: String = "NGN"): String =
    (if (currency == "NGN") "₦" else "$currency ") + "%,.2f".format(minor / 100.0)
