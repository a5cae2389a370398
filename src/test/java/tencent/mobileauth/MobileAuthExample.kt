/*
 * Drives TencentMobileAuthPlugin by hand under Robolectric, playing both the Flutter host and
 * Dart. It attaches the plugin to a binding over an in-memory messenger and to a real Robolectric
 * activity, then replays a JSON array of method/arguments calls on the tencent_mobile_auth
 * channel. After each call it drains the main Looper, prints the reply, and prints and clears
 * every call the plugin sent back to Dart. The sim property, an MCC+MNC string, sets the SIM
 * operator before any call.
 */
package tencent.mobileauth

import android.app.Activity
import android.os.Looper
import android.telephony.TelephonyManager
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Plays the Flutter host and Dart for the plug-in:
 * mvn -q test -Dtest=MobileAuthExample -Dcalls=FILE [-Dsim=MCCMNC]
 */
@RunWith(RobolectricTestRunner::class)
class MobileAuthExample {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Without the property, the SIM operator keeps Robolectric's default.
        System.getProperty("sim")?.let {
            shadowOf(activity.application.getSystemService(TelephonyManager::class.java)).setSimOperator(it)
        }
        val messenger = BinaryMessenger()
        val engine = FlutterPluginBinding(messenger)
        val plugin = TencentMobileAuthPlugin()
        plugin.onAttachedToEngine(engine)
        plugin.onAttachedToActivity(ActivityPluginBinding(activity))
        // A missing calls property makes File(null) throw before any call is sent.
        val calls = JSONArray(File(System.getProperty("calls")).readText())
        for (i in 0 until calls.length()) {
            val method = calls.getJSONObject(i).getString("method")
            val json = calls.getJSONObject(i).optJSONObject("arguments")
            // Maps JSONObject.NULL to Kotlin null so the plugin sees a real null; a call without
            // arguments sends a null map.
            val arguments = json?.keys()?.asSequence()?.associateWith { json.get(it).takeIf { v -> v != JSONObject.NULL } }
            messenger.send("tencent_mobile_auth", MethodCall(method, arguments), object : MethodChannel.Result {
                override fun success(result: Any?) = println("$method -> success $result")
                override fun error(code: String, message: String?, details: Any?) = println("$method -> error $code $message")
                override fun notImplemented() = println("$method -> notImplemented")
            })
            // Draining here makes anything the plugin posted to the main Looper print under this
            // call rather than the next one.
            shadowOf(Looper.getMainLooper()).idle()
            messenger.received.forEach { println("TokenCallback ${it.arguments}") }
            // Cleared after each call so every call's output lists only its own callbacks.
            messenger.received.clear()
        }
        plugin.onDetachedFromEngine(engine)
    }
}
