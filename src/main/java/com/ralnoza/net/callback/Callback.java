/*
 * Hooks that OkHttpUtils.post calls for one request. onBefore runs on the calling thread and
 * parseNetworkResponse on a worker thread. Then onResponse or onError runs, followed by onAfter.
 */
package com.ralnoza.net.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @describe 网络请求回调, 除parseNetworkResponse外都在主线程执行
 */
public interface Callback<T> {

    /**
     * 请求发出前
     */
    void onBefore(Request request, boolean isShowDialog);

    /**
     * 请求结束后(成功或失败)
     */
    void onAfter();

    void inProgress(float progress);

    /**
     * 解析响应, 在子线程执行
     */
    T parseNetworkResponse(Response response) throws Exception;

    void onError(Call call, Exception e);

    void onResponse(Object tag, T response);
}
