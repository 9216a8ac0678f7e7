package com.dordator.android.happystudy.activitys.comm;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.qrcode.ScanListener;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫一扫：相机预览帧交给 zxing 解码，没有二维码的帧继续扫描；PersionQRcodeActivity 的二维码打开对应详情页。
 */
@ContentView(R.layout.activity_common_scan)
public class CommonScanActivity extends BaseAppActivity implements ScanListener, SurfaceHolder.Callback, Camera.PreviewCallback {
    @ViewInject(R.id.surfaceView)
    private SurfaceView surfaceView;

    private SurfaceHolder holder;
    private Camera camera;
    private Camera.Size size;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void init() {
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    /**
     * 预览只能在 surface 就绪后开始，所以在 surfaceChanged 与 onResume 两处尝试
     */
    private void openCamera() {
        if (camera != null || holder == null) {
            return;
        }
        try {
            camera = Camera.open();
            size = camera.getParameters().getPreviewSize();
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            closeCamera();
            scanError(e);
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            closeCamera();
            scanResult(result, null);
        } catch (ReaderException e) {
            // 这一帧没有可识别的二维码，等下一帧
        } finally {
            reader.reset();
        }
    }

    @Override
    public void scanResult(Result rawResult, Bundle bundle) {
        try {
            JSONObject code = JSON.parseObject(rawResult.getText());
            if (CommHtmlActivity.skipToMainByQRCODE(this, code.getString("user_id"), code.getString("user_type"))) {
                finish();
                return;
            }
        } catch (Exception e) {
            // 不是本应用的二维码
        }
        showCustomToast("无法识别的二维码：" + rawResult.getText());
        finish();
    }

    @Override
    public void scanError(Exception e) {
        showCustomToast("无法打开相机");
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        holder = surfaceHolder;
        openCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
        closeCamera();
    }
}
