/*
 * Lets the device-registration request reuse PushDevice under another name.
 */
package com.jaltelor.app.core.network.dto

import com.jaltelor.app.core.network.api.PushDevice

typealias RegisterDeviceRequest = PushDevice
