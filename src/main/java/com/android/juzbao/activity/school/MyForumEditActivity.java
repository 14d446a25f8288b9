/*
 * Lets the user edit one of their own forum posts. The post arrives as JSON in the "data" intent
 * extra, and its title, content, category, school and up to three images are filled into the form;
 * the title-bar right button then sends the edit request. One query returns both the categories
 * and a page of school names, which fill two expandable pickers, and each load-more raises mPage
 * and repeats that query. A picked photo is decoded for a preview and uploaded, and the upload
 * reply stores the returned file id in mImageFiles. Server replies come back through onRecvMsg,
 * which tells them apart by request type.
 */
package com.android.juzbao.activity.school;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.juzbao.dao.SchoolDao;
import com.android.juzbao.model.ProviderProductBusiness;
import com.android.juzbao.util.CommonValidate;
import com.android.juzbao.utils.ImageUtils;
import com.android.zcomponent.adapter.CommonAdapter;
import com.android.zcomponent.annotation.ZTitleMore;
import com.android.zcomponent.common.uiframe.BaseActivity;
import com.android.zcomponent.http.api.model.MessageData;
import com.android.zcomponent.json.JsonSerializerFactory;
import com.android.zcomponent.util.PictureSelectUtil;
import com.android.zcomponent.util.ShowMsg;
import com.android.zcomponent.util.StringUtil;
import com.android.zcomponent.views.expandlayout.ExpandableLayout;
import com.bumptech.glide.Glide;
import com.jzbwlkj.newenergy.R;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.server.api.model.CommonReturn;
import com.server.api.model.MyForumResult;
import com.server.api.model.NewFileInfo;
import com.server.api.model.NewForumFenleiResult;
import com.server.api.service.FileService;
import com.server.api.service.SchoolService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_publish_new_forum)
@ZTitleMore(false)
public class MyForumEditActivity extends BaseActivity implements ExpandableLayout.ExpandLayoutListener {

    @ViewById(R.id.et_new_forum_title)
    EditText mEtNewForumTitle;
    @ViewById(R.id.ely_new_forum_cat)
    ExpandableLayout mExpLForumFenlei;
    @ViewById(R.id.ely_new_forum_school)
    ExpandableLayout mExpLForumSchool;
    @ViewById(R.id.et_new_forum_content)
    EditText mEtNewForumContent;
    @ViewById(R.id.iv_1)
    ImageView mIvUpload1;
    @ViewById(R.id.iv_2)
    ImageView mIvUpload2;
    @ViewById(R.id.iv_3)
    ImageView mIvUpload3;
    @ViewById(R.id.iv_add)
    ImageView mIvAdd;

    /**
     * Header and content views taken from the category and school ExpandableLayouts in
     * initExpandLayout.
     */
    private View mHeaderViewFenlei, mContentViewFenlei;
    private View mHeaderViewSchool, mContentViewSchool;

    /**
     * School names gathered across all loaded pages; it backs mSchoolAdapter, so appending to it
     * and notifying the adapter shows the new rows.
     */
    private ArrayList<String> mSchoolList = new ArrayList<String>();

    private CommonAdapter mFenleiAdapter;
    private ArrayAdapter<String> mSchoolAdapter;
    private ListView mLvFenlei;
    private ImageView mIvFenlei;
    private ImageView mIvSchool;
    private ListView mLvSchool;
    private TextView mTvFenlei;
    private TextView mTvSchool;
    private TwinklingRefreshLayout mTRLSchool;
    /**
     * Current picker values sent on submit, first filled from the post being edited and then
     * changed by taps in the pickers.
     */
    private String mSelectFenlei, mSelectSchool, mSelectFenleiId;
    /**
     * Page number for the category and school query, starting at 1; load-more raises it and a
     * failed later page lowers it again.
     */
    private int  mPage = 1;
    private boolean hasMore = true;
    private String mForumCatId;
    /**
     * Target of the next picked image: isEditImage true replaces the id at mImagePosition, false
     * appends, and mImagePosition (0 to 2) also picks the preview view.
     */
    private boolean  isEditImage = false;
    private int mImagePosition = 1;
    private PictureSelectUtil mPictureSelectUtil;
    /**
     * Server file ids in slot order, at most three, joined with commas when the edit is sent.
     */
    protected List<String> mImageFiles = new ArrayList<String>();
    private String mFilePath;
    /**
     * The post being edited; its id tells the edit request which post to change.
     */
    private MyForumResult.MyForumItem mForumItem;

    @AfterViews
    void initUI() {
        getTitleBar().setTitleText("编辑主题");
        getTitleBar().showRightTextView("完成");

        // Must run before showOldForumData, which writes into the header TextViews that this call
        // looks up.
        initExpandLayout();
        mForumCatId = getIntentHandle().getString("id");
        mForumItem = JsonSerializerFactory.Create().decode(getIntentHandle().getString("data"), MyForumResult.MyForumItem.class);
        // The section id used for the picker query and for the edit request is taken from the
        // decoded post's fenqu_id.
        mForumCatId = mForumItem.fenqu_id + "";
        showOldForumData(mForumItem);
        // Loads page 1 of categories and schools; the reply fills the pickers in showExpContent.
        SchoolDao.sendCmdQueryNewForumFenlei(getHttpDataLoader(), mPage + "", mForumCatId);

        mPictureSelectUtil = new PictureSelectUtil(this);
        mPictureSelectUtil.setOutParams(4, 3, 800, 600);
    }

    /**
     * Fills the form from the decoded post: text fields, picker values and labels, existing image
     * ids from the comma-separated pic_id, and previews for the first three img_url entries.
     */
    private void showOldForumData(MyForumResult.MyForumItem forumItem) {
        mEtNewForumTitle.setText(forumItem.title);
        mEtNewForumContent.setText(forumItem.content);
        mSelectFenleiId = mSelectSchool;
        mSelectSchool = forumItem.school_name;
        mSelectFenleiId = forumItem.categoy_id;
        mSelectFenlei = forumItem.categoy;
        mTvFenlei.setText(mSelectFenlei);
        mTvSchool.setText(mSelectSchool);
        // For example, pic_id "12,15" gives ids ["12","15"], so a later upload either replaces one
        // of these or is added as the third.
        if( !TextUtils.isEmpty(forumItem.pic_id) ){
            String[] pics = forumItem.pic_id.split(",");
            mImageFiles.addAll(Arrays.asList(pics));
        }

        // With three ids already stored no slot is free, so the add button is hidden.
        if( mImageFiles.size() == 3){
            mIvAdd.setVisibility(View.GONE);
        }

        int length = 0;
        if(forumItem.img_url != null && forumItem.img_url.size()> 0){
            length = forumItem.img_url.size();
        }

        // A list of four URLs still shows only the first three; an empty or null list leaves the
        // three previews as the layout set them.
        if( length >= 3){
            mIvUpload1.setVisibility(View.VISIBLE);
            mIvUpload2.setVisibility(View.VISIBLE);
            mIvUpload3.setVisibility(View.VISIBLE);
            Glide.with(this).load(ImageUtils.getImageUrl(forumItem.img_url.get(0))).into(mIvUpload1);
            Glide.with(this).load(ImageUtils.getImageUrl(forumItem.img_url.get(1))).into(mIvUpload2);
            Glide.with(this).load(ImageUtils.getImageUrl(forumItem.img_url.get(2))).into(mIvUpload3);
        }else if( length == 2){
            mIvUpload1.setVisibility(View.VISIBLE);
            mIvUpload2.setVisibility(View.VISIBLE);
            mIvUpload3.setVisibility(View.GONE);
            Glide.with(this).load(ImageUtils.getImageUrl(forumItem.img_url.get(0))).into(mIvUpload1);
            Glide.with(this).load(ImageUtils.getImageUrl(forumItem.img_url.get(1))).into(mIvUpload2);
        }else if( length == 1){
            mIvUpload1.setVisibility(View.VISIBLE);
            mIvUpload2.setVisibility(View.GONE);
            mIvUpload3.setVisibility(View.GONE);
            Glide.with(this).load(ImageUtils.getImageUrl(forumItem.img_url.get(0))).into(mIvUpload1);
        }
    }

    /**
     * Both pickers report expand changes to expandStateChange, and each layout's header and list
     * are found by the same ids, header_text, header_iv and content_lv.
     */
    private void initExpandLayout() {
        mExpLForumFenlei.setExpandLayoutListener(this);
        mExpLForumSchool.setExpandLayoutListener(this);
        mHeaderViewFenlei = mExpLForumFenlei.getHeaderLayout();
        mContentViewFenlei = mExpLForumFenlei.getContentLayout();
        mHeaderViewSchool = mExpLForumSchool.getHeaderLayout();
        mContentViewSchool = mExpLForumSchool.getContentLayout();

        mTvFenlei = mHeaderViewFenlei.findViewById(R.id.header_text);
        mIvFenlei = mHeaderViewFenlei.findViewById(R.id.header_iv);
        mTvSchool = mHeaderViewSchool.findViewById(R.id.header_text);
        mIvSchool = mHeaderViewSchool.findViewById(R.id.header_iv);

        mLvFenlei = mContentViewFenlei.findViewById(R.id.content_lv);
        mLvSchool = mContentViewSchool.findViewById(R.id.content_lv);
        mTRLSchool = mContentViewSchool.findViewById(R.id.content_trl);
        // The school list only grows from the bottom through load-more; pull-to-refresh is turned
        // off.
        mTRLSchool.setEnableRefresh(false);
        mTRLSchool.setOnRefreshListener(new RefreshListener());

        mTvFenlei.setText("选择分类");
        mTvSchool.setText("选择学校");

        // Choosing a category collapses the picker and keeps both title and id; the id is what the
        // edit request sends.
        mLvFenlei.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mExpLForumFenlei.hide();
                NewForumFenleiResult.Data.Postcategory data = (NewForumFenleiResult.Data.Postcategory) mFenleiAdapter.getItem(position);
                mSelectFenlei = data.title;
                mSelectFenleiId = data.id;
                mTvFenlei.setText(mSelectFenlei);
            }
        });

        // The school picker keeps only the name, and that name is what gets submitted.
        mLvSchool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mExpLForumSchool.hide();
                mSelectSchool = mSchoolAdapter.getItem(position);
                mTvSchool.setText(mSelectSchool);
            }
        });
    }

    @Override
    public void onRecvMsg(MessageData msg) throws Exception {
        if( msg.validateReq(SchoolService.PublishForumFenleiRequest.class) ){
            NewForumFenleiResult response = (NewForumFenleiResult) msg.getRspObject();
            // Ends the load-more either way; a page that failed is asked for again by the next one.
            mTRLSchool.finishLoadmore();
            if( CommonValidate.validateQueryState(this, response) ){
                // Only a reply with data, postcategory and school_name all present fills the
                // pickers.
                if( response.data != null && response.data.postcategory != null && response.data.school_name != null){
                    showExpContent(response);
                }
            }else if( mPage > 1 ){
                mPage --;
            }
        }else if( msg.validateReq(FileService.NewPostFileRequest.class) ){
            // A reply that cannot be parsed leaves mImageFiles unchanged, but the wait dialog is
            // still closed below.
            NewFileInfo uploadFile = ProviderProductBusiness.parseNewUploadFile(this, msg);
            if (uploadFile != null && uploadFile.data != null) {
                if( isEditImage && mImagePosition < mImageFiles.size() ){
                    // Replacing needs an existing id at mImagePosition; a slot with none appends.
                    // The isEditImage and mImagePosition in effect when the upload reply arrives
                    // are used, not those at pick time.
                    mImageFiles.set(mImagePosition, uploadFile.data.file.id);
                }else{
                    mImageFiles.add(uploadFile.data.file.id);
                }
                // Keeps the add button in step with the count: shown below three ids, hidden at
                // three.
                if( mImageFiles.size() == 3 ){
                    mIvAdd.setVisibility(View.GONE);
                }else{
                    mIvAdd.setVisibility(View.VISIBLE);
                }
            }
            // Closes the dialog opened in sendPostRequest, whether or not the upload succeeded.
            dismissWaitDialog();
        }else if( msg.validateReq(SchoolService.AddNewForumRequest.class) ){
            CommonReturn commonReturn = (CommonReturn) msg.getRspObject();
            if( CommonValidate.validateQueryState(this, commonReturn) ){
                showToast("发布成功");
                finish();
            }
        }else if( msg.validateReq(SchoolService.ForumEditRequest.class) ){
            CommonReturn response = (CommonReturn) msg.getRspObject();
            // On success the screen closes and returns to the list screen, whose onRestart reloads
            // the posts.
            if( CommonValidate.validateQueryState(this, response) ){
                showToast("编辑成功");
                finish();
            }
        }
    }

    /**
     * The category adapter is built once from the first reply, while school names are appended
     * from every reply.
     */
    private void showExpContent(NewForumFenleiResult response) {
        if( mFenleiAdapter == null ){
            mFenleiAdapter = new CommonAdapter(this, response.data.postcategory) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if( convertView == null ){
                        // Rows reuse convertView and show the category title in the adapter_row
                        // layout's header_text.
                        convertView = LayoutInflater.from(MyForumEditActivity.this).inflate(R.layout.adapter_row, parent, false);
                    }
                    TextView text = convertView.findViewById(R.id.header_text);
                    NewForumFenleiResult.Data.Postcategory data = (NewForumFenleiResult.Data.Postcategory) getItem(position);
                    text.setText(data.title);
                    return convertView;
                }
            };

            mLvFenlei.setAdapter(mFenleiAdapter);
        }

        // Checks the page size before appending, so load-more turns off once a short page arrives.
        isSchoolHasMore(response.data.school_name);
        mSchoolList.addAll(response.data.school_name);
        if( mSchoolAdapter == null ){
            // ArrayAdapter holds mSchoolList itself, so later addAll calls followed by
            // notifyDataSetChanged display the new names.
            mSchoolAdapter = new ArrayAdapter<String>(this, R.layout.adapter_row, R.id.header_text, mSchoolList);
            mLvSchool.setAdapter(mSchoolAdapter);
        }else{
            mSchoolAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A page of 10 or more names counts as possibly having more; a page of 7 is treated as the
     * last, and load-more is disabled.
     */
    private void isSchoolHasMore(List<String> school_name) {
        if( school_name != null && school_name.size() >= 10){
            hasMore = true;
        }else{
            hasMore = false;
            mTRLSchool.setEnableLoadmore(false);
        }
    }

    @Click(R.id.iv_add)
    void onClickAddImage(){
        // More than two ids means all three slots are used.
        if( mImageFiles != null && mImageFiles.size() > 2 ){
            ShowMsg.showToast(getApplicationContext(), "最多提交3张图片");
        }else{
            isEditImage = false;
            // The next free slot is the current count; with one id stored, the image previews in
            // iv_2 and its id is appended.
            mImagePosition = mImageFiles.size();
            onClickSelectPhoto();
        }
    }

    @Click(R.id.iv_1)
    void onClickImg1(){
        // Tapping a preview re-picks the image for that slot, and the upload reply replaces that
        // slot's id.
        mImagePosition = 0;
        isEditImage = true;
        onClickSelectPhoto();
    }

    @Click(R.id.iv_2)
    void onClickImg2(){
        mImagePosition = 1;
        isEditImage = true;
        onClickSelectPhoto();
    }

    @Click(R.id.iv_3)
    void onClickImg3(){
        mImagePosition = 2;
        isEditImage = true;
        onClickSelectPhoto();
    }

    /**
     * 选择照片或拍照的入口
     */
    private void onClickSelectPhoto() {
        mPictureSelectUtil.selectPicture();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every RESULT_OK, whatever its requestCode, is handed to PictureSelectUtil to resolve the
        // file path.
        if( resultCode == Activity.RESULT_OK ){
            mFilePath = mPictureSelectUtil.getPicture(requestCode, resultCode, data);
            // The upload starts and the preview shows only if the file decodes. The preview slot
            // is chosen by mImagePosition.
            if(!StringUtil.isEmptyString(mFilePath)) {
                Bitmap decodeFile = BitmapFactory.decodeFile(mFilePath);
                if( decodeFile != null){
                    // The upload is sent before the preview is set; its id is stored later, when
                    // the reply reaches onRecvMsg.
                    sendPostRequest(mFilePath);
                    if( mImagePosition == 0 ){
                        mIvUpload1.setImageBitmap(decodeFile);
                        mIvUpload1.setVisibility(View.VISIBLE);
                    }else if( mImagePosition == 1){
                        mIvUpload2.setImageBitmap(decodeFile);
                        mIvUpload2.setVisibility(View.VISIBLE);
                    }else if( mImagePosition == 2){
                        mIvUpload3.setVisibility(View.VISIBLE);
                        mIvUpload3.setImageBitmap(decodeFile);
                    }
                }
            }
        }else if(resultCode == Activity.RESULT_CANCELED) {
            // On cancel, PictureSelectUtil's temporary file is deleted.
            if(mPictureSelectUtil != null) {
                mPictureSelectUtil.deleteTempFile();
            }
        }
    }

    /**
     * 文件上传
     */
    public void sendPostRequest(String filePath) {
        // This dialog is dismissed in onRecvMsg when the upload reply arrives.
        showWaitDialog(1, false, "正在上传文件");
        FileService.NewPostFileRequest request = new FileService.NewPostFileRequest();
        // The reply is read by ProviderProductBusiness.parseNewUploadFile in onRecvMsg.
        getHttpDataLoader().doPostFileProcess(request, filePath, String.class);
    }

    /**
     * Joins the ids with commas and no trailing comma, so ["12","15","20"] gives "12,15,20"; an
     * empty list gives null.
     */
    public String getUploadFilesString(){
        if( mImageFiles != null && mImageFiles.size() > 0 ){
            try {
                String result = "";
                for(int i = 0; i < mImageFiles.size(); i++){
                    if( i == mImageFiles.size() - 1 ){
                        result += mImageFiles.get(i);
                    }else{
                        result += mImageFiles.get(i) + ",";
                    }
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    };

    @Override
    public void onTitleBarRightFirstViewClick(View v) {
        // Sends the post id, trimmed title, category id, trimmed content, section id, school name
        // and joined image ids; the wait dialog opens only when this returns true.
        boolean isSend = SchoolDao.sendCmdForumEditComment(getHttpDataLoader(), mForumItem.id +"",
                mEtNewForumTitle.getText().toString().trim(),
                mSelectFenleiId,
                mEtNewForumContent.getText().toString().trim(),
                mForumCatId, mSelectSchool, getUploadFilesString());
        if( isSend ){
            showWaitDialog(1, false, R.string.common_submit_data);
        }
    }

    @Override
    public void expandStateChange(View v, boolean isExpand) {
        // The header view's id tells which picker changed, and its arrow points up while expanded
        // and down while collapsed.
        if(v.getId() == R.id.header_layout_fenlei ){
            if( isExpand ){
                mIvFenlei.setImageResource(R.drawable.arrows_up);
            }else {
                mIvFenlei.setImageResource(R.drawable.arrows_down);
            }
        }else if(v.getId() == R.id.header_layout_school){
            if( isExpand ){
                mIvSchool.setImageResource(R.drawable.arrows_up);
            }else {
                mIvSchool.setImageResource(R.drawable.arrows_down);
            }
        }
    }

    /**
     * Each load-more asks for the next page with the same section id, and onRecvMsg appends the
     * school names it returns.
     */
    private class RefreshListener extends RefreshListenerAdapter {
        @Override
        public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
            mPage ++;
            SchoolDao.sendCmdQueryNewForumFenlei(getHttpDataLoader(), mPage +"", mForumCatId);
        }
    }
}
