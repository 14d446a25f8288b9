/*
 * Checks the list of the user's posts against ForumServer. It covers the empty message when the
 * server holds none, reloading once the activity comes back to the front, deleting a row, and
 * handing a row to the editor as JSON.
 */
package com.android.juzbao.activity.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.zcomponent.json.JsonSerializerFactory;
import com.jzbwlkj.newenergy.R;
import com.server.api.model.MyForumResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MyForumManagerActivityTest extends ServerTest {

    @Test
    public void showsNoPostsThenListsAndDeletesThemOnReturn() throws Exception {
        ActivityController<MyForumManagerActivity_> controller = Robolectric.buildActivity(MyForumManagerActivity_.class).setup();
        MyForumManagerActivity_ activity = controller.get();
        assertEquals("论坛信息管理", title(activity));
        // MyForumRequest answers code 0 while the server holds no posts, and that must end in this
        // empty-list text.
        await(() -> "您还没有发布过帖子".equals(activity.getDataEmptyView().getText().toString()));

        post("AddNewForumRequest", "title=t1&content=c1&categoy_id=1&fenqu_id=1&school_name=s");
        post("AddNewForumRequest", "title=t2&content=c2&categoy_id=2&fenqu_id=1&school_name=s");
        // Both posts were added without the activity's involvement; cycling it through stop and
        // restart is what must make the list load them.
        controller.pause().stop().restart().start().resume();
        await(() -> activity.mLvMyForum.getAdapter() != null);
        ListAdapter rows = activity.mLvMyForum.getAdapter();
        assertEquals(2, rows.getCount());
        assertEquals(View.GONE, activity.getDataEmptyView().getVisibility());

        // Row 0 is t1, because the server keeps posts in insertion order; the same adapter object
        // must then drop to one row.
        rows.getView(0, null, activity.mLvMyForum).findViewById(R.id.tv_del).performClick();
        await(() -> rows.getCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("t2", ((TextView) rows.getView(0, null, activity.mLvMyForum).findViewById(R.id.tv_title)).getText());
        // The server must have dropped t1 too, not only the list.
        String posts = post("MyForumRequest", "");
        assertTrue(posts, posts.contains("t2") && !posts.contains("t1"));
    }

    @Test
    public void opensAPostInTheEditor() throws Exception {
        post("AddNewForumRequest", "title=t1&content=c1&categoy_id=2&fenqu_id=1&school_name=s");
        MyForumManagerActivity_ activity = Robolectric.setupActivity(MyForumManagerActivity_.class);
        await(() -> activity.mLvMyForum.getAdapter() != null);
        activity.mLvMyForum.getAdapter().getView(0, null, activity.mLvMyForum).findViewById(R.id.tv_edit).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyForumEditActivity_.class.getName(), intent.getComponent().getClassName());
        // The extra is the row's item encoded as JSON. Decoding it with the app's serializer must
        // give back the fields, with categoy filled in by the server from section 1 and category
        // 2.
        MyForumResult.MyForumItem item = JsonSerializerFactory.Create().decode(intent.getStringExtra("data"), MyForumResult.MyForumItem.class);
        assertEquals("t1", item.title);
        assertEquals("c1", item.content);
        assertEquals("校园生活", item.categoy);
    }
}
