// Stand-in for the SmartRefreshLayout library's RefreshHeader (a marker here).
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
