/*
 * Manual menu screen with two image buttons: one opens the instruction guide activity and the
 * other the video activity. The screen is registered on the default EventBus only between onStart
 * and onStop. On the main thread it reads twelve hex fields out of string messages that begin with
 * a fixed prefix.
 */
package com.talsavio.emionlift.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talsavio.emionlift.R;
import com.talsavio.emionlift.util.ActivityHelper;
import com.talsavio.emionlift.views.EmionLiftTabNavBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManuelAct extends AppActivity implements View.OnClickListener {
    private ImageView instructionIcon, videoIcon;
    private EmionLiftTabNavBar navBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.register(this);
        setContentView(R.layout.emion_lift_manuel);
        instructionIcon = findViewById(R.id.iv_instruction);
        videoIcon = findViewById(R.id.iv_video);
        navBar = findViewById(R.id.navbar_m);
        navBar.showLeftAndTitle();
        navBar.setTitle(R.string.use_intro);
        navBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        bindClicks();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events arrive only while the activity is started;
        // EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread for every String posted to the default bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String data) {
        // The message must have at least 40 characters. Twelve two-character hex fields are read
        // from offset 16 up to 40, each parsed to 0..255 and appended in decimal with no
        // separator, so fields "0A" and "FF" give "10255". A shorter message throws
        // StringIndexOutOfBoundsException, and a non-hex pair throws NumberFormatException.
        if(data.startsWith("5A1712")){
            StringBuilder builder = new StringBuilder();
            int i0 = Integer.parseInt(data.substring(16, 18), 16);
            int i1 = Integer.parseInt(data.substring(18, 20), 16);
            int i2 = Integer.parseInt(data.substring(20, 22), 16);
            int i3 = Integer.parseInt(data.substring(22, 24), 16);
            int i4 = Integer.parseInt(data.substring(24, 26), 16);
            int i5 = Integer.parseInt(data.substring(26, 28), 16);
            int i6 = Integer.parseInt(data.substring(28, 30), 16);
            int i7 = Integer.parseInt(data.substring(30, 32), 16);
            int i8 = Integer.parseInt(data.substring(32, 34), 16);
            int i9 = Integer.parseInt(data.substring(34, 36), 16);
            int i10 = Integer.parseInt(data.substring(36, 38), 16);
            int i11 = Integer.parseInt(data.substring(38, 40), 16);
            builder.append(i0).append(i1).append(i2).append(i3).append(i4).append(i5).append(i6).append(i7).append(i8).append(i9).append(i10).append(i11);
        }

    }

    private void bindClicks() {
        instructionIcon.setOnClickListener(this);
        videoIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view are ignored.
        if (view.getId() == R.id.iv_instruction) {
            openInstructionGuide();
        } else if (view.getId() == R.id.iv_video) {
            startActivity(new Intent(this, SkgSkinVideo.class));
        }
    }

    /**
     * Opens the manual guide
     */
    private void openInstructionGuide() {
        startActivity(new Intent(this, EmionLiftSkinManuelGuide.class));
    }

}
