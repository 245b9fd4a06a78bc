/*
 * Tracks when a fragment's view is first shown to the user and each later show or hide, so
 * subclasses can put off loading until visible. onCreate and onDestroy reset the state, and
 * onDestroyView drops the stored view. onViewCreated fires the callbacks when the hint is already
 * true as the view appears; otherwise setUserVisibleHint fires them once a view exists. The class
 * is concrete, so it can be used without overriding the empty hooks.
 */
package com.obsavel.videoeditor.windowmanager;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class LazyFragment extends Fragment {
    private boolean firstLoad;
    private boolean loaded;
    private View rootView;
    private boolean needsRefresh;

    private void resetState() {
        firstLoad = true;
        loaded = false;
        rootView = null;
        needsRefresh = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resetState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Null on the first creation and after onDestroyView; a recreated view repeats only
        // onUserVisibleChanged(true), since firstLoad is already false.
        if (rootView == null) {
            rootView = view;
            if (getUserVisibleHint()) {
                if (firstLoad) {
                    onFirstVisible();
                    firstLoad = false;
                }
                onUserVisibleChanged(true);
                loaded = true;
            }
        }

        // rootView is cleared in onDestroyView, so super receives the current view.
        if (needsRefresh) {
            if (rootView != null) {
                view = rootView;
            }
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before a view exists the hint is only stored by super, and onViewCreated acts on it
        // later.
        if (rootView == null) return;

        if (firstLoad && isVisibleToUser) {
            onFirstVisible();
            firstLoad = false;
        }

        if (isVisibleToUser) {
            onUserVisibleChanged(true);
            loaded = true;
        } else if (loaded) {
            loaded = false;
            onUserVisibleChanged(false);
        }
    }

    /**
     * Runs at most once between onCreate and onDestroy, always before the matching
     * onUserVisibleChanged(true).
     */
    protected void onFirstVisible() {
    }

    protected void onUserVisibleChanged(boolean visible) {
    }


}
