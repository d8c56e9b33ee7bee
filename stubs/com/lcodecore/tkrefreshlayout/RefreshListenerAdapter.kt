// Stand-in for TwinklingRefreshLayout's RefreshListenerAdapter: the refresh / load-more callbacks,
// written from the app's callers (every override calls super).
package com.lcodecore.tkrefreshlayout

open class RefreshListenerAdapter {
    open fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {}

    open fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {}
}
