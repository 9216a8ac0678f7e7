/*
 * Static wrappers that send form requests through one shared HttpUtils client and report the reply
 * through the Ok callback. Each method adds its credentials to params, logs the URL and sends the
 * request asynchronously. When the reply arrives, success receives the payload only if the reply's
 * status is 200, and complete("") follows any parsed reply. A transport failure gives complete
 * with the network error text, and success is not called. Token-based methods read a ResultModel
 * reply (state/data), while the key-based getPosts variants read a meta.code/response JSON object.
 * The activity and fragment overloads also show and hide a loading dialog and show toasts; the
 * others have no UI apart from one failure toast.
 */
package com.dordator.android.happystudy.base.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.LogUtil;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.BaseAppFragment;
import com.dordator.android.happystudy.base.ResultModel;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.http.HttpUtils;
import com.dordator.android.http.ResponseInfo;
import com.dordator.android.http.callback.RequestCallBack;
import com.dordator.android.http.client.HttpRequest;
import com.dordator.android.http.exception.HttpException;

public class HttpUtil {

    /**
     * The client is built with 20000 and shared by every method here. The NoProgress variants call
     * configCurrentHttpCacheExpiry(0) on this same instance before they send.
     */
    static  HttpUtils httpUtils = new HttpUtils(20000);

    /**
     * Posts with token and version and shows no dialog or toast. The activity is not used for UI
     * here.
     */
    public static void post(final Activity activity,String urlString, EGRequestParams params, final Ok onOk){

         // A null params is replaced so the credentials can always be added. Otherwise the
         // caller's own params object receives the extra fields.
         if(params==null){
             params=new EGRequestParams();
         }
        params.addBodyParameter("token", UrlConfig.API_TOKEN);
        params.addBodyParameter("version",UrlConfig.API_VERSION);
        Log.i("post", urlString);
        try {
           httpUtils.send(HttpRequest.HttpMethod.POST,
                    urlString,
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            super.onStart();

                        }


                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            LogUtil.d(responseInfo.result);
                            ResultModel baseModel= JSON.parseObject(responseInfo.result,ResultModel.class);
                            // Only state 200 passes data to success. Any other state is dropped
                            // quietly, and the server message is not shown.
                            if(baseModel.getState()==200){
                                onOk.success(baseModel.getData());
                            }

                                // complete("") runs after both the success path and a non-200
                                // state, so an empty error string does not mean success was
                                // called.
                                onOk.complete("");
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            LogUtil.e(s,new Throwable(e));
                            // On a transport failure only complete runs, with the network error
                            // text, and success is never called.
                            onOk.complete("网络错误");
                        }

                    });


        }catch (Exception ex){
            // This catch only sees exceptions thrown while send itself runs. Ok is not called
            // here, so the caller gets neither success nor complete.
            LogUtil.e(ex.getMessage());
        }
    }


    /**
     * Same flow as the Activity overload, for callers that hold only a Context. It shows no UI.
     */
    public static void post(final Context context, String urlString, EGRequestParams params, final Ok onOk){

        if(params==null){
            params=new EGRequestParams();
        }
        params.addBodyParameter("token", UrlConfig.API_TOKEN);
        params.addBodyParameter("version",UrlConfig.API_VERSION);
        Log.i("post", urlString);
        try {
            httpUtils.send(HttpRequest.HttpMethod.POST,
                    urlString,
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            super.onStart();

                        }


                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            LogUtil.d(responseInfo.result);
                            ResultModel baseModel= JSON.parseObject(responseInfo.result,ResultModel.class);
                            if(baseModel.getState()==200){
                                onOk.success(baseModel.getData());
                            }

                            onOk.complete("");
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            LogUtil.e(s,new Throwable(e));
                            onOk.complete("网络错误");
                        }

                    });


        }catch (Exception ex){
            LogUtil.e(ex.getMessage());
        }
    }


    /**
     * Like the plain post, but it also sends the stored user id and runs a loading dialog around
     * the request. It toasts the server's message on a non-200 state and a network error on
     * failure.
     */
    public static void post(final BaseAppActivity activity,String urlString, EGRequestParams params, final Ok onOk){

        if(params==null){
            params=new EGRequestParams();
        }
        params.addBodyParameter("token", UrlConfig.API_TOKEN);
        params.addBodyParameter("version",UrlConfig.API_VERSION);
        // The id is turned into a string by concatenating it with "", whatever type getMyUserId
        // returns.
        params.addBodyParameter("client_user_id",SpfHelper.getInstance(activity).getMyUserId()+"");
        Log.i("post", urlString);
        try {
            httpUtils.send(HttpRequest.HttpMethod.POST,
                    urlString,
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            super.onStart();

                            // The dialog opens when the request starts. Each path below (success,
                            // non-200 state, failure, synchronous exception) closes it again.
                            activity.showLoadingDialog("加载中……");


                        }


                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            LogUtil.d(responseInfo.result);

                            ResultModel baseModel= JSON.parseObject(responseInfo.result,ResultModel.class);
                            if(baseModel.getState()==200){
                                onOk.success(baseModel.getData());
                            }else
                            {

                                   // On a non-200 state the server's own message is toasted and
                                   // success is skipped.
                                   activity.showCustomToast(baseModel.getMessage());
                            }

                            // complete runs before the dialog is dismissed, so the dialog is still
                            // showing while the caller's complete handler runs.
                            onOk.complete("");
                            activity.dismissLoadingDialog();

                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            LogUtil.e(s,new Throwable(e));

                            activity.dismissLoadingDialog();
                            activity.showCustomToast("网络错误!");
                            onOk.complete("网络错误");
                        }

                    });


        }catch (Exception ex){
            // A synchronous send error closes the dialog and toasts a request-failed message, but
            // Ok is not called.
            LogUtil.e(ex.getMessage());
            activity.dismissLoadingDialog();
            activity.showCustomToast("请求失败……");
        }
    }

    /**
     * Fragment version of the dialog-driven post. Unlike the BaseAppActivity overload, it does not
     * add client_user_id.
     */
    public static void post(final BaseAppFragment fragment,String urlString, EGRequestParams params, final Ok onOk){

        if(params==null){
            params=new EGRequestParams();
        }
        params.addBodyParameter("token", UrlConfig.API_TOKEN);
        params.addBodyParameter("version",UrlConfig.API_VERSION);
        Log.i("post", urlString);
        try {
            httpUtils.send(HttpRequest.HttpMethod.POST,
                    urlString,
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            super.onStart();

                            fragment.showLoadingDialog("加载中……");


                        }


                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            LogUtil.d(responseInfo.result);

                            ResultModel baseModel= JSON.parseObject(responseInfo.result,ResultModel.class);
                            if(baseModel.getState()==200){
                                onOk.success(baseModel.getData());
                            }else
                            {

                                fragment.showCustomToast(baseModel.getMessage());
                            }

                            onOk.complete("");
                            fragment.dismissLoadingDialog();

                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            LogUtil.e(s,new Throwable(e));

                            fragment.dismissLoadingDialog();
                           fragment.showCustomToast("网络错误!");
                            onOk.complete("网络错误");
                        }

                    });


        }catch (Exception ex){
            LogUtil.e(ex.getMessage());
            fragment.dismissLoadingDialog();
            fragment.showCustomToast("请求失败……");
        }
    }
    /**
     * Despite its name this sends a POST. It sends the app_key string resource as "key" instead of
     * token and version, and reads the reply's meta/response envelope like the other key-based
     * variants.
     */
    public static void getPosts(final BaseAppActivity activity,String urlString, EGRequestParams params, final Ok onOk){

        if(params==null){
            params=new EGRequestParams();
        }
        // Only the app key is added; no token, version or user id is sent.
        params.addBodyParameter("key", activity.getString(R.string.app_key));
        Log.i("post", urlString);
        try {
            httpUtils.send(HttpRequest.HttpMethod.POST,
                    urlString,
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            super.onStart();

                            activity.showLoadingDialog("加载中……");


                        }


                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            LogUtil.d(responseInfo.result);
                            JSONObject obj= JSON.parseObject(responseInfo.result);
                            // A reply with no meta object or no code field throws
                            // NullPointerException here, inside the callback, because of the
                            // unboxing or the null object.
                            if(obj.getJSONObject("meta").getInteger("code")==200){
                                // getString on the nested response value gives its JSON text, so
                                // callers must parse it again themselves.
                                onOk.success(obj.getString("response"));
                            }else
                            {
                                // Any non-200 code shows the same generic failure toast; the
                                // server's details are not shown.
                                activity.showCustomToast("获取失败!");
                            }

                            onOk.complete("");
                            activity.dismissLoadingDialog();

                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            LogUtil.e(s,new Throwable(e));

                            activity.dismissLoadingDialog();
                            activity.showCustomToast("网络错误!");
                            onOk.complete("网络错误");
                        }

                    });

    }catch (Exception ex){
            LogUtil.e(ex.getMessage());
            activity.dismissLoadingDialog();
            activity.showCustomToast("请求失败……");
        }

    }

    /**
     * Same handling as the BaseAppActivity getPosts, but this fragment overload sends a GET rather
     * than a POST.
     */
    public static void getPosts(final BaseAppFragment fragment,String urlString, EGRequestParams params, final Ok onOk){

        if(params==null){
            params=new EGRequestParams();
        }
        params.addBodyParameter("key", fragment.getString(R.string.app_key));
        Log.i("post", urlString);
        try {
            // Sends a GET with params that were filled through addBodyParameter.
            httpUtils.send(HttpRequest.HttpMethod.GET, urlString, params, new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            super.onStart();

                            fragment.showLoadingDialog("加载中……");


                        }


                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            LogUtil.d(responseInfo.result);
                            JSONObject obj= JSON.parseObject(responseInfo.result);

                            if(obj.getJSONObject("meta").getInteger("code")==200){
                                onOk.success(obj.getString("response"));
                            }else
                            {
                                fragment.showCustomToast("获取失败!");
                            }

                            onOk.complete("");
                            fragment.dismissLoadingDialog();

                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            LogUtil.e(s,new Throwable(e));

                            fragment.dismissLoadingDialog();
                            fragment.showCustomToast("网络错误!");
                            onOk.complete("网络错误");
                        }

                    });

        }catch (Exception ex){
            LogUtil.e(ex.getMessage());
            fragment.dismissLoadingDialog();
            fragment.showCustomToast("请求失败……");
        }

    }

    /**
     * Key-based GET without a loading dialog. Toasts for a non-200 code or a failure still appear
     * through the fragment.
     */
    public static void getPostsNoProgress(final BaseAppFragment fragment,String urlString, EGRequestParams params, final Ok onOk){

        if(params==null){
            params=new EGRequestParams();
        }
        params.addBodyParameter("key", fragment.getString(R.string.app_key));
        Log.i("post", urlString);
        try {
            // Sets a cache expiry of 0 on the shared client before this request.
            httpUtils.configCurrentHttpCacheExpiry(0);
            httpUtils.send(HttpRequest.HttpMethod.GET, urlString, params, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    super.onStart();


                }


                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    LogUtil.d(responseInfo.result);
                    JSONObject obj= JSON.parseObject(responseInfo.result);

                    if(obj.getJSONObject("meta").getInteger("code")==200){
                        onOk.success(obj.getString("response"));
                    }else
                    {
                        fragment.showCustomToast("获取失败!");
                    }

                    // complete("") follows both outcomes of the code check, as in the dialog
                    // variants.
                    onOk.complete("");


                }

                @Override
                public void onFailure(HttpException e, String s) {
                    LogUtil.e(s,new Throwable(e));


                    fragment.showCustomToast("网络错误!");
                    // success is never called on a transport failure; only the error text reaches
                    // complete.
                    onOk.complete("网络错误");
                }

            });

        }catch (Exception ex){
            LogUtil.e(ex.getMessage());

            // Ok is not called when send throws synchronously.
            fragment.showCustomToast("请求失败……");
        }

    }

    /**
     * Activity counterpart of the fragment getPostsNoProgress, with the same cache setting, GET
     * method and toasts.
     */
    public static void getPostsNoProgress(final BaseAppActivity activity,String urlString, EGRequestParams params, final Ok onOk){

        if(params==null){
            params=new EGRequestParams();
        }
        params.addBodyParameter("key", activity.getString(R.string.app_key));
        Log.i("post", urlString);
        try {
            // Same cache expiry of 0, set on the shared client.
            httpUtils.configCurrentHttpCacheExpiry(0);
            httpUtils.send(HttpRequest.HttpMethod.GET, urlString, params, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    super.onStart();


                }


                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    LogUtil.d(responseInfo.result);
                    JSONObject obj = JSON.parseObject(responseInfo.result);

                    // The same meta.code check as the other key-based methods, so a reply without
                    // meta or code also throws here.
                    if (obj.getJSONObject("meta").getInteger("code") == 200) {
                        onOk.success(obj.getString("response"));
                    } else {
                        activity.showCustomToast("获取失败!");
                    }

                    onOk.complete("");


                }

                @Override
                public void onFailure(HttpException e, String s) {
                    LogUtil.e(s, new Throwable(e));


                    activity.showCustomToast("网络错误!");
                    onOk.complete("网络错误");
                }

            });

        } catch (Exception ex) {
            LogUtil.e(ex.getMessage());

            // Only the toast is shown, and the Ok callback gets no complete.
            activity.showCustomToast("请求失败……");
        }
    }

    /**
     * Token/version POST with no UI reference at all, so nothing is shown on any outcome. Results
     * reach the caller only through Ok.
     */
    public static void postNoProcess(String urlString, EGRequestParams params, final Ok onOk){

        if(params==null){
            params=new EGRequestParams();
        }
        params.addBodyParameter("token", UrlConfig.API_TOKEN);
        params.addBodyParameter("version",UrlConfig.API_VERSION);
        Log.i("post", urlString);
        try {
            httpUtils.send(HttpRequest.HttpMethod.POST,
                    urlString,
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            super.onStart();

                        }


                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            LogUtil.d(responseInfo.result);
                            ResultModel baseModel= JSON.parseObject(responseInfo.result,ResultModel.class);
                            if(baseModel.getState()==200){
                                onOk.success(baseModel.getData());
                            }

                            onOk.complete("");
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            // The failure details are neither logged nor passed on; the caller
                            // only gets the fixed network error text.
                            onOk.complete("网络错误");
                        }

                    });


        }catch (Exception ex){
            LogUtil.e(ex.getMessage());
        }
    }

    /**
     * Same flow as postNoProcess, but on a transport failure it also shows a short Toast through
     * the given Context.
     */
    public static void postLoginNoProcess(final Context context,String urlString, EGRequestParams params, final Ok onOk){
        if(params==null){
            params=new EGRequestParams();
        }
        params.addBodyParameter("token", UrlConfig.API_TOKEN);
        params.addBodyParameter("version",UrlConfig.API_VERSION);
        Log.i("post", urlString);
        try {
            httpUtils.send(HttpRequest.HttpMethod.POST,
                    urlString,
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            super.onStart();

                        }


                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            LogUtil.d(responseInfo.result);
                            ResultModel baseModel= JSON.parseObject(responseInfo.result,ResultModel.class);
                            if(baseModel.getState()==200){
                                onOk.success(baseModel.getData());
                            }

                            onOk.complete("");
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            // The Toast is shown before complete is called. A non-200 state shows
                            // no toast here.
                            Toast.makeText(context, "网络错误!", Toast.LENGTH_SHORT).show();
                            onOk.complete("网络错误");
                        }

                    });


        }catch (Exception ex){
            LogUtil.e(ex.getMessage());
        }

    }

    /**
     * Result callback shared by every method above. For a parsed reply with status 200, success
     * comes first and then complete(""). Any other parsed reply gets only complete(""), and a
     * transport failure gets only complete with the network error text.
     */
    public static interface  Ok{
        /**
         * 成功
         * @param content
         */
        public void  success(String content);

        /**
         * 结束
         * @param error 错误信息
         */
        public void  complete(String error);
    }


}
