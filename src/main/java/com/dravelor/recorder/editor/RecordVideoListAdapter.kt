/*
 * Backs a ListView of recorded media items. Each row is built from a MediaItem, and rows whose
 * width is 2 become an AdMob native ad slot. Row buttons start the share, rename, delete, edit and
 * play flows. Edit either shows an interstitial through AdmobNativeLoaderHolder or posts an
 * EditVideoEvent. Delete and rename open dialogs that do the file work on an RxJava io thread and
 * update dataSet back on the main thread. The adapter registers on the default EventBus when
 * built, so unregister() must be called to release it; IntHolder events reopen the delete or
 * rename dialog for the position and name those dialogs last stored.
 */
package com.dravelor.recorder.editor

import android.annotation.SuppressLint
import android.app.Activity
import android.app.RecoverableSecurityException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.MediaStore
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.format.Formatter
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StrikethroughSpan
import android.text.style.UnderlineSpan
import android.util.SparseBooleanArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.facebook.ads.NativeAdLayout
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.obsavel.videoeditor.activity.Tools
import com.obsavel.videoeditor.activity.VideoPreviewActivity
import com.obsavel.videoeditor.ads.AdUtil
import com.obsavel.videoeditor.control.MediaScanner
import com.obsavel.videoeditor.tool.ExecutorFactory
import com.obsavel.videoeditor.tool.Logger
import com.obsavel.videoeditor.tool.ToastUtil
import com.obsavel.videoeditor.windowmanager.RecordFileRemover
import com.obsavel.videoeditor.windowmanager.WindowHelper

import analytics.AnalyticsTracker
import ads2.AdMobConfig
import ads.channel.AppLaunchAdChannel
import ads.AdConfig
import ads3.AdShowChecker
import ads3.AdUtils
import vip.AdSwitchUtil
import util.ForegroundUtil
import util.PurchaseHelper
import billing.ProMaterialStore
import app.util.DialogUtils
import util.FileUtil
import app.prefs2.UserInfoPrefs
import app.permission.VipGate
import model.MediaItem
import counter.IntHolder
import adloader.AdmobNativeLoaderHolder
import events.EditVideoEvent
import debug.DebugLog
import io.reactivex.schedulers.Schedulers as RxSchedulers
import io.reactivex.android.schedulers.AndroidSchedulers as MainThreadSchedulers
import io.reactivex.Observable as RxObservable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.melvetor.danmaku.helper.SystemUtility

import java.io.File

/**
 * context must be an Activity because rows start activities and the delete and rename paths cast
 * it to Activity for startIntentSenderForResult; onCompleteListener is told only after a delete
 * removed at least one file or row.
 */
class RecordVideoListAdapter(private val context: Activity, private var onCompleteListener: OnCompleteListener2?) : BaseAdapter() {
    /**
     * Selection flags keyed by row position rather than by item; a position that was never set
     * reads as false, so a fresh list shows every box unchecked.
     */
    private val checkedStates = SparseBooleanArray()
    private val inflater: LayoutInflater
    /**
     * Stays null until addData gets a non-empty list. getCount treats null as 0 rows, while
     * getItem, getView and the edit methods dereference it with !! and so expect it to be set.
     */
    var dataSet: ArrayList<MediaItem>? = null
    /**
     * Holder of the row that getView is binding right now; bindAdView and bindAd work through it,
     * so it is reassigned at the start of every getView call.
     */
    private var viewHolder: ItemViewHolder? = null
    /**
     * Fetched from AdMobConfig the first time an ad row is bound and reused for every later ad row
     * of this adapter; stays null if no ad was available then, and bindAd then hides the slot.
     */
    private var nativeAd: NativeAd? = null
    private var isSelectMode = false
    private var itemClickListener: OnItemClickListener? = null
    override fun getCount(): Int {
        // While dataSet is null the list reports 0 rows, so getView is never asked for a row that
        // would hit the !! below.
        return if (dataSet == null) 0 else dataSet!!.size
    }

    override fun getItem(position: Int): Any {
        return dataSet!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Reuses the holder stored in convertView's tag when a row is recycled, so each view lookup
     * runs only once per inflated row. Every bind then resets visibility, text and listeners,
     * because a recycled view still carries the previous item's state.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val mediaItem = dataSet!![position]
        var view = convertView
        // New row: all child views are looked up once and kept in a fresh holder stored as the
        // view's tag. bindAdView must run after viewHolder is assigned because it writes through
        // that field.
        if (convertView == null) {
            viewHolder = ItemViewHolder()
            view = inflater.inflate(R.layout.item_video_details, parent, false)
            viewHolder!!.thumbnail = view!!.findViewById<View>(R.id.iv_video_frame) as ImageView
            viewHolder!!.durationView = view.findViewById<View>(R.id.tv_video_time) as TextView
            viewHolder!!.nameView = view.findViewById<View>(R.id.tv_video_name) as TextView
            viewHolder!!.sizeView = view.findViewById<View>(R.id.tv_video_size) as TextView
            viewHolder!!.dateView = view.findViewById<View>(R.id.tv_video_date) as TextView
            viewHolder!!.setShareView(view.findViewById<View>(R.id.iv_video_share) as ImageView)
            viewHolder!!.editLayout = view.findViewById<View>(R.id.iv_video_editor) as RelativeLayout
            viewHolder!!.moreLayout = view.findViewById<View>(R.id.rl_video_share) as RelativeLayout
            viewHolder!!.deleteLayout = view.findViewById<View>(R.id.deleteRL) as RelativeLayout
            viewHolder!!.setAdRootLayout(view.findViewById<View>(R.id.rl_video_frame) as RelativeLayout)
            viewHolder!!.setAdCoverView(view.findViewById<View>(R.id.iv_ad_cover) as com.facebook.ads.MediaView)
            viewHolder!!.renameLayout = view.findViewById(R.id.renameRL)
            viewHolder!!.fbAdLayout = view.findViewById(R.id.fl_ad)
            viewHolder!!.setAdNameView(view.findViewById<View>(R.id.tv_ad_name) as TextView)
            viewHolder!!.setAdPaperView(view.findViewById<View>(R.id.tv_ad_paper) as TextView)
            viewHolder!!.setAdTipView(view.findViewById<View>(R.id.tv_ad_tip) as TextView)
            bindAdView(view)
            viewHolder!!.myStudioLayout = view.findViewById<View>(R.id.rl_my_studio) as RelativeLayout
            viewHolder!!.setAdChoicesLayout(view.findViewById<View>(R.id.ad_choices) as LinearLayout)
            viewHolder!!.adTitle = view.findViewById<View>(R.id.btn_fb_install) as TextView
            viewHolder!!.setInstallButton(view.findViewById(R.id.bt_download_ad_material_item))
            viewHolder!!.selectBox = view.findViewById<View>(R.id.cb_select) as AppCompatCheckBox
            viewHolder!!.selectLayout = view.findViewById<View>(R.id.rl_cb_select) as RelativeLayout
            view.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ItemViewHolder
        }
        // Reset on every bind so a recycled row never keeps a background set elsewhere on its ad
        // container.
        viewHolder!!.fbAdLayout!!.setBackgroundResource(R.color.white)
        // A width of 2 marks the item as the ad row. The analytics actions are logged on each such
        // bind, before bindAd decides whether to show or hide the slot.
        if (mediaItem.width == 2) {
            if (nativeAd == null) {
                nativeAd = AdMobConfig.getInstance().nativeAd
            }
            AnalyticsTracker.get(context).logAction("AD_STUDIO_SHOW_SUCCESS", "admob")
            AnalyticsTracker.get(context).logAction("ADS_BANNER_SHOW_SUCCESS", "admob")
            bindAd(viewHolder!!)
        } else {
            // Regular item: the studio layout is shown and both ad containers are hidden, since
            // this view may have been used for an ad row before.
            viewHolder!!.myStudioLayout!!.visibility = View.VISIBLE
            viewHolder!!.fbAdLayout!!.visibility = View.GONE
            viewHolder!!.admobAdView!!.visibility = View.GONE
            // An item with height 1 gets a fixed placeholder drawable; any other item loads a
            // center-cropped thumbnail from the file path in title, at 10% size first, and falls
            // back to the same drawable if loading fails.
            if (mediaItem.height == 1) {
                viewHolder!!.thumbnail!!.setImageResource(R.drawable.bg_mp3_normal)
            } else {
                Glide.with(context).load(mediaItem.title).thumbnail(0.1f).centerCrop().error(R.drawable.bg_mp3_normal).into(viewHolder!!.thumbnail!!)
            }
            // thumbnailPath holds the duration text. "00:00" sends the file through the ffmpeg
            // probe, which takes entry 3 of the info array as the length. The formatted result is
            // written back to the item, so later binds skip the probe. If the probe returns 3 or
            // fewer entries, the length stays 0 and is formatted as is; an exception leaves the
            // text unchanged.
            var durationText = mediaItem.thumbnailPath
            var frameLength = 0
            if ("00:00" == durationText) {
                try {
                    Tools.loadFfmpegLibrary()
                    val videoInfo = Tools.getVideoInfo(mediaItem.title)
                    if (videoInfo != null && videoInfo.size > 3) {
                        frameLength = videoInfo[3]
                        DebugLog.log("duration: $frameLength")
                    }
                    durationText = SystemUtility.getTimeMinSecNoMilliFormt(frameLength)
                    mediaItem.thumbnailPath = durationText
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            Logger.error(TAG, "t:$durationText")
            viewHolder!!.durationView!!.text = durationText
            viewHolder!!.nameView!!.text = mediaItem.filePath
            // Only when feature "114" is on, the user is not VIP and the compress purchase flag is
            // set does the size show as the real size struck through, followed by an estimate at
            // 20% of it. A 10,000,000-byte file, for example, gets its estimate formatted from
            // 2,000,000 bytes, and tapping the size forwards the item to itemClickListener.
            if (VipGate.hasFeature("114", 0) && !AdSwitchUtil.isVip(context) && UserInfoPrefs.getCompressBuy(context)) {
                val size = File(mediaItem.title).length()
                val formatFileSize = Formatter.formatFileSize(context, size)
                val spannableStringBuilder = SpannableStringBuilder(formatFileSize)
                // Exclusive spans, so text appended later does not join the span.
                spannableStringBuilder.setSpan(StrikethroughSpan(), 0, formatFileSize.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                val estimatedSize = Formatter.formatFileSize(context, (size.toFloat() * 0.2f).toLong())
                spannableStringBuilder.append(" ").append(estimatedSize)
                // The last estimatedSize.length characters are the estimate, so only the
                // estimate gets the colour and underline.
                spannableStringBuilder.setSpan(ForegroundColorSpan(Color.parseColor("#ff5422")), spannableStringBuilder.length - estimatedSize.length, spannableStringBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableStringBuilder.setSpan(UnderlineSpan(), spannableStringBuilder.length - estimatedSize.length, spannableStringBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The trailing space is only a placeholder; the ImageSpan covers that last single
                // character, so the size icon appears after the estimate.
                spannableStringBuilder.append(" ")
                spannableStringBuilder.setSpan(ImageSpan(context, R.drawable.home_ic_size, DynamicDrawableSpan.ALIGN_BASELINE), spannableStringBuilder.length - 1, spannableStringBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                viewHolder!!.sizeView!!.text = spannableStringBuilder
                viewHolder!!.sizeView!!.setOnClickListener { if (itemClickListener != null) itemClickListener!!.onItemClick(mediaItem) }
                viewHolder!!.sizeView!!.gravity = Gravity.CENTER_VERTICAL
            } else {
                // Plain size text, with the click listener removed because a recycled view may
                // still carry the one set in the branch above.
                viewHolder!!.sizeView!!.text = Formatter.formatFileSize(context, File(mediaItem.title).length())
                viewHolder!!.sizeView!!.setOnClickListener(null)
            }
            viewHolder!!.dateView!!.text = mediaItem.sourceUrl
            // Path, position and display name are stored as keyed tags on the buttons, and the
            // click handlers read them back from the clicked view instead of capturing them.
            viewHolder!!.moreLayout!!.setTag(R.id.rl_video_share, mediaItem.title)
            viewHolder!!.moreLayout!!.setOnClickListener { view: View ->
                WindowHelper.reportEvent(context, "MYVIDEOS_CLICK_MORE")
                shareVideo(view)
            }
            viewHolder!!.renameLayout!!.setTag(R.id.rl_video_share, mediaItem.title)
            viewHolder!!.renameLayout!!.setTag(R.id.iv_share, position)
            viewHolder!!.renameLayout!!.setTag(R.id.tv_video_name, mediaItem.filePath)
            viewHolder!!.renameLayout!!.setOnClickListener { view: View -> onRenameClick(view) }
            // The plain tag holds the position, which onDeleteClick reads, while the keyed tags
            // hold the path and name.
            viewHolder!!.deleteLayout!!.tag = position
            viewHolder!!.deleteLayout!!.setTag(R.id.deleteRL, mediaItem.title)
            viewHolder!!.deleteLayout!!.setTag(R.id.tv_video_name, mediaItem.filePath)
            viewHolder!!.deleteLayout!!.setOnClickListener { view: View -> onDeleteClick(view) }
            viewHolder!!.editLayout!!.setOnClickListener { view: View? ->
                WindowHelper.reportEvent(context, "MYVIDEOS_CLICK_EDIT")
                AnalyticsTracker.get(context).logAction("MYVIDEOS_CLICK_EDIT", "RecordVideoListAdapter")
                // Edit reacts only to files whose path passes the supported-format check; for
                // other files the tap is logged and nothing else happens.
                if (SystemUtility.isSupVideoFormatPont(mediaItem.title)) {
                    showEditInterstitial(true, mediaItem)
                }
            }
        }
        // Runs for ad rows and item rows alike, so the checkbox always shows the state stored for
        // this position.
        viewHolder!!.selectBox!!.isChecked = checkedStates[position]
        // Select mode hides every action button and turns off the size text's click, leaving the
        // checkbox as the only control.
        if (isSelectMode) {
            viewHolder!!.sizeView!!.isClickable = false
            viewHolder!!.selectLayout!!.visibility = View.VISIBLE
            viewHolder!!.editLayout!!.visibility = View.GONE
            viewHolder!!.moreLayout!!.visibility = View.GONE
            viewHolder!!.deleteLayout!!.visibility = View.GONE
            viewHolder!!.renameLayout!!.visibility = View.GONE
        } else {
            viewHolder!!.sizeView!!.isClickable = true
            viewHolder!!.selectLayout!!.visibility = View.GONE
            viewHolder!!.moreLayout!!.visibility = View.VISIBLE
            viewHolder!!.deleteLayout!!.visibility = View.VISIBLE
            viewHolder!!.renameLayout!!.visibility = View.VISIBLE
            // The edit button is shown only for items whose height is 0; items with any other
            // height never show it, even outside select mode.
            viewHolder!!.editLayout!!.visibility = if (mediaItem.height != 0) View.GONE else View.VISIBLE
        }
        return view
    }

    /**
     * Stores the row's NativeAdView in the holder currently held in viewHolder, so it has to be
     * called after that field is assigned.
     */
    private fun bindAdView(view: View) {
        viewHolder?.admobAdView = view.findViewById(R.id.admobNativeAdView)
    }

    /**
     * If no ad was fetched or the user is VIP, the whole row is hidden. Otherwise the static shown
     * flag is set and only the native ad view stays visible.
     */
    private fun bindAd(itemViewHolder: ItemViewHolder) {
        if (nativeAd == null || AdSwitchUtil.isVip(context)) {
            itemViewHolder.myStudioLayout!!.visibility = View.GONE
            itemViewHolder.fbAdLayout!!.visibility = View.GONE
            itemViewHolder.admobAdView!!.visibility = View.GONE
            return
        }
        // Static flag, shared by all adapters and read through getAdShown().
        setAdShown(true)
        itemViewHolder.myStudioLayout!!.visibility = View.GONE
        itemViewHolder.fbAdLayout!!.visibility = View.GONE
        itemViewHolder.admobAdView!!.visibility = View.VISIBLE
        itemViewHolder.adTitle!!.visibility = View.GONE
        // The headline, body, media and call-to-action views are registered and filled before the
        // ad object is attached at the end of this method.
        itemViewHolder.admobAdView!!.headlineView = itemViewHolder.admobAdView!!.findViewById(R.id.native_title_admob)
        itemViewHolder.admobAdView!!.bodyView = itemViewHolder.admobAdView!!.findViewById(R.id.native_text_admob)
        itemViewHolder.admobAdView!!.mediaView = itemViewHolder.admobAdView!!.findViewById<View>(R.id.native_main_image_admob) as MediaView
        itemViewHolder.adCover?.setOnClickListener { view: View -> ProMaterialStore.showPurchase(view.context, "float_ad") }
        val mediationName: String? = AdMobConfig.getInstance().placementKey
        val adView = itemViewHolder.admobAdView
        (adView!!.headlineView as TextView).text = AdUtil.showAdNametitle(context, nativeAd!!.headline.toString() + "", "admob", mediationName)
        if (adView.bodyView != null) {
            (adView.bodyView as TextView).text = nativeAd!!.body
        }
        val callToAction = adView.findViewById<Button>(R.id.native_cta)
        adView.callToActionView = callToAction
        // This local shadows the field and holds only the call-to-action text; if that text is
        // null or empty, the button keeps its layout text.
        val nativeAd = nativeAd!!.callToAction
        if (nativeAd != null && nativeAd.isNotEmpty()) {
            callToAction.text = nativeAd
        }
        adView.nativeAd = this.nativeAd!!
    }

    /**
     * An interstitial is shown only if every check passes: active, not VIP, AdConfig.enabled, no
     * recording running, AdUtils.enabled false, the launch channel ready, the user subscribed and
     * AdShowChecker allowing it. Otherwise an EditVideoEvent is posted at once. EditAdCallback
     * clears AdUtils.enabled, resets the launch channel's index and loads its next ad when the
     * interstitial is dismissed.
     */
    private fun showEditInterstitial(active: Boolean, item: MediaItem) {
        val isAdLoad = active && !AdSwitchUtil.isVip(context) && AdConfig.enabled && !ForegroundUtil.isRecording() && !AdUtils.enabled
        val isLashAdLoad = AppLaunchAdChannel.getInstance()?.isReady() ?: false
        val isConfigShowAd = AdShowChecker.isEditAdEnabled(context, isLashAdLoad)
        val shouldShowAd = isLashAdLoad && PurchaseHelper.isSubscribed(context) && isConfigShowAd
        DebugLog.log("isAdLoad:$isLashAdLoad isConfigShowAd：$shouldShowAd shouldEditBtnInterstitialAd$isConfigShowAd")
        if (shouldShowAd && isAdLoad){
            if (isLashAdLoad) {
                AdmobNativeLoaderHolder.getInstance().showEditInterstitial(context, active, item, EditAdCallback())
            } else {
                EventBus.getDefault().post(EditVideoEvent(active, item))
            }
        }else {
            EventBus.getDefault().post(EditVideoEvent(active, item))
        }
    }

    /**
     * Appends and never replaces. A null or empty list is ignored, and no notifyDataSetChanged is
     * sent, so the caller must refresh the list.
     */
    fun addData(list: ArrayList<MediaItem>?) {
        if (list != null && !list.isEmpty()) {
            if (dataSet == null) {
                dataSet = ArrayList()
            }
            dataSet!!.addAll(list)
        }
    }

    /**
     * Only records the flag; the caller must refresh the list for the checkbox to change.
     */
    fun setChecked(position: Int, checked: Boolean) {
        checkedStates.put(position, checked)
    }

    fun clearChecked() {
        checkedStates.clear()
    }

    /**
     * An out-of-range position is ignored. A valid one is removed and the list is refreshed, so
     * later rows move up by one.
     */
    fun removeItem(position: Int) {
        if (position >= 0 && position < dataSet!!.size) {
            dataSet!!.removeAt(position)
            notifyDataSetChanged()
        }
    }

    /**
     * filePath receives the display name and title receives the full path, matching how getView
     * reads them.
     */
    fun updateItem(position: Int, name: String, path: String) {
        if (position >= 0 && position < dataSet!!.size) {
            dataSet!![position].filePath = name
            dataSet!![position].title = path
            notifyDataSetChanged()
        }
    }

    /**
     * Empties the list without notifying; dataSet stays non-null once it has been created.
     */
    fun clearData() {
        if (dataSet != null && dataSet!!.size > 0) {
            dataSet!!.clear()
        }
    }

    fun setSelectMode(selectMode: Boolean) {
        isSelectMode = selectMode
    }

    fun setItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    /**
     * Writes the companion flag, so the value is shared by every instance and read through
     * getAdShown().
     */
    fun setAdShown(adShown: Boolean) {
        Companion.adShown = adShown
    }

    fun playVideo(view: View?, videoDetailsBean: MediaItem) {
        WindowHelper.reportEvent(context, "MYVIDEOS_CLICK_PLAY")
        AnalyticsTracker.get(context).logAction("MYVIDEOS_CLICK_PLAY", "RecordVideoListAdapter")
        val file = File(videoDetailsBean.title)
        if (videoDetailsBean.title != null && file.exists()) {
            try {
                if (videoDetailsBean.height == 0) {
                    // The preview setup runs the ffmpeg probe, so it runs off the main thread.
                    ExecutorFactory.createExecutor(4).execute { startPreview(videoDetailsBean) }
                } else {
                    val intent = Intent(Intent.ACTION_VIEW)
                    var uri = Uri.parse("file://" + videoDetailsBean.title)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
                    }
                    if (videoDetailsBean.height == 1) {
                        intent.setDataAndType(uri, "audio/*")
                    } else if (videoDetailsBean.height == 2) {
                        intent.setDataAndType(uri, "image/*")
                    }
                    context.startActivity(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (view != null) {
            view.post { ToastUtil.showText(context.getString(R.string.string_the_video_deleted_text)) }
        }
    }

    /**
     * The format check uses only the part after the last '/', so "/sdcard/Movies/a.mp4" is checked
     * as "a.mp4". An unsupported file shows a long toast and opens nothing.
     */
    private fun startPreview(videoDetailsBean: MediaItem) {
        val path: String = videoDetailsBean.title
        val fileName = path.substring(path.lastIndexOf("/") + 1, path.length)
        if (!SystemUtility.isSupVideoFormatPont(fileName)) {
            ToastUtil.showResTextWithGravity(R.string.unregnizeformat, -1, Toast.LENGTH_LONG)
            return
        }
        Tools.loadFfmpegLibrary()
        // The probe's info array is passed on as realSize, together with a one-entry playlist and
        // selected index 0.
        val realSize = Tools.getVideoInfo(videoDetailsBean.title)
        val intent = Intent(context, VideoPreviewActivity::class.java)
        val list = ArrayList<String>()
        list.add(videoDetailsBean.title)
        intent.putExtra("selected", 0)
        intent.putExtra("playlist", list)
        intent.putExtra("name", videoDetailsBean.filePath)
        intent.putExtra("path", videoDetailsBean.title)
        intent.putExtra("realSize", realSize)
        context.startActivity(intent)
    }

    /**
     * Shares the file whose path is stored in the clicked view's rl_video_share tag through a
     * chooser. Any failure, including a missing FileProvider mapping, is only logged.
     */
    private fun shareVideo(view: View) {
        WindowHelper.reportEvent(context, "MYVIDEOS_CLICK_MORE_SHARE")
        AnalyticsTracker.get(context).logAction("MYVIDEOS_CLICK_MORE_SHARE", "RecordVideoListAdapter")
        val path = view.getTag(R.id.rl_video_share) as String
        val video = File(path)
        var fromFile = Uri.fromFile(video)
        val share = Intent()
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                share.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                fromFile = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", video)
            }
            share.action = Intent.ACTION_SEND
            share.putExtra(Intent.EXTRA_STREAM, fromFile)
            share.putExtra("android.intent.extra.TITLE", "Title")
            share.putExtra("android.intent.extra.SUBJECT", "Created byDemo Capture:http://app.example/free\n#Demo Capture")
            share.putExtra("android.intent.extra.TEXT", "#Demo Captureapp made with @Demo Captureapp")
            share.type = "video/*"
            context.startActivity(Intent.createChooser(share, "share"))
        } catch (throwable: Throwable) {
            Logger.error(TAG, throwable.toString())
        }
    }

    private fun onDeleteClick(view: View) {
        WindowHelper.reportEvent(context, "MYVIDEOS_CLICK_MORE_DELETE")
        val path = view.getTag(R.id.deleteRL) as String
        // Reads the plain tag that getView set to the row position.
        val position = view.tag as Int
        showDeleteDialog(context, position, this)
    }

    /**
     * Target of the last delete or rename dialog, kept so onEvent can reopen the same dialog
     * later.
     */
    private var position = 0
    private var renameTarget: String? = null

    private fun onRenameClick(view: View) {
        WindowHelper.reportEvent(context, "MYVIDEOS_CLICK_MORE_RENAME")
        val position = view.getTag(R.id.iv_share) as Int
        val name = view.getTag(R.id.tv_video_name) as String
        showRenameDialog(context, position, this, name)
    }

    /**
     * One holder per inflated row; the fields are filled once in getView and read on every bind.
     * The empty setters take views but keep nothing.
     */
    inner class ItemViewHolder {
        var thumbnail: ImageView? = null
        var durationView: TextView? = null
        var nameView: TextView? = null
        var sizeView: TextView? = null
        var dateView: TextView? = null
        var editLayout: RelativeLayout? = null
        var moreLayout: RelativeLayout? = null
        var deleteLayout: RelativeLayout? = null
        var renameLayout: RelativeLayout? = null
        var adCover: ImageView? = null
        var fbAdLayout: NativeAdLayout? = null

        // The following setters accept views the holder does not keep.
        fun setAdCoverView(view: com.facebook.ads.MediaView?) {
        }

        fun setAdNameView(view: TextView?) {
        }

        fun setAdPaperView(view: TextView?) {
        }

        fun setAdChoicesLayout(view: LinearLayout?) {
        }

        fun setInstallButton(view: Button?) {
        }

        fun setAdTipView(view: TextView?) {
        }

        var admobAdView: NativeAdView? = null
        fun setAdRootLayout(view: RelativeLayout?) {
        }

        var myStudioLayout: RelativeLayout? = null
        fun setShareView(imageView: ImageView?) {
        }

        var adTitle: TextView? = null
        @JvmField
        var selectBox: AppCompatCheckBox? = null
        var selectLayout: RelativeLayout? = null
    }

    /**
     * Runs on the main thread. An IntHolder value of 1 reopens the delete dialog and 2 reopens the
     * rename dialog for the stored position; any other value is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(modifyVideoEvent: IntHolder) {
        val flag = modifyVideoEvent.value
        when (flag) {
            1 -> showDeleteDialog(context, position, this)
            2 -> showRenameDialog(context, position, this, renameTarget)
        }
        DebugLog.log("pos:$position")
    }

    @SuppressLint("CheckResult")
    fun showDeleteDialog(context: Context, position: Int, mAdapter: RecordVideoListAdapter) {
        this.position = position
        DialogUtils.showMessageDialog(context, context.getString(R.string.sure_delete), context.getString(R.string.sure_delete_file), false) {
            if (position >= dataSet!!.size) {
                return@showMessageDialog
            }
            // deleteVideo runs on the io scheduler with a starting count of 0. A positive result
            // removes the row and calls onCompleteListener; 0 shows the generic error toast, and
            // errors are only logged.
            RxObservable.just(0).map { flag: Int -> deleteVideo(context, flag, mAdapter.dataSet!![position], false) }.subscribeOn(RxSchedulers.io()).observeOn(MainThreadSchedulers.mainThread()).subscribe({ flag ->
                if (flag > 0) {
                    mAdapter.removeItem(position)
                    onCompleteListener?.onComplete()
                } else {
                    ToastUtil.showResTextWithDuration(R.string.toast_unexpected_error, Toast.LENGTH_SHORT)
                }
            }) { throwable: Throwable? -> DebugLog.log(throwable ?: "null") }
        }
    }

    @SuppressLint("CheckResult")
    fun showRenameDialog(context: Context, psn: Int, mAdapter: RecordVideoListAdapter, oldName: String?) {
        position = psn
        renameTarget = oldName
        val dialog = DialogUtils.showInputWithTitleDialog(context, context.getString(R.string.rename_dialog_title), null, null, null)
        val editText = dialog.findViewById<View>(R.id.dialog_edit) as EditText
        editText.setText(oldName)
        editText.selectAll()
        editText.requestFocus()
        editText.isFocusable = true
        // A Handler built this way uses the calling thread's looper, so this method is expected to
        // run on the main thread.
        val handler = Handler()
        val helper = RecordFileRemover(context)
        handler.postDelayed({
            val manager = context
                .applicationContext
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        }, 200)
        val terminate = dialog.findViewById<View>(R.id.bt_dialog_ok) as Button
        // Empty input, special symbols and an unchanged name each show their own toast; only a
        // changed valid name starts the rename. The dialog is dismissed in every case.
        terminate.setOnClickListener {
            val newName = editText.text.toString()
            if (!TextUtils.isEmpty(newName)) {
                if (FileUtil.containsSpecialSymbols(newName)) {
                    ToastUtil.showText(context.resources.getString(R.string.special_symbols_not_supported))
                } else {
                    if (oldName != newName) {
                        val item = dataSet!![psn]
                        val oldPath = item.title
                        val source = File(oldPath)
                        RxObservable.just("1").map {
                            // Only rename when no stored record already uses the new name
                            if (helper.queryByTitle(newName) == null) {
                                // If getExtensionWithDot gives ".mp4" for "/dir/clip.mp4", then
                                // "holiday" and "holiday.mp4" both become "/dir/holiday.mp4",
                                // while "holiday.mov" becomes "/dir/holiday.mov.mp4", because a
                                // differing extension gets the old one appended.
                                val extension = FileUtil.getExtensionWithDot(oldPath)
                                val index = newName.lastIndexOf(".")
                                var newExtension: String? = null
                                // index > 0, so a name starting with "." counts as having no
                                // extension. newExtension keeps the dot.
                                if (index > 0) {
                                    newExtension = newName.substring(index)
                                }
                                val target: String = if (extension == newExtension) {
                                    FileUtil.getParentPath(oldPath) + File.separator + newName
                                } else {
                                    FileUtil.getParentPath(oldPath) + File.separator + newName + extension
                                }
                                var flag = 0
                                // From API 29, a content URI, taken from the item or resolved from
                                // the path, is renamed through the MediaStore columns; on exactly
                                // API 29 the result then comes from renaming the file on disk
                                // instead. A non-content URI, and any device below API 29, uses a
                                // plain file rename.
                                if (Build.VERSION.SDK_INT >= 29) {
                                    var uri = item.uri
                                    if (TextUtils.isEmpty(uri)) {
                                        uri = FileUtil.getUriFromLocal(context, oldPath).toString()
                                    }
                                    val parsedUri = Uri.parse(uri)
                                    if ("content" == parsedUri.scheme) {
                                        val values = ContentValues()
                                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, newName)
                                        values.put(MediaStore.MediaColumns.DATA, target)
                                        try {
                                            flag = context.contentResolver.update(Uri.parse(uri), values, null, null)
                                            if (Build.VERSION.SDK_INT == 29) {
                                                flag = if (FileUtil.renameFile(oldPath, target)) 1 else 0
                                            }
                                            DebugLog.log("update:$flag")
                                        } catch (e: RecoverableSecurityException) {
                                            //如果没有，申请授权
                                            val userAction = e.userAction
                                            // The system consent prompt is launched, but flag
                                            // stays 0, so this attempt still ends in the
                                            // rename_fail toast.
                                            val intentSender = userAction.actionIntent.intentSender
                                            try {
                                                (context as Activity).startIntentSenderForResult(intentSender, 122, null, 0, 0, 0)
                                            } catch (e1: Exception) {
                                                e1.printStackTrace()
                                            }
                                        }
                                    } else {
                                        flag = if (FileUtil.renameFile(oldPath, target)) 1 else 0
                                    }
                                } else {
                                    flag = if (FileUtil.renameFile(oldPath, target)) 1 else 0
                                }
                                // On success the item is changed in place, and the stored record
                                // is then updated through RecordFileRemover.
                                if (flag > 0) {
                                    item.title = target
                                    item.filePath = newName
                                    // The stored record is found by oldPath,
                                    // since item.title already holds the new one.
                                    helper.update(helper.getIdByPath(oldPath), item)
                                    return@map target
                                }
                            }
                            // An empty string tells the subscriber the rename failed, and it shows
                            // rename_fail.
                            return@map ""//rename fail
                        }.subscribeOn(RxSchedulers.io()).observeOn(MainThreadSchedulers.mainThread()).subscribe({ target: String? ->
                            if (!TextUtils.isEmpty(target)) {
                                // Both the old and the new path are scanned, so the media index
                                // can drop the old entry and add the new one.
                                mAdapter.updateItem(psn, newName, target!!)
                                MediaScanner(context, source)
                                MediaScanner(context, File(target))
                            } else {
                                ToastUtil.showResTextWithDuration(R.string.rename_fail, Toast.LENGTH_SHORT)
                            }
                        }, { throwable: Throwable ->
                            throwable.printStackTrace()
                            DebugLog.log(throwable)
                        }, { DebugLog.log("cmp") })
                    } else {
                        ToastUtil.showText(context.resources.getString(R.string.rename_used_before))
                    }
                }
            } else {
                ToastUtil.showText(context.resources.getString(R.string.rename_no_text))
            }
            dialog.dismiss()
        }
    }

    /**
     * Needed to balance the register call in init; an adapter left registered stays reachable from
     * the default EventBus.
     */
    fun unregister() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Registered once here; unregister() is the only unregister.
     */
    init {
        inflater = LayoutInflater.from(context)
        // Registration happens here as the adapter is built, so onEvent can receive events at
        // once.
        EventBus.getDefault().register(this)
    }

    /**
     * Called after a delete has removed the row from the list.
     */
    interface OnCompleteListener2 {
        fun onComplete()
    }

    interface OnItemClickListener {
        fun onItemClick(item: MediaItem)
    }

    companion object {
        private val TAG = RecordVideoListAdapter::class.java.simpleName
        /**
         * Companion state, so it is shared by every adapter instance; it is set by bindAd when an
         * ad is bound.
         */
        private var adShown = false
        fun getAdShown(): Boolean {
            return adShown
        }

        /**
         * Removes the stored record keyed by the file path in title.
         */
        private fun deleteRecord(item: MediaItem, context: Context) {
            val helper = RecordFileRemover(context)
            helper.deleteVideo(item.title)
        }

        /**
         * rtn is a starting count, and each successful removal adds to it. A MediaStore delete
         * adds the number of rows removed, while a direct file delete adds 1. Called with 0 for
         * one content URI, it returns 1 on success. The stored record is removed only when the
         * total is above 0.
         */
        fun deleteVideo(context: Context, rtn: Int, mediaItem: MediaItem, isRecord: Boolean): Int {
            var rtn = rtn
            val path = mediaItem.title
            if (Build.VERSION.SDK_INT >= 29) {
                var uri: Uri
                uri = if (TextUtils.isEmpty(mediaItem.uri)) {
                    FileUtil.getUriFromLocal(context, path)
                } else {
                    Uri.parse(mediaItem.uri)
                }

                if ("content" == uri.scheme) {
                    try {
                        // On RecoverableSecurityException nothing is added, so the method returns
                        // the starting count; the consent request uses code 123 when isRecord is
                        // true and 121 otherwise, and needs context to be an Activity.
                        rtn += context.contentResolver.delete(uri, null, null)
                    } catch (e: RecoverableSecurityException) {
                        //如果没有，申请授权
                        val userAction = e.userAction
                        val intentSender = userAction.actionIntent.intentSender
                        try {
                            (context as Activity).startIntentSenderForResult(intentSender, if (isRecord) 123 else 121, null, 0, 0, 0)
                        } catch (e1: Exception) {
                            e1.printStackTrace()
                        }
                    }
                    DebugLog.log("delete:$rtn")
                } else {
                    try {
                        val deleted = FileUtil.deleteFile(path)
                        if (deleted) {
                            rtn += 1
                        }
                        DebugLog.log("deleteAll:$deleted $path")
                    } catch (e: Exception) {
                        DebugLog.log(e)
                    }
                }
            } else {
                // Below API 29 the file is deleted directly by path, with no MediaStore call.
                val deleted = FileUtil.deleteFile(path)
                if (deleted) {
                    rtn += 1
                }
                DebugLog.log("deleteAll:$deleted $path")
            }

            if (rtn > 0) {
                deleteRecord(mediaItem, context)
            }
            return rtn
        }
    }
}
