/*
 * Base fragment matching BaseRootActivity: inflates the subclass layout, binds it with
 * ButterKnife, and calls initViewData after the view exists. Waiting-dialog and liveness calls are
 * forwarded to the host activity, and the network callbacks close the host's dialog. The hooks
 * callStop and callDestroy run from onStop and onDestroy; onDestroy also releases the binding and
 * takes the fragment off Evs.
 */
package com.learn.sxzjpx.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.learn.sxzjpx.R;
import com.learn.sxzjpx.bean.NetResultBean;
import com.learn.sxzjpx.ui.activity.BaseActivity;
import com.learn.sxzjpx.ui.activity.BaseRootActivity;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.NetXutils;

/**
 * Root of the app's fragments: inflates getLayoutId(), binds it and calls initViewData() once the
 * view exists.
 */
public abstract class BaseFragment extends Fragment implements NetXutils.NetCallBack {
    @Nullable
    @BindView(R.id.tv_navigation)
    public TextView tv_navigation;

    protected LayoutInflater mInflater;
    private View contentView;
    private Unbinder unbinder;

    public abstract int getLayoutId();

    public abstract void initViewData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // Not attached to the container here; the fragment manager attaches the returned view.
        contentView = inflater.inflate(getLayoutId(), container, false);
        // Kept so onDestroy can release the binding.
        unbinder = ButterKnife.bind(this, contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here rather than in onCreateView so subclasses work with a fully created, bound
        // view.
        initViewData();
    }

    @Override
    public void onStop() {
        super.onStop();
        callStop();
    }

    @Override
    public void onDestroy() {
        callDestroy();
        unbinder.unbind();
        Evs.unreg(this);
        super.onDestroy();
    }

    public View getContentView() {
        return contentView;
    }

    public void callStop() {
    }

    public void callDestroy() {
    }

    /**
     * 显示无数据提示 (layouts without the hint view skip it)
     */
    public void showNoData() {
        // Looked up by id at call time, since the fragment binds no fields for these views; a call
        // before onCreateView, or on a layout without rl_hint_view, does nothing.
        View hint = contentView == null ? null : contentView.findViewById(R.id.rl_hint_view);
        if (hint == null) {
            return;
        }
        hint.setVisibility(View.VISIBLE);
        ((ImageView) contentView.findViewById(R.id.iv_hint)).setImageResource(R.mipmap.document_ico_nodata);
        ((TextView) contentView.findViewById(R.id.tv_hint)).setText(R.string.error_data);
    }

    /**
     * Precondition: the host is a BaseActivity, or the cast throws.
     */
    public void threeLivenessType() {
        ((BaseActivity) getActivity()).threeLivenessType();
    }

    public void oneLivenessType() {
        ((BaseActivity) getActivity()).oneLivenessType();
    }

    public void showWaitingDialog() {
        // Hosts that are not a BaseRootActivity, and a detached fragment whose getActivity() is
        // null, skip the dialog silently.
        if (getActivity() instanceof BaseRootActivity) {
            ((BaseRootActivity) getActivity()).showWaitingDialog();
        }
    }

    public void dismWaitingDialog() {
        if (getActivity() instanceof BaseRootActivity) {
            ((BaseRootActivity) getActivity()).dismWaitingDialog();
        }
    }

    /**
     * Subclasses overriding these should call super so the dialog closes.
     */
    @Override
    public void onNetSuccess(NetResultBean.Result result) {
        dismWaitingDialog();
    }

    @Override
    public void onNetError(NetResultBean.ResultError resultError) {
        dismWaitingDialog();
    }
}
