/*
 * Shows one of fifteen instruction pages in a fragment. onCreateLazy reads the page index from the
 * arguments, and 200 ms later showPage inflates the matching layout into the fl_ins container on
 * the main looper. Most pages are plain layouts. At index 9, four round progress bars fill from
 * background tasks that post each step back to the UI thread, and each task then fades in a count
 * label. At index 1, four items act as a single-choice selector that swaps an image. The activity
 * captured in onAttach is the inflation context and the target of every UI post.
 */
package com.talsavio.emionlift.page;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsavio.emionlift.BackgroundExecutor;
import com.talsavio.emionlift.R;
import com.talsavio.emionlift.views.EmionLiftRoundProgressBar;

import java.lang.ref.WeakReference;

/**
 * Page-by-page instruction sheet
 */

public class Instruction extends LazyVpFragment implements View.OnClickListener {
    /**
     * Main-looper handler used only for the delayed first call to showPage; every message it gets
     * runs showPage, whatever its what code.
     */
    private Handler messageHandler;
    private FrameLayout pageContainer;
    private int pageIndex;

    @Override
    protected void onCreateLazy(Bundle bundle) {
        super.onCreateLazy(bundle);
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                showPage();
            }
        };
        setContentView(R.layout.emion_lift_frag_instruction);
        pageContainer = findViewById(R.id.fl_ins);
        // Bundle.getInt returns 0 when the key is absent, which selects the page9 layout; the
        // arguments bundle itself must be set or this line throws.
        pageIndex = getArguments().getInt("intent_int_index");
        // showPage runs 200 ms after the content view is set; onDestroyLazy removes this message
        // if the fragment is destroyed first.
        messageHandler.sendEmptyMessageDelayed(0x01,200);
    }

    /**
     * Maps the index to a layout in a non-numeric order, e.g. index 2 shows page0 and index 14
     * shows page3. An index outside 0 to 14 matches no case and leaves the container empty. Each
     * call adds a view without removing earlier ones, so repeated calls would stack pages in the
     * container.
     */
    private void showPage() {
        switch (pageIndex) {
            case 0:
                inflatePage9();
                break;
            case 1:
                inflatePage5();
                break;
            case 2:
                inflatePage0();
                break;
            case 3:
                inflatePage11();
                break;
            case 4:
                inflatePage2();
                break;

            case 5:
                inflatePage13();
                break;

            case 6:
                inflatePage1();
                break;

            case 7:
                inflatePage8();
                break;

            case 8:
                inflatePage14();
                break;
            case 9:
                inflatePage7();
                break;
            case 10:
                inflatePage4();
                break;
            case 11:
                inflatePage6();
                break;
            case 12:
                inflatePage10();
                break;
            case 13:
                inflatePage12();
                break;
            case 14:
                inflatePage3();
                break;
        }
    }

    /**
     * init page 13
     */
    private void inflatePage13() {
        // With a null root the layout's own root size attributes are not applied, and addView
        // gives the view FrameLayout's default params, which match the parent in both directions;
        // the other simple page methods follow the same pattern.
        View view = View.inflate(activity, R.layout.emion_lift_f81_page13, null);
        pageContainer.addView(view);
    }

    /**
     * init page 12
     */
    private void inflatePage12() {
        View view = View.inflate(activity, R.layout.emion_lift_f81_page12, null);
        pageContainer.addView(view);
    }

    /**
     * init page 11
     */
    private void inflatePage11() {
        View view = View.inflate(activity, R.layout.emion_lift_f81_page11, null);
        pageContainer.addView(view);
    }

    /**
     * init page 10
     */
    private void inflatePage10() {
        View view = View.inflate(activity, R.layout.emion_lift_f81_page10, null);
        pageContainer.addView(view);
    }

    /**
     * init page 9
     */
    private void inflatePage9() {
        View view = View.inflate(activity, R.layout.emion_lift_f81_page9, null);
        pageContainer.addView(view);
    }

    /**
     * init page 8
     */
    private void inflatePage8() {
        View view = View.inflate(activity, R.layout.emion_lift_f81_page8, null);
        pageContainer.addView(view);
    }

    /**
     * Views of the progress page (index 9); only inflatePage7 sets them, so they stay null on
     * every other page.
     */
    private EmionLiftRoundProgressBar progressBar1, progressBar2, progressBar3, progressBar4;
    private TextView label1, label2, label3, label4;


    /**
     * init page 7
     */
    private void inflatePage7() {
        // Views are looked up and configured before addView, so the labels are already hidden when
        // the page first draws.
        View view = View.inflate(activity, R.layout.emion_lift_f81_page7, null);
        progressBar1 = view.findViewById(R.id.rpb1_layout8);
        progressBar2 = view.findViewById(R.id.rpb2_layout8);
        progressBar3 = view.findViewById(R.id.rpb3_layout8);
        progressBar4 = view.findViewById(R.id.rpb4_layout8);

        label1 = view.findViewById(R.id.t1_layout8);
        label2 = view.findViewById(R.id.t2_layout8);
        label3 = view.findViewById(R.id.t3_layout8);
        label4 = view.findViewById(R.id.t4_layout8);
        hideLabels();
        setupLabels();
        pageContainer.addView(view);
    }

    /**
     * Labels start invisible so that fadeInView can reveal each one after its bar finishes.
     */
    private void hideLabels(){
        label1.setVisibility(View.INVISIBLE);
        label2.setVisibility(View.INVISIBLE);
        label3.setVisibility(View.INVISIBLE);
        label4.setVisibility(View.INVISIBLE);
    }



    private void setupLabels() {
        // All bars share a maximum of 36, the same divisor animateProgress uses to turn a count
        // into a rate.
        progressBar1.setMax(36.0);
        progressBar2.setMax(36.0);
        progressBar3.setMax(36.0);
        progressBar4.setMax(36.0);

        // The counts written into the labels (12, 7, 12, 20) repeat the ones passed to
        // animateProgress in startAnimations, so both must change together.
        label1.setText(getContext().getResources().getString(R.string.ble_mode_beauty) + "\n" + "12" + getResources().getString(R.string.times));
        label2.setText(getContext().getResources().getString(R.string.ble_mode_nutritious) + "\n" + "7"+getResources().getString(R.string.times));
        label3.setText(getContext().getResources().getString(R.string.ble_mode_v) + "\n" + "12"+getResources().getString(R.string.times));
        label4.setText(getContext().getResources().getString(R.string.ble_mode_lock) + "\n" + "20"+getResources().getString(R.string.times));
        startAnimations();
    }

    /**
     * Carries the one-second start delay; onDestroyLazy clears its pending Runnable.
     */
    private ActivityHandler delayHandler = new ActivityHandler(this.activity);
    private void startAnimations(){
        // After 1000 ms all four bar animations start together, each as its own task on the
        // background executor.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateProgress(progressBar1, label1, 12);
                animateProgress(progressBar2, label2, 7);
                animateProgress(progressBar3, label3, 12);
                animateProgress(progressBar4, label4, 20);
            }
        },1000);
    }

    /**
     * Fills one bar off the main thread. The rate count/36 picks a step size, and each step sleeps
     * 20 ms and posts the new rate to the UI thread. Rates up to 0.1 step by 0.001, up to 0.5 by
     * 0.005, and up to 1.0 by 0.01. For count 12 the rate is 12/36 ≈ 0.333, which falls in the
     * third band and takes about 67 steps, roughly 1.3 s. For count 20 the rate is ≈ 0.556, which
     * takes about 56 steps of 0.01.
     */
    private void animateProgress(final EmionLiftRoundProgressBar progressBar, final TextView label, final int count){
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Counts above 36 give a rate over 1.0, match no band and go straight to the label
                // fade-in. A count of 0 still posts one step of 0.001.
                double yourRate = (double)count/36;
                // Each task counts on its own, so bars in the same rate band do not mix their values.
                double progressRate1, progressRate2, progressRate3, progressRate4;
                // Reached only for counts 0 and 1 (1/36 ≈ 0.028).
                if(yourRate<=0.05){
                    progressRate1 = 0.00;
                    while (progressRate1<=yourRate){
                        progressRate1+=0.001;
                        SystemClock.sleep(20);
                        // Each UI update shows the value it was posted with. The loop runs until
                        // the rate just passes the target, so the last value slightly overshoots
                        // it.
                        final double rate = progressRate1;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setRate(rate);
                            }
                        });
                    }
                }
                else if(yourRate<=0.1){
                    // Counts 2 and 3 land here (3/36 ≈ 0.083), with the same step as the first
                    // band.
                    progressRate2 = 0.000000000;
                    while (progressRate2<=yourRate){
                        progressRate2+=0.001;
                        SystemClock.sleep(20);
                        final double rate = progressRate2;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setRate(rate);
                            }
                        });
                    }
                }
                else if(yourRate<=0.5){
                    // Counts 4 to 18 land here (18/36 = 0.5).
                    progressRate3 = 0.000000000;
                    while (progressRate3<=yourRate){
                        progressRate3+=0.005;
                        SystemClock.sleep(20);
                        final double rate = progressRate3;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setRate(rate);
                            }
                        });
                    }
                }
                else if(yourRate<=1.0){
                    // Counts 19 to 36 land here; 36 gives a target of exactly 1.0.
                    progressRate4 = 0.000000000;
                    while (progressRate4<=yourRate){
                        progressRate4+=0.01;
                        SystemClock.sleep(20);
                        final double rate = progressRate4;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setRate(rate);
                            }
                        });
                    }
                }
                // Posted after this thread's last progress update, and runOnUiThread queues posts
                // in order, so the label appears only after its bar shows its final value.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fadeInView(label);
                    }
                });
            }
        });
    }

    /**
     * The label is made visible before its alpha is animated from 0 to 1 over one second; without
     * that it would stay hidden from hideLabels.
     */
    private void fadeInView(TextView view){
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0.0f,1.0f);
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * init page 6
     */
    private void inflatePage6() {
        View view = View.inflate(activity, R.layout.emion_lift_f81_page6, null);
        pageContainer.addView(view);
    }

    /**
     * Host activity, set in onAttach. Inflation, UI posts and the progress tasks all use it, so
     * none of them can run before the fragment is attached.
     */
    private Activity activity;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    /**
     * Views of the selector page (index 1); only inflatePage5 sets them, and onClick reads them.
     */
    private ImageView skinImage;
    private LinearLayout layoutItem1, layoutItem2, layoutItem3, layoutItem4;
    /**
     * init page 5
     */
    private void inflatePage5() {
        View view = View.inflate(activity, R.layout.emion_lift_f81_page5, null);
        skinImage = view.findViewById(R.id.layout4_img);
        layoutItem1 = view.findViewById(R.id.layout4_l1);
        layoutItem2 = view.findViewById(R.id.layout4_l2);
        layoutItem3 = view.findViewById(R.id.layout4_l3);
        layoutItem4 = view.findViewById(R.id.layout4_l4);

        // Item 1 starts highlighted, the same state onClick sets when layout4_l1 is tapped.
        layoutItem1.setBackgroundResource(R.drawable.skin_spec_layout6_blue_rect);

        // The fragment listens for all four items, and onClick tells them apart by view id.
        layoutItem1.setOnClickListener(this);
        layoutItem2.setOnClickListener(this);
        layoutItem3.setOnClickListener(this);
        layoutItem4.setOnClickListener(this);

        pageContainer.addView(view);
    }

    /**
     * Keeps exactly one item highlighted: the tapped item gets the blue rectangle and its image,
     * and the other three turn transparent. For example, tapping layout4_l3 shows
     * skin_spec_six_img3 and clears items 1, 2 and 4. Ids other than these four do nothing.
     * setBackground needs API 16, which the annotation records.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.layout4_l1){
            skinImage.setImageResource(R.drawable.skin_spec_six_img1);
            layoutItem1.setBackground(getResources().getDrawable(R.drawable.skin_spec_layout6_blue_rect));
            layoutItem2.setBackgroundColor(Color.TRANSPARENT);
            layoutItem3.setBackgroundColor(Color.TRANSPARENT);
            layoutItem4.setBackgroundColor(Color.TRANSPARENT);
        }
        else if(view.getId()==R.id.layout4_l2){
            skinImage.setImageResource(R.drawable.skin_spec_six_img2);
            layoutItem2.setBackground(getResources().getDrawable(R.drawable.skin_spec_layout6_blue_rect));
            layoutItem1.setBackgroundColor(Color.TRANSPARENT);
            layoutItem3.setBackgroundColor(Color.TRANSPARENT);
            layoutItem4.setBackgroundColor(Color.TRANSPARENT);
        }
        else if(view.getId()==R.id.layout4_l3){
            skinImage.setImageResource(R.drawable.skin_spec_six_img3);
            layoutItem1.setBackgroundColor(Color.TRANSPARENT);
            layoutItem2.setBackgroundColor(Color.TRANSPARENT);
            layoutItem4.setBackgroundColor(Color.TRANSPARENT);
            layoutItem3.setBackground(getResources().getDrawable(R.drawable.skin_spec_layout6_blue_rect));
        }
        else if(view.getId()==R.id.layout4_l4){
            skinImage.setImageResource(R.drawable.skin_spec_six_img4copy);
            layoutItem1.setBackgroundColor(Color.TRANSPARENT);
            layoutItem2.setBackgroundColor(Color.TRANSPARENT);
            layoutItem3.setBackgroundColor(Color.TRANSPARENT);
            layoutItem4.setBackground(getResources().getDrawable(R.drawable.skin_spec_layout6_blue_rect));
        }
    }

    /**
     * init page 4
     */
    private void inflatePage4() {
        View view = View.inflate(activity, R.layout.emion_lift_f81_page4, null);
        pageContainer.addView(view);
    }


    /**
     * init page 3
     */
    private void inflatePage3() {
        View view = View.inflate(activity, R.layout.emion_lift_f81_page3, null);
        pageContainer.addView(view);
    }

    /**
     * init page 2
     */
    private void inflatePage2() {
        View view = View.inflate(activity, R.layout.emion_lift_f81_page2, null);
        pageContainer.addView(view);
    }

    /**
     * init page 1
     */
    private void inflatePage1() {
        View view = View.inflate(activity, R.layout.emion_lift_f81_page1, null);
        pageContainer.addView(view);
    }

    /**
     * init page 14
     */
    private void inflatePage14() {
        View view = View.inflate(activity, R.layout.emion_lift_f81_page14, null);
        pageContainer.addView(view);
    }

    /**
     * init page 0
     */
    private void inflatePage0() {
        View view = View.inflate(activity, R.layout.emion_lift_f81_page0, null);
        pageContainer.addView(view);
    }

    @Override
    public void onDestroyLazy() {
        super.onDestroyLazy();
        // Clears messageHandler and delayHandler. Background progress tasks already running are
        // not cancelled here.
        messageHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Handler bound to the looper of the thread that creates it. Its handleMessage only calls
     * super, and it is used here only to post delayed Runnables, which run without passing through
     * handleMessage.
     */
    private static class ActivityHandler extends Handler {
        /**
         * Holding the activity weakly keeps the handler from keeping it reachable.
         */
        private WeakReference<Activity> activityRef;
        ActivityHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }



}
