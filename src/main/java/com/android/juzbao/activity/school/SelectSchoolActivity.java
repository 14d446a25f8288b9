/*
 * Lists the schools in the city given by the "city" extra and records the school the user picks.
 * refreshData queries by the city name, adding "市" if it is missing. The reply's groups are
 * flattened into one list for SelectSchoolAdapter, whose callback onClickSchoolName sends the city
 * and the chosen school. A reply with code 1 stores the city under "location_city" in shared
 * preferences, and the screen closes with RESULT_OK; any other reply shows its message.
 */
package com.android.juzbao.activity.school;

import android.support.v4.widget.SwipeRefreshLayout;

import com.android.juzbao.adapter.SelectSchoolAdapter;
import com.android.juzbao.dao.SchoolDao;
import com.android.zcomponent.annotation.ZTitleMore;
import com.android.zcomponent.http.api.model.MessageData;
import com.android.zcomponent.util.SharedPreferencesUtil;
import com.android.zcomponent.views.swipebacklayout.lib.app.SwipeBackActivity;
import com.jzbwlkj.newenergy.R;
import com.server.api.model.CommonReturn;
import com.server.api.model.NewSchoolResult;
import com.server.api.service.SchoolService;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@ZTitleMore(false)
@EActivity(R.layout.activity_school_select)
public class SelectSchoolActivity extends SwipeBackActivity implements SelectSchoolAdapter.CallBackInterface {

    /**
     * Flat list of schools from every group of the last reply, rebuilt on each successful query.
     */
    private List<NewSchoolResult.Data.SchoolList> mSchoolLists = new ArrayList<>();
    private SelectSchoolAdapter mAdapter;
    private String cityName;
    private String schoolName;

    @ViewById(R.id.lv_school)
    StickyListHeadersListView mListView;
    @ViewById(R.id.refresh_layout)
    SwipeRefreshLayout mPullToRefreshView;

    @AfterViews
    void initUI() {
        // The spinner is shown right away because initUI starts the first query itself.
        mPullToRefreshView.setRefreshing(true);
        mPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(true);
            }
        });
        getTitleBar().setTitleText("选择学校");
        cityName = getIntent().getStringExtra("city");

        getDataEmptyView().setBackgroundResource(R.drawable.transparent);
        getDataEmptyView().showViewWaiting();

        //刷新数据
        refreshData(true);
    }

    public void refreshData(boolean isPullRefresh) {
        // Adding the suffix only when missing makes repeated refreshes stable. For example, "北京"
        // becomes "北京市" once and then stays the same.
        cityName = cityName.endsWith("市") ? cityName : cityName + "市";
        SchoolDao.sendCmdQuerySchool(getHttpDataLoader(), cityName);
    }

    @Override
    public void onRecvMsg(MessageData msg) throws Exception {
        if (msg.validateReq(SchoolService.SchoolRequest.class)) {
            // The spinner stops whether the query succeeded or not.
            mPullToRefreshView.setRefreshing(false);
            NewSchoolResult responseProduct = (NewSchoolResult) msg.getRspObject();
            if (SchoolDao.validateQueryProducts(responseProduct)) {
                setSchoolData(responseProduct.data);
                getDataEmptyView().dismiss();
            } else {
                getDataEmptyView().showViewDataEmpty(false, false, msg, "未查询到数据!");
            }
        } else if (msg.validateReq(SchoolService.LocationSchoolRequest.class)) {
            CommonReturn commonReturn = (CommonReturn) msg.getRspObject();
            // Code 1 is treated as success. Only then is the city saved and the screen finished.
            if (commonReturn != null && commonReturn.code == 1) {
                SharedPreferencesUtil.put("location_city", cityName);
                setResult(RESULT_OK);
                finish();
            } else if (commonReturn != null) {
                showToast(commonReturn.message);
            }
        }
    }

    /**
     * Groups whose list is null are skipped. A new adapter is set on every call, so the list view
     * always reflects the latest reply.
     */
    private void setSchoolData(List<NewSchoolResult.Data> data) {
        mSchoolLists.clear();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).list != null)
                mSchoolLists.addAll(data.get(i).list);
        }
        mAdapter = new SelectSchoolAdapter(this, mSchoolLists);
        mAdapter.setCallBackInterface(this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClickSchoolName(String schoolName) {
        // The request sends the city as it was normalized in refreshData.
        this.schoolName = schoolName;
        SchoolDao.sendCmdLocationSchool(getHttpDataLoader(), cityName, schoolName);
    }
}
