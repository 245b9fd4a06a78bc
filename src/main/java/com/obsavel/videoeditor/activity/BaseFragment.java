/*
 * Abstract Fragment base with only a public no-argument constructor.
 */
package com.obsavel.videoeditor.activity;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {


    public BaseFragment() {
    }

}
