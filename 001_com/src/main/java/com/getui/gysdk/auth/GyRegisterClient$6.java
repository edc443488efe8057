package com.getui.gysdk.auth;

import com.getui.gysdk.auth.request.LogRequest;
import com.getui.gysdk.auth.callback.LogResultCallback;
import com.getui.gysdk.core.SdkContext;
import com.getui.gysdk.storage.PrefStore;
import com.getui.gysdk.net.HttpClient;
import com.getui.gysdk.task.PendingAction;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads every stored log entry in one request, tagged with the current register ID.
 */
public final class GyRegisterClient$6 implements PendingAction {
    final GyRegisterClient client;

    public GyRegisterClient$6(GyRegisterClient gyRegisterClient) {
        this.client = gyRegisterClient;
    }

    @Override
    public final void execute() {
        try {
            JSONArray arr = new JSONArray();
            List<String> list = PrefStore.getInstance().getLogStore().getAll();
            // An empty store sends nothing.
            if (list.size() > 0) {
                new StringBuilder("lists:").append(list.toString());
                for (String o : list) {
                    // Each entry must parse as a JSON object. One bad entry skips the whole
                    // upload, because the exception ends execute.
                    arr.put(new JSONObject(o));
                }
                String appId = SdkContext.getRegisterId();
                LogRequest req = new LogRequest();
                req.registerId = appId;
                req.logs = arr;
                req.setTimestamp(System.currentTimeMillis());
                HttpClient.getInstance().post(GyRegisterClient.buildUrl("/v2/gy/log"), req.toJson().getBytes(), new LogResultCallback());
            }
        } catch (Exception e) {
            e.toString();
        }
    }
}
