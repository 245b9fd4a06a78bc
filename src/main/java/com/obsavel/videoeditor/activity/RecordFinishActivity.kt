/*
 * Shows the screen that follows a finished recording or GIF capture: a thumbnail, buttons to play,
 * edit, delete and share, and either an ad or a subscription trial panel. The intent's isGIF, path
 * and uri extras fill fields that the actions read, and on API 29+ a present uri is preferred over
 * the path for the thumbnail, editing and generic sharing. Ad selection runs once from onCreate.
 * VIP users see neither an ad nor the panel; other users get a ready native ad, then a banner, and
 * if neither is shown, the trial panel that VipPricePresenter fills through the VipPriceView
 * getters. Deletion runs on an Rx io thread and reports back on the main thread, while opening the
 * video preview sets launchedPreview so that onDestroy skips its rate prompt and splash relaunch.
 */
package com.obsavel.videoeditor.activity

import android.app.ProgressDialog
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.ads.NativeAdHelper
import app.ads2.AdBannerManager as BannerAdManager
import admob.FacebookInterstitialHolder
import ads.channel.FacebookAdChannel
import ads.channel.InterstitialAdChannel
import ads3.AdEventAdapter
import ads3.AdShowChecker
import ads3.AdUtils
import analytics.AnalyticsTracker
import billing.PurchaseManager
import app.ui.binding.RecordFinishBinding
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.dravelor.recorder.editor.R
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal
import com.obsavel.videoeditor.VideoEditorApplication
import com.obsavel.videoeditor.bean.ConfigResponse
import com.obsavel.videoeditor.tool.AppPrefs
import com.obsavel.videoeditor.tool.ExecutorFactory
import com.obsavel.videoeditor.tool.Logger
import com.obsavel.videoeditor.tool.ToastUtil
import com.obsavel.videoeditor.windowmanager.FAQActivity
import com.obsavel.videoeditor.windowmanager.FloatWindowManager
import com.obsavel.videoeditor.windowmanager.ImageDetail
import com.obsavel.videoeditor.windowmanager.RecordFileRemover
import com.obsavel.videoeditor.windowmanager.VideoRecordUtils
import com.obsavel.videoeditor.windowmanager.WindowHelper
import app.util.DialogUtils
import util.FileUtil
import counter.FlagHolder
import gifevent.GifListRefreshEvent
import java.io.File
import debug.DebugLog
import billing.ProMaterialStore
import org.greenrobot.eventbus.EventBus
import org.melvetor.danmaku.helper.SystemUtility
import app.prefs2.UserInfoPrefs
import app.billing.OrderCallback
import vip.AdSwitchUtil
import util.PurchaseHelper

class RecordFinishActivity : BaseActivity(), View.OnClickListener, VipPriceView {

    /**
     * Used as the screen label in analytics calls and as the log tag, so renaming the class
     * changes the reported label.
     */
    val TAG = RecordFinishActivity::class.java.simpleName
    /**
     * View binding for the whole screen. It is assigned in onCreate before any other method
     * touches it, and the companion helpers reach views through it.
     */
    lateinit var rootView: RecordFinishBinding
    /**
     * Receives this activity as its VipPriceView, so it writes prices and terms into the TextViews
     * the getters below return.
     */
    lateinit var mPresenter: VipPricePresenter


    /**
     * Compared with UserInfoPrefs.getLatestVideoDuration when the preview is opened; a duration
     * equal to or above it adds show_fivestar to the preview intent.
     */
    private val fivestarThreshold = 480

    /**
     * Set in setupAdContainer and reused by inflateNativeAd, which replaces its children with the
     * inflated ad.
     */
    private var adContainer: FrameLayout? = null

    /**
     * Plain file path of the recording from the "path" extra. It may be null, in which case the
     * path-based share and play branches return early or skip their extras.
     */
    private var filePath: String? = null

    /**
     * Content uri from the "uri" extra. deleteVideoFile may replace it with a FileProvider uri
     * before deleting through the content resolver.
     */
    private var fileUri: Uri? = null

    private var isGif = false
    /**
     * True only after the video preview was started from onClick. It stops onDestroy from showing
     * the rate prompt or relaunching the splash, and onDestroy resets it.
     */
    private var launchedPreview = false

    /**
     * The order matters: readIntentExtras must run before initViews, because initViews chooses the
     * thumbnail source and hides the edit button from isGif, filePath and fileUri.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        mPresenter = VipPricePresenter(this)
        rootView = RecordFinishBinding.inflate(layoutInflater)
        setContentView(rootView.root)
        setupToolbar()
        readIntentExtras()
        initViews()
        showInterstitialIfNeeded()
    }

    /**
     * Puts the binding's toolbar in place as the action bar with an up arrow and the
     * finished-recording title, and paints the status bar black.
     */
    private fun setupToolbar() {
        setSupportActionBar(rootView.toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        if (supportActionBar != null) {
            supportActionBar!!.setTitle(getString(R.string.string_recoeding_is_finished_text))
        }
        if (window != null) {
            window.statusBarColor = resources.getColor(android.R.color.black)
        }
    }

    /**
     * Missing extras leave isGif false and filePath and fileUri null, and each later branch checks
     * for those values on its own.
     */
    private fun readIntentExtras() {
        isGif = intent.getBooleanExtra("isGIF", false)
        filePath = intent.getStringExtra("path")
        fileUri = intent.getParcelableExtra<Uri>("uri")
    }

    /**
     * Wires every action view to the activity's onClick, then loads the thumbnail. On API 29+ with
     * a uri, the thumbnail comes from the uri; otherwise it comes from a non-empty path; with
     * neither, no thumbnail is loaded.
     */
    private fun initViews() {
        val llContent = rootView.llContentVideo
        val tvTip = rootView.resolveNoVoiceTipTv
        tvTip.setText(buildNoVoiceTip(this))
        // A LinkMovementMethod is required for the ClickableSpan built by buildNoVoiceTip to
        // receive taps.
        tvTip.movementMethod = LinkMovementMethod()
        rootView.ivRecordVideoWindowClose.setOnClickListener(this)
        rootView.ivRecordVideoPlay.setOnClickListener(this)
        rootView.llRecordVideoEdit.setOnClickListener(this)
        rootView.llRecordVideoDel.setOnClickListener(this)
        rootView.llRecordVideoShare.setOnClickListener(this)
        rootView.llRecordVideoYoutobe.setOnClickListener(this)
        rootView.llRecordVideoWhatsapp.setOnClickListener(this)
        rootView.llRecordVideoFacebook.setOnClickListener(this)
        rootView.llRecordVideoShareMore.setOnClickListener(this)
        rootView.llRecordVideoWindow.setOnClickListener(this)
        if (Build.VERSION.SDK_INT >= 29 && fileUri != null) {
            Glide.with(this).load(
                fileUri!!
            ).into(rootView.ivRecordVideoPlay)
        } else if (!TextUtils.isEmpty(filePath)) {
            Glide.with(this).load(
                File(filePath!!)
            ).into(rootView.ivRecordVideoPlay)
        }
        // GIF captures cannot be edited and have no audio, so the edit button and the no-voice tip
        // are hidden.
        if (isGif) {
            rootView.llRecordVideoEdit.setVisibility(View.GONE)
            tvTip.setVisibility(View.GONE)
        }
        setupAdContainer()
    }

    /**
     * Sizes the ad box to the screen width minus the dialog margin, with height width/1.99. For
     * example, 1080 px wide minus a 48 px margin gives width 1032 and height 1032/1.99 = 518.6,
     * truncated to 518.
     */
    private fun setupAdContainer() {
        adContainer = rootView.rlAdContainer
        val dp16 = resources.getDimensionPixelSize(R.dimen.record_finish_dialog_margin)
        val adWidth = resources.displayMetrics.widthPixels - dp16
        val adHeight = (adWidth / 1.99).toInt()
        val adParams = FrameLayout.LayoutParams(adWidth, adHeight)
        // The sizes are written into the container's existing layout params; adParams only carries
        // the computed numbers.
        adContainer!!.layoutParams.width = adParams.width
        adContainer!!.layoutParams.height = adParams.height
        // Any exception from ad loading is only logged, so the screen still opens without an ad.
        try {
            loadAd(adContainer)
        } catch (e: Exception) {
            DebugLog.log(e)
        }
    }

    /**
     * Inflates the native ad layout, binds its headline, body, icon, call-to-action and media
     * views to nativeAd, and swaps it into adContainer. A null ad changes nothing, and any
     * exception is logged.
     */
    private fun inflateNativeAd(nativeAd: NativeAd?, isAdmobAd: Boolean) {
        try {
            val inflater = LayoutInflater.from(this)
            val adView = inflater.inflate(
                R.layout.item_admob_install_record_finish, null
            )
            val nativeAdView = adView as NativeAdView
            if (nativeAd != null) {
                val iconView = nativeAdView.findViewById<View>(R.id.native_icon_image)
                nativeAdView.setIconView(iconView)
                val titleView = nativeAdView.findViewById<View>(R.id.native_title)
                nativeAdView.setHeadlineView(titleView)
                val bodyView = nativeAdView.findViewById<View>(R.id.native_text)
                nativeAdView.setBodyView(bodyView)
                val closeAdIv = nativeAdView.findViewById(R.id.iv_vip_close_ad) as ImageView
                // The small close icon on the ad does not dismiss the ad; it opens the purchase
                // flow through showFloatAd.
                closeAdIv.setOnClickListener { view -> onAdCloseClick(this, view) }
                var title = nativeAd.headline
                // The headline is passed through AdUtils.buildAdKey together with an ad type label
                // and the interstitial holder's ad unit id, and the returned string is shown as
                // the title.
                val adType = if (isAdmobAd) "admob" else "admob_def"
                title = AdUtils.buildAdKey(
                    this, title, adType,
                    "" + FacebookInterstitialHolder.getInstance().adUnitId
                )
                (nativeAdView.headlineView as TextView).setText(title)
                if (nativeAdView.bodyView != null) {
                    (nativeAdView.bodyView as TextView)
                        .setText(nativeAd.body)
                }
                // Ads without an icon show a placeholder drawable, so the icon slot never keeps a
                // stale image.
                if (nativeAd.icon != null) {
                    (nativeAdView.iconView as ImageView)
                        .setImageDrawable(nativeAd.icon!!.drawable)
                } else {
                    (nativeAdView.iconView as ImageView)
                        .setImageResource(R.drawable.empty_photo)
                }
                val callView = nativeAdView.findViewById(R.id.native_cta) as Button
                nativeAdView.setCallToActionView(callView)
                val call = nativeAd.callToAction
                // The button keeps its layout text when the ad has no call-to-action text or an
                // empty one.
                if (call != null && call.length != 0) {
                    callView.setText(nativeAd.callToAction)
                }
                val mediaView = nativeAdView.findViewById(R.id.native_main_image) as MediaView
                nativeAdView.setMediaView(mediaView)
                // setNativeAd must come after all the asset views are registered so that the ad
                // view knows which views to track.
                nativeAdView.setNativeAd(nativeAd)
                adContainer!!.removeAllViews()
                adContainer!!.addView(nativeAdView)
            }
        } catch (e: Exception) {
            Logger.errorWithStackTrace(TAG, e)
        }
    }

    /**
     * Picks what fills the ad area. VIP users get nothing. If the interstitial holder has a native
     * ad, it is shown and the next one is preloaded. Otherwise a banner is tried; if the banner is
     * shown, AdCloseListener is registered; if not, the container is hidden and the trial panel
     * appears.
     */
    private fun loadAd(ad: ViewGroup?) {
        if (AdSwitchUtil.isVip(this)) {
            ad!!.visibility = View.GONE
            rootView.vipLayout.visibility = View.GONE
        } else {
            AnalyticsTracker.trackAction(this, "录制完成广告触发", TAG)
            val facebookInterstitialHolder = FacebookInterstitialHolder.getInstance()
            if (facebookInterstitialHolder.isAdReady) {
                val facebookAd = facebookInterstitialHolder.nativeAd
                if (facebookAd != null) {
                    inflateNativeAd(facebookAd, true)
                    FacebookAdChannel.instance.loadNext(this)
                } else {
                    ad!!.visibility = View.GONE
                }
            } else {
                // The banner is requested with BaseActivity.activeContext rather than this
                // activity, together with the number 3 and TAG.
                val activeContext = BaseActivity.activeContext
                val count = NativeAdHelper.getInstance().showBannerAd(activeContext, ad, 3, TAG)
                // When a banner is shown, the trial panel stays hidden until AdCloseListener
                // reports that the ad closed or failed to load.
                if (count) {
                    rootView.vipLayout.visibility = View.GONE
                    val listener = AdCloseListener(ad, this)
                    BannerAdManager.getInstance().addListener(listener)
                } else {
                    if (ad != null) {
                        ad.visibility = View.GONE
                    }
                    showTrialPage()
                }
            }
        }
    }

    /**
     * Shows the subscription panel with an auto-scrolling list of privileges. It is also called
     * from AdCloseListener after a banner closes or fails. It ends by asking the presenter for
     * terms text and product prices.
     */
    fun showTrialPage() {
        AnalyticsTracker.trackAction(this, "录制完成展示试用页", TAG)
        rootView.vipLayout.visibility = View.VISIBLE
        rootView.autoScrollRecyclerView.setScroll_type(2)
        rootView.autoScrollRecyclerView.setAdapter(PrivilegeAdapter())
        rootView.autoScrollRecyclerView.startAutoScroll()
        var secondaryText = getString(R.string.enjoy_feature)
        // Only the first line of the string resource is shown. For example, "Enjoy all\nfeatures"
        // becomes "Enjoy all".
        secondaryText = secondaryText.split("\\n".toRegex())
            .toTypedArray()[0].trim()
        rootView.enjoyTv.setText(secondaryText)
        rootView.continueBtn.setOnClickListener { view -> onFreeTrialClick(this, view) }
        mPresenter.setupTermsText()
        mPresenter.loadProducts(this)
    }

    /**
     * Despite the method name, this shows the rate-us dialog. It does so only when
     * PurchaseHelper's pendingUpgrade flag is set and AdShowChecker allows an ad.
     */
    private fun showInterstitialIfNeeded() {
        if (PurchaseHelper.pendingUpgrade.get() &&
            AdShowChecker.getInstance().canShowAd(this)) {
            DialogUtils.showRateUsIfNeeded(this, true)
        }
    }

    /**
     * Skipped entirely when the video preview was launched from here. Otherwise, if the rate-us
     * pref is not set, the AdShowChecker result is stored in BaseHomeActivity.adShown and the rate
     * prompt may show. If MainActivity is recorded as not active, the splash is relaunched.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!AppPrefs.isShowRuteus(this) && !launchedPreview) {
            // Uses the application context because this activity is being destroyed.
            val shown = AdShowChecker.getInstance()
                .shouldShowAd(getApplicationContext())
            BaseHomeActivity.adShown = shown
            if (shown) {
                DialogUtils.showRateUsIfNeeded(getApplicationContext(), true)
            }
        }
        if (!launchedPreview &&
            VideoEditorApplication.activityStates["MainActivity"] == false) {
            openSplash()
        }
        // Reset so that a later destroy of the same instance is not treated as following a preview
        // launch.
        launchedPreview = false
    }

    /**
     * The getters below hand the presenter the views it fills. The trial and title views return
     * null, so the presenter has no such views to fill on this screen.
     */
    override fun getSecondaryView(): TextView {
        return rootView.selectPriceDesTv
    }

    override fun getButtonView(): TextView {
        return rootView.continueBtn
    }

    override fun onConfigLoaded(response: ConfigResponse, canTrial: Boolean) {
    }

    override fun onError(e: Throwable, canTrial: Boolean) {
    }

    /**
     * The presenter may call these from a background thread, so both switch to the UI thread
     * before changing the progress bar.
     */
    override fun hideLoading() {
        runOnUiThread { hideLoadingView(this) }
    }

    override fun showLoading() {
        runOnUiThread { rootView.progressBar.setVisibility(View.VISIBLE) }
    }

    override fun getTermsView(): TextView {
        return rootView.vipBuyTipsTv
    }

    override fun getTrialView(): TextView? {
        return null
    }

    override fun getTitleView(): TextView? {
        return null
    }

    override fun getContext(): FragmentActivity {
        return this
    }

    /**
     * Runs showAdContainer on the UI thread, and that helper only makes the progress bar visible.
     */
    override fun onVipChanged() {
        runOnUiThread { showAdContainer(this) }
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == 16908332) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * VIP users, and users for whom PurchaseHelper.shouldShowUpgrade is false, leave at once. For
     * the rest, an interstitial is shown only if AdShowChecker allows it and the channel has an ad
     * ready; otherwise the screen closes normally.
     */
    override fun onBackPressed() {
        AnalyticsTracker.get(this).logAction("REC_FINISH_CLICK_QUIT", "Recording finish")
        if (AdSwitchUtil.isVip(this)) {
            super.onBackPressed()
            return
        }
        if (PurchaseHelper.shouldShowUpgrade(this)) {
            val shouldShowAd = AdShowChecker.getInstance()
                .canShowAdWithFlag(this, InterstitialAdChannel.getInstance().isReady())
            if (!shouldShowAd || !InterstitialAdChannel.getInstance().isReady()) {
                super.onBackPressed()
                return
            }
            // Once the ad is shown, super.onBackPressed is not called. Once the ad is dismissed, the
            // adapter finishes the activity itself, rewinds the channel and preloads the next ad.
            InterstitialAdChannel.getInstance()
                .showInterstitial(this, object : AdEventAdapter() {
                    override fun onAdDismissed(context: Context, name: String) {
                        super.onAdDismissed(context, name)
                        finish()
                        InterstitialAdChannel.getInstance().resetIndex()
                        InterstitialAdChannel.getInstance()
                            .loadNext(applicationContext)
                    }
                })
            return
        }
        super.onBackPressed()
    }

    /**
     * Back rewinds the interstitial channel and preloads an ad; Home also finishes the screen.
     * Both still go on to the default key handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                InterstitialAdChannel.getInstance().resetIndex()
                InterstitialAdChannel.getInstance().loadNext(applicationContext)
            }
            KeyEvent.KEYCODE_HOME -> {
                finish()
                InterstitialAdChannel.getInstance().resetIndex()
                InterstitialAdChannel.getInstance().loadNext(applicationContext)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Every tap first releases the floating window's center resources and shows its small window,
     * even Close or an unknown id, and only then dispatches on the view id.
     */
    override fun onClick(v: View) {
        FloatWindowManager.releaseCenterResources(this)
        FloatWindowManager.showSmallWindow(this, false)
        when (v.id) {
            R.id.iv_record_video_play -> {
                WindowHelper.reportEvent(this, "FLOAT_EXPORT_CLICK_PLAY");
                AnalyticsTracker.get(this).logAction("FLOAT_EXPORT_CLICK_PLAY", "Recording finish")
                // A GIF opens in ImageLookActivity as a one-item list at position 0, carrying the
                // uri string when one is present. A missing file shows a toast instead.
                if (isGif) {
                    if (File(filePath!!).exists()) {
                        try {
                            val viewerIntent = Intent(this, ImageLookActivity::class.java)
                            val viewerExtras = Bundle()
                            val imageList = ArrayList<ImageDetail>()
                            val imageDetail = ImageDetail()
                            imageDetail.setImagePath(filePath!!)
                            if (fileUri != null) {
                                imageDetail.uri = fileUri.toString()
                            }
                            imageList.add(imageDetail)
                            viewerExtras.putSerializable("imageDetailsBeanList", imageList)
                            viewerExtras.putInt("position", 0)
                            viewerExtras.putBoolean("isGIF", true)
                            viewerIntent.putExtras(viewerExtras)
                            viewerIntent.putExtra("from", "rec")
                            viewerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(viewerIntent)
                        } catch (e: Exception) {
                            DebugLog.log(e)
                        }
                    } else {
                        ToastUtil.showText(getString(R.string.string_the_image_deleted_text))
                    }
                } else {
                    try {
                        val intent = Intent(this, VideoPreviewActivity::class.java)
                        if (filePath != null) {
                            val fileName = filePath!!
                            // The name is the text after the last slash. For example,
                            // "/sdcard/rec/a.mp4" gives "a.mp4". A path without a slash gives
                            // lastIndexOf -1, so the whole path is used.
                            val index = fileName.lastIndexOf("/")
                            val name = fileName.substring(index + 1, fileName.length)
                            if (!SystemUtility.isSupVideoFormatPont(name)) {
                                ToastUtil.showResTextWithGravity(R.string.unregnizeformat, -1, Toast.LENGTH_LONG)
                                // An unsupported format returns before finish(), so the screen
                                // stays open after the toast.
                                return
                            } else {
                                Tools.loadFfmpegLibrary()
                                // The loaded library is used to read realSize, which is logged and
                                // passed to the preview as the "realSize" extra.
                                val realSize = Tools.getVideoInfo(fileName)
                                DebugLog.log("realSize:$realSize")
                                val fileList = ArrayList<String>()
                                intent.putExtra("realSize", realSize)
                                fileList.add(fileName)
                                intent.putExtra("path", filePath)
                                intent.putExtra("playlist", fileList)
                                intent.putExtra("name", name)
                            }
                        }
                        intent.putExtra("selected", 0)
                        intent.putExtra("from", "rec")
                        if (!AdSwitchUtil.isVip(this)) {
                            // The condition reduces to "rate-us pref set, or AdShowChecker says no
                            // ad". For example, pref false and shouldShowAd true gives false, so
                            // the five-star flag is never added.
                            if (AppPrefs.isShowRuteus(this) || !AppPrefs.isShowRuteus(this) &&
                                !AdShowChecker.getInstance().shouldShowAd(getApplicationContext())
                            ) {
                                if (UserInfoPrefs.getLatestVideoDuration(BaseActivity.activeContext) >= fivestarThreshold) {
                                    intent.putExtra("show_fivestar", true)
                                }
                            }
                        }
                        startActivity(intent)
                        // Set only after startActivity returns, so a failed launch leaves
                        // onDestroy's normal prompt and splash handling in place.
                        launchedPreview = true
                    } catch (e: Exception) {
                        DebugLog.log(e)
                    }
                }
                AnalyticsTracker.trackAction(this, "RECORD_SUC_PLAY", TAG)
                // Reached after either the GIF or the video branch, including when the file is
                // missing or the launch threw, so the screen closes after a Play tap in those
                // cases.
                finish()
            }
            R.id.ll_record_video_edit -> {
                WindowHelper.reportEvent(this, "FLOAT_EXPORT_CLICK_EDIT");
                AnalyticsTracker.get(this).logAction("FLOAT_EXPORT_CLICK_EDIT", "FloatWindowRecordFinishView")
                EnjoyStaInternal.getInstance().eventReportNormal("EDIT_CLICK")
                // Opening the editor runs on a single-thread executor from ExecutorFactory, off
                // the click thread.
                ExecutorFactory.createExecutor(1).execute { openInEditor(this) }
            }
            R.id.ll_record_video_del -> {
                WindowHelper.reportEvent(this, "FLOAT_EXPORT_CLICK_DELETE");
                AnalyticsTracker.get(this).logAction("FLOAT_EXPORT_CLICK_DELETE", "Recording finish")
                // Only the Yes button leads to deleteRecording; No dismisses the dialog with no
                // other effect.
                AlertDialog.Builder(this).setMessage(
                    R.string.sure_delete_file
                ).setPositiveButton(
                    R.string.dialog_yes
                ) { _, _ -> onDeleteConfirmed(this) }.setNegativeButton(
                    R.string.dialog_no
                ) { di, _ -> onDeleteCancelled(di) }.show()
            }
            // Generic share with no analytics event. On API 29+ with a uri, the uri string is
            // passed; otherwise the raw path is passed, which may be null.
            R.id.ll_record_video_share -> if (Build.VERSION.SDK_INT >= 29 && fileUri != null) {
                VideoRecordUtils.shareVideo(
                    this, fileUri.toString()
                )
            } else {
                VideoRecordUtils.shareVideo(
                    this,
                    filePath
                )
            }
            R.id.ll_record_video_facebook -> {
                WindowHelper.reportEvent(this, "FLOAT_EXPORT_CLICK_SHARE");
                AnalyticsTracker.get(this).logAction("FLOAT_EXPORT_CLICK_SHARE", "FloatWindowRecordFinishView")
                var videoUri: Uri
                var shareIntent: Intent
                // The resolved activity both checks that the app is installed and becomes the
                // explicit component for the share intent.
                val facebookInfo = findShareTarget(this, "com.facebook.katana")
                if (facebookInfo == null) {
                    ToastUtil.showText("Facebook " +
                            resources.getString(R.string.string_facebook_is_uninstalled_text))
                    return
                } else if (filePath == null) {
                    return
                } else {
                    // On API 24 and above this file uri is replaced below by a FileProvider uri
                    // with a read grant. Older versions keep the file uri.
                    videoUri = Uri.fromFile(File(filePath!!))
                }
                val info = facebookInfo.activityInfo
                val comp = ComponentName(
                    info.applicationInfo.packageName,
                    info.name
                )
                try {
                    shareIntent = Intent("android.intent.action.SEND")
                    if (Build.VERSION.SDK_INT >= 24) {
                        shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        // The authority is packageName + ".fileprovider", so it must match the
                        // provider declared for this app or getUriForFile throws and the error is
                        // only logged.
                        videoUri = FileProvider.getUriForFile(
                            this,
                            packageName + ".fileprovider",
                            File(filePath!!)
                        )
                    }
                    shareIntent.type = "video/*"
                    shareIntent.component = comp
                    shareIntent.putExtra(
                        "android.intent.extra.SUBJECT",
                        "Created byMaster Recorder:http://screencap.example/free\n#Master Recorder"
                    )
                    shareIntent.putExtra(
                        "android.intent.extra.TEXT",
                        "#Master Recorderapp made with @Master Recorderapp"
                    )
                    shareIntent.putExtra("android.intent.extra.STREAM", videoUri)
                    startActivity(shareIntent)
                } catch (e: Throwable) {
                    Logger.error(TAG, e.toString())
                }
            }
            R.id.ll_record_video_youtobe -> {
                WindowHelper.reportEvent(this, "FLOAT_EXPORT_CLICK_SHARE");
                AnalyticsTracker.get(this).logAction("FLOAT_EXPORT_CLICK_SHARE", "FloatWindowRecordFinishView")
                val youtubeInfo = findShareTarget(this, "com.google.android.youtube")
                if (youtubeInfo == null) {
                    ToastUtil.showText("Youtube " +
                            resources.getString(R.string.string_facebook_is_uninstalled_text))
                    return
                } else {
                    // Before sharing, the file is registered in MediaStore with its path, the mp4
                    // mime type and date_added in seconds; for example, 5000 ms gives 5.
                    val content = ContentValues(4)
                    content.put(
                        "date_added",
                        System.currentTimeMillis() / 1000.toLong()
                    )
                    content.put("mime_type", "video/mp4")
                    content.put(
                        MediaStore.Video.Media.DATA,
                        filePath
                    )
                    contentResolver.insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content
                    )
                    var videoUri: Uri
                    var shareIntent: Intent
                    // The path is checked only after the MediaStore insert above has already run.
                    if (filePath == null) {
                        return
                    } else {
                        videoUri = Uri.fromFile(File(filePath!!))
                    }
                    val info = youtubeInfo.activityInfo
                    val comp = ComponentName(
                        info.applicationInfo.packageName,
                        info.name
                    )
                    try {
                        shareIntent = Intent("android.intent.action.SEND")
                        if (Build.VERSION.SDK_INT >= 24) {
                            shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            videoUri = FileProvider.getUriForFile(
                                this,
                                packageName + ".fileprovider",
                                File(filePath!!)
                            )
                        }
                        shareIntent.type = "video/*"
                        shareIntent.component = comp
                        // Unlike the Facebook branch, this one also sets a fixed TITLE extra.
                        shareIntent.putExtra("android.intent.extra.TITLE", "Title")
                        shareIntent.putExtra(
                            "android.intent.extra.SUBJECT",
                            "Created byMaster Recorder:http://screencap.example/free\n#Master Recorder"
                        )
                        shareIntent.putExtra(
                            "android.intent.extra.TEXT",
                            "#Master Recorderapp made with @Master Recorderapp"
                        )
                        shareIntent.putExtra("android.intent.extra.STREAM", videoUri)
                        startActivity(shareIntent)
                    } catch (e: Throwable) {
                        Logger.error(TAG, e.toString())
                    }
                }

            }
            R.id.ll_record_video_whatsapp -> {
                WindowHelper.reportEvent(this, "FLOAT_EXPORT_CLICK_SHARE");
                AnalyticsTracker.get(this).logAction("FLOAT_EXPORT_CLICK_SHARE", "FloatWindowRecordFinishView")
                // For this app, the resolved info only confirms that it is installed. The intent
                // targets a fixed ContactPicker component instead of the resolved activity.
                val whatsappInfo = findShareTarget(this, "com.whatsapp")
                if (whatsappInfo == null) {
                    ToastUtil.showText("Whatsapp " +
                            resources.getString(R.string.string_facebook_is_uninstalled_text))
                    return
                } else if (filePath == null) {
                    return
                } else {
                    var videoUri = Uri.fromFile(File(filePath!!))
                    val comp = ComponentName(
                        "com.whatsapp",
                        "com.whatsapp.ContactPicker"
                    )
                    try {
                        val shareIntent = Intent("android.intent.action.SEND")
                        if (Build.VERSION.SDK_INT >= 24) {
                            shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            videoUri = FileProvider.getUriForFile(
                                this,
                                packageName + ".fileprovider",
                                File(filePath!!)
                            )
                        }
                        shareIntent.type = "video/*"
                        shareIntent.component = comp
                        shareIntent.putExtra("android.intent.extra.TITLE", "Title")
                        shareIntent.putExtra(
                            "android.intent.extra.SUBJECT",
                            "Created byMaster Recorder:http://screencap.example/free\n#Master Recorder"
                        )
                        shareIntent.putExtra(
                            "android.intent.extra.TEXT",
                            "#Master Recorderapp made with @Master Recorderapp"
                        )
                        shareIntent.putExtra("android.intent.extra.STREAM", videoUri)
                        startActivity(shareIntent)
                    } catch (e: Exception) {
                        // Errors here are printed to stderr rather than sent to Logger as in the
                        // other share branches.
                        e.printStackTrace()
                    }
                }
            }
            // Shows the system chooser with the same subject, text and stream extras. With a null
            // path nothing happens and there is no feedback.
            R.id.ll_record_video_share_more -> {
                WindowHelper.reportEvent(this, "FLOAT_EXPORT_CLICK_MORE");
                AnalyticsTracker.get(this).logAction("FLOAT_EXPORT_CLICK_MORE", "Recording finish")
                try {
                    if (filePath != null) {
                        var uriUpdate = Uri.fromFile(File(filePath!!))
                        val shareIntent = Intent()
                        if (Build.VERSION.SDK_INT >= 24) {
                            shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            uriUpdate = FileProvider.getUriForFile(
                                this,
                                packageName + ".fileprovider",
                                File(filePath!!)
                            )
                        }
                        shareIntent.setAction("android.intent.action.SEND")
                        shareIntent.putExtra("android.intent.extra.STREAM", uriUpdate)
                        shareIntent.putExtra(
                            "android.intent.extra.SUBJECT",
                            "Created byMaster Recorder:http://screencap.example/free\n#Master Recorder"
                        )
                        shareIntent.putExtra(
                            "android.intent.extra.TEXT",
                            "#Master Recorderapp made with @Master Recorderapp"
                        )
                        shareIntent.type = "video/*"
                        startActivity(Intent.createChooser(shareIntent, "share"))
                    }
                } catch (e: Throwable) {
                    Logger.error(TAG, e.toString())
                }
            }
            R.id.iv_record_video_window_close ->
                finish()
            else -> {}
        }
    }

    /**
     * Runs when the close icon on the native ad is tapped. It repeats the floating-window reset
     * from onClick, then opens the purchase screen with "float_ad" as the source.
     */
    private fun showFloatAd() {
        FloatWindowManager.releaseCenterResources(this)
        FloatWindowManager.showSmallWindow(this, false)
        ProMaterialStore.showPurchase(this, "float_ad")
    }

    /**
     * CLEAR_TASK together with NEW_TASK makes the splash the root of a fresh task, removing
     * whatever activities the task held.
     */
    fun openSplash() {
        val intent = Intent(this, RecorderSplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    /**
     * The seed value 0 only starts the chain. deleteVideoFile runs on the io scheduler, and its
     * row count reaches onDeleteResult on the main thread.
     */
    fun deleteRecording() {
        io.reactivex.Observable.just(0).map { v: Int -> deleteVideoFile(this, v) }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe { integer -> onDeleteResult(this, integer) }
    }

    /**
     * 查找能接收视频分享、且包名或 Activity 名包含指定字符串的目标应用，未安装时返回空
     */
    fun findShareTarget(context: Context, desPackageName: String?): ResolveInfo? {
        // Returns the first activity, in PackageManager order, whose package or class name
        // contains the text. The match is by substring, so "com.whatsapp" also matches any package
        // that begins with it. A null argument throws at the !! check.
        var resolveInfo: ResolveInfo? = null
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "video/*"
        val packageManager = context.packageManager
        val shareTargets = packageManager.queryIntentActivities(shareIntent, 0)
        for (ri in shareTargets) {
            val packageName = ri.activityInfo.packageName
            if (packageName.contains(desPackageName!!) || ri.activityInfo.name.contains(desPackageName)) {
                resolveInfo = ri
                break
            }
        }
        return resolveInfo
    }

    /**
     * The tip is followed by the action text, and only the action part is clickable. For example,
     * a 20-character tip plus a 5-character action spans 20 to 25.
     */
    fun buildNoVoiceTip(context: Context): SpannableStringBuilder {
        val spannedResult = SpannableStringBuilder()
        val tip = getString(R.string.novoice_tip)
        val action = getString(R.string.resolve_method)
        spannedResult.append(tip)
        spannedResult.append(action)
        spannedResult.setSpan(
            FaqClickableSpan(context),
            tip.length,
            spannedResult.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannedResult
    }

    /**
     * Opens FAQActivity at index 1. The intent is built with the span's context but started from
     * the tapped widget's context, and NEW_TASK allows a non-activity context.
     */
    class FaqClickableSpan(private val context: Context) : ClickableSpan() {
        override fun onClick(widget: View) {
            val intent = Intent(context, FAQActivity::class.java)
            intent.putExtra("index", 1)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            widget.context.startActivity(intent)
        }

        /**
         * Keeps ClickableSpan's default link color and underline for the action text.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
        }
    }

    /**
     * Reports Int.MAX_VALUE items and wraps positions over the eight entries, so the auto-scroll
     * never reaches an end. For example, position 9 gives 9 % 8 = 1, the no-watermark item.
     */
    class PrivilegeAdapter : RecyclerView.Adapter<MyViewHolder>() {
        private val titleIds = intArrayOf(
            R.string.recording_1080_hd,
            R.string.string_vip_privilege_no_water,
            R.string.compression,
            R.string.clip_zone_clip,
            R.string.string_vip_privilege_trim,
            R.string.custom_watermark_title,
            R.string.toolbox_theme,
            R.string.materials
        )
        /**
         * Must stay the same length and order as titleIds, because both arrays are read with the
         * same index.
         */
        private val iconIds = intArrayOf(
            R.drawable.bg_vip_1080,
            R.drawable.bg_vip_nowatermark,
            R.drawable.bg_vip_compress,
            R.drawable.bg_vip_crop,
            R.drawable.bg_vip_trim,
            R.drawable.bg_vip_personalized,
            R.drawable.bg_vip_theme,
            R.drawable.bg_vip_materials
        )

        override fun onBindViewHolder(holder: MyViewHolder, i: Int) {
            val index = i % titleIds.size
            holder.imageView!!.setImageResource(iconIds[index])
            holder.textView!!.setText(titleIds[index])
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            i: Int
        ): MyViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_vip_privilege_d, parent, false)
            return MyViewHolder(view)
        }

        override fun getItemCount(): Int {
            return Int.MAX_VALUE
        }
    }

    /**
     * ButterKnife fills the two nullable fields at construction; onBindViewHolder assumes both
     * were found.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @JvmField @BindView(R.id.iconIv) var imageView: ImageView? = null
        @JvmField @BindView(R.id.titleTv) var textView: TextView? = null

        init {
            ButterKnife.bind(this, itemView)
        }
    }

    // ButterKnife 按 "类名_ViewBinding" 查找此绑定类
    class MyViewHolder_ViewBinding(
        target: MyViewHolder,
        source: View
    ) : Unbinder {
        private var holder: MyViewHolder? = null

        /**
         * Keeps the target so that unbind can clear it. findOptionalViewAsType leaves a field null
         * when the id is absent in the item layout.
         */
        init {
            holder = target
            target.imageView = butterknife.internal.Utils.findOptionalViewAsType(
                source,
                R.id.iconIv,
                "field 'imageView'",
                ImageView::class.java
            )
            target.textView = butterknife.internal.Utils.findOptionalViewAsType(
                source,
                R.id.titleTv,
                "field 'textView'",
                TextView::class.java
            )
        }

        /**
         * The first call nulls the holder and both view fields. Any later call finds no holder and
         * throws IllegalStateException.
         */
        override fun unbind() {
            val target = holder
            if (target == null) {
                throw IllegalStateException("Bindings already cleared.")
            } else {
                holder = null
                target.imageView = null
                target.textView = null
            }
        }
    }

    /**
     * Listener registered on the banner manager in loadAd. When the banner closes or fails to
     * load, it hides the ad area and swaps in the trial panel; a successful load is only logged.
     */
    class AdCloseListener(
        private val adContainer: ViewGroup?,
        private val recordFinishActivity: RecordFinishActivity
    ) : AdListener() {
        override fun onAdClosed() {
            super.onAdClosed()
            if (adContainer != null) {
                adContainer.visibility = View.GONE
            }
            recordFinishActivity.showTrialPage()
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            DebugLog.log(error.toString())
            if (adContainer != null) {
                adContainer.visibility = View.GONE
            }
            recordFinishActivity.showTrialPage()
        }

        override fun onAdLoaded() {
            DebugLog.log("onAdLoaded")
        }
    }

    companion object {
        /**
         * Returns the number of media rows deleted through the content resolver, and any exception
         * returns 0, which onDeleteResult reports as "Failed !". The Int argument is never read.
         * The file is first handed to RecordFileRemover. Before API 29, or when there is no uri,
         * the file is deleted by its path and the result comes only from whether it is gone.
         */
        private fun deleteVideoFile(activity: RecordFinishActivity, v: Int): Int {
            // Holds the content resolver's row count. It is read only on the API 29+ path where a
            // uri exists.
            val deletedCount: Int
            try {
                RecordFileRemover(activity).deleteVideo(activity.filePath)
                if (Build.VERSION.SDK_INT < 29 || activity.fileUri == null) {
                    FileUtil.deleteFile(activity.filePath)
                    return if (FileUtil.pathExists(activity.filePath)) 0 else 1
                }
                // A non-content uri is rebuilt. A GIF gets a media uri from FileUtil, other files
                // a file uri, and if that uri's authority is not this app's fileprovider, a
                // FileProvider uri replaces it.
                if ("content" != activity.fileUri!!.scheme) {
                    val file = File(activity.filePath!!)
                    val localFileUri = if (activity.isGif) FileUtil.getMediaUri(
                        activity,
                        activity.filePath
                    ) else FileUtil.getFileUri(activity, activity.filePath)
                    activity.fileUri = localFileUri
                    if (!localFileUri!!.authority.equals(activity.packageName + ".fileprovider", ignoreCase = true)) {
                        activity.fileUri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
                    }
                }
                // The rows removed through the resolver become the result, so 0 rows is reported
                // the same way as a failure.
                deletedCount = activity.contentResolver.delete(activity.fileUri!!, null, null)
            } catch (e2: Exception) {
                e2.printStackTrace()
                return 0
            }
            try {
                DebugLog.log("delete:$deletedCount")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return deletedCount
        }

        /**
         * Entry point used by PurchaseCallback once an order is created; it forwards the product
         * id to onVipPurchased.
         */
        fun onPurchaseSuccess(activity: RecordFinishActivity, context: Context, productId: String) {
            activity.onVipPurchased(context, productId)
        }

        /**
         * A positive count shows the success toast and then leaves through onBackPressed;
         * otherwise a "Failed !" toast shows and the screen stays. The duration 1 is
         * Toast.LENGTH_LONG. In both cases, the gallery list is told to refresh.
         */
        private fun onDeleteResult(activity: RecordFinishActivity, integer: Int) {
            if (integer > 0) {
                Toast.makeText(
                    activity, R.string.string_video_deleted_succuss,
                    1
                ).show()
            } else {
                Toast.makeText(
                    activity, "Failed !", 1
                ).show()
            }
            // GIF and video lists listen for different EventBus events, so the event type follows
            // isGif.
            if (activity.isGif) {
                EventBus.getDefault().post(GifListRefreshEvent())
            } else {
                EventBus.getDefault().post(FlagHolder(true))
            }
            if (integer > 0) {
                activity.onBackPressed()
            }
        }

        private fun hideLoadingView(activity: RecordFinishActivity) {
            activity.rootView.progressBar.setVisibility(View.GONE)
        }

        /**
         * Tap handler for the trial panel's continue button; it records the tap and starts the
         * subscription purchase.
         */
        private fun onFreeTrialClick(activity: RecordFinishActivity, view: View) {
            AnalyticsTracker.trackAction(activity, "录制完成点击免费试用", activity.TAG)
            activity.startPurchase()
        }

        /**
         * On API 29+ with a uri, the editor receives the uri string; otherwise it receives the
         * file path, which may be null.
         */
        private fun openInEditor(activity: RecordFinishActivity) {
            if (Build.VERSION.SDK_INT >= 29 && activity.fileUri != null) {
                VideoRecordUtils.openVideoInEditor(
                    activity,
                    activity.fileUri.toString()
                )
                return
            }
            VideoRecordUtils.openVideoInEditor(activity, activity.filePath)
        }

        private fun onDeleteConfirmed(activity: RecordFinishActivity) {
            activity.deleteRecording()
        }

        private fun onDeleteCancelled(di: DialogInterface) {
        }

        private fun onAdCloseClick(activity: RecordFinishActivity, view: View) {
            activity.showFloatAd()
        }

        /**
         * Despite its name, this only makes the progress bar visible; it does not touch the ad
         * container.
         */
        private fun showAdContainer(activity: RecordFinishActivity) {
            activity.rootView.progressBar.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Stores VIP status and the bought product id, clears the watermark flag, swaps the trial
     * panel for the success text and shows a toast. FlagHolder(true) is posted only if isVip reads
     * back true after the write.
     */
    private fun onVipPurchased(context: Context, productId: String) {
        AdSwitchUtil.setVip(context, true)
        AdSwitchUtil.setVipSku(context, productId)
        AppPrefs.setWaterFlag(context, false)
        showVipSuccessText()
        ToastUtil.showResText(R.string.string_vip_buy_success)
        if (AdSwitchUtil.isVip(this)) {
            EventBus.getDefault().post(FlagHolder(true))
        }
    }

    /**
     * Both callbacks dismiss the progress dialog that startPurchase opened, so the dialog closes
     * whichever one the purchase manager calls.
     */
    class PurchaseCallback(
        private val dialog: ProgressDialog,
        private val activity: RecordFinishActivity
    ) : OrderCallback {
        /**
         * This callback dismisses the dialog and records SUB_FAIL events without changing VIP
         * state.
         */
        override fun onStart() {
            dialog.dismiss()
            AnalyticsTracker.get(activity).logAction("SUB_FAIL", activity.TAG)
            EnjoyStaInternal.getInstance().eventReportNormal("SUB_FAIL")
        }

        /**
         * Calls onPurchaseSuccess with the activity as both the activity and the context, then
         * records success events.
         */
        override fun onOrderCreated(skuProductId: String, orderId: String, amount: Long, token: String) {
            dialog.dismiss()
            onPurchaseSuccess(this@PurchaseCallback.activity, this@PurchaseCallback.activity, skuProductId)
            AnalyticsTracker.get(this@PurchaseCallback.activity).logAction("SUB_SUC", this@PurchaseCallback.activity.TAG)
            AnalyticsTracker.get(this@PurchaseCallback.activity)
                .logAction("录制完成_订阅成功", this@PurchaseCallback.activity.TAG)
            EnjoyStaInternal.getInstance().eventReportNormal("SUB_SUCCESS")
        }
    }

    /**
     * The success string's format argument is a fixed name literal. Hiding vipLayout removes the
     * trial panel once the purchase succeeds.
     */
    private fun showVipSuccessText() {
        val successText = resources.getString(
            R.string.string_vip_privilege_success,
            "Master Recorder"
        )
        rootView.tvVipBuySuccess.text = successText
        rootView.tvVipBuySuccess.visibility = View.VISIBLE
        rootView.vipLayout.visibility = View.GONE
    }

    /**
     * The progress dialog is shown before the product check so the user sees feedback right away.
     * With an empty secondary product id from the presenter, for example before prices load, it is
     * dismissed and "Buy Error" is shown instead of starting a purchase.
     */
    private fun startPurchase() {
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.com_facebook_loading))
        progressDialog.isIndeterminate = true
        progressDialog.show()
        if (!TextUtils.isEmpty(mPresenter.getSecondaryProductId())) {
            PurchaseManager.getInstance().purchaseSubs(
                this,
                mPresenter.getSecondaryProductId(),
                PurchaseCallback(progressDialog, this)
            )
        } else {
            progressDialog.dismiss()
            ToastUtil.showTextWithDuration("Buy Error", Toast.LENGTH_LONG)
        }
    }
}
