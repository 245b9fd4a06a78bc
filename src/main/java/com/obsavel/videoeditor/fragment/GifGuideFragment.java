/*
 * Shows one page of an animated guide. Pages below the title count of eight play a GIF from the
 * app's assets under a title, and the page after them shows only a final image. The GIF view size
 * is set in onCreateView, the GIF is loaded in every onResume, and the GifView is released in
 * onDestroyView. The page index is read from the arguments that newInstance stores.
 */
package com.obsavel.videoeditor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.gifdecoder.GifView;

import java.io.IOException;

import app.util.DeviceUtil;

/**
 * 功能导览界面Fragment
 */
public class GifGuideFragment extends Fragment {
    /**
     * Titles and GIF names are paired by index, so the two arrays must stay the same length.
     */
    private static int[] titleIds = new int[] { R.string.guide_nice_video,
            R.string.guide_add_sticker, R.string.guide_add_subtitle,
            R.string.guide_add_music, R.string.guide_draw_video,
            R.string.guide_zoom_rotate, R.string.guide_add_sound,
            R.string.guide_video_motion, };

    private static String[] gifNames = new String[] { "guide_nice_video.gif",
            "guide_add_sticker.gif", "guide_add_subtitle.gif",
            "guide_add_music.gif", "guide_draw_video.gif",
            "guide_zoom_rotate.gif", "guide_add_sound.gif",
            "guide_video_motion.gif" };

    /**
     * Both languages share the same array, so either branch of getGifName returns the same name.
     */
    private static String[] gifNamesEn = gifNames;
    private TextView description;
    private GifView gifView;
    private ImageView lastGuide;

    private String getDescription() {
        return getResources().getString(titleIds[getPage()]);
    }

    private String getGifName() {
        int pos = getPage();
        String language = DeviceUtil.getLocaleTag(getActivity());
        
        if (language != null && "zh-CN".equalsIgnoreCase(language)) {
            return gifNames[pos];
        } else {
            return gifNamesEn[pos];
        }
    }

    /**
     * The count includes one extra final page. With eight GIF names it returns 9 for any language.
     */
    public static int getPageCount(String language) {
        int pageCount = gifNamesEn.length + 1;
       
        if (language != null && "zh-CN".equalsIgnoreCase(language)) {
            pageCount = gifNames.length + 1;
        }
        return pageCount;
    }

    /**
     * Reads the arguments on every call. A fragment created without newInstance has no arguments,
     * and this call throws.
     */
    private int getPage() {
        return getArguments().getInt("page");
    }

    private void loadGif() {
        // The final page has no GIF, so nothing is loaded for it.
        if (getPage() < titleIds.length) {
            String.format("<style> table{ height:100%%; width:100%%; text-align:center;} </style> <body><div> <table> <tr> <td> <img src='file:///android_asset/%s'> </td> </tr> </table> </div> </body>",
                    getGifName());
            AssetManager am = getActivity().getAssets();
            try {
                // Decodes the GIF from the asset stream. A missing asset only prints the
                // IOException and leaves the view empty.
                gifView.setGifImage(am.open(getGifName()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static Fragment newInstance(int page) {
        Fragment fragment = new GifGuideFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_gif_guide, container,
                false);

        description = (TextView) view.findViewById(R.id.tv_skill_description);
        gifView = (GifView) view.findViewById(R.id.guide_gifview);
        lastGuide = (ImageView) view.findViewById(R.id.iv_last_guide);

        // A page index equal to or beyond the title count shows only the final image.
        if (getPage() >= titleIds.length) {
            lastGuide.setVisibility(View.VISIBLE);
        } else {
            lastGuide.setVisibility(View.GONE);
            description.setText(getDescription());
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The GIF height is the screen height minus two text sizes and four top margins, and
            // the width follows a 540:960 ratio. For example, with a height of 1920 px and 200 px
            // reserved, the height is 1720 and the width is 1720*540/960 = 967 after integer
            // division.
            int temp = 2 * getResources().getDimensionPixelSize(
                    R.dimen.guide_text_size) + 4 * getResources()
                    .getDimensionPixelSize(R.dimen.guide_text_margin_top);
            int gifHeight = dm.heightPixels - temp;
            int gifWidth = gifHeight * 540 / 960;// gifView宽按540x960比例计算
            gifView.setShowDimension(gifWidth, gifHeight);
            gifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(gifWidth, gifHeight);
            params.gravity = Gravity.CENTER;
            gifView.setLayoutParams(params);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Called after super, so the GIF decoder is released whenever the view is torn down,
        // including on pages that never loaded a GIF.
        gifView.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadGif();
    }
}
