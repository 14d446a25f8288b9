/*
 * Checks the school picker, opened for a city name, against ForumServer's seeded cities. It covers
 * rows grouped under initial-letter headers and a pull refresh that sets a new adapter. It also
 * covers binding a school, which ends the activity with RESULT_OK. Finally it checks the replies
 * for a school of another city and for a city the server does not know.
 */
package com.android.juzbao.activity.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListAdapter;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SelectSchoolActivityTest extends ServerTest {

    private static SelectSchoolActivity_ open(String city) throws Exception {
        SelectSchoolActivity_ activity = Robolectric.buildActivity(SelectSchoolActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectSchoolActivity_.class).putExtra("city", city)).setup().get();
        assertEquals("选择学校", title(activity));
        // Setup starts the first load as a refresh, so the list is read only once the spinner
        // stops.
        await(() -> !activity.mPullToRefreshView.isRefreshing());
        return activity;
    }

    @Test
    public void listsRefreshesAndBindsASchool() throws Exception {
        SelectSchoolActivity_ activity = open("北京");
        ListAdapter rows = (ListAdapter) activity.mListView.getAdapter();
        // The city is given as 北京, yet the server matches only the whole name 北京市. All 8 of that
        // city's schools arriving shows that the picker sends the full name.
        assertEquals(8, rows.getCount());
        assertEquals(View.GONE, activity.getDataEmptyView().getVisibility());
        // Schools under the same initial letter share one header.
        assertEquals(activity.mListView.getAdapter().getHeaderId(0), activity.mListView.getAdapter().getHeaderId(4));
        // The server groups schools by letter in alphabetical order, so the five B schools take
        // rows 0 to 4 and the Q school takes row 5.
        assertTrue(activity.mListView.getAdapter().getHeaderId(4) != activity.mListView.getAdapter().getHeaderId(5));

        // SwipeRefreshLayout keeps its listener in a private field, so reading it and calling
        // onRefresh directly stands in for a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.mPullToRefreshView)).onRefresh();
        // A refresh must set a new adapter rather than refill the old one.
        await(() -> activity.mListView.getAdapter() != rows);
        assertEquals(8, ((ListAdapter) activity.mListView.getAdapter()).getCount());

        // Row 5 is the single Q school, which the server confirms for this city, so binding
        // succeeds.
        activity.mListView.getAdapter().getView(5, null, activity.mListView).performClick();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The bound city is saved in its full form under location_city in the config preferences.
        assertEquals("北京市", activity.getSharedPreferences("config", Context.MODE_PRIVATE).getString("location_city", null));
    }

    @Test
    public void refusesASchoolOfAnotherCityAndShowsACityWithoutSchoolsAsEmpty() throws Exception {
        SelectSchoolActivity_ activity = open("北京市");
        // This school is seeded only for the second city, so the server answers code 0 with this
        // message and the picker must stay open.
        activity.onClickSchoolName("复旦大学");
        await(() -> "该城市没有这所学校".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        // A city with no seeded schools gets an empty list with code 1, which must bring up the
        // empty view.
        SelectSchoolActivity_ empty = open("天津");
        assertEquals(View.VISIBLE, empty.getDataEmptyView().getVisibility());
        assertEquals("未查询到数据!", empty.getDataEmptyView().getText().toString());
    }
}
