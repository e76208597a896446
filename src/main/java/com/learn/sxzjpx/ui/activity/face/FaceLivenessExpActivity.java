/*
 * Extends the face SDK's liveness screen: when capture succeeds, the best image is posted either
 * to enrol the face or to match it for a course, with this activity receiving the replies.
 * Enrolment chains a second request whose reply supplies the face status, which is written into
 * the stored user JSON; a match sets the "face_match" preference and posts EvsIsPlayCourse. The
 * screen closes after the final reply or after any error.
 */
package com.learn.sxzjpx.ui.activity.face;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.learn.sxzjpx.HttpUrl;
import com.learn.sxzjpx.RequestParamsFactory;
import com.learn.sxzjpx.bean.JsonBaseBean;
import com.learn.sxzjpx.bean.LoginBean;
import com.learn.sxzjpx.bean.NetResultBean;
import com.learn.sxzjpx.component.IEventBus;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.GsonUtils;
import com.learn.sxzjpx.utils.NetXutils;
import com.learn.sxzjpx.utils.SharedPreUtil;
import com.learn.sxzjpx.utils.ToastUtils;

import java.util.HashMap;

/**
 * Face check. Extra "type" 0 enrols the picture (then refreshes the stored user's face_status),
 * 1 matches it for the course of extra "courseid".
 */
public class FaceLivenessExpActivity extends FaceLivenessActivity implements NetXutils.NetCallBack {

    @Override
    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
        // On a failed capture only the message is shown; the screen stays open.
        if (status != FaceStatusEnum.OK) {
            ToastUtils.show(message);
            return;
        }
        String image = base64ImageMap.get("bestImage0");
        // Any type other than 0 takes the match branch, not just 1.
        if (getIntent().getIntExtra("type", 0) == 0) {
            NetXutils.instance().post(HttpUrl.CODE_FACE_SETUP, RequestParamsFactory.getFaceSetUp(image), this);
        } else {
            NetXutils.instance().post(HttpUrl.CODE_FACE_MATCH,
                    RequestParamsFactory.getFaceMatch(image, getIntent().getStringExtra("courseid")), this);
        }
    }

    @Override
    public void onNetSuccess(NetResultBean.Result result) {
        switch (result.requestCode) {
            case HttpUrl.CODE_FACE_SETUP:
                ToastUtils.show(GsonUtils.gson().fromJson(result.resultString, JsonBaseBean.class).message);
                // No finish yet: the screen must stay alive to receive the reply to this follow-up
                // request.
                NetXutils.instance().post(HttpUrl.CODE_FACE_SETED, RequestParamsFactory.getFaceSeted(), this);
                return;
            case HttpUrl.CODE_FACE_SETED:
                // The stored user is read, patched and written back whole, so every other field is
                // kept.
                LoginBean bean = GsonUtils.gson().fromJson(SharedPreUtil.i().get("user_info", ""), LoginBean.class);
                if (bean != null && bean.user != null) {
                    // the reply carries face_status at its top level, as UserBean does
                    bean.user.face_status = GsonUtils.gson().fromJson(result.resultString, LoginBean.UserBean.class).face_status;
                    SharedPreUtil.i().put("user_info", GsonUtils.gson().toJson(bean));
                }
                break;
            case HttpUrl.CODE_FACE_MATCH:
                SharedPreUtil.i().put("face_match", true);
                Evs.a.post(new IEventBus.EvsIsPlayCourse());
                break;
        }
        // Reached by the status and match replies and by any other request code.
        finish();
    }

    @Override
    public void onNetError(NetResultBean.ResultError resultError) {
        ToastUtils.show(resultError.resultMessage);
        finish();
    }
}
