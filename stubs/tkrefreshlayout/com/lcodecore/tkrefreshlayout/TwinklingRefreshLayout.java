package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * Stand-in for the TwinklingRefreshLayout library, which no registry here serves. It does only
 * load-more: when its list is scrolled to the end while load-more is on, it calls onLoadMore, and
 * then no more until finishLoadmore is called. It has no pull-down refresh.
 */
public class TwinklingRefreshLayout extends FrameLayout {

    private boolean mEnableLoadmore = true;
    private RefreshListenerAdapter mListener;
    private boolean mLoading;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Pull-down refresh, which this stand-in never does, so turning it off changes nothing. */
    public void setEnableRefresh(boolean enable) {
    }

    public void setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
    }

    /** Ends the load-more in progress, so that the end of the list can start the next one. */
    public void finishLoadmore() {
        mLoading = false;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        mListener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof AbsListView) {
            ((AbsListView) child).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Only where the list stands matters, not how it moves.
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (mEnableLoadmore && mListener != null && !mLoading && totalItemCount > 0
                            && firstVisibleItem + visibleItemCount >= totalItemCount) {
                        mLoading = true;
                        mListener.onLoadMore(TwinklingRefreshLayout.this);
                    }
                }
            });
        }
    }
}
