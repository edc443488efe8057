/*
 * Public front for POST requests: it checks the body against the configured size limit, then
 * queues the send on TaskDispatcher so that the shared HttpClient runs it off the caller's thread.
 * getInstance must be called before post, because that call is what fills the static httpClient
 * reference.
 */
package com.getui.gysdk.net;

import com.getui.gysdk.GYManager;
import com.getui.gysdk.core.SdkConfig;

/**
 * 请求
 */
public class HttpManager extends BaseRequest {
    private static HttpManager mHttpManager;
    private static HttpClient httpClient;

    private HttpManager() {
    }

    public static HttpManager getInstance() {
        if (mHttpManager == null) {
            synchronized (HttpManager.class) {
                if (mHttpManager == null) {
                    mHttpManager = new HttpManager();
                }
            }
        }
        httpClient = HttpClient.getInstance();
        return mHttpManager;
    }

    /**
     * 提交任务执行
     */
    public static void execute(Runnable runnable) {
        TaskDispatcher.getInstance().execute(runnable);
    }

    /**
     * 添加网络请求任务(POST请求)
     */
    public final void post(final String url, final byte[] body, final HttpCallback callback) {
        try {
            boolean bodyBytesOverSizeLimit = false;
            // The size is counted in whole kilobytes by integer division: a 2047-byte body counts
            // as 1 KB, so a body passes when that count is at most the limit.
            if(body != null && body.length / 1024 > SdkConfig.getMaxBodyKilobytes()) {
                bodyBytesOverSizeLimit = true;
            }
            if(!bodyBytesOverSizeLimit) {
                TaskDispatcher.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        httpClient.send(url, HttpClient.HttpMethod.POST, body, callback);
                    }
                });
            } else {
                callback.onFailure(GYManager.MSG.EXCEPTION, GYManager.MSG.EXCEPTION_MSG);
            }
        } catch (Exception e){
        }
    }
}
