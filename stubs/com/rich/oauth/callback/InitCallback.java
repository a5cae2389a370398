// Stand-in for the com.rich.oauth carrier login SDK, a sign-in service no registry here serves.
package com.rich.oauth.callback;

public interface InitCallback {
    void onInitSuccess();

    void onInitFailure(String error);
}
