/*
 * Guide screen that pages through PAGE_COUNT Instruction fragments in a ViewPager, giving each its
 * position as an argument.
 */
package com.talsavio.emionlift.page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.talsavio.emionlift.R;

/**
 * The instruction guide: a ViewPager of the Instruction pages, each told its position.
 */
public class EmionLiftSkinManuelGuide extends AppActivity {
    private static final int PAGE_COUNT = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AppActivity adds no fragment here, since createFragment is not overridden, so the
        // ViewPager layout set next is the whole content.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emion_lift_manuel_guide);
        ViewPager viewPager = findViewById(R.id.vp_guide);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only for a position that has no fragment yet;
                // intent_int_index carries that position, 0 to 14.
                Instruction instruction = new Instruction();
                Bundle args = new Bundle();
                args.putInt("intent_int_index", position);
                instruction.setArguments(args);
                return instruction;
            }

            @Override
            public int getCount() {
                return PAGE_COUNT;
            }
        });
    }
}
