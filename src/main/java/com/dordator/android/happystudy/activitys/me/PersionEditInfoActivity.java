/*
 * Edits one text field (name, email or address) of the logged-in user and posts it to the endpoint
 * that matches the stored user type. init reads editType and editValue from the intent, sets the
 * toolbar title and wires the toolbar option to editContent. When the post succeeds, the screen
 * returns editType and the new value to the caller and closes.
 */
package com.dordator.android.happystudy.activitys.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.http.EGRequestParams;

@ContentView(R.layout.activity_edt_persion_info)
public class PersionEditInfoActivity extends BaseAppActivity {
    /**
     * editType codes shared with PersionDetailActivity, which sends them in and branches on them
     * in onActivityResult.
     */
    public final static int EDIT_NAME = 100;
    public final static int EDIT_EMAIL = 101;
    public final static int EDIT_ADDRESS= 102;

    @ViewInject(R.id.et_value)
    private EditText et_value;
    /**
     * Keeps EDIT_NAME only when no extras arrive. With extras but no editType key, getInt gives 0
     * and no title is set.
     */
    private int edtType = EDIT_NAME;
    private String editValue = "";

    /**
     * init sets it for type 30 or 40; for any other type it stays null.
     */
    private String url ;

    @Override
    protected void init() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            edtType = bundle.getInt("editType");
            editValue = bundle.getString("editValue");
        }
        int mUserType = SpfHelper.getInstance(this).getUserType();
        et_value.setText(editValue);
        switch (mUserType) {
            case 30:
                url = UrlConfig.USER_TEACHER_EDIT_INFO;
                break;
            case 40:
                url = UrlConfig.USER_PARENT_EDIT_INFO;
                break;
            default:
                break;
        }
        // toolbar is inherited. The title and option views are looked up in the custom view set
        // here, so this call must come first.
        setCustomView(R.layout.menu_add);
        TextView addmenuoption = (TextView) toolbar.findViewById(R.id.addmenuoption);
        TextView addmenutitle = (TextView) toolbar.findViewById(R.id.addmenutitle);
        if (edtType == EDIT_NAME) {
            addmenutitle.setText("编辑姓名");

        }
        if (edtType == EDIT_EMAIL) {
            addmenutitle.setText("编辑邮箱");

        }
        if (edtType == EDIT_ADDRESS) {
            addmenutitle.setText("编辑地址");

        }
        addmenuoption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editContent();
            }
        });
    }

    /**
     * Returns true without adding items; the save option lives in the toolbar's custom view
     * instead.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public boolean editContent() {
        final String strValue = et_value.getText().toString();
        // Empty input only shows a toast and sends nothing.
        if (StringUtils.isEmpty(strValue)) {
            showCustomToast("请输入内容");
        } else {
            EGRequestParams params = new EGRequestParams();
            params.addBodyParameter("id", "" + SpfHelper.getInstance(this).getMyUserId());
            // Beside id, only the field for the current editType is added; an unknown type sends
            // id alone.
            switch (edtType) {
                case EDIT_NAME:
                    params.addBodyParameter("real_name", strValue);
                    break;
                case EDIT_EMAIL:
                    params.addBodyParameter("email", strValue);
                    break;
                case EDIT_ADDRESS:
                    params.addBodyParameter("address", strValue);
                    break;
            }
            HttpUtil.post(this, url, params, new HttpUtil.Ok() {
                @Override
                public void success(String result) {
                    showCustomToast("修改成功!");
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("editType", edtType);
                    bundle.putString("value", strValue);
                    intent.putExtras(bundle);
                    // The detail screen applies the value only on RESULT_OK.
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void complete(String result) {

                }
            });
            // Both paths return true, so the return value does not signal success; the outcome
            // comes later through the callback.
            return true;

        }
        return true;
    }
}
