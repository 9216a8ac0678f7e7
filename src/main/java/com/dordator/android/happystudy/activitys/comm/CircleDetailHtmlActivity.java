/*
 * Shows one circle post as a web page and lets the user comment on it and like or unlike it from
 * native bars under the page. init builds the page address from the post id in the intent and the
 * stored user id, shows a loading dialog while a page loads, and swaps in a bundled error page
 * when loading fails. A layout listener compares view heights to guess whether the soft keyboard
 * is up, and shows either the input bar (viewOpr) or the collapsed bar (viewOpr2). The page
 * reports the starting like state through the yxlFunc bridge, which sets isLike; the like button
 * reads isLike to pick the add or cancel endpoint. Both comment and like reload the page after a
 * successful request.
 */
package com.dordator.android.happystudy.activitys.comm;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.http.EGRequestParams;

@ContentView(R.layout.activity_circle_detail_html)
public class CircleDetailHtmlActivity extends BaseAppActivity {

    /**
     * 跳转页面URL参数
     */
    public static final String URL = "to_url";

    /**
     * Intent extra key under which init reads the post id.
     */
    public static final String ID = "id";

    @ViewInject(R.id.edtContent)
    private EditText edtContent;
    @ViewInject(R.id.rootview)
    private View rootview;
    @ViewInject(R.id.viewOpr)
    private View viewOpr;
    @ViewInject(R.id.viewOpr2)
    private View viewOpr2;


    @ViewInject(R.id.webView)
    private WebView webView;

    /**
     * Page address built in init and reused by errorReload to retry after the error page; it stays
     * null when the intent has no extras.
     */
    private String url;

    @ViewInject(R.id.text_support)
    private TextView text_support;
    private String id;
    /**
     * True when the current user already likes the post. It is set by the page through
     * refreshSupportButton and flipped after each successful like request, and supportClick uses
     * it to choose the endpoint.
     */
    public boolean isLike = false;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString(ID);
            // For example, id "12" and user id 7 give CIRCLE_DETAIL_HTML + "?id=12&user_id=7".
            url = UrlConfig.CIRCLE_DETAIL_HTML + "?id=" + id + "&user_id=" + SpfHelper.getInstance(this).getMyUserId();
        }


        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes AndroidJavaScript to page scripts as yxlFunc; this only works because JavaScript
        // was enabled on the line before.
        webView.addJavascriptInterface(new AndroidJavaScript(this), "yxlFunc");
        webView.setWebViewClient(new WebViewClient() {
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


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Replaces the failing page with the bundled error page, which can call
                // yxlFunc.errorReload to load url again.
                view.loadUrl("file:///android_asset/error.html");
            }
        });

        webView.loadUrl(url);

        rootview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Window height minus root view height grows when the keyboard shrinks the layout.
                // Above 400 px the keyboard counts as shown: 1920 - 1100 = 820 shows the input
                // bar, while 1920 - 1850 = 70 shows the collapsed bar.
                int heightDiff = rootview.getRootView().getHeight() - rootview.getHeight();
                //软键盘弹出
                if (heightDiff > 400) {
                    viewOpr2.setVisibility(View.GONE);
                    viewOpr.setVisibility(View.VISIBLE);
                } else {
                    viewOpr2.setVisibility(View.VISIBLE);
                    viewOpr.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Posts the typed text as a comment_type "0" record for this post, together with the user's
     * stored id, logo, name and messaging id. When the text is empty, no request is sent.
     */
    @Event(R.id.btnComment)
    private void commentClick(View view) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("mood_id", id);
        para.addBodyParameter("comment_type", "0");
        para.addBodyParameter("add_user_id", "" + SpfHelper.getInstance(this).getMyUserId());
        para.addBodyParameter("user_logo", SpfHelper.getInstance(this).getLogoPath());
        para.addBodyParameter("user_name", SpfHelper.getInstance(this).getRealName());
        para.addBodyParameter("user_arrownock_id", SpfHelper.getInstance(this).getUserArrownockId());

        String strContent = edtContent.getText().toString();
        if (!StringUtils.isEmpty(strContent)) {
            para.addBodyParameter("content", strContent);
            HttpUtil.post(this, UrlConfig.CIRCLE_COMMINT, para, new HttpUtil.Ok() {
                @Override
                public void success(String str) {
                    // On success, collapses the input bar, clears the field and reloads so the
                    // page shows the new comment.
                    viewOpr2.setVisibility(View.VISIBLE);
                    viewOpr.setVisibility(View.GONE);
                    edtContent.setText("");
                    webView.reload();
                }

                @Override
                public void complete(String str) {

                }
            });
        }


    }

    /**
     * Opens the input bar, focuses the field and toggles the soft keyboard. Once the keyboard is
     * up, the layout listener keeps viewOpr shown.
     */
    @Event(R.id.viewOpr2)
    private void viewOpr2Click(View view) {
        viewOpr2.setVisibility(View.GONE);
        viewOpr.setVisibility(View.VISIBLE);

        edtContent.setFocusable(true);
        edtContent.setFocusableInTouchMode(true);
        edtContent.requestFocus();

        InputMethodManager inputManager = (InputMethodManager) edtContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Sends the same fields as a comment but with comment_type "1" and content built from the
     * user's name. The request goes to CIRCLE_CANCEL when isLike is true and to CIRCLE_COMMINT
     * otherwise, so one set of parameters either adds or removes the like.
     */
    @Event(R.id.viewSupport)
    private void supportClick(View view) {


        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("mood_id", id);
        para.addBodyParameter("comment_type", "1");
        para.addBodyParameter("add_user_id", "" + SpfHelper.getInstance(this).getMyUserId());
        para.addBodyParameter("user_logo", SpfHelper.getInstance(this).getLogoPath());
        para.addBodyParameter("user_name", SpfHelper.getInstance(this).getRealName());
        para.addBodyParameter("user_arrownock_id", SpfHelper.getInstance(this).getUserArrownockId());

        String url;
        if (isLike) {
            url = UrlConfig.CIRCLE_CANCEL;
        } else {
            url = UrlConfig.CIRCLE_COMMINT;
        }
        para.addBodyParameter("content", SpfHelper.getInstance(this).getRealName() + "觉得赞");

        HttpUtil.post(this, url, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // The flag and label change only inside the success callback, so they follow the
                // last state the server accepted; the reload then refreshes the page's own count.
                if (!isLike) {
                    text_support.setText(" 取消");
                    isLike = true;
                } else {
                    text_support.setText(" 点赞");
                    isLike = false;
                }
                webView.reload();
            }

            @Override
            public void complete(String str) {

            }
        });

    }

    /**
     * 供页面JS调用的接口
     */
    class AndroidJavaScript {
        /**
         * Stored context passed in by init.
         */
        Context c;

        public AndroidJavaScript(Context c) {
            this.c = c;
        }

        /**
         * Type "1" marks the post as liked, and any other non-empty value marks it as not liked;
         * null or "" changes nothing. The update is posted to the main looper because the views
         * may only be touched there.
         */
        @JavascriptInterface
        public void refreshSupportButton(final String type) {
            if (type != null && !type.equals("")) {
                // JS回调不在主线程，界面更新需切回主线程
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (type.equals("1")) {
                            isLike = true;
                            text_support.setText(" 取消");
                        } else {
                            isLike = false;
                            text_support.setText(" 点赞");
                            isLike = false;
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void errorReload() {
            // WebView must be used from the main thread, so the reload is posted there; nothing
            // happens when url was never built.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (url != null) {
                        webView.loadUrl(url);
                    }

                }
            });

        }

    }
}
