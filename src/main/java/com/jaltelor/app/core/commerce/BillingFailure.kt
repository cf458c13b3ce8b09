/*
 * Billing error as an IOException; a blank message falls back to default text.
 */
package com.jaltelor.app.core.commerce

import java.io.IOException

internal class BillingFailure(message: String) : IOException(message.ifBlank { "Google Play Billing unavailable" })
