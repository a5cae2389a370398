// Stand-in for the com.rich.oauth carrier login SDK, a sign-in service no registry here serves.
package com.rich.oauth.callback;

public interface PreLoginCallback {
    void onPreLoginSuccess();

    void onPreLoginFailure(String error);
}
