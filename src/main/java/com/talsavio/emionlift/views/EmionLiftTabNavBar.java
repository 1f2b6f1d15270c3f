/*
 * Title bar that inflates its layout into this RelativeLayout and pads its top by the status bar
 * height, so its content sits below a status bar drawn over the window. Its four child views are
 * public fields. Callers pick an arrangement with one of the show methods and attach their own
 * click listeners, since the left button gets none here. Each show method first hides everything,
 * then makes its own subset visible.
 */
package com.talsavio.emionlift.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsavio.emionlift.R;

// TabBar
public class EmionLiftTabNavBar extends RelativeLayout {
    public TextView titleView;
    public ImageView leftButton;

    public ImageView rightButton;
    public TextView rightText;

    private int statusBarHeight;

    public EmionLiftTabNavBar(Context context) {
        super(context);
        initView(context);
    }

    public EmionLiftTabNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmionLiftTabNavBar(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initView(context);
    }

    private void initView(Context context) {

        // Inflating with this as root returns this, so view.findViewById and findViewById search
        // the same children.
        View view = LayoutInflater.from(context).inflate(R.layout.emion_lift_tab_nav_bar, this);
        //动态设置顶部padding为状态栏高度
        statusBarHeight = getStatusBarHeight(context);
        setPadding(0, statusBarHeight, 0, 0);
        leftButton = view.findViewById(R.id.tabbar_left);
        titleView = view.findViewById(R.id.tabbar_title);
        rightButton = findViewById(R.id.tabbar_right);
        rightText = view.findViewById(R.id.tabbar_text_right);
    }

    private int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's own status bar dimension. If it is not found, the id is 0 and no
        // top padding is added.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void showLeftAndTitle() {
        hideAll();
        leftButton.setVisibility(VISIBLE);
        titleView.setVisibility(VISIBLE);
    }

    public void showWithRightText() {
        hideAll();
        rightText.setVisibility(VISIBLE);
        titleView.setVisibility(VISIBLE);
        leftButton.setVisibility(VISIBLE);
    }

    public void showTitleOnly() {
        hideAll();
        titleView.setVisibility(VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps each hidden child's space, so views placed relative to it
     * do not shift.
     */
    private void hideAll() {
        leftButton.setVisibility(INVISIBLE);
        titleView.setVisibility(INVISIBLE);
        rightButton.setVisibility(INVISIBLE);
        rightText.setVisibility(INVISIBLE);
    }

    public void setTitle(int ResID) {
        Resources res = this.getResources();
        titleView.setText(res.getString(ResID));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setLeftBt(int ResIDNormal) {
        leftButton.setImageResource(ResIDNormal);
    }


    public void setRightBt(int ResIDNormal) {
        rightButton.setImageResource(ResIDNormal);
    }


    public void setRightText(int ResId) {
        Resources res = this.getResources();
        rightText.setText(res.getString(ResId));
    }

    public void setRightTextSize(int textSize) {
        // The size is taken as raw pixels, not scaled pixels.
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @SuppressWarnings("deprecation")
    public void setRightTextColor(int resid) {
        Resources res = getResources();
        // Expects the id of a colour or colour state list resource; a null result leaves the
        // colour unchanged.
        ColorStateList csl = res.getColorStateList(resid);
        if (csl != null)
            rightText.setTextColor(csl);
    }

}
