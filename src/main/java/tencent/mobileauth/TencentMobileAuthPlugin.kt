/*
 * Connects a Flutter method channel named "tencent_mobile_auth" to the RichAuth and AuthnHelper
 * one-tap mobile login SDKs. Calls from Dart arrive in onMethodCall, which dispatches on the
 * method name. Every branch settles its Result: most do so at once, while init and preLogin do so
 * from SDK callbacks. The login and phone-info flows also push later events back through
 * channel.invokeMethod("TokenCallback", map), and each map is tagged with a "name" key. The
 * channel is set only in onAttachedToEngine and the activity only by the attach callbacks, so a
 * call that uses either before then throws.
 */
package tencent.mobileauth

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.cmic.sso.sdk.auth.AuthnHelper
import com.rich.oauth.core.RichAuth
import com.rich.oauth.util.RichLogUtil
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import org.json.JSONObject

/**
 * TencentMobileAuthPlugin
 */
class TencentMobileAuthPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    /**
     * Also used inside SDK callbacks to send events to Dart long after the originating call has
     * returned its Result.
     */
    private lateinit var channel: MethodChannel
    /**
     * Set on every attach and reattach and never cleared, so it keeps the last Activity it was
     * given.
     */
    private lateinit var activity: Activity
    private val TAG = "TencentMobileAuthPlugin"

    
    /**
     * 创建自定义授权View
     * @return View
     */
    @SuppressLint("InflateParams")
    private fun createAuthView(context: Context, res: Int, showOtherWay: Boolean): View {
        // The parent is passed to inflate with attachToRoot false, so it only supplies layout
        // params and the returned view is not added to it.
        val parent = ConstraintLayout(context)
        parent.layoutParams =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )

        //加载布局文件
        val inflater = LayoutInflater.from(context)
        val customView = inflater.inflate(res, parent, false)
        val r: Resources = activity.resources
        // Looks up the host app's mipmap named ic_launcher by name; getIdentifier returns 0 when
        // no such resource exists.
        val id = r.getIdentifier("ic_launcher", "mipmap", activity.packageName)
        val imageIcon = customView.findViewById<ImageView>(R.id.cmcc_ouath_image_logo)
        imageIcon.setImageResource(id)

        val curCarrier = customView.findViewById<TextView>(R.id.cmcc_ouath_state_text)

        // Codes "1", "2" and "3" each set a matching provider notice. A null or any other value
        // leaves the text from the layout unchanged.
        val ispType  = RichAuth.getInstance().getOperatorType(context)
        if(ispType != null){
            when (ispType) {
                "1" -> curCarrier.text = "手机认证服务由中国移动提供"
                "2" -> curCarrier.text = "手机认证服务由中国联通提供"
                "3" -> curCarrier.text = "手机认证服务由中国电信提供"
                else -> {}
            }
        }

        val otherWay = customView.findViewById<View>(R.id.cmcc_ouath_other_way)
        // GONE rather than INVISIBLE, so the hidden link also takes no space in the layout.
        otherWay.visibility = if(showOtherWay) View.VISIBLE else View.GONE
        otherWay.setOnClickListener {
            // 退出页面
            RichLogUtil.e("退出页面")
            RichAuth.getInstance().onLoginOtherWayListener(0)
        }
        return customView
    }


    //回调，当把Attach交给一个plugin时调用，在这里可以获得activity
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    //当plugin第一次绑定到FlutterEngine时被调用。plugin将通过这个回调接收它创建的MethodChannel等所需的资源到来的通知。
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // This name must match the channel name used on the Dart side, or calls never reach this
        // handler.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "tencent_mobile_auth")
        channel.setMethodCallHandler(this)
    }

    //当plugin与引擎分离时调用。这意味着MethodChannel等相关资源已不可用。
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Stops the delivery of further calls; the channel field itself is kept.
        channel.setMethodCallHandler(null)
    }

    //处理Flutter端的方法调用
    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {


            "init" -> {
                Log.d(TAG, "init")

                // Only the presence of the key is checked, so an appId sent explicitly as null
                // passes and reaches init as null.
                if(call.hasArgument("appId") == false){
                    result.error("-1", "Must input appId", null)
                    return
                }

                val appId: String? = call.argument<String>("appId")
                val auth = RichAuth.getInstance()
                // The result is answered only from one of these callbacks, with error code "0",
                // which keeps SDK failures apart from the "-1" missing-appId error.
                auth.init(activity.applicationContext, appId, object : com.rich.oauth.callback.InitCallback {
                    override fun onInitFailure(error: String?) {
                        //初始化失败
                        Log.d(TAG, "init failure >> $error")
                        result.error("0", error, null)
                    }

                    override fun onInitSuccess() {
                        //初始化成功
                        Log.d(TAG, "init success")
                        result.success(true)
                    }
                })
            }

            "getPhoneInfo" -> {
                // The phone info arrives later as a TokenCallback event named
                // onGetPhoneInfoComplete, carrying the SDK code and the JSON fields copied into
                // data.
                AuthnHelper.getInstance(activity.application).getPhoneInfo(
                    RichAuth.getInstance().f.a, RichAuth.getInstance().f.b
                ) { code, jsonObject ->
                
                    //储存
                    val data = HashMap<String, Any?>()
                    // A null jsonObject leaves keys null, so data is sent as an empty map instead
                    // of failing.
                    val keys = jsonObject?.keys()
                    while (keys != null && keys.hasNext()) {
                        val key = keys.next()
                        data[key] = jsonObject?.get(key)
                    }

                    val map = HashMap<String, Any?>()
                    map["name"] = "onGetPhoneInfoComplete"
                    map["code"] = code
                    map["data"] = data
                    channel.invokeMethod("TokenCallback", map)
                }
                // Sent before the SDK callback runs, so true only means the request was issued.
                result.success(true)
            }

            "preLogin" -> {
                Log.d(TAG, "preLogin")

                // An exception thrown synchronously by preLogin is reported with the same "0" code
                // as the failure callback, so Dart sees one error path.
                try{
                    val auth = RichAuth.getInstance()
                    auth.preLogin(
                        activity,
                        object : com.rich.oauth.callback.PreLoginCallback {
                            /**
                             * 预取号失败回调
                             *
                             * @param error
                             */
                            override fun onPreLoginFailure(error: String?) {
                                Log.d(TAG, "onPreLoginFailure >> $error")
                                result.error("0", error, null)
                            }

                            /**
                             * 预取号成功回调
                             */
                            override fun onPreLoginSuccess() {
                                Log.d(TAG, "onPreLoginSuccess")
                                result.success(true)
                            }
                        }
                    )
                }catch(e: Exception) {
                    Log.d(
                        TAG, "onPreLoginFailure catch >> ${e}"
                    )
                    result.error("0", e.message, null)
                }
            }

            "mobileAuth" -> {
                Log.d(TAG, "mobileAuth")

                // Every argument is optional. A missing one falls back to these defaults, and the
                // protocol names and URLs fall back to empty strings.
                val showOtherWay = call.argument<Boolean>("showOtherWay") ?: false
                val loginText: String = call.argument<String>("loginText") ?: "一键登录"
                val protocolName = call.argument<String>("protocolName") ?: ""
                val protocolUrl = call.argument<String>("protocolUrl") ?: ""
                val secondProtocolName = call.argument<String>("secondProtocolName") ?: ""
                val thirdProtocolName = call.argument<String>("thirdProtocolName") ?: ""
                val secondProtocolUrl = call.argument<String>("secondProtocolUrl") ?: ""
                val thirdProtocolUrl = call.argument<String>("thirdProtocolUrl") ?: ""
                val autoCloseAuthPage = call.argument<Boolean>("autoCloseAuthPage") ?: false

            
                val builder = com.rich.oauth.core.UIConfigBuild.Builder()

                builder.setLoginBtnText(loginText)
            
                // These layout values are fixed here; Dart cannot change them.
                builder.setStatusBar(Color.TRANSPARENT , true)
                builder.setLoginBtnTextSize(16)
                builder.setLogBtnOffsetY(320)
                builder.setLogBtnMarginLeft(100)
                builder.setLogBtnMarginRight(100)
                builder.setNumFieldOffsetY(250)
                builder.setLoginBtnHight(40)

                builder.setProtocol(protocolName, protocolUrl)
                builder.setSecondProtocol(secondProtocolName, secondProtocolUrl)
                builder.setThirdProtocol(thirdProtocolName, thirdProtocolUrl)
                // The dollar signs are escaped, so the text holds literal $$ markers around the
                // operator clause. For example, protocolName "A", an empty second name and third
                // name "C" give "阅读并同意$$运营商条款$$、A、C，统一认证协议".
                var resultPrivacy = "阅读并同意\$\$运营商条款\$\$"
                if (protocolName.isNotEmpty()) {
                    resultPrivacy += "、${protocolName}"
                }

                resultPrivacy += if (secondProtocolName.isNotEmpty()) {
                    "、${secondProtocolName}"
                } else {
                    ""
                }

                resultPrivacy += if (thirdProtocolName.isNotEmpty()) {
                    "、${thirdProtocolName}"
                } else {
                    ""
                }

                resultPrivacy += "\uFF0C" + "统一认证协议"

                builder.setPrivacyContentText(resultPrivacy)
                builder.setProtocolSelected(true)
                builder.setPrivacyBookSymbol(false)

                // With the default false, Dart can close the page itself through the closeAuthPage
                // method.
                builder.setAutoClosAuthPage(autoCloseAuthPage)

                //添加自定义授权View
                builder.setAuthContentView(createAuthView(activity, R.layout.auth_page, showOtherWay))
                                       

                //悬浮窗模式初始化
                builder.setFitsSystemWindows(false)
                builder.setAuthPageWindowMode(false)
                    .setAuthPageWindowThemeId(R.style.authPageTheme)
                    .setAuthPageWindowBottom(0)

                // True here only means that login returned without throwing. The token outcome
                // reaches Dart later as TokenCallback events.
                try {
                    val auth = RichAuth.getInstance()
                    auth.login(
                        activity,
                        object : com.rich.oauth.callback.TokenCallback {
                            /**
                             * 唤起授权页过程中点击返回回调
                             */
                            override fun onBackPressedListener() {
                                RichLogUtil.d("onBackPressedListener")
                                // This map has only a name, so Dart tells back-press events apart
                                // by that key alone.
                                val map = HashMap<String, Any?>()
                                map["name"] = "onBackPressedListener"
                                channel.invokeMethod("TokenCallback", map)
                            }
                            /**
                             * 登录点击回调
                             *
                             * @param context
                             * @param jsonObject 登录返回JSONObject
                             */
                            override fun onLoginClick(context: Context?, jsonObject: JSONObject?) {
                                RichLogUtil.d("onLoginClick", "jsonObject:$jsonObject")
                                // A null JSON is handled here with a toast asking the user to tick
                                // the agreement, and no event is sent to Dart.
                                if (jsonObject == null) {
                                    Toast.makeText(activity, "请勾选协议", Toast.LENGTH_SHORT).show()
                                } else {
                                    //储存
                                    val data = HashMap<String, Any?>()
                                    // Copies each top-level field as-is, so nested JSON values are
                                    // passed through without being converted.
                                    val keys = jsonObject.keys()
                                    while (keys != null && keys.hasNext()) {
                                        val key = keys.next()
                                        data[key] = jsonObject[key]
                                    }

                                    val map = HashMap<String, Any?>()
                                    map["name"] = "onLoginClick"
                                    map["data"] = data
                                    channel.invokeMethod("TokenCallback", map)
                                }
                            }

                            /**
                             * 切换到其它方式的回调
                             */
                            override fun onOtherLoginWayResult() {
                                RichLogUtil.d("onOtherLoginWayResult")
                                //切换其他登录方式

                                val map = HashMap<String, Any?>()
                                // The other-way link in createAuthView calls the SDK's
                                // onLoginOtherWayListener, and this event is what Dart sees when
                                // the user switches login method.
                                map["name"] = "onOtherLoginWayResult"
                                channel.invokeMethod("TokenCallback", map)
                            }

                            /**
                             * 获取token失败回调
                             *
                             * @param error
                             */
                            override fun onTokenFailureResult(error: String?) {
                                RichLogUtil.d("onTokenFailureResult", "error: $error")

                                val map = HashMap<String, Any?>()
                                map["name"] = "onTokenFailureResult"
                                // A null error is still sent, under the "error" key with a null
                                // value.
                                map["error"] = error
                                channel.invokeMethod("TokenCallback", map)
                            }

                            /**
                             * 获取token成功回调
                             *
                             * @param token   运营商返回token
                             * @param carrier 运营商，例如：电信、联通、移动
                             */
                            override fun onTokenSuccessResult(token: String?, carrier: String?) {
                                RichLogUtil.d("onTokenSuccessResult", "token: $token", "carrier: $carrier")
                                val map = HashMap<String, Any?>()
                                // The success event is named onMobileAuthComplete rather than the
                                // callback's own name, so Dart must match this string.
                                map["name"] = "onMobileAuthComplete"
                                map["token"] = token
                                map["carrier"] = carrier
                                channel.invokeMethod("TokenCallback", map)
                            }
                    }, builder.build())
                    Log.d(TAG, "login run success")
                    result.success(true)
                } catch (e: Exception) {
    
                    Log.e(TAG, "login error: ${e}")
                    result.error("0", e.message, null)
                }
            }

            "closeAuthPage" -> {
                // Answers true without checking whether an auth page is open.
                RichAuth.getInstance().closeOauthPage()
                result.success(true)
            }

            "getNetworkType" -> {
                val auth = AuthnHelper.getInstance(activity.application)
                // Answered synchronously. A null jsonObject gives an empty map, the same as in the
                // phone-info branch.
                val jsonObject = auth.getNetworkType(activity)

                val map = HashMap<String, Any?>()
                val keys = jsonObject?.keys()
                while (keys != null && keys.hasNext()) {
                    val key = keys.next()
                    map[key] = jsonObject?.get(key)
                }

                result.success(map)
            }

            else -> {
                // Any unknown method name is reported to Dart as not implemented.
                result.notImplemented()
            }
        }

    }

    //配置变更后重新绑定Activity
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // Picks up the new Activity after a configuration change, so later calls use the recreated
        // instance.
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {

    }

    override fun onDetachedFromActivityForConfigChanges() {

    }
}
