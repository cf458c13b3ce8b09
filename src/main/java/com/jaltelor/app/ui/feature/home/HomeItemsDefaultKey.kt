package com.jaltelor.app.ui.feature.home

/**
 * Yields null for every row, so no row gets a key of its own.
 */
internal val HomeItemsDefaultKey: (Any?) -> Any? = { null }
