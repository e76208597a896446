// Stand-in for the SmartRefreshLayout library's RefreshLayout: only the member this app calls.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout setPrimaryColorsId(int... colorIds);
}
