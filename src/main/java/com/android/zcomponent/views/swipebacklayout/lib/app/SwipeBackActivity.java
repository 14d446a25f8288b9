package com.android.zcomponent.views.swipebacklayout.lib.app;

import com.android.zcomponent.common.uiframe.BaseActivity;

/**
 * The base of the screens that are left by swiping back; they call no member of its own.
 */
public abstract class SwipeBackActivity extends BaseActivity {
}
