/*
 * Fragment counterpart of the activity base: it links a cancellable progress dialog to a request
 * tag and routes each JSON reply by rt_code, sending success data to onSuccessResponse and
 * failures to a toast. The dialog is built on the mActivity context and owned by getActivity(). A
 * kicked-out code clears preferences, finishes every tracked activity and opens login from the
 * host activity.
 */
package com.sytadex.noc.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.StringRes;

import com.ralnoza.ui.fragment.LPNetFragment;
import com.ralnoza.utils.LPActivityUtil;
import com.ralnoza.utils.LPAppManager;
import com.ralnoza.utils.LPJsonUtil;
import com.ralnoza.utils.LPPrefsUtil;
import com.ralnoza.utils.LPToastUtil;
import com.sytadex.noc.R;
import com.sytadex.noc.activity.LoginActivity;
import com.sytadex.noc.utils.DResultCodes;
import com.sytadex.noc.widgets.CustomProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFragment extends LPNetFragment {

    @Override
    public int getTitleView() {
        return R.layout.base_title;
    }

    @Override
    public void showLoadingDialog(final Object tag) {
        // Cancelling the dialog passes the same tag to cancelTask, tying the request to the
        // dialog's lifetime.
        dialog = CustomProgressDialog.getInstance(mActivity, setLoadingMsg(tag));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                cancelTask(tag);
            }
        });

        dialog.setOwnerActivity(getActivity());
        Activity activity = dialog.getOwnerActivity();
        // Shown only when the owning activity exists and is not finishing, since a finishing
        // activity's window can no longer host it.
        if (activity != null && !activity.isFinishing())
            dialog.show();

    }

    /**
     * 获取网络加载框描述
     *
     * @return 提示文本
     */
    @Override
    public String setLoadingMsg(Object tag) {
        return "处理中...";
    }

    /**
     * 关闭加载对话框
     */

    @Override
    public void cancelLoadingDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private CustomProgressDialog dialog;

    @Override
    public void onResponse(Object tag, Object response) {
        try {
            // Reply text that is not a JSON object lands in the catch and shows the generic system
            // error instead of calling any hook.
            JSONObject jsonObject = new JSONObject(String.valueOf(response));
            int rtCode = LPJsonUtil.getInt(jsonObject, "rt_code");
            if (rtCode == DResultCodes.SUCCESS) {
                String success = LPJsonUtil.getString(jsonObject,
                        "data");
                onSuccessResponse(String.valueOf(tag),
                        success);
            } else {
                if (rtCode == DResultCodes.KICKED_OUT) {
                    LPPrefsUtil.getInstance().removeAll();
                    LPAppManager.getAppManager().finishAllActivity();
                    LPActivityUtil.startActivity(mActivity, LoginActivity.class, null);
                    // The host activity itself is finished after login starts; the toast below
                    // then still shows the server message.
                    mActivity.finish();
                }
                showToast(LPJsonUtil.getString(jsonObject,
                        "msg"));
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

    /**
     * Fragment 被选中时回调，需要被选中时加载的在此方法中处理
     */
    public void onSelect() {
    }

    /**
     * Fragment 没有被选中时回调，请在此方法中停止任务
     */
    public void onNoSelect() {
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps a showing dialog from outliving the fragment.
        cancelLoadingDialog();
        super.onDestroy();
    }
}
