package com.jaltelor.app.core.network

import java.io.IOException

/**
 * A non-2xx reply. An IOException, so OkHttp hands it to the caller instead of crashing its
 * dispatcher thread; callers that catch IOException must catch this first to keep its text.
 */
class ApiException(val status: Int, val userMessage: String) : IOException(userMessage)
