package com.dordator.android.happystudy;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.arrownock.push.AnPush;
import com.dordator.android.happystudy.activitys.aboutMe.LoginActivity;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.pullloadview.UITableView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the jobs' tests: the stand-in server runs in-process, the app is pointed at it, and the
 * app's process-wide singletons start afresh with each test's Application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public abstract class AppTest {

    protected static final int PORT;

    static {
        try {
            PORT = Server.start(0);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("happystudy.server", "http://127.0.0.1:" + PORT + "/");
    }

    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 9000));

    /** A real 1×1 PNG. */
    protected static final byte[] PNG = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    @Before
    public void resetSingletons() throws Exception {
        for (String name : new String[]{"im.util.SpfHelper", "controller.IMController", "im.Controller.UserManager"}) {
            for (Field f : Class.forName("com.dordator.android.happystudy." + name).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType().getName().endsWith(name.substring(name.lastIndexOf('.') + 1))) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /**
     * Runs the main looper until the condition holds: replies arrive from other threads. A condition
     * that throws (a row not shown yet) is not yet true; it is thrown again when time runs out.
     */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.getAsBoolean()) return;
            } catch (RuntimeException e) {
                if (System.currentTimeMillis() >= end) throw e;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the looper a while longer, for replies still on their way. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 400;
        waitUntil("a quiet moment", () -> System.currentTimeMillis() > end);
    }

    protected static <T extends Activity> T launch(Class<T> cls, Bundle extras) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls);
        if (extras != null) intent.putExtras(extras);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity that `from` started, waiting for it. */
    protected static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil("an activity started from " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    protected static String lastToast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }

    /** Signs in on LoginActivity as a user does; returns the intent of the screen it opens. */
    protected static Intent signIn(String phone, String password) {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.edtName, phone);
        type(login, R.id.edtPwd, password);
        // the host keeps one list of started activities: drop what earlier screens started, so the
        // next one is the sign-in's own and is waited for
        while (shadowOf(login).getNextStartedActivity() != null) ;
        click(login, R.id.btnLogin);
        return nextStarted(login);
    }

    /** Every shown text under a view, in order. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** What the stand-in server answers at a path (or a whole URL), as another user's app would ask: posting the form when given. */
    protected static String http(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : "http://127.0.0.1:" + PORT + "/" + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A form of key, value pairs, the values encoded. */
    protected static String form(String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        return body.toString();
    }

    /** One API call to the stand-in server; returns the reply. */
    protected static JSONObject server(String route, String... kv) throws Exception {
        return JSON.parseObject(http("api/" + route, form(kv)));
    }

    /** A call as UrlConfig names it, with a token: the data text; null when refused. */
    protected static String api(String name, String... kv) throws Exception {
        JSONObject reply = JSON.parseObject(http("api/" + name.toLowerCase(), kv.length == 0 ? "token=t" : "token=t&" + form(kv)));
        return reply.getIntValue("state") == 200 ? reply.getString("data") : null;
    }

    /** A fresh account of type 40 or 30 (password 123456) registered on the server; returns its phone. */
    protected static String newAccount(int type, String name) throws Exception {
        String phone = "1370800" + String.format("%04d", NEXT.incrementAndGet() % 10000);
        server("comm_get_code", "mobile", phone);
        JSONObject r = server(type == 30 ? "user_teacher_register" : "user_parent_register", "mobile", phone,
                "mobile_veri_code", Server.lastCode(phone), "password", "123456", "real_name", name);
        assertEquals(r.toString(), 200, r.getIntValue("state"));
        return phone;
    }

    /** Pushes a payload as the backend builds it on a channel; returns what tapping the notification would start. */
    protected static Intent push(String channel, String infoType, int linkId, String sender, int senderId) throws Exception {
        org.json.JSONObject payload = new org.json.JSONObject().put("android", new org.json.JSONObject().put("alert", sender + "的消息"))
                .put("info_type", infoType).put("link_id", "" + linkId).put("send_notice_logo", "")
                .put("send_notice_name", sender).put("send_notice_id", "" + senderId).put("content", "");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        waitUntil("the push registration", () -> AnPush.send(channel, payload));
        waitUntil("the notification", () -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** The plain list inside one of the library's list views (RecyclerView, UITableView), or the view itself. */
    protected static android.support.v7.widget.RecyclerView list(View v) {
        return v instanceof RecyclerView ? ((RecyclerView) v).getRecyclerView()
                : v instanceof UITableView ? ((UITableView) v).getRecyclerView() : (android.support.v7.widget.RecyclerView) v;
    }

    /** The plain list of the list view with this id on a screen, or under a view. */
    protected static android.support.v7.widget.RecyclerView list(Activity a, int id) {
        return list(a.findViewById(id));
    }

    protected static android.support.v7.widget.RecyclerView list(View parent, int id) {
        return list(parent.findViewById(id));
    }

    /** Row i's holder, made and bound by the list's own adapter; bound again to another row, it is a holder that a scroll reuses. */
    protected static android.support.v7.widget.RecyclerView.ViewHolder holder(android.support.v7.widget.RecyclerView rv, int i) {
        android.support.v7.widget.RecyclerView.Adapter a = rv.getAdapter();
        android.support.v7.widget.RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
        a.bindViewHolder(h, i);
        return h;
    }

    /** The texts of each shown row, laid out as on a tall screen. */
    protected static List<List<String>> rows(android.support.v7.widget.RecyclerView rv) {
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 4000);
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(texts(rv.getChildAt(i)));
        return out;
    }

    /** Lays a list (the library's RecyclerView, a UITableView or a plain one) out tall enough for all rows and returns row i. */
    protected static View row(View list, int i) {
        android.support.v7.widget.RecyclerView r = list(list);
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 8000);
        return r.findViewHolderForAdapterPosition(i).itemView;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A real PNG image of one colour, written where a camera, gallery or crop app would write it; returns its bytes. */
    protected static byte[] writeImage(File f, int rgb) throws Exception {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, rgb);
        f.getParentFile().mkdirs();
        ImageIO.write(img, "png", f);
        return Files.readAllBytes(f.toPath());
    }

    protected static Bundle extras(Object... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Integer) b.putInt((String) kv[i], (Integer) kv[i + 1]);
            else if (kv[i + 1] instanceof Float) b.putFloat((String) kv[i], (Float) kv[i + 1]);
            else b.putString((String) kv[i], (String) kv[i + 1]);
        }
        return b;
    }

    /** Taps the view under root that shows exactly this text. */
    protected static void clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            assertTrue(root.performClick());
            return;
        }
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) clickText(((android.view.ViewGroup) root).getChildAt(i), text);
    }
}
