package com.android.zcomponent.views.swipebacklayout.lib.app;

import com.android.zcomponent.common.uiframe.BaseActivity;

/**
 * A BaseActivity that the user leaves by swiping back.
 */
public abstract class SwipeBackActivity extends BaseActivity {
}
