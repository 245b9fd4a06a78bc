package com.obsavel.videoeditor.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.DialogGridItem;
import com.obsavel.videoeditor.tool.GridDialog;
import com.obsavel.videoeditor.tool.ShareResultTargetClickListener;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.editor.adapter.ShareResultAdapter;
import hl.productor.fxlib.FxRenderer;

/**
 * The screen after a finished export, trim or compress: the file ("path") with its thumbnail, a
 * play button, and the share targets (ShareResultAdapter's first row) followed by the export ads.
 * "editorType" "mp3" shares audio, anything else video.
 */
public class ShareResultActivity extends BaseActivity implements
        ShareResultAdapter.ShareTargetListener, ShareResultAdapter.ShareViewInitListener {

    /** The result screen showing now; a new export closes it first. */
    public static ShareResultActivity currentInstance;

    private String exportPath;
    private String editorType;
    private ShareResultAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentInstance = this;
        Intent intent = getIntent();
        exportPath = intent.getStringExtra("path");
        editorType = intent.getStringExtra("editorType");

        setContentView(R.layout.share_result_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.share_result);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ImageView thumbView = (ImageView) findViewById(R.id.iv_share_result_thumb);
        ImageView playView = (ImageView) findViewById(R.id.iv_share_result_play);
        TextView infoView = (TextView) findViewById(R.id.tv_share_result_info);
        if (exportPath != null) {
            infoView.setText(exportPath);
            VideoEditorApplication.getInstance().displayImage(exportPath, thumbView, R.drawable.def_preview);
        }
        View.OnClickListener playListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playExport();
            }
        };
        thumbView.setOnClickListener(playListener);
        playView.setOnClickListener(playListener);

        ListView listView = (ListView) findViewById(R.id.lv_share_result);
        adapter = new ShareResultAdapter(this, this);
        adapter.setShareListener(this);
        listView.setAdapter(adapter);
        WindowHelper.reportEvent(this, "SHARE_RESULT_SHOW");
    }

    @Override
    public void initView(View view) {
        // The share row is built: nothing of it depends on the export but the listener.
        adapter.setShareListener(this);
    }

    private boolean isAudio() {
        return editorType != null && editorType.equalsIgnoreCase("mp3");
    }

    private void playExport() {
        if (exportPath == null || !new File(exportPath).exists()) {
            ToastUtil.showResText(R.string.share_info_error);
            return;
        }
        ArrayList<String> playlist = new ArrayList<>();
        playlist.add(exportPath);
        Intent intent = new Intent(this, VideoPreviewActivity.class);
        intent.putExtra("selected", 0);
        intent.putExtra("playlist", playlist);
        intent.putExtra("name", new File(exportPath).getName());
        intent.putExtra("path", exportPath);
        startActivity(intent);
    }

    private Uri exportUri(Intent intent) {
        File file = new File(exportPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /** An ACTION_SEND of the file, aimed at packageName when it is not null. */
    private Intent shareIntent(String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(isAudio() ? "audio/*" : "video/*");
        intent.putExtra(Intent.EXTRA_STREAM, exportUri(intent));
        intent.putExtra(Intent.EXTRA_SUBJECT, new File(exportPath).getName());
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        return intent;
    }

    private void shareToPackage(String packageName, String event) {
        WindowHelper.reportEvent(this, event);
        Intent intent = shareIntent(packageName);
        if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            ToastUtil.showResText(R.string.share_info_error);
            return;
        }
        startActivity(intent);
    }

    @Override
    public void onShareTargetClicked(int id) {
        if (exportPath == null || !new File(exportPath).exists()) {
            ToastUtil.showResText(R.string.share_info_error);
            return;
        }
        if (id == R.id.to_instagram) {
            shareToPackage("com.instagram.android", "SHARE_VIA_INSTAGRAM");
        } else if (id == R.id.to_youtube) {
            shareToPackage("com.google.android.youtube", "SHARE_VIA_YOUTUBE");
        } else if (id == R.id.to_facebook_messenger) {
            shareToPackage("com.facebook.orca", "SHARE_VIA_FB_MESSENGER");
        } else if (id == R.id.to_facebook) {
            shareToPackage("com.facebook.katana", "SHARE_VIA_FACEBOOK");
        } else if (id == R.id.to_line) {
            shareToPackage("jp.naver.line.android", "SHARE_VIA_LINE");
        } else if (id == R.id.to_whatApp) {
            shareToPackage("com.whatsapp", "SHARE_VIA_WHATSAPP");
        } else if (id == R.id.to_SMS) {
            WindowHelper.reportEvent(this, "SHARE_VIA_SMS");
            Intent intent = shareIntent(null);
            startActivity(Intent.createChooser(intent, getString(R.string.share_result)));
        } else if (id == R.id.to_email) {
            WindowHelper.reportEvent(this, "SHARE_VIA_EMAIL");
            Intent intent = shareIntent(null);
            intent.putExtra(Intent.EXTRA_TITLE, new File(exportPath).getName());
            startActivity(Intent.createChooser(intent, getString(R.string.share_result)));
        } else if (id == R.id.to_more) {
            WindowHelper.reportEvent(this, "SHARE_VIA_OTHERS");
            showMoreTargets();
        }
    }

    /** Every app that takes the file, this one left out, in a grid. */
    private void showMoreTargets() {
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> found = packageManager.queryIntentActivities(shareIntent(null),
                PackageManager.MATCH_DEFAULT_ONLY);
        ArrayList<ResolveInfo> targets = new ArrayList<>();
        ArrayList<DialogGridItem> items = new ArrayList<>();
        for (ResolveInfo info : found) {
            if (info.activityInfo.packageName.equals(getPackageName())) {
                continue;
            }
            DialogGridItem item = new DialogGridItem();
            item.iconDrawable = info.loadIcon(packageManager);
            item.text = String.valueOf(info.loadLabel(packageManager));
            items.add(item);
            targets.add(info);
        }
        new GridDialog(this, items, new ShareResultTargetClickListener(this, targets)).show();
    }

    /** Sends the file to the app picked in the "more" grid. */
    public void shareToOtherApp(ResolveInfo info) {
        Intent intent = shareIntent(null);
        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        WindowHelper.reportEventWithValue(this, "SHARE_RESULT_TO_OTHER", info.activityInfo.packageName);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the background export service when the export this screen followed was
     * cancelled: no export runs in the background any more.
     */
    public void unbindExportService() {
        FxRenderer.bkExporting = false;
    }

    @Override
    protected void onDestroy() {
        if (currentInstance == this) {
            currentInstance = null;
        }
        super.onDestroy();
    }
}
