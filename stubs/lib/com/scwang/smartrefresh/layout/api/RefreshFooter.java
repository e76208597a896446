// Stand-in for the SmartRefreshLayout library's RefreshFooter (a marker here).
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
}
