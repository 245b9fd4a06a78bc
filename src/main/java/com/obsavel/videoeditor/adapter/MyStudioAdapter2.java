/*
 * Binds a list of saved media records to list rows and handles each row's preview, share, delete
 * and rename actions. getView reads the record at a position and writes its path, position and
 * name into view tags. The click listeners read those tags back at click time, so a recycled row
 * always acts on the record it currently shows. Delete and rename change the DraftNameHelper
 * store, the file on disk and the in-memory list together, and then refresh the list through
 * removeItem or updateItem. The adapter keeps the caller's list reference and changes that list in
 * place.
 */
package com.obsavel.videoeditor.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;

import com.facebook.ads.MediaView;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.activity.ShareActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.control.MediaScanner;
import com.obsavel.videoeditor.fragment.MyStudioFragment;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import hl.productor.fxlib.MediaPin;

import app.media.cache.ImageLoader;
import app.storage.ScopedBitmapDecoder;
import app.util.DialogUtils;
import util.FileUtil;
import draftname.DraftNameHelper;
import draftname.DraftNameResult;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

// 我的工作室视频列表适配器
public class MyStudioAdapter2 extends BaseAdapter {
    private  Context context;
    private LayoutInflater inflater;
    public ImageLoader imageLoader;
    MyStudioFragment fragment;
    /**
     * Boxed flag that getView unboxes, so it must be non-null whenever rows are bound.
     */
    private Boolean selectionMode;

    /**
     * May be null: getCount then reports 0, so getView is never asked for a row.
     */
    private List<DraftNameResult> items;
    private String lastName = "";

    /**
     * Store used to check rename clashes, to save renamed records and to remove deleted ones.
     */
    private DraftNameHelper videoDao;

    /**
     * Replaced with a new popup each time showMoreMenu runs.
     */
    private PopupMenu popupMenu; // 更多

    /**
     * The list reference is stored as given, so later changes to it show up here. The ImageLoader
     * built here supplies thumbnails for every row that is not an image file.
     */
    public MyStudioAdapter2(Context c, List<DraftNameResult> items, MyStudioFragment fragment , ShareMode shareMode, Boolean selectionMode, DraftNameHelper videoDao) {// 构造函数
        inflater = LayoutInflater.from(c);
        imageLoader = new ImageLoader(c);

        this.items = items;
        context = c;
        this.fragment = fragment;
        this.selectionMode = selectionMode;

        this.videoDao = videoDao;
    }

    /**
     * The anchor must be a more-menu RelativeLayout bound by getView, because both entries read
     * its tags. rl_more_menu holds the file path, iv_share holds the position and tv_title holds
     * the displayed name. Item id 1 is delete and id 2 is rename.
     */
    private void showMoreMenu(View anchor) {
        popupMenu = new PopupMenu(context, anchor, Gravity.RIGHT | Gravity.BOTTOM);
        Menu menu = popupMenu.getMenu();
        menu.add(0, 1, 0,context.getResources().getString( R.string.delete));
        menu.add(0, 2, 1, context.getResources().getString(R.string.rename));
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1:
                        WindowHelper.reportEvent(context, "CLICK_MYSTUDIO_PAGE_MORE_DELETE");
                        // The tag keys are view ids reused as keys, so they must match the keys
                        // that getView set on this view.
                        String path = (String) ((RelativeLayout) anchor).getTag(R.id.rl_more_menu);
                        int position = (int) ((RelativeLayout) anchor).getTag(R.id.iv_share);
                        showDeleteDialog(context, position, path, MyStudioAdapter2.this);
                        break;
                    case 2:
                        WindowHelper.reportEvent(context, "CLICK_MYSTUDIO_PAGE_MORE_RENAME");
                        String rpath = (String) ((RelativeLayout) anchor).getTag(R.id.rl_more_menu);
                        int rposition = (int) ((RelativeLayout) anchor).getTag(R.id.iv_share);
                        String oldName = (String) ((RelativeLayout) anchor).getTag(R.id.tv_title);
                        showRenameDialog(context, rposition, rpath, MyStudioAdapter2.this, oldName);

                        break;
                    default:
                }
                return false;
            }
        });

        popupMenu.show();
    }

    /**
     * Prefills the old name and selects all of it, so typing replaces it. The new name is then
     * checked and applied when OK is pressed.
     */
    public void showRenameDialog(final Context context, final int position, final String d_filepath,
                                 final MyStudioAdapter2 adapter, final String old_name) {

        Dialog dialog = DialogUtils.showInputWithTitleDialog(context, context.getString(R.string.rename_dialog_title),
                null, null, null);

        final EditText editText = dialog.findViewById(R.id.dialog_edit);
        editText.setText(old_name);
        editText.selectAll();
        editText.requestFocus();
        editText.setFocusable(true);

        // The keyboard toggle is posted to run 200 ms later rather than at once.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                //设置自动弹出键盘
                InputMethodManager inputManager = (InputMethodManager) MyStudioAdapter2.this.context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard state, so a keyboard that is already showing
                // would be hidden instead.
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            }
        }, 200);

        final Button button = dialog.findViewById(R.id.bt_dialog_ok);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: empty text, then special symbols, then an unchanged name
                // (which does nothing), then a name already in the store. Each failure except the
                // unchanged name shows a toast. In every case the dialog is dismissed at the end.
                String input = editText.getText().toString();
                if (!TextUtils.isEmpty(input)) {
                    if (FileUtil.containsSpecialSymbols(input)) {
                        ToastUtil.showText(MyStudioAdapter2.this.context.getResources().getString(R.string.special_symbols_not_supported));
                    } else {
                        if(!old_name.equals(input)){
                            //判断名字是否可以用更改
                            DraftNameResult used_name_result = videoDao.findByName(input);
                            if(used_name_result==null){
                                // Keeps the old extension and parent folder. For example, if
                                // getFileExtension gives "mp4" for "/a/b/clip.mp4", the input
                                // "trip" gives "/a/b/trip.mp4".
                                String oldFileName =  "." +FileUtil.getFileExtension(d_filepath);
                                String d_out_path = FileUtil.getParentPath(d_filepath) + File.separator
                                        + input + oldFileName;

                                FileUtil.renameFile(d_filepath, d_out_path);
                                // Changes the list entry directly and saves it. updateItem then
                                // writes the same values and refreshes the rows.
                                DraftNameResult draft_image_name_result = items.get(position);
                                draft_image_name_result.filePath=d_out_path;
                                draft_image_name_result.videoName=input;
                                // A value of 1 makes getView show the title line and use the
                                // with-title layout.
                                draft_image_name_result.isShowName=1;//显示name
                                draft_image_name_result.newName = input;

                                // lastName keeps the most recent name given in a rename.
                                lastName = draft_image_name_result.videoName;
                                videoDao.update(draft_image_name_result);
                                adapter.updateItem(position, input,d_out_path, 1);
                                // Both the old path and the new path are handed to MediaScanner.
                                new MediaScanner(context, new File(d_filepath));
                                new MediaScanner(context, new File(d_out_path));
                                // Same two static writes as after a delete.
                                MainActivity.isPremiumFlag = true;
                                MainActivity.lastValue = "";

                            }else {
                                ToastUtil.showText(MyStudioAdapter2.this.context.getResources().getString(R.string.rename_used_before));
                            }
                        }
                    }
                }else{
                    ToastUtil.showText(MyStudioAdapter2.this.context.getResources().getString(R.string.rename_no_text));
                }
                dialog.dismiss();
            }
        });

    }


    /**
     * Swaps the list without notifyDataSetChanged. The caller must refresh, unlike with
     * replaceItems.
     */
    public void setItems(List<DraftNameResult> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }

    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            View view = convertView;
            // All display values come from the record at this position, read before the view is
            // created or reused.
            DraftNameResult draft_image_name_result = items.get(position);

            String d_filepath = draft_image_name_result.filePath;// 获取输出路径;
            String d_out_name = FileUtil.removeExtension(draft_image_name_result.videoName) ;// 获取输出名字;
            long s_showtime = draft_image_name_result.showTime;// 获取时间
            int adType = draft_image_name_result.adType;
            int isSelect = draft_image_name_result.isSelect;


            String videoDuration = draft_image_name_result.videoDuration;//列表展示时长
            String strFilePath = null;
            int isShowName = draft_image_name_result.isShowName;
            // Takes the last path segment: "/a/b/trip.mp4" gives "trip.mp4". A path with no slash
            // makes lastIndexOf return -1, so substring(0) keeps the whole string. A null path
            // leaves strFilePath null.
            if (d_filepath != null) {
                strFilePath = d_filepath
                        .substring(d_filepath.lastIndexOf("/") + 1);
            }
            // Listeners are attached only when the row is created. A reused row gets fresh tags
            // only, which is why listeners read the path and position from tags instead of
            // capturing them.
            if (convertView == null) {// 如果没有缓存，则新建
                view = inflater.inflate(R.layout.mystudio_listview_item_new, null);
                holder = new ViewHolder();

                holder.selectBackView = view.findViewById(R.id.selectBackView);
                holder.contentLayout = view.findViewById(R.id.ll_my_studo);
                RelativeLayout thumbLayout = view.findViewById(R.id.rela_thumb);
                holder.thumbView = view.findViewById(R.id.iv_thumb);
                // The thumbnail and state icon store the path under iv_state_icon and the position
                // under iv_share, which is what PreviewClickListener reads.
                holder.thumbView.setTag(R.id.iv_state_icon, d_filepath);
                holder.thumbView.setTag(R.id.iv_share, position);
                holder.thumbView.setOnClickListener(new PreviewClickListener());

                holder.stateIcon = view.findViewById(R.id.iv_state_icon);
                holder.stateIcon.setTag(R.id.iv_state_icon, d_filepath);
                holder.stateIcon.setTag(R.id.iv_share, position);
                holder.stateIcon.setOnClickListener(new PreviewClickListener());

                holder.gifIcon = view.findViewById(R.id.iv_state_gif_icon);
                holder.moreMenu = view.findViewById(R.id.rl_more_menu);
                // The more menu stores the path under rl_more_menu, the position under iv_share
                // and the name under tv_title.
                holder.moreMenu.setTag(R.id.rl_more_menu, d_filepath);
                holder.moreMenu.setTag(R.id.iv_share, position);
                holder.moreMenu.setTag(R.id.tv_title, d_out_name);
                holder.moreMenu.setOnClickListener(new MoreClickListener());
                holder.shareLayout = view.findViewById(R.id.rl_share);
                holder.shareLayout.setVisibility(View.VISIBLE);
                // The share layout uses the keys the other way round: path under iv_share,
                // position under iv_state_icon, plus the file name and the duration.
                holder.shareLayout.setTag(R.id.iv_share, d_filepath);
                holder.shareLayout.setTag(R.id.iv_state_icon, position);
                holder.shareLayout.setTag(R.id.iv_thumb, strFilePath);
                holder.shareLayout.setTag(R.id.tv_time, videoDuration);
                holder.shareLayout.setOnClickListener(new ShareClickListener());
                holder.titleView = view.findViewById(R.id.tv_title);
                holder.emptyView = view.findViewById(R.id.view_empty);

                holder.durationLayout = view.findViewById(R.id.rl_duration);

                holder.timeView = view.findViewById(R.id.tv_time);
                holder.durationIcon = view.findViewById(R.id.tv_duration_icon);
                holder.durationView = view.findViewById(R.id.tv_duration);


                holder.adContainer = view.findViewById(R.id.fl_ad);

                RelativeLayout adLayout = view.findViewById(R.id.rl_ad);
                MediaView adCover = view.findViewById(R.id.iv_ad_cover);
                TextView adTitle = view.findViewById(R.id.tv_ad_name);
                TextView adSummary = view.findViewById(R.id.tv_ad_paper);
                LinearLayout adChoices = view.findViewById(R.id.ad_choices);
                TextView adCallToAction = view.findViewById(R.id.btn_fb_install);
                ImageView adChoicesIcon = view.findViewById(R.id.iv_ad_goto);

                view.setTag(holder);// 设置缓存内容
            } else {
                // Rewrites the same tags as the creation branch so the reused row's listeners act
                // on this position's record.
                holder = (ViewHolder) convertView.getTag();
                holder.thumbLayout = convertView.findViewById(R.id.rela_thumb);
                holder.thumbView.setTag(R.id.iv_state_icon, d_filepath);
                holder.thumbView.setTag(R.id.iv_share, position);
                holder.stateIcon.setTag(R.id.iv_state_icon, d_filepath);
                holder.stateIcon.setTag(R.id.iv_share, position);
                holder.moreMenu.setTag(R.id.rl_more_menu, d_filepath);
                holder.moreMenu.setTag(R.id.iv_share, position);
                holder.moreMenu.setTag(R.id.tv_title, d_out_name);
                holder.shareLayout.setVisibility(View.VISIBLE);
                holder.shareLayout.setTag(R.id.iv_share, d_filepath);
                holder.shareLayout.setTag(R.id.iv_state_icon, position);
                holder.shareLayout.setTag(R.id.iv_thumb, strFilePath);
                holder.shareLayout.setTag(R.id.tv_time, videoDuration);
            }

            //ad
            holder.adContainer.setBackgroundResource(R.color.white);


            // Types 3 and 7 hide both the content and the ad container. Every other type shows the
            // content row.
            if (adType == 3) {
                holder.contentLayout.setVisibility(View.GONE);
                holder.adContainer.setVisibility(View.GONE);
            } else if (adType == 7) {
                holder.contentLayout.setVisibility(View.GONE);
                holder.adContainer.setVisibility(View.GONE);

            } else {
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.adContainer.setVisibility(View.GONE);
            }


            // Image files are decoded directly and show the extra icon. Other files load through
            // imageLoader under the "my_studio_videos" key.
            boolean isImageFile = Tools.isImageFile(strFilePath);
            if (isImageFile) {
                Bitmap bm = ScopedBitmapDecoder.decodeFile(d_filepath);
                holder.thumbView.setImageBitmap(bm);

                holder.gifIcon.setVisibility(View.VISIBLE);
            } else {
                imageLoader.displayImage(d_filepath, holder.thumbView, "my_studio_videos");

                holder.gifIcon.setVisibility(View.GONE);
            }
            // showTime is read as milliseconds since the epoch. It is formatted as two-digit month
            // and day, four-digit year, three spaces, then 24-hour time.
            Date date = new Date(s_showtime);
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy   HH:mm");
            holder.timeView.setText(sdf.format(date));
            holder.titleView.setText(d_out_name);
            //isShowName==1，说明重命名过
            if (isShowName == 1) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.emptyView.setVisibility(View.VISIBLE);
                holder.timeView.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_with_title));
                holder.timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                // The duration block sits below the time text. Its top margin is the only
                // difference from the other branch's params.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.BELOW, R.id.tv_time);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.setMargins(0, (int) context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_with_title), 0, 0);
                holder.durationLayout.setLayoutParams(lp);
                holder.durationIcon.setImageResource(R.drawable.my_studio_time_icon);


                RelativeLayout.LayoutParams lpTextView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpTextView.addRule(RelativeLayout.RIGHT_OF, R.id.tv_duration_icon);
                lpTextView.addRule(RelativeLayout.CENTER_VERTICAL);
                lpTextView.setMargins((int) context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_left_with_title), 0, 0, 0);
                holder.durationView.setLayoutParams(lpTextView);
                holder.durationView.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_with_title));
                holder.durationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            } else {
                //没有重命名过
                holder.titleView.setVisibility(View.GONE);
                holder.emptyView.setVisibility(View.GONE);
                holder.timeView.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_no_title));

                holder.timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.BELOW, R.id.tv_time);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.setMargins(0, (int) context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_no_title), 0, 0);
                holder.durationLayout.setLayoutParams(lp);

                holder.durationIcon.setImageResource(R.drawable.my_studio_time_icon_no_title);

                RelativeLayout.LayoutParams lpTextView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpTextView.addRule(RelativeLayout.RIGHT_OF, R.id.tv_duration_icon);
                lpTextView.addRule(RelativeLayout.CENTER_VERTICAL);
                lpTextView.setMargins((int) context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_left_no_title), 0, 0, 0);
                holder.durationView.setLayoutParams(lpTextView);
                holder.durationView.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_no_title));
                holder.durationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            }
            holder.durationView.setText(videoDuration);

            // Reset first so a recycled row never keeps an old highlight. It is shown only in
            // selection mode for records with isSelect equal to 1.
            holder.selectBackView.setVisibility(View.GONE);

        if (selectionMode) {
            if (isSelect == 1) {
                holder.selectBackView.setVisibility(View.VISIBLE);
            } else {
                holder.selectBackView.setVisibility(View.GONE);
            }

        }

        return view;
    }

    /**
     * On confirm, the record is removed from the store with items.get(position) before removeItem
     * shifts the list. The reverse order would remove the next entry's record. The file is then
     * deleted, the row dropped, the fragment asked to load its next page and the path passed to
     * MediaScanner.
     */
    public void showDeleteDialog(final Context context, final int position, final String path, final MyStudioAdapter2 adapter) {
        String text_title = context.getString(R.string.sure_delete);

        String messageText = "";
        messageText = context.getString(R.string.sure_delete_file);

        DialogUtils.showMessageDialog(context, text_title, messageText, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoDao.remove(items.get(position));
                FileUtil.deleteFile(path);
                adapter.removeItem(position);
                fragment.loadNextPage();
                new MediaScanner(context, new File(path));
                MainActivity.isPremiumFlag = true;
                MainActivity.lastValue = "";
            }
        });

    }


    /**
     * Opens the row's file in an external viewer. Clicks from a view that is not an ImageView, or
     * that lacks either tag, are ignored.
     */
    class PreviewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (!(view instanceof ImageView)) {
                return;
            }
            ImageView muImgView = (ImageView) view;
            if (muImgView.getTag(R.id.iv_state_icon) == null
                    || muImgView.getTag(R.id.iv_share) == null) {
                return;
            }
            String filePath = (String) muImgView
                    .getTag(R.id.iv_state_icon);
            int position = (int) muImgView
                    .getTag(R.id.iv_share);
            File f = new File(filePath);
            // A missing file drops its record from the store and from the list, with a toast,
            // instead of opening a viewer.
            if (!f.exists()) {
                ToastUtil.showResText(R.string.the_video_has_been_deleted);
                videoDao.remove(items.get(position));
                removeItem(position);
                fragment.loadNextPage();
                notifyDataSetChanged();
                return;
            }
            // Releases the player before handing the file to another app.
            MediaPin.releasePlayerAsync();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String type;
            // Media type 0 maps to video and 2 to image. Any other value is treated as audio.
            if (Tools.getMediaType(filePath) == 0) {
                type = "video/*";
            } else if (Tools.getMediaType(filePath) == 2) {
                type = "image/*";
            } else {
                type = "audio/*";
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                        new File(filePath));
                intent.setDataAndType(uri, type);
            } else {
                intent.setDataAndType(Uri.fromFile(new File(filePath)), type);
            }
            MyStudioAdapter2.this.context.startActivity(intent);

        }

    }

    /**
     * Opens the delete and rename popup anchored at the clicked more-menu view.
     */
    class MoreClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            WindowHelper.reportEvent(context, "CLICK_MYSTUDIO_PAGE_MORE_BUTTON");
            showMoreMenu(view);
        }

    }

    /**
     * Reads the share layout's tags (path, position, file name, duration) and fills a
     * ShareActivity intent. The name comes from the list entry at click time.
     */
    class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            WindowHelper.reportEvent(context, "CLICK_MYSTUDIO_PAGE_SHARE_BUTTON");
            WindowHelper.reportEvent(context, "CLICK_SHARE_IN_MY_VIDEOS");
            String path = (String) view.getTag(R.id.iv_share);
            int position = (int) view.getTag(R.id.iv_state_icon);
            String fileName = (String) view.getTag(R.id.iv_thumb);
            String time = (String) view.getTag(R.id.tv_time);
            // The flag passed as isGif is true for any file that Tools.isImageFile accepts.
            boolean isGif = Tools.isImageFile(fileName);
            Intent shareIntent = new Intent();
            shareIntent.setClass(context, ShareActivity.class);
            shareIntent.putExtra("tag", 4);
            shareIntent.putExtra("path", path);
            shareIntent.putExtra("exporttype", "3");
            shareIntent.putExtra("path", path);
            shareIntent.putExtra("name", items.get(position).videoName);
            shareIntent.putExtra("position", position);
            shareIntent.putExtra("enableads", false);
            shareIntent.putExtra("export2share", false);
            shareIntent.putExtra("isGif", isGif);
            shareIntent.putExtra("videoDuration", time);

            // Sets the application-wide maxThreads to 0 before the share screen starts.
            VideoEditorApplication.maxThreads = 0;

            // Launched through the fragment so the result comes back to the fragment rather than
            // the adapter.
            fragment.startForResult(shareIntent);
        }
    }


    /**
     * Positions outside 0 to size-1 are ignored, so a stale position from a tag does nothing
     * instead of throwing.
     */
    public void removeItem(int posotion) {
        if (posotion < 0 || posotion >= items.size())
            return;
        items.remove(posotion);
        notifyDataSetChanged();
    }

    /**
     * Clears only the ImageLoader cache. Bitmaps decoded directly for image files are not held
     * there.
     */
    public void releaseImages() {
        if (imageLoader != null) {
            imageLoader.clearCache();
        }
    }


    /**
     * Same bounds rule as removeItem. It sets the name, path and title flag, then refreshes every
     * row.
     */
    public void updateItem(int posotion, String tittle, String path, int isShowName) {
        if (posotion < 0 || posotion >= items.size())
            return;
        items.get(posotion).videoName = tittle;
        items.get(posotion).filePath = path;
        items.get(posotion).isShowName = isShowName;
        notifyDataSetChanged();
    }
    /**
     * Swaps in a new list reference and refreshes at once.
     */
    public void replaceItems(List<DraftNameResult> draft_image_name_results) {
        items = draft_image_name_results;
        notifyDataSetChanged();
    }

    /**
     * Does not refresh. The new mode applies the next time rows are bound.
     */
    public void setSelectionMode(Boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * Type of the constructor's shareMode parameter.
     */
    public enum ShareMode {
        ClientShare, Normal,
    }

    /**
     * Stored in each row's tag so a reused row skips findViewById. thumbLayout is filled only when
     * a row is reused.
     */
    class ViewHolder {
        public RelativeLayout contentLayout;
        public FrameLayout adContainer;

        public RelativeLayout thumbLayout;
        public ImageView thumbView;
        public ImageView stateIcon;
        public ImageView gifIcon;

        public RelativeLayout moreMenu;
        public RelativeLayout shareLayout;
        public TextView titleView;
        public View emptyView;

        public RelativeLayout durationLayout;
        public TextView timeView;
        public ImageView durationIcon;
        public TextView durationView;
        public LinearLayout selectBackView;
    }

}
