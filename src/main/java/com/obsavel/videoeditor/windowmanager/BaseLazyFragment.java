/*
 * Tracks when a fragment's view is first shown to the user and each later show or hide, so
 * subclasses can put off work until they are visible. onCreate and onDestroy reset the state, and
 * onDestroyView drops the stored view. onViewCreated fires the callbacks if the visibility hint is
 * already true when the view appears; otherwise setUserVisibleHint fires them later, once a view
 * exists. onFirstVisible runs at most once between resets, and always before that pass's
 * onUserVisibleChanged(true).
 */
package com.obsavel.videoeditor.windowmanager;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseLazyFragment extends Fragment {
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
        // rootView is null on the first view creation and after onDestroyView, so a recreated view
        // runs the visibility check again; firstLoad is already false then, so only
        // onUserVisibleChanged(true) fires.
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

        // rootView is cleared in onDestroyView, so each view creation passes the current view to
        // super.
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
        // A hint set before any view exists is only recorded by super; onViewCreated reads it back
        // through getUserVisibleHint.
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

    protected void onFirstVisible() {
    }

    protected void onUserVisibleChanged(boolean visible) {
    }


}
