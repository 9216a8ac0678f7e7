/*
 * Hosts a web page named by the intent's to_url extra and lets page scripts drive native
 * navigation through the yxlFunc bridge. init hides the toolbar for help-page addresses, shows a
 * loading dialog between page start and finish, keeps every link inside this WebView and switches
 * to a bundled error page on failure. Bridge calls can open teacher, student, parent or circle
 * detail screens, fetch a record's images and open them in ImageBrowserActivity, close this
 * screen, or route a scanned code through skipToMainByQRCODE. skipToMainByQRCODE is static so
 * other screens can call it with their own activity.
 */
package com.dordator.android.happystudy.activitys.comm;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.mail.TeacherDetailActivity;
import com.dordator.android.happystudy.activitys.study.ParentDetailActivity;
import com.dordator.android.happystudy.activitys.study.StudentDetailActivity;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.Helper;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;

import java.util.ArrayList;

/**
 * WEB页
 */
@ContentView(R.layout.activity_comm_html)
public class CommHtmlActivity extends BaseAppActivity {
    @ViewInject(R.id.webView)
    private WebView webView;

    /**
     * Address read from the intent; errorReload loads it again after the error page.
     */
    private String url;

    /**
     * 跳转页面URL参数
     */
    public static final String URL = "to_url";

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString(URL);
            // indexOf != -1 is a substring test, so any address containing "teahelp" or "parhelp"
            // runs without the toolbar.
            if((url.indexOf("teahelp")!=-1)||(url.indexOf("parhelp")!=-1)){
                hideToolBar();
            }
        }


        webView.getSettings().setJavaScriptEnabled(true);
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
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing it to the system.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {


                view.loadUrl("file:///android_asset/error.html");
            }
        });

        webView.loadUrl(url);
    }


    /**
     * Posts the record id to APP_GET_ONEGROWTH. The response's image_path field holds a JSON array
     * written as a string, and its items are turned into an ArrayList so they can go into a Bundle
     * as Serializable.
     */
    private void getdata(String id) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", id);
        HttpUtil.post(this, UrlConfig.APP_GET_ONEGROWTH, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                String image_path = JSON.parseObject(str).getString("image_path");
                // image_path is a string field holding JSON, so it needs a second parse to become
                // an array.
                JSONArray images = JSON.parseArray(image_path);
                Bundle bundle = new Bundle();
                ArrayList<String> imgList = Helper.getList(images);
                bundle.putSerializable("images", imgList);

                // Opens the image browser only after the data has arrived, from inside the success
                // callback.
                startActivity(ImageBrowserActivity.class, "相册", bundle);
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
        Context c;

        public AndroidJavaScript(Context c) {
            this.c = c;
        }

        @JavascriptInterface
        public void errorReload() {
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

        /**
         * Teacher, student and parent openers pass the page's numeric id with fromType 2 to their
         * detail screens.
         */
        @JavascriptInterface
        public void showTeacherDetail(int id) {
            Bundle b = new Bundle();
            b.putInt("id", id);
            b.putInt("fromType", 2);
            startActivity(TeacherDetailActivity.class, "老师详情", b);
        }

        @JavascriptInterface
        public void showChildrenDetail(int id) {
            Bundle b = new Bundle();
            b.putInt("id", id);
            b.putInt("fromType", 2);
            startActivity(StudentDetailActivity.class, "宝贝详情", b);
        }

        @JavascriptInterface
        public void showParentDetail(int id) {
            Bundle b = new Bundle();
            b.putInt("id", id);
            b.putInt("fromType", 2);
            startActivity(ParentDetailActivity.class, "个人资料", b);
        }

        @JavascriptInterface
        public void showCycleDetail(String id) {
            Bundle bundle = new Bundle();
            // The "id" key matches CircleDetailHtmlActivity.ID; concatenating with "" turns a null
            // id into the text "null".
            bundle.putString("id", "" + id);
            startActivity(CircleDetailHtmlActivity.class, "圈子详情", bundle);
        }

        @JavascriptInterface
        public void showPictures(String id) {
            // Only starts the request; the image browser opens later from getdata's success
            // callback.
            getdata(id);
        }

        @JavascriptInterface
        public void returnBack() {
            ((CommHtmlActivity)c).finish();
        }

        /**
         * 扫描跳转
         */
        @JavascriptInterface
        public void skipToMainByQRCODE(String id, String type) {
            // Uses the outer activity for navigation; the boolean result is ignored here.
            CommHtmlActivity.skipToMainByQRCODE(CommHtmlActivity.this, id, type);
        }
    }

    /**
     * 扫描跳转：30 老师、40 家长、50 学生的详情页，页面 JS 与 CommonScanActivity 共用。没有对应页面的类型返回 false。
     */
    static boolean skipToMainByQRCODE(BaseAppActivity act, String id, String type) {
                // Integer.parseInt throws NumberFormatException for non-numeric type or id, so
                // callers must pass digit strings. For example, type "40" with id "15" opens
                // ParentDetailActivity with id 15 and returns true, while type "60" returns false.
                // The student case puts from 0, where the other two cases put fromType 2.
                switch (Integer.parseInt(type)) {
                    // 教师
                    case 30:

                        Bundle b = new Bundle();
                        b.putInt("id", Integer.parseInt(id));
                        b.putInt("fromType", 2);
                        act.startActivity(TeacherDetailActivity.class, "扫描信息", b);
                        break;

                    // 家长
                    case 40:
                        Bundle b1 = new Bundle();
                        b1.putInt("id", Integer.parseInt(id));
                        b1.putInt("fromType", 2);
                        act.startActivity(ParentDetailActivity.class, "扫描信息", b1);

                        break;

                    // 学生
                    case 50:
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", Integer.parseInt(id));
                        bundle.putInt("from", 0);
                        act.startActivity(StudentDetailActivity.class, "扫描信息", bundle);
                        break;

                    default:
                        return false;
                }
                return true;
    }


    /**
     * Binds imgImage from the item layout; click does nothing, and long-click returns false, so
     * the event is not consumed.
     */
    private class PhotoViewHolder extends BaseViewHolder {

        private ImageView imgImage;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imgImage = (ImageView) itemView.findViewById(R.id.imgImage);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

}
