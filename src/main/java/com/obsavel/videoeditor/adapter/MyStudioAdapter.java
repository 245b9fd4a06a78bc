/*
 * Backs a list of saved media files in one of two modes fixed at construction. Each file is a map
 * with keys such as path, name, lastmodified, size, adType and isSelect. In Normal mode a row
 * shows a thumbnail, title and time, plus a share button and a more button. The more button's
 * popup leads to delete and rename dialogs; these change the file on disk, then edit the shared
 * items list through removeItem or updateItem, which refresh the list. In ClientShare mode a row
 * acts as a file picker that hands the tapped file back to the calling activity as its result.
 * Listeners read their path and position from tags that getView puts on the row's views.
 */
package com.obsavel.videoeditor.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import hl.productor.fxlib.MediaPin;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.media.cache.ImageLoader;
import app.prefs2.UserInfoPrefs;
import app.util.DialogUtils;
import util.FileUtil;

public class MyStudioAdapter extends BaseAdapter {

    /**
     * Loads thumbnails into the row image views, keyed by file path.
     */
    public ImageLoader dbHelper;
    private LayoutInflater inflater;
    /**
     * This is the caller's list itself, not a copy, so removeItem and updateItem change the
     * caller's data too.
     */
    private List<HashMap<String, String>> items;
    /**
     * When true, rows whose isSelect is "1" show the selection overlay.
     */
    private Boolean showCheckbox;
    /**
     * Set only in the constructor, and getView relies on this. It casts a recycled view's tag to
     * the holder type of the current mode, which would fail if the mode changed.
     */
    private ViewMode mode;
    Context context;

    public MyStudioAdapter(Context context, List<HashMap<String, String>> items,
                           ViewMode mode, Boolean showCheckbox) {
        this.inflater = LayoutInflater.from(context);
        dbHelper = new ImageLoader(context);
        this.items = items;
        this.context = context;
        this.showCheckbox = showCheckbox;
        this.mode = mode;
    }


    /**
     * Builds a popup anchored to the tapped more button, with delete as Menu.FIRST and rename as
     * Menu.FIRST + 1. The anchor carries the row's path under the rl_more_menu tag and its
     * position under the iv_share tag, both set in getView. They are read back when an item is
     * picked.
     */
    private void showMoreMenu(final View v) {

        menuPopup = new PopupMenu(context, v, Gravity.TOP | Gravity.RIGHT);//弹出菜单靠右上对齐
        Menu menu = menuPopup.getMenu();
        menu.add(Menu.NONE, Menu.FIRST, 0, context.getResources().getString(R.string.delete));
        menu.add(Menu.NONE, Menu.FIRST + 1, 1, context.getResources().getString(R.string.rename));
        /**
         * 点击事件
         * 菜单事件
         */
        menuPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                //item.getItemId()获取点击这条菜单的id
                switch (item.getItemId()) {
                    case Menu.FIRST:
                        //删除按钮
                        WindowHelper.reportEvent(context, "CLICK_MYSTUDIO_PAGE_MORE_DELETE");
                        RelativeLayout rl1 = (RelativeLayout) v;
                        String path = (String) rl1.getTag(R.id.rl_more_menu);
                        int i = (Integer) rl1.getTag(R.id.iv_share);
                        showDeleteDialog(context, i, path, MyStudioAdapter.this);
                        break;

                    case Menu.FIRST + 1:
                        //重命名
                        WindowHelper.reportEvent(context, "CLICK_MYSTUDIO_PAGE_MORE_RENAME");
                        RelativeLayout rl2 = (RelativeLayout) v;
                        String path2 = (String) rl2.getTag(R.id.rl_more_menu);
                        int position = (Integer) rl2.getTag(R.id.iv_share);
                        showRenameDialog(context, position, path2, MyStudioAdapter.this);
                        break;
                }
                return false;
            }
        });

        menuPopup.show();

    }


    //删除、重命名

    /**
     * 重命名对话框
     *
     * @param context
     * @param position
     * @param path
     * @param adapter
     */
    public void showRenameDialog(Context context, int position, final String path, final MyStudioAdapter adapter) {
        final Dialog dialog = DialogUtils.showInputWithTitleDialog(context,
                context.getString(R.string.rename_dialog_title),
                null,
                null, null);
        final EditText editText = (EditText) dialog.findViewById(R.id.dialog_edit);

        Button bt_dialog_ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);

        bt_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击OK的处理事项
                String newName = editText.getText().toString();
                if (!TextUtils.isEmpty(newName)) {
                    String extension = FileUtil.getFileExtension(path);
                    String path2 = FileUtil.getParentPath(path) + File.separator + newName + "." + extension;
                    FileUtil.renameFile(path, path2);
                    adapter.updateItem(position, newName, path2);
                    MediaScanner scanner = new MediaScanner(context, new File(path));
                    MainActivity.isPremiumFlag = true;
                    //强制刷新mystudio
                    MainActivity.lastValue = "";
                } else {
                    ToastUtil.showText(MyStudioAdapter.this.context.getResources().getString(R.string.rename_no_text));
                }
                dialog.dismiss();
            }
        });

    }

    /**
     * 删除对话框
     *
     * @param context
     * @param position
     * @param path
     * @param adapter
     */
    public void showDeleteDialog(final Context context, int position, final String path, final MyStudioAdapter adapter) {
        // On confirm, the file is deleted and the row at position is removed. The same
        // MainActivity statics are then set as after a rename.
        DialogUtils.showConfirmDialog(context, context.getString(R.string.sure_delete), context.getString(R.string.sure_delete_file), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtil.deleteFile(path);
                adapter.removeItem(position);
                MediaScanner scanner = new MediaScanner(context, new File(path));
                MainActivity.isPremiumFlag = true;
                //强制刷新mystudio
                MainActivity.lastValue = "";
            }
        });
    }

    /**
     * 删除条目
     *
     * @param position
     */
    public void removeItem(int position) {
        // Out-of-range positions are ignored; with three items, position 3 or -1 changes nothing.
        if (position < 0 || position >= items.size()) {
            return;
        }
        items.remove(position);
        notifyDataSetChanged();
    }


    /**
     * 更新条目
     *
     * @param position
     */
    public void updateItem(int position, String newVideoName, String newVideoPath) {
        // Uses the same bounds rule as removeItem. The map is changed in place, so the caller's
        // list sees the new name and path.
        if (position < 0 || position >= items.size()) {
            return;
        }
        items.get(position).put("name", newVideoName);
        items.get(position).put("path", newVideoPath);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reads the row's map, then either inflates a new row with its holder or reuses a recycled
     * one, and finally fills it for the current mode. Only Normal and ClientShare exist, so each
     * pair of branches covers every case.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        ShareViewHolder shareHolder = null;
        final HashMap<String, String> item = items.get(position);
        final String path = item.get("path");
        final String name = FileUtil.removeExtension(item.get("name"));
        // The name is shown without its extension. lastmodified must be epoch milliseconds as a
        // decimal string, since Long.parseLong throws NumberFormatException for null or
        // non-numeric values.
        final String lastModified = item.get("lastmodified");
        final String size = item.get("size");
        final String adType = item.get("adType");
        final String isSelect = item.get("isSelect");

        ItemClickListener icl = null;
        MoreClickListener moreCl = null;
        ShareClickListener shareCl = null;

        // For a new Normal row, the holder is built once and stored as the view tag. The tag keys
        // are view ids reused as keys, and they hold different things on different views. The
        // thumbnail and state icon hold the path under iv_state_icon. The more button holds the
        // path under rl_more_menu and the position under iv_share. The share button holds the path
        // under iv_share and the position under iv_state_icon.
        if (convertView == null && mode == ViewMode.Normal) {
            convertView = inflater.inflate(R.layout.mystudio_listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.selectBackView = (LinearLayout) convertView.findViewById(R.id.selectBackView);
            viewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.ll_my_studo);
            RelativeLayout thumbLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rela_thumb);
            viewHolder.thumbImage = (ImageView) convertView
                    .findViewById(R.id.iv_thumb);
            viewHolder.thumbImage.setTag(R.id.iv_state_icon, path);
            icl = new ItemClickListener();
            viewHolder.thumbImage.setOnClickListener(icl);


            viewHolder.stateIcon = (ImageView) convertView
                    .findViewById(R.id.iv_state_icon);
            viewHolder.stateIcon.setTag(R.id.iv_state_icon, path);
            icl = new ItemClickListener();
            viewHolder.stateIcon.setOnClickListener(icl);

            viewHolder.moreMenu = (RelativeLayout) convertView
                    .findViewById(R.id.rl_more_menu);
            viewHolder.moreMenu.setTag(R.id.rl_more_menu, path);
            viewHolder.moreMenu.setTag(R.id.iv_share, position);
            moreCl = new MoreClickListener();
            viewHolder.moreMenu.setOnClickListener(moreCl);

            viewHolder.shareButton = (ImageView) convertView
                    .findViewById(R.id.iv_share);
            viewHolder.shareButton.setVisibility(View.VISIBLE);
            viewHolder.shareButton.setTag(R.id.iv_share, path);
            viewHolder.shareButton.setTag(R.id.iv_state_icon, position);
            shareCl = new ShareClickListener();
            viewHolder.shareButton.setOnClickListener(shareCl);


            viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);

            viewHolder.adContainer = (FrameLayout) convertView.findViewById(R.id.fl_ad);
            //mystudio_listview_item_ad.xml 标签定义
            RelativeLayout ll = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
            MediaView iv = (MediaView) convertView.findViewById(R.id.iv_ad_cover);
            TextView tv_ad_name = (TextView) convertView.findViewById(R.id.tv_ad_name);
            TextView tv_ad_paper = (TextView) convertView.findViewById(R.id.tv_ad_paper);
            Button btn_ad_use = (Button) convertView.findViewById(R.id.btn_ad_action);
            convertView.setTag(viewHolder);
        } else if (convertView != null && mode == ViewMode.Normal) {
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.thumbLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rela_thumb);
            viewHolder.thumbImage.setTag(R.id.iv_state_icon, path);
            viewHolder.stateIcon.setTag(R.id.iv_state_icon, path);
            viewHolder.moreMenu.setTag(R.id.rl_more_menu, path);
            viewHolder.moreMenu.setTag(R.id.iv_share, position);
            viewHolder.shareButton.setVisibility(View.VISIBLE);
            viewHolder.shareButton.setTag(R.id.iv_share, path);
        }

        // For a new ClientShare row, the whole row is clickable, and its holder carries the path
        // that ItemClickListener hands back.
        if (convertView == null && mode == ViewMode.ClientShare) {
            convertView = inflater.inflate(R.layout.share_tutorail_item, null);
            shareHolder = new ShareViewHolder();
            ItemClickListener icl2 = new ItemClickListener();
            convertView.setOnClickListener(icl2);
            shareHolder.thumbImage = (ImageView) convertView
                    .findViewById(R.id.iv_thumb_Content);
            shareHolder.nameText = (TextView) convertView
                    .findViewById(R.id.sharevideo_name);
            shareHolder.sizeText = (TextView) convertView
                    .findViewById(R.id.sharevideo_Size);
            shareHolder.createTimeText = (TextView) convertView
                    .findViewById(R.id.sharevideo_CreateTime);
            shareHolder.path = path;
            convertView.setTag(shareHolder);
        } else if (convertView != null && mode == ViewMode.ClientShare) { // 文件点击
            shareHolder = (ShareViewHolder) convertView.getTag();
            shareHolder.path = path;
        }

        //广告条目只有订阅用户才显示正文
        if (mode == ViewMode.Normal) {
            // Entries whose adType is not "3", or any entry when the user has a Play subscription,
            // show their content and hide the ad container. Otherwise visibility stays as the
            // layout or the recycled row left it.
            if (adType == null || !"3".equals(adType) || UserInfoPrefs.getGooglePlaySub(context)) {
                viewHolder.contentLayout.setVisibility(View.VISIBLE);
                viewHolder.adContainer.setVisibility(View.GONE);
            }
        }

        if (mode == ViewMode.Normal) {
            dbHelper.displayImage(path, viewHolder.thumbImage, "my_studio_videos");
        }

        if (mode == ViewMode.Normal) {
            Date date;
            long time;
            time = Long.parseLong(lastModified);
            date = new Date(time);
            //设置数据
            SimpleDateFormat formater;
            // The pattern puts three spaces between date and time, and uses the device's default
            // locale and time zone.
            formater = new SimpleDateFormat("MM/dd/yyyy   HH:mm");
            viewHolder.timeText.setText(formater.format(date));
            viewHolder.titleText.setText(name);
        } else if (mode == ViewMode.ClientShare) {
            // Row backgrounds alternate: odd positions get 0xfff9f9f9 and even ones white, so
            // position 1 differs from positions 0 and 2.
            if (position % 2 != 0) {
                convertView.setBackgroundColor(0xfff9f9f9);
            } else {
                convertView.setBackgroundColor(Color.WHITE);
            }
            dbHelper.displayImage(path, shareHolder.thumbImage, "video");
            shareHolder.nameText.setText(name);
            shareHolder.sizeText.setText(size);
            Date date;
            long time;
            time = Long.parseLong(lastModified);
            date = new Date(time);
            // 设置数据
            SimpleDateFormat formater;
            formater = new SimpleDateFormat("MM/dd/yyyy   HH:mm");
            shareHolder.createTimeText.setText(formater.format(date));
        }

        // The overlay is hidden by default and shown only when showCheckbox is true and isSelect
        // is "1", so a recycled row never keeps a stale overlay.
        if (mode == ViewMode.Normal) {
            viewHolder.selectBackView.setVisibility(View.GONE);
            if (showCheckbox == true) {
                if ("1".equals(isSelect)) {
                    viewHolder.selectBackView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.selectBackView.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    /**
     * Picks the row layout, the holder type and the click behaviour.
     */
    public enum ViewMode {
        ClientShare, Normal
    }


    /**
     * Logs the tap, then opens the delete and rename popup anchored at the tapped view.
     */
    class MoreClickListener implements View.OnClickListener {

        //菜单
        public void onClick(View v) {

            WindowHelper.reportEvent(MyStudioAdapter.this.context, "CLICK_MYSTUDIO_PAGE_MORE_BUTTON");

            showMoreMenu(v);

        }

    }

    class ItemClickListener implements View.OnClickListener {

        public void onClick(View view) {
            if (mode == ViewMode.Normal) {

                if (!(view instanceof ImageView)) return;
                //关闭播放器
                MediaPin.releasePlayerAsync();
                ImageView currentImageView = (ImageView) view;
                String path = (String) currentImageView.getTag(R.id.iv_state_icon);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                int type = Tools.getMediaType(path);
                String dataType = "audio/*";
                if (type == 0) {
                    dataType = "video/*";
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 如果在Android7.0以上,使用FileProvider获取Uri
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                            new File(path));
                    intent.setDataAndType(contentUri, dataType);
                } else {
                    intent.setDataAndType(Uri.fromFile(new File(path)), dataType);
                }
                context.startActivity(intent);
            } else if (mode == ViewMode.ClientShare) {
                Bundle bundle = new Bundle();
                bundle.putString("results", "Thanks Thanks");
                Intent intent = new Intent();
                intent.putExtras(bundle);
                String path = ((ShareViewHolder) view.getTag()).path;
                Uri uri = Uri.parse("file://" + path);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                            new File(path));
                }
                intent.setData(uri);
                ((Activity) context).setResult(Activity.RESULT_OK, intent);
                ((Activity) context).finish();
            }
        }
    }

    /**
     * Reads the path under the iv_share tag and the position under the iv_state_icon tag, both set
     * in getView, and puts them into an intent for ShareActivity.
     */
    class ShareClickListener implements View.OnClickListener {

        public void onClick(View view) {

            WindowHelper.reportEvent(MyStudioAdapter.this.context, "CLICK_MYSTUDIO_PAGE_SHARE_BUTTON");

            //分享按钮
            ImageView iv = (ImageView) view;
            String path = (String) iv.getTag(R.id.iv_share);
            int i = (Integer) iv.getTag(R.id.iv_state_icon);
            Intent intent = new Intent();
            intent.setClass(MyStudioAdapter.this.context, ShareActivity.class);
            intent.putExtra("tag", 4);
            intent.putExtra("path", path);
            intent.putExtra("exporttype", "3");
            intent.putExtra("path", path);
            intent.putExtra("position", i);
            intent.putExtra("enableads", false);
            intent.putExtra("export2share", false);

            VideoEditorApplication.maxThreads = 0;
        }

    }

    /**
     * Views of one Normal row, kept as the row's tag so recycling skips most findViewById calls;
     * thumbLayout is looked up again on reuse.
     */
    class ViewHolder {
        public RelativeLayout thumbLayout;
        public ImageView thumbImage;
        public ImageView stateIcon;
        public RelativeLayout moreMenu;
        public ImageView shareButton;
        public TextView titleText;
        public TextView timeText;
        public LinearLayout selectBackView;
        public RelativeLayout contentLayout;
        public FrameLayout adContainer;
    }

    /**
     * The most recently opened more menu, replaced on each showMoreMenu call.
     */
    private PopupMenu menuPopup;

    /**
     * Views of one ClientShare row, plus the path of the file the row currently shows.
     */
    class ShareViewHolder {
        public ImageView thumbImage;
        public TextView nameText;
        public TextView sizeText;
        public TextView createTimeText;
        public String path;
    }

}
