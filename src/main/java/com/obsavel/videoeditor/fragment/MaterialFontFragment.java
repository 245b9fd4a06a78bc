/*
 * Shows a pageable list of online fonts from the font SDK, filtered by a region tag taken from the
 * device, with an ad row mixed into the first page and an ad banner view. Loading starts only when
 * the view exists and the page is visible. fetchFontList asks for one page, stores it in fontList,
 * and posts message 10 (replace the list) or 11 (append a page) to messageHandler. The handler
 * wraps each font as a Material row and feeds the adapter. page is the next server page to
 * request, while pageCount counts the pages requested through load-more and is rolled back when a
 * request fails. A font-download broadcast redraws the list and an "ad_install_PRO" broadcast
 * hides the banner.
 */
package com.obsavel.videoeditor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dravelor.recorder.editor.R;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.IHttpCallBack;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.BaseFragment;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.CustomProgressDialog;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperListview;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ads.channel.MaterialAdChannel;
import app.editor.adapter.MaterialFontListAdapter;
import vip.ActivityUtils;
import listview.LoadMoreListener;
import app.prefs2.UserInfoPrefs;
import app.util.DeviceUtil;
import app.util.NetworkUtil;
import app.util.DialogUtils;
import android.widget.Toast;

@SuppressLint("ValidFragment")
public class MaterialFontFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, LoadMoreListener {
    /**
     * Passed unchanged to the list adapter when it is created.
     */
    private int materialType;
    /**
     * Set when a visible page starts a load; reset in onAttach and onDestroyView so the next
     * visible call may load again.
     */
    private boolean dataRequested;
    private Context context;
    private Activity activity;
    private boolean viewCreated = false, userVisible = false;


    /// data
    private CustomProgressDialog loadingDialog;
    /**
     * The full row list being shown, including any ad row: replaced by message 10 and extended by
     * message 11.
     */
    protected ArrayList<Material> materials;
    /**
     * Holds only the latest page from the server; messageHandler reads it when it builds rows.
     */
    private List<Font> fontList;
    private ArrayList<Material> newMaterials;
    /**
     * Server page number for the next request; starts at 1 and advances only after a non-empty
     * page arrives.
     */
    private int page = 1;

    /// view
    private SuperListview materialList;
    private MaterialFontListAdapter materialAdapter;
    private RelativeLayout noDataLayout;
    private Button reloadButton;
    private TextView downloadTip;
    private BroadcastReceiver fontDownloadReceiver;

    private void loadDataIfReady() {//指示是否可见和数据是否加载的方法
        if (!viewCreated || !userVisible) {//视图未创建或不可见 不加载数据
            return;
        }

        if (NetworkUtil.isNetworkConnected(context)) {
            noDataLayout.setVisibility(View.GONE);
            // Fetches only when the list is empty, so a page that already has rows is not
            // reloaded; loadingDialog exists by now because onCreateView builds it first.
            if (materialAdapter == null || materialAdapter.getCount() == 0) {
                page = 1;
                loadingDialog.show();
                pageCount = 1;
                dataRequested = true;
                fetchFontList(0);
            }

        } else {
            // When offline, the empty state and toast appear only if there is nothing to show; a
            // filled list stays as it is.
            if (materialAdapter == null || materialAdapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                ToastUtil.showResText(R.string.network_bad);
            }
            ;

        }
    }

    private void setupDownloadTip(TextView downloadTip) {

        String hifortip = getString(R.string.hifont_download_tip);
        String productName = "字体管家";

        // Decides which localized product name the tip string holds: the simplified form if
        // present, else the traditional form, else the English name.
        if (hifortip.toUpperCase().contains(productName.toUpperCase())) {
            // 简体
        } else if (hifortip.toUpperCase().contains("字體管家".toUpperCase())) {
            // 繁体
            productName = "字體管家";
        } else {
            // 英文
            productName = "Emoji Maker";
        }

        // If the chosen name is not in the tip, the footer keeps its layout text and gets no click
        // handler.
        if (hifortip.toUpperCase().contains(productName.toUpperCase())) {

            SpannableString ss = new SpannableString(hifortip);
            // Highlights every match. For a name found at 5 and 30 with length 4, spans cover 5–9
            // and 30–34, then indexOf returns -1, which fails the i >= matchEnd check and ends the
            // loop. indexOf is case-sensitive, so a match found only by the upper-case check
            // leaves i at -1 and nothing is styled.
            int i = hifortip.indexOf(productName);
            int matchEnd = 0;
            while (i >= matchEnd) {
                matchEnd = i + productName.length();
                ss.setSpan(new ForegroundColorSpan(Color.BLUE), i, matchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(Typeface.BOLD), i, matchEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                i = hifortip.indexOf(productName, matchEnd + 1);
            }
            downloadTip.setText(ss);
            downloadTip.setMovementMethod(LinkMovementMethod.getInstance());
            downloadTip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    boolean playStoreInstalled = false;
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        String packageAddress = "https://play.google.com/store/apps/details?id=com.emoji.android.emojidiy";

                        // With the Play Store present, the intent targets its component directly;
                        // otherwise the plain VIEW intent lets the system pick a handler, usually
                        // a browser.
                        if (VideoEditorApplication.isGooglePlayInstalled()) {
                            playStoreInstalled = true;
                            intent.setClassName("com.android.vending",
                                    "com.android.vending.AssetBrowserActivity");
                        }

                        intent.setData(Uri.parse(packageAddress));

                        activity.startActivity(intent);

                        // The success event is reported only after startActivity returns; an
                        // exception, such as no matching activity, reports the matching failure
                        // event instead.
                        if (playStoreInstalled) {
                            WindowHelper.reportEvent(activity, "DOWNLOAD_HIFONT_GO_TO_GP_SUCCESSFUL");
                        } else {
                            WindowHelper.reportEvent(activity, "DOWNLOAD_HIFONT_GO_TO_BROWSER_SUCCESSFUL");
                        }
                    } catch (Exception e) {
                        if (playStoreInstalled) {
                            WindowHelper.reportEvent(activity, "DOWNLOAD_HIFONT_GO_TO_GP_FAILED");
                        } else {
                            WindowHelper.reportEvent(activity, "DOWNLOAD_HIFONT_GO_TO_BROWSER_FAILED");
                        }
                        e.printStackTrace();
                    }

                }
            });

        }

    }

    private void showPurchaseDialog() {
        WindowHelper.reportEventWithValue(getActivity(), "PURCHASE_SHOW_INITIATE_WINDOW", "material_banner");
        // The dialog is built once and reused on later calls.
        if (purchaseDialog == null) {
            purchaseDialog = DialogUtils.showGoogleConnFailDialog(getActivity(), true,
                    null, null, null);
        }

        purchaseDialog.show();
    }

    /**
     * act 0 loads the first page and replaces the list (message 10); act 1 loads the next page and
     * appends it (message 11). When offline it returns before any request and, if the list is
     * empty, stops the refresh spinner and shows the empty state.
     */
    private void fetchFontList(final int act) {
        if (!NetworkUtil.isNetworkConnected(this.context)) {
            if (materialAdapter == null || materialAdapter.getCount() == 0) {
                this.noDataLayout.setVisibility(View.VISIBLE);
                if (materialList != null) {
                    materialList.getSwipeToRefresh().setRefreshing(false);
                }
                ToastUtil.showResText(R.string.network_bad);
            }
            return;
        }
        try {
            String[] fontLanguage = new String[]{};
            List<String> list = Arrays.asList("cn", "us", "jp", "kr");

            String country = DeviceUtil.getCountry().toLowerCase().trim();
            String language = DeviceUtil.getLanguage();

            // Region tag: cn, us, jp and kr pass through; tw and hk become "cnft"; any other
            // country becomes "us", or "ar" when the language is Arabic. For example, country "FR"
            // with language "ar" gives "ar", and "HK" gives "cnft".
            if (list.contains(country.toLowerCase().trim())) {
                country = country;
            } else {
                if ("tw".equals(country.toLowerCase().trim()) || "hk".equals(country.toLowerCase().trim())) {
                    country = "cnft";
                } else {
                    country = "us";
                    if ("ar".equalsIgnoreCase(language)) {
                        country = "ar"; // arabic语系
                    }
                }
            }
            fontLanguage = new String[]{country};

            // Requests 20 fonts per page, the same size onLoadMore divides by.
            FontCenter.getInstance().getFontListByTag(fontLanguage, page, 20, new IHttpCallBack<ArrayList<Font>>() {
                @Override
                public void onSuccess(ArrayList<Font> fontList) {
                    MaterialFontFragment.this.fontList = new ArrayList<Font>();
                    MaterialFontFragment.this.fontList.addAll(fontList);
                    // The dialog is dismissed only while its activity is neither finishing nor
                    // destroyed.
                    if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing()
                            && !VideoEditorApplication.isActivityDestroyed(activity)) {
                        loadingDialog.dismiss();
                    }
                    // page advances only on a non-empty result. An empty later page leaves it
                    // unchanged, so the next load-more asks for the same page.
                    if (MaterialFontFragment.this.fontList != null && MaterialFontFragment.this.fontList.size() > 0) {
                        page++;
                        Logger.info("MaterialFontFragment", "getHotFontListFromServer success" + fontList.size());
                        noDataLayout.setVisibility(View.GONE);
                        materialList.setVisibility(View.VISIBLE);
                    } else if (act == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        ToastUtil.showResText(R.string.network_bad);
                        materialList.setVisibility(View.GONE);
                        downloadTip.setVisibility(View.GONE);
                    }
                    // Rows are built inside messageHandler, which reads the fontList field stored
                    // just above.
                    if (act == 0) {
                        messageHandler.sendEmptyMessage(10);
                    } else if (act == 1) {
                        messageHandler.sendEmptyMessage(11);
                    }

                }

                @Override
                public void onErr(int errorCode, String errorMsg) {
                    Logger.error("MaterialFontFragment", errorMsg);
                    if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing()
                            && !VideoEditorApplication.isActivityDestroyed(activity))
                        loadingDialog.dismiss();
                    materialList.hideMoreProgress();
                    materialList.getSwipeToRefresh().setRefreshing(false);
                    // Undoes the increment onLoadMore made before this request, so the same page
                    // can be requested again.
                    if (act == 1) {
                        pageCount--;
                    }
                    if (materialAdapter == null || materialAdapter.getCount() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        ToastUtil.showResText(R.string.network_bad);
                    }
                }
            });
            return;
        } catch (Exception e) {
            e.printStackTrace();
            if (this.loadingDialog != null && this.loadingDialog.isShowing()
                    && activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
                this.loadingDialog.dismiss();
            }
            materialList.hideMoreProgress();
            if (act == 1) {
                pageCount--;
            }
            if (materialAdapter == null || materialAdapter.getCount() == 0) {
                this.noDataLayout.setVisibility(View.VISIBLE);
            }
            ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
            return;
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View materialFragmentView = inflater.inflate(R.layout.fragment_material_font,
                container, false);
        // Same fallback order as before: constructor/onAttach value, then the host activity, then
        // the application instance.
        if (context == null) {

            context = this.getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }

        initViews(inflater, materialFragmentView);

        // The dialog has to exist before loadDataIfReady, which may call show on it.
        loadingDialog = CustomProgressDialog.createProgressDialog(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        viewCreated = true;
        loadDataIfReady();
        // 初期化Banner广告
        initAdBanner(materialFragmentView);

        return materialFragmentView;
    }

    /**
     * Binds the list, empty state, reload button and footer tip, creates the adapter, and
     * registers the font-download receiver that onDestroyView unregisters.
     */
    private void initViews(LayoutInflater inflater, View layout) {//初始化控件的方法
        materialList = (SuperListview) layout.findViewById(R.id.list_material);
        materialList.setRefreshListener(this);
        materialList.setRefreshingColor(getResources().getColor(R.color.orange),
                getResources().getColor(R.color.blue),
                getResources().getColor(R.color.green),
                getResources().getColor(R.color.red));
        materialList.setupMoreListener(this, 1);
        materialList.getList().setSelector(R.drawable.listview_select);
        noDataLayout = (RelativeLayout) layout
                .findViewById(R.id.rl_nodata_material);

        reloadButton = (Button) layout
                .findViewById(R.id.btn_reload_material_list);

        materialAdapter = new MaterialFontListAdapter(getActivity(), materialType);

        fontDownloadReceiver = new FontDownloadReceiver();
        // Registered on the host activity, matching the getActivity().unregisterReceiver call in
        // onDestroyView.
        getActivity().registerReceiver(fontDownloadReceiver, new IntentFilter("android.intent.action.FONT_DOWNLOAD_SUCCESS_ACTION"));

        LinearLayout background = (LinearLayout) inflater.inflate(
                R.layout.layout_fontlist_foot_view,
                null);

        // The footer is added before setAdapter, which older ListView versions require.
        materialList.getList().addFooterView(background);

        reloadButton.setOnClickListener(this);
        materialList.setVisibility(View.VISIBLE);
        downloadTip = (TextView) background.findViewById(R.id.tv_download_fontmanager);
        setupDownloadTip(downloadTip);

        materialList.setAdapter(materialAdapter);
        // The tip stays hidden until message 10 delivers a non-empty page.
        downloadTip.setVisibility(View.GONE);
    }

    /**
     * Used when the framework recreates the fragment; context and activity stay null until
     * onAttach or onCreateView set them.
     */
    public MaterialFontFragment() {

        this.page = 1;
    }

    /**
     * Created with no Looper argument, so it runs on the thread that constructed the fragment.
     * Message codes: 2 is a failure, 10 replaces the list, 11 appends a page.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int i = msg.what;
            if (i == 2) {
                if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing()
                        && !VideoEditorApplication.isActivityDestroyed(activity))
                    loadingDialog.dismiss();
                // The empty state appears only when there is no keyword and nothing is listed.
                if ((keyword == null || "".equals(keyword))
                        && (materialAdapter == null || materialAdapter
                        .getCount() == 0)) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
            } else if (i == 10) {
                materials = new ArrayList<Material>();
                for (int i1 = 0; i1 < fontList.size(); i1++) {
                    Material material = new Material();
                    material.setFont(fontList.get(i1));
                    material.setAdType(0);
                    materials.add(material);
                }
                // 展示广告
                if (!ActivityUtils.isActivityFinished(activity) && MaterialAdChannel.Companion.getInstance().isReady()) {
                    if (materials != null && materials.size() >= 2) {
                        int index = 0;
                        if (materials.size() <= 3) {
                            index = (int) (Math.random() * materials.size()) + 1;
                        } else {
                            index = (int) (Math.random() * 4) + 1;
                        }
                        Material ad = new Material();
                        ad.setAdType(1);
                        materials.add(index, ad);
                    }
                }
                // 设置Banner广告
                if (VideoEditorApplication.isLiteVersion()) {
                    if (UserInfoPrefs.getVideoshowProDownloadSuccess(context)) {
                        adBannerView.setVisibility(View.GONE);
                    } else {
                        if (materials.size() <= 0) {
                            adBannerView.setVisibility(View.GONE);
                        } else {
                            WindowHelper.reportEventWithValue(context, "MATERIAL_BANNER_SHOW", "font");
                            adBannerView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (UserInfoPrefs.getGooglePlaySub(activity)) {
                        adBannerView.setVisibility(View.GONE);
                    } else {
                        if (materials.size() <= 0) {
                            adBannerView.setVisibility(View.GONE);
                        } else {
                            WindowHelper.reportEventWithValue(context, "MATERIAL_BANNER_SHOW", "font");
                            adBannerView.setVisibility(View.GONE);
                        }
                    }
                }
                // Replaces the adapter contents with the new first page, including any ad row.
                materialAdapter.clearMaterials();
                materialAdapter.addMaterials(materials);
                materialAdapter.notifyDataSetChanged();
                if (fontList != null && fontList.size() > 0) {
                    downloadTip.setVisibility(View.VISIBLE);
                }

            } else if (i == 11) {
                // Needs materials from an earlier message 10. Only the new page goes to the
                // adapter, while the full list is kept in materials.
                newMaterials = new ArrayList<Material>();
                for (int i1 = 0; i1 < fontList.size(); i1++) {
                    Material material = new Material();
                    material.setFont(fontList.get(i1));
                    material.setAdType(0);
                    newMaterials.add(material);
                }
                materials.addAll(newMaterials);
                materialAdapter.setMaterialList(newMaterials, true);
                materialList.hideMoreProgress();

            }

        }
    };
    /**
     * Pages requested through load-more; reset to 1 on refresh or reload and decremented when a
     * load-more request fails.
     */
    private int pageCount = 1;
    private String keyword;

    // Banner广告
    private RelativeLayout adBannerView;
    private ImageView adCloseButton;
    /**
     * Hides the banner when the "ad_install_PRO" action arrives; registered in onStart and
     * unregistered in onDestroyView.
     */
    private BroadcastReceiver adInstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("test", "Shareactity has reached ");
            if (intent.getAction().equals("ad_install_PRO")) {
                adBannerView.setVisibility(View.GONE);
            }
        }
    };
    private Dialog purchaseDialog;

    @Override
    public void onStart() {
        // Redraws existing rows every time the fragment starts.
        if (materialAdapter != null) {
            materialAdapter.notifyDataSetChanged();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("ad_install_PRO");
        // Registered on the context field, which may be the application instance after the
        // onCreateView fallback.
        context.registerReceiver(adInstallReceiver, filter);
        super.onStart();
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onRefresh() {//下拉刷新的方法  需要在此处刷新新数据
        // A pull-to-refresh restarts paging at page 1 and replaces the list through act 0.
        if (NetworkUtil.isNetworkConnected(this.context)) {
            pageCount = 1;
            page = 1;
            fetchFontList(0);
        } else {
            if (materialList != null) {
                materialList.getSwipeToRefresh().setRefreshing(false);
            }
            ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
        }


    }

    @Override
    public void onClick(View v) {

        // The reload button shows the loading dialog and starts again from page 1, like a refresh.
        if (v.getId() == R.id.btn_reload_material_list) {
            if (!NetworkUtil.isNetworkConnected(this.context)) {
                ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);

            } else {
                this.loadingDialog.show();
                //加载数据  刷新数据
                this.pageCount = 1;
                page = 1;
                fetchFontList(0);
            }
        }

    }

    class FontDownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Invalidates the adapter so rows redraw after a font download finishes.
            MaterialFontFragment.this.materialAdapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so that a rebuilt view loads again when it becomes visible.
        dataRequested = false;
        if (getActivity() != null) {
            getActivity().unregisterReceiver(fontDownloadReceiver);
            getActivity().unregisterReceiver(adInstallReceiver);
        }
        // The ad channel is reset and asked to load its next ad only while the activity is still
        // alive.
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        MaterialAdChannel.Companion companion = MaterialAdChannel.Companion;
        if (companion.getInstance().isReady()) {
            companion.getInstance().resetIndex();
            companion.getInstance().loadNext(activity);
        }
    }

    @Override
    public void onLoadMore(int itemCount,
                           int itemsBeforeMore, int lastVisiblePosition) {
        // Asks for another page only when the rows cover every page requested so far. For example,
        // 20 rows and pageCount 1 give 20/20 = 1 ≥ 1, so pageCount becomes 2 and act 1 runs. 35
        // rows with pageCount 2 give 1 < 2, so only the progress bar is hidden.
        if (itemCount / 20 >= pageCount) {
            if (NetworkUtil.isNetworkConnected(this.context)) {
                pageCount++;
                this.materialList.showMoreProgress();
                fetchFontList(1);
            } else {
                ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                materialList.hideMoreProgress();
            }
        } else {
            materialList.hideMoreProgress();
        }


    }


    /**
     * The context must be an Activity or the cast throws; index is used only for logging.
     */
    public MaterialFontFragment(Context context, int index, Boolean isNetMaterial, int materialType) {
        Logger.info("MaterialFontFragment", index + "===>initFragment");
        this.context = context;
        this.activity = (Activity) context;
        this.dataRequested = false;
        this.materialType = materialType;
    }

    @Override
    public void onAttach(Activity activity) {
        // Cleared so that the page loads again when it next becomes visible after being attached.
        dataRequested = false;
        context = this.activity;
        this.activity = activity;

        new Handler();
        super.onAttach(activity);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {//当页面可见或者不可见的时候 就会被调用

        if (isVisibleToUser) {//可见
            userVisible = true;
        } else {//不可见
            userVisible = false;
        }
        // If the view is not built yet, dataRequested is still set and loadDataIfReady returns at
        // its gate; onCreateView then calls loadDataIfReady itself.
        if (isVisibleToUser && !dataRequested && context != null) {//如果可见 且数据未加载过  且可见的时候 没有加载过数据

            dataRequested = true;//数据已经加载
            if (this.activity == null) {
                // Returns without calling super.setUserVisibleHint, and dataRequested stays true.
                if (getActivity() == null) {
                    return;
                }
                this.activity = getActivity();
            }
            loadDataIfReady();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    // 订阅入口，目前为空实现
    private void subscribe(String sku) {
    }

    private void initAdBanner(View materialFragmentView) {
        adBannerView = (RelativeLayout) materialFragmentView.findViewById(R.id.rl_ad_banner_view);
        adBannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowHelper.reportEventWithValue(context, "MATERIAL_BANNER_CLICK", "font");
                // Lite builds open the Pro listing. Full builds call subscribe when online with
                // the Play Store present, and show the purchase dialog otherwise.
                if (VideoEditorApplication.isLiteVersion()) {
                    VideoEditorApplication.openProInMarket(getActivity(), "utm_source%3Dmaterial_banner");
                } else {
                    if (NetworkUtil.isNetworkConnected(getActivity()) && VideoEditorApplication.isGooglePlayInstalled()) {
                        WindowHelper.reportEventWithValue(getActivity(), "SUB_PAGE_SUBSCRIBE_MONTH_CLICK", "material_banner");
                        subscribe("masterrecorder.month.3");
                    } else {
                        showPurchaseDialog();
                    }
                }
            }
        });
        adCloseButton = (ImageView) materialFragmentView.findViewById(R.id.iv_right);
        adCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the banner reports the same event name as showing it, then hides the
                // banner.
                WindowHelper.reportEventWithValue(context, "MATERIAL_BANNER_SHOW", "font");
                adBannerView.setVisibility(View.GONE);
            }
        });
    }
}
