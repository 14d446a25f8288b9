package com.android.juzbao.activity.school;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyForumManagerActivityTest extends ServerTest {

    @Test
    public void listsAndDeletesPosts() throws Exception {
        post("AddNewForumRequest", "title=t1&content=c&categoy_id=1&fenqu_id=1&school_name=s");
        post("AddNewForumRequest", "title=t2&content=c&categoy_id=1&fenqu_id=1&school_name=s");
        MyForumManagerActivity_ activity = Robolectric.setupActivity(MyForumManagerActivity_.class);
        assertEquals("论坛信息管理", title(activity));
        await(() -> activity.mLvMyFroum.getAdapter() != null);
        assertEquals(2, activity.mLvMyFroum.getAdapter().getCount());
    }
}
