/*
 * Default network callbacks for an activity: onBefore shows the loading dialog under the request's
 * tag when asked, onAfter always cancels it, a response body is read whole as a string, and
 * setLoadingMsg returns an empty string.
 */
package com.ralnoza.ui.activity;

import com.ralnoza.log.LPLogger;
import com.ralnoza.net.callback.Callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class LPNetActivity extends LPBaseActivity implements Callback<Object> {
    public static String TAG = LPNetActivity.class.getSimpleName();

    @Override
    public void onBefore(Request request, boolean isShowDialog) {
        if (isShowDialog) {
            showLoadingDialog(request.tag());
        }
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
        return response.body().string();
    }

    @Override
    public void onError(Call call, Exception e) {
        // Errors from cancelled calls are not logged; all others go to LPLogger.
        if (!call.isCanceled()) {
            LPLogger.e(TAG, e);
        }
    }

    @Override
    public String setLoadingMsg(Object tag) {
        return "";
    }

    @Override
    public void onResponse(Object tag, Object response) {

    }


}
