// Stand-in for the SmartRefreshLayout library's SmartRefreshLayout: keeps the default header/footer creators; no refresh behaviour.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    static DefaultRefreshHeaderCreater headerCreater;
    static DefaultRefreshFooterCreater footerCreater;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setDefaultRefreshHeaderCreater(DefaultRefreshHeaderCreater creater) {
        headerCreater = creater;
    }

    public static void setDefaultRefreshFooterCreater(DefaultRefreshFooterCreater creater) {
        footerCreater = creater;
    }

    @Override
    public RefreshLayout setPrimaryColorsId(int... colorIds) {
        // The colour ids are ignored and this is returned, whereas the library's version applies
        // them as the primary colours of its header and footer.
        return this;
    }
}
