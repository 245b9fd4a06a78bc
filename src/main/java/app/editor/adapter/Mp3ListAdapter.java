/*
 * Lists audio files for a ListView and drives their playback, deletion and renaming. Each row
 * shows a file's name, modified time and duration; tapping it opens a dialog that plays the file
 * through the MusicPlayer instance, and its more button opens a delete/rename menu. That menu
 * reads the row's path, position and title back from tags that getView stores on the button, then
 * changes the file on disk, the item list and the MediaStore audio table together. setItems must
 * be called before the list is drawn, and the PlaylistListener is told when the last item is
 * removed.
 */
package app.editor.adapter;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.control.MediaScanner;
import com.obsavel.videoeditor.tool.ImageDetailInfo;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.WidthFitDialog;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.util.DialogUtils;
import util.FileUtil;
import app.util.MusicPlayer;

import org.melvetor.danmaku.helper.SystemUtility;

public class Mp3ListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Instance from MusicPlayer.getInstance(); each play dialog installs its own playback listener
     * on it, replacing the one set before.
     */
    private MusicPlayer player;
    private List<ImageDetailInfo> items;
    private PlaylistListener callback;
    /**
     * Holds the most recently shown menu; each more-button click builds a new one.
     */
    private PopupMenu popupMenu;

    //弹出菜单监听
    class MoreClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View target) {
            WindowHelper.reportEvent(context,"CLICK_MP3_LIST_DELETE_OR_RENAME_WINDOW");
            showPopupMenu(target);
        }
    }

    /**
     * Builds a playback dialog for one item: the play button's selected state stands for playing,
     * the seek bar works in units of 0 to 100, and any dismissal of the dialog stops the player.
     */
    private void showPlayDialog( ImageDetailInfo item) {
        final WidthFitDialog dialog = new WidthFitDialog(context,R.style.fade_dialog_style);
        //加载界面
        LayoutInflater inflater=LayoutInflater.from(context);
        View view=inflater.inflate(R.layout.dialog_play_music,null);
        TextView title = (TextView)view.findViewById(R.id.tv_music_title);
        final TextView loading = (TextView)view.findViewById(R.id.tv_loading);
        Button close = (Button)view.findViewById(R.id.bt_close);
        final TextView start = (TextView)view.findViewById(R.id.tv_start);
        TextView end = (TextView)view.findViewById(R.id.tv_end);
        final SeekBar progressbar = (SeekBar)view.findViewById(R.id.progressbar);
        final Button play = (Button)view.findViewById(R.id.bt_play);

        dialog.setContentView(view);
        // Touches outside don't close it; the close button dismisses it, which reaches the stop in
        // the dismiss listener.
        dialog.setCanceledOnTouchOutside(false);
        //监听关闭播放
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                    player.stop();
            }
        });
        dialog.show();
        title.setText(item.name);
        start.setText(SystemUtility.formatMsecToMinuteAndMsec(0));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //播放暂停按钮
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected means playing: the toggle pauses when selected and plays otherwise,
                // flipping the state first.
                if (play.isSelected()) {
                    play.setSelected(false);
                    player.pause();
                } else {
                    play.setSelected(true);
                    player.play();
                }
            }
        });
        //拖动进度条事件
        progressbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Progress is in hundredths: releasing the thumb at 37 seeks to 0.37 of the track
                // and marks the button as playing.
                float percent = seekBar.getProgress() / 100f;
                player.seekTo(percent);
                play.setSelected(true);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar){}
        });

        //播放进度改变事件
        player.setPlaybackListener(new MusicPlayer.PlaybackListener()
        {
            // The listener is in place before load is called below, and once the player reports it
            // is prepared the track starts at once.
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                //准备完毕后播放
                player.play();
            }

            @Override
            public void onProgress(MediaPlayer mp, float percent) {
                // A zero fraction leaves the labels untouched; otherwise a 200000 ms track at 0.25
                // puts 50000 ms, formatted, in the start label and moves the bar to 25.
                if (percent == 0)
                    return;
                int currentTime = (int) (mp.getDuration() * percent);
                String time_model_now = SystemUtility.formatMsecToMinuteAndMsec(currentTime);
                start.setText(time_model_now);
                progressbar.setProgress((int) (percent * 100));

            }

            @Override
            public void onLoading(MediaPlayer mp)
            {
                // Resets to the "--/--" placeholder and clears the buffering progress;
                // onBufferingUpdate replaces the placeholder with the total duration on its first
                // call after this.
                end.setText( "--/--");
                if (loading.getVisibility() == View.GONE) {
                    loading.setVisibility(View.VISIBLE);
                }
                progressbar.setSecondaryProgress(0);
            }

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent)
            {
                if ("--/--".equals(end.getText().toString())) {
                    String time_model_total = SystemUtility.formatMsecToMinuteAndMsec(mp.getDuration());
                    end.setText(time_model_total);
                }
                if (loading.getVisibility() == View.VISIBLE) {
                    loading.setVisibility(View.GONE);
                }

                // Only values from 0 to 100 update the secondary bar, matching the seek bar's
                // scale.
                if (percent >= 0 && percent <= 100) {
                    progressbar.setSecondaryProgress(percent );
                }
            }
        });
        //播放音频
        String path = item.path;
        File file = new File(path);
        // Only an existing file is loaded; the play button is marked selected either way.
        if (file.exists()) {
            player.load(path, false);
        }
        play.setSelected(true);

    }

    /***
     * 显示更多按钮下拉菜单
     *
     * @param anchor
     */
    private void showPopupMenu(View anchor) {

        // Anchored to the more button; item ids 1 and 2 are matched below, and delete's order 0
        // puts it above rename's order 1.
        popupMenu = new PopupMenu(context, anchor, Gravity.BOTTOM  | Gravity.RIGHT  );
        Menu menu = popupMenu.getMenu();
        menu.add(Menu.NONE, 1, Menu.NONE, context.getResources().getString(R.string.delete));
        menu.add(Menu.NONE, 2, 1, context.getResources().getString(R.string.rename));

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1:
                        WindowHelper.reportEvent(context,"CLICK_MP3_LITE_DELETE");
                        // View ids serve as tag keys: rl_more_menu holds the file path, iv_share
                        // the row position and tv_title the display title, all written by getView.
                        String path = (String) ((RelativeLayout) anchor).getTag(R.id.rl_more_menu);
                        int pos = (int) ((RelativeLayout) anchor).getTag(R.id.iv_share);
                        deleteFile(context, pos, path, Mp3ListAdapter.this);
                        break;
                    case 2:
                        WindowHelper.reportEvent(context,"CLICK_MP3_LITE_RENAME");
                        String path_r = (String) ((RelativeLayout) anchor).getTag(R.id.rl_more_menu);
                        int pos_r = (int) ((RelativeLayout) anchor).getTag(R.id.iv_share);
                        String name = (String) (((RelativeLayout) anchor).getTag(R.id.tv_title));
                        renameFile(context, pos_r, path_r, Mp3ListAdapter.this, name);
                        break;
                    default:
                            break;
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });

       popupMenu.show();
    }

    public interface PlaylistListener {
        public void onPlaylistEmpty();
    }

    class Mp3ViewHolder {
        public RelativeLayout moreButton;
        public TextView titleView;
        public TextView timeView;
        public TextView durationView;
        public RelativeLayout itemContainer;
        public View emptyView;
    }


    public Mp3ListAdapter(Context context, PlaylistListener callback) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.callback = callback;
        player = MusicPlayer.getInstance();
    }

    /**
     * Exact, case-sensitive match against every item's name; items must be non-null.
     */
    private  boolean containsName(String name) {

        for(int i = 0; i < items.size(); i++) {
            if(name.equals(items.get(i).name)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 音频重命名
     *
     * @param context
     * @param pos
     * @param path
     * @param adapter
     */
    public void renameFile(final Context context, final int pos, final String path, final Mp3ListAdapter adapter, final String oldName) {
        // Opens an input dialog filled with the old name, fully selected, and toggles the soft
        // keyboard 200 ms later through a Handler on the calling thread's looper.
        final Dialog dialog = DialogUtils.showInputWithTitleDialog(context, context.getString(R.string.rename_dialog_title), null, null, null);
        final EditText editText = (EditText) dialog.findViewById(R.id.dialog_edit);
        editText.setText(oldName);
        editText.selectAll();
        editText.requestFocus();
        editText.setFocusable(true);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) Mp3ListAdapter.this.context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
        Button button = dialog.findViewById(R.id.bt_dialog_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = editText.getText().toString();
                // Checks run in order: empty, special symbols, unchanged (which just closes), then
                // a name already in the list, which returns before dismiss and so keeps the dialog
                // open.
                if (TextUtils.isEmpty(newName)) {
                    ToastUtil.showText(Mp3ListAdapter.this.context.getResources().getString(R.string.rename_no_text));
                } else if (FileUtil.containsSpecialSymbols(newName)) {
                    ToastUtil.showText(Mp3ListAdapter.this.context.getResources().getString(R.string.special_symbols_not_supported));
                } else if (!oldName.equals(newName)) {

                    if(containsName(newName)) {
                        ToastUtil.showText(Mp3ListAdapter.this.context.getResources().getString(R.string.rename_used_before));
                        return;
                    } else {
                        WindowHelper.reportEvent(Mp3ListAdapter.this.context,"CLICK_MP3_LITE_RENAME_SUCCEED");
                        // The new path keeps the old directory and extension: with parent "/music"
                        // and extension "mp3", the name "b" gives "/music/b.mp3".
                        String extension = FileUtil.getFileExtension(path);
                        String newPath = FileUtil.getParentPath(path) + File.separator + newName + "." + extension;
                        FileUtil.renameFile(path, newPath);
                        // The item is updated here and again by updateItem, which also rebinds the
                        // list.
                        ImageDetailInfo item = items.get(pos);
                        item.path = newPath;
                        item.name = newName;
                        adapter.updateItem(pos, newName, newPath, 1);
                        // The new file is passed to MediaScanner, and the row for the old path is
                        // deleted from the MediaStore audio table so it no longer lists the
                        // renamed file.
                        new MediaScanner(context, new File(newPath));
                        ContentResolver  mContentResolver = Mp3ListAdapter.this.context.getContentResolver();
                        //删除音频
                        String where = MediaStore.Audio.Media.DATA + "=?";
                        mContentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where, new String[]{path});
                    }
                }
                dialog.dismiss();
            }
        });
    }


    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(final int position) {
        // Throws if setItems has not been called, since items is then null.
        return items.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder pattern reuses convertView, and a new row is inflated without a parent when
        // none is given.
        final ImageDetailInfo info = items.get(position);
        final String path = info.path;
        String title = FileUtil.getFileTitle(info.name);
        Mp3ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_new_mp3_listview_item, null);
            holder = new Mp3ViewHolder();
            LinearLayout lay_back = (LinearLayout) convertView.findViewById(R.id.selectBackView);
            holder.itemContainer = (RelativeLayout) convertView.findViewById(R.id.ll_my_studo);
            RelativeLayout sort_list_layout = (RelativeLayout) convertView.findViewById(R.id.rela_thumb);
            holder.emptyView = convertView.findViewById(R.id.view_empty);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.durationView = (TextView) convertView.findViewById(R.id.tv_duration);

            holder.moreButton = (RelativeLayout) convertView.findViewById(R.id.rl_more_menu);
            holder.moreButton.setTag(R.id.rl_more_menu, path);
            holder.moreButton.setTag(R.id.iv_share, position);
            holder.moreButton.setTag(R.id.tv_title, title);
            holder.moreButton.setOnClickListener(new MoreClickListener());
            convertView.setTag(holder);
        } else {
            holder = (Mp3ViewHolder) convertView.getTag();
        }
        // Tags are rewritten on every call because a reused row view still carries the previous
        // row's path, position and title, which the menu actions read.
        holder.moreButton.setTag(R.id.rl_more_menu, path);
        holder.moreButton.setTag(R.id.iv_share, position);
        holder.moreButton.setTag(R.id.tv_title, title);
        // A new listener per bind captures this row's item for the play dialog.
        holder.itemContainer.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WindowHelper.reportEvent(context,"CLICK_MP3_LIST_PLAYING");
                showPlayDialog(info);
            }
        });

        holder.titleView.setText(info.name);

        // time_modified is taken as seconds since the epoch; the long literal keeps the
        // multiplication in long arithmetic before it becomes a Date.
        Date modifiedDate = new Date(info.time_modified * 1000L);
        // The pattern gives month/day/year, three spaces, then 24-hour time, in the default
        // locale.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy   HH:mm");
        String str = format.format(modifiedDate);
        holder.timeView.setText(str);
        holder.durationView.setText(SystemUtility.getTimeMinSecNoMilliFormt((int)info.time));

        return convertView;
    }

    /**
     * 删除音频
     *
     * @param context
     */
    public void deleteFile(final Context context, final int pos, final String path, final Mp3ListAdapter adapter) {
        // Confirmation dialog; only its confirm action deletes the file, removes the row and
        // deletes the MediaStore row for that path.
        DialogUtils.showMessageDialog(context, context.getString(R.string.sure_delete), context.getString(R.string.sure_delete_file), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowHelper.reportEvent(Mp3ListAdapter.this.context,"CLICK_MP3_LITE_DELETE_SUCCEED");
                FileUtil.deleteFile(path);
                adapter.removeItem(pos);
                ContentResolver  mContentResolver = Mp3ListAdapter.this.context.getContentResolver();
                //删除音频
                String where = MediaStore.Audio.Media.DATA + "=?";
                mContentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where, new String[]{path});

            }
        });
    }

    public void removeItem(int position) {
        // Out-of-range positions are ignored; removing the last item notifies the callback, which
        // must be non-null.
        if (position < 0 || position >= items.size())
            return;

        items.remove(position);
        notifyDataSetChanged();

        if (items.size() == 0) {
            callback.onPlaylistEmpty();
        }
    }

    public void updateItem(int position, String newName, String newPath, int code) {
        // Out-of-range positions are ignored; otherwise the name and path are replaced in place
        // and all rows rebound.
        if (position < 0 || position >= items.size())
            return;
        items.get(position).name =  newName;
        items.get(position).path = newPath;
        notifyDataSetChanged();
    }

    public void setItems(List<ImageDetailInfo> items) {
        // Kept by reference, so removeItem and rename change the caller's list in place.
        this.items = items;
        notifyDataSetChanged();
    }


}
