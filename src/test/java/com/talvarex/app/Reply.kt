/*
 * Lets tests act as the Dart side. sendToDevice builds and sets up a fresh MainActivity for every
 * call, sends one call on save_to_device and returns what Reply recorded. An error becomes the
 * string "error code: message", and a missing method becomes "notImplemented".
 */
package com.talvarex.app

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric

/** Plays the Dart side: keeps what the channel answered. */
class Reply : MethodChannel.Result {
    var value: Any? = null

    override fun success(result: Any?) { value = result }
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { value = "error $errorCode: $errorMessage" }
    override fun notImplemented() { value = "notImplemented" }
}

/** Starts MainActivity as the host does and sends it one call on save_to_device. */
fun sendToDevice(method: String, arguments: Map<String, Any?>): Any? {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val reply = Reply()
    activity.flutterEngine.dartExecutor.binaryMessenger.send("save_to_device", MethodCall(method, arguments), reply)
    return reply.value
}
