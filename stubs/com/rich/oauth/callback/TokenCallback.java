// Stand-in for the com.rich.oauth carrier login SDK, a sign-in service no registry here serves.
package com.rich.oauth.callback;

import android.content.Context;
import org.json.JSONObject;

public interface TokenCallback {
    void onBackPressedListener();

    /** The login button was tapped; jsonObject is null when the protocol is not selected. */
    void onLoginClick(Context context, JSONObject jsonObject);

    void onOtherLoginWayResult();

    void onTokenFailureResult(String error);

    void onTokenSuccessResult(String token, String carrier);
}
