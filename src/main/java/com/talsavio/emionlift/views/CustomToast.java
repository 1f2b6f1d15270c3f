/*
 * Shows text in a custom-layout Toast near the bottom of the screen for the long duration, reusing
 * one shared Toast instance.
 */
package com.talsavio.emionlift.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talsavio.emionlift.R;

/**
 * One static Toast is reused for every call; it and its views hold the application context only.
 */
public class CustomToast {
    private static Toast toast;

    public static void showToast(Context context, String text) {
        context = context.getApplicationContext();
        getToast(context);
        toast.setDuration(Toast.LENGTH_LONG);

        // A new view is inflated and set on every call, so a repeat call replaces the text of the
        // shared toast. The gravity offset lifts it 160 pixels above the bottom.
        View view = View.inflate(context, R.layout.emion_lift_toast_custom, null);
        TextView tv_prompt = view.findViewById(R.id.tv_prompt);
        tv_prompt.setText(text);

        toast.setView(view);
        toast.setGravity(Gravity.BOTTOM, 0, 160);
        toast.show();
    }

    public static Toast getToast(Context context) {
        if (toast == null) {
            toast = new Toast(context);
        }
        return toast;
    }
}
