/*
 * Builds a gender choice dialog. The Builder creates a RadioGroup with two buttons whose view ids
 * double as the reported values, and it preselects the button matching the given label. On the
 * positive button, the checked id goes to the onOkClick callback.
 */
package com.dordator.android.happystudy.weight;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 性别选择框：男 / 女 单选，点确定时以 1=男、2=女 交给 onOkClick（未选时不回调）
 */
public class SexDialog extends AlertDialog {

    public interface onOkClick {
        void onOk(int sex);
    }

    /**
     * Private, so instances come only from Builder.create().
     */
    private SexDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private final String sex;
        private onOkClick click;

        /** sex 为当前显示的文字："男"、"女" 或 "未知" */
        public Builder(Context context, String sex) {
            this.context = context;
            this.sex = sex;
        }

        public Builder setClick(onOkClick click) {
            this.click = click;
            return this;
        }

        public SexDialog create() {
            final SexDialog dialog = new SexDialog(context);
            final RadioGroup group = new RadioGroup(context);
            // 16 dp converted to pixels; at density 2 this gives 32 px at the sides and 16 px on
            // top.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            group.setPadding(pad, pad / 2, pad, 0);
            String[] labels = {"男", "女"};
            for (int i = 0; i < labels.length; i++) {
                RadioButton button = new RadioButton(context);
                // Ids 1 and 2 are what onOk receives, so the order of labels fixes the meaning of
                // each value.
                button.setId(i + 1);
                button.setText(labels[i]);
                group.addView(button);
                if (labels[i].equals(sex)) {
                    // A label other than the two choices, such as "未知", leaves nothing checked.
                    group.check(i + 1);
                }
            }
            dialog.setTitle("选择性别");
            dialog.setView(group);
            dialog.setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    int checked = group.getCheckedRadioButtonId();
                    // getCheckedRadioButtonId returns -1 when nothing is checked, so the callback
                    // is skipped in that case.
                    if (checked > 0 && click != null) {
                        click.onOk(checked);
                    }
                }
            });
            // A null listener still lets the negative button close the dialog.
            dialog.setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
            return dialog;
        }
    }
}
