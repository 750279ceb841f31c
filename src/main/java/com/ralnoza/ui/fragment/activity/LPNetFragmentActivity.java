/*
 * Adapts the network callback to the activity: a request's start and end drive the loading dialog,
 * the body is returned as a raw String, and failures of calls that were not cancelled are logged
 * and shown as a toast. Subclasses override onResponse to use the result.
 */
package com.ralnoza.ui.fragment.activity;

import com.ralnoza.R;
import com.ralnoza.log.LPLogger;
import com.ralnoza.utils.LPToastUtil;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class LPNetFragmentActivity extends LPBaseFragmentActivity
        implements com.ralnoza.net.callback.Callback<Object> {
    public static String TAG = LPNetFragmentActivity.class.getSimpleName();

    @Override
    public void onBefore(Request request, boolean isShowLoading) {
        if (isShowLoading) {
            // The request tag is passed as the source, so a dialog can tell requests apart; in the
            // base class the dialog method does nothing.
            showLoadingDialog(request.tag());
        }
    }

    @Override
    public String setLoadingMsg(Object tag) {
        return "";
    }

    @Override
    public void onAfter() {
        cancelLoadingDialog();
    }

    @Override
    public void inProgress(float progress) {

    }

    @Override
    public Object parseNetworkResponse(Response response) throws Exception {
        // Reads the whole body into a String, which later reaches onResponse as an Object.
        return response.body().string();
    }

    @Override
    public void onError(Call call, Exception e) {
        // Cancelled calls, such as those cancelled by tag in onDestroy, fail silently.
        if (!call.isCanceled()) {
            LPLogger.e(TAG, e);
            LPToastUtil.show(R.string.system_error);
        }
    }

    @Override
    public void onResponse(Object tag, Object response) {

    }
}
