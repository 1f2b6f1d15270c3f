/*
 * Shows a connected device's live state and, per mode, how many past sessions are stored, all on
 * one screen. Each String posted on EventBus is added to a hex-text buffer, from which
 * onMessageEvent cuts one frame at a time. parseFrame maps the frame to a number in the shared
 * EmionLiftApp.deviceState, and setScreen then draws that state as an intro page, a running
 * countdown with a face animation, a result request, or the idle connection page. A long frame
 * that arrives in state 72 is stored as a Model row through greenDAO and shown as a result, and
 * refreshCounts re-reads every row to scale and animate ten dials. Between onStart and onStop a
 * wake lock is held and a worker loop queries the device every 5 seconds, both tied to the running
 * flag.
 */
package com.talsavio.emionlift.page;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsavio.emionlift.BackgroundExecutor;
import com.talsavio.emionlift.DeviceController;
import com.talsavio.emionlift.EmionLiftApp;
import com.talsavio.emionlift.R;
import com.talsavio.emionlift.autolayout.AutoLayoutActivity;
import com.talsavio.emionlift.greendao.Model;
import com.talsavio.emionlift.greendao.ModelDao;
import com.talsavio.emionlift.util.ActivityHelper;
import com.talsavio.emionlift.util.DaoManager;
import com.talsavio.emionlift.views.CustomToast;
import com.talsavio.emionlift.views.EmionLiftImageTextView;
import com.talsavio.emionlift.views.EmionLiftRoundProgressBar;
import com.talsavio.emionlift.views.EmionLiftTabNavBar;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class EmionLiftSkinHome extends AutoLayoutActivity implements View.OnClickListener {

    /**
     * Holds received hex text across events until a whole frame can be cut from its front; text
     * after a cut frame stays here for the next event.
     */
    private StringBuffer buffer = new StringBuffer();//数据
    /**
     * Holds the single frame cut in the current event; it is emptied before each cut and again
     * right after it is copied into temp.
     */
    private StringBuffer sbTemp = new StringBuffer();
    /**
     * Last frame taken from sbTemp and handed to parseFrame.
     */
    private String temp;


    /**
     * Shown only while a segment runs; setTimerGif swaps its background between the phase
     * animations.
     */
    private GifImageView imgModel;//模式图片
    /**
     * Still picture shown on intro pages, set by showIntro and hidden again by setTimerGif.
     */
    private ImageView img2Model;//模式图片
    private TextView modelDetailRemind;//模式详情提示

    private TextView greenDotText;
    private TextView descText;
    private ImageView modIcon;
    private ImageView modingIcon;
    private ImageView timeIcon;
    private TextView modName;
    private TextView modingName;
    private TextView timeModing;
    private ImageView stepIcon;
    private TextView picRemind;//开始时图片显示

    private LinearLayout skinIngLayout;//正在美容

    /**
     * Connection page: shown when disconnected and in states 73 and 74, hidden by the intro,
     * running and result views.
     */
    private FrameLayout connLayout;
    private GifImageView connImage;
    private TextView centerText;
    private EmionLiftImageTextView connectButton;
    private LinearLayout resultLayout;//显示结果
    private TextView resultModel;//模式
    private TextView resultModelTime;//时间
    private TextView resultModelTimes;//次数


    /**
     * Ten dials in the order of namesNum, from Beauty at index 0 to RF+EMS at index 9; each is
     * also clickable and sends its own start command when connected.
     */
    private EmionLiftRoundProgressBar progressBar1;
    private EmionLiftRoundProgressBar progressBar2;
    private EmionLiftRoundProgressBar progressBar3;
    private EmionLiftRoundProgressBar progressBar4;
    private EmionLiftRoundProgressBar progressBar5;
    private EmionLiftRoundProgressBar progressBar6;
    private EmionLiftRoundProgressBar progressBar7;
    private EmionLiftRoundProgressBar progressBar8;
    private EmionLiftRoundProgressBar progressBar9;
    private EmionLiftRoundProgressBar progressBar10;

    /**
     * Labels under the dials in the same order; hideTimes hides them and animateDial fades each
     * back in after its dial is filled.
     */
    private TextView times1Text;
    private TextView times2Text;
    private TextView times3Text;
    private TextView lockTimesText;
    private TextView rfTimesText;
    private TextView emsTimesText;
    private TextView coolTimesText;
    private TextView rfIonTimesText;
    private TextView rfEniTimesText;
    private TextView rfEmsTimesText;


    /**
     * Toast text loaded in initViews and shown when a dial is clicked while no device is
     * connected.
     */
    private String unconnected;

    /**
     * Group number 1 to 5 read by saveDataDb from a result frame, used by showResult to pick the
     * finished text.
     */
    private int modeGroup;
    /**
     * Set together with modeGroup in saveDataDb; showResult raises namesNum at this index.
     */
    private int modIndex;//模式索引(0~9)
    private int namesNum[];//模式次数数组
    /**
     * Also read by animateDial on worker threads as the divisor for every dial's fill ratio.
     */
    private double max;//最大次数(模式最大次数)

    /**
     * Current face animation; each phase in setTimerGif and each completion listener replaces it,
     * so the next phase stops whichever one is playing.
     */
    private GifDrawable gifDrawable;

    //本段总秒数 / 剩余秒数
    private static int totalSeconds;
    /**
     * Static, like totalSeconds, so both values outlive a single activity instance; getTime sets
     * it from every running frame, one second above the shown time.
     */
    private static int remainingSeconds;
    /**
     * False after resetPhases; getTime sets it once it has taken totalSeconds and stateTime from
     * the first running frame.
     */
    private boolean totalCaptured;

    /**
     * Last mm:ss string built by showTimeSize, which showResult puts on the result page.
     */
    private String changeTime;
    /**
     * Countdown digits from getTime, joined as strMin:strSen by setTimerGif and cleared by
     * showIntro.
     */
    private String strMin = "";
    private String strSen = "";
    /**
     * Step byte of the last running frame, compared with "00" to "04" by updateStepIcon and by the
     * step buttons in onClick.
     */
    private String stepState = "";
    /**
     * Characters 10 to 16 of the last running frame; updateStepIcon checks it against four codes.
     */
    private String commandCode = "";
    private boolean finalSegment;

    /**
     * returnOnIdle is set on the routes into state 72 where the next "00" frame should return to 73.
     * resultRequested means a result request is already scheduled. awaitingResult means a request
     * has been sent and no result frame has arrived yet.
     */
    private boolean returnOnIdle;
    private boolean resultRequested;
    private boolean awaitingResult;

    /**
     * Taken from EmionLiftApp in onCreate; every command in this class goes out through it.
     */
    private DeviceController mDevice;
    /**
     * True between onStart and onStop; the polling loop and every dial animation read it on worker
     * threads and stop once it is false.
     */
    private boolean running;
    /**
     * Raised by each startPolling call, so only the newest loop's captured round still matches;
     * volatile makes the new value visible to the worker threads.
     */
    private volatile int pollingRound;
    /**
     * Created by initWakeLock in onCreate, acquired in setRunning(true) and released in
     * setRunning(false) if still held.
     */
    private PowerManager.WakeLock mWakeLock = null;
    private PowerManager pm = null;



    //新换按钮
    private EmionLiftTabNavBar tabNavBar;

    /**
     * One eighth of the segment's total seconds to one decimal; setTimerGif uses its multiples as
     * the edges of eight animation phases.
     */
    private double stateTime;
    /**
     * One flag per animation phase, so each phase's GIF is loaded once per segment; resetPhases
     * clears all of them.
     */
    private boolean phase1Shown,phase2Shown,phase3Shown,phase4Shown,phase5Shown,phase6Shown,phase7Shown,phase8Shown;


    /**
     * Holds the activity only through a WeakReference, so messages still queued do not keep a
     * finished activity in memory.
     */
    private static class MyHandler extends Handler{

        private WeakReference<EmionLiftSkinHome> mActivity;

        MyHandler(EmionLiftSkinHome activity) {
            mActivity = new WeakReference<EmionLiftSkinHome>(activity);
        }


        /**
         * A message with what 0x02 redraws the countdown and face animation through setTimerGif;
         * any other message only reaches the base handler.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EmionLiftSkinHome activity = mActivity.get();

            if (msg.what == 0x02) {
                activity.setTimerGif();
            }
        }
    }

    /**
     * Runs the delayed result requests, the start of the dial animations and the time send;
     * onDestroy clears its queue and sets it to null.
     */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Fetches the DAO from the shared DaoManager session on each call instead of keeping a
     * reference.
     */
    private ModelDao getModelDao() {
        return DaoManager.getInstance().getDaoSession().getModelDao();
    }

    /**
     * Views must be bound here, because onStart calls setRunning(true), which at once refreshes
     * the dials and draws the connection state.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWakeLock();
        mDevice = EmionLiftApp.getDeviceController();


        ActivityHelper.setFullscreen(this);
        setContentView(R.layout.emion_lift_main_act);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen is drawn from the current state and counts before the EventBus registration,
        // so frames that arrive afterwards update an already built view.
        setRunning(true);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        setRunning(false);
        // Unregistering here means frames sent while the activity is stopped are not buffered or
        // parsed by it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every String on the default EventBus on the main thread. The disconnect action
     * resets the flags to state 0 and shows the unconnected page; any other String is taken as hex
     * text of device data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String hasData) {
        if (TextUtils.equals(hasData, DeviceController.ACTION_GATT_DISCONNECTED)) {
            EmionLiftApp.connected = false;
            EmionLiftApp.deviceState = 0;
            setFrontEnd();
        } else {
            // New text always goes to the end, so a frame split over several events is joined
            // before it is cut.
            buffer.append(hasData);
            sbTemp.delete(0, sbTemp.length());
            // Frames start with the marker "5A", and the next two hex characters give the frame
            // length in bytes, so m is that length in characters, marker included. A length byte
            // of 0F gives m = 30, the size of the parameter frame matched in parseFrame.
            int l = buffer.indexOf("5A");
            if (l != -1) {
                int m = l + 4 <= buffer.length()
                        ? Integer.parseInt(buffer.substring(l + 2, l + 4), 16) * 2 : Integer.MAX_VALUE;
                // If fewer than m characters are buffered in total, or the length byte has not
                // arrived yet, nothing is removed and the next event is awaited. If the frame
                // starts later in the buffer and is not yet complete, only the characters before
                // the marker are dropped, so the marker sits at index 0 for the next event.
                // Otherwise exactly one frame is cut out, and any characters after it stay
                // buffered until another event arrives.
                if (m <= buffer.length()) {
                    // Example: with the marker at l = 20 in 40 buffered characters and m = 30,
                    // only 20 characters remain from the marker, so the 20 before it are deleted.
                    // With l = 2 instead, characters 2 to 32 are cut and 8 remain buffered.
                    if (m > buffer.length() - l) {
                        buffer.delete(0, l);
                    } else {
                        sbTemp.append(buffer.substring(l, l + m));
                        buffer.delete(0, l + m);
                    }
                }
            } else {
                // With no marker anywhere, all buffered text is discarded, so data before the
                // first frame never builds up.
                buffer.delete(0, buffer.length());
            }
            // At most one frame is parsed per event, even when the buffer already holds more.
            if (sbTemp.length() > 0) {
                temp = sbTemp.toString();
                sbTemp.delete(0, sbTemp.length());
                // Frames of 16 characters or fewer are dropped, because parseFrame reads
                // characters 10 to 15 of every frame.
                if (temp.length() > 16) {
                    parseFrame(temp);
                }
            }
        }
    }

    //解析设备数据
    private void parseFrame(String temp) {
        // temp0 is bytes 5–6 and temp00 is bytes 5–7 of the frame, written as hex character pairs.
        // Each branch maps a frame to a state byte in EmionLiftApp.deviceState. setScreen at the
        // end draws that state after every frame, whichever branch matched.
        String temp0 = temp.substring(10, 14);
        String temp00 = temp.substring(10, 16);
        // Checked first, so a long result frame in state 72 is stored and its bytes are never read
        // as a state code. saveDataDb reads up to character 74, so 86 or more characters cover it.
        if (temp.length() > 85 && EmionLiftApp.deviceState == 72) {
            awaitingResult = false;
            saveDataDb(temp);
        } else if (temp0.equals("0101")) {
            EmionLiftApp.deviceState = 11;
            finalSegment = false;
        } else if (temp0.equals("0111")) {
            EmionLiftApp.deviceState = 12;
        } else if (temp0.equals("0121")) {
            EmionLiftApp.deviceState = 13;
        } else if (temp0.equals("0131")) {
            EmionLiftApp.deviceState = 14;
        } else if (temp.startsWith("5A17") && temp00.equals("010601")) {
            EmionLiftApp.deviceState = 15;
            getTime(temp);
        } else if (temp.startsWith("5A17") && temp00.equals("010602")) {
            EmionLiftApp.deviceState = 16;
            getTime(temp);
        } else if (temp.startsWith("5A17") && temp00.equals("010603")) {
            EmionLiftApp.deviceState = 17;
            getTime(temp);
        } else if (temp.startsWith("5A17") && temp00.equals("010604")) {
            EmionLiftApp.deviceState = 18;
            // finalSegment marks the final segment of a program. While it is set, showRunningMode
            // leaves the step buttons as they are and setTimerGif skips the step icon. It is
            // cleared again on the group's first intro frame.
            finalSegment = true;
            getTime(temp);
        } else if (temp0.equals("0201")) {
            EmionLiftApp.deviceState = 21;
            finalSegment = false;
        } else if (temp0.equals("0211")) {
            EmionLiftApp.deviceState = 22;
        } else if (temp0.equals("0231")) {
            EmionLiftApp.deviceState = 23;
        } else if (temp.startsWith("5A17") && temp00.equals("020601")) {
            EmionLiftApp.deviceState = 24;
            getTime(temp);
        } else if (temp.startsWith("5A17") && temp00.equals("020602")) {
            EmionLiftApp.deviceState = 25;
            getTime(temp);
        } else if (temp.startsWith("5A17") && temp00.equals("020604")) {
            EmionLiftApp.deviceState = 26;
            finalSegment = true;
            getTime(temp);
        } else if (temp0.equals("0320")) {
            finalSegment = false;
            EmionLiftApp.deviceState = 31;
        } else if (temp0.equals("0331")) {
            EmionLiftApp.deviceState = 32;
        } else if (temp.startsWith("5A17") && temp00.equals("030603")) {
            EmionLiftApp.deviceState = 33;
            getTime(temp);
        } else if (temp.startsWith("5A17") && temp00.equals("030604")) {
            EmionLiftApp.deviceState = 34;
            finalSegment = true;
            getTime(temp);
        } else if (temp0.equals("0410")) {
            finalSegment = false;
            EmionLiftApp.deviceState = 41;
        } else if (temp0.equals("0431")) {
            EmionLiftApp.deviceState = 42;
        } else if (temp.startsWith("5A17") && temp00.equals("040602")) {
            EmionLiftApp.deviceState = 43;
            getTime(temp);
        } else if (temp.startsWith("5A17") && temp00.equals("040604")) {
            EmionLiftApp.deviceState = 44;
            finalSegment = true;
            getTime(temp);
        } else if (temp0.equals("0530")) {
            finalSegment = false;
            EmionLiftApp.deviceState = 51;
        } else if (temp0.equals("0538")) {
            finalSegment = false;
            EmionLiftApp.deviceState = 52;
        } else if (temp0.equals("0540")) {
            finalSegment = false;
            EmionLiftApp.deviceState = 53;
        } else if (temp0.equals("0548")) {
            finalSegment = false;
            EmionLiftApp.deviceState = 54;
        } else if (temp0.equals("0550")) {
            finalSegment = false;
            EmionLiftApp.deviceState = 55;
        } else if (temp0.equals("0558")) {
            finalSegment = false;
            EmionLiftApp.deviceState = 56;
        }else if (temp.startsWith("5A17") && temp00.equals("050701")) {
            EmionLiftApp.deviceState = 57;
            getTime(temp);
        } else if (temp.startsWith("5A17") && temp00.equals("050702")) {
            EmionLiftApp.deviceState = 58;
            getTime(temp);
        } else if (temp.startsWith("5A17") && temp00.equals("050703")) {
            finalSegment = true;
            EmionLiftApp.deviceState = 59;
            getTime(temp);
        } else if (temp.startsWith("5A17") && temp00.equals("050704")) {
            EmionLiftApp.deviceState = 60;
            getTime(temp);
        } else if (temp.startsWith("5A17") && temp00.equals("050705")) {
            EmionLiftApp.deviceState = 61;
            getTime(temp);
        } else if (temp.startsWith("5A17") && temp00.equals("050706")) {
            EmionLiftApp.deviceState = 62;
            getTime(temp);
        }else if (temp0.equals("0408") || temp0.equals("0308") || temp0.equals("0208")||temp0.equals("0108")||temp0.equals("050A")) {
            EmionLiftApp.deviceState = 71;
        }else if (temp0.equals("0508")){
            returnOnIdle = true;
            EmionLiftApp.deviceState = 72;
        }
        else if (temp.startsWith("5A0F30") && temp.length() == 30) {
            sendParam(temp, 6, 10, 18, 20);
        } else if (EmionLiftApp.deviceState != 12 && EmionLiftApp.deviceState != 13
                && EmionLiftApp.deviceState != 14 && EmionLiftApp.deviceState != 22
                && EmionLiftApp.deviceState != 23 && EmionLiftApp.deviceState != 32
                && EmionLiftApp.deviceState != 42 && EmionLiftApp.deviceState != 71
                && EmionLiftApp.deviceState != 72) {
            String timeNum = temp.substring(12, 14);
            if (timeNum.equals("00")) {
                EmionLiftApp.deviceState = 73;
            }

        } else if (returnOnIdle && temp.substring(12, 14).equals("00")) {
            returnOnIdle = false;
            EmionLiftApp.deviceState = 73;
            refreshCounts();
        } else if (EmionLiftApp.deviceState == 71 && (temp0.equals("0501")||temp0.equals("0502")||temp0.equals("0503")||
                temp0.equals("0504")||temp0.equals("0505")||temp0.equals("0506"))) {
            returnOnIdle = true;
            EmionLiftApp.deviceState = 72;
        } else if (temp.substring(12, 14).equals("00")) {
            EmionLiftApp.deviceState = 72;
        }
        // setScreen runs even when no branch matched, so the current state is redrawn after every
        // parsed frame.
        setScreen();

    }


    /**
     * Reads a stored session from a result frame. Characters 28 to 40 hold six date and time
     * bytes, and pA, pb, pc and pd are 2-byte hex second counts at characters 40, 50, 60 and 70.
     * Byte 6 picks the group, and byte 7 picks the group 5 sub-mode.
     */
    private void saveDataDb(String temp) {
        String mod = dateFormat(temp.substring(28, 40));

        int pA = Integer.parseInt(temp.substring(40, 44), 16);
        int pb = Integer.parseInt(temp.substring(50, 54), 16);
        int pc = Integer.parseInt(temp.substring(60, 64), 16);
        int pd = Integer.parseInt(temp.substring(70, 74), 16);

        Model model = new Model();
        // Group 5 stores one segment, so only pA is used; sub-mode 01 to 06 maps to indices 4 to 9
        // of namesNum.
        if (temp.substring(12, 14).equals("05")) {
            modeGroup = 5;
            if (temp.substring(14, 16).equals("01")) {
                modIndex = 4;
                model.setModel_name("RF");
                model.setTime(showTimeSize(pA));
            } else if (temp.substring(14, 16).equals("02")) {
                modIndex = 5;
                model.setModel_name("EMS");
                model.setTime(showTimeSize(pA));
            } else if (temp.substring(14, 16).equals("03")) {
                modIndex = 6;
                model.setModel_name("COOL");
                model.setTime(showTimeSize(pA));
            } else if (temp.substring(14, 16).equals("04")) {
                modIndex = 7;
                model.setModel_name("RF+ION+");
                model.setTime(showTimeSize(pA));
            } else if (temp.substring(14, 16).equals("05")) {
                modIndex = 8;
                model.setModel_name("RF+ENI");
                model.setTime(showTimeSize(pA));
            } else if (temp.substring(14, 16).equals("06")) {
                modIndex = 9;
                model.setModel_name("RF+EMS");
                model.setTime(showTimeSize(pA));
            }
        } else if (temp.substring(12, 14).equals("03")) {
            modeGroup = 3;
            modIndex = 2;
            model.setModel_name("Vface");
            // Each program sums only its own segment fields. Example: Nutritious with pA = 120, pb
            // = 60 and pd = 30 stores 210 seconds as "03:30".
            int time = pc + pd;
            model.setTime(showTimeSize(time));
        } else if (temp.substring(12, 14).equals("02")) {
            modeGroup = 2;
            modIndex = 1;
            model.setModel_name("Nutritious");
            int time = pA + pb + pd;
            model.setTime(showTimeSize(time));
        } else if (temp.substring(12, 14).equals("01")) {
            modeGroup = 1;
            modIndex = 0;
            model.setModel_name("Beauty");
            int time = pA + pb + pc + pd;
            model.setTime(showTimeSize(time));
        } else if (temp.substring(12, 14).equals("04")) {
            modeGroup = 4;
            modIndex = 3;
            model.setModel_name("Locknutri");
            int time = pb + pd;
            model.setTime(showTimeSize(time));
        }

        // If byte 6 matches no group, the row is stored with only this date, and showResult uses
        // the group and index from the previous result.
        model.setAddTime(mod);
        //插入数据库
        getModelDao().insert(model);

        //服务结束显示
        tabNavBar.rightText.setVisibility(View.INVISIBLE);
        // The result page replaces the connection and running pages; the back button is shown so
        // the user can leave it.
        tabNavBar.leftButton.setVisibility(View.VISIBLE);
        connLayout.setVisibility(View.INVISIBLE);
        skinIngLayout.setVisibility(View.INVISIBLE);
        resultLayout.setVisibility(View.VISIBLE);
        // Runs after the insert, while changeTime still holds the time just formatted for this
        // row.
        showResult();
    }

    private void showResult() {
        // A modeGroup outside 1 to 5 leaves the previous title text in place.
        if (modeGroup == 1) {
            resultModel.setText(R.string.mod_beauty_over);
        } else if (modeGroup == 2) {
            resultModel.setText(R.string.mod_nutri_over);
        } else if (modeGroup == 3) {
            resultModel.setText(R.string.mod_vface_over);
        } else if (modeGroup == 4) {
            resultModel.setText(R.string.mod_lock_over);
        } else if (modeGroup == 5) {
            resultModel.setText(R.string.mod_free_over);
        }
        // The count is raised in memory only. statisticsNum rebuilds namesNum from the database
        // the next time refreshCounts() runs.
        resultModelTimes.setText("" + ++namesNum[modIndex]);
        // changeTime was set by the showTimeSize call in saveDataDb just before this.
        resultModelTime.setText(changeTime);
    }

    //秒数转为mm:ss
    private String showTimeSize(int pA) {
        // Pads minutes and seconds to two digits and also stores the result in changeTime.
        // Example: 125 seconds gives 2 minutes and 5 seconds, so "02:05"; 6000 seconds gives
        // "100:00", since only values below 10 are padded.
        int minutes;
        final String strmin;
        final String strs;
        minutes = pA / 60;
        if (pA % 60 < 10) {
            strs = "0" + pA % 60;
        } else {
            strs = pA % 60 + "";
        }
        if (minutes < 10) {
            strmin = "0" + minutes;
        } else {
            strmin = minutes + "";
        }
        changeTime = strmin + ":" + strs;
        return changeTime;
    }

    //发送参数
    private void sendParam(String temp, int pA, int pB, int pC, int pD) {
        // Only pC and pD are read: the hex characters between them become the value sent with
        // "01". Example: "1E" at characters 18 to 20 sends 30.
        int value = Integer.parseInt(temp.substring(pC, pD), 16);
        mDevice.sendPresetValue("01", value);
    }

    /**
     * Reads a running frame. The byte at characters 26 to 28 equal to 46 overrides the state
     * parseFrame just set with 72. Otherwise the step byte, the command code and the countdown are
     * kept for setTimerGif and the step buttons.
     */
    private void getTime(String str) {
        String strTime = str.substring(26, 28);
        if (strTime.equals("46")) {
            returnOnIdle = true;
            EmionLiftApp.deviceState = 72;

        } else {
            stepState = str.substring(24, 26);
            commandCode = str.substring(10, 16);
            // The countdown sits 14 to 6 characters before the frame's end as four 2-character
            // fields, each parsed as a decimal digit. Example: 01, 02, 03, 04 gives 12 minutes and
            // 34 seconds, strMin "12", strSen "34" and remainingSeconds 755.
            int mMin = Integer.parseInt(str.substring(str.length() - 14, str.length() - 12)) * 10;
            int mMinUnit = Integer.parseInt(str.substring(str.length() - 12, str.length() - 10));
            int mSen = Integer.parseInt(str.substring(str.length() - 10, str.length() - 8)) * 10
                    + Integer.parseInt(str.substring(str.length() - 8, str.length() - 6));
            int minutes = mMinUnit + mMin;
            strMin = minutes < 10 ? "0" + minutes : "" + minutes;
            strSen = mSen < 10 ? "0" + mSen : "" + mSen;
            //剩余时间(+1为了显示已完成)
            remainingSeconds = minutes * 60 + mSen + 1;
            // totalSeconds and stateTime are taken only from the first running frame after
            // resetPhases has cleared totalCaptured. Later frames move only remainingSeconds.
            if (!totalCaptured) {
                totalSeconds = minutes * 60 + mSen;
                // US symbols make the formatted text use a dot, so Double.valueOf can parse it in
                // any locale. Example: 600 seconds gives 75.0.
                stateTime = Double.valueOf(new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US))
                        .format(totalSeconds / 8.0));
                totalCaptured = true;
            }
        }
    }

    //步骤图标
    private void updateStepIcon() {
        // Step bytes 00 to 04 select icons one to five. The four listed command codes, or any
        // other step byte, give the fifth icon.
        if (stepState.equals("00") && !commandCode.equals("010604") && !commandCode.equals("020604")
                && !commandCode.equals("030604") && !commandCode.equals("040703")) {
            if (finalSegment) {
                stepIcon.setImageResource(R.drawable.bottom_step_five);
            } else {
                stepIcon.setImageResource(R.drawable.bottom_step_one);
            }
        } else if (stepState.equals("01") && !commandCode.equals("010604") && !commandCode.equals("020604")
                && !commandCode.equals("030604") && !commandCode.equals("040703")) {
            stepIcon.setImageResource(R.drawable.bottom_step_two);
        } else if (stepState.equals("02") && !commandCode.equals("010604") && !commandCode.equals("020604")
                && !commandCode.equals("030604") && !commandCode.equals("040703")) {
            stepIcon.setImageResource(R.drawable.bottom_step_three);
        } else if (stepState.equals("03") && !commandCode.equals("010604") && !commandCode.equals("020604")
                && !commandCode.equals("030604") && !commandCode.equals("040703")) {
            stepIcon.setImageResource(R.drawable.bottom_step_four);
        } else if (stepState.equals("04") && !commandCode.equals("010604") && !commandCode.equals("020604")
                && !commandCode.equals("030604") && !commandCode.equals("040703")) {
            stepIcon.setImageResource(R.drawable.bottom_step_five);
        } else {
            stepIcon.setImageResource(R.drawable.bottom_step_five);
        }
    }

    //根据状态刷新界面
    private void setScreen() {
        // Draws the current state: 11 to 14, 21 to 23, 31, 32, 41, 42 and 51 to 56 are intro
        // pages, and 15 to 18, 24 to 26, 33, 34, 43, 44 and 57 to 62 are running pages. Other
        // states are 71 (start), 72 (result request) and 73 or 74 (idle). Any other value, 0
        // included, leaves the views as they are.
        int flag = EmionLiftApp.deviceState;
        if (flag == 11) {
            setTopBar(R.string.ble_mode_beauty_title);
            modelDetailRemind.setVisibility(View.VISIBLE);
            modelDetailRemind.setText(getResources().getString(R.string.mod_beauty_text1a));
            // Each intro passes the mode name, its description, a still picture and a small icon;
            // showIntro also resets the animation phases for the next run.
            showIntro(getResources().getString(R.string.ble_mode_rf_ion),
                    getResources().getString(R.string.mod_beauty_text1b),
                    R.drawable.skin_remind_rf_ion,
                    getResources().getDrawable(R.drawable.skin_ic_rf_ion));
        } else if (flag == 12) {
            setTopBar(R.string.ble_mode_beauty_title);
            modelDetailRemind.setVisibility(View.VISIBLE);
            modelDetailRemind.setText(getResources().getString(R.string.mod_beauty_text2a));
            showIntro(getResources().getString(R.string.ble_mode_rf_eni),
                    getResources().getString(R.string.mod_beauty_text2b),
                    R.drawable.skin_remind_rf_eni,
                    getResources().getDrawable(R.drawable.skin_ic_rf_eni));
        } else if (flag == 13) {
            setTopBar(R.string.ble_mode_beauty_title);
            modelDetailRemind.setVisibility(View.VISIBLE);
            modelDetailRemind.setText(getResources().getString(R.string.mod_beauty_text3a));
            showIntro(getResources().getString(R.string.ble_mode_rf_ems),
                    getResources().getString(R.string.mod_beauty_text3b),
                    R.drawable.skin_remind_ems,
                    getResources().getDrawable(R.drawable.skin_ic_rf_ems));
        } else if (flag == 14) {
            setTopBar(R.string.ble_mode_beauty_title);
            modelDetailRemind.setVisibility(View.VISIBLE);
            modelDetailRemind.setText(getResources().getString(R.string.mod_beauty_text4a));
            showIntro(getResources().getString(R.string.ble_mode_cool),
                    getResources().getString(R.string.mod_beauty_text4b),
                    R.drawable.skin_remind_cool,
                    getResources().getDrawable(R.drawable.skin_ic_cool));
        } else if (flag == 15) {
            // Each running state hides the detail line, shows its mode name and icon, then updates
            // the countdown and the face phase.
            modelDetailRemind.setVisibility(View.GONE);
            showRunningMode(getResources().getString(R.string.ble_mode_rf_ion),
                    getResources().getDrawable(R.drawable.skin_ic_rf_ion));
            setTimerGif();
        } else if (flag == 16) {
            modelDetailRemind.setVisibility(View.GONE);
            showRunningMode(getResources().getString(R.string.ble_mode_rf_eni),
                    getResources().getDrawable(R.drawable.skin_ic_rf_eni));
            setTimerGif();
        } else if (flag == 17) {
            modelDetailRemind.setVisibility(View.GONE);
            showRunningMode(getResources().getString(R.string.ble_mode_rf_ems),
                    getResources().getDrawable(R.drawable.skin_ic_rf_ems));
            setTimerGif();
        } else if (flag == 18) {
            modelDetailRemind.setVisibility(View.GONE);
            showRunningMode(getResources().getString(R.string.ble_mode_cool),
                    getResources().getDrawable(R.drawable.skin_ic_cool));
            setTimerGif();
        } else if (flag == 21) {
            setTopBar(R.string.ble_mode_nutritious_title);
            modelDetailRemind.setVisibility(View.VISIBLE);
            modelDetailRemind.setText(getResources().getString(R.string.mod_nutri_text1a));
            showIntro(getResources().getString(R.string.ble_mode_rf_ion),
                    getResources().getString(R.string.mod_nutri_text1b),
                    R.drawable.skin_remind_rf_ion,
                    getResources().getDrawable(R.drawable.skin_ic_rf_ion));
        } else if (flag == 22) {
            setTopBar(R.string.ble_mode_nutritious_title);
            modelDetailRemind.setVisibility(View.VISIBLE);
            modelDetailRemind.setText(getResources().getString(R.string.mod_nutri_text2a));
            showIntro(getResources().getString(R.string.ble_mode_rf_eni),
                    getResources().getString(R.string.mod_nutri_text2b),
                    R.drawable.skin_remind_rf_eni,
                    getResources().getDrawable(R.drawable.skin_ic_rf_eni));
        } else if (flag == 23) {
            setTopBar(R.string.ble_mode_nutritious_title);
            modelDetailRemind.setVisibility(View.VISIBLE);
            modelDetailRemind.setText(getResources().getString(R.string.mod_nutri_text3a));
            showIntro(getResources().getString(R.string.ble_mode_cool),
                    getResources().getString(R.string.mod_nutri_text3b),
                    R.drawable.skin_remind_cool,
                    getResources().getDrawable(R.drawable.skin_ic_cool));
        } else if (flag == 24) {
            modelDetailRemind.setVisibility(View.GONE);
            showRunningMode(getResources().getString(R.string.ble_mode_rf_ion),
                    getResources().getDrawable(R.drawable.skin_ic_rf_ion));
            setTimerGif();
        } else if (flag == 25) {
            modelDetailRemind.setVisibility(View.GONE);
            showRunningMode(getResources().getString(R.string.ble_mode_rf_eni),
                    getResources().getDrawable(R.drawable.skin_ic_rf_eni));
            setTimerGif();
        } else if (flag == 26) {
            modelDetailRemind.setVisibility(View.GONE);
            showRunningMode(getResources().getString(R.string.ble_mode_cool),
                    getResources().getDrawable(R.drawable.skin_ic_cool));
            setTimerGif();
        } else if (flag == 31) {
            setTopBar(R.string.ble_mode_v_title);
            modelDetailRemind.setVisibility(View.VISIBLE);
            modelDetailRemind.setText(getResources().getString(R.string.mod_vface_text1a));
            showIntro(getResources().getString(R.string.ble_mode_rf_ems),
                    getResources().getString(R.string.mod_vface_text1b),
                    R.drawable.skin_remind_ems,
                    getResources().getDrawable(R.drawable.skin_ic_rf_ems));
        } else if (flag == 32) {
            setTopBar(R.string.ble_mode_v_title);
            modelDetailRemind.setVisibility(View.VISIBLE);
            modelDetailRemind.setText(getResources().getString(R.string.mod_vface_text2a));
            showIntro(getResources().getString(R.string.ble_mode_cool),
                    getResources().getString(R.string.mod_vface_text2b),
                    R.drawable.skin_remind_cool,
                    getResources().getDrawable(R.drawable.skin_ic_cool));
        } else if (flag == 33) {
            modelDetailRemind.setVisibility(View.GONE);
            showRunningMode(getResources().getString(R.string.ble_mode_rf_ems),
                    getResources().getDrawable(R.drawable.skin_ic_rf_ems));
            setTimerGif();
        } else if (flag == 34) {
            modelDetailRemind.setVisibility(View.GONE);
            showRunningMode(getResources().getString(R.string.ble_mode_cool),
                    getResources().getDrawable(R.drawable.skin_ic_cool));
            setTimerGif();
        } else if (flag == 41) {
            setTopBar(R.string.ble_mode_lock_title);
            modelDetailRemind.setVisibility(View.VISIBLE);
            modelDetailRemind.setText(getResources().getString(R.string.mod_lock_text1a));
            showIntro(getResources().getString(R.string.ble_mode_rf_eni),
                    getResources().getString(R.string.mod_lock_text1b),
                    R.drawable.skin_remind_rf_eni,
                    getResources().getDrawable(R.drawable.skin_ic_rf_eni));
        } else if (flag == 42) {
            setTopBar(R.string.ble_mode_lock_title);
            modelDetailRemind.setVisibility(View.VISIBLE);
            modelDetailRemind.setText(getResources().getString(R.string.mod_lock_text2a));
            showIntro(getResources().getString(R.string.ble_mode_cool),
                    getResources().getString(R.string.mod_lock_text2b),
                    R.drawable.skin_remind_cool,
                    getResources().getDrawable(R.drawable.skin_ic_cool));
        } else if (flag == 43) {
            modelDetailRemind.setVisibility(View.GONE);
            showRunningMode(getResources().getString(R.string.ble_mode_rf_eni),
                    getResources().getDrawable(R.drawable.skin_ic_rf_eni));
            setTimerGif();
        } else if (flag == 44) {
            modelDetailRemind.setVisibility(View.GONE);
            showRunningMode(getResources().getString(R.string.ble_mode_cool),
                    getResources().getDrawable(R.drawable.skin_ic_cool));
            setTimerGif();
        } else if (flag == 51) {
            // Group 5 intros share one title and show no detail line.
            setTopBar(R.string.ble_mode_free_title);
            modelDetailRemind.setVisibility(View.GONE);
            showIntro(getResources().getString(R.string.ble_mode_rf),
                    getResources().getString(R.string.mod_free_rf_text),
                    R.drawable.skin_remind_rf,
                    getResources().getDrawable(R.drawable.skin_ic_rf));
        } else if (flag == 52) {
            setTopBar(R.string.ble_mode_free_title);
            modelDetailRemind.setVisibility(View.GONE);
            showIntro(getResources().getString(R.string.ble_mode_ems),
                    getResources().getString(R.string.mod_free_ems_text),
                    R.drawable.skin_remind_ems,
                    getResources().getDrawable(R.drawable.skin_ic_ems));
        } else if (flag == 53) {
            setTopBar(R.string.ble_mode_free_title);
            modelDetailRemind.setVisibility(View.GONE);
            showIntro(getResources().getString(R.string.ble_mode_cool),
                    getResources().getString(R.string.mod_free_cool_text),
                    R.drawable.skin_remind_cool,
                    getResources().getDrawable(R.drawable.skin_ic_cool));
        } else if (flag == 54) {
            setTopBar(R.string.ble_mode_free_title);
            modelDetailRemind.setVisibility(View.GONE);
            showIntro(getResources().getString(R.string.ble_mode_rf_ion),
                    getResources().getString(R.string.mod_free_rfion_text),
                    R.drawable.skin_remind_rf_ion,
                    getResources().getDrawable(R.drawable.skin_ic_rf_ion));
        } else if (flag == 55) {
            setTopBar(R.string.ble_mode_free_title);
            modelDetailRemind.setVisibility(View.GONE);
            showIntro(getResources().getString(R.string.ble_mode_rf_eni),
                    getResources().getString(R.string.mod_free_rfeni_text),
                    R.drawable.skin_remind_rf_eni,
                    getResources().getDrawable(R.drawable.skin_ic_rf_eni));
        } else if (flag == 56) {
            setTopBar(R.string.ble_mode_free_title);
            modelDetailRemind.setVisibility(View.GONE);
            showIntro(getResources().getString(R.string.ble_mode_rf_ems),
                    getResources().getString(R.string.mod_free_rfems_text),
                    R.drawable.skin_remind_ems,
                    getResources().getDrawable(R.drawable.skin_ic_rf_ems));
        } else if (flag == 57) {
            // The free-mode running states leave the detail line alone; intro states 51 to 56
            // already set it to GONE.
            showRunningMode(getResources().getString(R.string.ble_mode_rf),
                    getResources().getDrawable(R.drawable.skin_ic_rf));
            setTimerGif();
        } else if (flag == 58) {
            showRunningMode(getResources().getString(R.string.ble_mode_ems),
                    getResources().getDrawable(R.drawable.skin_ic_ems));
            setTimerGif();
        } else if (flag == 59) {
            showRunningMode(getResources().getString(R.string.ble_mode_cool),
                    getResources().getDrawable(R.drawable.skin_ic_cool));
            setTimerGif();
        } else if (flag == 60) {
            showRunningMode(getResources().getString(R.string.ble_mode_rf_ion),
                    getResources().getDrawable(R.drawable.skin_ic_rf_ion));
            setTimerGif();
        } else if (flag == 61) {
            showRunningMode(getResources().getString(R.string.ble_mode_rf_eni),
                    getResources().getDrawable(R.drawable.skin_ic_rf_eni));
            setTimerGif();
        } else if (flag == 62) {
            showRunningMode(getResources().getString(R.string.ble_mode_rf_ems),
                    getResources().getDrawable(R.drawable.skin_ic_rf_ems));
            setTimerGif();
        } else if (flag == 71) {
            // Shows the start icon; a tap on it in state 71 sends sendCommand0620Alt instead of
            // the pause command.
            connLayout.setVisibility(View.INVISIBLE);
            resultLayout.setVisibility(View.INVISIBLE);
            timeIcon.setBackgroundResource(R.drawable.skin_bt_start);
            tabNavBar.leftButton.setVisibility(View.VISIBLE);
        } else if (flag == 72) {
            //请求结果数据，未收到时1.5秒后再请求一次
            if (!resultRequested) {
                // resultRequested keeps later frames in state 72 from scheduling more requests.
                // The first request goes out after 100 ms and a second 1.5 s later, only if no
                // result frame has cleared awaitingResult. Only the three back actions reset it.
                resultRequested = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        awaitingResult = true;
                        mDevice.requestResult();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (awaitingResult) {
                                    mDevice.requestResult();
                                }
                            }
                        }, 1500);
                    }
                }, 100);
            }
        } else if (flag == 73 || flag == 74) {
            // Idle page: plain title and the connection GIF over the other pages. If the GIF
            // cannot be loaded the activity finishes.
            setTabNavBarTitle();
            connLayout.setVisibility(View.VISIBLE);
            skinIngLayout.setVisibility(View.INVISIBLE);
            resultLayout.setVisibility(View.INVISIBLE);
            try {
                connImage.setImageDrawable(new GifDrawable(getApplicationContext().getResources(), R.drawable.skin_conn));
            } catch (Exception e) {
                finish();
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Each dial sends its own start command only when connected; otherwise a toast tells the
        // user that no device is connected.
        if (view.getId() == R.id.round_pb1_skin) {
            if (EmionLiftApp.connected) {
                mDevice.sendCommand062A01();
            } else {
                CustomToast.showToast(this, unconnected);
            }
        } else if (view.getId() == R.id.round_pb2_skin) {
            if (EmionLiftApp.connected) {
                mDevice.sendCommand062A02();
            } else {
                CustomToast.showToast(this, unconnected);
            }
        } else if (view.getId() == R.id.round_pb3_skin) {
            if (EmionLiftApp.connected) {
                mDevice.sendCommand062A03();
            } else {
                CustomToast.showToast(this, unconnected);
            }
        } else if (view.getId() == R.id.round_pb4_skin) {
            if (EmionLiftApp.connected) {
                mDevice.sendCommand062A04();
            } else {
                CustomToast.showToast(this, unconnected);
            }
        } else if (view.getId() == R.id.round_pb5_skin) {
            if (EmionLiftApp.connected) {
                mDevice.sendCommand062A0501();
            } else {
                CustomToast.showToast(this, unconnected);
            }
        } else if (view.getId() == R.id.round_pb6_skin) {
            if (EmionLiftApp.connected) {
                mDevice.sendCommand062A0502();
            } else {
                CustomToast.showToast(this, unconnected);
            }
        } else if (view.getId() == R.id.round_pb7_skin) {
            if (EmionLiftApp.connected) {
                mDevice.sendCommand062A0503();
            } else {
                CustomToast.showToast(this, unconnected);
            }
        } else if (view.getId() == R.id.round_pb8_skin) {
            if (EmionLiftApp.connected) {
                mDevice.sendCommand062A0504();
            } else {
                CustomToast.showToast(this, unconnected);
            }
        } else if (view.getId() == R.id.round_pb9_skin) {
            if (EmionLiftApp.connected) {
                mDevice.sendCommand062A0505();
            } else {
                CustomToast.showToast(this, unconnected);
            }
        } else if (view.getId() == R.id.round_pb10_skin) {
            if (EmionLiftApp.connected) {
                mDevice.sendCommand062A0506();
            } else {
                CustomToast.showToast(this, unconnected);
            }
        } else if (view.getId() == R.id.time_icon_tl) {
            // The same icon starts or pauses: state 71 shows the start icon and sends 0620Alt, and
            // in any other state it sends 0624.
            if (EmionLiftApp.deviceState == 71) {
                mDevice.sendCommand0620Alt();
            } else {
                mDevice.sendCommand0624();
            }
        } else if (view.getId() == R.id.result_back_bt) {
            // sendCommand0621 is sent in every state, but only from 72 does the screen return to
            // 73. There the result flags are cleared, and the dials are reloaded from the
            // database, replacing showResult's in-memory count.
            mDevice.sendCommand0621();
            if (EmionLiftApp.deviceState == 72) {
                EmionLiftApp.deviceState = 73;
                returnOnIdle = false;
                resultRequested = false;
                refreshCounts();
            }
        } else if (view.getId() == R.id.skin_conn_connect) {
            Intent intent = new Intent();
            intent.setClass(this, EmionLiftSkinConn.class);
            startActivity(intent);
            // Hides the connection page before the connection screen opens on top.
            connLayout.setVisibility(View.INVISIBLE);
        } else if (view.getId() == R.id.skin_conn_center) {
            Intent intent = new Intent();
            intent.setClass(this, ManuelAct.class);
            startActivity(intent);
        } else if (view.getId() == R.id.skin_conn_right) {
            Intent intent = new Intent();
            intent.setClass(this, PageSecd.class);
            intent.putExtra("pagecontent", 1);
            startActivity(intent);

        }else if (view.getId() == R.id.bt1_state_tl) {//第一步
            // Step buttons compare their own step with stepState: sendCommand0622 when the target
            // is later, 0623 when earlier, nothing when equal. Example: with stepState "02", step
            // 4 sends 0622, step 1 sends 0623 and step 3 sends nothing.
            if (!TextUtils.equals(stepState, "00")) {
                mDevice.sendCommand0623();
            }
        } else if (view.getId() == R.id.bt2_state_tl) {//第二步
            if (TextUtils.equals(stepState, "00")) {
                mDevice.sendCommand0622();
            } else if (!TextUtils.equals(stepState, "01")) {
                mDevice.sendCommand0623();
            }
        } else if (view.getId() == R.id.bt3_state_tl) {//第三步
            if (TextUtils.equals(stepState, "00") || TextUtils.equals(stepState, "01")) {
                mDevice.sendCommand0622();
            } else if (!TextUtils.equals(stepState, "02")) {
                mDevice.sendCommand0623();
            }
        } else if (view.getId() == R.id.bt4_state_tl) {//第四步
            if (TextUtils.equals(stepState, "00") || TextUtils.equals(stepState, "01")
                    || TextUtils.equals(stepState, "02")) {
                mDevice.sendCommand0622();
            } else if (!TextUtils.equals(stepState, "03")) {
                mDevice.sendCommand0623();
            }
        } else if (view.getId() == R.id.bt5_state_tl) {//第五步
            if (TextUtils.equals(stepState, "00") || TextUtils.equals(stepState, "01")
                    || TextUtils.equals(stepState, "02") || TextUtils.equals(stepState, "03")) {
                mDevice.sendCommand0622();
            } else if (!TextUtils.equals(stepState, "04")) {
                mDevice.sendCommand0623();
            }
        } else if (view.getId() == R.id.bt6_state_tl) {//第六步
            // The sixth button always sends 0622 and the zero button always sends 0623, whatever
            // the current step.
            mDevice.sendCommand0622();
        } else if (view.getId() == R.id.bt0_state_tl) {//第0步
            mDevice.sendCommand0623();
        }
    }

    /**
     * Creates the wake lock without acquiring it; setRunning takes and releases it with the
     * activity's visible lifetime.
     */
    private void initWakeLock() {
        pm = (PowerManager) getSystemService(POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Emion Lift Lock");
    }

    /**
     * Called from onStart with true and from onStop with false. Clearing running ends the polling
     * loop and the dial animations once the activity stops.
     */
    private void setRunning(boolean isRunning) {
        if (isRunning) {
            // The timeout of 6,000,000 ms ends the hold after 100 minutes even if onStop never
            // comes.
            mWakeLock.acquire(6000000L);
            // running must be true before refreshCounts and startPolling, because the dial tasks
            // and the polling loop stop at once when it is false.
            this.running = true;
            refreshCounts();
            setFrontEnd();
            startPolling();
            // In state 74 the current time is sent 800 ms after start, through the handler, so it
            // follows the first status query.
            if (EmionLiftApp.deviceState == 74) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDevice.sendCurrentTime();
                    }
                }, 800);
            }
        } else {
            // A wake lock acquired with a timeout releases itself when the time runs out, and
            // releasing an unheld lock throws, so the hold is checked first.
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            this.running = false;
        }
    }

    //统计次数
    private void statisticsNum() {
        //查询所有数据
        List<Model> list = getModelDao().loadAll();
        // A new array each call, so the in-memory increment from showResult is replaced by the
        // stored count; names matching none of the ten entries are ignored.
        namesNum = new int[10];
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals("Beauty", list.get(i).getModel_name())) {
                namesNum[0] = namesNum[0] + 1;
            } else if (TextUtils.equals("Nutritious", list.get(i).getModel_name())) {
                namesNum[1] = namesNum[1] + 1;
            } else if (TextUtils.equals("Vface", list.get(i).getModel_name())) {
                namesNum[2] = namesNum[2] + 1;
            } else if (TextUtils.equals("Locknutri", list.get(i).getModel_name())) {
                namesNum[3] = namesNum[3] + 1;
            } else if (TextUtils.equals("RF", list.get(i).getModel_name())) {
                namesNum[4] = namesNum[4] + 1;
            } else if (TextUtils.equals("EMS", list.get(i).getModel_name())) {
                namesNum[5] = namesNum[5] + 1;
            } else if (TextUtils.equals("COOL", list.get(i).getModel_name())) {
                namesNum[6] = namesNum[6] + 1;
            } else if (TextUtils.equals("RF+ION+", list.get(i).getModel_name())) {
                namesNum[7] = namesNum[7] + 1;
            } else if (TextUtils.equals("RF+ENI", list.get(i).getModel_name())) {
                namesNum[8] = namesNum[8] + 1;
            } else if (TextUtils.equals("RF+EMS", list.get(i).getModel_name())) {
                namesNum[9] = namesNum[9] + 1;
            }
        }
        //找最大次数
        max = namesNum[0];
        // max starts at index 0 and takes the highest of all ten counts.
        for (int a : namesNum) {
            if (a > max) {
                max = a;
            }
        }
        //0次时最大值设为3
        if (max == 0) {
            // With no records every count is 0, and a scale of 3 keeps animateDial from dividing 0
            // by 0.
            max = 3;
        } else {
            // The added 20 keeps every ratio in animateDial at most 1. Example: a highest count of
            // 5 gives max 25, so that dial fills to 0.2.
            max = max + 20;
        }
    }

    //改变frontEnd(数据库次数)
    private void refreshCounts() {
        // Labels are hidden first and reappear only through fadeIn after each dial has been
        // filled.
        hideTimes();
        statisticsNum();
        //重新赋值理论最大次数
        progressBar1.setMax(max);
        // Every dial shares the same scale, so their fills can be compared.
        progressBar2.setMax(max);
        progressBar3.setMax(max);
        progressBar4.setMax(max);
        progressBar5.setMax(max);
        progressBar6.setMax(max);
        progressBar7.setMax(max);
        progressBar8.setMax(max);
        progressBar9.setMax(max);
        progressBar10.setMax(max);
        // Each label shows the mode name, a line break, the count and the times suffix.
        getCount(times1Text, R.string.ble_mode_beauty, namesNum[0]);
        getCount(times2Text, R.string.ble_mode_nutritious, namesNum[1]);
        getCount(times3Text, R.string.ble_mode_v, namesNum[2]);
        getCount(lockTimesText, R.string.ble_mode_lock, namesNum[3]);
        getCount(rfTimesText, R.string.ble_mode_rf, namesNum[4]);
        getCount(emsTimesText, R.string.ble_mode_ems, namesNum[5]);
        getCount(coolTimesText, R.string.ble_mode_cool, namesNum[6]);
        getCount(rfIonTimesText, R.string.ble_mode_rf_ion, namesNum[7]);
        getCount(rfEniTimesText, R.string.ble_mode_rf_eni, namesNum[8]);
        getCount(rfEmsTimesText, R.string.ble_mode_rf_ems, namesNum[9]);

        // Dial animations start 1 s later through the handler; each dial runs in its own executor
        // task.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateDial(progressBar1, times1Text, namesNum[0]);
                animateDial(progressBar2, times2Text, namesNum[1]);
                animateDial(progressBar3, times3Text, namesNum[2]);
                animateDial(progressBar4, lockTimesText, namesNum[3]);
                animateDial(progressBar5, rfTimesText, namesNum[4]);
                animateDial(progressBar6, emsTimesText, namesNum[5]);
                animateDial(progressBar7, coolTimesText, namesNum[6]);
                animateDial(progressBar8, rfIonTimesText, namesNum[7]);
                animateDial(progressBar9, rfEniTimesText, namesNum[8]);
                animateDial(progressBar10, rfEmsTimesText, namesNum[9]);
            }
        }, 1000);
    }

    //模式名称和次数显示
    private void getCount(TextView modName, int modWords, int modCount) {
        // Strings come from the application context's resources rather than from this activity.
        modName.setText(EmionLiftApp.getAppContext().getResources().getString(modWords)+ "\n" + modCount + EmionLiftApp.getAppContext().getResources().getString(R.string.times));
    }

    /**
     * change frontEnd
     */
    private void setFrontEnd() {
        // When connected the connect button is hidden and the current state is drawn; otherwise
        // the unconnected picture and the connect button cover the running and result pages.
        if (EmionLiftApp.connected) {
            connectButton.setClickable(false);
            connectButton.hide();
            setScreen();
        } else {
            connImage.setImageDrawable(getResources().getDrawable(R.drawable.skin_unconn));
            connLayout.setVisibility(View.VISIBLE);
            connectButton.show();
            connectButton.setClickable(true);
            skinIngLayout.setVisibility(View.INVISIBLE);
            resultLayout.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Binds every view used by the rest of the class and registers this activity as the click
     * handler for the step, dial, connection and result buttons.
     */
    public void initViews() {
        tabNavBar = findViewById(R.id.navbar_home);
        connLayout = findViewById(R.id.skin_conn_layout);
        connImage = findViewById(R.id.skin_conn_isconn);
        centerText = findViewById(R.id.skin_conn_center);
        connectButton = findViewById(R.id.skin_conn_connect);


        progressBar1 = findViewById(R.id.round_pb1_skin);
        progressBar2 = findViewById(R.id.round_pb2_skin);
        progressBar3 = findViewById(R.id.round_pb3_skin);
        progressBar4 = findViewById(R.id.round_pb4_skin);
        progressBar5 = findViewById(R.id.round_pb5_skin);
        progressBar6 = findViewById(R.id.round_pb6_skin);
        progressBar7 = findViewById(R.id.round_pb7_skin);
        progressBar8 = findViewById(R.id.round_pb8_skin);
        progressBar9 = findViewById(R.id.round_pb9_skin);
        progressBar10 = findViewById(R.id.round_pb10_skin);


        times1Text = findViewById(R.id.times1_skin);
        times2Text = findViewById(R.id.times2_skin);
        times3Text = findViewById(R.id.times3_skin);
        lockTimesText = findViewById(R.id.times4_skin);
        rfTimesText = findViewById(R.id.times5_skin);
        emsTimesText = findViewById(R.id.times6_skin);
        coolTimesText = findViewById(R.id.times7_skin);
        rfIonTimesText = findViewById(R.id.times8_skin);
        rfEniTimesText = findViewById(R.id.times9_skin);
        rfEmsTimesText = findViewById(R.id.times10_skin);

        skinIngLayout = findViewById(R.id.skin_ing_layout);
        modelDetailRemind = findViewById(R.id.model_detail_remind);
        modIcon = findViewById(R.id.mod_icon_tl);
        modName = findViewById(R.id.mod_name_tl);
        modingIcon = findViewById(R.id.moding_icon_tl);
        modingName = findViewById(R.id.moding_name_tl);
        timeIcon = findViewById(R.id.time_icon_tl);
        timeModing = findViewById(R.id.time_moding_tl);
        imgModel = findViewById(R.id.img_model_tl);
        img2Model = findViewById(R.id.img2_model_tl);
        greenDotText = findViewById(R.id.green_dot_tl);
        descText = findViewById(R.id.desc_tl);//模式详情
        stepIcon = findViewById(R.id.step_ing_tl);
        picRemind = findViewById(R.id.pic_remind_model_tl);


        findViewById(R.id.time_icon_tl).setOnClickListener(this);
        findViewById(R.id.skin_conn_connect).setOnClickListener(this);
        findViewById(R.id.skin_conn_right).setOnClickListener(this);
        findViewById(R.id.skin_conn_center).setOnClickListener(this);
        findViewById(R.id.bt1_state_tl).setOnClickListener(this);
        findViewById(R.id.bt2_state_tl).setOnClickListener(this);
        findViewById(R.id.bt3_state_tl).setOnClickListener(this);
        findViewById(R.id.bt4_state_tl).setOnClickListener(this);
        findViewById(R.id.bt5_state_tl).setOnClickListener(this);
        findViewById(R.id.bt6_state_tl).setOnClickListener(this);
        findViewById(R.id.bt0_state_tl).setOnClickListener(this);


        resultLayout = findViewById(R.id.result_layout);
        resultModel = findViewById(R.id.result_model);
        resultModelTime = findViewById(R.id.result_model_time);
        resultModelTimes = findViewById(R.id.result_model_times);



        findViewById(R.id.result_back_bt).setOnClickListener(this);
        //进度条点击
        findViewById(R.id.round_pb1_skin).setOnClickListener(this);
        findViewById(R.id.round_pb2_skin).setOnClickListener(this);
        findViewById(R.id.round_pb3_skin).setOnClickListener(this);
        findViewById(R.id.round_pb4_skin).setOnClickListener(this);
        findViewById(R.id.round_pb5_skin).setOnClickListener(this);
        findViewById(R.id.round_pb6_skin).setOnClickListener(this);
        findViewById(R.id.round_pb7_skin).setOnClickListener(this);
        findViewById(R.id.round_pb8_skin).setOnClickListener(this);
        findViewById(R.id.round_pb9_skin).setOnClickListener(this);
        findViewById(R.id.round_pb10_skin).setOnClickListener(this);

        unconnected = getResources().getString(R.string.un_connect_machine);

        // The idle title is set here and again on each return to states 73 or 74.
        setTabNavBarTitle();
    }

    /**
     * Title-only navigation bar; setTopBar replaces it with a back button and a next text on intro
     * pages.
     */
    private void setTabNavBarTitle() {
        tabNavBar.showTitleOnly();
        tabNavBar.setTitle(R.string.app_name);
    }



    /**
     * Removing pending callbacks drops any queued result request, time send or dial start; tasks
     * already running on the executor are not stopped by this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * 时间戳转换成日期格式字符串
     */
    private String dateFormat(String seconds) {
        // Turns six hex bytes into "yyyy-MM-dd HH:mm:ss": the year byte is added after "200" when
        // below 10 and after "20" otherwise, and each later field is padded to two digits.
        StringBuilder str = new StringBuilder();
        // Prints the raw date bytes to standard output.
        System.out.println("s----" + seconds);
        int year = Integer.parseInt(seconds.substring(0, 2), 16);
        if (year < 10) {
            str.append("200" + year);
        } else {
            str.append("20" + year);
        }
        int month = Integer.parseInt(seconds.substring(2, 4), 16);
        if (month < 10) {
            str.append("-0" + month);
        } else {
            str.append("-" + month);
        }
        int day = Integer.parseInt(seconds.substring(4, 6), 16);
        if (day < 10) {
            str.append("-0" + day);
        } else {
            str.append("-" + day);
        }
        int hour = Integer.parseInt(seconds.substring(6, 8), 16);
        if (hour < 10) {
            str.append(" 0" + hour);
        } else {
            str.append(" " + hour);
        }
        int minute = Integer.parseInt(seconds.substring(8, 10), 16);
        if (minute < 10) {
            str.append(":0" + minute);
        } else {
            str.append(":" + minute);
        }
        int second = Integer.parseInt(seconds.substring(10, 12), 16);
        if (second < 10) {
            str.append(":0" + second);
        } else {
            str.append(":" + second);
        }
        return str.toString();
    }

    //连接时每5秒查询设备状态
    private void startPolling() {
        // Loops on the executor while connected and running, querying status every 5 s. onStop
        // ends it at the next check, and a later start's loop replaces it. If the sleep is
        // interrupted, the activity finishes.
        final int round = ++pollingRound;
        // The loop runs on the shared executor, not on the main thread, so the 5 s sleep never
        // blocks the screen.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                while (EmionLiftApp.connected && running && round == pollingRound) {
                    try {
                        // The query comes before the sleep, so the first status request goes out
                        // as soon as polling starts.
                        mDevice.queryStatus();
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        // After an interrupt the activity finishes, but the loop itself continues
                        // until one of its three conditions fails.
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Fills a dial from 0 to num / max on a worker thread, one step every 20 ms, posting each
     * value to the UI thread. The step size depends on the band the ratio falls in.
     */
    private void animateDial(final EmionLiftRoundProgressBar bar, final TextView tip, final double num) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // max is read here on the worker thread after statisticsNum set it on the main
                // thread, one second earlier through the handler.
                double ratio = num / max;
                // Each task counts on its own, so dials in the same rate band do not mix their values.
                double rate1, rate2, rate3, rate4;
                // The loop runs while the rate is at most the ratio, so the final value passes the
                // ratio by up to one step. Example: a ratio of 0 still runs once and sets 0.001.
                if (ratio <= 0.05) {
                    rate1 = 0;
                    while (rate1 <= ratio && running) {
                        rate1 = rate1 + 0.001;
                        SystemClock.sleep(20);
                        // Each value is copied to a final local, because the anonymous Runnable
                        // can only capture effectively final variables.
                        final double rate = rate1;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bar.setRate(rate);
                            }
                        });
                    }
                } else if (ratio <= 0.1) {
                    rate2 = 0;
                    while (rate2 <= ratio && running) {
                        rate2 = rate2 + 0.001;
                        SystemClock.sleep(20);
                        final double rate = rate2;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bar.setRate(rate);
                            }
                        });
                    }
                } else if (ratio <= 0.5) {
                    // Example: a ratio of 0.2 takes 41 steps of 0.005, about 0.8 s.
                    rate3 = 0;
                    while (rate3 <= ratio && running) {
                        rate3 = rate3 + 0.005;
                        SystemClock.sleep(20);
                        final double rate = rate3;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bar.setRate(rate);
                            }
                        });
                    }
                } else if (ratio <= 1) {
                    rate4 = 0;
                    while (rate4 <= ratio && running) {
                        rate4 = rate4 + 0.01;
                        SystemClock.sleep(20);
                        final double rate = rate4;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bar.setRate(rate);
                            }
                        });
                    }
                }

                // The count text fades in only if the activity was not stopped during the
                // animation; refreshCounts() hid it beforehand.
                if (running) {
                    // A label is faded in only if the activity is still started, so a dial stopped
                    // midway keeps its label hidden.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fadeIn(tip);
                        }
                    });
                }
            }
        });


    }

    /**
     * Makes the label visible at once and animates its alpha from 0 to 1 over one second.
     */
    private void fadeIn(TextView tip) {
        tip.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(tip, "alpha", 0f, 1f);
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * Hides all ten labels before a refresh, so old counts are not seen during the new fill.
     */
    private void hideTimes(){
        times1Text.setVisibility(View.INVISIBLE);
        times2Text.setVisibility(View.INVISIBLE);
        times3Text.setVisibility(View.INVISIBLE);
        lockTimesText.setVisibility(View.INVISIBLE);
        rfTimesText.setVisibility(View.INVISIBLE);
        emsTimesText.setVisibility(View.INVISIBLE);
        coolTimesText.setVisibility(View.INVISIBLE);
        rfIonTimesText.setVisibility(View.INVISIBLE);
        rfEniTimesText.setVisibility(View.INVISIBLE);
        rfEmsTimesText.setVisibility(View.INVISIBLE);
    }

    /**
     * Called from showIntro: the next running frame replays the animation from phase one and
     * captures a new total time.
     */
    private void resetPhases(){
        phase1Shown = false;
        phase2Shown = false;
        phase3Shown = false;
        phase4Shown = false;
        phase5Shown = false;
        phase6Shown = false;
        phase7Shown = false;
        phase8Shown = false;
        totalCaptured = false;
    }

    //倒计时动画
    private void setTimerGif() {
        // Shows the countdown as strMin:strSen and swaps the intro picture for the animation view.
        tabNavBar.leftButton.setVisibility(View.INVISIBLE);
        timeModing.setText(strMin + ":" + strSen);

        img2Model.setVisibility(View.INVISIBLE);
        imgModel.setVisibility(View.VISIBLE);

        // elapsed is -1 on a segment's first frame, because remainingSeconds is one above the
        // shown time.
        int elapsed = totalSeconds - remainingSeconds;
        // Each phase ends 2 seconds before a multiple of stateTime. Example: with stateTime 75,
        // phase one lasts while elapsed is at most 73, phase two up to 148, and phase seven up to
        // 523; later frames go to phase eight.
        if (elapsed <= Math.floor(stateTime) - 2) {
            // Each phase flag lets its phase load its animation only once. Without the flag, every
            // frame would restart the GIF. resetPhases clears all eight flags when an intro
            // screen is drawn.
            if (!phase1Shown) {
                try {
                    if(gifDrawable!=null) {
                        gifDrawable.stop();
                    }
                    // The old animation is stopped before the new one is loaded; if loading
                    // throws, the activity finishes.
                    gifDrawable = new GifDrawable(EmionLiftSkinHome.this.getApplicationContext().getResources(), R.drawable.skin_face1);
                } catch (IOException e) {
                    finish();
                }
                // The phase GIF plays once; its completion listener then swaps in the phase's
                // follow-up GIF and repeats the phase text.
                gifDrawable.setLoopCount(1);
                gifDrawable.addAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationCompleted(int i) {
                        try {
                            gifDrawable = new GifDrawable(EmionLiftSkinHome.this.getApplicationContext().getResources(), R.drawable.skin_face_b1);
                        } catch (IOException e) {
                            finish();
                        }
                        imgModel.setBackgroundDrawable(gifDrawable);
                        picRemind.setVisibility(View.VISIBLE);
                        picRemind.setText(R.string.skin_ing_text1);
                    }
                });
                //开始放置
                imgModel.setBackgroundDrawable(gifDrawable);
                //开始运行动画
                gifDrawable.start();
                // Phases one and two show the first hint text, three and four the second, five and
                // six the third, and seven and eight the fourth.
                picRemind.setVisibility(View.VISIBLE);
                picRemind.setText(R.string.skin_ing_text1);
                phase1Shown = true;
            }
        } else if (elapsed <= Math.floor(stateTime * 2) - 2) {
            if (!phase2Shown) {
                try {
                    if(gifDrawable!=null) {
                        gifDrawable.stop();
                    }
                    gifDrawable = new GifDrawable(EmionLiftSkinHome.this.getApplicationContext().getResources(), R.drawable.skin_face2);
                } catch (IOException e) {
                    finish();
                }
                gifDrawable.setLoopCount(1);
                gifDrawable.addAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationCompleted(int i) {
                        try {
                            gifDrawable = new GifDrawable(EmionLiftSkinHome.this.getApplicationContext().getResources(), R.drawable.skin_face_b2);
                        } catch (IOException e) {
                            finish();
                        }
                        imgModel.setBackgroundDrawable(gifDrawable);
                        picRemind.setVisibility(View.VISIBLE);
                        picRemind.setText(R.string.skin_ing_text1);
                    }
                });

                imgModel.setBackgroundDrawable(gifDrawable);
                gifDrawable.start();
                picRemind.setVisibility(View.VISIBLE);
                picRemind.setText(R.string.skin_ing_text1);
                phase2Shown = true;
            }
        } else if (elapsed <= Math.floor(stateTime * 3) - 2) {
            if (!phase3Shown) {
                try {
                    if(gifDrawable!=null) {
                        gifDrawable.stop();
                    }
                    gifDrawable = new GifDrawable(EmionLiftSkinHome.this.getApplicationContext().getResources(), R.drawable.skin_face3);
                } catch (IOException e) {
                    finish();
                }
                gifDrawable.setLoopCount(1);
                gifDrawable.addAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationCompleted(int i) {
                        try {
                            gifDrawable = new GifDrawable(EmionLiftSkinHome.this.getApplicationContext().getResources(), R.drawable.skin_face_b3);
                        } catch (IOException e) {
                            finish();
                        }
                        imgModel.setBackgroundDrawable(gifDrawable);
                        picRemind.setVisibility(View.VISIBLE);
                        picRemind.setText(R.string.skin_ing_text2);
                    }
                });

                imgModel.setBackgroundDrawable(gifDrawable);
                gifDrawable.start();
                picRemind.setVisibility(View.VISIBLE);
                picRemind.setText(R.string.skin_ing_text2);
                phase3Shown = true;
            }
        } else if (elapsed <= Math.floor(stateTime * 4) - 2) {
            if (!phase4Shown) {
                try {
                    if(gifDrawable!=null) {
                        gifDrawable.stop();
                    }
                    gifDrawable = new GifDrawable(EmionLiftSkinHome.this.getApplicationContext().getResources(), R.drawable.skin_face4);
                } catch (IOException e) {
                    finish();
                }
                gifDrawable.setLoopCount(1);
                gifDrawable.addAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationCompleted(int i) {
                        try {
                            gifDrawable = new GifDrawable(EmionLiftSkinHome.this.getApplicationContext().getResources(), R.drawable.skin_face_b4);
                        } catch (IOException e) {
                            finish();
                        }
                        imgModel.setBackgroundDrawable(gifDrawable);
                        picRemind.setVisibility(View.VISIBLE);
                        picRemind.setText(R.string.skin_ing_text2);
                    }
                });

                imgModel.setBackgroundDrawable(gifDrawable);
                gifDrawable.start();
                picRemind.setVisibility(View.VISIBLE);
                picRemind.setText(R.string.skin_ing_text2);
                phase4Shown = true;
            }
        } else if (elapsed <= Math.floor(stateTime * 5) - 2) {
            if (!phase5Shown) {
                try {
                    if(gifDrawable!=null) {
                        gifDrawable.stop();
                    }
                    gifDrawable = new GifDrawable(EmionLiftSkinHome.this.getApplicationContext().getResources(), R.drawable.skin_face5);
                } catch (IOException e) {
                    finish();
                }
                gifDrawable.setLoopCount(1);
                gifDrawable.addAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationCompleted(int i) {
                        try {
                            gifDrawable = new GifDrawable(EmionLiftSkinHome.this.getApplicationContext().getResources(), R.drawable.skin_face_b5a);
                        } catch (IOException e) {
                            finish();
                        }
                        imgModel.setBackgroundDrawable(gifDrawable);
                        picRemind.setVisibility(View.VISIBLE);
                        picRemind.setText(R.string.skin_ing_text3);
                    }
                });
                imgModel.setBackgroundDrawable(gifDrawable);
                gifDrawable.start();
                picRemind.setVisibility(View.VISIBLE);
                picRemind.setText(R.string.skin_ing_text3);
                phase5Shown = true;
            }
        } else if (elapsed <= Math.floor(stateTime * 6) - 2) {
            if (!phase6Shown) {
                try {
                    if(gifDrawable!=null) {
                        gifDrawable.stop();
                    }
                    // Phase six plays the same opening GIF as phase five, but its completion
                    // listener loads a different follow-up.
                    gifDrawable = new GifDrawable(EmionLiftSkinHome.this.getApplicationContext().getResources(), R.drawable.skin_face5);
                } catch (IOException e) {
                    finish();
                }
                gifDrawable.setLoopCount(1);
                gifDrawable.addAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationCompleted(int i) {
                        try {
                            gifDrawable = new GifDrawable(EmionLiftSkinHome.this.getApplicationContext().getResources(), R.drawable.skin_face_b5b);
                        } catch (IOException e) {
                            finish();
                        }
                        imgModel.setBackgroundDrawable(gifDrawable);
                        picRemind.setVisibility(View.VISIBLE);
                        picRemind.setText(R.string.skin_ing_text3);
                    }
                });

                imgModel.setBackgroundDrawable(gifDrawable);
                gifDrawable.start();
                picRemind.setVisibility(View.VISIBLE);
                picRemind.setText(R.string.skin_ing_text3);
                phase6Shown = true;
            }
        } else if (elapsed <= Math.floor(stateTime * 7) - 2) {
            if (!phase7Shown) {
                try {
                    if(gifDrawable!=null) {
                        gifDrawable.stop();
                    }
                    gifDrawable = new GifDrawable(EmionLiftSkinHome.this.getApplicationContext().getResources(), R.drawable.skin_face6);
                } catch (IOException e) {
                    finish();
                }
                gifDrawable.setLoopCount(1);
                gifDrawable.addAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationCompleted(int i) {
                        try {
                            gifDrawable = new GifDrawable(EmionLiftSkinHome.this.getApplicationContext().getResources(), R.drawable.skin_face_b6);
                        } catch (IOException e) {
                            finish();
                        }
                        imgModel.setBackgroundDrawable(gifDrawable);
                        picRemind.setVisibility(View.VISIBLE);
                        picRemind.setText(R.string.skin_ing_text4);
                    }
                });

                imgModel.setBackgroundDrawable(gifDrawable);
                gifDrawable.start();
                picRemind.setVisibility(View.VISIBLE);
                picRemind.setText(R.string.skin_ing_text4);
                phase7Shown = true;
            }
        } else if (elapsed > Math.floor(stateTime * 7) - 2 && !phase8Shown) {
            try {
                if(gifDrawable!=null) {
                    gifDrawable.stop();
                }
                gifDrawable = new GifDrawable(EmionLiftSkinHome.this.getApplicationContext().getResources(), R.drawable.skin_face7);
            } catch (IOException e) {
                finish();
            }
            gifDrawable.setLoopCount(1);
            gifDrawable.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int i) {
                    try {
                        gifDrawable = new GifDrawable(EmionLiftSkinHome.this.getApplicationContext().getResources(), R.drawable.skin_face_b7);
                    } catch (IOException e) {
                        finish();
                    }
                    imgModel.setBackgroundDrawable(gifDrawable);
                    picRemind.setVisibility(View.VISIBLE);
                    picRemind.setText(R.string.skin_ing_text4);
                }
            });

            imgModel.setBackgroundDrawable(gifDrawable);
            gifDrawable.start();
            picRemind.setVisibility(View.VISIBLE);
            picRemind.setText(R.string.skin_ing_text4);
            phase8Shown = true;
        }

        // During a program's final segment the step icon keeps its last image.
        if (!finalSegment) {
            updateStepIcon();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When a device state is set, Back always sends sendCommand0621 and consumes the key. From
        // 72 the screen returns to 73 and the counts reload. From 73 the device is disconnected
        // and the process is killed. Other keys, or state 0, get the default handling.
        boolean flag;
        if (keyCode == KeyEvent.KEYCODE_BACK && EmionLiftApp.deviceState != 0) {
            mDevice.sendCommand0621();
            if (EmionLiftApp.deviceState == 72) {
                EmionLiftApp.deviceState = 73;
                returnOnIdle = false;
                resultRequested = false;
                refreshCounts();
            } else if (EmionLiftApp.deviceState == 73) {
                mDevice.disconnect();
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());

            }
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }



    private void setTopBar(int mode) {
        // Called on every intro draw, so the two click listeners are replaced each time with the
        // same behaviour.
        tabNavBar.showWithRightText();
        tabNavBar.setTitle(mode);
        tabNavBar.setLeftBt(R.drawable.ic_back);
        tabNavBar.setRightText(R.string.next);
        tabNavBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//返回
                // Like the result button, this returns from 72 to 73 and clears the result flags,
                // but only while the back button is shown.
                mDevice.sendCommand0621();
                if (EmionLiftApp.deviceState == 72) {
                    EmionLiftApp.deviceState = 73;
                    returnOnIdle = false;
                    resultRequested = false;
                    refreshCounts();
                }
            }
        });
        tabNavBar.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//下一步
                // The next text only sends sendCommand0620; the page changes when the device's
                // next frame arrives.
                mDevice.sendCommand0620();
            }
        });
    }

    private void showIntro(String s1, String s2, int id, Drawable drawable){
        // Intro layout: the running parts and the step icon are hidden and the step buttons
        // disabled, while the mode icon, name, description and still picture are shown.
        connLayout.setVisibility(View.INVISIBLE);
        resultLayout.setVisibility(View.INVISIBLE);
        skinIngLayout.setVisibility(View.VISIBLE);
        modingIcon.setVisibility(View.GONE);
        modingName.setVisibility(View.GONE);
        timeIcon.setVisibility(View.GONE);
        timeModing.setVisibility(View.GONE);
        stepIcon.setVisibility(View.GONE);
        //设置状态栏不可点击
        findViewById(R.id.bt0_state_tl).setClickable(false);
        findViewById(R.id.bt1_state_tl).setClickable(false);
        findViewById(R.id.bt2_state_tl).setClickable(false);
        findViewById(R.id.bt3_state_tl).setClickable(false);
        findViewById(R.id.bt4_state_tl).setClickable(false);
        findViewById(R.id.bt5_state_tl).setClickable(false);
        findViewById(R.id.bt6_state_tl).setClickable(false);
        picRemind.setVisibility(View.INVISIBLE);
        modIcon.setVisibility(View.VISIBLE);
        modName.setVisibility(View.VISIBLE);
        greenDotText.setVisibility(View.VISIBLE);
        descText.setVisibility(View.VISIBLE);
        //setModIcon
        modIcon.setImageDrawable(drawable);
        modName.setText(s1);
        descText.setText(s2);
        img2Model.setBackgroundResource(id);
        img2Model.setVisibility(View.VISIBLE);
        imgModel.setVisibility(View.INVISIBLE);
        //播放面部动画重新运行
        resetPhases();
        strMin = "";
        strSen = "";

    }

    //运行中的模式界面
    private void showRunningMode(String s, Drawable drawable) {
        // Hides the back button; the next text stays for program states and is hidden for the
        // free-mode states 57 to 62.
        tabNavBar.leftButton.setVisibility(View.INVISIBLE);
        if (EmionLiftApp.deviceState != 57 && EmionLiftApp.deviceState != 58 && EmionLiftApp.deviceState != 59
                && EmionLiftApp.deviceState != 60 && EmionLiftApp.deviceState != 61 && EmionLiftApp.deviceState != 62) {
            tabNavBar.rightText.setVisibility(View.VISIBLE);
        } else {
            tabNavBar.rightText.setVisibility(View.INVISIBLE);
        }
        resultLayout.setVisibility(View.INVISIBLE);
        connLayout.setVisibility(View.INVISIBLE);
        skinIngLayout.setVisibility(View.VISIBLE);
        modingIcon.setVisibility(View.VISIBLE);
        modingName.setVisibility(View.VISIBLE);
        timeIcon.setVisibility(View.VISIBLE);
        // In a running state the time icon shows pause; state 71 switches it back to start.
        timeIcon.setBackgroundResource(R.drawable.skin_bt_pause);
        timeModing.setVisibility(View.VISIBLE);
        greenDotText.setVisibility(View.GONE);
        descText.setVisibility(View.GONE);
        modIcon.setVisibility(View.GONE);
        modName.setVisibility(View.GONE);
        modingIcon.setImageDrawable(drawable);
        modingName.setText(s);
        // Step buttons become clickable only outside the final segment. Otherwise they stay as
        // showIntro left them.
        if (!finalSegment) {
            //设置状态栏可以点击
            stepIcon.setVisibility(View.VISIBLE);
            findViewById(R.id.bt0_state_tl).setClickable(true);
            findViewById(R.id.bt1_state_tl).setClickable(true);
            findViewById(R.id.bt2_state_tl).setClickable(true);
            findViewById(R.id.bt3_state_tl).setClickable(true);
            findViewById(R.id.bt4_state_tl).setClickable(true);
            findViewById(R.id.bt5_state_tl).setClickable(true);
            findViewById(R.id.bt6_state_tl).setClickable(true);
        }
    }

}
