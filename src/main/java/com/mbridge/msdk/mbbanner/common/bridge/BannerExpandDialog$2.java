/*
 * Once a page finishes loading, this web view client runs the injected script from
 * InjectedScriptProvider in that page, then calls BannerExpandDialog.onJsInjected with the dialog
 * it was built for.
 */
package com.mbridge.msdk.mbbanner.common.bridge;

import android.os.Build;
import android.webkit.WebView;

import com.mbridge.msdk.core.script.InjectedScriptProvider;
import com.mbridge.msdk.mbsignalcommon.webview.SignalWebViewClient;

final class BannerExpandDialog$2 extends SignalWebViewClient {
    final BannerExpandDialog dialog;

    @Override
    public final void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        StringBuilder loadClickScript = new StringBuilder();
        // The javascript: prefix is what lets loadUrl run the text as script.
        loadClickScript.append("javascript:");
        loadClickScript.append(InjectedScriptProvider.getInstance().getScript());
        String script = loadClickScript.toString();
        // Older WebViews run the script as a javascript: URL
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            webView.loadUrl(script);
        } else {
            webView.evaluateJavascript(script, new BannerExpandDialog$2$1(this));
        }
        // This runs right after the script is submitted, and evaluateJavascript returns before the
        // script finishes.
        BannerExpandDialog.onJsInjected(this.dialog);
    }

    BannerExpandDialog$2(BannerExpandDialog dialog) {
        this.dialog = dialog;
    }
}
