/*
 * Default network callbacks for a fragment: onBefore shows the loading dialog under the request's
 * tag when asked, onAfter always cancels it, a response body is read whole as a string, and errors
 * from cancelled calls are not logged.
 */
package com.ralnoza.ui.fragment;

import com.ralnoza.log.LPLogger;
import com.ralnoza.net.callback.Callback;
import com.ralnoza.ui.activity.LPNetActivity;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class LPNetFragment extends LPBaseFragment implements Callback<Object> {
    /**
     * Holds LPNetActivity's simple name, so log lines use that tag.
     */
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
    public String setLoadingMsg(Object tag) {
        return "";
    }

    @Override
    public Object parseNetworkResponse(Response response) throws Exception {
        return response.body().string();
    }

    @Override
    public void onError(Call call, Exception e) {
        if (!call.isCanceled()) {
            LPLogger.e(TAG, e);
        }
    }

    @Override
    public void onResponse(Object tag, Object response) {

    }


}
