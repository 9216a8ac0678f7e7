package com.dordator.android.happystudy.activitys.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.happystudy.AppTest;
import com.dordator.android.happystudy.activitys.main.MainActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;



import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the profile, children and family-group jobs' tests. */
public abstract class FamilyTest extends AppTest {

    protected static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The main screen on the tab 我的, as a user signed in with this phone sees it. */
    protected static MainActivity meTab(String phone) throws Exception {
        return meTab((MainActivity) follow(signIn(phone, "123456")));
    }

    /** A main screen turned to the tab 我的. */
    protected static MainActivity meTab(MainActivity main) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    protected static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /** The row at a position of one of the app's list views, laid out as on a screen. */
    protected static View item(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1 << 14, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The first row showing a text, or null. */
    protected static View row(RecyclerView rv, String text) {
        for (int i = 0; i < count(rv); i++) {
            if (texts(item(rv, i)).toString().contains(text)) return item(rv, i);
        }
        return null;
    }

    /** The tapped entry of a sheet of choices (IosDialog) by its text. */
    protected static void choose(String entry) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, entry, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.get(0).performClick());
    }

    /** Takes or picks a picture, crops it, and returns the cropped image's bytes. */
    protected static byte[] cropPhoto(Activity detail, int button, boolean camera, int rgb) throws Exception {
        click(detail, button);
        choose(camera ? "拍照" : "选择照片");
        Intent source = nextStarted(detail);
        Intent data = null;
        if (camera) {
            writeImage(new File(((Uri) source.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 0x808080);
        } else {
            File picked = new File(detail.getCacheDir(), "gallery/" + rgb + ".png");
            writeImage(picked, 0x808080);
            data = new Intent().setData(Uri.fromFile(picked));
        }
        shadowOf(detail).receiveResult(source, Activity.RESULT_OK, data);
        Intent crop = nextStarted(detail);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        byte[] cropped = writeImage(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), rgb);
        shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent());
        return cropped;
    }

    /** What the QR code shown in an ImageView says. */
    protected static JSONObject qr(ImageView view) throws Exception {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return JSON.parseObject(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText());
    }

    /** Hands the result of a finished screen back to the screen that started it for result. */
    protected static void giveBack(Activity starter, Intent started, Activity finished) {
        shadowOf(starter).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
