/*
 * Drives the study circle screens under Robolectric against the test server. Most tests sign in a
 * seeded user, open the feed or the add-post screen, and tap rows, menus and dialogs with the
 * PostsTest helpers. Each then checks both the views and the posts the server stores, read back
 * through wall(). Screens reached by a tap are checked through the next started Intent, whose
 * extras are asserted before follow builds that screen. Posts made on the server with newPost are
 * created before the circle opens, so they are part of the first load.
 */
package com.dordator.android.happystudy.activitys.study;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.happystudy.activitys.main.MainActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.comm.CircleDetailHtmlActivity;
import com.dordator.android.happystudy.activitys.comm.CommHtmlActivity;
import com.dordator.android.happystudy.activitys.comm.ImageBrowserActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.models.CircleModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The study circle: browsing and opening posts, posting, deleting one's own. */
public class StudyCircleTest extends PostsTest {

    /**
     * Launches the circle with its title extra and blocks until the feed adapter holds at least
     * one row. Callers rely on this so that rowWith and positionWith search a loaded first page
     * rather than returning -1 or null on an empty list.
     */
    static StudyCircleActivity openCircle() {
        StudyCircleActivity circle = launch(StudyCircleActivity.class, extras("activityTitle", "学习圈"));
        waitUntil("the first page", () -> size(list(circle, R.id.listView)) > 0);
        return circle;
    }

    @Test
    public void parentBrowsesTheCircleAndOpensAPostALinkAndAPicture() throws Exception {
        signIn("13900000020", "123456");
        StudyCircleActivity circle = openCircle();
        RecyclerView rv = list(circle, R.id.listView);

        // a class post of a followed teacher: class name, teacher, picture
        View classPost = rowWith(rv, "今天的静物素描课，孩子们都很认真！");
        assertNotNull(classPost);
        assertEquals("少儿美术A班[王老师]", text(classPost, R.id.name));
        // its like and comment counts have room beside their icons
        classPost.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        // Measuring at an exact 1080 px width and laying out to the measured height gives every
        // child a real width. The loop below can then check that no count or icon view is squeezed
        // to zero and that each ends inside the rl container.
        classPost.layout(0, 0, 1080, classPost.getMeasuredHeight());
        assertEquals(Arrays.asList("1", "1"), Arrays.asList(text(classPost, R.id.support), text(classPost, R.id.comment)));
        for (int id : new int[]{R.id.support, R.id.zan, R.id.comment, R.id.reply}) {
            View v = classPost.findViewById(id);
            assertTrue(v.getWidth() > 0 && v.getRight() <= classPost.findViewById(R.id.rl).getWidth());
        }
        // Cell 0 of the post's image grid must start the image browser, with a serializable list
        // holding just that post's one image path. follow then builds the browser, so a crash
        // there fails this test too.
        assertTrue(cell(classPost, R.id.recyclerImages, 0).performClick());
        Intent browser = nextStarted(circle);
        assertEquals(ImageBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(Arrays.asList("seed/post1.png"), browser.getSerializableExtra("images"));
        follow(browser);

        // A plain tap on the row opens the detail page. Its URL is the detail address plus the id
        // from the launch extras and user_id=20, the signed-in parent. Fetching that same URL must
        // return both the post text and a reply to it.
        assertTrue(classPost.performClick());
        Intent detail = nextStarted(circle);
        assertEquals(CircleDetailHtmlActivity.class.getName(), detail.getComponent().getClassName());
        CircleDetailHtmlActivity page = follow(detail);
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(UrlConfig.CIRCLE_DETAIL_HTML + "?id=" + detail.getStringExtra("id") + "&user_id=20", url);
        String html = http(url, null);
        assertTrue(html.contains("今天的静物素描课") && html.contains("谢谢王老师！"));

        // a link card: no time or counters; it opens its address
        View link = rowWith(rv, "暑期安全小贴士，家长必读");
        // A link card hides the time view; tapping it opens a CommHtmlActivity whose WebView loads
        // the card's own address.
        assertEquals(View.GONE, link.findViewById(R.id.time).getVisibility());
        assertTrue(link.performClick());
        Intent web = nextStarted(circle);
        assertEquals(CommHtmlActivity.class.getName(), web.getComponent().getClassName());
        CommHtmlActivity linkPage = follow(web);
        assertEquals("https://example.com/yxl/summer-safety.html",
                shadowOf((WebView) linkPage.findViewById(R.id.webView)).getLastLoadedUrl());
        // a row holder that showed the link card shows a post's time, counts and icons again
        RecyclerView.ViewHolder reused = holder(rv, positionWith(rv, "暑期安全小贴士，家长必读"));
        // The holder that last showed the link card is rebound to the class post's position.
        // Binding a post must therefore make every view the link layout hid VISIBLE again, and the
        // counters must read the class post's values.
        rv.getAdapter().bindViewHolder(reused, positionWith(rv, "今天的静物素描课，孩子们都很认真！"));
        for (int id : new int[]{R.id.time, R.id.support, R.id.zan, R.id.comment, R.id.reply, R.id.rl})
            assertEquals(View.VISIBLE, reused.itemView.findViewById(id).getVisibility());
        assertEquals(Arrays.asList("1", "1"), Arrays.asList(text(reused.itemView, R.id.support), text(reused.itemView, R.id.comment)));

        // friends' and followed users' posts only: not an organisation he doesn't follow
        assertNotNull(rowWith(rv, "小明今天自己完成了一幅画。"));
        // rowWith only searches rows the adapter holds, so null here means the post is absent from
        // the loaded feed.
        assertNull(rowWith(rv, "启航英语暑期班开始报名啦！"));
    }

    @Test
    public void parentPostsTextAndAGalleryPictureForAChildAndFindsItFirst() throws Exception {
        signIn("13900000020", "123456");
        StudyCircleActivity circle = openCircle();
        // The toolbar item starts CircleAddActivity for a result. The returned IntentForResult is
        // kept so that the add screen's result can later be delivered back to the circle.
        menu(circle, R.id.tb_ss);
        ShadowActivity.IntentForResult started = shadowOf(circle).getNextStartedActivityForResult();
        CircleAddActivity add = follow(started.intent);
        RecyclerView children = list(root(add), R.id.MybabyRecyclerView);
        // The children list fills asynchronously. Waiting for both rows keeps the later tap on row
        // 1 from reaching a row that does not exist yet.
        waitUntil("the parent's children", () -> size(children) == 2);

        type(add, R.id.edtContent, "周末去看了画展");
        // Cell 0 of the picture grid opens the photo sheet, and the gallery entry on that sheet
        // must start an ACTION_GET_CONTENT request.
        assertTrue(cell(root(add), R.id.recyclerView, 0).performClick());
        choose("选择照片");
        ShadowActivity.IntentForResult gallery = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File photo = picture(new File(add.getCacheDir(), "gallery/show.jpg"));
        // A real JPEG is written to the cache and returned as the gallery result. The grid must
        // then grow to two cells.
        shadowOf(add).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(2, size(list(root(add), R.id.recyclerView)));
        // Choosing the second child is what makes the stored post carry children_id 31.
        assertTrue(row(children, 1).findViewById(R.id.head).performClick());
        assertTrue(add.toolbar.findViewById(R.id.addmenuoption).performClick());
        // Sending runs asynchronously; the screen finishing is the sign that the upload and the
        // post have completed.
        waitUntil("the post sent", add::isFinishing);

        // Robolectric does not pass results between activities, so the add screen's result code
        // and intent are handed to the circle by hand. Receiving them must make the circle reload
        // with the new post in row 0.
        shadowOf(circle).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitUntil("the post first on the feed", () -> size(list(circle, R.id.listView)) > 0 && "周末去看了画展".equals(text(row(list(circle, R.id.listView), 0), R.id.content)));
        View first = row(list(circle, R.id.listView), 0);
        assertEquals("陈爸爸", text(first, R.id.name));
        assertEquals(1, size(list(first, R.id.recyclerImages)));
        // wall lists the newest posts first, so element 0 is the post just sent. Fetching its
        // first image path under the image base address proves the picture was uploaded, not just
        // named.
        JSONObject fields = wall("{\"add_user_id\":20}").getJSONObject(0).getJSONObject("customFields");
        assertEquals("31", fields.getString("children_id"));
        assertEquals("0", fields.getString("info_type"));
        assertTrue(http(UrlConfig.BASE_IMAGE_PATH + fields.getJSONArray("image").getString(0), null).length() > 0);
    }

    @Test
    public void teacherPostsACameraPictureFromTheMainPlus() throws Exception {
        // signIn yields the main screen's Intent, which follow builds. On the main screen the same
        // toolbar item opens a popup instead of an activity, so the popup is taken from the
        // application shadow and its share entry starts the add screen.
        MainActivity main = follow(signIn("13800000010", "123456"));
        menu(main, R.id.tb_ss);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.getContentView().findViewById(R.id.menu_fenxiang).performClick());
        CircleAddActivity add = follow(nextStarted(main));
        // A teacher gets no child picker, so this post is stored without children_id, as the last
        // assertion checks.
        assertEquals(View.GONE, add.findViewById(R.id.MybabyRecyclerView).getVisibility());

        assertTrue(cell(root(add), R.id.recyclerView, 0).performClick());
        choose("拍照");
        ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent names the output Uri where the app expects the photo. A real JPEG is
        // written there before RESULT_OK arrives with no data intent, so the app has to read the
        // picture from that path.
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(out.getPath()));
        shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(add.toolbar.findViewById(R.id.addmenuoption).performClick());
        waitUntil("the post sent", add::isFinishing);

        JSONObject fields = wall("{\"add_user_id\":10}").getJSONObject(0).getJSONObject("customFields");
        assertEquals("0", fields.getString("mood_type"));
        assertEquals(1, fields.getJSONArray("image").size());
        assertEquals(null, fields.getString("children_id"));
    }

    @Test
    public void aPostNeedsTextOrAPictureAndAParentsChild() throws Exception {
        signIn("13900000021", "123456");
        CircleAddActivity add = launch(CircleAddActivity.class, null);
        waitUntil("the parent's child", () -> size(list(root(add), R.id.MybabyRecyclerView)) == 1);
        // Counting this parent's posts first lets the last assertion prove that neither refused
        // send reached the server.
        int before = wall("{\"add_user_id\":21}").size();
        type(add, R.id.edtContent, "今天学了新单词");
        assertTrue(add.toolbar.findViewById(R.id.addmenuoption).performClick());
        // With text but no child chosen, the send is refused with a toast, so the child check runs
        // even when text is present.
        assertEquals("请选择一个孩子!", lastToast());
        // Clearing the text and then choosing the child trips the other rule: a post needs text or
        // at least one picture.
        type(add, R.id.edtContent, "");
        assertTrue(row(list(root(add), R.id.MybabyRecyclerView), 0).findViewById(R.id.head).performClick());
        assertTrue(add.toolbar.findViewById(R.id.addmenuoption).performClick());
        assertEquals("请上传图片或者说两句!", lastToast());
        // Draining the main looper runs any posted work, so isFinishing staying false shows the
        // screen stayed open after both refusals.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(add.isFinishing());
        assertEquals(before, wall("{\"add_user_id\":21}").size());
    }

    @Test
    public void ownPostsAreDeletedFromTheCircleOthersCannotBe() throws Exception {
        // The post is created on the server before sign-in so that it is on the first page. Its id
        // is kept to check afterwards that the server no longer lists it.
        String mine = newPost(22, "赵爸爸的第一条分享");
        signIn("13900000022", "123456");
        StudyCircleActivity circle = openCircle();
        // A post by another user shows no delete button.
        assertEquals(View.GONE, rowWith(list(circle, R.id.listView), "欢迎来到忆学乐学习圈！分享孩子成长的每一刻。").findViewById(R.id.delete).getVisibility());
        View row = rowWith(list(circle, R.id.listView), "赵爸爸的第一条分享");
        assertTrue(row.findViewById(R.id.delete).performClick());
        // Deleting asks for confirmation; only the positive button removes the post.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the row gone", () -> rowWith(list(circle, R.id.listView), "赵爸爸的第一条分享") == null);
        // Every post user 22 still has on the server must carry a different id from the deleted
        // one.
        for (Object p : wall("{\"add_user_id\":22}")) assertNotEquals(mine, ((JSONObject) p).getString("id"));
    }

    @Test
    public void theFeedComesInPagesOfTen() throws Exception {
        // Eleven posts by one user are one more than a page of ten. The eleventh can therefore
        // only appear after a second page is loaded.
        for (int i = 0; i < 11; i++) newPost(12, "张老师的分享" + i);
        signIn("13800000012", "123456");
        StudyCircleActivity circle = openCircle();
        RecyclerView rv = list(circle, R.id.listView);
        assertEquals(10, size(rv));
        // Scrolling far past the end triggers the load-more, which must append rows to the same
        // adapter.
        rv.scrollBy(0, 100000);
        waitUntil("the second page", () -> size(rv) > 10);
        for (int i = 0; i < 11; i++) assertNotNull(rowWith(rv, "张老师的分享" + i));
    }

    @Test
    public void aPostsBodyWithPercentAndHashReachesItsPageWhole() {
        // A hand-built CircleModel goes in as the serialized model extra. Its body holds % and #,
        // both of which change meaning inside a URL.
        CircleModel post = new CircleModel();
        post.setPostId("0");
        post.setContent("<p>满分100%，#1 名</p>");
        android.os.Bundle b = new android.os.Bundle();
        b.putSerializable("model", post);
        StudyCircleDetailActivity page = launch(StudyCircleDetailActivity.class, b);
        // The body must reach the WebView through loadDataWithBaseURL and arrive unchanged; a null
        // here means it was never loaded that way.
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf((WebView) page.findViewById(R.id.content)).getLastLoadDataWithBaseURL();
        assertNotNull("the body was not loaded as HTML text", shown);
        assertEquals("<p>满分100%，#1 名</p>", shown.data);
    }

    @Test
    public void aWallQueryFromAScreenHandsThePostsOn() {
        signIn("13900000020", "123456");
        StudyCircleActivity circle = openCircle();
        String[] got = new String[2];
        // The wait ends once complete receives a non-null value. By then success must have stored
        // a reply that parses as a JSON object with a non-empty posts array.
        HttpUtil.getPosts(circle, UrlConfig.ARROWNOCK_POST_QUERY, null, new HttpUtil.Ok() {
            public void success(String content) { got[0] = content; }
            public void complete(String error) { got[1] = error; }
        });
        waitUntil("the reply", () -> got[1] != null);
        assertNotNull("the posts", got[0]);
        assertTrue(JSONObject.parseObject(got[0]).getJSONArray("posts").size() > 0);
    }

    @Test
    public void aPostShowsTheTimeItWasMadeInTheDevicesZone() throws Exception {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The default zone is switched to Shanghai and restored in finally, so that other tests
        // keep their own zone.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            java.text.SimpleDateFormat shown = new java.text.SimpleDateFormat("MM月dd日 HH:mm");
            // The clock is formatted before the post is made and again after the row is read. The
            // row's time must equal one of the two, so a minute rollover during the test still
            // passes.
            String before = shown.format(new java.util.Date());
            newPost(12, "刚刚发的分享");
            signIn("13800000012", "123456");
            String time = text(rowWith(list(openCircle(), R.id.listView), "刚刚发的分享"), R.id.time);
            assertTrue(time, Arrays.asList(before, shown.format(new java.util.Date())).contains(time));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }
}
