/*
 * Base for the Unity bridges: it supplies the application context and a shared way to answer
 * asynchronous requests. Each answer is wrapped as a ReqAndResp holding the original request JSON
 * and a PlatformResponse. The wrapper is serialized with Gson and sent to the _PlatformCallback
 * method of the object named by getBridgeName. UnityCallback binds a request string to that path,
 * so service results reach handleSuccess or handleException.
 */
package com.evsavel.bridge;

import android.content.Context;

import com.google.gson.Gson;
import com.evsavel.bridge.pojo.PlatformResponse;
import com.evsavel.bridge.pojo.ReqAndResp;
import com.evsavel.common.util.LoggerUtils;
import com.evsavel.gameservice.base.Callback;
import com.evsavel.gameservice.network.ActionException;
import com.unity3d.player.UnityPlayer;

public abstract class Bridge {

    /**
     * Goes through the current Unity activity, so one must be set.
     */
    public Context getContext() {
        return UnityPlayer.currentActivity.getApplicationContext();
    }

    protected abstract String getBridgeName();

    /**
     * Failure reply: the error code and message go into the response meta, and data stays unset.
     */
    protected void handleException(ActionException e, String reqJson) {
        PlatformResponse platformResponse = new PlatformResponse();
        platformResponse.meta.code = e.getErrorCode();
        platformResponse.meta.errorMsg = e.getErrorMessage();

        ReqAndResp reqAndResp = new ReqAndResp();
        reqAndResp.reqJson = reqJson;
        reqAndResp.platformResponse = platformResponse;

        UnityPlayer.UnitySendMessage(getBridgeName(), "_PlatformCallback", new Gson().toJson(reqAndResp));
    }

    protected void handleSuccess(String respJson, String reqJson) {

        LoggerUtils.e("handleSuccess respJson: " + respJson);
        LoggerUtils.e("handleSuccess reqJson: " + reqJson);

        // Success reply: respJson is stored as a string in data, so Unity receives it as a nested
        // JSON string; meta keeps whatever PlatformResponse sets by default.
        PlatformResponse platformResponse = new PlatformResponse();
        platformResponse.data = respJson;

        ReqAndResp reqAndResp = new ReqAndResp();
        reqAndResp.reqJson = reqJson;
        reqAndResp.platformResponse = platformResponse;

        UnityPlayer.UnitySendMessage(getBridgeName(), "_PlatformCallback", new Gson().toJson(reqAndResp));
    }

    /**
     * An inner class, not a static one, so it uses the enclosing bridge's getBridgeName. Each
     * instance carries one request string and can be subclassed to act on the result first, as
     * Gift3Bridge.refreshGameCenter does.
     */
    class UnityCallback implements Callback<String> {

        private String reqJson;

        UnityCallback(String reqJson) {
            this.reqJson = reqJson;
        }

        @Override
        public void handle(String respJson) {
            handleSuccess(respJson, reqJson);
        }

        @Override
        public void exception(ActionException exception) {
            handleException(exception, reqJson);
        }
    }

    /**
     * Sends a raw message without the ReqAndResp wrapper.
     */
    public static void CallUnity(String className, String functionName, String jsonParams) {
        UnityPlayer.UnitySendMessage(className, functionName, jsonParams);
    }
}
