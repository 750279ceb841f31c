/*
 * Builds a fresh loading dialog with the given message on each call; the back key can cancel it,
 * but touching outside cannot.
 */
package com.sytadex.noc.widgets;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.sytadex.noc.R;

/**
 * 网络请求加载框，返回键可取消
 */
public class CustomProgressDialog extends Dialog {

    /**
     * Private, so every instance is configured through getInstance.
     */
    private CustomProgressDialog(Context poContext) {
        super(poContext, R.style.loading_dialog);
    }

    /**
     * 每次调用新建一个加载框
     *
     * @param poContext 上下文
     * @param psMessage 提示文本
     */
    public static CustomProgressDialog getInstance(Context poContext, String psMessage) {
        CustomProgressDialog loDialog = new CustomProgressDialog(poContext);
        // Must come before the findViewById below, which otherwise finds no message view.
        loDialog.setContentView(R.layout.dialog_progress);
        ((TextView) loDialog.findViewById(R.id.textview_message)).setText(psMessage);
        loDialog.setCancelable(true);
        loDialog.setCanceledOnTouchOutside(false);
        return loDialog;
    }
}
