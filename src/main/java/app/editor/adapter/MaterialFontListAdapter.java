/*
 * Backs a list of font materials, some of which are native ad slots, and draws each font row with
 * a download button, a state icon and a progress pie that follow the font SDK's download state.
 * getView inflates a fresh row on every call and fills a new FontItemHolder. For fonts not yet
 * local, it registers that holder as the SDK's download listener, after removing the listener of
 * the holder tagged on the recycled view, and the SDK then updates the row through the holder's
 * callbacks. The download button starts or pauses a download through FontDownloadClickListener. In
 * list type 1, the state icon caches the font's typeface in the application-wide font map and
 * finishes the activity with the font's key as its result.
 */
package app.editor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.dravelor.recorder.editor.R;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.bean.FontStatus;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;
import com.xinmei365.fontsdk.download.DownloadInfo;
import com.xinmei365.fontsdk.download.DownloadListener;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdUtil;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.view.ProgressPieView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import analytics.AnalyticsTracker;

import app.ads.NativeAdHelper;
import app.util.Md5Util;

import ads.nativead.FacebookNativeAdManager;
import ads.nativead.NativeAdManager;
import materialads.AdManager;
import materialads.AdProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dradelor.videoeditor.database.MyFontEntity;

public class MaterialFontListAdapter extends BaseAdapter implements
        View.OnClickListener {
    /**
     * Used to inflate rows, build ad views, log analytics, report events, and set the result and
     * finish when a font is applied.
     */
    private Activity activity;
    /**
     * Backing list, indexed directly by adapter position; it is only appended to or cleared, never
     * replaced.
     */
    private ArrayList<Material> materialList = new ArrayList<>();

    /**
     * SDK singleton used by the click listener to pause downloads; other calls fetch
     * FontCenter.getInstance() again instead.
     */
    private FontCenter fontCenter;

    /**
     * Fetched on the first Facebook ad bind and reused afterwards, so every ad row shows the same
     * Facebook ad for the adapter's lifetime.
     */
    private NativeAd nativeAd = null;

    /**
     * Value 0 shows the finished icon for downloaded fonts and any other value shows the add icon;
     * only value 1 makes the state icon apply the font.
     */
    private int listType;

    public MaterialFontListAdapter(Activity activity, int listType) {
        this.activity = activity;
        fontCenter = FontCenter.getInstance();
        this.listType = listType;
    }

    /**
     * Null or empty input is ignored; this does not call notifyDataSetChanged, so the caller must
     * refresh the list itself.
     */
    public void addMaterials(ArrayList<Material> datas) {
        if (datas != null && datas.size() > 0) {
            materialList.addAll(datas);
        }
    }

    /**
     * Like addMaterials, this does not notify the list view.
     */
    public void clearMaterials() {
        materialList.clear();
    }

    /**
     * 绑定原生广告: 优先Facebook, 否则AdMob
     */
    public void bindNativeAd(RelativeLayout adLayout, NativeAdLayout fbNativeLayout, MediaView adCover, TextView adNameTxtView, TextView adPaperTxtView,
                             LinearLayout choicesContainer, TextView adInstallTxtView, Button adActionBtn) {
        // The slot is made visible first, and every branch that finds no ad hides it again, so a
        // row never shows an empty ad frame.
        adLayout.setVisibility(View.VISIBLE);
        adLayout.setBackgroundResource(R.color.white);
        AdManager.Companion adManager = AdManager.INSTANCE;
        // The Facebook manager wins whenever it reports loaded; Google is only tried when it is
        // not.
        if (adManager.getInstance().isLoaded()) {
            FacebookNativeAdManager fbNativeAdManager = adManager.getInstance();
            // Only the first bind pulls an ad from the manager; later binds reuse the stored one.
            if (nativeAd == null) {
                nativeAd = fbNativeAdManager.getNextAd();
            }
            if (nativeAd != null) {
                String placementId = fbNativeAdManager.getPlacementKey();
                AnalyticsTracker.forContext(activity).logAction("AD_MATERIAL_SHOW_SUCCESS", placementId);
                adInstallTxtView.setVisibility(View.VISIBLE);
                adActionBtn.setVisibility(View.GONE);
                adLayout.setBackgroundResource(R.color.color_facebook_ad_bg);
                // The title text comes from AdUtil, which combines the advertiser name, the
                // network label and the placement id.
                String showAdNametitle = AdUtil.showAdNametitle(activity, nativeAd.getAdvertiserName(), "facebook", fbNativeAdManager.getPlacementId());
                adNameTxtView.setText(showAdNametitle);

                nativeAd.getAdCoverImage();
                nativeAd.downloadMedia();
                adPaperTxtView.setText(nativeAd.getAdBodyText());
                adInstallTxtView.setText(nativeAd.getAdCallToAction());

                choicesContainer.setVisibility(View.VISIBLE);
                // Clearing first keeps repeated binds of the same container from stacking several
                // AdChoices views.
                choicesContainer.removeAllViews();
                AdChoicesView addAdChoices = new AdChoicesView(activity, nativeAd, true);
                choicesContainer.addView(addAdChoices);
                // Both the AdChoices container and the whole ad layout are registered as
                // clickable, with the cover as the media view.
                List<View> clickViewList = new ArrayList<>();
                clickViewList.add(choicesContainer);
                clickViewList.add(adLayout);
                nativeAd.registerViewForInteraction(adLayout, adCover, clickViewList);
            } else {
                adLayout.setVisibility(View.GONE);
            }
        } else {
            // Google fallback: the ad is drawn by NativeAdHelper.bindMusicAdView, and the row is
            // hidden when the manager is not loaded or returns no ad.
            AdProvider.Companion adProvider = AdProvider.INSTANCE;
            if (adProvider.getInstance().isLoaded()) {
                NativeAdManager googleAdManager = adProvider.getInstance();
                com.google.android.gms.ads.nativead.NativeAd gAd = googleAdManager.getNativeAd();
                if (gAd != null) {
                    String placementId = googleAdManager.getPlacementKey();
                    AnalyticsTracker.forContext(activity).logAction("AD_MATERIAL_SHOW_SUCCESS", placementId);
                    NativeAdHelper.bindMusicAdView(adLayout, gAd, placementId, googleAdManager.getPlacementId());
                } else {
                    adLayout.setVisibility(View.GONE);
                }
            } else {
                adLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Appends to the existing entries rather than replacing them, and notifies only when isReset
     * is true. Null or empty input does nothing, even with isReset set.
     */
    public void setMaterialList(ArrayList<Material> datas, boolean isReset) {
        if (datas != null && datas.size() > 0) {
            materialList.addAll(datas);
            Logger.debug("MaterialFontListAdapter", "setList() materialLst.size()" + materialList.size());

            if (isReset) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        return materialList.size();
    }

    @Override
    public Object getItem(int position) {
        return materialList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable across appends or clears.
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        // A material whose adType is 1 renders the ad slot; any other value renders the font row
        // from material.getFont().
        Material material = materialList.get(pos);
        Font font = material.getFont();
        FontItemHolder fontItemHolder = new FontItemHolder();
        // The old holder is read from the state icon's tag of the recycled view before that view
        // is discarded; recycling is used only to find the listener to unregister.
        FontItemHolder oldHolder = convertView == null ? null
                : (FontItemHolder) convertView.findViewById(R.id.iv_download_state_material_item).getTag();
        // A new row is inflated on every call, so holders are never reused and each bind works on
        // fresh views.
        convertView = View.inflate(activity, R.layout.adapter_font_list_item, null);

        // Material列表项(字体列表项和广告列表项)
        fontItemHolder.materialItem = (FrameLayout) convertView.findViewById(R.id.fl_material_material_item);
        fontItemHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
        fontItemHolder.downloadBtn = (Button) convertView.findViewById(R.id.btn_download_material_item);
        fontItemHolder.stateImage = (ImageView) convertView.findViewById(R.id.iv_download_state_material_item);
        fontItemHolder.stateImage.setOnClickListener(this);
        fontItemHolder.progressPie = (ProgressPieView) convertView.findViewById(R.id.progressPieView_material_item);
        //中间的进度,不显示图片
        fontItemHolder.progressPie.setShowImage(false);
        fontItemHolder.adItem = (RelativeLayout) convertView.findViewById(R.id.fl_ad_material_item);
        fontItemHolder.fbNativeLayout = convertView.findViewById(R.id.fb_native_layout);
        fontItemHolder.adChoices = convertView.findViewById(R.id.ad_choices);
        fontItemHolder.adCover = convertView.findViewById(R.id.iv_ad_cover_material_item);
        fontItemHolder.adName = convertView.findViewById(R.id.tv_ad_name_material_item);
        fontItemHolder.adPaper = convertView.findViewById(R.id.tv_ad_paper_material_item);
        fontItemHolder.adInstall = convertView.findViewById(R.id.btn_fb_install);
        fontItemHolder.adAction = convertView.findViewById(R.id.btn_ad_action_material_item);

        // 列表项数据渲染
        fontItemHolder.setFont(font);
        // The ad row hides the font part; bindNativeAd hides the ad frame itself when no ad is
        // available.
        if (material.getAdType() == 1) {
            // 样式渲染
            fontItemHolder.materialItem.setVisibility(View.GONE);
            // 广告渲染
            bindNativeAd(fontItemHolder.adItem, fontItemHolder.fbNativeLayout, fontItemHolder.adCover, fontItemHolder.adName, fontItemHolder.adPaper, fontItemHolder.adChoices, fontItemHolder.adInstall, fontItemHolder.adAction);
        } else {
            // 展示font列表项
            fontItemHolder.materialItem.setVisibility(View.VISIBLE);
            // 隐藏广告列表项
            fontItemHolder.adItem.setVisibility(View.GONE);
            applyPreviewTypeface(fontItemHolder, font, fontItemHolder.title);
            FontStatus status = font.getFontState();
            // 先移除旧的下载监听，下面按状态重新添加
            if (oldHolder != null) {
                FontCenter.getInstance().removeDownloadFontListener(oldHolder.getFont(), oldHolder);
            }
            fontItemHolder.setFont(font);
            // A local font needs no listener: the button and pie are hidden and only the finished
            // or add icon is shown, depending on listType.
            if (status == FontStatus.LOCAL) {
                // 字体状态变化布局:不下载,显示勾
                fontItemHolder.downloadBtn.setVisibility(View.GONE);
                fontItemHolder.stateImage.setVisibility(View.VISIBLE);
                if (0 == listType) {
                    //已下载
                    fontItemHolder.stateImage.setImageResource(R.drawable.ic_store_finish);
                } else {
                    //兼容已下载
                    fontItemHolder.stateImage.setImageResource(R.drawable.ic_store_add);
                }
                //进度的图片
                fontItemHolder.progressPie.setVisibility(View.GONE);
            } else {
                // 字体状态变化，添加监听器.
                FontCenter.getInstance().addDownloadFontListener(font, fontItemHolder);
                if (status == FontStatus.PREPARE || status == FontStatus.PROCESS) {
                    fontItemHolder.downloadBtn.setVisibility(View.VISIBLE);
                    // 下载中，不显示状态图片.
                    fontItemHolder.stateImage.setVisibility(View.GONE);
                    //进度的图片
                    fontItemHolder.progressPie.setVisibility(View.VISIBLE);
                    // The pie restarts at 0 because the real percent only arrives with the next
                    // processing callback.
                    fontItemHolder.progressPie.setProgress(0);
                } else if (status == FontStatus.PAUSE) {
                    fontItemHolder.downloadBtn.setVisibility(View.VISIBLE);
                    // 不下载，显示暂停.
                    fontItemHolder.stateImage.setVisibility(View.VISIBLE);
                    fontItemHolder.stateImage.setImageResource(R.drawable.ic_store_pause);
                    //进度的图片
                    fontItemHolder.progressPie.setVisibility(View.GONE);
                } else {
                    fontItemHolder.downloadBtn.setVisibility(View.VISIBLE);
                    // 不下载，显示下载.
                    fontItemHolder.stateImage.setVisibility(View.VISIBLE);
                    fontItemHolder.stateImage.setImageResource(R.drawable.ic_store_download);
                    fontItemHolder.progressPie.setVisibility(View.GONE);
                }
            }
            // The tag lets onClick and the next getView for a recycled view find this holder from
            // the state icon.
            fontItemHolder.stateImage.setTag(fontItemHolder);
            // 为某一个字体绑定一个点击监听事件.
            FontDownloadClickListener listener = new FontDownloadClickListener(
                    fontItemHolder, font, status);
            fontItemHolder.downloadBtn.setOnClickListener(listener);

            String title = font.getFontName();
            // 设置字体名称.
            fontItemHolder.title.setText("" + title);
        }

        return convertView;
    }

    /**
     * 显示预览字体.
     *
     * @param holder holder容器.
     * @param font   需要预览的字体.
     * @param title  显示预览字体的文本.
     */
    protected void applyPreviewTypeface(final FontItemHolder holder,
                                        final Font font, final TextView title) {
        // Local fonts load their preview from the Font itself and only apply it when the returned
        // id matches this font; other fonts go through FontCenter and apply any non-null typeface.
        // Failures are ignored in both paths, so the title keeps its default typeface.
        if (font.isLocalFont()) {
            // 显示字体预览
            font.getPreviewTypeface(new FontTypefaceCallBack() {

                @Override
                public void onFailure(FailureInfo failureInfo) {
                }

                @Override
                public void onSuccess(String fontId, Typeface typeFace) {
                    if (typeFace != null && font.getFontIdNo().equals(fontId)) {
                        title.setTypeface(typeFace);
                    }
                }

            });
        } else {
            FontCenter.getInstance().getPreviewTypeface(font, new FontTypefaceCallBack() {

                @Override
                public void onFailure(FailureInfo failureInfo) {
                }

                @Override
                public void onSuccess(String fontId, Typeface typeFace) {
                    if (typeFace != null) {
                        title.setTypeface(typeFace);
                    }
                }
            });
        }
    }

    /**
     * Each font row gets its own instance, bound to that row's holder, font and bound status.
     */
    class FontDownloadClickListener implements View.OnClickListener {
        FontItemHolder holder;

        Font font;

        FontStatus fontState;

        public FontDownloadClickListener(FontItemHolder holder, Font font,
                                         FontStatus fontState) {
            this.holder = holder;
            this.font = font;
            this.fontState = fontState;
        }

        @Override
        public void onClick(View v) {
            // fontState is captured when the row is bound and only set to PAUSE by a pause click, so after a click
            // starts a download, a later click can only tell the download is running by checking
            // whether progressPie is visible (next branch).
            if (v == holder.downloadBtn) {// 从下载状态点击.
                // Example: a row bound as PROCESS. The first click pauses the download and stores
                // PAUSE, so the next click falls through to the later branches.
                if (fontState == FontStatus.PREPARE
                        || fontState == FontStatus.PROCESS) {
                    fontCenter.pauseDownloadFont(font);
                    fontState = FontStatus.PAUSE;
                    holder.downloadBtn.setVisibility(View.VISIBLE);
                    //显示暂停的图片
                    holder.stateImage.setVisibility(View.VISIBLE);
                    holder.stateImage.setImageResource(R.drawable.ic_store_pause);
                    //进度的图片
                    holder.progressPie.setVisibility(View.GONE);
                } else if (holder.progressPie.getVisibility() == View.VISIBLE) {
                    fontCenter.pauseDownloadFont(font);
                    holder.downloadBtn.setVisibility(View.VISIBLE);
                    //显示暂停的图片
                    holder.stateImage.setVisibility(View.VISIBLE);
                    holder.stateImage.setImageResource(R.drawable.ic_store_pause);
                    //进度的图片
                    holder.progressPie.setVisibility(View.GONE);
                } else {
                    holder.downloadBtn.setVisibility(View.VISIBLE);
                    //开始下载，不显示图片
                    holder.stateImage.setVisibility(View.GONE);
                    //进度的图片
                    holder.progressPie.setVisibility(View.VISIBLE);
                    holder.progressPie.setProgress(0);
                    FontCenter.getInstance().downloadFont(font, holder);
                }
            }
        }
    }

    /**
     * Holds one row's views and its font, and as the SDK's download listener, each callback sets
     * the button, icon and pie to match the reported state.
     */
    class FontItemHolder implements DownloadListener {

        public FrameLayout materialItem;
        public TextView title;
        public Button downloadBtn;
        public ImageView stateImage;
        public ProgressPieView progressPie;
        public RelativeLayout adItem;
        public NativeAdLayout fbNativeLayout;
        public LinearLayout adChoices;
        public MediaView adCover;
        public TextView adName;
        public TextView adPaper;
        public TextView adInstall;
        public Button adAction;
        /**
         * The font this holder was registered for; getView uses it to unregister the holder when
         * its row is replaced.
         */
        public Font font;

        public Font getFont() {
            return font;
        }

        public void setFont(Font font) {
            this.font = font;
        }

        @Override
        public void failed(DownloadInfo info, int code) {
            // A failed download returns the row to the plain download icon, so a later click can
            // start it again.
            downloadBtn.setVisibility(View.VISIBLE);
            stateImage.setVisibility(View.VISIBLE);
            stateImage.setImageResource(R.drawable.ic_store_download);
            progressPie.setVisibility(View.GONE);
        }

        @Override
        public void canceled(DownloadInfo info) {
        }

        @Override
        public void paused(DownloadInfo info) {
            downloadBtn.setVisibility(View.VISIBLE);
            stateImage.setVisibility(View.VISIBLE);
            stateImage.setImageResource(R.drawable.ic_store_pause);
            progressPie.setVisibility(View.GONE);
        }

        @Override
        public void prepared(DownloadInfo info) {
            downloadBtn.setVisibility(View.VISIBLE);
            stateImage.setVisibility(View.GONE);
            //进度的图片
            progressPie.setVisibility(View.VISIBLE);
            progressPie.setProgress(0);
        }

        @Override
        public void processing(DownloadInfo info) {
            // The SDK's percent is passed straight to the pie.
            int percent = info.getPercent();
            downloadBtn.setVisibility(View.VISIBLE);
            stateImage.setVisibility(View.GONE);
            //进度的图片
            progressPie.setVisibility(View.VISIBLE);
            progressPie.setProgress(percent);
        }

        @Override
        public void successed(DownloadInfo info) {
            // Two separate analytics events are reported for each successful download.
            WindowHelper.reportEvent(activity, "UBA_FONTS_DOWNLOAD_SUCCESS");
            WindowHelper.reportEvent(activity, "DOWNLOAD_MATERIAL_FONT_SUCCESS");
            // The final display matches a LOCAL row at bind time, including the listType choice of
            // icon.
            downloadBtn.setVisibility(View.GONE);
            stateImage.setVisibility(View.VISIBLE);
            if (0 == listType) {
                //已下载
                stateImage.setImageResource(R.drawable.ic_store_finish);
            } else {
                //兼容已下载
                stateImage.setImageResource(R.drawable.ic_store_add);
            }
            //进度的图片
            progressPie.setVisibility(View.GONE);
        }

        @Override
        public void waited(DownloadInfo info) {
            // A waiting download looks the same as a prepared one: the pie is shown at 0.
            downloadBtn.setVisibility(View.VISIBLE);
            stateImage.setVisibility(View.GONE);
            //进度的图片
            progressPie.setVisibility(View.VISIBLE);
            progressPie.setProgress(0);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the state icon is handled here, and only in list type 1; any other type ignores the
        // click.
        if (v.getId() == R.id.iv_download_state_material_item) {
            if (listType == 1) {
                FontItemHolder mHolder = (FontItemHolder) v.getTag();
                // The download button is shown only while the font is not yet downloaded.
                if (mHolder.downloadBtn.getVisibility() == View.VISIBLE) {
                    return;
                }
                // The MD5 of the local path keys the application font map and is also the id
                // returned to the caller.
                String key = Md5Util.md5(mHolder.getFont().getFontLocalPath());
                Map<String, MyFontEntity> fontEntries = VideoEditorApplication.fontMap;
                // A null map skips caching, and an existing entry is kept as is; the activity
                // still finishes in both cases.
                if (fontEntries != null && !fontEntries.containsKey(key)) {
                    final String fontName = mHolder.getFont().getFontName();
                    try {
                        // If loading fails or throws, the key is still stored with the default
                        // typeface and the font name.
                        mHolder.getFont().getTypeface(new FontTypefaceCallBack() {
                            @Override
                            public void onFailure(FailureInfo failureInfo) {
                                VideoEditorApplication.fontMap.put(key, new MyFontEntity(Typeface.DEFAULT, fontName));
                            }

                            @Override
                            public void onSuccess(String s, Typeface typeface) {
                                VideoEditorApplication.fontMap.put(key, new MyFontEntity(typeface, fontName));
                            }
                        });
                    } catch (Exception e) {
                        VideoEditorApplication.fontMap.put(key, new MyFontEntity(Typeface.DEFAULT, fontName));
                        e.printStackTrace();
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("apply_new_material_id",
                        Md5Util.md5(mHolder.getFont().getFontLocalPath()));
                // The caller receives result code 12 with the font's key under
                // "apply_new_material_id".
                activity.setResult(12, intent);
                activity.finish();
            }
        }
    }
}
