// Stand-in for the com.cmic.sso carrier login SDK, a sign-in service that no registry here serves.
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import com.rich.oauth.core.RichAuth;
import java.util.Map;
import org.json.JSONObject;

public class AuthnHelper {
    private static final AuthnHelper INSTANCE = new AuthnHelper();
    private Context context;

    public static AuthnHelper getInstance(Context context) {
        INSTANCE.context = context;
        return INSTANCE;
    }

    /** operatorType: "0" none, else as RichAuth.getOperatorType; networkType: "0" none, "1" mobile data, "2" wifi. */
    @SuppressWarnings("deprecation")
    public JSONObject getNetworkType(Context context) {
        NetworkInfo info = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        String network = info == null || !info.isConnected() ? "0"
                : info.getType() == ConnectivityManager.TYPE_WIFI ? "2" : "1";
        String operator = RichAuth.getInstance().getOperatorType(context);
        return new JSONObject(Map.of("operatorType", operator == null ? "0" : operator, "networkType", network));
    }

    /** Answers later on the main thread: code 0 for success. */
    public void getPhoneInfo(String appId, String appKey, PhoneInfoListener listener) {
        String operator = RichAuth.getInstance().getOperatorType(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appId == null || appId.isEmpty()) {
                listener.onResult(1, new JSONObject(Map.of("desc", "appId is missing: init first")));
            } else if (operator == null) {
                listener.onResult(2, new JSONObject(Map.of("desc", RichAuth.NO_SIM)));
            } else {
                listener.onResult(0, new JSONObject(Map.of("desc", "success", "operatorType", operator)));
            }
        });
    }

    public interface PhoneInfoListener {
        void onResult(int code, JSONObject result);
    }
}
