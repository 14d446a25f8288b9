/*
 * Shows the user's posts as rows with a title and two tap targets; both forward to one callback
 * with the item and its position, and after a delete the screen can drop the row with removeItem.
 */
package com.android.juzbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.zcomponent.adapter.CommonAdapter;
import com.jzbwlkj.newenergy.R;
import com.server.api.model.MyForumResult;

import java.util.List;

/**
 * Rows of the user's posts, each with its title, an edit and a delete.
 */
public class MyForumAdapter extends CommonAdapter {

    /**
     * Must be set through setCallBackInterface before any row is tapped, since every tap calls it.
     */
    public interface CallBackInterface {
        void onClickEdit(MyForumResult.MyForumItem data, int position);

        void onClickDel(MyForumResult.MyForumItem data, int position);
    }

    private CallBackInterface mCallBack;

    public MyForumAdapter(Context context, List<MyForumResult.MyForumItem> data) {
        super(context, data);
    }

    public void setCallBackInterface(CallBackInterface callBack) {
        mCallBack = callBack;
    }

    /**
     * Removes from the list given to the constructor, which CommonAdapter keeps by reference, so
     * the caller's list shrinks too; later rows move up, e.g. removing 1 from [a, b, c] leaves c
     * at 1.
     */
    public void removeItem(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_my_forum, parent, false);
        }
        final MyForumResult.MyForumItem item = (MyForumResult.MyForumItem) getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.title);
        // Made anew on each bind so it holds this position's item; a recycled row would otherwise
        // report the post it showed before.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only tv_edit and tv_del get this listener, so any other id here means delete.
                if (v.getId() == R.id.tv_edit) {
                    mCallBack.onClickEdit(item, position);
                } else {
                    mCallBack.onClickDel(item, position);
                }
            }
        };
        convertView.findViewById(R.id.tv_edit).setOnClickListener(listener);
        convertView.findViewById(R.id.tv_del).setOnClickListener(listener);
        return convertView;
    }
}
