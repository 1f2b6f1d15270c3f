/*
 * Shows a single fragment picked by the integer extra of the starting intent: 7 yields
 * UseRecordDetail, and any other value, including the missing-extra default -1, yields null.
 */
package com.talsavio.emionlift.page;

import android.content.Intent;

public class PageManagerThird extends AppActivity {
    public static final String EXTRA_PAGE = "extra_page";
    private int page;

    @Override
    protected BaseFrag createFragment() {
        switch (page) {
            case 7:
                return UseRecordDetail.newInstance();
        }
        return null;
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        page = intent.getIntExtra(EXTRA_PAGE, -1);
    }
}
