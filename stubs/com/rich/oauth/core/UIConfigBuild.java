// Stand-in for the com.rich.oauth carrier login SDK, a sign-in service no registry here serves.
package com.rich.oauth.core;

import android.view.View;

/** The auth page's settings. */
public class UIConfigBuild {
    public String loginBtnText;
    public String privacyContentText;
    public boolean protocolSelected;
    public boolean autoClosAuthPage;
    public View authContentView;

    public static class Builder {
        private final UIConfigBuild config = new UIConfigBuild();

        public Builder setLoginBtnText(String text) { config.loginBtnText = text; return this; }
        public Builder setPrivacyContentText(String text) { config.privacyContentText = text; return this; }
        public Builder setProtocolSelected(boolean selected) { config.protocolSelected = selected; return this; }
        public Builder setAutoClosAuthPage(boolean autoClose) { config.autoClosAuthPage = autoClose; return this; }
        public Builder setAuthContentView(View view) { config.authContentView = view; return this; }

        // The page's look and the protocol links, which the privacy text already names: taken and not kept.
        public Builder setProtocol(String name, String url) { return this; }
        public Builder setSecondProtocol(String name, String url) { return this; }
        public Builder setThirdProtocol(String name, String url) { return this; }
        public Builder setStatusBar(int color, boolean lightMode) { return this; }
        public Builder setLoginBtnTextSize(int size) { return this; }
        public Builder setLogBtnOffsetY(int offset) { return this; }
        public Builder setLogBtnMarginLeft(int margin) { return this; }
        public Builder setLogBtnMarginRight(int margin) { return this; }
        public Builder setNumFieldOffsetY(int offset) { return this; }
        public Builder setLoginBtnHight(int height) { return this; }
        public Builder setPrivacyBookSymbol(boolean bookSymbol) { return this; }
        public Builder setFitsSystemWindows(boolean fits) { return this; }
        public Builder setAuthPageWindowMode(boolean windowMode) { return this; }
        public Builder setAuthPageWindowThemeId(int themeId) { return this; }
        public Builder setAuthPageWindowBottom(int bottom) { return this; }

        public UIConfigBuild build() {
            return config;
        }
    }
}
