/*
 * Drives the scanner screen by feeding it built camera preview frames. For each user type, a QR
 * bitmap is taken from the person-code screen, painted into an NV21 frame of the camera's preview
 * size, and passed through the shadow camera's preview callback. The test then checks which detail
 * screen is started and with which id. A blank frame must start nothing and leave the preview
 * running. A code that is not a person's must make the scanner toast its text and close.
 */
package com.dordator.android.happystudy.activitys.comm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.PeopleTest;
import com.dordator.android.happystudy.activitys.mail.TeacherDetailActivity;
import com.dordator.android.happystudy.activitys.main.MainActivity;
import com.dordator.android.happystudy.activitys.study.ParentDetailActivity;
import com.dordator.android.happystudy.activitys.study.StudentDetailActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 扫一扫: camera frames go to the scanner; a person's QR code opens that person's screen. */
public class ScanTest extends PeopleTest {

    /** The QR code PersionQRcodeActivity shows for a person, as its starters pass it. */
    private static Bitmap code(String type, String id) {
        // The name and logo extras only fill the screen; user_type and user_id are what the code
        // carries.
        PersionQRcodeActivity qr = launch(PersionQRcodeActivity.class, extras("real_name", "某人", "logo_path", "seed/x.png", "user_type", type, "user_id", id));
        return ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imgQRcode)).getDrawable()).getBitmap();
    }

    /** An NV21 camera frame of the preview size with the code in its middle (null: a blank frame). */
    private static byte[] frame(Camera.Size size, Bitmap code) {
        // An NV21 frame holds width*height luma bytes followed by half as many interleaved chroma
        // bytes. A 640x480 preview, for example, gives 307200 + 153600 = 460800 bytes.
        byte[] f = new byte[size.width * size.height * 3 / 2];
        // Filling with 128 makes the luma mid grey and the chroma neutral, so a frame left like
        // this carries no pattern to decode.
        Arrays.fill(f, (byte) 128);
        if (code == null) return f;
        // The code is drawn as a centred square whose side is the shorter dimension. For 640x480
        // that gives side 480, x0 80 and y0 0.
        int side = Math.min(size.width, size.height), x0 = (size.width - side) / 2, y0 = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // This is nearest-neighbour sampling: frame column x maps to bitmap column
                // x*codeWidth/side, and rows map the same way.
                int p = code.getPixel(x * code.getWidth() / side, y * code.getHeight() / side);
                // Only the luma plane is written. The low byte of the ARGB pixel is its blue
                // channel, which is thresholded at 128 to pure black or pure white.
                f[(y0 + y) * size.width + x0 + x] = (byte) ((p & 0xff) > 128 ? 255 : 0);
            }
        }
        return f;
    }

    /** Opens the scanner from MainActivity's "+" menu and lets its camera surface come up. */
    private static CommonScanActivity openScanner(MainActivity main) throws Exception {
        // Selecting tb_ss opens a popup, and the scan entry is clicked in the latest popup window
        // the application recorded.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.tb_ss));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_saoyisao).performClick();
        CommonScanActivity scan = follow(nextStarted(main));
        // The preview assertions depend on the activity reacting to this surface event at
        // 720x1280.
        shadowOf((SurfaceView) scan.findViewById(R.id.surfaceView)).getFakeSurfaceHolder().emitSurfaceChanged(0, 720, 1280);
        return scan;
    }

    private static Camera camera(CommonScanActivity scan) throws Exception {
        // The activity keeps its camera in a private field, so the field is read by reflection.
        Field f = CommonScanActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        return (Camera) f.get(scan);
    }

    @Test
    public void aPersonsCodeOpensTheirScreenAndABlankFrameKeepsScanning() throws Exception {
        MainActivity main = follow(signIn("13900000020", "123456"));
        // Each pair is a user type and a user id, lined up by index with screens. For example,
        // type 40 with id 21 is expected to open ParentDetailActivity with id 21.
        String[][] people = {{"30", "10"}, {"40", "21"}, {"50", "32"}};
        Class<?>[] screens = {TeacherDetailActivity.class, ParentDetailActivity.class, StudentDetailActivity.class};
        for (int p = 0; p < 3; p++) {
            Bitmap code = code(people[p][0], people[p][1]);
            // A fresh scanner is opened each round, because a recognised code finishes the
            // previous one.
            CommonScanActivity scan = openScanner(main);
            Camera camera = camera(scan);
            assertTrue(shadowOf(camera).isPreviewing());
            Camera.Size size = camera.getParameters().getPreviewSize();

            shadowOf(camera).invokePreviewCallback(frame(size, null));
            // A blank frame must start nothing, finish nothing, and leave the preview running for
            // the next frame.
            assertNull(shadowOf(scan).getNextStartedActivity());
            assertFalse(scan.isFinishing());
            assertTrue(shadowOf(camera).isPreviewing());

            shadowOf(camera).invokePreviewCallback(frame(size, code));
            Intent next = nextStarted(scan);
            assertEquals(screens[p].getName(), next.getComponent().getClassName());
            assertEquals(Integer.parseInt(people[p][1]), next.getIntExtra("id", 0));
            assertTrue(scan.isFinishing());
        }
    }

    @Test
    public void aCodeFromElsewhereIsToldAndClosesTheScanner() throws Exception {
        MainActivity main = follow(signIn("13900000020", "123456"));
        // Encodes an arbitrary URL into a 480x480 matrix, then copies it pixel by pixel into a
        // bitmap that frame() can sample.
        BitMatrix m = new QRCodeWriter().encode("http://example.com/", BarcodeFormat.QR_CODE, 480, 480);
        Bitmap code = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 480; y++) for (int x = 0; x < 480; x++) code.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        CommonScanActivity scan = openScanner(main);
        Camera camera = camera(scan);
        shadowOf(camera).invokePreviewCallback(frame(camera.getParameters().getPreviewSize(), code));
        // The toast echoes the decoded text after the fixed prefix.
        assertEquals("无法识别的二维码：http://example.com/", lastToast());
        assertTrue(scan.isFinishing());
        assertNull(shadowOf(scan).getNextStartedActivity());
    }
}
