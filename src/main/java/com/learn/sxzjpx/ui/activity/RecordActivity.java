/*
 * Shows the user's training records year by year in a WebView. It first requests the list of years
 * and builds one tab per year on the first successful reply. It then loads a page whose query
 * carries the user id, the selected year and an MD5 digest made from the user id and the user's
 * uuid. Selecting a tab updates position and reloads the page for that year. years and position
 * are the state every page load reads, so the year request has to succeed before any load.
 */
package com.learn.sxzjpx.ui.activity;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.learn.sxzjpx.HttpUrl;
import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.RequestParamsFactory;
import com.learn.sxzjpx.bean.NetResultBean;
import com.learn.sxzjpx.bean.YearsBean;
import com.learn.sxzjpx.utils.GsonUtils;
import com.learn.sxzjpx.utils.MD5;
import com.learn.sxzjpx.utils.NetXutils;
import com.learn.sxzjpx.utils.ToastUtils;

/**
 * @abstract 我的网络研修记录
 */

public class RecordActivity extends BaseWebActivity {
    @BindView(R.id.iv_left)
    ImageView imgLeft;
    @BindView(R.id.tv_navigation)
    TextView tvTitle;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.tl_top_indicator)
    TabLayout tlTopIndicator;

    private String[] years;
    /**
     * Index into years of the selected tab; it starts at 0, so the first load shows the first
     * year.
     */
    private int position = 0;
    /**
     * Base address of the record page; initWebView() appends the query string to it.
     */
    private String urlHost = "https://www.portal.example/device/user_record.do";

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void initViewData() {
        imgLeft.setVisibility(View.VISIBLE);
        imgLeft.setImageResource(R.mipmap.nav_back);
        tvTitle.setText (getResources ().getString (R.string.study_record));
        initData();
    }

    /**
     * initWeb() from BaseWebActivity runs again before every load.
     */
    void initWebView(String url) {
        initWeb();
        webView.loadUrl(url);
    }

    void initData() {
        NetXutils.instance().post(HttpUrl.CODE_USER_RECORD_YEAR, RequestParamsFactory.getUserRecordYears(), this);
    }

    @Override
    public void onNetSuccess(NetResultBean.Result result) {
        super.onNetSuccess(result);
        // rlHintView is the base class's hint overlay; any successful reply hides it before
        // parsing.
        rlHintView.setVisibility(View.GONE);
        String json = result.resultString;

        switch (result.requestCode) {
            case HttpUrl.CODE_USER_RECORD_YEAR:
                YearsBean bean = GsonUtils.gson().fromJson(json, YearsBean.class);
                if (bean.status == 1) {
                    if (tlTopIndicator.getTabCount() == 0) { //初始化设置一次，随后由tabLayout操作
                        // A missing or empty year list shows the empty state and returns before
                        // any page load, because there would be no year to put in the query.
                        if (bean.years == null || bean.years.size() <= 0) {

                            showNoData();
                            return;
                        }
                        // Copies the list into the array that tabs index into; tab i shows
                        // years[i] followed by 年.
                        years = new String[bean.years.size()];
                        bean.years.toArray(years);
                        initTabLayout();
                    }

                    // Runs on every status-1 reply and loads the page for the current position.
                    initWebView();
                }
                break;
        }
    }

    @Override
    public void onNetError(NetResultBean.ResultError resultError) {
        super.onNetError(resultError);
        // Only the no-network error switches to the no-network view; every error still shows its
        // message.
        if (resultError.errorCode == NetXutils.ERROR_NO_NETWORK) {
            showNoNetwork();
        }
        ToastUtils.show(resultError.resultMessage);
    }

    @OnClick({R.id.rl_left})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left:
                onBackPressed();
                break;
        }
    }

    void initTabLayout(){
        for(int i = 0;i<years.length;i++)
            tlTopIndicator.addTab(tlTopIndicator.newTab().setText(years[i] + "年"));
        // Only a change of selection reloads; tapping the already selected tab does nothing. The
        // first tab is selected when it is added, before this listener exists, which is why
        // onNetSuccess loads the first page itself.
        tlTopIndicator.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                position = tab.getPosition();
                initWebView();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public WebView getInitWebView() {
        return webView;
    }

    public void initWebView(){
        // The digest input is the user id followed directly by the uuid with no separator; e.g. id
        // 12 and uuid ab give the string 12ab, which is hashed with MD5 and sent as digest.
        String digest = MyApplication.getLoginUserId() + MyApplication.getUserBean().user.uuid;
        initWebView(urlHost + "?user_id=" + MyApplication.getLoginUserId() +"&year="+ years[position]+"&digest=" + MD5.toMd5(digest));
    }

}
