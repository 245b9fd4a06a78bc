/*
 * Backs a two-column grid of downloadable FX materials, where some rows are native ads filled by
 * the Facebook ad library or, failing that, by AdMob. getView builds or reuses a row, reads each
 * material's download code from the application's progress map and site-info table, and sets the
 * icon, button and progress pie to match. Button taps come back to onClick through the ViewHolder
 * stored as each view's tag. onClick then checks the pro gate and starts, pauses, resumes or
 * updates the download. New downloads go through a background thread that only posts a message to
 * downloadHandler, which calls startDownload and moves the row into the downloading look.
 */
package app.editor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.gson.Gson;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ThemeVideoPriviewDialogActivity;
import com.obsavel.videoeditor.ads.AdUtil;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.DensityUtil;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.view.ProgressPieView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import analytics.AnalyticsTracker;
import app.audiomix.FileManager;
import app.database.EffectStore;
import app.download.DownloadManager;
import app.permission.VipGate;
import app.util.ImageLoaderUtil;
import app.util.NetworkUtil;
import ads.nativead.FacebookNativeAdManager;
import vip.ActivityUtils;
import billing.ProMaterialStore;
import materialads.AdManager;
import materialads.AdProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import android.widget.Toast;

/**
 * Adapter for the FX material store list; also shows native ad items.
 */
public class MaterialFxAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Download reminder message from push 
	 */
	private Boolean fromPushMessage = false;
	/**
	 * Context application environment
	 */
	private Context context;
	/**
	 * Inflater for the list items
	 */
	private LayoutInflater inflater;
	/**
	 * All data source for the list
	 */
	private ArrayList<Material> materials;
	/**
	 * Holder of the item that was clicked last
	 */
	private ViewHolder holder;

	/**
	 * Layout Parameters
	 */
	private RelativeLayout.LayoutParams layoutParams;
	/**
	 * Filled by the first successful getNextAd call and kept from then on, so every ad row bound
	 * afterwards shows and registers this same ad object.
	 */
	private NativeAd facebookAd = null;

	/**
	 * Appends a page of materials and redraws; a null page is ignored with no redraw.
	 */
	public void addMaterials(ArrayList<Material> materialsTmp) {
		if (materialsTmp == null) {
			return;
		}
		// The constructor always creates the list, so this branch only runs if materials has been
		// set to null elsewhere; it then takes the caller's list object itself rather than a copy.
		if (materials == null) {
			materials = materialsTmp;
			this.notifyDataSetChanged();
			return;
		}

		materials.addAll(materialsTmp);
		Logger.error("MaterialFxAdapter",
				"setList() materialLst.size()" + materials.size());
		this.notifyDataSetChanged();
	}

	/**
	 * A null data source counts as an empty list, so the grid shows no rows instead of failing.
	 */
	@Override
	public int getCount() {
		if (materials != null) {
			return materials.size();
		} else {
			return 0;
		}

	}

	/**
	 * The position comes from the list view and must lie within the current size; there is no
	 * range check here.
	 */
	@Override
	public Material getItem(int arg0) {
		return materials.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Appends the incoming materials to the data source, refreshing the list
	 * when asked to
	 * 
	 * @param list
	 */
	public void addList(ArrayList<Material> list, boolean isRefresh) {
		// Needs materials to be non-null and skips null or empty input. With isRefresh false the
		// rows are added but the grid is not told, so the caller must call notifyDataSetChanged
		// itself before the new rows appear.
		if (list != null && list.size() > 0) {
			materials.addAll(list);
			Logger.error("MaterialFxAdapter",
					"setList() materialLst.size()" + materials.size());
			if (isRefresh) {
				this.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The mode passed here decides whether finished rows show the finish icon (0) or the add icon,
	 * and whether tapping the state icon returns the material id to the calling activity (1). The
	 * store is kept to record that a material has been seen.
	 */
	public MaterialFxAdapter(Context context,
							 Boolean fromPushMessage, int mode, EffectStore proMaterialStore) {
		this.context = context;
		this.mode = mode;
		inflater = LayoutInflater.from(context);
		materials = new ArrayList<Material>();
		// Sets up image display options with the loading background as placeholder before any row
		// loads a cover.
		ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg, true, true,true);
		this.fromPushMessage = fromPushMessage;
		this.callback = proMaterialStore;
	}

	/**
	 * A reused row may hold another material's state, so every branch below sets the visibility of
	 * each view it owns instead of relying on earlier values.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Views are looked up and click listeners attached only when a row is first inflated;
		// recycled rows get their ViewHolder back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.material_theme_fx_listview_item, parent, false);
			viewHolder.itemContainer = (LinearLayout) convertView.findViewById(R.id.ll_material_theme_fx_sticker_item);

			viewHolder.materialCard = (CardView) convertView.findViewById(R.id.fl_material_material_item);
			RelativeLayout itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_material_material_item);
			viewHolder.adLayout = (RelativeLayout) convertView.findViewById(R.id.ad_rl_material_material_item);

			viewHolder.previewFrame = (FrameLayout) convertView.findViewById(R.id.fl_preview_material_item);
			viewHolder.adPreviewFrame = (FrameLayout) convertView.findViewById(R.id.ad_fl_preview_material_item);


			// Facebook Ad Native
			viewHolder.fbAdLayout = (NativeAdLayout) convertView.findViewById(R.id.ad_cd_material_item);
			viewHolder.coverImage = (ImageView) convertView.findViewById(R.id.iv_cover_material_item);
			viewHolder.fbCoverView = (com.facebook.ads.MediaView) convertView.findViewById(R.id.ad_iv_cover_material_item);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name_material_item);
			viewHolder.adNameText = (TextView) convertView.findViewById(R.id.ad_tv_name_material_item);
			viewHolder.downloadButton = (Button) convertView.findViewById(R.id.btn_download_material_item);
			viewHolder.downloadButton.setOnClickListener(this);
			viewHolder.adDownloadIcon = (ImageView) convertView.findViewById(R.id.iv_download_ad_material_item);
			viewHolder.fbInstallText = (TextView) convertView.findViewById(R.id.btn_fb_install);
			viewHolder.stateIcon = (ImageView) convertView.findViewById(R.id.iv_download_state_material_item);
			viewHolder.stateIcon.setOnClickListener(this);

			viewHolder.newIcon = (ImageView) convertView.findViewById(R.id.iv_new_material_item);
			viewHolder.progressView = (ProgressPieView) convertView.findViewById(R.id.progressPieView_material_item);
			viewHolder.progressView.setShowImage(false);
			viewHolder.previewButton = (Button) convertView.findViewById(R.id.btn_preview_material_item);
			viewHolder.previewButton.setOnClickListener(this);

			viewHolder.admobContainer = (FrameLayout) convertView.findViewById(R.id.admobContainer);

			// Get the total width of the screen
			int fullWidth = VideoEditorApplication.getScreenSize(context, true);
			// Two columns share the screen width after removing 26 dp of total spacing.
			int horizontalSpacing = DensityUtil.dip2px(context, 26);
			// For example, a 1080 px screen at density 3 gives 78 px of spacing and (1080 - 78) /
			// 2 = 501 px per item, with integer division dropping any half pixel.
			int itemWidth = (fullWidth - horizontalSpacing) / 2;
			// The row is square plus room for the name text, which is the resource's dp value plus
			// 10 dp.
			int gridMaterialtextheight = context.getResources().getInteger(R.integer.material_grid_text_height)+10;
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(itemWidth, itemWidth
					+ DensityUtil.dip2px(context, gridMaterialtextheight));
			viewHolder.itemContainer.setLayoutParams(layoutParams);
			int margin2 = context.getResources().getInteger(R.integer.material_grid_margin2);
			margin2 = DensityUtil.dip2px(context,margin2);
			// The preview square is the item width minus margin2 on each side. It is kept in a
			// field because inflateAdmobAd reuses it, so at least one row must have been inflated
			// before an AdMob ad is bound.
			this.layoutParams = new RelativeLayout.LayoutParams(itemWidth - margin2
					* 2, itemWidth - margin2 * 2);
			viewHolder.previewFrame.setLayoutParams(this.layoutParams);
			viewHolder.adPreviewFrame.setLayoutParams(this.layoutParams);

			// Facebook Ad Native
			viewHolder.adTitleText = (TextView) convertView.findViewById(R.id.tv_ad_material_name);
			viewHolder.adChoices = (LinearLayout) convertView.findViewById(R.id.ad_choices);
			viewHolder.adProgressFrame = (FrameLayout) convertView.findViewById(R.id.ad_fl_progressbtn_material_item);
			viewHolder.fbAdFrame = (FrameLayout) convertView.findViewById(R.id.ad_facebook_material_item);
			viewHolder.fbButtonText = (TextView) convertView.findViewById(R.id.btn_facebook_install);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null material leaves the row as it was, whether freshly inflated or recycled.
		Material material = getItem(position);
		if (material != null) {
			// Ad type 1 marks an ad slot. The material card is hidden and the ad layout is filled
			// instead, so none of the download views are used.
			if(material.getAdType() == 1){
				viewHolder.materialCard.setVisibility(View.GONE);

				viewHolder.fbAdLayout.setVisibility(View.VISIBLE);
				bindAdViews(viewHolder.fbAdLayout, viewHolder.adLayout, viewHolder.admobContainer, viewHolder.fbCoverView, viewHolder.adTitleText, viewHolder.adNameText, viewHolder.adChoices, viewHolder.fbInstallText, viewHolder.adDownloadIcon, viewHolder.fbAdFrame, viewHolder.fbButtonText, viewHolder.adProgressFrame);
			}else {
				viewHolder.materialCard.setVisibility(View.VISIBLE);
				viewHolder.fbAdLayout.setVisibility(View.GONE);
				viewHolder.nameText.setText(material.getMaterial_name());
				viewHolder.iconUrl = material.getMaterial_icon();

				// Badge: pro, free, hot or new
				boolean isPro = VipGate.hasFeature(VipGate.getVCode(0),8);
				// The badge order is pro, then free, then hot, then new; only the first that
				// applies is shown. The pro badge also requires the VipGate check, so without it a
				// pro item falls through to the other badges.
				if (isPro && material.getIs_pro() == 1) {
					viewHolder.newIcon.setImageResource(R.drawable.bg_store_pro);
					viewHolder.newIcon.setVisibility(View.VISIBLE);
				} else if (material.getIs_free() == 1) {
					viewHolder.newIcon
							.setImageResource(R.drawable.bg_store_freetip);
					viewHolder.newIcon.setVisibility(View.VISIBLE);
				} else if (material.getIs_hot() == 1) {
					viewHolder.newIcon
							.setImageResource(R.drawable.bg_store_hottip);
					viewHolder.newIcon.setVisibility(View.VISIBLE);
				} else if (material.getIs_new() == 1) {
					viewHolder.newIcon
							.setImageResource(R.drawable.bg_store_newtip);
					viewHolder.newIcon.setVisibility(View.VISIBLE);
				} else {
					viewHolder.newIcon.setVisibility(View.GONE);
				}

				// The row's icon URL is kept in the holder and loaded into the cover with the
				// loading background as placeholder.
				VideoEditorApplication.getInstance().displayImage(
						viewHolder.iconUrl, viewHolder.coverImage, R.drawable.ic_load_bg);
				viewHolder.state = 0;
				int i = 0;
				// The progress map is keyed by the material id as a string. No entry counts as
				// code 0, not downloaded.
				if (VideoEditorApplication.getInstance().getDownloadProgressMap()
						.get("" + material.getId()) != null) {
					i = VideoEditorApplication.getInstance().getDownloadProgressMap()
							.get("" + material.getId());
					Logger.error("MaterialFxAdapter", "not null" + "   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + i);
				}else{
					Logger.error("MaterialFxAdapter", "null" + "   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + 0);
				}
				// The code picks the row's look: 0 not downloaded, 1 downloading, 2 or 3 finished,
				// 4 update available, 5 paused. Any other value is treated like 3. The code is
				// copied into holder.state so onClick knows what a tap should do.
				switch (i) {
					case 0:
						viewHolder.downloadButton.setVisibility(View.VISIBLE);
						viewHolder.stateIcon.setVisibility(View.VISIBLE);
						viewHolder.stateIcon
								.setImageResource(R.drawable.ic_store_download);
						viewHolder.progressView.setVisibility(View.GONE);
						viewHolder.state = 0;
						break;
					case 1:
						// A downloading entry whose site-info task has state 6 is shown with the
						// pause icon and no progress pie. holder.state is left at 0 in that case,
						// and onClick checks for state 6 first to resume it.
						if (VideoEditorApplication.getInstance().siteInfoTable
									.get("" + material.getId()) == null||VideoEditorApplication.getInstance().siteInfoTable
										.get("" + material.getId()).state!=6) {
							viewHolder.downloadButton.setVisibility(View.VISIBLE);
							viewHolder.stateIcon.setVisibility(View.GONE);
							viewHolder.state = 1;
							viewHolder.progressView
									.setVisibility(View.VISIBLE);
							SiteInfoBean bean = VideoEditorApplication
									.getInstance().siteInfoTable.get(""
											+ material.getId());
							// A missing bean or a zero file size shows 0% instead of dividing by
							// zero.
							if(bean!=null&&bean.fileSize!=0){
								File temporaryF = new File(bean.sFilePath + File.separator
										+ bean.sFileName);
								// The partial file's length is used when the file exists, else the
								// bean's recorded length. For example, 3,456,789 of 10,000,000
								// bytes gives 345.68, floored to 345, and the integer division by
								// 10 gives 34%.
								int percentage = (int) Math.floor((float) (temporaryF.exists() ? temporaryF
										.length() : bean.downloadLength)
										/ (float) bean.fileSize * 1000.0F) / 10;
								viewHolder.progressView.setProgress(percentage);
							}else {
								viewHolder.progressView.setProgress(0);
							}
						}else {
							Logger.error("MaterialFxAdapter", "taskList state=6");
							viewHolder.downloadButton.setVisibility(View.VISIBLE);
							viewHolder.stateIcon.setVisibility(View.VISIBLE);
							viewHolder.progressView.setVisibility(View.GONE);
							viewHolder.stateIcon
									.setImageResource(R.drawable.ic_store_pause);
						}
						break;
					// Code 2 hides the download button; the icon depends on mode, the finish tick
					// in mode 0 and the add icon otherwise.
					case 2:
						viewHolder.state = 2;
						viewHolder.downloadButton.setVisibility(View.GONE);
						viewHolder.stateIcon.setVisibility(View.VISIBLE);
						if(MaterialFxAdapter.this.mode==0){
							viewHolder.stateIcon
									.setImageResource(R.drawable.ic_store_finish);
						}else {
							viewHolder.stateIcon
									.setImageResource(R.drawable.ic_store_add);
						}
						viewHolder.progressView.setVisibility(View.GONE);
						break;
					// Code 3 looks the same as code 2 but leaves holder.state at 3, which also
					// keeps onClick from resuming a state-6 task for this row.
					case 3:
						viewHolder.state = 3;
						viewHolder.stateIcon.setVisibility(View.VISIBLE);
						if(MaterialFxAdapter.this.mode==0){
							viewHolder.stateIcon
									.setImageResource(R.drawable.ic_store_finish);
						}else {
							viewHolder.stateIcon
									.setImageResource(R.drawable.ic_store_add);
						}
						viewHolder.downloadButton.setVisibility(View.GONE);
						viewHolder.progressView.setVisibility(View.GONE);

						break;
					// Code 4 shows the download icon and button again, so the tap goes through the
					// update path in onClick and passes the installed version code.
					case 4:
						viewHolder.state = 4;
						viewHolder.progressView.setVisibility(View.GONE);
						viewHolder.stateIcon.setVisibility(View.VISIBLE);
						viewHolder.stateIcon
								.setImageResource(R.drawable.ic_store_download);
						viewHolder.downloadButton.setVisibility(View.VISIBLE);

						break;
					// Code 5 is paused; a tap resumes it from the stored site info.
					case 5:
						viewHolder.stateIcon.setVisibility(View.VISIBLE);
						viewHolder.stateIcon
								.setImageResource(R.drawable.ic_store_pause);
						viewHolder.downloadButton.setVisibility(View.VISIBLE);
						viewHolder.state = 5;
						viewHolder.progressView.setVisibility(View.GONE);
						break;
					// Unknown codes are shown as finished and recorded as 3.
					default:
						viewHolder.state = 3;
						viewHolder.stateIcon.setVisibility(View.VISIBLE);
						if(MaterialFxAdapter.this.mode==0){
							viewHolder.stateIcon
									.setImageResource(R.drawable.ic_store_finish);
						}else {
							viewHolder.stateIcon
									.setImageResource(R.drawable.ic_store_add);
						}
						viewHolder.downloadButton.setVisibility(View.GONE);
						viewHolder.progressView.setVisibility(View.GONE);
						break;
				}
				// The holder is attached to the clickable views so onClick can find the row's
				// material and state. The state icon gets the string "play" plus the id instead,
				// which onClick parses back into the id; the badge and progress pie get id-based
				// tags too.
				viewHolder.item = material;
				viewHolder.coverImage.setTag(viewHolder);
				viewHolder.downloadButton.setTag(viewHolder);
				viewHolder.previewButton.setTag(viewHolder);
				viewHolder.stateIcon.setTag("play" + material.getId());
				viewHolder.newIcon.setTag("new_material" + material.getId());
				viewHolder.progressView.setTag("process" + material.getId());
				convertView.setTag(viewHolder);
			}
		}
		return convertView;
	}

	/**
	 * Removes all materials from the data source
	 */
	public void clear() {
		// Does not redraw the grid; callers must notify the adapter themselves.
		materials.clear();
	}

	// Facebook Native, falling back to AdMob
	public void bindAdViews(NativeAdLayout fbAdLayout, RelativeLayout adLayout, FrameLayout admobContainer, com.facebook.ads.MediaView fbCoverView, TextView adTitleText, TextView adNameText, LinearLayout adChoices, TextView fbInstallText, ImageView adDownloadIcon, FrameLayout fbAdFrame, TextView fbButtonText, FrameLayout adProgressFrame) {
		// The Facebook manager is tried first and AdMob only when it has nothing loaded. Each
		// successful show is logged with the provider's placement key, and a provider that is
		// loaded but returns no ad hides its own container.
		fbAdLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
		AdManager.Companion adManager = AdManager.Companion;
		if (adManager.getInstance().isLoaded()) {
			FacebookNativeAdManager ad = adManager.getInstance();
			fbAdLayout.setVisibility(View.VISIBLE);
			admobContainer.setVisibility(View.GONE);
			// The adapter fetches an ad only once and reuses it for later ad rows rather than
			// taking a new one each time.
			if(facebookAd == null){
				facebookAd = ad.getNextAd();
			}
			if(facebookAd != null){
				String adPlacementKey = ad.getPlacementKey();
				AnalyticsTracker.forContext(context)
						.logAction("AD_MATERIAL_SHOW_SUCCESS", adPlacementKey);

				fbInstallText.setVisibility(View.VISIBLE);
				adDownloadIcon.setVisibility(View.GONE);
				adProgressFrame.setVisibility(View.GONE);
				fbAdFrame.setVisibility(View.VISIBLE);

				fbAdLayout.setBackgroundResource(R.color.color_facebook_ad_bg);

				// Setting the Text
				adTitleText.setText(AdUtil.showAdNametitle(context,
						facebookAd.getAdvertiserName(), "facebook", ad.getPlacementId()));
				// Cover image
				facebookAd.getAdCoverImage();
				// Download and display the cover image.
				facebookAd.downloadMedia();

				adNameText.setVisibility(View.GONE);
				fbButtonText.setText(facebookAd.getAdBodyText());
				fbInstallText.setText(facebookAd.getAdCallToAction());

				adChoices.setVisibility(View.VISIBLE);
				// The container is cleared before the options view is added, so a recycled row
				// holds only one of them.
				adChoices.removeAllViews();
				// Add the AdOptionsView
				AdOptionsView adOptionsView = new AdOptionsView(context, facebookAd, fbAdLayout);
				adChoices.addView(adOptionsView, 0);

				// Registering a touch view-facebook advertising
				List<View> clickableViews = new ArrayList<>();
				// Both the choices strip and the whole ad layout are registered as clickable, with
				// the cover media view as the ad's media.
				clickableViews.add(adChoices);
				clickableViews.add(fbAdLayout);
				facebookAd.registerViewForInteraction(fbAdLayout, fbCoverView, clickableViews);

			} else {
				fbAdLayout.setVisibility(View.GONE);
			}
		} else {
			// The Facebook layout is hidden here so a recycled row does not keep an older Facebook
			// ad visible.
			AdProvider.Companion adProvider = AdProvider.Companion;
			if(adProvider.getInstance().isLoaded()) {
				fbAdLayout.setVisibility(View.GONE);
				admobContainer.setVisibility(View.VISIBLE);
				com.google.android.gms.ads.nativead.NativeAd mUnifiedNativeAd = adProvider.getInstance().getNativeAd();
				if(mUnifiedNativeAd != null){
					String adPlacementKey = adProvider.getInstance().getPlacementKey();
					AnalyticsTracker.forContext(context)
							.logAction("AD_MATERIAL_SHOW_SUCCESS", adPlacementKey);

					inflateAdmobAd(admobContainer, mUnifiedNativeAd, adPlacementKey, adProvider.getInstance().getAdUnitId());
				}else {
					admobContainer.setVisibility(View.GONE);
				}
			}else {
				// With neither provider loaded, the ad row shows both containers hidden and stays
				// blank.
				fbAdLayout.setVisibility(View.GONE);
				admobContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Inflates a fresh AdMob layout on each call and maps its views onto the ad: the headline goes
	 * into the name field, the body into the item text, the download icon acts as the call to
	 * action and the cover as media.
	 */
	private void inflateAdmobAd(FrameLayout admobContainer, com.google.android.gms.ads.nativead.NativeAd nativeAd, String adProviderKey, String adPlacementId) {
		// Inflate the ad item layout
		View adView = LayoutInflater.from(context)
				.inflate(R.layout.admob_install_native_material_list_fx, null);
		// AdMob Ad main body
		NativeAdView nativeAdView = (NativeAdView) adView.findViewById(R.id.admobUnifiedNativeAdView);
		View frame = nativeAdView.findViewById(R.id.ad_fl_preview_material_item);
		// Uses the preview size computed in getView so the ad's preview matches the material
		// squares.
		frame.setLayoutParams(layoutParams);

		// The close icon does not just dismiss the ad; it opens the purchase screen with the
		// "float_ad" source.
		nativeAdView.findViewById(R.id.closeIv).setOnClickListener(MaterialFxAdapter::onCloseAdClick);

		// A null ad leaves the container's previous content in place, since nothing is removed or
		// added.
		if(nativeAd != null){
			// AdMobView Set up
			nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.tv_ad_material_name));
			nativeAdView.setBodyView(nativeAdView.findViewById(R.id.tv_name_material_item));

			((TextView) nativeAdView.getHeadlineView()).setText(AdUtil.showAdNametitle(context,
					"" + nativeAd.getHeadline(), adProviderKey, adPlacementId));

			if (nativeAdView.getBodyView() != null){
				String adBody = nativeAd.getBody();
				((TextView) nativeAdView.getBodyView()).setText(adBody);
			}

			// The call-to-action and media views must be assigned before setNativeAd so the
			// library wires their clicks and media. The container is then emptied and given only
			// this new view.
			nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.iv_download_ad_material_item));
			nativeAdView.setMediaView(nativeAdView.findViewById(R.id.iv_cover_material_item));
			// AdMobView Populates native ad object
			nativeAdView.setNativeAd(nativeAd);
			//Empty AdMob Ad Layout
			admobContainer.removeAllViews();
			// Native ad
			admobContainer.addView(adView);
		}
	}

	/**
	 * Static so it can be passed as a method reference; the context comes from the tapped view.
	 */
	private static void onCloseAdClick(View it) {
		ProMaterialStore.showPurchase(it.getContext(), "float_ad");
	}

	/**
	 * One per inflated row, stored as the row's tag and on its buttons. Its item and state are
	 * overwritten every time the row is rebound to another position.
	 */
	public class ViewHolder {
		public String iconUrl;
		public Material item;
		/**
		 * Holds the same download code as the progress map, 0 to 5, set in getView and changed by
		 * onClick and the handler.
		 */
		public int state = 0;
		public LinearLayout itemContainer;
		public CardView materialCard;
		public RelativeLayout adLayout;
		public FrameLayout previewFrame;
		public FrameLayout adPreviewFrame;
		public Button previewButton;
		public ImageView coverImage;
		public TextView nameText;

		public Button downloadButton;
		public ImageView stateIcon;
		public ProgressPieView progressView;
		public ImageView newIcon;
		public FrameLayout admobContainer;

		public NativeAdLayout fbAdLayout;

		public ImageView adDownloadIcon;
		public LinearLayout adChoices;

		public TextView adNameText;

		private TextView adTitleText;

		// Facebook Native
		private TextView fbButtonText;
		public TextView fbInstallText;

		private FrameLayout fbAdFrame;

		public FrameLayout adProgressFrame;
		public com.facebook.ads.MediaView fbCoverView;
	}

	/**
	 * The handler reads the holder carried by the message, so it acts on the row that was
	 * clicked when the message was sent.
	 */
	private Handler downloadHandler = new Handler() {
		// Runs on the thread that created the adapter, so the view changes below are made on that
		// thread even though the message is sent from a worker thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					final ViewHolder holder = (ViewHolder) msg.obj;
					Logger.info("MaterialFxAdapter","msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
					Logger.info("MaterialFxAdapter","holder1.state" + holder.state);
					// The holder's state at the time of handling is passed as the previous state,
					// so a row in state 4 starts an update, marked by the stored old version code.
					if (startDownload(holder.item, holder.item.getMaterial_name(),
							holder.state, msg.getData().getInt("oldVerCode", 0))) {
						//add the report which is from push
						if(MaterialFxAdapter.this.fromPushMessage) {
							WindowHelper.reportEvent(MaterialFxAdapter.this.context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
						}
						// Only an accepted download switches the row to code 1 with an empty pie;
						// on refusal the row keeps its old look.
						holder.state = 1;
						holder.stateIcon.setVisibility(View.GONE);
						holder.progressView.setVisibility(View.VISIBLE);
						holder.progressView.setProgress(0);
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * List mode; in mode 1 a tap on the state icon returns the material to the caller
	 */
	private int mode;
	/**
	 * Used only to record that a new material has been seen once its badge is cleared.
	 */
	private final EffectStore callback;

	/**
	 * All row buttons share this listener; the holder or id tag set in getView tells which row was
	 * tapped.
	 */
	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
			case R.id.iv_download_state_material_item:
				String tag = (String) paramView.getTag();
				// The tag is "play" plus the id, so dropping the first four characters leaves the
				// id; for example "play123" gives 123.
				int applyMaterialId = Integer.parseInt(tag.substring(4));
				// In mode 1 the activity closes with result code 10 and the tapped material's id.
				// In other modes a tap on the state icon does nothing.
				if (mode == 1) {
					Intent intent = new Intent();
					intent.putExtra("apply_new_material_id", applyMaterialId);
					((Activity) context).setResult(10, intent);
					((Activity) context).finish();
				}
				break;
			case R.id.btn_download_material_item:
				holder = (ViewHolder) paramView.getTag();
				final ViewHolder clickedHolder = holder;
				// The purchase gate applies only to pro items that are about to start, state 0, or
				// update, state 4; pausing, resuming and finished rows pass through.
				boolean isPro = holder.item.getIs_pro() == 1 && (holder.state == 0 || holder.state == 4);
				final int material_id = holder.item.getId();
				if (isPro && !ActivityUtils.isVip(context) && VipGate.hasFeature(VipGate.getVCode(0), 8)) {
					// A saved "material_id" equal to this material lets one download past the
					// gate, and the saved value is reset to 0 so the next tap is gated again. Any
					// other value opens the purchase screen and stops here.
					final int materialId = AppPrefs.getPreferenceIntOrDefault(context,"material_id",0);
					if(materialId != material_id) {
						WindowHelper.reportEvent(context, "DOWNLOAD_FX_CLICK_BUY_PRO");
						WindowHelper.reportEventWithValue(context, "SUB_PAGE_MATERIAL_CLICK", "FX");
						ProMaterialStore.showPurchase(context, "pro_materials", material_id);
						return;
					} else {
						AppPrefs.savePreferenceInt(context, "material_id", 0);
					}
				}
				// The new badge is cleared, recorded through the store and reset on the item so a
				// redraw does not bring it back.
				if (holder.newIcon.getVisibility() == View.VISIBLE && holder.item.getIs_new() == 1) {
					holder.newIcon.setVisibility(View.GONE);
					callback.markSeen(holder.item);
					holder.item.setIs_new(0);
				}
				// The table is created on demand so the lookups below never run against null.
				if(VideoEditorApplication.getInstance().siteInfoTable == null){
					VideoEditorApplication.getInstance().siteInfoTable = new Hashtable<String, SiteInfoBean>();
				}
				if((VideoEditorApplication.getInstance().siteInfoTable
						.get(""+holder.item.getId())!=null)){
					Logger.error("MaterialFxAdapter", "VideoEditorApplication.getInstance().taskList.get(holder1.item.getId()).state"+VideoEditorApplication.getInstance().siteInfoTable
							.get(""+holder.item.getId()).state);
				}
				// A task whose site info has state 6 is resumed first, whatever the row's own
				// code, unless the row is recorded as finished, state 3.
				if ((VideoEditorApplication.getInstance().siteInfoTable
						.get(""+holder.item.getId())!=null)&&
						(VideoEditorApplication.getInstance().siteInfoTable
								.get(""+holder.item.getId()).state==6)&&
						(holder.state!=3)) {
					Logger.error("MaterialFxAdapter", "holder1.item.getId()"+holder.item.getId()+"");
					Logger.error("MaterialFxAdapter", "holder1.state"+holder.state+"");
					Logger.error("MaterialFxAdapter", "state == 6");
					if (NetworkUtil.isNetworkAvailable(context)) {
						SiteInfoBean siteInfoBean =
								VideoEditorApplication.getInstance().siteInfoTable.get(""+holder.item
										.getId());
							// The progress map is set to 1 before resuming so later redraws show
							// this row as downloading.
							VideoEditorApplication.getInstance().getDownloadProgressMap().put(siteInfoBean.materialID, 1);
							DownloadManager.resumeDownload(siteInfoBean,context);
							holder.state = 1;
							holder.stateIcon.setVisibility(View.GONE);
							holder.progressView.setVisibility(View.VISIBLE);
							holder.progressView.setProgress(siteInfoBean.getProgressText());
					} else {
						ToastUtil.showResTextWithGravity(R.string.network_connect_error,-1,Toast.LENGTH_SHORT);
					}

				}else if (holder.state == 0) {
					// A fresh download: with a network, a worker thread posts message 1 with old
					// version code 0 and the clicked holder; without one, a toast is shown.
					if (NetworkUtil.isNetworkAvailable(context)) {
						// The thread only builds and sends the message; startDownload itself then
						// runs in the handler.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Message msg = Message.obtain();
									msg.what = 1;
									Bundle bd = new Bundle();
									bd.putInt("oldVerCode", 0);
									msg.obj = clickedHolder;
									msg.setData(bd);
									downloadHandler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}else {
						ToastUtil.showResTextWithGravity(R.string.network_bad,-1,Toast.LENGTH_SHORT);
					}
				} else if (holder.state == 4) {
					// An update looks up the stored site info for this material and sends its
					// version code as the old version, or 0 if none is stored.
					if (NetworkUtil.isNetworkAvailable(context)) {
						Logger.error("MaterialFxAdapter", "holder1.item.getId()"+holder.item.getId()+"");
						SiteInfoBean findwserverdown =
								VideoEditorApplication.getInstance().projectManager.materialDb.getSiteInfoByMaterialId(holder.item.getId());
						int oldVer = 0;
						if (findwserverdown != null) {
							oldVer = findwserverdown.materialVerCode;
						}
						final int oldVerCode = oldVer;
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Message msg = Message.obtain();
									msg.what = 1;
									Bundle bd = new Bundle();
									bd.putInt("oldVerCode", oldVerCode);
									msg.obj = clickedHolder;
									msg.setData(bd);
									downloadHandler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}else {
						ToastUtil.showResTextWithGravity(R.string.network_bad,-1,Toast.LENGTH_SHORT);
					}
				} else if (holder.state == 1) {
					Logger.error("MaterialFxAdapter", "设置holder1.state = 5");
					Logger.error("MaterialFxAdapter", "holder1.item.getId()"+holder.item.getId()+"");
					// A tap while downloading pauses: the row shows the pause icon at once, the
					// task is paused only if its site info exists, and the map records code 5 so
					// redraws keep the paused look.
					holder.state = 5;
					holder.progressView.setVisibility(View.GONE);
					holder.stateIcon.setVisibility(View.VISIBLE);
					holder.stateIcon
							.setImageResource(R.drawable.ic_store_pause);
					SiteInfoBean siteInfoBean =
							VideoEditorApplication.getInstance().siteInfoTable.get(""+holder.item
									.getId());
					if (siteInfoBean!=null){
						Logger.error("MaterialFxAdapter", "siteInfoBean"+siteInfoBean);
						Logger.error("MaterialFxAdapter", "siteInfoBean.materialID "+siteInfoBean.materialID+"");
						Logger.error("MaterialFxAdapter", "siteInfoBean.state "+siteInfoBean.state+"");
						VideoEditorApplication.getInstance().projectManager.pauseDownload(siteInfoBean);

					}
					VideoEditorApplication.getInstance().getDownloadProgressMap().put(holder.item.getId()+"", 5);
				} else if (holder.state == 5) {
					// Resuming from pause needs both a network and stored site info; without site
					// info the tap does nothing. The pie is restored from the saved progress
					// before the download resumes.
					if (NetworkUtil.isNetworkAvailable(context)) {
						if (VideoEditorApplication.getInstance().getSiteInfoTable().get(""+holder.item.getId())
								!= null) {
							holder.state = 1;
							SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getSiteInfoTable().get(""+holder.item.getId());
							holder.stateIcon.setVisibility(View.GONE);
							holder.progressView.setVisibility(View.VISIBLE);
							holder.progressView.setProgress(siteInfoBean.getProgressText());
							VideoEditorApplication.getInstance().getDownloadProgressMap().put(holder.item.getId()+"", 1);
							DownloadManager.resumeDownload(siteInfoBean,context);
						}
					} else {
						ToastUtil.showResTextWithGravity(R.string.network_connect_error,-1,Toast.LENGTH_SHORT);
					}
				} else if (holder.state == 2) {
					// A finished row only reports an event; its state stays 2.
					holder.state = 2;
					WindowHelper.reportEvent(context, "DOWNLOAD_AUDIO_SUCCESS");
				}
				break;
			case R.id.btn_preview_material_item:
				// The preview needs a material; a holder without one ends the click.
				holder = (ViewHolder) paramView.getTag();
				Material temp = holder.item;
				if (temp == null) {
					return;
				}
				if (holder.newIcon.getVisibility() == View.VISIBLE && holder.item.getIs_new() == 1) {
					holder.newIcon.setVisibility(View.GONE);
					callback.markSeen(holder.item);
					holder.item.setIs_new(0);
				}
			    // The material goes to the preview activity, which is started for a result with
			    // request code 8.
			    Intent intent = new Intent(context, ThemeVideoPriviewDialogActivity.class);
				intent.putExtra("material", temp);
				((Activity) context).startActivityForResult(intent, 8);
				break;
		}
	}

	/**
	 * Queues the download of the material; returns true when the task was accepted
	 * @param materialname  素材名称
	 * @param previousState 旧的待完成的下载状态
	 */
	private boolean startDownload(final Material material, String materialname,
			int previousState, int oldVerCode) {
		// Packs the material's fields into a SiteInfoBean for the FX sound folder and hands it to
		// the download manager. It must run on the handler thread because it may show a toast.
		String url = material.getDown_zip_url();
		String filePath = FileManager.getFxSoundDir();
		String materialid = "" + material.getId();
		String materialName = material.getMaterial_name();
		String materialIcon = material.getMaterial_icon();
		int id = material.getId();
		int material_type = material.getMaterial_type();
		int ver_code = material.getVer_code();
		int file_size = material.getFile_size();
		double price = material.getPrice();
		String material_paper = material.getMaterial_paper();
		String material_publish_paper = material.getMaterial_detail();
		String pub_time = material.getPub_time();
		int is_new = material.getIs_new();
		String material_pic = material.getMaterial_pic();
		int material_sort = material.getMaterial_sort();
		String music_timeStamp = material.getMusic_timeStamp();
		String itemlist = new Gson().toJson(material.getItemlist());
		Logger.info("MaterialFxAdapter", "itemList为" + itemlist);
		// The item list is stored in the bean as JSON; if the JSON is blank, a retry toast is
		// shown and the method returns false.
		if (itemlist != null && itemlist.trim().length() > 0) {
			// The previous state goes into the bean, and a previous state of 4 adds the "supdate"
			// marker, which sets an update apart from a first download.
			SiteInfoBean siteInfoBean =
					new SiteInfoBean(0, "", url, filePath, materialid, 0,
							materialName, materialIcon, "" + id,
							material.getMusic_id(), material_type, oldVerCode,
							ver_code, price, material_paper, "",
							material_publish_paper, pub_time, is_new,
							material_pic, material_sort, music_timeStamp,
							itemlist, file_size, previousState, "", "", 1,
							null, null, null,
							previousState == 4 ? "supdate" : "");
			String[] rets = DownloadManager.startDownload(siteInfoBean,
					context);
			// Only a second result element equal to "0" counts as accepted; a null or other value
			// returns false, so the row keeps its current look.
			if (rets[1] != null) {
				if ("0".equals(rets[1])) {
					return true;
				}
			}
		} else {
			ToastUtil.showResTextWithGravity(R.string.download_fail_try_again,-1,Toast.LENGTH_SHORT);
		}
		return false;
	}

	/**
	 * Same as clear, including not redrawing the grid.
	 */
	public void clearMaterials() {
		clear();
	}

	/** Replaces the data source with the list (null empties it); redraws when asked to. */
	public void setMaterials(ArrayList<Material> list, boolean isRefresh) {
		// Unlike addMaterials, this redraws only when isRefresh is true, so with false the grid
		// can show old rows until the caller notifies.
		materials.clear();
		if (list != null) {
			materials.addAll(list);
		}
		if (isRefresh) {
			this.notifyDataSetChanged();
		}
	}
}
