/*
 * Lets the user rate and comment on a target whose id and grade type come from the intent extras.
 * init reads both, and a rating-bar listener keeps the latest score in a field. Tapping the
 * toolbar OK item posts score, type, target id, the stored user's id, logo and name, and the typed
 * text to ORG_COMMENT_ADD. A successful response shows a toast and closes the screen.
 */
package com.dordator.android.happystudy.activitys.organization;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RatingBar;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.http.EGRequestParams;

@ContentView(R.layout.activity_organization_comment_add)
public class OrganizationCommentAddActivity extends BaseAppActivity {


    /**
     * Intent extra key for the grade type; callers pass GRADE_TEACHER or GRADE_ORG, and the value
     * is sent unchanged as grade_type.
     */
    public static final String GRADE_TYPE = "gradeType";

    public static final int GRADE_TEACHER = 1;
    public static final int GRADE_ORG = 2;

    @ViewInject(R.id.room_ratingbar)
    private RatingBar room_ratingbar;

    @ViewInject(R.id.etContent)
    private EditText etContent;

    private int orgId;

    /**
     * Starts at 5.0, so submitting without touching the bar sends 5.0; after any change it holds
     * the bar's last rating.
     */
    private float commnetScore = 5.0f;
    private int gradeType = GRADE_ORG;

    @Override
    protected void init() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so without an "id" extra link_id is sent
            // as 0.
            orgId = bundle.getInt("id");
            // Passing the field as the default keeps GRADE_ORG when the caller supplies no grade
            // type.
            gradeType = bundle.getInt(GRADE_TYPE, gradeType);
        }


        room_ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            // 当RatingBar的星数改变时监听

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // The score is kept in a field because the request is built later, when the OK
                // item is tapped.
                commnetScore = rating;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tb_ok) {
            EGRequestParams para = new EGRequestParams();

            // Numbers become strings by concatenation, e.g. a rating of 3.5 is sent as "3.5" and
            // GRADE_ORG as "2".
            para.addBodyParameter("total_points", "" + commnetScore);
            para.addBodyParameter("grade_type", "" + gradeType);
            para.addBodyParameter("link_id", "" + orgId);
            para.addBodyParameter("grade_uid", "" + SpfHelper.getInstance(this).getMyUserId());
            para.addBodyParameter("grade_logo", SpfHelper.getInstance(this).getLogoPath());
            para.addBodyParameter("grade_uname", SpfHelper.getInstance(this).getRealName());
            // The text is sent as typed, including when it is empty.
            para.addBodyParameter("grade_content", etContent.getText().toString());


            HttpUtil.post(OrganizationCommentAddActivity.this, UrlConfig.ORG_COMMENT_ADD, para, new HttpUtil.Ok() {
                @Override
                public void success(String response) {
                    // complete does nothing here, so the screen closes only through this success
                    // path.
                    showCustomToast("评价成功");
                    finish();
                }

                @Override
                public void complete(String response) {
                }
            });
        }
        // Every item, including tb_ok after the request starts, is also passed to the base class.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is built through the toolbar manager, not the passed Menu; returning true lets
        // it show.
        mToolbarManager.createMenu(R.menu.menu_ok);
        return true;
    }


}
