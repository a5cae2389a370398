// Stand-in for the com.rich.oauth carrier login SDK, a sign-in service no registry here serves.
package com.rich.oauth.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import com.rich.oauth.callback.InitCallback;
import com.rich.oauth.callback.PreLoginCallback;
import com.rich.oauth.callback.TokenCallback;
import java.util.Map;
import java.util.UUID;
import org.json.JSONObject;

public class RichAuth {
    private static final RichAuth INSTANCE = new RichAuth();
    public static final String NO_SIM = "no China Mobile, Unicom or Telecom SIM";
    private static final Map<String, String> CARRIERS = Map.of("1", "中国移动", "2", "中国联通", "3", "中国电信");

    /** The keys: a is the appId that init accepted, b the appKey. */
    public final Keys f = new Keys();
    /** Kept until closeOauthPage. */
    public TokenCallback callback;
    public UIConfigBuild config;
    private View page;

    public static RichAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, InitCallback callback) {
        if (appId == null || appId.isEmpty()) {
            callback.onInitFailure("appId is empty");
            return;
        }
        f.a = appId;
        callback.onInitSuccess();
    }

    /** "1" China Mobile, "2" China Unicom, "3" China Telecom; null for any other SIM. */
    public String getOperatorType(Context context) {
        String sim = context.getApplicationContext().getSystemService(TelephonyManager.class).getSimOperator();
        switch (sim == null ? "" : sim) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return "1";
            case "46001": case "46006": case "46009":
                return "2";
            case "46003": case "46005": case "46011":
                return "3";
            default:
                return null;
        }
    }

    public void preLogin(Activity activity, PreLoginCallback callback) {
        if (f.a == null) {
            callback.onPreLoginFailure("init has not succeeded");
        } else if (getOperatorType(activity) == null) {
            callback.onPreLoginFailure(NO_SIM);
        } else {
            callback.onPreLoginSuccess();
        }
    }

    /** Shows the auth page, then answers as a user who taps the login button. */
    public void login(Activity activity, TokenCallback callback, UIConfigBuild config) {
        closeOauthPage();
        this.callback = callback;
        this.config = config;
        page = config.authContentView;
        activity.addContentView(page, new ViewGroup.LayoutParams(-1, -1));
        String type = getOperatorType(activity);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (this.callback != callback) {
                return;
            }
            if (type == null) {
                callback.onTokenFailureResult(NO_SIM);
            } else if (!config.protocolSelected) {
                callback.onLoginClick(activity, null);
            } else {
                callback.onLoginClick(activity, new JSONObject(Map.of("operatorType", type,
                        "loginBtnText", config.loginBtnText, "privacy", config.privacyContentText)));
                callback.onTokenSuccessResult(UUID.randomUUID().toString(), CARRIERS.get(type));
                if (config.autoClosAuthPage) {
                    closeOauthPage();
                }
            }
        });
    }

    public void onLoginOtherWayListener(int way) {
        if (callback != null) {
            callback.onOtherLoginWayResult();
        }
    }

    public void closeOauthPage() {
        if (page != null && page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        page = null;
        callback = null;
    }

    public static class Keys {
        public String a;
        public String b;
    }
}
