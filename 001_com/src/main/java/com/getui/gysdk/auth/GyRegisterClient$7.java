package com.getui.gysdk.auth;

import com.getui.gysdk.auth.request.BaseRequest;
import com.getui.gysdk.auth.request.ReportUmcRequest;
import com.getui.gysdk.core.SdkContext;
import com.getui.gysdk.net.HttpClient;
import com.getui.gysdk.task.PendingAction;

import org.json.JSONObject;

/**
 * Sends the given report object once a register ID is available.
 */
public final class GyRegisterClient$7 implements PendingAction {
    final GyRegisterClient client;
    final JSONObject report;

    public GyRegisterClient$7(GyRegisterClient gyRegisterClient, JSONObject jSONObject) {
        this.client = gyRegisterClient;
        this.report = jSONObject;
    }

    @Override
    public final void execute() {
        try {
            BaseRequest baseRequest = BaseRequest.create(SdkContext.getAppKey(), SdkContext.getCid(), SdkContext.getDeviceId(), SdkContext.getDeviceInfo());
            // The register ID is read when execute runs, not when the action is created.
            String appId = SdkContext.getRegisterId();
            ReportUmcRequest request = new ReportUmcRequest();
            request.registerId = appId;
            request.baseRequest = baseRequest;
            request.report = this.report;
            request.setTimestamp(System.currentTimeMillis());
            // The server's response is ignored.
            HttpClient.getInstance().post(GyRegisterClient.buildUrl("/v2/gy/reportumc"), request.toJson().getBytes(), new NoopCallback(this));
        } catch (Exception e) {
            e.toString();
        }
    }
}
