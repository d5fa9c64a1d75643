/*
 * Builds a real-name form in code: a prompt, a name field, an ID-number field and a button row. 提交
 * sends both values to ApiManager.realNameCheck; success dismisses the dialog and calls
 * DurationManager.start, failure keeps it open and shows the returned message as a toast. A 跳过
 * button is added only when DurationManager.isallowjump is already true at construction, so that
 * flag must be set before the dialog is created.
 */
package com.solnevik.cn.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevik.cn.core.callback.NetCallBack;
import com.solnevik.cn.core.utils.UIUtils;

/**
 * 实名认证弹窗，创建即显示；认证成功或跳过后开始防沉迷计时
 */
public class VerifyDialog extends Dialog {

    public VerifyDialog(final Activity activity) {
        super(activity);
        // Back key and outside touches cannot close it, so the only ways out are the two buttons,
        // and both end in DurationManager.start.
        setCancelable(false);
        LinearLayout layout = new LinearLayout(activity);
        layout.setBackgroundColor(Color.parseColor("#ffffff"));
        layout.setOrientation(LinearLayout.VERTICAL);
        // 15 dp padding on every side, converted to pixels for this screen.
        layout.setPadding(UIUtils.dip2px(activity, 15), UIUtils.dip2px(activity, 15),
                UIUtils.dip2px(activity, 15), UIUtils.dip2px(activity, 15));
        TextView textView = new TextView(activity);
        textView.setTextSize(18);
        textView.setText("根据国家相关规定，请完成实名认证");
        textView.setTextColor(Color.parseColor("#000000"));
        final EditText nameEdit = new EditText(activity);
        nameEdit.setHint("请输入真实姓名");
        final EditText cardEdit = new EditText(activity);
        cardEdit.setHint("请输入身份证号");
        ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(textView, rowParams);
        layout.addView(nameEdit, rowParams);
        layout.addView(cardEdit, rowParams);

        LinearLayout buttonBar = new LinearLayout(activity);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams buttonParams = new ViewGroup.LayoutParams(UIUtils.dip2px(activity, 100), UIUtils.dip2px(activity, 40));
        // Read once here; changing the flag after the dialog exists adds or removes nothing.
        if (DurationManager.isallowjump) {
            buttonBar.addView(button(activity, "跳过", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    DurationManager.start();
                }
            }), buttonParams);
        }
        buttonBar.addView(button(activity, "提交", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ID number is passed before the name; both are trimmed, so input of only
                // spaces arrives as an empty string.
                ApiManager.realNameCheck(cardEdit.getText().toString().trim(), nameEdit.getText().toString().trim(), new NetCallBack() {
                    @Override
                    public void success(String msg) {
                        dismiss();
                        DurationManager.start();
                    }

                    @Override
                    public void failed(String msg) {
                        // The dialog stays open so the player can correct the fields and submit
                        // again.
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }), buttonParams);
        layout.addView(buttonBar, rowParams);
        setContentView(layout, rowParams);
        // Shown from the constructor, so creating one puts it on screen; it must be built on the
        // main thread with a running activity.
        show();
    }

    /**
     * Styles a TextView as a flat centred button with the given click listener.
     */
    private static TextView button(Context context, String text, View.OnClickListener listener) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(20);
        button.setTextColor(Color.parseColor("#D81B60"));
        button.setBackgroundColor(Color.parseColor("#ffffff"));
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(listener);
        return button;
    }
}
