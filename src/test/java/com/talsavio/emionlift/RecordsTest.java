/*
 * Checks the records list screen reached from the home's right button, and the detail screen
 * opened from a row. setUp stores 45 records, every third named Vface and the others RF+ION+, each
 * with a time and addTime seconds equal to its index. It then builds PageSecd from the intent the
 * home starts. Rows load in pages as the list is scrolled to its end, and rows() counts only the
 * data rows.
 */
package com.talsavio.emionlift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.talsavio.emionlift.greendao.Model;
import com.talsavio.emionlift.page.EmionLiftSkinHome;
import com.talsavio.emionlift.page.PageManagerThird;
import com.talsavio.emionlift.page.PageSecd;
import com.talsavio.emionlift.util.DaoManager;
import com.talsavio.emionlift.views.RefreshListView2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    private PageSecd records;
    private RefreshListView2 list;

    @Before
    public void setUp() {
        EmionLiftApp.connected = false;
        EmionLiftApp.deviceState = 0;
        DaoManager.getInstance().getDaoSession().getModelDao().deleteAll();
        for (int i = 0; i < 45; i++) {
            Model m = new Model();
            // i % 3 == 0 makes records 0, 3, …, 42 Vface, which is 15 of the 45.
            m.setModel_name(i % 3 == 0 ? "Vface" : "RF+ION+");
            m.setTime(String.format("00:%02d", i));
            m.setAddTime("2026-12-18 10:00:" + String.format("%02d", i));
            DaoManager.getInstance().getDaoSession().getModelDao().insert(m);
        }
        ActivityController<EmionLiftSkinHome> home = Robolectric.buildActivity(EmionLiftSkinHome.class).setup();
        home.get().findViewById(R.id.skin_conn_right).performClick();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        home.pause().stop().destroy();
        records = Robolectric.buildActivity(PageSecd.class, next).setup().get();
        idle();
        list = records.findViewById(R.id.lv);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private int rows() {
        // The list wraps its adapter to add header or footer views, so the wrapped adapter gives
        // the data rows alone.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private void scrollToEnd() {
        // Selecting the last row and then reporting an idle scroll state is what makes the list
        // load its next page.
        list.setSelection(list.getCount() - 1);
        idle();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void recordsListPagesTwentyAtATime() {
        // Twenty rows at first, then 40 and 45 after two scrolls, and a third scroll adds nothing.
        assertEquals(20, rows());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, first.findViewById(R.id.model_icon2_use_record).getVisibility());
        assertEquals(records.getString(R.string.ble_mode_v_title), text(first, R.id.model_name_use_record));
        assertEquals("00:00", text(first, R.id.model_total_time_use_record));
        View second = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, second.findViewById(R.id.model_icon2_use_record).getVisibility());
        assertEquals(records.getString(R.string.ble_mode_rf_ion), text(second, R.id.model_name_use_record));

        scrollToEnd();
        assertEquals(40, rows());
        scrollToEnd();
        assertEquals(45, rows());
        // Rows keep insertion order, so row 44 is the last record stored.
        assertEquals("2026-12-18 10:00:44", ((Model) list.getAdapter().getItem(44)).getAddTime());
        scrollToEnd();
        assertEquals(45, rows());
        scrollToEnd();
        int emptyPages = 0;
        // LogUtil logs under the tag EmionLift, and data---0 must appear exactly once over the
        // last two scrolls, so the later scroll loads nothing more.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EmionLift")) {
            emptyPages += item.msg.equals("data---0") ? 1 : 0;
        }
        assertEquals(1, emptyPages);
        View footer = list.getAdapter().getView(45, null, list);
        // The footer at position 45 is hidden by a negative top padding, and a click on it opens
        // no screen.
        assertTrue(footer.getPaddingTop() < 0);
        list.performItemClick(footer, 45, 45);
        assertNull(shadowOf(records).getNextStartedActivity());
    }

    @Test
    public void recordDetailShowsModeTimeAndUsesOfThatMode() {
        // Row 3 is record 3, a Vface record with time 00:03.
        list.performItemClick(null, 3, 3);
        Intent detailIntent = shadowOf(records).getNextStartedActivity();
        // The detail screen is PageManagerThird started with page 7.
        assertEquals(7, detailIntent.getIntExtra(PageManagerThird.EXTRA_PAGE, 0));
        PageManagerThird detail = Robolectric.buildActivity(PageManagerThird.class, detailIntent).setup().get();
        idle();
        View content = detail.findViewById(android.R.id.content);
        assertEquals(records.getString(R.string.ble_mode_v_title), text(content, R.id.result_model));
        assertEquals("00:03", text(content, R.id.result_model_time));
        // 15 is the number of Vface records, so the detail counts the uses of that mode across all
        // records.
        assertEquals("15", text(content, R.id.result_model_times));

        detail.findViewById(R.id.result_back_bt).performClick();
        assertTrue(detail.isFinishing());
        records.onBackPressed();
        assertTrue(records.isFinishing());
    }
}
