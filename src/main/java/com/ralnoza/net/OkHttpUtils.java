/*
 * Lazily created singleton that owns one OkHttpClient and a main-looper Handler. post builds a
 * tagged form request, calls onBefore, enqueues the call and parses the body on OkHttp's worker
 * thread. It then posts either onResponse or onError to the main thread, each followed by onAfter.
 * cancelTag finds calls by that tag in the client's dispatcher.
 */
package com.ralnoza.net;

import android.os.Handler;
import android.os.Looper;

import com.ralnoza.net.callback.Callback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @describe OkHttp封装: 单一客户端, 回调切回主线程
 */
public class OkHttpUtils {

    private static OkHttpUtils moInstance;

    /**
     * Shared by all requests, so they use one connection pool and one dispatcher, which cancelTag
     * searches.
     */
    private final OkHttpClient moClient = new OkHttpClient();
    /**
     * Bound to the main looper, so the result callbacks run on the UI thread whatever thread
     * OkHttp calls back on.
     */
    private final Handler moHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtils() {
    }

    public static synchronized OkHttpUtils getInstance() {
        if (moInstance == null) {
            moInstance = new OkHttpUtils();
        }
        return moInstance;
    }

    /**
     * 取消该tag的所有排队中和执行中的请求
     */
    public void cancelTag(Object poTag) {
        if (poTag == null) {
            return;
        }
        Dispatcher loDispatcher = moClient.dispatcher();
        for (Call loCall : loDispatcher.queuedCalls()) {
            // Tags match by equals, so any equal tag object works. OkHttp reports a call cancelled
            // here through onFailure, so it reaches onError.
            if (poTag.equals(loCall.request().tag())) {
                loCall.cancel();
            }
        }
        // Both lists are scanned because the dispatcher keeps queued calls and running calls
        // separately.
        for (Call loCall : loDispatcher.runningCalls()) {
            if (poTag.equals(loCall.request().tag())) {
                loCall.cancel();
            }
        }
    }

    /**
     * 异步表单POST, 须在主线程调用
     */
    <T> void post(HashMap<String, String> pmParams, String psUrl, final Object poTag,
                  final Callback<T> poCallback, boolean pbShowDialog) {
        FormBody.Builder loBody = new FormBody.Builder();
        if (pmParams != null) {
            for (Map.Entry<String, String> loEntry : pmParams.entrySet()) {
                // A null value is sent as an empty field and is not dropped.
                loBody.add(loEntry.getKey(), loEntry.getValue() == null ? "" : loEntry.getValue());
            }
        }
        Request loRequest = new Request.Builder().url(psUrl).tag(poTag).post(loBody.build()).build();
        // Runs synchronously on the caller's thread before the call is enqueued.
        poCallback.onBefore(loRequest, pbShowDialog);
        moClient.newCall(loRequest).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call poCall, IOException e) {
                sendError(poCall, e, poCallback);
            }

            @Override
            public void onResponse(final Call poCall, Response poResponse) {
                try {
                    if (!poResponse.isSuccessful()) {
                        // Non-2xx statuses become an exception so they take the same onError path;
                        // for example, a 404 yields an IOException whose message starts with HTTP
                        // 404.
                        throw new IOException("HTTP " + poResponse.code() + " " + poResponse.message());
                    }
                    // Parsing runs on the worker thread. The body must be fully consumed here,
                    // because the finally below closes the response before onResponse runs.
                    final T loResult = poCallback.parseNetworkResponse(poResponse);
                    moHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                poCallback.onResponse(poTag, loResult);
                            } finally {
                                // The finally block makes onAfter run even when onResponse throws.
                                poCallback.onAfter();
                            }
                        }
                    });
                } catch (Exception e) {
                    // Also catches exceptions thrown by parseNetworkResponse, so a parse failure
                    // is reported like a network failure.
                    sendError(poCall, e, poCallback);
                } finally {
                    poResponse.close();
                }
            }
        });
    }

    /**
     * Common failure path: posts onError and then onAfter to the main thread, matching the success
     * path's ordering.
     */
    private void sendError(final Call poCall, final Exception poException, final Callback<?> poCallback) {
        moHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    poCallback.onError(poCall, poException);
                } finally {
                    poCallback.onAfter();
                }
            }
        });
    }
}
