/*
 * Feeds a sticky-header list: each SchoolList item is a row, and items share a header when their
 * letter starts with the same character. Rows and headers come from the same one-TextView layout,
 * and a tap on a row passes the school name to the callback.
 */
package com.android.juzbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.zcomponent.adapter.CommonAdapter;
import com.jzbwlkj.newenergy.R;
import com.server.api.model.NewSchoolResult.Data.SchoolList;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Schools under headers of their initial letter; a tap on a school hands its name on.
 */
public class SelectSchoolAdapter extends CommonAdapter implements StickyListHeadersAdapter {

    public interface CallBackInterface {
        void onClickSchoolName(String schoolName);
    }

    private CallBackInterface mCallBack;

    public SelectSchoolAdapter(Context context, List<SchoolList> data) {
        super(context, data);
    }

    public void setCallBackInterface(CallBackInterface callBack) {
        mCallBack = callBack;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SchoolList school = (SchoolList) getItem(position);
        TextView view = getRow(convertView, parent);
        view.setText(school.school_name);
        // A new listener on each bind holds this position's school, so a recycled row never
        // reports the school it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.onClickSchoolName(school.school_name);
            }
        });
        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView view = getRow(convertView, parent);
        view.setBackgroundColor(0xffeeeeee);
        view.setText(((SchoolList) getItem(position)).letter);
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the first character's code, e.g. letter "B" gives 66; letter must be
        // non-empty, and each letter's schools should sit together to fall under one header.
        return ((SchoolList) getItem(position)).letter.charAt(0);
    }

    private TextView getRow(View convertView, ViewGroup parent) {
        // The layout's root must be a TextView for this cast.
        return (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.adapter_row, parent, false));
    }
}
