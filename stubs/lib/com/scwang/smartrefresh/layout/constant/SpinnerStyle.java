// Stand-in for the SmartRefreshLayout library's SpinnerStyle: only the constant this app uses.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate
}
