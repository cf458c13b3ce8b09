package com.jaltelor.app.ui.feature.home

/**
 * Yields null for every row, so all rows share one content type.
 */
internal val HomeItemsNoContentType: (Any?) -> Any? = { null }
