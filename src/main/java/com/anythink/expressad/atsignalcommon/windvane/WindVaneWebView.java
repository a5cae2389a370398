/*
 * Subclasses WebView without changing any of its behaviour, offering only the single-Context
 * constructor.
 */
package com.anythink.expressad.atsignalcommon.windvane;

import android.content.Context;
import android.webkit.WebView;

/**
 * The SDK's WebView, into which play templates are loaded.
 */
public class WindVaneWebView extends WebView {
    public WindVaneWebView(Context context) {
        super(context);
    }
}
