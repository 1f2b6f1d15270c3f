/*
 * Exercises the manual screens reached from the home's centre button: the guide pager, two of its
 * sheets, and the video player. setUp builds the home only to capture the intent its centre button
 * starts, then destroys it and builds ManuelAct from that intent. Each test opens further screens
 * the same way, from recorded intents. Main-looper time is advanced by hand with idle(), and the
 * rings test also sleeps in real time.
 */
package com.talsavio.emionlift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.talsavio.emionlift.page.EmionLiftSkinHome;
import com.talsavio.emionlift.page.EmionLiftSkinManuelGuide;
import com.talsavio.emionlift.page.ManuelAct;
import com.talsavio.emionlift.page.SkgSkinVideo;
import com.talsavio.emionlift.views.EmionLiftRoundProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ManualTest {
    private ManuelAct manual;

    @Before
    public void setUp() {
        // The static link state is reset so the home starts unconnected.
        EmionLiftApp.connected = false;
        EmionLiftApp.deviceState = 0;
        ActivityController<EmionLiftSkinHome> home = Robolectric.buildActivity(EmionLiftSkinHome.class).setup();
        home.get().findViewById(R.id.skin_conn_center).performClick();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        // The home is no longer needed once its intent has been captured.
        home.pause().stop().destroy();
        manual = Robolectric.buildActivity(ManuelAct.class, next).setup().get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ViewPager openGuide() {
        manual.findViewById(R.id.iv_instruction).performClick();
        Intent next = shadowOf(manual).getNextStartedActivity();
        EmionLiftSkinManuelGuide guide = Robolectric.buildActivity(EmionLiftSkinManuelGuide.class, next).setup().get();
        // Gives the new pager 250 ms of looper time to set up its first pages.
        idle(250);
        return guide.findViewById(R.id.vp_guide);
    }

    /** Shows the page of the given index and returns the sheet inflated into it. */
    private View sheet(ViewPager pager, int index) {
        // Jumps to the page without a scroll animation, then idles so its fragment is attached.
        pager.setCurrentItem(index, false);
        idle(250);
        EmionLiftSkinManuelGuide guide = (EmionLiftSkinManuelGuide) pager.getContext();
        // FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>, so
        // the page at this index is looked up by that tag.
        View page = guide.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_guide + ":" + index).getView();
        // The sheet is the first child of the page's fl_ins container.
        return ((FrameLayout) page.findViewById(R.id.fl_ins)).getChildAt(0);
    }

    @Test
    public void guideShowsFifteenSheetsInItsOrder() {
        ViewPager pager = openGuide();
        assertEquals(15, pager.getAdapter().getCount());
        // Page i must show the sheet whose tag ends with sheetOfIndex[i], so page 0 shows
        // emion_lift_f81_page9 and page 1 shows emion_lift_f81_page5.
        int[] sheetOfIndex = {9, 5, 0, 11, 2, 13, 1, 8, 14, 7, 4, 6, 10, 12, 3};
        for (int i = 0; i < 15; i++) {
            assertEquals("emion_lift_f81_page" + sheetOfIndex[i], sheet(pager, i).getTag());
        }
    }

    @Test
    public void itemTappedOnSkinSheetShowsItsImageAndIsHighlightedAlone() {
        // Page 1 holds the sheet with the four tappable layout4 items.
        View sheet = sheet(openGuide(), 1);
        int[] items = {R.id.layout4_l1, R.id.layout4_l2, R.id.layout4_l3, R.id.layout4_l4};
        sheet.findViewById(R.id.layout4_l3).performClick();
        assertEquals(R.drawable.skin_spec_six_img3,
                shadowOf(((ImageView) sheet.findViewById(R.id.layout4_img)).getDrawable()).getCreatedFromResId());
        for (int id : items) {
            // An unselected item keeps a plain ColorDrawable background, so any other background
            // marks the highlight, and only l3 may have one.
            boolean highlighted = !(sheet.findViewById(id).getBackground() instanceof ColorDrawable);
            assertEquals(id == R.id.layout4_l3, highlighted);
        }
    }

    @Test
    public void ringsSheetFillsRingsThenShowsLabels() throws InterruptedException {
        View sheet = sheet(openGuide(), 9);
        int[] rings = {R.id.rpb1_layout8, R.id.rpb2_layout8, R.id.rpb3_layout8, R.id.rpb4_layout8};
        int[] labels = {R.id.t1_layout8, R.id.t2_layout8, R.id.t3_layout8, R.id.t4_layout8};
        int[] counts = {12, 7, 12, 20};
        // The labels start hidden and must appear only after the rings have filled.
        assertEquals(View.INVISIBLE, sheet.findViewById(labels[0]).getVisibility());
        idle(1000);
        // Waits for the last label in rounds of 10 ms real sleep plus 20 ms of looper time, giving
        // up after 500 rounds, so the sleep gives real time to work the looper clock does not
        // drive.
        for (int wait = 0; wait < 500 && sheet.findViewById(labels[3]).getVisibility() != View.VISIBLE; wait++) {
            Thread.sleep(10);
            idle(20);
        }
        // One more second lets the rings settle before their values are read.
        idle(1000);
        for (int i = 0; i < 4; i++) {
            EmionLiftRoundProgressBar ring = sheet.findViewById(rings[i]);
            assertEquals(36.0, ring.getMax(), 0);
            // Each ring's rate must be its count over the maximum of 36, within 0.02: 12 gives
            // about 0.333, 7 about 0.194 and 20 about 0.556.
            assertEquals(counts[i] / 36.0, ring.getRate(), 0.02);
            TextView label = sheet.findViewById(labels[i]);
            assertEquals(View.VISIBLE, label.getVisibility());
            assertTrue(label.getText().toString().endsWith("\n" + counts[i] + " times"));
        }
    }

    @Test
    public void videoPlaysInALoopAndClosesOnBack() throws Exception {
        manual.findViewById(R.id.iv_video).performClick();
        Intent next = shadowOf(manual).getNextStartedActivity();
        SkgSkinVideo video = Robolectric.buildActivity(SkgSkinVideo.class, next).setup().get();
        ShadowVideoView videoView = shadowOf((VideoView) video.findViewById(R.id.vv));
        assertEquals("http://media.example/video.mp4", videoView.getVideoPath());
        // Registers a 1000 ms clip with no preparation delay for this path, so the MediaPlayer
        // built next can prepare under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoView.getVideoPath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(videoView.getVideoPath());
        player.prepare();
        // Hands the prepared player to the activity's listener, which must start it and set it to
        // loop.
        videoView.getOnPreparedListener().onPrepared(player);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        video.onBackPressed();
        assertTrue(video.isFinishing());
    }

    @Test
    public void videoReloadsAfterAnErrorAtMostFiveTimes() {
        manual.findViewById(R.id.iv_video).performClick();
        SkgSkinVideo video = Robolectric.buildActivity(SkgSkinVideo.class,
                shadowOf(manual).getNextStartedActivity()).setup().get();
        VideoView videoView = video.findViewById(R.id.vv);
        for (int error = 1; error <= 6; error++) {
            // Pausing first means that a START state afterwards can only come from the activity's
            // reaction to the error.
            videoView.pause();
            boolean handled = shadowOf(videoView).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            idle(2000);
            // Errors 1 to 5 are handled and the video restarts within 2 s; the sixth is refused,
            // the video stays paused, and the screen stays open.
            assertEquals(error <= 5, handled);
            assertEquals(error <= 5 ? ShadowVideoView.START : ShadowVideoView.PAUSE,
                    shadowOf(videoView).getCurrentVideoState());
        }
        assertFalse(video.isFinishing());
    }
}
