/*
 * Tests the plugin's channel methods end to end against the in-memory messenger and a Robolectric
 * activity. Each call is sent as Dart would send it, the main Looper is drained, and both the
 * reply and the calls sent back to Dart are compared. SIM operator codes set through Robolectric's
 * TelephonyManager shadow choose the carrier. The RichAuth singleton outlives each test instance,
 * so attach resets its f.a before attaching the plugin again.
 */
package tencent.mobileauth

import android.app.Activity
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.rich.oauth.core.RichAuth
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TencentMobileAuthPluginTest {
    private val messenger = BinaryMessenger()
    private val engine = FlutterPluginBinding(messenger)
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val plugin = TencentMobileAuthPlugin()

    @Before
    fun attach() {
        // init stores into f.a on the process-wide RichAuth, so without this reset a test would
        // inherit an earlier test's init, and preLogin could not report that init is missing.
        RichAuth.getInstance().f.a = null
        plugin.onAttachedToEngine(engine)
        plugin.onAttachedToActivity(ActivityPluginBinding(activity))
    }

    /**
     * Sets the SIM's MCC+MNC, which decides the carrier; for example, 46001 comes back as
     * operatorType 2 in the getPhoneInfo and getNetworkType tests.
     */
    private fun sim(mccMnc: String) =
        shadowOf(activity.application.getSystemService(TelephonyManager::class.java)).setSimOperator(mccMnc)

    /** Sends a call as Dart does and runs the main Looper. */
    private fun call(method: String, arguments: Map<String, Any?>? = null, to: BinaryMessenger = messenger): Any? {
        // Stays "no reply" if the plugin never answers, which keeps a missing reply distinct from
        // a legitimate null result.
        var reply: Any? = "no reply"
        to.send("tencent_mobile_auth", MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result }
            override fun error(code: String, message: String?, details: Any?) { reply = "error $code $message" }
            override fun notImplemented() { reply = "notImplemented" }
        })
        // Replies posted to the main Looper arrive only during this idle, so call returns after
        // them.
        shadowOf(Looper.getMainLooper()).idle()
        return reply
    }

    /**
     * Arguments of every Dart-bound call since this test's messenger was created; nothing clears
     * the list.
     */
    private fun sent() = messenger.received.map { it.arguments }

    private fun text(id: Int) = activity.findViewById<TextView>(id)?.text?.toString()

    @Test
    fun attachingOpensTheChannelAndDetachingStopsIt() {
        // An absent appId key is refused by the plugin itself with code -1, while a present null
        // at the next test reaches RichAuth.init and returns code 0 "appId is empty". logout is
        // unhandled, so it answers notImplemented.
        assertEquals("error -1 Must input appId", call("init", mapOf()))
        assertEquals("notImplemented", call("logout"))
        val other = Robolectric.buildActivity(Activity::class.java).setup().get()
        // After a config-change reattach, the auth page must land in the new activity, which the
        // lookup on other checks.
        plugin.onReattachedToActivityForConfigChanges(ActivityPluginBinding(other))
        call("mobileAuth")
        assertNotNull(other.findViewById(R.id.cmcc_ouath_state_text))
        // Once detached, the channel has no handler, so the messenger answers notImplemented even
        // for init.
        plugin.onDetachedFromEngine(engine)
        assertEquals("notImplemented", call("init", mapOf()))
    }

    @Test
    fun initRepliesTrueOnSuccessAndErrorsOtherwise() {
        assertEquals(true, call("init", mapOf("appId" to "300012345")))
        assertEquals("error 0 appId is empty", call("init", mapOf("appId" to null)))
    }

    @Test
    fun getPhoneInfoRepliesTrueThenSendsTheFlattenedInfo() {
        sim("46001")
        call("init", mapOf("appId" to "300012345"))
        // The reply true comes before the answer. The answer then reaches Dart as one
        // onGetPhoneInfoComplete call with code 0 and the JSON result flattened into a map.
        assertEquals(true, call("getPhoneInfo"))
        val data = mapOf("desc" to "success", "operatorType" to "2")
        assertEquals(listOf(mapOf("name" to "onGetPhoneInfoComplete", "code" to 0, "data" to data)), sent())
    }

    @Test
    fun preLoginRepliesTrueOnSuccessAndErrorsOnFailureOrException() {
        // Before init, preLogin fails with the SDK's message; after init it fails with NO_SIM
        // until a recognised SIM such as 46011 is set, and then it succeeds.
        assertEquals("error 0 init has not succeeded", call("preLogin"))
        call("init", mapOf("appId" to "300012345"))
        assertEquals("error 0 ${RichAuth.NO_SIM}", call("preLogin"))
        sim("46011")
        assertEquals(true, call("preLogin"))
        // A plugin attached to an engine but never to an activity: its lateinit failure comes back
        // as error code 0 with the exception's message, so exceptions are turned into error
        // replies.
        val detached = BinaryMessenger()
        TencentMobileAuthPlugin().onAttachedToEngine(FlutterPluginBinding(detached))
        assertEquals("error 0 lateinit property activity has not been initialized", call("preLogin", to = detached))
    }

    @Test
    fun mobileAuthBuildsThePageAndSendsTheLoginAnswers() {
        sim("46000")
        // The plugin places protocolName and secondProtocolName between the fixed parts of the
        // text; the escaped $$ marks stay literal in Kotlin.
        val privacy = "阅读并同意\$\$运营商条款\$\$、A、B，统一认证协议"
        assertEquals(true, call("mobileAuth", mapOf("protocolName" to "A", "secondProtocolName" to "B", "autoCloseAuthPage" to true)))
        // Destructuring takes the first two Dart calls, the login click and then the token, and
        // throws if there are fewer.
        val (click, token) = sent().map { it as Map<*, *> }
        val data = mapOf("operatorType" to "1", "loginBtnText" to "一键登录", "privacy" to privacy)
        assertEquals(mapOf("name" to "onLoginClick", "data" to data), click)
        // 46000 gives operatorType 1; the token varies from run to run, so only its length of 36
        // is checked.
        assertEquals(listOf("onMobileAuthComplete", "中国移动", 36), listOf(token["name"], token["carrier"], (token["token"] as String).length))
        // autoCloseAuthPage true closes the page after the token, so the state text view is gone.
        assertNull(text(R.id.cmcc_ouath_state_text))
    }

    @Test
    fun authPageShowsLogoCarrierLineAndOtherWayLink() {
        // With no arguments, the privacy text has nothing between the fixed parts and the
        // other-way link stays hidden.
        call("mobileAuth")
        assertEquals("阅读并同意\$\$运营商条款\$\$，统一认证协议", RichAuth.getInstance().config.privacyContentText)
        val logo = activity.findViewById<ImageView>(R.id.cmcc_ouath_image_logo)
        assertEquals(R.mipmap.ic_launcher, shadowOf(logo.drawable).createdFromResId)
        // With no recognised SIM the state line uses the generic wording; after 46003 is set it
        // names that carrier.
        assertEquals("手机认证服务由运营商提供", text(R.id.cmcc_ouath_state_text))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cmcc_ouath_other_way).visibility)
        sim("46003")
        call("mobileAuth", mapOf("showOtherWay" to true))
        assertEquals("手机认证服务由中国电信提供", text(R.id.cmcc_ouath_state_text))
        val otherWay = activity.findViewById<View>(R.id.cmcc_ouath_other_way)
        assertEquals(View.VISIBLE, otherWay.visibility)
        // Tapping the link must reach Dart as onOtherLoginWayResult with no other fields.
        otherWay.performClick()
        assertEquals(mapOf("name" to "onOtherLoginWayResult"), sent().last())
    }

    @Test
    fun sdkAnswersReachDartAsTokenCallbacks() {
        call("mobileAuth")
        // The TokenCallback the plugin handed to RichAuth; calling it directly checks how each SDK
        // event is forwarded to Dart.
        val callback = RichAuth.getInstance().callback
        callback.onBackPressedListener()
        // A null JSON object means the protocol is not selected, so the plugin shows a toast and
        // sends nothing to Dart.
        callback.onLoginClick(activity, null)
        assertEquals("请勾选协议", ShadowToast.getTextOfLatestToast())
        // The NO_SIM failure comes first because the login answer already ran during the
        // mobileAuth call's idle, before the direct calls.
        assertEquals(listOf(mapOf("name" to "onTokenFailureResult", "error" to RichAuth.NO_SIM), mapOf("name" to "onBackPressedListener")), sent())
    }

    @Test
    fun closeAuthPageClosesTheSdkPage() {
        call("mobileAuth")
        // closeAuthPage replies true and removes the page, so its state text view can no longer be
        // found.
        assertEquals(true, call("closeAuthPage"))
        assertNull(text(R.id.cmcc_ouath_state_text))
    }

    @Test
    fun getNetworkTypeRepliesWithTheFlattenedAnswer() {
        sim("46001")
        // The JSON answer comes back as a plain map: 46001 gives operatorType 2, and Robolectric's
        // default connection gives networkType 1.
        assertEquals(mapOf("operatorType" to "2", "networkType" to "1"), call("getNetworkType"))
    }
}
