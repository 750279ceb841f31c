/*
 * Base for the app's networked activities: each instance registers with the application object in
 * onCreate and unregisters in onDestroy. Request tags link a cancellable progress dialog to its
 * network task. onResponse turns each JSON reply into either an onSuccessResponse call or an error
 * toast, and a kicked-out rt_code also wipes stored preferences and returns to the login screen.
 */
package com.sytadex.noc.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StringRes;

import com.ralnoza.ui.activity.LPNetActivity;
import com.ralnoza.utils.LPActivityUtil;
import com.ralnoza.utils.LPAppManager;
import com.ralnoza.utils.LPJsonUtil;
import com.ralnoza.utils.LPPrefsUtil;
import com.ralnoza.utils.LPToastUtil;
import com.sytadex.noc.R;
import com.sytadex.noc.activity.LoginActivity;
import com.sytadex.noc.application.NocApp;
import com.sytadex.noc.utils.DResultCodes;
import com.sytadex.noc.widgets.CustomProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends LPNetActivity {

    @Override
    public int getTitleView() {
        return R.layout.base_title;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((NocApp) getApplicationContext()).addActivity(this);
    }

    private CustomProgressDialog dialog;

    /**
     * 处理对话框
     */
    @Override
    public void showLoadingDialog(final Object tag) {
        dialog = CustomProgressDialog.getInstance(this, setLoadingMsg(tag));
        // Cancelling the dialog passes the same tag to cancelTask, so the request it was shown for
        // is cancelled with it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelTask(tag);
            }
        });
        dialog.setOwnerActivity(this);
        Activity activity = dialog.getOwnerActivity();
        // A finishing activity can no longer host a dialog window, so the dialog is shown only
        // while its owner is alive.
        if (activity != null && !activity.isFinishing())
            dialog.show();
    }

    @Override
    public void cancelLoadingDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public String setLoadingMsg(Object tag) {
        return "处理中...";
    }

    @Override
    public void onResponse(Object tag, Object response) {
        try {
            // The reply must be a JSON object carrying rt_code, data and msg; text that fails to
            // parse ends in the catch with the generic error toast.
            JSONObject jsonObject = new JSONObject(String.valueOf(response));
            int rtCode = LPJsonUtil.getInt(jsonObject, "rt_code");
            if (rtCode == DResultCodes.SUCCESS) {
                String success = LPJsonUtil.getString(jsonObject,
                        "data");
                onSuccessResponse(String.valueOf(tag),
                        success);
            } else {
                // The kicked-out branch still falls through to the message toast, so the user sees
                // the reason while the login screen opens.
                if (rtCode == DResultCodes.KICKED_OUT) {
                    LPPrefsUtil.getInstance().removeAll();
                    LPAppManager.getAppManager().finishAllActivity();
                    LPActivityUtil.startActivity(BaseActivity.this, LoginActivity.class, null);
                    finish();
                }
                LPToastUtil.show(LPJsonUtil.getString(jsonObject,
                        "msg"));
                // Only failure replies dismiss the dialog here; the success path does not dismiss
                // it.
                cancelLoadingDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(R.string.system_error);
        }
    }

    /**
     * The tag arrives as a String and object is the "data" value read as a string.
     */
    public void onSuccessResponse(Object tag, Object object) {
    }

    protected void showToast(String message) {
        LPToastUtil.show(message);
    }

    protected void showToast(@StringRes int id) {
        LPToastUtil.show(id);
    }

    @Override
    protected void onDestroy() {
        // Dismissing first keeps a showing dialog from outliving the destroyed window.
        cancelLoadingDialog();
        ((NocApp) getApplicationContext()).removeActivity(this);
        super.onDestroy();
    }

    /**
     * 支付成功回调
     */
    public void onPaySuccess() {
    }
}
