/*
 * Tapping the header and calling hide both go through setExpanded, the one place where visibility
 * changes and the optional listener is told, with the header view and the new state.
 */
package com.android.zcomponent.views.expandlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jzbwlkj.newenergy.R;

/**
 * A header over a content that a tap on the header shows or hides. Both come from the layouts
 * named by the attributes el_headerLayout and el_contentLayout; the content starts hidden.
 */
public class ExpandableLayout extends LinearLayout {

    public interface ExpandLayoutListener {
        void expandStateChange(View v, boolean isExpand);
    }

    private final View mHeaderLayout;
    private final View mContentLayout;
    private ExpandLayoutListener mListener;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Both attributes are needed: a missing one reads as id 0, which the inflater cannot
        // resolve.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout);
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderLayout = inflater.inflate(a.getResourceId(R.styleable.ExpandableLayout_el_headerLayout, 0), this, false);
        mContentLayout = inflater.inflate(a.getResourceId(R.styleable.ExpandableLayout_el_contentLayout, 0), this, false);
        a.recycle();
        // The header is added first, so in the vertical layout it sits above the content.
        addView(mHeaderLayout);
        addView(mContentLayout);
        mContentLayout.setVisibility(GONE);
        mHeaderLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than VISIBLE counts as collapsed, so a content set INVISIBLE
                // from outside expands on the next tap.
                setExpanded(mContentLayout.getVisibility() != VISIBLE);
            }
        });
    }

    public void setExpandLayoutListener(ExpandLayoutListener listener) {
        mListener = listener;
    }

    public View getHeaderLayout() {
        return mHeaderLayout;
    }

    public View getContentLayout() {
        return mContentLayout;
    }

    public void hide() {
        setExpanded(false);
    }

    /**
     * The listener is told on every call, even when the state does not change, e.g. hide on a
     * collapsed layout still reports false.
     */
    private void setExpanded(boolean expanded) {
        mContentLayout.setVisibility(expanded ? VISIBLE : GONE);
        if (mListener != null) {
            mListener.expandStateChange(mHeaderLayout, expanded);
        }
    }
}
