/*
 * Shows one page of a three-page guide. newInstance stores the page index in the arguments, and
 * onAttach reads it back. onCreateView then uses that index to pick an image, a title and a
 * description, choosing the text arrays by whether the locale tag is "zh-CN". The close button
 * starts hidden. Only the last page registers a receiver for the "EditGuideFragment" broadcast,
 * and that broadcast reveals the button. onPause hides it again, and tapping it finishes the host
 * activity.
 */
package com.obsavel.videoeditor.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.DeviceUtil;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.view.RobotoMediumTextView;
import com.obsavel.videoeditor.view.RobotoRegularTextView;

public class EditGuideFragment extends Fragment {

    private int pageIndex;
    private Bitmap bitmap;
    private Button closeButton;
    /**
     * Its length defines the page count and which index counts as the last page; every text array
     * must be at least as long, since all of them are indexed by pageIndex.
     */
    public static int[] pageImages = {
            R.drawable.empty_photo,
            R.drawable.empty_photo,
            R.drawable.empty_photo
    };

    private static int[] titleResIds = {
            R.string.guide11, R.string.guide21, R.string.guide31
    };

    private static int[] descResIds = {
            R.string.guide12, R.string.guide22, R.string.guide32
    };

    private static int[] titleResIdsEn = {
            R.string.guide11, R.string.guide21, R.string.guide31
    };

    private static int[] descResIdsEn = {
            R.string.guide12, R.string.guide22, R.string.guide32
    };

    /**
     * The scene key is ignored; the result is always the length of pageImages, currently 3.
     */
    public static int pageCount(String sceneKey) {
        return pageImages.length;
    }

    /**
     * The index goes into the arguments rather than a field, so it survives recreation of the
     * fragment by the system.
     */
    public static EditGuideFragment newInstance(int page) {
        EditGuideFragment pageFragment = new EditGuideFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("page", page);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    public void hideCloseButton() {
        if (closeButton != null) {
            closeButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Defaults to page 0 when no arguments were set.
        pageIndex = getArguments() != null ? getArguments().getInt("page") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout params declared on the layout's root are not
        // applied.
        View rootView = inflater.inflate(R.layout.fragment_edit_guide, null);
        ImageView contentImg = (ImageView) rootView.findViewById(R.id.func_image);
        TextView titleText = (RobotoMediumTextView) rootView.findViewById(R.id.tv_content_first);
        TextView descText = (RobotoRegularTextView) rootView.findViewById(R.id.tv_content_second);
        closeButton = (Button) rootView.findViewById(R.id.bt_close);
        closeButton.setVisibility(View.INVISIBLE);

        final int[] pagePics;
        final int[] titles;
        final int[] descriptions;
        if ("zh-CN".equals(DeviceUtil.getLocaleTag(getActivity()))) {
            pagePics = pageImages;
            titles = titleResIds;
            descriptions = descResIds;
        } else {
            pagePics = pageImages;
            titles = titleResIdsEn;
            descriptions = descResIdsEn;
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Only the last page (index 2 with three images) listens for the reveal broadcast.
        if (pageIndex == pageImages.length - 1) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("EditGuideFragment");
            getActivity().registerReceiver(closeReceiver, filter);
        }
        contentImg.setImageResource(pagePics[pageIndex]);
        titleText.setText(titles[pageIndex]);
        descText.setText(descriptions[pageIndex]);
        return rootView;
    }

    /**
     * Reveals the close button only on the last page and only for the matching action; before
     * onCreateView assigns the button, it does nothing.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("EditGuideFragment".equals(intent.getAction())) {
                if (pageIndex == pageImages.length - 1) {
                    if (closeButton != null) {
                        closeButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Pages other than the last never registered the receiver, so unregistering throws for
            // them; the catch absorbs that.
            getActivity().unregisterReceiver(closeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the close button on the last page whenever it pauses, so a broadcast must arrive
        // again before the button shows.
        if (pageIndex == pageImages.length - 1) {
            if (closeButton != null) {
                closeButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
