/*
 * Gives each screen a fixed frame and shared services: setContentView wraps the screen's layout
 * between a title bar and a full-size cover view, getHttpDataLoader hands out one loader per
 * screen whose replies come back to onRecvMsg, and the wait dialog is kept to one at a time. The
 * title bar and cover view exist only after setContentView, so their getters return null before
 * it.
 */
package com.android.zcomponent.common.uiframe;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.zcomponent.http.HttpDataLoader;
import com.android.zcomponent.http.api.model.MessageData;
import com.android.zcomponent.util.SharedPreferencesUtil;
import com.android.zcomponent.util.ShowMsg;
import com.jzbwlkj.newenergy.R;

/**
 * Base of the app's screens: puts each layout below a title bar, under a view for the waiting and
 * empty states, and gives the screen its HTTP loader, intent helper, toasts and wait dialog.
 */
public abstract class BaseActivity extends Activity {

    private TitleBar mTitleBar;
    private DataEmptyView mDataEmptyView;
    private HttpDataLoader mHttpDataLoader;
    private ProgressDialog mWaitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up here so the settings file is ready once super.onCreate returns.
        SharedPreferencesUtil.init(getApplicationContext());
    }

    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mTitleBar = new TitleBar();
        root.addView(mTitleBar);
        FrameLayout content = new FrameLayout(this);
        // The layout is inflated into the frame before the cover view is added, so the cover is
        // the last child and draws above it; reversing the order would hide the cover under the
        // layout.
        getLayoutInflater().inflate(layoutResID, content);
        mDataEmptyView = new DataEmptyView();
        content.addView(mDataEmptyView);
        root.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.setContentView(root);
    }

    /** Receives the reply to each request of getHttpDataLoader(), on the main thread. */
    public abstract void onRecvMsg(MessageData msg) throws Exception;

    /** Called by the title bar's right text button; the screens that show it override this. */
    public void onTitleBarRightFirstViewClick(View v) {
    }

    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    public DataEmptyView getDataEmptyView() {
        return mDataEmptyView;
    }

    public HttpDataLoader getHttpDataLoader() {
        // Created on first use and then reused, so every request of this screen shares one loader
        // bound to it.
        if (mHttpDataLoader == null) {
            mHttpDataLoader = new HttpDataLoader(this);
        }
        return mHttpDataLoader;
    }

    public IntentHandle getIntentHandle() {
        return new IntentHandle();
    }

    public void showToast(String text) {
        ShowMsg.showToast(this, text);
    }

    public void showWaitDialog(int type, boolean cancelable) {
        showWaitDialog(type, cancelable, "请稍候");
    }

    public void showWaitDialog(int type, boolean cancelable, int resId) {
        showWaitDialog(type, cancelable, getString(resId));
    }

    public void showWaitDialog(int type, boolean cancelable, String text) {
        // Closing any open dialog first keeps at most one, so a second request's dialog replaces
        // the first instead of stacking.
        dismissWaitDialog();
        mWaitDialog = ProgressDialog.show(this, null, text, true, cancelable);
    }

    /**
     * HttpDataLoader calls this before each onRecvMsg, so a reply closes the dialog even when the
     * screen does not; clearing the field makes a second call do nothing.
     */
    public void dismissWaitDialog() {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
    }

    public class TitleBar extends LinearLayout {

        private final TextView mTitleText;
        private final TextView mRightTextView;

        TitleBar() {
            super(BaseActivity.this);
            setBackgroundColor(0xff1e88e5);
            // The title takes weight 1 with width 0, so it fills the width the right text leaves;
            // the right text wraps its content and stays hidden until showRightTextView.
            mTitleText = addText(R.id.title_text, 1);
            mRightTextView = addText(R.id.title_right, 0);
            mRightTextView.setVisibility(GONE);
            mRightTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards to the activity, whose default does nothing, so only screens that
                    // override the handler react.
                    onTitleBarRightFirstViewClick(v);
                }
            });
        }

        private TextView addText(int id, float weight) {
            TextView text = new TextView(getContext());
            text.setId(id);
            text.setTextColor(Color.WHITE);
            text.setTextSize(18);
            text.setPadding(32, 32, 32, 32);
            addView(text, new LayoutParams(weight > 0 ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, weight));
            return text;
        }

        public void setTitleText(String text) {
            mTitleText.setText(text);
        }

        public void showRightTextView(String text) {
            mRightTextView.setText(text);
            mRightTextView.setVisibility(VISIBLE);
        }
    }

    /** Covers the screen's layout while it waits for data or has none to show. */
    public class DataEmptyView extends TextView {

        DataEmptyView() {
            super(BaseActivity.this);
            setGravity(Gravity.CENTER);
            setBackgroundColor(Color.WHITE);
            // Hidden at first, so the layout shows until a screen calls showViewWaiting or
            // showViewDataEmpty.
            setVisibility(GONE);
        }

        public void showViewWaiting() {
            show("正在加载...");
        }

        public void dismiss() {
            setVisibility(GONE);
        }

        /** Shows the text, or that the network failed when the request got no reply. */
        public void showViewDataEmpty(boolean showButton, boolean clickable, MessageData msg, String text) {
            // A null reply object is how HttpDataLoader marks a failed request, so it gets the
            // network-failure text instead of the given one.
            show(msg.getRspObject() == null ? "网络连接失败" : text);
        }

        public void showViewDataEmpty(boolean showButton, boolean clickable, int code, String text) {
            show(text);
        }

        private void show(String text) {
            setText(text);
            setVisibility(VISIBLE);
        }
    }

    public class IntentHandle {

        /**
         * Reads an extra of the intent that started this screen; a missing key gives null.
         */
        public String getString(String key) {
            return getIntent().getStringExtra(key);
        }

        /**
         * The bundle becomes the new screen's extras, which it reads back with getString.
         */
        public void intentToActivity(Bundle bundle, Class<?> cls) {
            startActivity(new Intent(BaseActivity.this, cls).putExtras(bundle));
        }
    }
}
