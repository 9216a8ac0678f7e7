package com.dordator.android.happystudy.activitys.comm;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 二维码名片：名字、头像和二维码。二维码内容为 {"user_type":"30","user_id":"12"}，由 CommonScanActivity 读回。
 */
@ContentView(R.layout.activity_persion_qrcode)
public class PersionQRcodeActivity extends BaseAppActivity {
    @ViewInject(R.id.imgHeader)
    private ImageView imgHeader;
    @ViewInject(R.id.txtName)
    private TextView txtName;
    @ViewInject(R.id.imgQRcode)
    private ImageView imgQRcode;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        txtName.setText(bundle.getString("real_name"));
        ImageUtil.ShowHeader(imgHeader, UrlConfig.BASE_IMAGE_PATH + bundle.getString("logo_path"));
        JSONObject code = new JSONObject();
        code.put("user_type", bundle.getString("user_type"));
        code.put("user_id", bundle.getString("user_id"));
        try {
            imgQRcode.setImageBitmap(toBitmap(new QRCodeWriter().encode(code.toJSONString(), BarcodeFormat.QR_CODE, 480, 480)));
        } catch (WriterException e) {
            showCustomToast("二维码生成失败");
        }
    }

    private static Bitmap toBitmap(BitMatrix matrix) {
        int w = matrix.getWidth(), h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
