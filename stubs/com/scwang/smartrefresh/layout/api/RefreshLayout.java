/*
 * Stand-in for SmartRefreshLayout's RefreshLayout (the library is not served here).
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh(boolean success);
}
