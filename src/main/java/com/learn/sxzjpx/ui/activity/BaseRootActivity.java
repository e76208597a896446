/*
 * Base activity that inflates the subclass layout, binds views with ButterKnife, then hands
 * control to initViewData; subclasses supply getLayoutId and initViewData and may override the
 * callStop and callDestroy hooks. It also owns a lazily built waiting dialog that screens show
 * before a request, and its network callbacks close that dialog on success or error. On destroy
 * the dialog is closed and the activity is taken off Evs.
 */
package com.learn.sxzjpx.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.learn.sxzjpx.R;
import com.learn.sxzjpx.bean.NetResultBean;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.NetXutils;

/**
 * Root of every app screen: content view, view binding, the shared title bar and hint view (null
 * where the layout lacks them) and a waiting dialog.
 */
public abstract class BaseRootActivity extends AppCompatActivity implements NetXutils.NetCallBack {
    /**
     * Nullable because not every layout has a title bar or hint view; the bound fields stay null
     * there.
     */
    @Nullable
    @BindView(R.id.tv_navigation)
    public TextView tv_navigation;
    @Nullable
    @BindView(R.id.iv_left)
    public ImageView iv_left;
    @Nullable
    @BindView(R.id.tv_right)
    public TextView tv_right;
    @Nullable
    @BindView(R.id.rl_hint_view)
    public RelativeLayout rlHintView;
    @Nullable
    @BindView(R.id.iv_hint)
    public ImageView ivHint;
    @Nullable
    @BindView(R.id.tv_hint)
    public TextView tvHint;

    private LoadingCustom loadingCustom;

    public abstract int getLayoutId();

    public abstract void initViewData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: binding needs the inflated views, and initViewData expects the fields to
        // be bound.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initViewData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        callStop();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // closed first.
        dismWaitingDialog();
        callDestroy();
        Evs.unreg(this);
        super.onDestroy();
    }

    public void callStop() {
    }

    public void callDestroy() {
    }

    public void setScreenOrientation() {
    }

    /**
     * Built on first use; dismWaitingDialog reads the field directly, so it never creates one.
     */
    public LoadingCustom getLoadingCustom() {
        if (loadingCustom == null) {
            loadingCustom = new LoadingCustom(this);
        }
        return loadingCustom;
    }

    public void showWaitingDialog() {
        // Skipped while finishing, since showing a dialog for a closing window can fail; calling
        // getLoadingCustom here guarantees the field is set before show().
        if (!isFinishing() && !getLoadingCustom().isShow()) {
            loadingCustom.show();
        }
    }

    public void dismWaitingDialog() {
        if (loadingCustom != null && loadingCustom.isShow()) {
            loadingCustom.dismiss();
        }
    }

    /**
     * Subclasses overriding these must call super or close the dialog themselves.
     */
    @Override
    public void onNetSuccess(NetResultBean.Result result) {
        dismWaitingDialog();
    }

    @Override
    public void onNetError(NetResultBean.ResultError resultError) {
        dismWaitingDialog();
    }

    /**
     * 等待对话框
     */
    public static class LoadingCustom extends Dialog {
        private final TextView tvMessage;

        public LoadingCustom(Context context) {
            super(context);
            tvMessage = new TextView(context);
            // 24 dp in pixels, e.g. 48 at density 2.0.
            int p = (int) (24 * context.getResources().getDisplayMetrics().density);
            tvMessage.setPadding(p, p, p, p);
            tvMessage.setText("加载中...");
            setContentView(tvMessage);
            // Outside taps are ignored, but the dialog can still be cancelled with Back.
            setCanceledOnTouchOutside(false);
        }

        public void setMessage(String message) {
            tvMessage.setText(message);
        }

        public boolean isShow() {
            return isShowing();
        }
    }
}
