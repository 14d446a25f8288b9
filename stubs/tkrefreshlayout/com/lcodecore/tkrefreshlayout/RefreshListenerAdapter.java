package com.lcodecore.tkrefreshlayout;

/**
 * Stand-in for the library's listener (see TwinklingRefreshLayout): only load-more is called.
 */
public abstract class RefreshListenerAdapter {

    public abstract void onLoadMore(TwinklingRefreshLayout refreshLayout);
}
