/*
 * Page fragment that creates only an empty FrameLayout in onCreateView and defers real content to
 * onCreateLazy until the page is both created and visible, whichever comes last. lazyCreated makes
 * that call happen once per view; onDestroyView calls onDestroyLazy and resets it, so a recreated
 * view builds its content again.
 */
package com.talsavio.emionlift.page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A ViewPager page that builds its content (onCreateLazy) only when it is first shown, and
 * onDestroyLazy when its view goes.
 */
public class LazyVpFragment extends Fragment {
    private FrameLayout root;
    private Bundle savedState;
    private boolean lazyCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = new FrameLayout(inflater.getContext());
        // Kept because onCreateLazy may run later from setUserVisibleHint, where no state is
        // passed in.
        savedState = savedInstanceState;
        if (getUserVisibleHint()) {
            createLazy();
        }
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // ViewPager may set the hint before the view exists; a null root then leaves the work to
        // onCreateView.
        if (isVisibleToUser && root != null && !lazyCreated) {
            createLazy();
        }
    }

    private void createLazy() {
        lazyCreated = true;
        onCreateLazy(savedState);
    }

    protected void onCreateLazy(Bundle savedInstanceState) {
    }

    protected void setContentView(int layoutResID) {
        // Clears earlier content so calling this again replaces the layout rather than stacking
        // it.
        root.removeAllViews();
        LayoutInflater.from(root.getContext()).inflate(layoutResID, root);
    }

    public <T extends View> T findViewById(int id) {
        return root.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        if (lazyCreated) {
            onDestroyLazy();
        }
        lazyCreated = false;
        // With root null, a later visibility hint waits for a new view; setContentView and
        // findViewById need a live view.
        root = null;
        super.onDestroyView();
    }

    public void onDestroyLazy() {
    }
}
