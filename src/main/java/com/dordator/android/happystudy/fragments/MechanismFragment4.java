/*
 * Shows an organization's photo page in a WebView by loading ORG_PHOTO_HTML with the organization
 * id from the fragment arguments as the "id" query parameter. JavaScript is enabled, and a
 * WebViewClient shows a loading dialog when a page starts and dismisses it when the page finishes.
 */
package com.dordator.android.happystudy.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.base.BaseAppFragment;
import com.dordator.android.happystudy.base.UrlConfig;

@ContentView(R.layout.fragment_mechanism_4)
public class MechanismFragment4 extends BaseAppFragment {



    @ViewInject(R.id.webView)
    private WebView webView;

    private int orgId;

    @Override
    protected void init(View view) {


        // Without arguments orgId stays 0 and the URL is built with id=0.
        Bundle bundle = getArguments();
        if(bundle!=null)
        {
            orgId = bundle.getInt("id");
        }

        webView.getSettings().setJavaScriptEnabled(true);
        // The client is installed before loadUrl so its start and finish callbacks also cover the
        // first page.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                showLoadingDialog("加载中！");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                dismissLoadingDialog();
            }
        });

        webView.loadUrl(UrlConfig.ORG_PHOTO_HTML+ "?id="+ orgId);


    }


}
