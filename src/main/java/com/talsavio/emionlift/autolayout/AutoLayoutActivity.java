package com.talsavio.emionlift.autolayout;

import android.support.v4.app.FragmentActivity;

/**
 * Base activity of the home screen.
 */
public class AutoLayoutActivity extends FragmentActivity {
}
