/*
 * Checks the home screen's first state when no device is linked: the unconnected icon, the back
 * arrow, a clickable centre entry, and each dial's use count taken from stored records. The
 * records are inserted before the activity is built, so the counts must come from the database at
 * startup.
 */
package com.talsavio.emionlift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsavio.emionlift.greendao.Model;
import com.talsavio.emionlift.page.EmionLiftSkinHome;
import com.talsavio.emionlift.util.DaoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void startShowsUnconnectedHomeWithCountsFromRecords() {
        // The static link state and the record table are reset so that nothing left from another
        // test changes the counts.
        EmionLiftApp.connected = false;
        EmionLiftApp.deviceState = 0;
        DaoManager.getInstance().getDaoSession().getModelDao().deleteAll();
        // Two Beauty records give 2 times on dial 1 and one RF+EMS gives 1 on dial 10; the Unknown
        // name matches no dial checked here, and Nutritious has no records, so it shows 0.
        for (String name : new String[]{"Beauty", "Beauty", "RF+EMS", "Unknown"}) {
            Model m = new Model();
            m.setModel_name(name);
            DaoManager.getInstance().getDaoSession().getModelDao().insert(m);
        }
        ActivityController<EmionLiftSkinHome> controller = Robolectric.buildActivity(EmionLiftSkinHome.class).setup();
        EmionLiftSkinHome home = controller.get();
        // Runs the posted main-thread work before the labels are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, home.findViewById(R.id.skin_conn_layout).getVisibility());
        assertEquals(R.drawable.skin_unconn, shadowOf(((ImageView) home.findViewById(R.id.skin_conn_isconn)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_left).getVisibility());
        assertEquals("Beauty\n2 times", ((TextView) home.findViewById(R.id.times1_skin)).getText().toString());
        assertEquals("RF+EMS\n1 times", ((TextView) home.findViewById(R.id.times10_skin)).getText().toString());
        assertEquals("Nutritious\n0 times", ((TextView) home.findViewById(R.id.times2_skin)).getText().toString());
        assertTrue(home.findViewById(R.id.skin_conn_center).isClickable());
        controller.pause().stop().destroy();
    }
}
