/*
 * Lists audio files found through MediaStore whose parent folder path contains the app folder
 * name, newest modified first, in a ListView. onCreate wires the views and then runs
 * queryAudioFiles once, on the main thread. queryAudioFiles turns matching rows into
 * ImageDetailInfo items and hands the whole list to Mp3ListAdapter. It then shows either the list
 * or the empty layout. The adapter reports later emptiness through onPlaylistEmpty, and back or
 * the toolbar home button go to VideoEditorApplication.goHome instead of simply finishing.
 */
package com.obsavel.videoeditor.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import app.editor.adapter.Mp3ListAdapter;
import app.audiomix.FileManager;
import com.obsavel.videoeditor.tool.ImageDetailInfo;
import app.util.TimeUtil;
import util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyNewMp3Activity extends BaseActivity implements Mp3ListAdapter.PlaylistListener{

    private Toolbar toolbar;
    private ListView audioListView;
    private LinearLayout emptyLayout;
    private Mp3ListAdapter adapter;
    /**
     * Filled only by queryAudioFiles and passed as a whole to the adapter in its finally block.
     */
    private List<ImageDetailInfo> audioList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_new_mp3);

        initViews();
        initData();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.home_mp3_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);

        audioListView = (ListView) findViewById(R.id.draftbox_listview);
        emptyLayout = (LinearLayout) findViewById(R.id.layout_my_studio_null);

        // The activity is passed both as the context and as the PlaylistListener that gets
        // onPlaylistEmpty.
        adapter = new Mp3ListAdapter(this, this);
        audioListView.setAdapter(adapter);
    }
    /**
     * Goes through VideoEditorApplication.goHome, and super is not called, so the default finish
     * is not run here.
     */
    @Override
    public void onBackPressed() {
        VideoEditorApplication.goHome(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initData() {
        queryAudioFiles();
    }

    private void queryAudioFiles() {
        // Matched with contains on the parent folder, so with a folder name "Rec",
        // "/storage/emulated/0/Rec" matches and so does any deeper folder under it.
        String searchPath = File.separator + FileManager.appFolderName;
        // A null projection returns all columns, and the descending DATE_MODIFIED order makes the
        // adapter receive the newest files first.
        Cursor cursor = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, MediaStore.Audio.Media.DATE_MODIFIED + " desc"
        );
        try {
            if (cursor.moveToFirst()) {

                do {
                    String dir = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    // Parent directory of DATA. A value without "/" makes substring throw, which
                    // ends the scan in the catch.
                    String path = dir.substring(0, dir.lastIndexOf("/"));
                    if (path != null && path.contains(searchPath)){
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                        long date = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));
                        long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

                        ImageDetailInfo imgsInfo = new ImageDetailInfo();
                        imgsInfo.id = id;
                        imgsInfo.path = dir;
                        imgsInfo.time_modified = date;
                        imgsInfo.time = duration;
                        if (name != null){
                            // Drops the extension, e.g. "clip.mp3" becomes "clip"; a name without
                            // "." is kept as it is.
                            int dot = name.lastIndexOf(".");
                            imgsInfo.name = dot >= 0 ? name.substring(0, dot) : name;
                        }else {
                            imgsInfo.name = "";
                        }
                        imgsInfo.imageDate = TimeUtil.formatDate(date);
                        // Rows with zero or negative duration are dropped, and
                        // FileUtil.isIgnoredFile is checked against the raw display name with its
                        // extension.
                        if (imgsInfo.time > 0 && !FileUtil.isIgnoredFile(name)) {
                            audioList.add(imgsInfo);
                        }
                    }
                } while (cursor.moveToNext());

            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()){
                cursor.close();
            }
            // Runs on success and on failure, so the list and the empty layout always match what
            // was collected.
            adapter.setItems(audioList);
            if (audioList == null || audioList.size() ==0){
                emptyLayout.setVisibility(View.VISIBLE);
                audioListView.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                audioListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called back by Mp3ListAdapter, e.g. once its last item is removed.
     */
    @Override
    public void onPlaylistEmpty() {
        emptyLayout.setVisibility(View.VISIBLE);
        audioListView.setVisibility(View.GONE);
    }
}
