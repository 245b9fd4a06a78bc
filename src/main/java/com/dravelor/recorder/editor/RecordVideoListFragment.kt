/*
 * Lists recorded videos from a database in a ListView, with multi-select delete and a compress
 * action that non-VIP users reach only after a purchase. onActivityCreated builds the adapter and
 * posts message 1, which makes loadVideos either reuse the cached
 * VideoEditorApplication.mediaItems list or query the database on an IO thread. The query result
 * comes back as message 2 and goes to bindVideoList, which reorders it, may insert an extra entry
 * and caches it. Broadcasts and EventBus events trigger reloads and VIP updates. Long-click enters
 * an edit mode whose checked items are kept in selectedItems until exitEditMode clears them.
 */
package com.dravelor.recorder.editor

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import butterknife.ButterKnife
import butterknife.Unbinder

import com.obsavel.videoeditor.VideoEditorApplication
import com.obsavel.videoeditor.activity.Tools
import com.obsavel.videoeditor.activity.TrimActivity
import com.obsavel.videoeditor.tool.DensityUtil
import com.obsavel.videoeditor.tool.Logger
import com.obsavel.videoeditor.tool.ToastUtil
import com.obsavel.videoeditor.view.RobotoBoldTextView
import com.obsavel.videoeditor.windowmanager.BaseLazyFragment
import com.obsavel.videoeditor.windowmanager.RecordFileRemover
import com.obsavel.videoeditor.windowmanager.VideoRecordUtils

import ads2.AdMobConfig

import analytics.AnalyticsTracker

import app.media.cache.ImageLoader
import app.permission.VipGate
import app.util.DialogUtils
import util.FileUtil
import app.util.PermissionUtils

import billing.ProMaterialStore

import vip.AdSwitchUtil
import util.ForegroundUtil

import model.MediaItem

import videodetail.VideoDetailsEvent

import counter.FloatVisibilityEvent
import counter.FlagHolder
import counter.RefreshEvent
import counter.SubscribeFailEvent
import counter.VipBuySuccessEvent

import logging.Logger as ErrorLogger

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.ArrayList
import java.util.Collections

class RecordVideoListFragment : BaseLazyFragment(), View.OnClickListener {
    private var unbinder: Unbinder? = null
    private var listView: ListView? = null
    private var emptyLayout: RelativeLayout? = null
    @JvmField var progressBar: ProgressBar? = null
    private var adapter: RecordVideoListAdapter? = null
    private var manager: ImageLoader? = null
    private var editBar: RelativeLayout? = null
    private var cancelLayout: LinearLayout? = null
    private var deleteLayout: LinearLayout? = null
    private var refresh: TextView? = null
    private var totalCountView: TextView? = null
    private var vipBuyLayout: RelativeLayout? = null
    private var vipTextView: RobotoBoldTextView? = null
    /**
     * Items checked in edit mode: toggleItemChecked adds and removes them, deleteSelectedFiles
     * consumes them and exitEditMode empties the list.
     */
    private val selectedItems = ArrayList<MediaItem>()
    /**
     * The item whose compression was requested; startCompressIfRequested reads it, possibly much
     * later, after a purchase event.
     */
    private var selectedVideo: MediaItem? = null
    private var vContext: Context? = null
    /**
     * Besides reloading the list, this object is the lock that guards receiverWanted and
     * receiverRegistered across the registering thread and onDestroyView.
     */
    private val refreshReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger.info("alex", "on receive action=${intent.action}")
            // Only acts once the views, adapter and image loader exist, that is after
            // onActivityCreated; a non-empty list first leaves edit mode so no selection survives
            // the reload.
            if (intent.action != null && (intent.action == "videoDbRefresh" || intent.action == "update_record_list") && listView != null
                && adapter != null && manager != null
            ) {
                val list = adapter!!.dataSet
                if (list != null && list.size != 0) {
                    exitEditMode()
                }
                // The database changed (a new recording, a delete): reload from it, not from the
                // list cached at the first load.
                loadVideos(true)
            }
        }
    }
    /**
     * Set by an item click and cleared either when compression starts or when a SubscribeFailEvent
     * arrives, so a purchase starts compression only if it follows a click.
     */
    private var compressClicked = false
    @SuppressLint("HandlerLeak")
    private var handler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> loadVideos(false)
                2 -> if (msg.obj != null) bindVideoList((msg.obj as MutableList<MediaItem>?))
            }
        }
    }
    /**
     * Kept so loadVideos can skip a new query while one is still running, and so onDestroy can
     * dispose it.
     */
    private var loadDisposable: Disposable? = null
    private var registerDisposable: Disposable? = null
    /**
     * receiverWanted says registration is still desired; receiverRegistered says it actually
     * happened. Both are read and written only while holding the refreshReceiver lock.
     */
    private var receiverWanted = false
    private var receiverRegistered = false
    override fun onAttach(context: Context) {
        // Stored for analytics, dialogs and broadcasts, which use it instead of requireContext.
        vContext = context
        super.onAttach(context)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun onUserVisibleChanged(isVisible: Boolean) {
        super.onUserVisibleChanged(isVisible)
    }

    fun setEmptyVisibility(visibility: Int) {
        emptyLayout!!.visibility = visibility
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registration is started here on a background thread; onDestroyView can still cancel it
        // before it runs.
        registerReceiverAsync()
        progressBar!!.visibility = View.GONE
        // The adapter, its listeners and the first load are set up only once per fragment
        // instance.
        if (adapter == null) {
            adapter = RecordVideoListAdapter(activity!!, object : RecordVideoListAdapter.OnCompleteListener2 {
                override fun onComplete() {
                    // Runs when the adapter reports completion. With no data, the empty layout's
                    // text depends on whether media permission was granted.
                    if ((adapter!!.dataSet?.size ?: 0) == 0 && emptyLayout != null) {
                        emptyLayout!!.visibility = View.VISIBLE
                        var emptyStr = ""
                        if (PermissionUtils.hasMediaPermissions()) {
                            emptyStr = resources.getString(R.string.string_no_recorded_vidoe)
                        } else {
                            emptyStr = resources.getString(R.string.refuse_allow_storage_permission)
                        }
                        emptyStr = emptyStr.replace("V Recorder", "Master Recorder")
                        val emptyTv = emptyLayout!!.findViewById<TextView>(R.id.emptyTv)
                        emptyTv?.text = emptyStr
                    }
                }
            })
            listView!!.adapter = adapter
            adapter!!.setItemClickListener(object : RecordVideoListAdapter.OnItemClickListener {
                override fun onItemClick(video: MediaItem) {
                    compressClicked = true
                    setSelectedVideo(video)
                    AnalyticsTracker.getInstance(vContext).logAction("SUB_SHOW_LIST_COMPRESSION", "订阅展示_压缩列表页引导")
                    // The flag set above stays true either way. For non-VIP users it waits for
                    // VipBuySuccessEvent or is dropped by SubscribeFailEvent.
                    val vip = AdSwitchUtil.isVip(vContext)
                    // VIP users go straight on to compression; for others the flag stays set, so
                    // compression starts only when a VipBuySuccessEvent arrives.
                    if (vip) {
                        startCompressIfRequested()
                    } else {
                        DialogUtils.showVipGuideDialog(activity as AppCompatActivity?, 0, "compress_list")
                    }
                }
            })
            // Shown until a load finds videos; loadVideos and bindVideoList hide it again.
            setEmptyVisibility(View.VISIBLE)
            manager = ImageLoader.getInstance(activity)
            // Without media permission no load is requested, so the empty layout stays visible.
            if (listView != null && manager != null && PermissionUtils.hasMediaPermissions()) {
                handler!!.sendEmptyMessage(1)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_record_video_list, container, false)
        unbinder = ButterKnife.bind(this, root)
        // Paired with the unregister in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this)
        listView = root.findViewById<View>(R.id.lv_video_list) as ListView
        emptyLayout = root.findViewById<View>(R.id.rl_video_empty) as RelativeLayout
        editBar = root.findViewById<View>(R.id.rl_edit_bar) as RelativeLayout
        cancelLayout = root.findViewById<View>(R.id.ll_cancel_select) as LinearLayout
        deleteLayout = root.findViewById<View>(R.id.ll_del_select) as LinearLayout
        refresh = root.findViewById<View>(R.id.tv_select_num) as TextView
        totalCountView = root.findViewById<View>(R.id.tv_total_num) as TextView
        progressBar = root.findViewById(R.id.progressBar)
        // Multiple choice lets toggleItemChecked mark several rows checked in the ListView at
        // once.
        listView!!.choiceMode = AbsListView.CHOICE_MODE_MULTIPLE
        val header = LayoutInflater.from(activity).inflate(R.layout.layout_video_list_header, null)
        vipBuyLayout = header.findViewById(R.id.rl_vip_buy_home)
        vipTextView = header.findViewById(R.id.tv_vip_vrecoder)
        // The header row occupies list position 0. This is why the click handlers use the row id
        // rather than the position as the data index.
        listView!!.addHeaderView(header)
        Logger.error(TAG, VipGate.hasFeature(VipGate.getVCode(0), 0).toString() + "----11111----" + AdSwitchUtil.isVip(vContext))
        // The buy header stays visible only for non-VIP users when the feature is on
        if (!(VipGate.hasFeature(VipGate.getVCode(0), 0) && !AdSwitchUtil.isVip(vContext))) {
            vipBuyLayout?.visibility = View.GONE
        }
        adjustTitleSize()
        setupViews()
        return root
    }

    private fun setupViews() {
        vipBuyLayout?.setOnClickListener{
            ProMaterialStore.showPurchase(vContext, "home")
        }
        // Both bar buttons go through onClick, which dispatches on the view id.
        cancelLayout!!.setOnClickListener(this)
        deleteLayout!!.setOnClickListener(this)
        setItemClickListener()
        setItemLongClickListener()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_cancel_select -> {
                exitEditMode()
            }
            R.id.ll_del_select -> {
                /**
                 * @method 确认删除提示框
                 */
                confirmDelete()
            }
        }
    }

    /**
     * Undoes onItemLongClickEvent: it shows the floating view again, clears every check, hides the
     * edit bar and sets the bottom margin back to 0.
     */
    private fun exitEditMode() {
        EventBus.getDefault().post(FloatVisibilityEvent("show"))
        resetAdapterSelection()
        selectedItems.clear()
        editBar!!.visibility = View.GONE
        adapter!!.setSelectMode(false)
        adapter!!.notifyDataSetChanged()
        val layoutParams = listView!!.layoutParams as FrameLayout.LayoutParams
        layoutParams.bottomMargin = 0
        listView!!.layoutParams = layoutParams
    }

    private fun confirmDelete() {
        // An empty selection only shows a toast; no dialog appears.
        if (selectedItems.size != 0) {
            DialogUtils.showTipsWithButtonTexts(vContext, null, vContext!!.getString(R.string.sure_delete_file), "", "",
                View.OnClickListener { onDeleteConfirmed(it) },
                View.OnClickListener { onDeleteCancelled(it) },
                null, true)
        } else {
            ToastUtil.showText(resources.getString(R.string.string_select_no_content))
        }
    }

    private fun onDeleteConfirmed(view: View) {
        deleteSelectedFiles()
    }

    private fun onDeleteCancelled(view: View) {}
    /**
     * The item title is used as the file path. Each non-empty path has its database row deleted, a
     * change notification sent and the media scanner asked to rescan it.
     */
    private fun deleteSelectedFiles() {
        val db = RecordFileRemover(vContext)
        for (item in selectedItems) {
            val path = item.title
            if (!TextUtils.isEmpty(path)) {
                db.deleteVideo(path)
                FileUtil.notifyFileChanged(path)
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                intent.data = Uri.fromFile(File(path))
                vContext!!.sendBroadcast(intent)
            }
        }
        // refreshReceiver receives this and reloads from the database. The removal below updates
        // the adapter right away, before that reload runs.
        vContext!!.sendBroadcast(Intent("videoDbRefresh"))
        editBar!!.visibility = View.GONE
        val list = adapter!!.dataSet
        // Converting to a set removes every entry equal to a selected item in one pass.
        list?.removeAll(selectedItems.toSet())
        exitEditMode()
        ToastUtil.showText(resources.getString(R.string.string_video_deleted_succuss))
    }

    private fun adjustTitleSize() {
        val densityDpi = DensityUtil.getDpi(activity)
        // Only screens at exactly 480 dpi get the smaller header text; all others keep the layout
        // size.
        if (densityDpi == 480) {
            vipTextView?.setTextSize(15f)
        }
    }

    /**
     * 数据库查询历史文件列表
     */
    private fun loadVideos(showAd: Boolean) {
        // With showAd false, a non-empty cached list is used without a query. With showAd true, or
        // with an empty cache, the database is always queried.
        progressBar?.visibility = View.VISIBLE
        val db = RecordFileRemover(activity)
        if (!showAd) {
            val videoList = VideoEditorApplication.mediaItems
            if (videoList != null && videoList.size > 0) {
                // Prunes cache entries whose file is gone from both the database and the cache.
                // Entries with a null title, such as the extra entry, are kept.
                val iterator = videoList.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    if (next.title != null && !File(next.title).exists()) {
                        db.deleteVideo(next.title)
                        iterator.remove()
                    }
                }
                adapter?.clearData()
                adapter?.addData(videoList)
                adapter?.notifyDataSetChanged()
                progressBar?.visibility = View.GONE
                setEmptyVisibility(View.GONE)
                return
            }
        }
        // A query that is still running is not started again
        if (loadDisposable != null && !loadDisposable!!.isDisposed) {
            return
        }
        // The first pass deletes rows whose file no longer exists, and the second read returns
        // only what remains. Example: with 5 rows and 2 missing files, message 2 carries 3 items.
        loadDisposable = Observable.just(1)
            .map { integer ->
                var videoList = db.allVideos
                if (videoList != null && videoList.size > 0) {
                    val size = videoList.size
                    for (i in 0 until size) {
                        val videoPath = videoList[i].title
                        if (videoPath != null && !File(videoPath).exists()) {
                            db.deleteVideo(videoPath)
                        }
                    }
                }
                videoList = db.allVideos
                // When the activity is gone or finishing, no message is sent. A handler nulled by
                // onDestroy is also skipped.
                if ((activity != null) && !activity!!.isFinishing()) {
                    val h = handler
                    if (h != null) {
                        val msg: Message? = h.obtainMessage()
                        msg!!.what = 2
                        msg.obj = videoList
                        h.sendMessage(msg)
                    }
                }
                integer
            }
            .subscribeOn(Schedulers.io())
            .subscribe({ ErrorLogger.log(it) }, { ErrorLogger.log(it) })
    }

    fun setSelectedVideo(video: MediaItem?) {
        selectedVideo = video
    }

    /**
     * Sets receiverWanted under the lock, then registers on a new thread. Checking the flags under
     * the same lock means a registration that runs after onDestroyView is skipped, and registering
     * twice is prevented.
     */
    fun registerReceiverAsync() {
        synchronized(refreshReceiver) { receiverWanted = true }
        registerDisposable = Observable.just(1)
            .map { integer ->
                val filter = IntentFilter()
                filter.addAction("videoDbRefresh")
                filter.addAction("update_record_list")
                synchronized(refreshReceiver) {
                    if (receiverWanted && !receiverRegistered && activity != null) {
                        activity!!.registerReceiver(refreshReceiver, filter)
                        receiverRegistered = true
                    }
                }
                integer
            }
            .subscribeOn(Schedulers.newThread())
            .subscribe()
    }

    private fun setItemClickListener() {
        listView!!.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id -> onItemClickEvent(view, id) }
    }

    /**
     * While the edit bar is visible a tap toggles the row's check; otherwise it opens the item.
     */
    private fun onItemClickEvent(view: View, id: Long) {
        val position = id.toInt()
        if (editBar!!.visibility == View.VISIBLE) {
            toggleItemChecked(view, position)
        } else {
            openItem(position)
        }
    }

    private fun setItemLongClickListener() {
        listView!!.setOnItemLongClickListener(AdapterView.OnItemLongClickListener { parent, view, position, id -> onItemLongClickEvent(view, id) })
    }

    /**
     * Enters edit mode. The 100 px bottom margin leaves room for the edit bar, and the
     * long-pressed row is checked at once. Returning true consumes the event, so no click follows
     * it.
     */
    private fun onItemLongClickEvent(view: View, id: Long): Boolean {
        val layoutParams = listView!!.layoutParams as FrameLayout.LayoutParams
        layoutParams.bottomMargin = 100
        listView!!.layoutParams = layoutParams
        EventBus.getDefault().post(FloatVisibilityEvent("hidden"))
        editBar!!.visibility = View.VISIBLE
        adapter!!.setSelectMode(true)
        toggleItemChecked(view, id.toInt())
        return true
    }

    private fun resetAdapterSelection() {
        adapter!!.clearChecked()
    }

    fun getAdapter(): RecordVideoListAdapter? {
        return adapter
    }

    /**
     * Reverses the query result in place and may add the extra entry. Example: 6 videos put it at
     * index 3, the fourth row; 2 videos append it at index 2. The list, with the entry, becomes
     * the cache that loadVideos(false) later reuses.
     */
    private fun bindVideoList(videos: MutableList<MediaItem>?) {
        progressBar?.visibility = View.GONE
        val adapterVideos = ArrayList<MediaItem>()
        if (videos != null && !videos.isEmpty()) {
            Collections.reverse(videos)
            adapterVideos.addAll(videos)
            val vipItem = createVipItem()
            if (vipItem != null && !ForegroundUtil.isForeground) {
                // The extra entry goes to the fourth place when there are enough videos
                if (videos.size < 4) {
                    adapterVideos.add(vipItem)
                } else {
                    adapterVideos.add(3, vipItem)
                }
            }
            setEmptyVisibility(View.GONE)
        } else {
            setEmptyVisibility(View.VISIBLE)
            val vipItem = createVipItem()
            if (vipItem != null) {
                if (!ForegroundUtil.isForeground) {
                    adapterVideos.add(vipItem)
                } else {
                    // With no videos and the app in the foreground, the method returns here, and
                    // the adapter keeps its previous data and the cache is not updated.
                    return
                }
            }
        }
        adapter!!.clearData()
        adapter!!.addData(adapterVideos)
        VideoEditorApplication.mediaItems = adapterVideos
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Only a non-VIP user with a loaded ad gets an entry, marked by width 2. openItem plays only
     * rows with width 0, so tapping this entry plays nothing.
     */
    private fun createVipItem(): MediaItem? {
        var vipItem: MediaItem? = null
        if (!AdSwitchUtil.isVip(vContext)) {
            val item = MediaItem()
            if (AdMobConfig.getInstance().isAdLoaded()) {
                item.width = 2
                vipItem = item
            }
        }
        return vipItem
    }

    /**
     * Indices outside the data set are only logged.
     */
    private fun openItem(position: Int) {
        if (adapter!!.dataSet != null) {
            if (adapter!!.dataSet!!.size > position && position >= 0) {
                if (adapter!!.dataSet!![position].width == 0) {
                    adapter!!.playVideo(listView, adapter!!.dataSet!![position])
                }
            } else {
                Logger.error(TAG, "click index not correct：" + position + " size is:" + adapter!!.dataSet!!.size)
            }
        }
    }

    /**
     * 选择和取消选择
     */
    private fun toggleItemChecked(view: View, position: Int) {
        // The row's view tag must be the adapter's ItemViewHolder. The check state is mirrored in
        // three places: the checkbox, the ListView and the adapter.
        val holder = view.tag as RecordVideoListAdapter.ItemViewHolder
        val items = adapter!!.dataSet
        val selectBox = holder.selectBox
        selectBox!!.toggle()
        listView!!.setItemChecked(position, selectBox.isChecked)
        adapter!!.setChecked(position, selectBox.isChecked)
        if (selectBox.isChecked) {
            selectedItems.add(items!![position])
        } else {
            selectedItems.remove(items!![position])
        }
        // When the adapter shows an ad row, that row is left out of the total. Example: 5 entries
        // with the ad and 2 selected give "2" and "/4".
        if (RecordVideoListAdapter.getAdShown()) {
            refresh!!.text = selectedItems.size.toString() + ""
            totalCountView!!.text = "/" + (items.size - 1)
        } else {
            refresh!!.text = selectedItems.size.toString() + ""
            totalCountView!!.text = "/" + items.size
        }
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Clearing receiverWanted under the lock cancels a registration that has not run yet; a
     * receiver that is already registered is unregistered here.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        synchronized(refreshReceiver) {
            receiverWanted = false
            if (receiverRegistered && activity != null) {
                activity!!.unregisterReceiver(refreshReceiver)
                receiverRegistered = false
            }
        }
        super.onDestroyView()
        unbinder!!.unbind()
    }

    /**
     * Removing pending messages and nulling the handler stops later deliveries, because the
     * background query checks for null before it posts.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (handler != null) {
            handler!!.removeCallbacksAndMessages(null)
            handler = null
        }
        if (registerDisposable != null) {
            registerDisposable!!.dispose()
        }
        if (loadDisposable != null) {
            loadDisposable!!.dispose()
        }
        if (adapter != null) {
            adapter!!.unregister()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Opens the video in the editor by its title path, or plays it in the list when editing is not
     * requested.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: VideoDetailsEvent) {
        if (event.isOpenInEditor) {
            if (event.videoDetailsBean != null) {
                VideoRecordUtils.openVideoInEditor(context, event.videoDetailsBean!!.title)
            }
        } else {
            adapter!!.playVideo(listView, event.videoDetailsBean)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateVipView(event: RefreshEvent?) {
        Logger.error(TAG, VipGate.hasFeature(VipGate.getVCode(0), 0).toString() + "----3333----" + AdSwitchUtil.isVip(
                vContext))
        if (VipGate.hasFeature(VipGate.getVCode(0), 0) && !AdSwitchUtil.isVip(vContext)) {
            return
        } else {
            vipBuyLayout!!.visibility = View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateVipBuyView(event: VipBuySuccessEvent?) {
        vipBuyLayout?.visibility = View.GONE
        startCompressIfRequested()
        adapter?.notifyDataSetChanged()
    }

    /**
     * The flag is reset before anything else, so one click starts at most one TrimActivity. A
     * failure to load the library is logged and the flow continues. Element 3 of the video info is
     * passed on as the duration.
     */
    private fun startCompressIfRequested() {
        if (adapter == null) {
            return
        }
        adapter!!.notifyDataSetChanged()
        if (compressClicked) {
            compressClicked = false
            if (selectedVideo == null) {
                return
            }
            try {
                Tools.loadFfmpegLibrary()
            } catch (throwable: Throwable) {
                Logger.error(TAG, throwable.toString())
            }
            val tmpVideoInfo = Tools.getVideoInfo(selectedVideo!!.title)
            val intent = Intent(context, TrimActivity::class.java)
            val list = ArrayList<String>()
            list.add(selectedVideo!!.title)
            intent.putExtra("editor_type", "compress")
            intent.putExtra("selected", 0)
            intent.putExtra("playlist", list)
            intent.putExtra("name", selectedVideo!!.filePath)
            intent.putExtra("path", selectedVideo!!.title)
            intent.putExtra("duration", tmpVideoInfo[3])
            startActivity(intent)
        }
    }

    /**
     * Always forces a fresh database query and ignores the cache.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(holder: FlagHolder) {
        loadVideos(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateCompressClickEvent(event: SubscribeFailEvent?) {
        compressClicked = false
        ErrorLogger.log("updateCompressClickEvent")
    }

    companion object {
        private val TAG = RecordVideoListFragment::class.java.simpleName
    }
}
