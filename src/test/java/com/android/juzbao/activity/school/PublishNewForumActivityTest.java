/*
 * Drives the topic publisher against ForumServer. It covers choosing a category and a school from
 * the two expandable lists, picking or shooting a picture that is uploaded at once, checking
 * fields before sending, and paging the school list. The static helpers are reused by the editor
 * test, which has the same views. cutOff swaps the static base URL so requests fail, and the
 * caller has to restore the returned URL before requests should succeed again.
 */
package com.android.juzbao.activity.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.zcomponent.http.HttpDataLoader;
import com.android.zcomponent.views.expandlayout.ExpandableLayout;
import com.jzbwlkj.newenergy.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PublishNewForumActivityTest extends ServerTest {

    /**
     * Builds the publisher with id 1 and waits for the school list's adapter, because the tests
     * and helpers read that list right away.
     */
    private static PublishNewForumActivity_ open() throws Exception {
        PublishNewForumActivity_ activity = Robolectric.buildActivity(PublishNewForumActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), PublishNewForumActivity_.class).putExtra("id", "1")).setup().get();
        ListView schools = list(activity.mExpLForumSchool);
        await(() -> schools.getAdapter() != null);
        return activity;
    }

    static ListView list(ExpandableLayout expandableLayout) {
        // The rows sit under content_lv inside the layout's content part, for both the category
        // and the school layout.
        return expandableLayout.getContentLayout().findViewById(R.id.content_lv);
    }

    /** Picks a 400x400 picture from the gallery through the add button or a preview. */
    static void pickPicture(Activity activity, int button) throws Exception {
        File file = new File(activity.getCacheDir(), "gallery.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        activity.findViewById(button).performClick();
        // Item 1 of the source dialog is the gallery, which starts ACTION_GET_CONTENT; item 0,
        // used in the camera test below, starts a capture instead.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Handing back the file's URI as the picked result is what makes the activity read and
        // upload the picture.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Lets the app's next requests fail to connect, as with no network. */
    static String cutOff() {
        String baseUrl = HttpDataLoader.sBaseUrl;
        // Each test's startServer sets the URL anew, so without a restore only the rest of the
        // current test stays cut off.
        HttpDataLoader.sBaseUrl = "http://localhost:1/";
        return baseUrl;
    }

    /** Opens the school list and scrolls to its end once with no network, then again: page 2 must come. */
    static void loadMoreAfterAFailure(ExpandableLayout schoolLayout) throws Exception {
        ListView schools = list(schoolLayout);
        // The server lists 12 school names in all, 8 for the first city and then 4 for the second,
        // and pages them by 10: page 1 gives indexes 0 to 9, and page 2 gives 10 and 11.
        assertEquals(10, schools.getCount());
        String baseUrl = cutOff();
        // Opening the layout shows the list, so that moving to its last row can fire the refresh
        // layout's load-more.
        schoolLayout.getHeaderLayout().performClick();
        // Row 9 is the last row of page 1, so reaching it asks for page 2, which fails here.
        schools.setSelection(9);
        await(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        HttpDataLoader.sBaseUrl = baseUrl;
        // The refresh layout fires load-more again only after finishLoadmore, so reaching page 2
        // on this second try shows that the failure ended the first load-more.
        schools.setSelection(9);
        await(() -> schools.getCount() == 12);
    }

    @Test
    public void publishesATopicWithAnImage() throws Exception {
        PublishNewForumActivity_ activity = open();
        assertEquals("发布主题", title(activity));
        ImageView arrow = activity.mExpLForumFenlei.getHeaderLayout().findViewById(R.id.header_iv);
        activity.mExpLForumFenlei.getHeaderLayout().performClick();
        assertEquals(View.VISIBLE, activity.mExpLForumFenlei.getContentLayout().getVisibility());
        // getCreatedFromResId tells which drawable the arrow shows: up while the list is open,
        // down once a row is picked.
        assertEquals(R.drawable.arrows_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        ListView categories = list(activity.mExpLForumFenlei);
        // Position 1 is the second category of section 1, id 2, and the header must then show its
        // title.
        categories.performItemClick(null, 1, 1);
        assertEquals(View.GONE, activity.mExpLForumFenlei.getContentLayout().getVisibility());
        assertEquals(R.drawable.arrows_down, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        assertEquals("校园生活", ((TextView) activity.mExpLForumFenlei.getHeaderLayout().findViewById(R.id.header_text)).getText());
        // Position 1 of the school list is the second name the server lists, which the final check
        // finds as school_name.
        list(activity.mExpLForumSchool).performItemClick(null, 1, 1);
        activity.mEtNewForumTitle.setText("新话题");
        activity.mEtNewForumContent.setText("正文");

        pickPicture(activity, R.id.iv_add);
        // The preview shows at once, but the image joins mImageFiles only when its upload answers.
        assertEquals(View.VISIBLE, activity.mIvUpload1.getVisibility());
        await(() -> activity.mImageFiles.size() == 1);
        String id = activity.mImageFiles.get(0).file.id;
        // Fetching the stored file back shows that the app sent an 800 by 600 image, although the
        // picked one is 400 by 400.
        Bitmap uploaded = BitmapFactory.decodeStream(new URL(HttpDataLoader.sBaseUrl + "file/" + id).openStream());
        assertEquals(800, uploaded.getWidth());
        assertEquals(600, uploaded.getHeight());

        activity.findViewById(R.id.title_right).performClick();
        await(activity::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        String posts = post("MyForumRequest", "");
        // The server builds img_url from pic_id and lists only ids it holds files for, so this
        // shows the publisher sent the upload's id.
        assertTrue(posts, posts.contains("title=新话题") && posts.contains("categoy=校园生活") && posts.contains("school_name=清华大学")
                && posts.contains("img_url=[file/" + id + "]"));
    }

    @Test
    public void refusesMissingFieldsAndRecoversFromAFailedOrCancelledPhoto() throws Exception {
        PublishNewForumActivity_ activity = open();
        // With no title, the first check fails; once a title is set but no category is picked, the
        // next check fails.
        activity.findViewById(R.id.title_right).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        activity.mEtNewForumTitle.setText("新话题");
        activity.findViewById(R.id.title_right).performClick();
        assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
        // No dialog may have shown yet, because the next step reads the latest dialog as the
        // picture source dialog.
        assertNull(ShadowDialog.getLatestDialog());

        activity.mIvAdd.performClick();
        // Item 0 asks the camera for a photo and passes the file to write in EXTRA_OUTPUT.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes its photo to the file behind the provider's URI.
        File photo = new File(activity.getCacheDir(), output.getLastPathSegment());
        assertTrue(photo.createNewFile());
        // A cancelled capture must delete the file made for it and leave the publisher open.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertFalse(photo.exists());
        assertFalse(activity.isFinishing());

        // A failed upload keeps its preview; picking again on it uploads into the empty list.
        String baseUrl = cutOff();
        pickPicture(activity, R.id.iv_add);
        await(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        HttpDataLoader.sBaseUrl = baseUrl;
        pickPicture(activity, R.id.iv_1);
        // Only one image ends up in the list, not two, because the failed upload never joined it.
        await(() -> activity.mImageFiles.size() == 1);
    }

    @Test
    public void loadsTheNextPageOfSchoolsAtTheEndOfTheList() throws Exception {
        loadMoreAfterAFailure(open().mExpLForumSchool);
    }
}
