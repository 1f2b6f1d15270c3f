/*
 * Drives the home screen against a simulated Bluetooth skin device under Robolectric and checks
 * both directions of the link. SkinDevice records the frames the app writes as upper-case hex, and
 * the tests check the screens, records and EmionLiftApp state that follow the frames the device
 * sends. setUp resets the static app state and the record table, grants permissions and builds
 * SkinDevice before the home activity. Every test but connectScreenSaysWhenBluetoothIsOff runs
 * connect(), which walks the connection screen and returns to the home. Frames are built as hex
 * strings by frame(), running() and result(), and the main looper is advanced by hand with idle(),
 * so delayed sends and retries can be counted.
 */
package com.talsavio.emionlift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talsavio.emionlift.greendao.Model;
import com.talsavio.emionlift.page.EmionLiftSkinConn;
import com.talsavio.emionlift.page.EmionLiftSkinHome;
import com.talsavio.emionlift.util.DaoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import standin.SkinDevice;

@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {
    private SkinDevice device;
    private ActivityController<EmionLiftSkinHome> homeController;
    private EmionLiftSkinHome home;

    @Before
    public void setUp() {
        // These static fields are not rebuilt with the activity, so each test sets them back to
        // the unconnected values here.
        EmionLiftApp.connected = false;
        EmionLiftApp.deviceState = 0;
        // Clears stored records so the counts and record lists asserted later start from zero.
        DaoManager.getInstance().getDaoSession().getModelDao().deleteAll();
        // Granting these lets any permission check made before scanning or connecting pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        // Built before the home so that Bluetooth is already on and the scan result is queued
        // before any screen starts.
        device = new SkinDevice("Skin device", "00:11:22:33:44:55");
        homeController = Robolectric.buildActivity(EmionLiftSkinHome.class).setup();
        home = homeController.get();
    }

    @After
    public void tearDown() {
        // lostLinkShowsUnconnectedAndBackOnConnectionScreenDisconnects also calls this directly
        // and then setUp again, to run a second connection in the same test.
        homeController.pause().stop().destroy();
    }

    private static void idle(long ms) {
        // Runs the main-looper tasks due within the given time; idle(0) runs only those already
        // due, such as the connection notification that SkinDevice posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The connect button, the device list, a tap on the device, and back to the home. */
    private void connect() {
        home.findViewById(R.id.skin_conn_connect).performClick();
        // The click only records the start of EmionLiftSkinConn, so the connection screen is built
        // by hand from that intent.
        Intent next = shadowOf(home).getNextStartedActivity();
        // Pausing and stopping the home mirrors it going to the background while the connection
        // screen is in front.
        homeController.pause().stop();
        EmionLiftSkinConn conn = Robolectric.buildActivity(EmionLiftSkinConn.class, next).setup().get();
        ListView devices = conn.findViewById(R.id.lv_devices);
        // The one scanned device must be the first row of the list.
        assertEquals("Skin device", devices.getAdapter().getItem(0));
        // Tapping row 0 starts the connection, and idle(0) delivers the posted connection
        // notification, after which the connection screen has finished itself.
        devices.performItemClick(null, 0, 0);
        idle(0);
        assertTrue(conn.isFinishing());
        // Bringing the home back to the front lets it show the connected state.
        homeController.restart().resume();
        idle(0);
    }

    /** "5A", the frame's length in bytes, then the body. */
    private static String frame(String body) {
        // The length byte counts the whole frame, including 5A and itself:
        // frame("0000000101000000") has an 8-byte body, and 8 + 2 = 10 gives 5A0A0000000101000000.
        return String.format("5A%02X", body.length() / 2 + 2) + body;
    }

    private static String running(String code, String step, String end, String digits) {
        // Places the pieces at fixed offsets in a 21-byte body with zeros elsewhere, so every such
        // frame is 23 bytes long and starts 5A17.
        return frame("000000" + code + "00000000" + step + end + "0000" + digits + "000000");
    }

    /** A result frame of the given group and item, date and the four durations A to D. */
    private static String result(String group, String item, String date, int a, int b, int c, int d) {
        // The 44-byte frame is 5A, the length 2C (44) and 42 zero bytes; the replaces below work
        // on hex-character offsets, so group and item fill bytes 6 and 7 and the date fills bytes
        // 14 to 19.
        StringBuilder s = new StringBuilder("5A2C" + "0".repeat(84));
        s.replace(12, 16, group + item).replace(28, 40, date);
        // Each duration is written as four upper-case hex digits, so 60 becomes 003C, at bytes 20,
        // 25, 30 and 35.
        s.replace(40, 44, String.format("%04X", a)).replace(50, 54, String.format("%04X", b));
        s.replace(60, 64, String.format("%04X", c)).replace(70, 74, String.format("%04X", d));
        return s.toString();
    }

    /**
     * Returns every recorded write equal to the frame, so size() counts how often that exact frame
     * was sent.
     */
    private List<String> writes(String frame) {
        List<String> found = new ArrayList<>();
        // Iterating a Collections.synchronizedList needs its lock held, because SkinDevice adds to
        // it from its write callback.
        synchronized (device.written()) {
            for (String w : device.written()) {
                if (w.equals(frame)) {
                    found.add(w);
                }
            }
        }
        return found;
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private int backgroundRes(int id) {
        // Gives the drawable resource a view's background was loaded from, so it can be compared
        // with an R.drawable id.
        return shadowOf(home.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private String string(int id) {
        return home.getString(id);
    }

    @Test
    public void connectShowsConnectionScreenAndSendsTimeAndPolls() {
        connect();
        assertTrue(EmionLiftApp.connected);
        // The assertions here and in framesAreCutFromTheStreamOneANotification take 74 as the
        // state right after connecting, before any device frame arrives.
        assertEquals(74, EmionLiftApp.deviceState);
        assertEquals(View.VISIBLE, home.findViewById(R.id.skin_conn_layout).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.img_left).getVisibility());
        assertTrue(((ImageView) home.findViewById(R.id.skin_conn_isconn)).getDrawable() instanceof GifDrawable);
        // Lets delayed sends run; copying the synchronized list takes its lock once, so the loop
        // can read the copy without holding it.
        idle(800);
        boolean timeSent = false;
        for (String w : new ArrayList<>(device.written())) {
            // Only the first four bytes, 5A0A0628, are matched, so the other six bytes of this
            // 10-byte frame may hold any value.
            timeSent |= w.startsWith("5A0A0628");
        }
        assertTrue(timeSent);
        assertFalse(writes("5A040627").isEmpty());
    }

    @Test
    public void connectScreenSaysWhenBluetoothIsOff() {
        // This switches off the adapter that SkinDevice switched on in setUp, so the scan result
        // it queued must not be listed.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        home.findViewById(R.id.skin_conn_connect).performClick();
        EmionLiftSkinConn conn = Robolectric.buildActivity(EmionLiftSkinConn.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TextView prompt = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_prompt);
        assertEquals(home.getString(R.string.ble_unavailable), prompt.getText().toString());
        assertEquals(0, ((ListView) conn.findViewById(R.id.lv_devices)).getAdapter().getCount());
    }

    @Test
    public void dialStartsItsModeOnlyWhenConnected() {
        // Before connecting, a tap shows exactly one toast and writes nothing.
        home.findViewById(R.id.round_pb1_skin).performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(device.written().isEmpty());

        connect();
        home.findViewById(R.id.round_pb1_skin).performClick();
        // Each dial sends its own mode frame once: pb1 gives the 5-byte 5A05062A01 and pb9 gives
        // the 6-byte 5A06062A0505.
        home.findViewById(R.id.round_pb9_skin).performClick();
        assertEquals(1, writes("5A05062A01").size());
        assertEquals(1, writes("5A06062A0505").size());
    }

    @Test
    public void sessionScreensFollowDeviceFramesAndButtonsWriteCommands() {
        connect();
        // This device frame switches the home to the session screen whose title, texts and image
        // are checked next.
        device.send(frame("0000000101000000"));
        assertEquals(string(R.string.ble_mode_beauty_title), text(R.id.tabbar_title));
        assertEquals(string(R.string.mod_beauty_text1a), text(R.id.model_detail_remind));
        assertEquals(string(R.string.ble_mode_rf_ion), text(R.id.mod_name_tl));
        assertEquals(string(R.string.mod_beauty_text1b), text(R.id.desc_tl));
        assertEquals(R.drawable.skin_remind_rf_ion, backgroundRes(R.id.img2_model_tl));
        // The tab bar's right text and left button each write one command, once per click.
        home.findViewById(R.id.tabbar_text_right).performClick();
        assertEquals(1, writes("5A040620").size());
        home.findViewById(R.id.tabbar_left).performClick();
        assertEquals(1, writes("5A040621").size());

        // Each of the four digit bytes 01 02 03 05 shows as one digit of the time, giving 12:35;
        // step 00 shows the first step image and the pause icon.
        device.send(running("010601", "00", "00", "01020305"));
        assertEquals("12:35", text(R.id.time_moding_tl));
        assertEquals(string(R.string.ble_mode_rf_ion), text(R.id.moding_name_tl));
        assertEquals(R.drawable.bottom_step_one,
                shadowOf(((ImageView) home.findViewById(R.id.step_ing_tl)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.skin_bt_pause, backgroundRes(R.id.time_icon_tl));
        View face = home.findViewById(R.id.img_model_tl);
        GifDrawable firstFace = (GifDrawable) face.getBackground();
        // After 1.1 s the face background has been replaced by a different GifDrawable instance.
        idle(1100);
        assertNotSame(firstFace, face.getBackground());
        home.findViewById(R.id.time_icon_tl).performClick();
        assertEquals(1, writes("5A040624").size());

        // After this frame the same time icon shows the start image and writes 5A040625 instead of
        // 5A040624.
        device.send(frame("0000000108000000"));
        assertEquals(R.drawable.skin_bt_start, backgroundRes(R.id.time_icon_tl));
        home.findViewById(R.id.time_icon_tl).performClick();
        assertEquals(1, writes("5A040625").size());

        // A device frame whose body begins with 30 must be answered exactly once with
        // 5A060630012A.
        device.send(frame("30" + "000000000000" + "2A" + "0000000000"));
        assertEquals(1, writes("5A0606300" + "12A").size());
    }

    @Test
    public void sessionEndRequestsResultThenStoresAndShowsIt() {
        connect();
        device.send(frame("0000000101000000"));
        // End byte 46 ends the session: the state becomes 72 at once, and one 5A040626 request
        // follows 100 ms later.
        device.send(running("010601", "00", "46", "00000000"));
        assertEquals(72, EmionLiftApp.deviceState);
        idle(100);
        assertEquals(1, writes("5A040626").size());
        // The durations 60 + 30 + 20 + 15 = 125 s give 02:05, and the date bytes 1A 0C 12 0A 1E
        // 05, that is 26, 12, 18, 10, 30 and 5, give 2026-12-18 10:30:05.
        device.send(result("01", "00", "1A0C120A1E05", 60, 30, 20, 15));

        List<Model> records = DaoManager.getInstance().getDaoSession().getModelDao().loadAll();
        assertEquals(1, records.size());
        assertEquals("Beauty", records.get(0).getModel_name());
        assertEquals("02:05", records.get(0).getTime());
        assertEquals("2026-12-18 10:30:05", records.get(0).getAddTime());
        assertEquals(View.VISIBLE, home.findViewById(R.id.result_layout).getVisibility());
        assertEquals(string(R.string.mod_beauty_over), text(R.id.result_model));
        assertEquals("02:05", text(R.id.result_model_time));
        assertEquals("1", text(R.id.result_model_times));
        // There is still one request after 1.5 s: because the result has arrived, the retry seen
        // in resultTimeIsSummedPerModeGroupAndRetriedOnce is not sent.
        idle(1500);
        assertEquals(1, writes("5A040626").size());

        // Leaving the result screen writes 5A040621, sets state 73 and updates the dial count with
        // the new record.
        home.findViewById(R.id.result_back_bt).performClick();
        assertEquals(1, writes("5A040621").size());
        assertEquals(73, EmionLiftApp.deviceState);
        assertEquals("Beauty\n1 times", text(R.id.times1_skin));
    }

    @Test
    public void lostLinkShowsUnconnectedAndBackOnConnectionScreenDisconnects() {
        connect();
        // Dropping the link sets connected to false and the state to 0, and brings back the
        // unconnected icon and the back arrow.
        device.drop();
        assertFalse(EmionLiftApp.connected);
        assertEquals(0, EmionLiftApp.deviceState);
        assertEquals(R.drawable.skin_unconn,
                shadowOf(((ImageView) home.findViewById(R.id.skin_conn_isconn)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_left).getVisibility());

        // Rebuilds everything within the test so that the second part starts from a fresh
        // connection.
        tearDown();
        setUp();
        connect();
        device.send(frame("000000FF00000000"));
        assertEquals(73, EmionLiftApp.deviceState);
        // In state 73 the back key both closes the GATT connection and finishes the home.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(device.isClosed());
        assertTrue(home.isFinishing());
    }

    @Test
    public void framesAreCutFromTheStreamOneANotification() {
        connect();
        String intro = frame("0000000101000000");
        // The first 8 hex characters are half of a 10-byte frame, so the state stays 74 until the
        // remaining bytes complete it.
        device.send(intro.substring(0, 8));
        assertEquals(74, EmionLiftApp.deviceState);
        device.send(intro.substring(8));
        assertEquals(11, EmionLiftApp.deviceState);
        // The leading 00 is skipped, and only the first frame of this burst takes effect (12); the
        // second stays buffered.
        device.send("00" + frame("0000000111000000") + frame("0000000121000000"));
        assertEquals(12, EmionLiftApp.deviceState);
        device.send(frame("0000000131000000"));
        assertEquals(13, EmionLiftApp.deviceState);
        // 1234 holds no frame, yet the state moves to 14, because the frame buffered by the
        // previous notification is handled now: one frame is taken per notification.
        device.send("1234");
        assertEquals(14, EmionLiftApp.deviceState);
        // The stray 00 is skipped and the frame is joined across two notifications, its 5A in the
        // first and the rest in the second, which brings the state back to 12.
        device.send("005A");
        device.send(frame("0000000111000000").substring(2));
        assertEquals(12, EmionLiftApp.deviceState);
        // ShadowLog keeps every log call, so the test can check afterwards that no EventBus error
        // was logged while the frames were handled.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventBus")) {
            assertNotEquals(item.msg, Log.ERROR, item.type);
        }
    }

    @Test
    public void eachKindOfFrameSelectsItsState() {
        connect();
        // The rows are sent in this order, and each gives the state expected right after its
        // frame; the frame hex serves as the failure message.
        String[][] frameAndState = {
                {frame("000000FF00000000"), "73"},
                {frame("0000000201000000"), "21"},
                {running("020604", "00", "00", "00000500"), "26"},
                {frame("0000000548000000"), "54"},
                {running("050705", "00", "00", "00000500"), "61"},
                {frame("000000050A000000"), "71"},
                {frame("0000000503000000"), "72"},
                {frame("000000FF00000000"), "73"},
                {frame("0000000508000000"), "72"},
                {running("030603", "01", "46", "00000000"), "72"},
        };
        for (String[] f : frameAndState) {
            device.send(f[0]);
            assertEquals(f[0], Integer.parseInt(f[1]), EmionLiftApp.deviceState);
        }
        // After the last frame the tab bar's right text is hidden.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.tabbar_text_right).getVisibility());
    }

    @Test
    public void resultTimeIsSummedPerModeGroupAndRetriedOnce() {
        connect();
        // With no result arriving, this frame leads to one request after 100 ms and one retry
        // within the next 1.5 s, two in all.
        device.send(frame("0000000508000000"));
        idle(100);
        idle(1500);
        assertEquals(2, writes("5A040626").size());
        // The durations counted depend on the group: 02 sums 10 + 20 + 80 = 110 s (01:50), 03 sums
        // 40 + 80 = 120 s (02:00), 04 sums 20 + 80 = 100 s (01:40), and group 05 item 04 takes 10
        // s alone (00:10).
        String[][] groupItemNameTime = {
                {"02", "00", "Nutritious", "01:50"}, {"03", "00", "Vface", "02:00"},
                {"04", "00", "Locknutri", "01:40"}, {"05", "04", "RF+ION+", "00:10"}};
        for (String[] r : groupItemNameTime) {
            device.send(frame("0000000508000000"));
            // Each round ends a session, sends a result dated 09 01 02 03 04 05, that is
            // 2009-01-02 03:04:05, and returns to the home.
            device.send(result(r[0], r[1], "090102030405", 10, 20, 40, 80));
            home.findViewById(R.id.result_back_bt).performClick();
        }
        List<Model> records = DaoManager.getInstance().getDaoSession().getModelDao().loadAll();
        assertEquals(4, records.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(groupItemNameTime[i][2], records.get(i).getModel_name());
            assertEquals(groupItemNameTime[i][3], records.get(i).getTime());
            assertEquals("2009-01-02 03:04:05", records.get(i).getAddTime());
        }
        // The record named RF+ION+ is counted on the dial labelled RF+ION.
        assertEquals("RF+ION\n1 times", text(R.id.times8_skin));
    }

    @Test
    public void stepButtonsMoveForwardOrBackFromTheCurrentStep() {
        connect();
        device.send(running("010602", "02", "00", "00010000"));
        // Clearing the list after the device reports step 02 leaves only the writes caused by the
        // buttons.
        device.written().clear();
        int[] buttons = {R.id.bt1_state_tl, R.id.bt2_state_tl, R.id.bt3_state_tl, R.id.bt4_state_tl,
                R.id.bt5_state_tl, R.id.bt6_state_tl, R.id.bt0_state_tl};
        for (int id : buttons) {
            home.findViewById(id).performClick();
        }
        List<String> steps = new ArrayList<>(device.written());
        // List.remove(Object) drops only the first 5A040627, so at most one such frame written in
        // the meantime is tolerated.
        steps.remove("5A040627");
        // Seven presses give these six writes in this order, so one press writes nothing, and the
        // step image ends on step three.
        assertEquals(List.of("5A040623", "5A040623", "5A040622", "5A040622", "5A040622", "5A040623"), steps);
        assertEquals(R.drawable.bottom_step_three,
                shadowOf(((ImageView) home.findViewById(R.id.step_ing_tl)).getDrawable()).getCreatedFromResId());
    }
}
