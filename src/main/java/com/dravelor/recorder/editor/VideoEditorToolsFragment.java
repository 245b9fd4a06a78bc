/*
 * Shows the video editor tools page. It has four tool tiles that open EditorChooseActivityTab with
 * different extras, a promoted tool-ad row that cycles through AdManager.toolAds, and an ad card
 * that tries a banner and then a native ad. onCreateView inflates and binds the view and registers
 * the EventBus subscriber and the update_record_list receiver; onDestroyView releases both and
 * then unbinds. The pro badges and ads are shown or hidden from VIP state when the view is
 * created, on subscription events and on record list broadcasts. All of these paths share the
 * context captured in onAttach.
 */
package com.dravelor.recorder.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obsavel.videoeditor.activity.EditorChooseActivityTab;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.windowmanager.BaseLazyFragment;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import app.ads.NativeAdHelper;
import app.ads.AdManager;

import java.util.List;

import vip.AdSwitchUtil;

import app.util.ImageLoaderUtil;
import app.util.NetworkUtil;
import app.util.DialogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.CompressBuyEvent;
import counter.RefreshEvent;
import counter.VipBuySuccessEvent;
import events.WatermarksEvent;

import app.permission.VipGate;

import adsdk.AdItem;

import analytics.AnalyticsTracker;
import app.prefs2.UserInfoPrefs;

public class VideoEditorToolsFragment extends BaseLazyFragment {
    Unbinder unbinder;
    @BindView(R.id.toolAdDescTv)
    TextView mToolAdDescTv;
    @BindView(R.id.toolAdItem)
    View mToolAdItem;
    @BindView(R.id.toolAdIv)
    ImageView mToolAdIv;
    @BindView(R.id.toolAdNameTv)
    TextView mToolAdNameTv;
    @BindView(R.id.adBadgeTv)
    View mAdBadgeTv;
    private static final String TAG = VideoEditorToolsFragment.class.getSimpleName();
    /**
     * Set in onAttach, which runs before onCreateView, so registerUpdateReceiver and the click
     * handlers can use it.
     */
    private Context context;
    private CardView adCardView;
    private ImageView compressProIv, trimProIv;
    private View rootView;
    /**
     * Index into AdManager.toolAds of the next ad to show; bindToolAd advances it and wraps it
     * back to 0.
     */
    private int adIndex = 0;

    /**
     * VIP users get the card hidden. Non-VIP users with a network connection get a banner or
     * native ad in the card, and the card is hidden if neither is shown. For a non-VIP user who is
     * offline, the visibility is left as it was.
     */
    private void updateAdVisibility(CardView cardView) {
        if (AdSwitchUtil.isVip(context)) {
            if(cardView == null) {
                return;
            }
            cardView.setVisibility(View.GONE);
        }
        else if(!AdSwitchUtil.isVip(getContext()) && NetworkUtil.isNetworkConnected(getContext())) {
            // The card's first child is the container that the ad helpers fill.
            ViewGroup parent = (ViewGroup) cardView.getChildAt(0);
            String currentTag = VideoEditorToolsFragment.TAG;
            // Try a banner first, then fall back to a native ad
            if (NativeAdHelper.instance.showBannerAd(getActivity(),parent, 0, currentTag)) {
                cardView.setVisibility(View.VISIBLE);
            } else if (NativeAdHelper.instance.showNativeAd(getActivity(),parent, 5, currentTag)) {
                cardView.setVisibility(View.VISIBLE);
            } else {
                cardView.setVisibility(View.GONE);
            }
        }
    }

    private void setupToolViews() {

        RelativeLayout tool_edit_relativeLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_tool_edit);
        RelativeLayout tool_crop_relativeLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_tool_crop);
        RelativeLayout tool_compress_relativeLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_tool_compress);
        RelativeLayout tool_cut_relativeLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_tool_cut);
        compressProIv = (ImageView) this.rootView.findViewById(R.id.iv_compress_pro);
        // Each badge is shown when VipGate.hasFeature(VipGate.getVCode(0), 0) is true;
        // updateVipView applies the same test again later.
        compressProIv.setVisibility(VipGate.hasFeature(VipGate.getVCode(0), 0) ? View.VISIBLE : View.GONE);
        trimProIv = (ImageView) this.rootView.findViewById(R.id.iv_trim_pro);
        trimProIv.setVisibility(VipGate.hasFeature(VipGate.getVCode(0), 0) ? View.VISIBLE : View.GONE);
        adCardView = (CardView) this.rootView.findViewById(R.id.adCardView);

        ImageLoaderUtil.buildDisplayOptions(R.drawable.exit_empty_photo, true, true, true);

        tool_edit_relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowHelper.reportEvent(getActivity(),"TOOL_CLICK_EDIT");
                AnalyticsTracker.forContext(context).logAction("TOOL_EDIT", "MainPagerActivity");
                // Stores true through AppPrefs.setMainPagerFirst before opening the chooser; the
                // compress and trim handlers do the same.
                AppPrefs.setMainPagerFirst(getActivity(), true);
                // The extras select the chooser mode. Here it is editortype editor_video with
                // bottom_show true; the crop tile sends the same plus videoFilter true. Compress
                // and trim send bottom_show false, with editortype compress or trim.
                Intent intent = new Intent();
                intent.setClass(getActivity(), EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "video");
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor_video");
                startActivity(intent);
            }
        });

        tool_crop_relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "video");
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor_video");
                intent.putExtra("videoFilter", true);
                startActivity(intent);
                AnalyticsTracker.forContext(context).logAction("点击裁切", "MainPagerActivity");
            }
        });

        tool_compress_relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For non-VIP users the compress pref acts as a single-use pass. Any value other
                // than 1 shows the VIP guide dialog and stops. A value of 1 is reset to 0 and the
                // tool opens, so the next non-VIP click shows the dialog again unless the pref is
                // set to 1 anew.
                if(!AdSwitchUtil.isVip(context)) {
                    int compress = AppPrefs.getPreferenceIntOrDefault(context, "compress", 0);
                    if (compress != 1) {
                        DialogUtils.showVipGuideDialog((AppCompatActivity) getActivity(), 0, "compress_tool");
                        AnalyticsTracker.forContext(context).logAction("SUB_SHOW_COMPRESSION_TOOL", "订阅展示_压缩工具页");
                        return;
                    } else {
                        AppPrefs.savePreferenceInt(context, "compress", 0);
                    }
                }
                WindowHelper.reportEvent(getActivity(),"TOOL_CLICK_COMPRESS");
                AnalyticsTracker.forContext(context).logAction("TOOL_COMPASS", "MainPagerActivity");
                AppPrefs.setMainPagerFirst(getActivity(), true);
                Intent intent = new Intent();
                intent.setClass(getActivity(), EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "video");
                intent.putExtra("bottom_show", "false");
                intent.putExtra("editortype", "compress");
                startActivity(intent);
            }
        });

        tool_cut_relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same single-use gate as compress, keyed on the tirm_edit pref with dialog index
                // 1, and without the extra analytics event.
                if(!AdSwitchUtil.isVip(context)) {
                    int trim = AppPrefs.getPreferenceIntOrDefault(context, "tirm_edit", 0);
                    if (trim != 1) {
                        DialogUtils.showVipGuideDialog((AppCompatActivity) getActivity(), 1, "tirm_tool");
                        return;
                    } else {
                        AppPrefs.savePreferenceInt(context, "tirm_edit", 0);
                    }
                }
                WindowHelper.reportEvent(getActivity(),"TOOL_CLICK_TRIM");
                AnalyticsTracker.forContext(context).logAction("TOOL_TRIM", "MainPagerActivity");

                AppPrefs.setMainPagerFirst(getActivity(), true);
                Intent intent = new Intent();
                intent.setClass(getActivity(), EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "video");
                intent.putExtra("bottom_show", "false");
                intent.putExtra("editortype", "trim");
                startActivity(intent);
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so adCardView and the bound tool-ad views are already set when
        // the ads are filled.
        updateAdVisibility(adCardView);

        bindToolAd();
    }
    @Override
    public void onAttach(Context context2) {
        super.onAttach(context2);
        this.context = context2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_lite_video_editor_tools, container, false);
        this.unbinder = ButterKnife.bind(this, rootView);
        // Paired with the unregister calls in onDestroyView, so both registrations follow the
        // view's lifetime rather than the fragment's.
        registerUpdateReceiver();
        EventBus.getDefault().register(this);
        // Needs rootView assigned above, because setupToolViews looks up the tiles and badges from
        // it.
        setupToolViews();
        return this.rootView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Exceptions from the unregister calls are only printed, so unbinder.unbind still runs
        // afterwards.
        try {
            EventBus.getDefault().unregister(this);
            context.unregisterReceiver(updateReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
        unbinder.unbind();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WatermarksEvent event) {
        // Only hides the compress badge when the watermarks pref is false; this handler never
        // shows it.
        if(!UserInfoPrefs.getWatermarks(context)){
            compressProIv.setVisibility(View.GONE);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVipView(RefreshEvent event) {
        // The same VipGate test drives both badges, matching setupToolViews.
        boolean isCompress = VipGate.hasFeature(VipGate.getVCode(0), 0);
        compressProIv.setVisibility(isCompress ? View.VISIBLE : View.GONE);
        trimProIv.setVisibility(isCompress ? View.VISIBLE : View.GONE);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CompressBuyEvent event) {
        // Shows the compress badge when UserInfoPrefs.getCompressBuy is true and hides it
        // otherwise.
        compressProIv.setVisibility(UserInfoPrefs.getCompressBuy(context) ? View.VISIBLE : View.GONE);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VipBuySuccessEvent event) {
        // Acts only when the user is now VIP. The tool-ad row becomes INVISIBLE and keeps its
        // space, while the ad card becomes GONE.
        if (AdSwitchUtil.isVip(getContext())) {
            mToolAdItem.setVisibility(View.INVISIBLE);
            if (adCardView != null) {
                adCardView.setVisibility(View.GONE);
            }
        }
    }
    // Refreshes the ad card whenever the record list changes
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context broadcastContext, Intent intent) {
            // Null arguments and broadcasts with any other action are ignored.
            if (broadcastContext != null && intent != null) {
                String action = intent.getAction();
                if (action.equals("update_record_list")) {
                    updateAdVisibility(adCardView);
                }
            }
        }
    };
    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_record_list");
        this.context.registerReceiver(this.updateReceiver, intentFilter);
    }
    private void bindToolAd() {
        // Returns early when the views are not bound. VIP users and a null or empty
        // AdManager.toolAds both leave the row INVISIBLE rather than GONE.
        if (this.mToolAdItem == null) {
            return;
        }
        if (AdSwitchUtil.isVip(getContext())) {
            this.mToolAdItem.setVisibility(View.INVISIBLE);
            return;
        }
        List<AdItem> list = AdManager.toolAds;
        if (list == null || list.isEmpty()) {
            this.mToolAdItem.setVisibility(View.INVISIBLE);
            return;
        }
        // adIndex picks the ad and then moves on. With three tool ads, successive calls show
        // indexes 0, 1 and 2; adIndex then reaches 3 and is reset, and the next call shows index 0
        // again.
        AdItem adItem = AdManager.toolAds.get(this.adIndex);
        adItem.loadIcon(0, this.mToolAdIv);
        String title = adItem.getAdName();
        String description = adItem.getDescription();
        int type = adItem.getType();
        TextView textView = this.mToolAdNameTv;
        if (textView != null) {
            textView.setText(title);
        }
        TextView textView2 = this.mToolAdDescTv;
        if (textView2 != null) {
            textView2.setText(description);
        }
        adItem.registerView(this.mToolAdItem);               //registerView   mToolAdItem
        this.adIndex++;
        if (this.adIndex >= AdManager.toolAds.size()) {
            this.adIndex = 0;
        }
        this.mToolAdItem.setVisibility(View.VISIBLE);           //显示
        // The badge appears only for ads whose type is 1; for other types it is hidden but keeps
        // its space.
        this.mAdBadgeTv.setVisibility(type == 1 ? View.VISIBLE : View.INVISIBLE);
    }
}
