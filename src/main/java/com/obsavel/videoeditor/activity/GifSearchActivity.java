/*
 * Runs a GIF search screen: the typed or tapped query is sent to a translation endpoint, the
 * English result is passed to the Giphy client, and results pile up in one shared
 * ListMediaResponse that backs a two-column grid. Network callbacks and download callbacks do not
 * touch the views directly; they post numbered messages to uiHandler, which updates the views. The
 * fields searchText, pageNumber, offset and loadType are shared paging state. A new search resets
 * them before querying, and load-more keeps offset so the next page starts after the items already
 * held. While resumed, the activity registers itself as the application's download listener and
 * turns progress, success and failure callbacks into grid updates.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.giphy.sdk.core.models.enums.LangType;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.network.api.CompletionHandler;
import com.giphy.sdk.core.network.api.GPHApiClient;
import com.giphy.sdk.core.network.response.ListMediaResponse;
import com.google.gson.Gson;
import com.dravelor.recorder.editor.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.control.ApiClient;
import com.obsavel.videoeditor.control.AppStartConfigFetcher;
import com.obsavel.videoeditor.gsonentity.GifTranslateResult;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.view.FlowLayout;
import com.obsavel.videoeditor.view.ProgressPieView;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.net.URLEncoder;
import java.util.Hashtable;

import org.json.JSONObject;

import app.editor.adapter.GiphyMaterialAdapter;
import crypto.HashUtils;
import app.database.DownloadHelper;
import app.download.DownloadListener2;
import app.download.MaterialCache;
import app.prefs2.AppConfig;
import app.util.DeviceUtil;
import app.util.NetworkUtil;
import android.widget.Toast;

/**
 * Acts as both the download listener, fed through VideoEditorApplication, and the API callback
 * target, so its callbacks may run off the view thread; each one ends by messaging uiHandler.
 */
public class GifSearchActivity extends BaseActivity implements DownloadListener2, VSApiInterFace {

    private android.widget.RelativeLayout rlBack;
    private DownloadHelper downloadHelper;
    private android.widget.ProgressBar pbLoadThemes;
    private android.widget.EditText etSearch;
    private PullLoadMoreRecyclerView myRecyclerView;
    private android.widget.TextView tvSearch;
    private android.widget.LinearLayout llTags;
    private GiphyMaterialAdapter gifAdapter;
    /**
     * Download state keyed by material, read again from the download store on resume and on
     * messages 4, 10 and 11 so the adapter sees current states.
     */
    private Hashtable<String, SiteInfoBean> siteInfos;

    /**
     * Set only by VideoShowActionApiCallBake; while it stays null or empty, a failure with an
     * empty grid falls back to showing the hot tags.
     */
    private String lastResult;
    /**
     * Result offset for the next search call; it is set to the size of the accumulated list, so
     * after two pages of 25 it is 50.
     */
    private int offset = 0;
    private boolean hasMore;
    /**
     * 1 means a fresh search; on page 1 a non-empty response replaces the held list instead of
     * being appended to it.
     */
    private int pageNumber = 1;
    /**
     * Also the initial hint, so a pull-to-refresh before anything is typed searches for this tag.
     */
    private String searchText = "#dance";
    /**
     * 0 makes a finished search post message 10 (fresh), and 1 makes it post message 11
     * (appended).
     */
    private int loadType;
    private FlowLayout flTags;
    private Context context;
    /**
     * Hot tags shown in flTags; tapping one runs a search for it.
     */
    private String[] source = {"#love", "#video game", "#fun", "#laugh", "#cry", "#dance"};
    /**
     * Only chooses which analytics event a keyboard search reports.
     */
    private int searchType = 0;
    /**
     * Accumulates every page of the current search; it stays null until the first non-null
     * response arrives.
     */
    private ListMediaResponse mediaResponse = null;
    /**
     * Taken from the "powertype" extra, defaulting to 1, and passed only to the adapter.
     */
    private int powerType = 1;

    /**
     * Fetches up to 25 GIFs for searchText starting at offset, merges them into mediaResponse, and
     * posts message 10 or 11 on success or message 2 on failure.
     */
    private void searchGifs() {
        GPHApiClient client = new GPHApiClient(AppConfig.GIPHY_API_KEY);
         client.search(searchText, MediaType.gif, 25, offset, null, LangType.english, new CompletionHandler<ListMediaResponse>() {
             @Override
             public void onComplete(ListMediaResponse result, Throwable e) {

                 // A null result counts as a network failure and leaves the held list and offset
                 // untouched.
                 if (result == null) {
                     uiHandler.sendEmptyMessage(2);
                     return;
                 }

                 if (result.getData() != null) {
                     // The first response is adopted as-is, so an empty first page shows no "no
                     // result" toast.
                     if (mediaResponse == null) {
                         mediaResponse = result;
                     } else {
                         // Later empty pages show a toast but keep the old items, because the
                         // clear below runs only when new items arrived.
                         if (!TextUtils.isEmpty(searchText) && result.getData().size() == 0) {
                             ToastUtil.showText(getString(R.string.giphy_noresult));
                         }
                         // Page 1 of a new query replaces old results; for example, a list of 50
                         // followed by a fresh 25 becomes 25.
                         if (pageNumber == 1) {
                             if (result.getData().size() > 0) {
                                 mediaResponse.getData().clear();
                             }
                         }
                         if (result.getData().size() > 0) {
                             mediaResponse.getData().addAll(result.getData());
                         }
                     }
                     // Advances paging by what is held, not by the page size, so a short last page
                     // still sets the correct next offset.
                     offset = mediaResponse.getData().size();
                     Logger.debug("GifSearchActivity", mediaResponse.toString());
                     if (loadType == 0) {
                         uiHandler.sendEmptyMessage(10);
                     } else {
                          uiHandler.sendEmptyMessage(11);
                     }
                     // Success and failure analytics fire only when the query is empty.
                     if (TextUtils.isEmpty(searchText)) {
                         WindowHelper.reportEvent(context,"MATERIAL_GIPHY_SUCCESS");
                     }

                 } else {
                     uiHandler.sendEmptyMessage(2);
                     if (TextUtils.isEmpty(searchText)) {
                         WindowHelper.reportEvent(context,"MATERIAL_GIPHY_FAILED");
                     }
                 }
             }
         });
    }


    /**
     * Translates searchText to English and then searches with the result; without a network it
     * only warns when nothing is shown yet.
     */
    private void translateAndSearch() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (gifAdapter == null || gifAdapter.getItemCount() == 0) {
                ToastUtil.showResText(R.string.network_bad);
            }
            return;
        }
        String appid = "YOUR_BAIDU_APP_ID";
        String from = DeviceUtil.getLanguage();
        // The request signature covers app id, query, salt and secret, so a fresh salt per call
        // gives a different signature each time.
        String salt = String.valueOf(System.currentTimeMillis());
        String info = appid + searchText + salt + "YOUR_BAIDU_SECRET_KEY";
        String sign = HashUtils.digest(info, "UTF-8");
        String encodeQ = "";

        try {
            // The raw text goes into the signature but the URL-encoded text goes into the query
            // string; if encoding fails, the raw text is sent.
            encodeQ = URLEncoder.encode(searchText, "UTF-8");
            Logger.debug("GifSearchActivity", "Translate =q=" + encodeQ);

        } catch (Exception e) {
            e.printStackTrace();
            encodeQ = searchText;
        }
        // The source language is the device language and the target is always English.
        String translatePath = "http://api.fanyi.baidu.com/api/trans/vip/translate" + "?q=" + encodeQ + "&from=" + from + "&to=en&salt=" + salt + "&appid=YOUR_BAIDU_APP_ID&sign=" + sign;
        Logger.debug("GifSearchActivity", "TranslatePath ==" + translatePath);
        pbLoadThemes.setVisibility(View.VISIBLE);
        ApiClient.request(translatePath, new AppStartConfigFetcher.RequestCallback() {
            @Override
            public void onFailed(String message) {
                // On failure the tags come back through post because this callback may not be on
                // the view thread; message 2 also resets the grid if it is empty.
                pageNumber = 1;
                uiHandler.sendEmptyMessage(2);
                if (llTags != null) {
                    llTags.post(new Runnable() {
                        @Override
                        public void run() {
                            llTags.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onSuccess(Object response) {
                Logger.debug("GifSearchActivity", "TranslatePath ==" + response.toString());
                try {
                    Gson gson = new Gson();
                    GifTranslateResult result = gson.fromJson(response.toString(), GifTranslateResult.class);
                    // Only the first translation is used; a missing or empty trans_result throws
                    // and falls through to the catch.
                    GifTranslateResult.TransResultBean bean = result.getTrans_result().get(0);
                    // Overwrites searchText with the translated text, so later refresh and
                    // load-more calls reuse the English query.
                    searchText = bean.getDst();
                    if (Tools.isDebuggable(GifSearchActivity.this)) {
                        etSearch.setText(searchText);
                    }
                    pageNumber = 1;
                    offset = 0;
                    searchGifs();
                } catch (Exception e) {
                    e.printStackTrace();
                    pageNumber = 1;
                    offset = 0;
                    searchGifs();

                }
            }
        });
    }


    /**
     * Hides the cursor and the soft keyboard; uiHandler runs this on every message, so the
     * keyboard closes whenever results or errors arrive.
     */
    private void hideKeyboard() {
            etSearch.setCursorVisible(false);// 失去光标
        InputMethodManager imm = (InputMethodManager) BaseActivity.activeContext.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(etSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Refreshes the grid and ends the pull indicator one second later, whether or not the search
     * has finished by then.
     */
    private void notifyAdapterDelayed() {
        // Bound to the calling thread's looper; both callers run from the list's pull listener.
        Handler handler = new Handler();
        Runnable runnableNotify = new Runnable() {
            @Override
            public void run() {
                gifAdapter.notifyDataSetChanged();
                myRecyclerView.setPullLoadMoreCompleted();
            }
        };
        handler.postDelayed(runnableNotify, 1000);
    }

    /**
     * Mirrors the edit box into searchText and caps it at 200 characters.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Setting the text back to the last accepted query calls this watcher again with at
            // most 200 characters, so that second pass stores it and the loop stops.
            if (s.length() > 200) {
                etSearch.setText(searchText);
                etSearch.setSelection(etSearch.length());
                ToastUtil.showText(getString(R.string.gif_search_text_over));
            } else {
                searchText = s.toString();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen is set before the content view is inflated.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_search_gif);
        context = this;

        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        pbLoadThemes = (ProgressBar) findViewById(R.id.pb_load_themes);
        pbLoadThemes.setVisibility(View.GONE);
        myRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.ultimate_recycler_view);
        // Two-column staggered grid.
        myRecyclerView.setStaggeredGridLayout(2);
        downloadHelper = new DownloadHelper(this);
        Intent intent = getIntent();
        if (intent != null) {
            powerType = intent.getIntExtra("powertype", 1);
        }
        // hasMore is still false here, and a primitive is passed, so the adapter receives false.
        gifAdapter = new GiphyMaterialAdapter(this,powerType, myRecyclerView,hasMore,downloadHelper);
        myRecyclerView.setAdapter(gifAdapter);

        myRecyclerView.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent);
        myRecyclerView.setOnPullLoadMoreListener(new LoadMoreRefreshListener());

        etSearch = (EditText) findViewById(R.id.edt_toolbar_search);
        etSearch.setHint(searchText);
        etSearch.addTextChangedListener(mTextWatcher);
        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setCursorVisible(true);
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter sends both down and up events; skipping everything except
                // ACTION_DOWN stops one key press from searching twice.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                // IME_NULL covers Enter from keyboards that send no search action; the search
                // itself is posted as message 0 so it goes through the handler's view reset.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    Message msg = new Message();
                    msg.what = 0;
                    Bundle data = new Bundle();
                    data.putString("editsext_search", v.getText().toString());
                    msg.setData(data);
                    uiHandler.sendMessage(msg);
                    if (searchType == 1) {
                        WindowHelper.reportEvent(BaseActivity.activeContext, "GIF_GIPHY_SEARCH");
                    } else {
                        WindowHelper.reportEvent(BaseActivity.activeContext, "MATERIAL_GIPHY_SEARCH");
                    }
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });
        tvSearch = (TextView) findViewById(R.id.tv_search);
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the keyboard path, this calls translateAndSearch directly, so pageNumber
                // and loadType are not reset until the translation succeeds.
                searchText = etSearch.getText().toString();
                translateAndSearch();
            }
        });
        llTags = (LinearLayout) findViewById(R.id.flowlayout);

        flTags = (FlowLayout) findViewById(R.id.flow_layout);
        addHotTags();


    }

    /**
     * Rebinds held results to fresh download states and takes over the application's download
     * listener slot.
     */
    @Override
    protected void onResume() {
        super.onResume();
        siteInfos = VideoEditorApplication
                .getInstance().getProjectManager().downloadStore
                .getSiteInfoTable();
        VideoEditorApplication.getInstance().downloadListener = this;
        if (gifAdapter != null) {
            // Data is pushed only when a search has already produced results; otherwise the
            // adapter is just redrawn.
            if (mediaResponse != null && siteInfos != null) {
                gifAdapter.updateData(mediaResponse, siteInfos, true);
            }
            gifAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the shared listener only if it still points here, so another screen that
        // registered later keeps its slot.
        if (VideoEditorApplication.getInstance().downloadListener == this) {
            VideoEditorApplication.getInstance().downloadListener = null;
        }
        super.onDestroy();
    }

    /**
     * Created while the activity is constructed, so it runs on that thread; it is the single place
     * where search and download results change the views.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every message first switches from the tag view to the result list and hides progress
            // and the keyboard; cases 2 and 5 may undo parts of this.
            llTags.setVisibility(View.GONE);
            myRecyclerView.setVisibility(View.VISIBLE);
            pbLoadThemes.setVisibility(View.GONE);
            hideKeyboard();
            SiteInfoBean item = null;
            switch (msg.what) {
                case 0:
                    searchText = msg.getData().getString("editsext_search");
                    pageNumber = 1;
                    loadType = 0;
                    translateAndSearch();
                    break;
                case 2:
                    // The grid falls back to the hot tags only when no results exist at all; in
                    // every case a network warning is shown.
                    if (lastResult == null || "".equals(lastResult)) {
                        if (gifAdapter == null || gifAdapter.getItemCount() == 0) {
                            myRecyclerView.setPullLoadMoreCompleted();
                            myRecyclerView.setVisibility(View.GONE);
                            llTags.setVisibility(View.VISIBLE);
                        }
                    }
                    ToastUtil.showResTextWithGravity(R.string.network_bad,-1,Toast.LENGTH_SHORT);
                    break;

                case 3:
                    item = (SiteInfoBean) msg.getData().getSerializable("item");
                    if (item == null) {
                        break;
                    }

                    //更改资源ICON显示
                    if (gifAdapter != null) {
                        gifAdapter.notifyDataSetChanged();
                    }
                    if (myRecyclerView != null) {
                        // Download views are found by tag: "play" plus the material id here, and
                        // "process" plus the id in case 5.
                        ImageView ivDown = (ImageView) myRecyclerView.findViewWithTag("play" + item.materialGiphyId);
                        if (ivDown != null) {
                            ivDown.setVisibility(View.VISIBLE);
                            ivDown.setImageResource(R.drawable.ic_store_pause);
                        }
                    }
                    // Warns when free space is smaller than the bytes still to fetch, that is
                    // fileSize minus downloadLength.
                    if (MaterialCache.getSdFreeSize() < item.fileSize
                            - item.downloadLength) {
                        ToastUtil.showResTextWithGravity(R.string.download_sd_full_fail,-1,Toast.LENGTH_SHORT);
                        break;
                    }
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        ToastUtil.showResTextWithGravity(R.string.network_bad,-1,Toast.LENGTH_SHORT);
                        break;
                    }
                    break;
                case 10:
                    siteInfos = VideoEditorApplication
                            .getInstance().getProjectManager().downloadStore
                            .getSiteInfoTable();
                    // Message 10 is a fresh search, so paging is set back to page 1; message 11
                    // keeps the current page number.
                    pageNumber = 1;
                    //赋值adapter
                    if (gifAdapter != null) {
                        gifAdapter.updateData(mediaResponse,siteInfos, true);
                    }

                    myRecyclerView.setPullLoadMoreCompleted();

                    break;
                case 11:
                    siteInfos = VideoEditorApplication
                            .getInstance().getProjectManager().downloadStore
                            .getSiteInfoTable();
                    //赋值adapter
                    if (gifAdapter != null) {
                        gifAdapter.updateData(mediaResponse,siteInfos, true);
                    }
                    myRecyclerView.setPullLoadMoreCompleted();

                    break;
                case 4:
                    // Message 4 is sent by onDownloadSuccess.
                    WindowHelper.reportEvent(context,"GIF_GIPHY_DOWNLOAD_SUCCESS");
                    if (gifAdapter != null) {
                        siteInfos = VideoEditorApplication
                                .getInstance().getProjectManager().downloadStore
                                .getSiteInfoTable();
                        gifAdapter.updateData(mediaResponse,siteInfos, true);
                    } else {
                        Logger.error("GifSearchActivity", "albumGridViewAdapter为空");
                    }
                    break;
                case 5:
                    String materialGiphyId = msg.getData().getString("materialGiphyId");
                    int process = msg.getData().getInt("process");
                    // Progress is clamped to 100, and 0 is skipped so the pie stays unchanged at
                    // the start.
                    if (process > 100) {
                        process = 100;
                    }
                    if (myRecyclerView != null) {
                        if (process == 0) {
                            break;
                        }
                        ProgressPieView pprogress = (ProgressPieView) myRecyclerView
                                .findViewWithTag("process" + materialGiphyId);
                        if (pprogress == null) {
                            break;
                        }
                        pprogress.setProgress(process);
                    }
                    break;

            }
        }
    };

    /**
     * 素材下载失败的回调
     */
    @Override
    public synchronized void onDownloadFailed(Exception e, String msg, final Object obj) {
        Logger.error("GifSearchActivity", "updateProcess(Exception e, String msg,Object object)");
        Logger.error("GifSearchActivity", "msg为" + msg);
        SiteInfoBean item = (SiteInfoBean) obj;
        if (item == null) {
            return;
        }
        Logger.error("GifSearchActivity", "bean.materialID为" + item.materialGiphyId);
        Logger.error("GifSearchActivity", "bean.state为" + item.state);
        // State 6 is set on the shared bean before it is passed to the handler as message 3.
        item.state = 6;
        Bundle dataBundle = new Bundle();
        dataBundle.putString("msg", msg);
        dataBundle.putSerializable("item", item);
        Message msgs = Message.obtain();
        msgs.setData(dataBundle);
        msgs.what = 3;
        uiHandler.sendMessage(msgs);
    }

    @Override
    public void VideoShowActionApiCallBake(String path, int actionID, String msg) {

        Logger.error("AppStoreFragment", String.format("actionID = %d and msg = %s", actionID, msg));
        // Handles only successful theme-list responses; any other path or action only hides the
        // progress bar.
        if (path.equals("/themeClient/getThemes.htm") && actionID == 1) {
            try {
                JSONObject obj = new JSONObject(msg);
                // throws when the response has no nextStartId
                obj.getInt("nextStartId");
                // lastResult is kept only after nextStartId parses; a parse error sends message 2
                // instead.
                lastResult = msg;
                if (actionID == 1) {
                    Logger.error("GifSearchActivity", "result" + msg);

                    if (loadType == 0) {
                        uiHandler.sendEmptyMessage(10);
                    } else {
                        uiHandler.sendEmptyMessage(11);
                    }
                } else {
                    Logger.error("GifSearchActivity", "获取失败,没有更新......");
                    uiHandler.sendEmptyMessage(2);
                }

            } catch (Exception e) {
                e.printStackTrace();
                uiHandler.sendEmptyMessage(2);
            }
        } else {
            pbLoadThemes.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDownloadSuccess(Object object) {
        Logger.error("GifSearchActivity", "updateFinish");
        // The bean is not null-checked here, unlike in the failure and progress callbacks.
        SiteInfoBean item = (SiteInfoBean) object;
        Bundle dataBundle = new Bundle();
        dataBundle.putString("materialGiphyId", item.materialGiphyId);
        Message msgs = Message.obtain();
        msgs.setData(dataBundle);
        msgs.what = 4;
        uiHandler.sendMessage(msgs);

    }

    @Override
    public void onDownloadProgress(Object object) {
        SiteInfoBean item = (SiteInfoBean) object;
        if (item == null) {
            return;
        }
        // Divides the raw progress by 10, so 730 becomes 73, and the handler later caps it at 100.
        int process = item.getProgress() / 10;
        Message msg = uiHandler.obtainMessage();
        msg.getData().putString("materialGiphyId", item.materialGiphyId);
        msg.getData().putInt("process", process);
        Logger.error("GifSearchActivity", "updateProcess==" + process);
        msg.what = 5;
        uiHandler.sendMessage(msg);

    }

        /**
         * Resets paging to the start. A new request is sent only while the search text is not empty.
         */
        public void refreshSearch() {
            // Without a network, the pull indicator is stopped here so the list does not keep
            // spinning.
            if (NetworkUtil.isNetworkAvailable(context)) {
                pageNumber = 1;
                loadType = 0;
                offset = 0;
                if (!TextUtils.isEmpty(searchText)) {
                    searchGifs();
                }

            } else {
                if (myRecyclerView != null) {
                    myRecyclerView.setPullLoadMoreCompleted();
                }
                ToastUtil.showResTextWithGravity(R.string.network_bad,-1,Toast.LENGTH_SHORT);
            }
        }

        /**
         * Both pull-to-refresh and scroll-to-bottom start a search and then schedule the delayed
         * adapter refresh.
         */
        class LoadMoreRefreshListener implements com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView.PullLoadMoreListener {
            @Override
            public void onRefresh() {
                refreshSearch();
                notifyAdapterDelayed();

            }

            @Override
            public void onLoadMore() {
                loadMoreResults();
                notifyAdapterDelayed();
            }
        }

        /**
         * Moves to the next page and leaves offset as it is, so the search continues after the
         * items already held.
         */
        public void loadMoreResults() {
            if (NetworkUtil.isNetworkAvailable(context)) {
                pageNumber = pageNumber + 1;
                myRecyclerView.setPullRefreshEnable(true);
                loadType = 1;
                // With an empty query, pageNumber still goes up but no request is sent.
                if (!TextUtils.isEmpty(searchText)) {
                    searchGifs();
                }
            } else {
                ToastUtil.showResTextWithGravity(R.string.network_bad,-1,Toast.LENGTH_SHORT);
                myRecyclerView.setPullLoadMoreCompleted();
            }
        }

        /**
         * Adds one inflated TextView per entry in source to flTags.
         */
        public void addHotTags() {

            final LayoutInflater inflater = LayoutInflater.from(this);

            //初始化数据
            for (int i = 0; i < source.length; i++) {
                final int index = i;
                TextView tv = (TextView) inflater.inflate(R.layout.item_flowlayout, flTags, false);
                tv.setText(source[i]);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.showText(source[index]);
                        // Setting the text updates searchText through the watcher before the
                        // translation starts.
                        etSearch.setText(source[index]);
                        translateAndSearch();
                    }
                });
                flTags.addView(tv);
            }
        }


}
