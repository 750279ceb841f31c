package com.ralnoza.net;

import com.ralnoza.net.callback.Callback;

import java.util.HashMap;

/**
 * @describe 网络请求入口
 */
public class NetUtils {

    /**
     * 表单POST请求
     *
     * @param params     表单参数
     * @param url        地址
     * @param tag        请求标识, 回调onResponse时带回, 也用于取消
     * @param callback   回调
     * @param showDialog 是否显示加载框
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void sendPostReQuest(HashMap<String, String> params, String url, String tag,
                                       Callback callback, boolean showDialog) {
        OkHttpUtils.getInstance().post(params, url, tag, callback, showDialog);
    }
}
