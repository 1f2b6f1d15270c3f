package com.talsavio.emionlift.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Hands its intent to handleIntent, then shows the fragment that createFragment returns as the
 * first entry on the back stack. Back leaves the activity when only that entry is left.
 */
public class AppActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        BaseFrag fragment = createFragment();
        if (fragment != null) {
            String tag = fragment.getClass().getSimpleName();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, tag)
                    .addToBackStack(tag)
                    .commit();
        }
    }

    protected void handleIntent(Intent intent) {
    }

    protected BaseFrag createFragment() {
        return null;
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
