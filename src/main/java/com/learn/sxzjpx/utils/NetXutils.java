/*
 * Sends xUtils HTTP requests and reports each outcome to a NetCallBack, tagged with the caller's
 * request code so one callback can serve several requests. post shows a waiting dialog when the
 * callback is a base activity or fragment, then delegates to postX. postX and requestSave check
 * connectivity first; when offline they report ERROR_NO_NETWORK and send nothing. Text replies
 * pass through deliver, which turns a JSON reply with status 0 into ERROR_REFUSED, and transport
 * failures become ERROR_REQUEST. Connectivity is read from the system ConnectivityManager.
 */
package com.learn.sxzjpx.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.bean.NetResultBean;
import com.learn.sxzjpx.ui.activity.BaseRootActivity;
import com.learn.sxzjpx.ui.fragment.BaseFragment;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 网络请求：结果回到主线程的 NetCallBack
 */
public class NetXutils {
    /**
     * Error kinds carried in ResultError: 0 means the server answered with status 0, 101 means
     * there was no connection, and 102 means the request itself failed.
     */
    public static final int ERROR_REFUSED = 0;
    public static final int ERROR_NO_NETWORK = 101;
    public static final int ERROR_REQUEST = 102;
    private static final NetXutils instance = new NetXutils();

    public interface NetCallBack {
        void onNetSuccess(NetResultBean.Result result);

        void onNetError(NetResultBean.ResultError resultError);
    }

    public static NetXutils instance() {
        return instance;
    }

    /**
     * 带等待框的请求
     */
    public void post(int code, RequestParams params, NetCallBack callBack) {
        // Callbacks of any other type get no dialog; apart from that the request is identical to
        // postX.
        if (callBack instanceof BaseRootActivity) {
            ((BaseRootActivity) callBack).showWaitingDialog();
        } else if (callBack instanceof BaseFragment) {
            ((BaseFragment) callBack).showWaitingDialog();
        }
        postX(code, params, callBack);
    }

    /**
     * 不带等待框的请求
     */
    public void postX(final int code, RequestParams params, final NetCallBack callBack) {
        // When offline, onNetError runs at once on the calling thread and no request is made.
        if (noNetwork(code, callBack)) {
            return;
        }
        // ResultCallback supplies the shared error handling; only onSuccess differs between text
        // and file requests.
        x.http().post(params, new ResultCallback<String>(code, callBack) {
            @Override
            public void onSuccess(String result) {
                deliver(code, result, callBack);
            }
        });
    }

    /**
     * 下载文件到 params.getSaveFilePath()，成功时 resultString 为文件路径
     */
    public void requestSave(final int code, RequestParams params, final NetCallBack callBack) {
        if (noNetwork(code, callBack)) {
            return;
        }
        // The success result carries the downloaded file's absolute path as its result string
        // instead of a response body.
        x.http().get(params, new ResultCallback<File>(code, callBack) {
            @Override
            public void onSuccess(File result) {
                callBack.onNetSuccess(new NetResultBean.Result(code, result.getAbsolutePath()));
            }
        });
    }

    private boolean noNetwork(int code, NetCallBack callBack) {
        if (isNetworkAvailable()) {
            return false;
        }
        callBack.onNetError(new NetResultBean.ResultError(code, ERROR_NO_NETWORK, "网络连接不可用！"));
        return true;
    }

    /**
     * status 为 0 的回复交给 onNetError，带服务器的 message
     */
    static void deliver(int code, String result, NetCallBack callBack) {
        // Example: {"status":0,"message":"bad token"} -> onNetError with ERROR_REFUSED and "bad
        // token"; {"status":1}, a JSON array or plain text -> onNetSuccess with the raw string.
        // Parse failures are only logged, so non-JSON replies still count as success.
        JsonElement json = null;
        try {
            json = JsonParser.parseString(result);
        } catch (RuntimeException e) {
            LogUtils.e(result);
        }
        if (json != null && json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            if (object.has("status") && object.get("status").getAsInt() == 0) {
                String message = object.has("message") ? object.get("message").getAsString() : "";
                callBack.onNetError(new NetResultBean.ResultError(code, ERROR_REFUSED, message));
                return;
            }
        }
        callBack.onNetSuccess(new NetResultBean.Result(code, result));
    }

    private abstract static class ResultCallback<T> implements Callback.CommonCallback<T> {
        private final int code;
        private final NetCallBack callBack;

        ResultCallback(int code, NetCallBack callBack) {
            this.code = code;
            this.callBack = callBack;
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // The request itself succeeded and only the callback threw; reporting it through
            // onNetError would give one request a second result, so it is just logged.
            if (isOnCallback) {// 回调自身的异常
                LogUtils.e(String.valueOf(ex));
                return;
            }
            callBack.onNetError(new NetResultBean.ResultError(code, ERROR_REQUEST, "网络请求失败：" + ex.getMessage()));
        }

        /**
         * A cancelled request calls neither onNetSuccess nor onNetError.
         */
        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }

    public static boolean isNetworkAvailable() {
        return getNetWorkStatus() != 0;
    }

    /**
     * 0 无网络，1 wifi，2 移动网络
     */
    public static int getNetWorkStatus() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
