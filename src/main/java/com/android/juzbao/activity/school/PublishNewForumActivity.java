/*
 * Screen for composing and publishing a forum post. The post has a title, content, a category and
 * a school (each picked from an expandable list) and up to three uploaded images. On start it asks
 * for page 1 of the category and school data. Replies arrive in onRecvMsg: the category list is
 * built once, and each page of school names is appended, with further pages loaded through the
 * refresh layout's load-more. A picked image is previewed and uploaded at once, and each upload
 * reply is stored in mImageFiles at the slot chosen by the last tap. The title bar's right button
 * sends the post with the comma-joined file ids, and a successful reply closes the screen.
 */
package com.android.juzbao.activity.school;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.android.zcomponent.adapter.CommonAdapter;
import com.android.zcomponent.annotation.ZTitleMore;
import com.android.zcomponent.common.uiframe.BaseActivity;
import com.android.zcomponent.http.api.model.MessageData;
import com.android.zcomponent.util.PictureSelectUtil;
import com.android.zcomponent.util.ShowMsg;
import com.android.zcomponent.util.StringUtil;
import com.android.zcomponent.views.expandlayout.ExpandableLayout;
import com.jzbwlkj.newenergy.R;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.server.api.model.CommonReturn;
import com.server.api.model.NewFileInfo;
import com.server.api.model.NewForumFenleiResult;
import com.server.api.service.FileService;
import com.server.api.service.SchoolService;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@ZTitleMore(false)
@EActivity(R.layout.activity_publish_new_forum)
public class PublishNewForumActivity extends BaseActivity implements ExpandableLayout.ExpandLayoutListener {

    private View mContentViewFenlei, mContentViewSchool;
    @ViewById(R.id.ely_new_forum_cat)
    ExpandableLayout mExpLForumFenlei;
    @ViewById(R.id.ely_new_forum_school)
    ExpandableLayout mExpLForumSchool;

    private View mHeaderViewFenlei, mHeaderViewSchool;
    @ViewById(R.id.et_new_forum_title)
    EditText mEtNewForumTitle;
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

    private TextView mTvFenlei, mTvSchool;
    private ImageView mIvFenlei, mIvSchool;
    private ListView mLvFenlei, mLvSchool;
    private TwinklingRefreshLayout mTRLSchool;

    private CommonAdapter mFenleiAdapter;
    private ArrayAdapter<String> mSchoolAdapter;

    /**
     * Category the user picked; it stays null until a row is tapped and is passed as-is to
     * sendCmdAddNewForum.
     */
    private NewForumFenleiResult.Data.Postcategory mSelectFenlei;
    private String mSelectSchool;

    /**
     * Backing list of mSchoolAdapter; each successful page is appended and nothing in this class
     * clears it.
     */
    private ArrayList<String> mSchoolList = new ArrayList<>();

    /**
     * Page of school data last requested; load-more raises it before sending, and a failed reply
     * lowers it again.
     */
    private int mPage = 1;
    private boolean hasMore = true;

    /**
     * isEditImage is true when an existing preview was tapped; mImagePosition is the slot (0 to 2)
     * the next picked image previews into and, when editing, replaces in mImageFiles.
     */
    private boolean isEditImage = false;
    private int mImagePosition = 1;

    private String mForumCatId;

    @AfterViews
    void initUI() {
        getTitleBar().setTitleText("发布主题");
        getTitleBar().showRightTextView("发布");
        mForumCatId = getIntentHandle().getString("id");
        // The same request serves both lists; later calls with a higher page only add schools.
        SchoolDao.sendCmdQueryNewForumFenlei(getHttpDataLoader(), mPage + "", mForumCatId);

        initExpandLayout();

        mPictureSelectUtil = new PictureSelectUtil(this);
        mPictureSelectUtil.setOutParams(4, 3, 800, 600);

    }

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
        // Pull-down refresh is off, so only load-more at the bottom of the school list drives
        // paging.
        mTRLSchool.setEnableRefresh(false);
        mTRLSchool.setOnRefreshListener(new RefreshListener());


        mTvFenlei.setText("选择分类");
        mTvSchool.setText("选择学校");

        mLvFenlei.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a row collapses the list and shows the choice's title in the header.
                mExpLForumFenlei.hide();
                mSelectFenlei = (NewForumFenleiResult.Data.Postcategory) mFenleiAdapter.getItem(position);
                mTvFenlei.setText(mSelectFenlei.title);
            }
        });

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
        // Replies are told apart by the request class they answer: category/school page, file
        // upload or publish.
        if (msg.validateReq(SchoolService.PublishForumFenleiRequest.class)) {
            NewForumFenleiResult response = (NewForumFenleiResult) msg.getRspObject();
            // Ends the load-more either way; a page that failed is asked for again by the next one.
            mTRLSchool.finishLoadmore();
            if (CommonValidate.validateQueryState(this, response)) {
                // A page missing any of the three fields is ignored, and mPage is not rolled back
                // in that case.
                if (response.data != null && response.data.postcategory != null && response.data.school_name != null) {
                    showExpContent(response);
                }
            } else if (mPage > 1) {
                mPage -= 1;
            }
        }
        // 文件上传成功返回
        else if (msg.validateReq(FileService.NewPostFileRequest.class)) {
            // When the reply yields no data, nothing is recorded in mImageFiles and the add button
            // is left as it was.
            NewFileInfo updateFileInfoPicture = ProviderProductBusiness.parseNewUploadFile(PublishNewForumActivity.this, msg);
            if (updateFileInfoPicture != null && updateFileInfoPicture.data != null) {

                // When editing, the upload replaces the slot that was tapped; otherwise, or when the
                // tapped preview's own upload failed, it is appended, so list order matches the
                // preview order.
                if (isEditImage && mImagePosition < mImageFiles.size())
                    mImageFiles.set(mImagePosition, updateFileInfoPicture.data);
                else
                    mImageFiles.add(updateFileInfoPicture.data);
                //隐藏添加图片按钮
                if(mImageFiles.size() == 3) mIvAdd.setVisibility(View.GONE);
                else mIvAdd.setVisibility(View.VISIBLE);
            }
            // Runs whether or not the upload parsed, closing the dialog opened in sendPostRequest.
            dismissWaitDialog();
        }
        // 发布论坛命令返回
        else if (msg.validateReq(SchoolService.AddNewForumRequest.class)) {
            CommonReturn commonReturn = (CommonReturn) msg.getRspObject();
            // A successful publish closes the screen; a failure leaves the form intact for another
            // try.
            if (CommonValidate.validateQueryState(this, commonReturn)) {
                showToast("发布成功");
                finish();
            }
        }
    }

    /**
     * The category adapter is built from the first successful reply only, so categories in later
     * pages are not shown. School names accumulate. For example, page 1 with 10 names and page 2
     * with 4 gives 14 rows, and load-more is switched off after page 2.
     */
    private void showExpContent(NewForumFenleiResult response) {
        if (mFenleiAdapter == null) {
            mFenleiAdapter = new CommonAdapter(this, response.data.postcategory) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = LayoutInflater.from(PublishNewForumActivity.this).inflate(R.layout.adapter_row, parent, false);
                    }
                    TextView text = convertView.findViewById(R.id.header_text);
                    NewForumFenleiResult.Data.Postcategory data = (NewForumFenleiResult.Data.Postcategory) getItem(position);
                    text.setText(data.title);
                    return convertView;
                }
            };
            mLvFenlei.setAdapter(mFenleiAdapter);
        }

        isSchoolHasMore(response.data.school_name);
        mSchoolList.addAll(response.data.school_name);

        if (mSchoolAdapter == null) {
            mSchoolAdapter = new ArrayAdapter<String>(this, R.layout.adapter_row, R.id.header_text, mSchoolList);
            mLvSchool.setAdapter(mSchoolAdapter);
        } else {
            mSchoolAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A page of fewer than 10 names counts as the last. Exactly 10 keeps load-more on, so one more
     * request is made, and an empty reply to it then switches load-more off. Nothing here turns
     * load-more back on.
     */
    private void isSchoolHasMore(List<String> school_name) {
        if (school_name != null && school_name.size() >= 10) {
            hasMore = true;
        } else {
            hasMore = false;
            mTRLSchool.setEnableLoadmore(false);
        }
    }

    @Click(R.id.iv_add)
    void onClickAddImage() {
        // More than 2 stored files means all three slots are used.
        if (mImageFiles != null && mImageFiles.size() > 2) {
            ShowMsg.showToast(getApplicationContext(), "最多提交3张图片");
        } else {
            isEditImage = false;
            // The new image goes into the next free slot. For example, with 2 files stored it
            // previews in the third image view and is appended as index 2.
            mImagePosition = mImageFiles.size();
            onClickSelectPhoto();
        }
    }

    @Click(R.id.iv_1)
    void onClickImg1() {
        // Tapping a preview re-picks the image for that slot; its upload reply replaces the entry
        // at index 0.
        mImagePosition = 0;
        isEditImage = true;
        onClickSelectPhoto();
    }

    @Click(R.id.iv_2)
    void onClickImg2() {
        mImagePosition = 1;
        isEditImage = true;
        onClickSelectPhoto();
    }

    @Click(R.id.iv_3)
    void onClickImg3() {
        mImagePosition = 2;
        isEditImage = true;
        onClickSelectPhoto();
    }

    /**
     * 选择图片
     */
    private void onClickSelectPhoto() {
        mPictureSelectUtil.selectPicture();
    }

    protected List<NewFileInfo.Data> mImageFiles = new ArrayList<NewFileInfo.Data>();

    private PictureSelectUtil mPictureSelectUtil;

    /**
     * 用于保存临时文件路径
     */
    private String mFilePath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            mFilePath = mPictureSelectUtil.getPicture(requestCode, resultCode, data);
            if (!StringUtil.isEmptyString(mFilePath)) {
                // 预览图片信息
                Bitmap bitmap = BitmapFactory.decodeFile(mFilePath);


                // Only a file that decodes to a bitmap is uploaded and shown.
                if (bitmap != null) {
                    // The upload is sent before the preview is set. Its reply reads mImagePosition
                    // and isEditImage when it arrives, not when it was sent, so tapping another
                    // slot in between changes where the file is stored.
                    sendPostRequest(mFilePath);

                    if (mImagePosition == 0) {
                        mIvUpload1.setImageBitmap(bitmap);
                        mIvUpload1.setVisibility(View.VISIBLE);
                    } else if (mImagePosition == 1) {
                        mIvUpload2.setImageBitmap(bitmap);
                        mIvUpload2.setVisibility(View.VISIBLE);
                    } else if (mImagePosition == 2) {
                        mIvUpload3.setVisibility(View.VISIBLE);
                        mIvUpload3.setImageBitmap(bitmap);
                    }
                }

            }
        } else if (resultCode == RESULT_CANCELED) {
            if (mPictureSelectUtil != null) {
                mPictureSelectUtil.deleteTempFile();
            }
        }
    }

    public void sendPostRequest(String filePath) {
        // This dialog stays up until the upload branch of onRecvMsg dismisses it.
        showWaitDialog(1, false, "正在上传文件");
        FileService.NewPostFileRequest req = new FileService.NewPostFileRequest();
        getHttpDataLoader().doPostFileProcess(req, filePath, String.class);

    }

    /**
     * Converts every stored file id to an Integer. A non-numeric id or a missing file makes it
     * return null rather than a partial array, and an empty list also gives null.
     */
    public Integer[] getUploadFiles() {
        if (mImageFiles != null && mImageFiles.size() > 0) {
            try {
                Integer[] images = new Integer[mImageFiles.size()];
                for (int i = 0; i < mImageFiles.size(); i++) {
                    images[i] = Integer.parseInt(mImageFiles.get(i).file.id);
                }
                return images;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Joins the stored file ids with commas in list order. For example, ids "5" and "8" give
     * "5,8". It returns null when no file is stored or when an entry has no file.
     */
    public String getUploadFilesString() {
        if (mImageFiles != null && mImageFiles.size() > 0) {
            try {
                String images = "";
                for (int i = 0; i < mImageFiles.size(); i++) {
                    if (i == mImageFiles.size() - 1) {
                        images += mImageFiles.get(i).file.id;
                    } else {
                        images += mImageFiles.get(i).file.id + ",";
                    }
                }
                return images;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onTitleBarRightFirstViewClick(View v) {
        // Title and content are trimmed before sending. The wait dialog is shown only when
        // sendCmdAddNewForum reports that the request went out.
        boolean isSend = SchoolDao.sendCmdAddNewForum(getHttpDataLoader(), mEtNewForumTitle.getText().toString().trim(), mSelectFenlei,
                mEtNewForumContent.getText().toString().trim(), mForumCatId, mSelectSchool, getUploadFilesString());
        if (isSend)
            showWaitDialog(1, false, R.string.common_submit_data);
    }

    @Override
    public void expandStateChange(View v, boolean isExpand) {
        if (v.getId() == R.id.header_layout_fenlei) {
            if (isExpand) {
                mIvFenlei.setImageResource(R.drawable.arrows_up);
            } else {
                mIvFenlei.setImageResource(R.drawable.arrows_down);
            }
        } else if (v.getId() == R.id.header_layout_school) {
            if (isExpand) {
                mIvSchool.setImageResource(R.drawable.arrows_up);
            } else {
                mIvSchool.setImageResource(R.drawable.arrows_down);
            }
        }
    }

    /**
     * Each load-more asks for the next page. The reply is handled by the same branch of onRecvMsg
     * as the first page.
     */
    private class RefreshListener extends RefreshListenerAdapter {
        @Override
        public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
            mPage += 1;
            SchoolDao.sendCmdQueryNewForumFenlei(getHttpDataLoader(), mPage + "", mForumCatId);
        }
    }

}
