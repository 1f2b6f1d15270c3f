/*
 * Hosts one fragment chosen by the pagecontent extra: 1 gives the use-record list, and any other
 * value gives no fragment. Back, by button or key, finishes the activity only when the back stack
 * holds exactly one entry; otherwise onBackPressed does nothing.
 */
package com.talsavio.emionlift.page;

import android.content.Intent;
import android.view.KeyEvent;

public class PageSecd extends AppActivity {
    private int pageContent;

    @Override
    protected BaseFrag createFragment() {
        switch (pageContent) {
            case 0:
                return null;
            case 1:
                return ListUseRecrod.newInstance();
        }
        return null;
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // A missing extra gives -1, which createFragment maps to null.
        pageContent = intent.getIntExtra("pagecontent", -1);
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode && getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
