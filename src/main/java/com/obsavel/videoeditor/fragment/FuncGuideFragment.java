/*
 * Builds one page of a three-page guide. The page index from the arguments picks an image, a title
 * and a description. On the last page a receiver for the "FuncGuideFragment" action is registered
 * in onCreateView and unregistered in onDestroy; a matching broadcast shows the start button, and
 * onPause hides it again. Tapping the start button finishes the host activity. The Chinese string
 * tables are used only when the locale tag is exactly zh-CN and forceEnglish is false.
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

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.view.RobotoMediumTextView;
import com.obsavel.videoeditor.view.RobotoRegularTextView;

import app.util.DeviceUtil;

/**
 * 功能导览界面Fragment
 */
public class FuncGuideFragment extends Fragment {
    /**
     * Every table here is indexed by page, so all of them must stay the same length as imageIds.
     */
    private static int[] zhTitleIds = new int[] {
            R.string.guide11, R.string.guide21, R.string.guide31
            };
    private static int[] zhDescriptionIds = new int[] {
            R.string.guide12, R.string.guide22, R.string.guide32
            };
    private static int[] imageIds = new int[] {
            R.drawable.empty_photo,R.drawable.empty_photo,R.drawable.empty_photo
            };

    private static int[] enTitleIds = new int[] {
            R.string.guide11, R.string.guide21, R.string.guide31
            };
    private static int[] enDescriptionIds = new int[] {
            R.string.guide12,R.string.guide22,R.string.guide32
            };

    /**
     * Both fields hold the same selector drawable. The shown code does not apply either one.
     */
    private int startBgNormal = R.drawable.bg_btn_func_guide_start_selector;
    private int startBgPressed=R.drawable.bg_btn_func_guide_start_selector;
    
    private int page;
    private Button startButton;

    Bitmap bitmap = null;

    private static boolean forceEnglish = false;

    /**
     * Returns the length of imageIds, which is 3, whatever language is passed in.
     */
    public static int getPageCount(String language) {
        int pageCount = imageIds.length;
        return pageCount;
    }

    /**
     * Checks the page when the broadcast arrives. On the last page it shows the start button if
     * the view has been created.
     */
    private BroadcastReceiver pageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("FuncGuideFragment".equals(intent.getAction())) {
                if (page == imageIds.length - 1) {
                    if (startButton != null) {
                        startButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    public static FuncGuideFragment newInstance(int page) {
        FuncGuideFragment fragment = new FuncGuideFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing before onCreateView, because startButton is still null then.
     */
    public void hideStartButton() {
        if (startButton != null) {
            startButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.info("FuncGuideFragment", "onAttach");
        // Falls back to 0 when there are no arguments. Any value outside 0 to 2 makes the array
        // lookups in onCreateView throw.
        page = getArguments() != null ? getArguments().getInt("page") : 0;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Logger.info("FuncGuideFragment", "onCreateView");

        View view = inflater.inflate(R.layout.fragment_func_guide, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.func_image);

        TextView tvContentFirst = (RobotoMediumTextView) view
                .findViewById(R.id.tv_content_first);
        TextView tvContentSecond = (RobotoRegularTextView) view
                .findViewById(R.id.tv_content_second);

        startButton = (Button) view.findViewById(R.id.func_guide_start);
        // The button starts hidden and only becomes visible through the broadcast receiver.
        startButton.setVisibility(View.INVISIBLE);

        int[] titleIds, descriptionIds;

        String language = DeviceUtil.getLocaleTag(getActivity());

       // For example, a tag of "en-US" or "zh-TW" selects the English tables. Only "zh-CN" selects
       // the Chinese ones.
       if (!"zh-CN".equals(language) || forceEnglish) {
            titleIds = enTitleIds;
            descriptionIds = enDescriptionIds;
        } else {
            titleIds = zhTitleIds;
            descriptionIds = zhDescriptionIds;
        }

        // Only the last page listens for the broadcast, because only the last page shows the start
        // button.
        if (page == imageIds.length - 1) {
            // 接收启动功能导览页界面广播
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("FuncGuideFragment");
            getActivity().registerReceiver(pageReceiver, intentFilter);
        }
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        imageView.setImageResource(imageIds[page]);
        tvContentFirst.setText(titleIds[page]);
        tvContentSecond.setText(descriptionIds[page]);
        return view;
    }

    @Override
    public void onDestroy() {
        // The bitmap is recycled only if it is present and not already recycled, and then the
        // field is cleared. onDetach repeats the same check.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }

        super.onDestroy();
        // On pages that never registered the receiver, unregisterReceiver throws
        // IllegalArgumentException. The catch absorbs it.
        try {
            getActivity().unregisterReceiver(pageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }

        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the button on the last page, so it stays hidden until another broadcast arrives
        // after resuming.
        if (page == imageIds.length - 1) {
            if (startButton != null) {
                startButton.setVisibility(View.INVISIBLE);
            }
        }
    }
}
