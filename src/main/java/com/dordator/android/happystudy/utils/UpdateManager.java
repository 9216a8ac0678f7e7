/*
 * Checks for an app update in three steps: CheckVersion posts to the given URL and parses the
 * reply, askUpdate shows a dialog with the installed and offered version names, and download
 * fetches the APK into the external cache and hands it to the package installer. The prompt
 * appears only when the server's versionCode is strictly greater than the installed one; an equal
 * or lower code does nothing. The constructor's context serves the package lookup, while the ctx
 * passed to CheckVersion carries the dialogs, toasts and installer start.
 */
package com.dordator.android.happystudy.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.LogUtil;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.http.HttpUtils;
import com.dordator.android.http.ResponseInfo;
import com.dordator.android.http.callback.RequestCallBack;
import com.dordator.android.http.exception.HttpException;

import java.io.File;

/**
 * 检查新版本：VERSION_CHECK 回复 data 为 {versionCode, versionName, url, content}（url 为相对路径时在
 * BASE_IMAGE_PATH 下）。服务器的 versionCode 大于已安装的才询问是否更新，确认后下载安装包并交给安装程序。
 */
public class UpdateManager {

    private final Context context;

    public UpdateManager(Context context) {
        this.context = context;
    }

    public void CheckVersion(final Context ctx, String url) {
        HttpUtil.post(ctx, url, null, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                JSONObject data = JSON.parseObject(result);
                // A missing versionCode reads as 0 through getIntValue and so never prompts;
                // server 12 against installed 11 prompts, 11 against 11 does not.
                if (data != null && data.getIntValue("versionCode") > installedVersion().versionCode) {
                    askUpdate(ctx, data);
                }
            }

            @Override
            public void complete(String result) {
            }
        });
    }

    /**
     * The app's own package is always installed, so NameNotFoundException cannot occur in practice
     * and is rethrown unchecked instead of being declared.
     */
    private PackageInfo installedVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void askUpdate(final Context ctx, final JSONObject data) {
        String message = "当前版本 " + installedVersion().versionName + "，最新版本 " + data.getString("versionName");
        // The release notes are optional and go on a new line under the version line.
        if (data.getString("content") != null) {
            message += "\n" + data.getString("content");
        }
        new AlertDialog.Builder(ctx)
                .setTitle("发现新版本")
                .setMessage(message)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // url must be present; one not starting with "http" is taken as relative,
                        // e.g. "apk/app.apk" becomes BASE_IMAGE_PATH + "apk/app.apk".
                        String apk = data.getString("url");
                        download(ctx, apk.startsWith("http") ? apk : UrlConfig.BASE_IMAGE_PATH + apk);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private void download(final Context ctx, String apkUrl) {
        final ProgressDialog progress = new ProgressDialog(ctx);
        progress.setMessage("正在下载新版本……");
        // Not cancelable, so the dialog stays up until one of the download callbacks dismisses it.
        progress.setCancelable(false);
        progress.show();
        // A fixed file name means each download overwrites the previous package in the external
        // cache.
        File target = new File(ctx.getExternalCacheDir(), "happystudy_update.apk");
        new HttpUtils().download(apkUrl, target.getPath(), new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                progress.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(responseInfo.result), "application/vnd.android.package-archive");
                // NEW_TASK lets ctx start the installer even when it is not an Activity; the Uri
                // is the downloaded file with the APK MIME type.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ctx.startActivity(intent);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtil.e("update download: " + msg, error);
                progress.dismiss();
                Toast.makeText(ctx, "下载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
