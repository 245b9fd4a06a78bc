/*
 * Base for fragments whose host activity routes back presses to them. onCreate binds the host as
 * both MainActivity and BackHandledInterface. onStart then hands this fragment to
 * onFragmentSelected, so the host holds whichever subclass started last and can call its
 * handleBackPressed.
 */
package com.obsavel.videoeditor.fragment;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.obsavel.videoeditor.activity.MainActivity;

public abstract class BackHandledFragment extends Fragment {

    protected BackHandledInterface backHandler;// 在 onCreate 方法中初始化

    public abstract boolean handleBackPressed();

    protected MainActivity mainActivity;

    public interface BackHandledInterface {
        public abstract void onFragmentSelected(BackHandledFragment bf);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("test", "test-name-" + getClass().getSimpleName());
        mainActivity = (MainActivity) getActivity();
        // Throws during creation if the host lacks the interface, so backHandler is set by the
        // time onStart uses it.
        if (!(getActivity() instanceof BackHandledInterface)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            this.backHandler = (BackHandledInterface) getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        backHandler.onFragmentSelected(this);
    }

}
