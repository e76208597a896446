/*
 * Base for the app's screens. On top of BaseRootActivity it adds an AppRequest helper that is
 * built in onCreate and recycled in callDestroy, a version request on every onStart, and a status
 * request while no login user id is stored. When any screen other than LoginActivity is created,
 * it pushes study sync data through CourseStudyUtil. It also drives the hint overlay (rlHintView,
 * ivHint, tvHint) for the no-network and no-data states. Finally, it picks random liveness actions
 * for face checks, stores them in the shared MyApplication.livenessList and writes them into the
 * face SDK config.
 */
package com.learn.sxzjpx.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.bean.NetResultBean;
import com.learn.sxzjpx.utils.AppRequest;
import com.learn.sxzjpx.utils.CourseStudyUtil;
import com.learn.sxzjpx.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class BaseActivity extends BaseRootActivity {
    /**
     * Built in onCreate and released in callDestroy; onStart reads it, so it must not be used
     * before onCreate has run.
     */
    public AppRequest appRequest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appRequest = new AppRequest(this);
        if(!(this instanceof LoginActivity)){
            CourseStudyUtil.sendSyncJson();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //版本更新
        appRequest.requestVersion();
        //用户ID为空时请求状态
        if (StringUtils.isEmpty(MyApplication.getLoginUserId())) {
            appRequest.requestStatus();
        }
    }


    @Override
    public void onNetSuccess(NetResultBean.Result result) {
        super.onNetSuccess(result);
    }

    @Override
    public void onNetError(NetResultBean.ResultError resultError) {
        super.onNetError(resultError);
    }

    @Override
    public void callDestroy() {
        super.callDestroy();
        appRequest.recycler();
    }



    /**
     * 设置提示视图
     */
    void setHintView(int defaultImage, String txtHint, String defaultStr) {
        // Returns quietly when rlHintView is null, so screens without the overlay can still call
        // the show helpers.
        if (rlHintView == null) {
            return;
        }
        rlHintView.setVisibility(View.VISIBLE);
        ivHint.setImageResource(defaultImage);
        // A non-empty txtHint wins and defaultStr is only the fallback.
        if (isStrNotEmpty(txtHint)) {
            tvHint.setText(txtHint);
        } else {
            tvHint.setText(defaultStr);
        }
        rlHintView.setVisibility(View.VISIBLE);

    }

    /**
     * TextUtils.isEmpty treats null as empty too, so this is true only for a string of length one
     * or more.
     */
    public boolean isStrNotEmpty(String str) {
        if (str != null && !TextUtils.isEmpty(str)) {
            return true;
        }
        return false;
    }

    public void showErrorView() {
        // Unlike showNoNetwork, this also dismisses the waiting dialog before showing the same
        // no-network overlay.
        dismWaitingDialog();
        setHintView(R.mipmap.document_ico_noconnection, null, getResources().getString(R.string.error_network));
    }

    /**
     * 显示无网络提示
     * ico_noconnection
     */
    public void showNoNetwork() {
        setHintView(R.mipmap.document_ico_noconnection, null, getResources().getString(R.string.error_network));
    }

    /**
     * 隐藏无数据提示
     */
    public void dismissNoData() {
        // Unlike setHintView, this has no null check, so it needs a layout that provides the hint
        // overlay.
        rlHintView.setVisibility(View.GONE);
    }

    /**
     * 显示无数据提示
     */
    public void showNoData() {
        // The no-data resource string goes in as txtHint with an empty fallback, so it is shown
        // whenever the resource is non-empty.
        setHintView(R.mipmap.document_ico_nodata, getResources().getString(R.string.error_data), "");
    }

    /**
     * 三个模式的活体检测
     */
    public void threeLivenessType() {
        // A pool of indexes 0 to 5, one for each liveness action in the switch below. Removing
        // each drawn index keeps the picks distinct.
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < 6; i++) {
            list.add(i);
        }

        // livenessList is shared app state. It is cleared so only this call's picks remain in it.
        MyApplication.livenessList.clear();
        for (int i = 0; i < 3; i++) {  //随机选出三种不重复的模式进行活体检测
            // list.remove(int) removes by position and returns the value, so the pool shrinks
            // through sizes 6, 5 and 4. Example: draws 2, 0, 3 give 2 (HeadRight), then 0 (Eye)
            // from [0,1,3,4,5], then position 3 of [1,3,4,5], which is 5 (HeadDown).
            Integer index = list.remove(new Random().nextInt(list.size()));
            switch (index) {
                case 0:
                    MyApplication.livenessList.add(LivenessTypeEnum.Eye);
                    break;
                case 1:
                    MyApplication.livenessList.add(LivenessTypeEnum.Mouth);
                    break;
                case 2:
                    MyApplication.livenessList.add(LivenessTypeEnum.HeadRight);
                    break;
                case 3:
                    MyApplication.livenessList.add(LivenessTypeEnum.HeadLeft);
                    break;
                case 4:
                    MyApplication.livenessList.add(LivenessTypeEnum.HeadUp);
                    break;
                case 5:
                    MyApplication.livenessList.add(LivenessTypeEnum.HeadDown);
                    break;
                default:
                    break;
            }
        }
        // The config is read, given the new list and written back, so later liveness runs use
        // these actions.
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        config.setLivenessTypeList(MyApplication.livenessList);
        FaceSDKManager.getInstance().setFaceConfig(config);
    }


    /**
     * 一个模式的活体检测
     */
    public void oneLivenessType() {
        // This is the same draw as threeLivenessType but with one pass, so exactly one of the six
        // actions is chosen at random.
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < 6; i++) {
            list.add(i);
        }
        MyApplication.livenessList.clear();
        for (int i = 0; i < 1; i++) {  //随机选出一种模式进行活体检测
            Integer index = list.remove(new Random().nextInt(list.size()));
            switch (index) {
                case 0:
                    MyApplication.livenessList.add(LivenessTypeEnum.Eye);
                    break;
                case 1:
                    MyApplication.livenessList.add(LivenessTypeEnum.Mouth);
                    break;
                case 2:
                    MyApplication.livenessList.add(LivenessTypeEnum.HeadRight);
                    break;
                case 3:
                    MyApplication.livenessList.add(LivenessTypeEnum.HeadLeft);
                    break;
                case 4:
                    MyApplication.livenessList.add(LivenessTypeEnum.HeadUp);
                    break;
                case 5:
                    MyApplication.livenessList.add(LivenessTypeEnum.HeadDown);
                    break;
                default:
                    break;
            }
        }
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        config.setLivenessTypeList(MyApplication.livenessList);
        FaceSDKManager.getInstance().setFaceConfig(config);
    }
}
