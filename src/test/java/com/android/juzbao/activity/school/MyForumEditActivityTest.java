/*
 * Drives the post editor end to end against the ForumServer that ServerTest starts. Files are
 * uploaded and a post is added directly through the server. The editor is reached either through
 * the manager list's edit button or through a hand-built intent. The saved post is then read back
 * with MyForumRequest. Each test gets a fresh server, so ids restart at 1 and are drawn from one
 * counter shared by files and posts.
 */
package com.android.juzbao.activity.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.jzbwlkj.newenergy.R;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MyForumEditActivityTest extends ServerTest {

    /**
     * Uploads a 40 by 30 PNG as a one-part multipart body with boundary b by calling the server's
     * reply directly, and returns the id found under data.file. The server takes the file as the
     * bytes between the first blank line and the last CRLF--b, so the body must end with that
     * boundary.
     */
    private String upload() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // ISO-8859-1 maps each byte to one char and back, so the PNG bytes pass through the String
        // unchanged.
        String body = "--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\n\r\n"
                + new String(png.toByteArray(), StandardCharsets.ISO_8859_1) + "\r\n--b--\r\n";
        Map<?, ?> data = (Map<?, ?>) server.reply("NewPostFileRequest", "multipart/form-data; boundary=b",
                body.getBytes(StandardCharsets.ISO_8859_1)).get("data");
        return (String) ((Map<?, ?>) data.get("file")).get("id");
    }

    @Test
    public void editsTheTitleAndReplacesAnImage() throws Exception {
        String first = upload(), second = upload();
        // Section 1 with category 2 gives the category title that the editor's header must show
        // later; pic_id lists both uploads in order.
        post("AddNewForumRequest", "title=t1&content=c1&categoy_id=2&fenqu_id=1&school_name=s&pic_id=" + first + "," + second);
        MyForumManagerActivity_ list = Robolectric.setupActivity(MyForumManagerActivity_.class);
        await(() -> list.mLvMyForum.getAdapter() != null);
        // The edit button of row 0 starts the editor, and the editor is built from the intent the
        // manager started.
        list.mLvMyForum.getAdapter().getView(0, null, list.mLvMyForum).findViewById(R.id.tv_edit).performClick();
        MyForumEditActivity_ activity = Robolectric.buildActivity(MyForumEditActivity_.class,
                shadowOf(list).getNextStartedActivity()).setup().get();

        assertEquals("编辑主题", title(activity));
        assertEquals("t1", activity.mEtNewForumTitle.getText().toString());
        assertEquals("c1", activity.mEtNewForumContent.getText().toString());
        assertEquals("校园生活", ((TextView) activity.mExpLForumFenlei.getHeaderLayout().findViewById(R.id.header_text)).getText());
        assertEquals("s", ((TextView) activity.mExpLForumSchool.getHeaderLayout().findViewById(R.id.header_text)).getText());
        // With two images, the third preview stays hidden and the add button shows.
        assertEquals(View.GONE, activity.mIvUpload3.getVisibility());
        assertEquals(View.VISIBLE, activity.mIvAdd.getVisibility());
        // The previews load asynchronously from the img_url entries that the server derives from
        // pic_id.
        await(() -> activity.mIvUpload1.getDrawable() != null && activity.mIvUpload2.getDrawable() != null);
        await(() -> PublishNewForumActivityTest.list(activity.mExpLForumSchool).getAdapter() != null);
        PublishNewForumActivityTest.loadMoreAfterAFailure(activity.mExpLForumSchool);

        PublishNewForumActivityTest.pickPicture(activity, R.id.iv_2);
        // Picking on the second preview uploads a new file and puts its id in place of the second
        // one, while the first keeps its place.
        await(() -> !activity.mImageFiles.get(1).equals(second));
        String replaced = activity.mImageFiles.get(1);
        PublishNewForumActivityTest.pickPicture(activity, R.id.iv_add);
        // A third image fills the last slot, after which the add button must hide.
        await(() -> activity.mImageFiles.size() == 3);
        assertEquals(View.GONE, activity.mIvAdd.getVisibility());

        activity.mEtNewForumTitle.setText("t2");
        activity.findViewById(R.id.title_right).performClick();
        await(activity::isFinishing);
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
        String posts = post("MyForumRequest", "");
        // post returns the reply Map's toString, so fields appear as key=value; the comma after
        // the replaced id shows that the third upload follows it in pic_id.
        assertTrue(posts, posts.contains("title=t2") && posts.contains("pic_id=" + first + "," + replaced + ","));
    }

    @Test
    public void replacesAnImageThatThePostHoldsNoIdFor() throws Exception {
        String first = upload();
        // pic_id holds only the first upload while img_url shows two images, and file/0 has no id
        // behind it. Replacing that second image must therefore add the new id after the first,
        // giving two ids, not overwrite the first.
        MyForumEditActivity_ activity = Robolectric.buildActivity(MyForumEditActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), MyForumEditActivity_.class).putExtra("data",
                        "{\"id\":\"1\",\"fenqu_id\":\"1\",\"pic_id\":\"" + first + "\",\"img_url\":[\"file/" + first + "\",\"file/0\"]}")).setup().get();
        PublishNewForumActivityTest.pickPicture(activity, R.id.iv_2);
        await(() -> activity.mImageFiles.size() == 2);
        assertEquals(first, activity.mImageFiles.get(0));
    }
}
