/*
 * Shows a grid of media items from a Giphy list response, sizes each tile to the aspect ratio of
 * its downsized image, and runs a download state machine for each tile. onBindViewHolder reads a
 * tile's state from siteInfoMap and from the application-wide download progress map, then wires up
 * the download button and the state icon. A tap on the download button goes to handleItemClick,
 * which resumes, pauses or starts a download. A fresh start is posted from a worker thread to the
 * adapter's handler, which calls isMediaReady to build a download record and start it. Picking a
 * finished GIF either returns its path to the hosting activity or passes it to the
 * OnGifPathListener, depending on mode.
 */
package app.editor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.network.response.ListMediaResponse;
import com.dravelor.recorder.editor.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.view.ProgressPieView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.Hashtable;

import app.database.DownloadHelper;
import app.download.DownloadManager;
import app.audiomix.FileManager;
import app.util.ImageLoaderUtil;
import app.util.NetworkUtil;
import android.widget.Toast;

public class GiphyMaterialAdapter extends RecyclerView.Adapter<app.editor.adapter.GiphyMaterialAdapter.GiphyViewHolder>
        implements View.OnClickListener {
    /**
     * Current page of media. It is null until updateData receives a non-empty response, and
     * getItemCount reports 0 while it is null.
     */
    private ListMediaResponse mediaResponse;
    private Context context;
    /**
     * Receives the chosen GIF path when mode is not 2. It must be set before a state icon is
     * tapped in that mode.
     */
    private OnGifPathListener gifPathListener;
    /**
     * Holder of the most recently tapped download button, written before each call to
     * handleItemClick.
     */
    private GiphyViewHolder currentHolder;
    /**
     * When true, each download that isMediaReady reports as started also logs a push-origin event.
     */
    private Boolean isFromPush = false;
    /**
     * Value 0 shows the finished icon on downloaded tiles; any other value shows the add icon.
     */
    private int actionType = 0;

    /**
     * Download records keyed by media id and replaced by updateData. The state field of each
     * record chooses how the tile looks in onBindViewHolder.
     */
    private Hashtable<String, SiteInfoBean> siteInfoMap = new Hashtable<String, SiteInfoBean>();

    /**
     * Chooses how a pick is delivered (2 returns an activity result, any other value uses the
     * listener). It also sets the tile width margin and the background, which is transparent only
     * for 3.
     */
    private int mode = 2;

    public GiphyMaterialAdapter(Context context, int apctionType, PullLoadMoreRecyclerView lvList, Boolean isFromPush, DownloadHelper databaseHelper) {
        super();

        this.context = context;
        this.actionType = apctionType;
        // Sets the global image display options, with the loading placeholder, before any tile is
        // bound.
        ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
        this.isFromPush = isFromPush;
    }

    /**
     * Builds a download record from the media's downsized GIF URL, its fixed-height still
     * thumbnail and its file size, with the Giphy directory as target and the media id as name,
     * and starts it. It returns true only when the second element returned by startDownload equals
     * "0". For example {x, "0"} gives true, while {x, "2"} or a null second element gives false.
     */
    private boolean isMediaReady(Media media) {
        if (!TextUtils.isEmpty(media.getId())) {
            // A stored record for this id whose music path is empty is deleted from the database
            // before a new download starts.
            SiteInfoBean siteInfoBeanMusic = VideoEditorApplication.getInstance().getProjectManager().database.getSiteInfo(media.getId());
            if (siteInfoBeanMusic != null && TextUtils.isEmpty(siteInfoBeanMusic.getMusicPath())) {
                VideoEditorApplication.getInstance().getProjectManager().database.deleteGiphyMaterial(media.getId());
            }
        }
        String gifUrl = media.getImages().getDownsized().getGifUrl();
        String downloadPath = FileManager.getGiphyDir();
        String giphyPath = media.getId();
        String thumUrl = media.getImages().getFixedHeightStill().getGifUrl();
        String timeNow = media.getId();
        int fileSize = media.getImages().getDownsized().getGifSize();

        SiteInfoBean siteInfoBean = new SiteInfoBean(1, giphyPath, gifUrl, downloadPath,
                giphyPath, 0, giphyPath, thumUrl, timeNow,
                0, 12, 0, 0,
                0.0, "", "", "",
                "", 0, "", 0, "",
                "", fileSize, 0, "", "",
                0, null,
                null, null);

        String[] returnId = DownloadManager.startDownload(siteInfoBean, context);
        if (returnId[1] != null && "0".equals(returnId[1])) {
            return !TextUtils.isEmpty(returnId[1]);
        }
        return false;
    }


    @Override
    public void onBindViewHolder(final GiphyViewHolder holder, int position) {
        Media data = mediaResponse.getData().get(position);
        if (data == null) {
            return;
        }
        // Records the tapped tile.
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentHolder = holder;
                handleItemClick(holder);
            }
        });

        holder.stateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 2 puts the path (Giphy dir + id + ".gif") under "gif_path" and finishes
                // with RESULT_OK, so the context must be an Activity.
                if (mode == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("gif_path", FileManager.getGiphyDir() + holder.media.getId() + ".gif");
                    ((Activity) (context)).setResult(Activity.RESULT_OK, intent);
                    ((Activity) (context)).finish();
                } else {
                    gifPathListener.onGifPathSelected(FileManager.getGiphyDir() + holder.media.getId() + ".gif");
                }
            }
        });


        // Width is half of the screen width after subtracting 20 pixels per mode unit. For
        // example, 1080 with mode 2 gives (1080 - 40) / 2 = 520. Height keeps the downsized aspect
        // ratio, so a 200x100 GIF gives 520 * 100 / 200 = 260. A zero width gives a square tile
        // instead of dividing by zero.
        ViewGroup.LayoutParams params = holder.coverImage.getLayoutParams();
        params.width = (VideoEditorApplication.screenWidth - 20 * mode) / 2;
        if (data.getImages().getDownsized().getWidth() == 0) {
            params.height = params.width;
        } else {
            params.height = params.width * data.getImages().getDownsized().getHeight() / data.getImages().getDownsized().getWidth();
        }
        holder.coverImage.setLayoutParams(params);

        VideoEditorApplication.getInstance().displayBitmap(context, data.getImages().getDownsized().getGifUrl(), holder.coverImage);

        if (mode == 3) {
            holder.container.setBackgroundResource(R.color.transparent);
        } else {
            holder.container.setBackgroundResource(R.color.material_store_grid_bg);
        }
        // Reset before the switch so that a recycled holder does not keep the previous item's
        // state. Case 7 leaves the state at 0.
        holder.state = 0;

        // Any entry in the progress map, whatever its value, turns a tile with no known state (0)
        // into the in-progress display (7).
        int siteInfoIntState = 0;
        if (siteInfoMap.get("" + data.getId()) != null) {
            siteInfoIntState = siteInfoMap.get(data.getId()).state;
        }
        if (VideoEditorApplication.getInstance().getDownloadProgressMap().get("" + data.getId()) != null) {
            Logger.debug("MaterialGiphyRecyclerAdapter", "getMaterialMap==" + siteInfoIntState + "==" + position);
            if (siteInfoIntState == 0) {
                siteInfoIntState = 7;
            }
            Logger.debug("MaterialGiphyRecyclerAdapter", "getMaterialMap" + siteInfoIntState);
        }

        // States 0 and any unlisted value show the download icon, 1 shows the pause icon, 3 hides
        // the button and shows the finished or add icon, and 7 shows the progress pie.
        switch (siteInfoIntState) {
            case 0:
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.stateIcon.setVisibility(View.VISIBLE);
                holder.stateIcon.setImageResource(R.drawable.ic_store_download);
                holder.progressView.setVisibility(View.GONE);
                holder.state = 0;
                break;
            case 1:
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.stateIcon.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
                holder.stateIcon.setImageResource(R.drawable.ic_store_pause);
                holder.state = 1;
                break;
            case 3:
                holder.state = 3;
                holder.stateIcon.setVisibility(View.VISIBLE);

                if (actionType == 0) {
                    holder.stateIcon.setImageResource(R.drawable.ic_store_finish);
                } else {
                    holder.stateIcon.setImageResource(R.drawable.ic_store_add);
                }


                holder.downloadButton.setVisibility(View.GONE);

                holder.progressView.setVisibility(View.GONE);
                break;
            case 7:
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.stateIcon.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.VISIBLE);
                Logger.debug("MaterialGiphyRecyclerAdapter", "777==" + position);
                break;
            default:
                Logger.debug("MaterialGiphyRecyclerAdapter", "default==" + position);
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.stateIcon.setVisibility(View.VISIBLE);
                holder.stateIcon.setImageResource(R.drawable.ic_store_download);
                holder.progressView.setVisibility(View.GONE);
                holder.state = 0;
                break;
        }
        // Each view is tagged with its holder. The pie is tagged "process" + id so that it can be
        // found by tag from the media id.
        holder.media = data;
        holder.coverImage.setTag(holder);
        holder.downloadButton.setTag(holder);
        holder.stateIcon.setTag(holder);
        holder.progressView.setTag("process" + data.getId());
    }

    /**
     * Takes effect on the next bind; tiles already on screen are not redrawn by this call.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    //创建ViewHolder
    @SuppressWarnings("deprecation")
    @Override
    public GiphyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.material_giphy_listview_item, viewGroup, false);
        GiphyViewHolder viewHolder = new GiphyViewHolder(view);

        return viewHolder;
    }

    //获取数据的数量
    @Override
    public int getItemCount() {
        return (mediaResponse == null) ? 0 : mediaResponse.getData().size();
    }

    /**
     * Ignores a null or empty response and keeps the current page. A null map keeps the current
     * siteInfoMap. When needUpdate is false the data is stored, but the list is not redrawn until
     * something else notifies it.
     */
    public void updateData(ListMediaResponse data, Hashtable<String, SiteInfoBean> siteInfoMapTemp, boolean needUpdate) {
        if (data != null && data.getData().size() > 0) {
            mediaResponse = data;

            if (siteInfoMapTemp != null) {
                siteInfoMap = siteInfoMapTemp;
            }
            if (needUpdate) {
                notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    public void setGifPathListener(OnGifPathListener gifPathListener) {
        this.gifPathListener = gifPathListener;
    }

    /**
     * state holds the tile's download state. It is set during binding and changed by
     * handleItemClick and the handler, and its values choose the branch taken on the next tap.
     */
    public static class GiphyViewHolder extends RecyclerView.ViewHolder {
        public int state = 0;
        public ImageView coverImage;
        public Media media;
        public Button downloadButton;
        public ImageView stateIcon;
        public ProgressPieView progressView;
        private LinearLayout container;

        public GiphyViewHolder(View view) {
            super(view);
            container = (LinearLayout) view
                    .findViewById(R.id.ll_material_theme_fx_sticker_item);
            RelativeLayout rlMaterialItem = (RelativeLayout) view
                    .findViewById(R.id.rl_material_material_item);
            coverImage = (ImageView) view
                    .findViewById(R.id.iv_cover_material_item);
            downloadButton = (Button) view
                    .findViewById(R.id.btn_download_material_item);
            stateIcon = (ImageView) view
                    .findViewById(R.id.iv_download_state_material_item);
            progressView = (ProgressPieView) view
                    .findViewById(R.id.progressPieView_material_item);
            TextView sizeText = (TextView) view.findViewById(R.id.sizeText);
            // The pie shows progress only, with no image in its centre.
            progressView.setShowImage(false);

        }
    }

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that builds the
     * adapter. Messages sent from worker threads are handled on that thread, where the views are
     * changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Logger.info("MaterialGiphyRecyclerAdapter", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
                    Object[] tapped = (Object[]) msg.obj;
                    GiphyViewHolder holder = (GiphyViewHolder) tapped[0];
                    Media media = (Media) tapped[1];
                    Logger.info("MaterialGiphyRecyclerAdapter", "holder1.state" + holder.state);
                    // Acts on the holder and media carried by the message, captured when the
                    // download button was tapped. oldVerCode is only logged. Only the tile, if it
                    // still shows that media, is switched to state 1 with an empty pie here.
                    if (isMediaReady(media)) {
                        if (isFromPush == true) {
                            WindowHelper.reportEvent(context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
                        }
                        if (holder.media == media) {
                            holder.state = 1;
                            holder.stateIcon.setVisibility(View.GONE);
                            holder.progressView.setVisibility(View.VISIBLE);
                            holder.progressView.setProgress(0);
                        }

                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Chooses the action from the record in the application site info table and from the holder's
     * state. A table state of 6 restarts that record unless the tile is done. Holder states 0 and
     * 4 post a start message from a worker thread, 1 pauses and becomes 5, 5 resumes when a record
     * exists, and 2 stays unchanged. Without a network connection, the start and resume paths show
     * a toast instead.
     */
    private void handleItemClick(final GiphyMaterialAdapter.GiphyViewHolder holder1) {
        if (VideoEditorApplication.getInstance().getSiteInfoTable().get("" + holder1.media.getId()) != null) {
            Logger.info("MaterialGiphyRecyclerAdapter", "VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().getSiteInfoTable().get("" + holder1.media.getId()).state);
        }
        if (VideoEditorApplication.getInstance().getSiteInfoTable().get("" + holder1.media.getId()) != null
                && VideoEditorApplication.getInstance().getSiteInfoTable().get("" + holder1.media.getId()).state == 6
                && holder1.state != 3) {
            Logger.info("MaterialGiphyRecyclerAdapter", "holder1.item.getId()" + holder1.media.getId());
            Logger.info("MaterialGiphyRecyclerAdapter", "holder1.state" + holder1.state);
            Logger.info("MaterialGiphyRecyclerAdapter", "state == 6");
            if (NetworkUtil.isNetworkConnected(context
            )) {
                SiteInfoBean siteInfoBeanMusic = VideoEditorApplication.getInstance().getSiteInfoTable().get("" + holder1.media.getId());
                // Progress-map value 1 makes later binds show this tile as in progress.
                VideoEditorApplication.getInstance().getDownloadProgressMap().put(siteInfoBeanMusic.materialGiphyId, 1);
                DownloadManager.startDownload(siteInfoBeanMusic, context
                );
                holder1.state = 1;
                holder1.stateIcon.setVisibility(View.GONE);
                holder1.progressView.setVisibility(View.VISIBLE);
                // The pie starts from the record's saved progress instead of zero.
                holder1.progressView.setProgress(siteInfoBeanMusic.getProgressText());
            } else {
                ToastUtil.showResTextWithGravity(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
            }
        } else if (holder1.state == 0) {
            if (NetworkUtil.isNetworkConnected(context
            )) {
                // Captured now so that the handler can check whether the holder still shows this
                // media when the message arrives.
                final Media clickedMedia = holder1.media;
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = new Object[]{holder1, clickedMedia};
                            Bundle b = new Bundle();
                            int oldVerCode = 0;
                            b.putInt("oldVerCode", oldVerCode);
                            msg.setData(b);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
            }
        } else if (holder1.state == 4) {
            // Carries the stored record's materialVerCode as oldVerCode, or 0 when no record
            // exists.
            int verCode = 0;
            if (NetworkUtil.isNetworkConnected(context
            )) {
                Logger.info("MaterialGiphyRecyclerAdapter", "holder1.item.getId()" + holder1.media.getId());
                SiteInfoBean siteInfoBeanMusic = VideoEditorApplication.getInstance().getProjectManager().database.getSiteInfo(holder1.media.getId());
                if (siteInfoBeanMusic != null) {
                    verCode = siteInfoBeanMusic.materialVerCode;
                }
                final int finalVerCode = verCode;
                final Media clickedMedia = holder1.media;
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = new Object[]{holder1, clickedMedia};
                            Bundle b = new Bundle();
                            int oldVerCode = finalVerCode;
                            b.putInt("oldVerCode", oldVerCode);
                            msg.setData(b);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
            }
        } else if (holder1.state == 1) {
            Logger.info("MaterialGiphyRecyclerAdapter", "设置holder1.state = 5");
            Logger.info("MaterialGiphyRecyclerAdapter", "holder1.item.getId()" + holder1.media.getId());
            // State 5 means paused, so the next tap on this tile takes the resume branch.
            holder1.state = 5;
            holder1.progressView.setVisibility(View.GONE);
            holder1.stateIcon.setVisibility(View.VISIBLE);
            holder1.stateIcon.setImageResource(R.drawable.ic_store_pause);
            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getSiteInfoTable().get("" + holder1.media.getId());
            if (siteInfoBean != null) {
                Logger.info("MaterialGiphyRecyclerAdapter", "siteInfoBean.materialGiphyId " + siteInfoBean.materialGiphyId);
                Logger.info("MaterialGiphyRecyclerAdapter", "siteInfoBean.state " + siteInfoBean.state);
            }
            VideoEditorApplication.getInstance().getProjectManager().pauseDownload(siteInfoBean);
            // The progress-map entry stays, so a later bind with no siteInfoMap state still shows
            // the pie.
            VideoEditorApplication.getInstance().getDownloadProgressMap().put(holder1.media.getId(), 5);
        } else if (holder1.state == 5) {
            if (NetworkUtil.isNetworkConnected(context
            )) {
                // Resumes only when the table still holds a record for this id; otherwise the tap
                // does nothing.
                if (VideoEditorApplication.getInstance().getSiteInfoTable().get("" + holder1.media.getId()) != null) {
                    holder1.state = 1;
                    SiteInfoBean siteInfoBeanMusic = VideoEditorApplication.getInstance().getSiteInfoTable().get("" + holder1.media.getId());
                    holder1.stateIcon.setVisibility(View.GONE);
                    holder1.progressView.setVisibility(View.VISIBLE);
                    holder1.progressView.setProgress(siteInfoBeanMusic.getProgressText());
                    VideoEditorApplication.getInstance().getDownloadProgressMap().put("" + holder1.media.getId(), 1);
                    DownloadManager.startDownload(siteInfoBeanMusic, context
                    );
                }
            } else {
                ToastUtil.showResTextWithGravity(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
            }
        } else if (holder1.state == 2) {

            holder1.state = 2;

        }
    }

    /**
     * Implemented by hosts that take the selected GIF file path directly instead of an activity
     * result.
     */
    public static interface OnGifPathListener {
        public void onGifPathSelected(String path);
    }
}
