/*
 * Lists the app's exported videos so the user can pick one to share. onCreate sets the layout,
 * init wires the toolbar, list and empty text, and loadVideos then scans the primary output
 * directory and, when a second storage is writable, a second one. Each video becomes one string
 * map; the list is sorted by modification time text in descending order and handed to
 * MyStudioAdapter in ClientShare mode, or the empty text is shown when nothing is found. Scanning
 * runs on the main thread inside onCreate.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import app.audiomix.FileManager;
import util.FileUtil;

public class SelectVideoByShareActivity extends BaseActivity {
    private Activity activity;
    private ListView listView;
    com.obsavel.videoeditor.adapter.MyStudioAdapter adapter;
    private Toolbar toolbar;
    /**
     * Each entry holds icon, name, path, size and lastmodified; icon and path both carry the
     * absolute path.
     */
    private List<HashMap<String, String>> videoList = new ArrayList<HashMap<String, String>>();
    private TextView emptyView;

    /**
     * 获取视频信息
     */
    private void scanVideoFiles(final List<HashMap<String, String>> videos, File file) {
        // The filter is used for its side effect of filling videos; the returned array is ignored.
        // Names with a dot are checked by extension, names without one are recursed into when they
        // are directories, so a directory whose name contains a dot is not searched.
        File[] listFiles = file.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                String tmp = pathname.getName();
                if (tmp.indexOf('.') != -1) {
                    String fileType = FileUtil.getFileExtension(tmp);

                    if ("mp4".equalsIgnoreCase(fileType)
                            || "3gp".equalsIgnoreCase(fileType)
                            || "m4v".equalsIgnoreCase(fileType)) {
                        // Zero-length files are accepted by the filter but not listed.
                        if (pathname.length() != 0) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("icon", pathname.getAbsolutePath());
                            map.put("name", pathname.getName());
                            map.put("path", pathname.getAbsolutePath());
                            map.put("size", formatSize(pathname.length()));
                            map.put("lastmodified", pathname.lastModified() + "");
                            videos.add(map);
                        }
                        return true;
                    }
                } else {
                    if (pathname.isDirectory())
                        scanVideoFiles(videos, pathname);
                }
                return false;
            }
        });
    }

    /**
     * 格式化大小
     */
    public String formatSize(long file_size) {

        // Thresholds are powers of 1024 and the pattern keeps two decimals; 500 gives "500.00B",
        // 1536 gives "1.50K", 5242880 gives "5.00M".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (file_size < 1024) {
            fileSizeString = df.format((double) file_size) + "B";
        } else if (file_size < 1048576) {
            fileSizeString = df.format((double) file_size / 1024) + "K";
        } else if (file_size < 1073741824) {
            fileSizeString = df.format((double) file_size / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) file_size / 1073741824) + "G";
        }

        return fileSizeString;
    }

    public void loadVideos() {
        File dir = new File(FileManager.getOutputDir(1));
        scanVideoFiles(videoList, dir);
        // The second directory is scanned only when sd2Writable is set; a missing directory is
        // created and left unscanned, and any exception is swallowed so the primary results still
        // show.
        if (VideoEditorApplication.sd2Writable) {
            try {
                String haiSDCardPath = FileManager
                        .getOutputDir(2);
                // 判断SD卡目录是否存在
                boolean exist = FileUtil.pathExists(haiSDCardPath);
                if (exist) {
                    // 开始索引视频资源文件
                    List<HashMap<String, String>> haiVideoList = new ArrayList<HashMap<String, String>>();
                    scanVideoFiles(haiVideoList, new File(haiSDCardPath));
                    if (haiVideoList.size() > 0) {

                        videoList.addAll(haiVideoList);
                    }

                } else {
                    FileUtil.createDirectory(haiSDCardPath);
                }
            } catch (Exception e) {

            }
        }

        if (videoList != null && videoList.size() > 0) {
            ModifiedTimeComparator mtc = new ModifiedTimeComparator();
            Collections.sort(videoList, mtc);

            // An existing adapter is kept and only reattached to the list.
            if (adapter == null) {
                adapter = new com.obsavel.videoeditor.adapter.MyStudioAdapter(activity, videoList, com.obsavel.videoeditor.adapter.MyStudioAdapter.ViewMode.ClientShare, Boolean.FALSE);
            }
            listView.setAdapter(adapter);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares the lastmodified strings as text with the second first, so the larger value sorts
     * earlier; "200" comes before "150". Equal strings return 0 from both comparisons.
     */
    public class ModifiedTimeComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            HashMap<String, String> first = (HashMap<String, String>) o1;
            HashMap<String, String> second = (HashMap<String, String>) o2;

            String firstModified = first.get("lastmodified");
            String secondModified = second.get("lastmodified");

            String firstText = String.valueOf(firstModified);
            int result = String.valueOf(secondModified).compareTo(firstText);
            if (result == 0) {
                return first.get("lastmodified").compareTo(
                        second.get("lastmodified"));
            }
            return result;
        }
    }

    public void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(activity.getResources().getText(R.string.tv_My_video_selectvideo_text));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        listView = (ListView) findViewById(R.id.export_listview);
        emptyView = (TextView) findViewById(R.id.tv_no_video_selectVideo);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.share_export_activity);
        init();
        loadVideos();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's home arrow goes through onBackPressed, which just finishes the activity.
        if (itemId == android.R.id.home) {
            onBackPressed();

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
