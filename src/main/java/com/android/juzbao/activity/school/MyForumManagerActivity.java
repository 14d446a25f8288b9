/*
 * Lists the user's own forum posts and lets each one be edited or deleted through MyForumAdapter
 * callbacks. The list is loaded once the views are ready and again in onRestart, so coming back
 * from the edit screen refreshes it. Edit passes the post as JSON in the "data" extra, and delete
 * saves the row position, then removes that row once the server confirms.
 */
package com.android.juzbao.activity.school;

import android.os.Bundle;
import android.widget.ListView;

import com.android.juzbao.adapter.MyForumAdapter;
import com.android.juzbao.dao.SchoolDao;
import com.android.juzbao.util.CommonValidate;
import com.android.zcomponent.common.uiframe.BaseActivity;
import com.android.zcomponent.http.api.model.MessageData;
import com.android.zcomponent.json.JsonSerializerFactory;
import com.jzbwlkj.newenergy.R;
import com.server.api.model.CommonReturn;
import com.server.api.model.MyForumResult;
import com.server.api.service.SchoolService;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 *  我的发布帖管理界面，可编辑、删除
 */
@EActivity(R.layout.activity_my_forum_mgr)
public class MyForumManagerActivity extends BaseActivity implements MyForumAdapter.CallBackInterface{

    @ViewById(R.id.lv_my_forum)
    ListView mLvMyForum;

    private MyForumAdapter mMyForumAdapter;

    /**
     * Row index saved by onClickDel and read when the delete reply arrives.
     */
    private int delPosition;

    @AfterViews
    void initUI(){
        getTitleBar().setTitleText("论坛信息管理");

        SchoolDao.sendCmdQueryMyForumList(getHttpDataLoader());
        getDataEmptyView().showViewWaiting();
    }

    @Override
    public void onRecvMsg(MessageData msg) throws Exception {
        if( msg.validateReq(SchoolService.MyForumRequest.class) ){
            MyForumResult response = (MyForumResult) msg.getRspObject();
            getDataEmptyView().dismiss();
            if( CommonValidate.validateQueryState(this, response) ){
                // A successful reply with no posts sets no adapter and shows no empty message; the
                // empty message appears only when validation fails.
                if( response.Data != null && response.Data.size() > 0)
                    setMyForumList(response.Data);
            }else{
                getDataEmptyView().showViewDataEmpty(false, false, -2, "您还没有发布过帖子");
            }
        }else if( msg.validateReq(SchoolService.MyForumDeleteRequest.class) ){
            CommonReturn response = (CommonReturn) msg.getRspObject();
            if( CommonValidate.validateQueryState(this, response) ){
                showToast(response.message);
                // Removes the row only after the server confirms, using the position saved at
                // click time.
                mMyForumAdapter.removeItem(delPosition);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SchoolDao.sendCmdQueryMyForumList(getHttpDataLoader());
        getDataEmptyView().showViewWaiting();
    }

    private void setMyForumList(List<MyForumResult.MyForumItem> data) {
        // Each load builds a new adapter, replacing the previous list.
        mMyForumAdapter = new MyForumAdapter(this, data);
        mLvMyForum.setAdapter(mMyForumAdapter);
        mMyForumAdapter.setCallBackInterface(this);
    }

    @Override
    public void onClickEdit(MyForumResult.MyForumItem data, int position) {
        Bundle bundle = new Bundle();
        // The edit screen decodes this JSON back into a MyForumItem to fill its form.
        bundle.putString("data", JsonSerializerFactory.Create().encode(data));
        getIntentHandle().intentToActivity(bundle, MyForumEditActivity_.class);
    }

    @Override
    public void onClickDel(MyForumResult.MyForumItem data, int position) {
        delPosition = position;
        showWaitDialog(0, false);
        SchoolDao.sendCmdDelMyForum(getHttpDataLoader(), data.id +"");
    }
}
