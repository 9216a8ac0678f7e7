/*
 * Shows a report's feedback web page: init reads report_id from the fragment arguments, appends it
 * with a token and a version to the feedback address, loads that address into the injected
 * WebView, and then turns on JavaScript, lets scripts open windows and hides the built-in zoom
 * controls.
 */
package com.dordator.android.happystudy.fragments;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.base.BaseAppFragment;
import com.dordator.android.happystudy.base.UrlConfig;

@ContentView(R.layout.comm_webview)
public class ReportFragment5 extends BaseAppFragment {


    /**
     * Stays 0 when there are no arguments or the key is absent, and that 0 is then sent as the id.
     */
    private int report_id;
    @ViewInject(R.id.webView)
    private WebView webView;
    private String url;

    @Override
    protected void init(View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            report_id = bundle.getInt("report_id");
        }
        url = UrlConfig.REPORT_FANKUI + "?id=" + report_id + "&token=YOUR_API_TOKEN&version=deverlop-v-1.0.0";
        webView.loadUrl(url);
        WebSettings webSettings = webView.getSettings();
        //使能JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(false);

    }
}
