/*
 * Receives WeChat SDK results: handleIntent on the app-wide api handle dispatches them to onReq or
 * onResp. Only SendAuth responses are forwarded, as a WeiXin event on the default EventBus
 * carrying the errCode and auth code. The activity finishes after any response.
 */
package com.learn.sxzjpx.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.bean.WeiXin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * The WeChat SDK's callback screen: passes a login (SendAuth) answer on as a WeiXin event.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no api handle the intent is not dispatched, so onResp and its finish() do not run.
        if (MyApplication.api != null) {
            MyApplication.api.handleIntent(getIntent(), this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // errCode is posted unchanged, so a failed or cancelled login also produces an event,
            // carrying that response's code.
            EventBus.getDefault().post(new WeiXin(1, resp.errCode, ((SendAuth.Resp) resp).code));
        }
        finish();
    }
}
