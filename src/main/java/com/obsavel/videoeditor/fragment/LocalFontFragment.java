/*
 * Lists the fonts already stored on the device, as returned by the font SDK's local scan, with an
 * empty-state layout when nothing is listed. The scan starts only when the view exists and the
 * page is visible to the user. onCreateView and setUserVisibleHint each try to start it, and
 * whichever runs second gets past that check. The dataLoaded flag stops repeated visibility
 * changes from starting new scans. It is cleared on attach and when the view is destroyed, so a
 * rebuilt view scans again.
 */
package com.obsavel.videoeditor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.dravelor.recorder.editor.R;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontScanCallBack;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.CustomProgressDialog;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.Collections;
import java.util.List;

import app.editor.adapter.FontListAdapter;

@SuppressLint("ValidFragment")
public class LocalFontFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Set by the constructor and again in onAttach; onCreateView falls back to the host activity
     * and then the application instance if it is still null.
     */
    private Context context;
    private Activity activity;
    private int index;
    private ListView listView;
    private FontListAdapter fontAdapter;
    private CustomProgressDialog loadingDialog;
    private RelativeLayout noDataLayout;
    /**
     * viewCreated and userVisible together decide whether loadLocalFonts may run; dataLoaded only
     * throttles the visibility path.
     */
    private boolean dataLoaded, viewCreated = false, userVisible = false;


    public LocalFontFragment() {
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException; fragmentIndex is
     * used only in log messages.
     */
    public LocalFontFragment(Context context, int fragmentIndex) {

        Logger.info("MaterialStickerFragment", fragmentIndex + "===>initFragment");
        this.context = context;
        this.activity = (Activity) context;
        this.index = fragmentIndex;
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.info("MaterialStickerFragment", index + "===>onAttach");
        // Replaces whatever the constructor stored, which matters when the framework recreates the
        // fragment through the no-arg constructor and both fields start out null.
        this.activity = activity;
        context = activity;
        // Cleared so that the next time the page becomes visible a scan is allowed again.
        dataLoaded = false;
        super.onAttach(activity);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.info("MaterialStickerFragment", index + "===>onActivityCreated");

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Logger.info("MaterialStickerFragment", index + "===>onCreateView");
        // Context fallback order: constructor/onAttach value, then the host activity, then the
        // application instance.
        if (context == null) {

            context = this.getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        View localFragmentView = inflater.inflate(R.layout.fragment_material_font_setting,
                container, false);
        // initViews must run before loadLocalFonts, because both scan callbacks use fontAdapter
        // and noDataLayout.
        initViews(localFragmentView);
        // onCreateView calls loadLocalFonts without checking dataLoaded, so a page already marked
        // visible scans as soon as its view exists.
        viewCreated = true;
        loadLocalFonts();
        return localFragmentView;
    }


    private void loadLocalFonts() {
        // Both conditions must hold; for example, a visible page whose view is not built yet
        // returns here and waits for onCreateView.
        if (!viewCreated || !userVisible) {
            return;
        }

        FontCenter.getInstance().getLocalFontList(new FontScanCallBack() {
            @Override
            public void onFailure(String message) {
                // A failed scan keeps any fonts already listed and shows the empty state only when
                // the list has nothing to show.
                if (fontAdapter == null || fontAdapter.getCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {

                    noDataLayout.setVisibility(View.GONE);
                }
                Logger.error("", message);

            }

            @Override
            public void onSuccess(List<Font> fontList) {
                fontAdapter.clearFonts();
                // Reverses the SDK's list in place, so fonts appear in the reverse of the order
                // the scan returns them.
                Collections.reverse(fontList);
                fontAdapter.addFonts(fontList);
                fontAdapter.notifyDataSetChanged();
                // After the adapter has been refilled, an empty scan result shows the no-data
                // layout and a non-empty one hides it.
                if (fontAdapter == null || fontAdapter.getCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {

                    noDataLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    public void initViews(View localFragmentView) {
        listView = (ListView) localFragmentView.findViewById(R.id.listview_material_setting);
        // The adapter is built with getActivity(), not the resolved context field.
        fontAdapter = new FontListAdapter(getActivity());
        listView.setAdapter(fontAdapter);
        listView.setOnItemClickListener(this);
        noDataLayout = (RelativeLayout) localFragmentView.findViewById(R.id.rl_nodata_material_setting);
        loadingDialog = CustomProgressDialog.createProgressDialog(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.info("MaterialStickerFragment", index + "===>onDestroyView");
        // Cleared so that a view rebuilt later is scanned again when it becomes visible.
        dataLoaded = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.info("MaterialStickerFragment", index + "===>onDetach");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("MaterialStickerFragment", index + "===>onDestroy");
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();
        WindowHelper.resetState(this.activity);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPause() {
        super.onPause();
        WindowHelper.clearCache(this.activity);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.info("MaterialStickerFragment", index + "===>setUserVisibleHint=" + isVisibleToUser);

        if (isVisibleToUser) {
            userVisible = true;
        } else {
            userVisible = false;
        }
        // Runs on the first visible call while a context is known. If the view does not exist yet,
        // dataLoaded is still set and loadLocalFonts returns early, and onCreateView does the scan
        // later.
        if (isVisibleToUser && !dataLoaded && context != null) {
            dataLoaded = true;
            if (this.activity == null) {
                // Returns here without calling super.setUserVisibleHint, and dataLoaded stays
                // true.
                if (getActivity() == null) {
                    return;
                }
                this.activity = getActivity();
            }
            loadLocalFonts();

        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
