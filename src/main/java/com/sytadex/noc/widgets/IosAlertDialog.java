/*
 * Builds an iOS-style dialog from a fixed layout in which the title, message, input, both buttons
 * and the divider all start hidden, and each setter reveals only the part it fills. The calls
 * chain in order: construct, call builder() first because it creates the views and the Dialog that
 * the other methods use, then the setters, then show(). Both buttons share one handler that runs
 * the caller's listener and then dismisses, and getResult() reads the input.
 */
package com.sytadex.noc.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sytadex.noc.R;

/**
 * iOS 风格的对话框：标题、输入框、取消/确定按钮，未设置的部分不显示
 */
public class IosAlertDialog {

    private Context moContext;
    private Dialog moDialog;
    private TextView moTxtTitle;
    private EditText moEdittxtResult;
    private TextView moBtnNeg;
    private TextView moBtnPos;
    private View moImgLine;

    public IosAlertDialog(Context poContext) {
        moContext = poContext;
    }

    public IosAlertDialog builder() {
        View loView = LayoutInflater.from(moContext).inflate(R.layout.dialog_ios, null);
        View loLayoutBg = loView.findViewById(R.id.lLayout_bg);
        moTxtTitle = (TextView) loView.findViewById(R.id.txt_title);
        moEdittxtResult = (EditText) loView.findViewById(R.id.edittxt_result);
        moBtnNeg = (TextView) loView.findViewById(R.id.btn_neg);
        moBtnPos = (TextView) loView.findViewById(R.id.btn_pos);
        moImgLine = loView.findViewById(R.id.img_line);
        // Hiding every part here means a part the caller never sets stays out of the layout, since
        // GONE takes no space.
        for (View loPart : new View[]{moTxtTitle, loView.findViewById(R.id.txt_msg), moEdittxtResult, moBtnNeg, moBtnPos, moImgLine}) {
            loPart.setVisibility(View.GONE);
        }

        moDialog = new Dialog(moContext, R.style.AlertDialogStyle);
        // The width is set on the background view's params after setContentView and before the
        // dialog is shown, so a 1080 px wide screen gives a 918 px dialog.
        moDialog.setContentView(loView);
        // 对话框宽度为屏幕的 85%
        loLayoutBg.getLayoutParams().width = (int) (moContext.getResources().getDisplayMetrics().widthPixels * 0.85);
        return this;
    }

    public IosAlertDialog setTitle(String psTitle) {
        moTxtTitle.setText(psTitle);
        moTxtTitle.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 显示输入框并设置提示
     */
    public IosAlertDialog setEditHint(String psHint) {
        moEdittxtResult.setHint(psHint);
        moEdittxtResult.setVisibility(View.VISIBLE);
        return this;
    }

    public IosAlertDialog setNegativeButton(String psText, View.OnClickListener poListener) {
        setButton(moBtnNeg, psText, poListener);
        return this;
    }

    public IosAlertDialog setPositiveButton(String psText, View.OnClickListener poListener) {
        setButton(moBtnPos, psText, poListener);
        return this;
    }

    /**
     * 点击按钮先回调监听，再关闭对话框
     */
    private void setButton(TextView poButton, String psText, final View.OnClickListener poListener) {
        poButton.setText(psText);
        poButton.setVisibility(View.VISIBLE);
        poButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed, and the button then only closes the dialog.
                if (poListener != null) {
                    poListener.onClick(v);
                }
                // Dismissing after the callback lets the listener still call getResult() before
                // the dialog closes.
                moDialog.dismiss();
            }
        });
        // 两个按钮都显示时才显示中间的分割线
        moImgLine.setVisibility(moBtnNeg.getVisibility() == View.VISIBLE && moBtnPos.getVisibility() == View.VISIBLE
                ? View.VISIBLE : View.GONE);
    }

    /**
     * 输入的内容（去掉首尾空格）
     */
    public String getResult() {
        // An input of "  abc " returns "abc", and a blank input returns an empty string.
        return moEdittxtResult.getText().toString().trim();
    }

    public void show() {
        moDialog.show();
    }
}
