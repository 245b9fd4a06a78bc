/*
 * A screen that lists local audio materials and returns the chosen file path to its caller. Each
 * onResume loads materials of type 4 from the project database on a new thread. The result is
 * posted back through the main-thread handler into MaterialAudioAdapter2, and the adapter reports
 * a pick through onAudioPicked. The "open other app" row starts another screen with request code
 * 0; if that screen returns result code 1, its path is passed straight on. A pick is returned with
 * result code 1 and the path in "extra_data"; back and toolbar home leave the RESULT_CANCELED set
 * in onCreate.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.control.AppStartConfigFetcher;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.CustomProgressDialog;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import app.editor.adapter.MaterialAudioAdapter2;
import android.widget.Toast;

/**
 * 本地音乐选取
 */
public class AudioPickerActivity extends BaseActivity implements MaterialAudioAdapter2.AudioPickListener,
        AdapterView.OnItemClickListener, View.OnClickListener {

    private Toolbar toolbar;

    private View openOtherAppView;

    private ListView audioListView;

    private List<Material> materials = new ArrayList<>();

    private MaterialAudioAdapter2 adapter;
    /**
     * Built during construction on the UI thread, so posted runnables run on the main looper; the
     * load callbacks depend on this to touch views from the worker thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };

    private Activity activity;

    private CustomProgressDialog loadingDialog = null;

    /**
     * Result code 1, not RESULT_OK, paired with key "extra_data"; onActivityResult forwards a
     * child screen's result using the same pair.
     */
    private void finishWithResult(String path) {
        Intent data = new Intent();
        data.putExtra("extra_data", path);
        setResult(1, data);
        finish();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle( getResources().getText(R.string.material_category_audio));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        openOtherAppView = findViewById(R.id.ll_OpenOtherApp_music);
        openOtherAppView.setOnClickListener(this);

        audioListView = (ListView) findViewById(R.id.audio_picker_listview);
        audioListView.setOnItemClickListener(this);
        // The adapter starts with no data and is filled only when loadMaterials succeeds.
        adapter = new MaterialAudioAdapter2(this, null);
        adapter.setAudioPickListener(this);
        audioListView.setAdapter(adapter);
        // Uses the activity field, so initViews must run after onCreate assigns it.
        loadingDialog = CustomProgressDialog.createProgressDialog(activity);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 在后台线程读取类型为4的素材
     *
     * @param requestCallback 读取完成回调
     */
    private void loadMaterials(final AppStartConfigFetcher.RequestCallback requestCallback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on the new thread, and the callback is invoked on that same thread; a
                // null list from the database becomes onFailed("error").
                List<Material> mList = VideoEditorApplication.getInstance().getProjectManager().materialDb.getMaterialsByType(4);
                if (mList != null) {
                    //成功
                    requestCallback.onSuccess(mList);
                } else {
                    requestCallback.onFailed("error");
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is forwarded, and the child's path becomes this screen's result.
        if (resultCode == 1) {
            finishWithResult(data.getStringExtra("extra_data"));
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_OpenOtherApp_music) {
            Bundle bundle = new Bundle();
            bundle.putInt("categoryIndex", 6);
            bundle.putString("categoryTitle", getString(R.string.material_category_audio));
            bundle.putInt("category_type", 1);
            // Request code 0 brings the launched screen's result back to onActivityResult, which
            // checks only the result code.
            ActivityLauncher.launch(this, bundle, 0);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_audio_picker);
        // Defaults the result to RESULT_CANCELED, so leaving by back or toolbar home reports no pick.
        setResult(RESULT_CANCELED);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != handler) {
            // Clearing and nulling the handler makes posts from a load still running after destroy
            // fall through the handler != null checks.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any preview playback when the screen leaves the foreground.
        if (adapter != null) adapter.stopCurrentPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after returning from the launched screen.
        loadMaterials(new AppStartConfigFetcher.RequestCallback() {
            @Override
            public void onFailed(final String message) {
                // The finishing check runs on the worker thread; inside the posted runnable it
                // only guards the dialog, so the toast is shown regardless.
                if (!isFinishing()) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (activity != null && !activity.isFinishing()) {
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                }
                                ToastUtil.showTextWithGravity(message, -1, Toast.LENGTH_LONG);
                            }
                        });
                    }
                }
            }

            @Override
            public void onSuccess(final Object data) {
                if (!isFinishing()) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (activity != null && !activity.isFinishing()) {
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                }
                                // The cast holds because onSuccess receives the List from
                                // getMaterialsByType.
                                materials = (List<Material>) data;
                                if (materials != null && adapter != null) {
                                    adapter.setMaterials(materials);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onAudioPicked(MaterialAudioAdapter2 audioAdapter, Material material) {
        // A pick ends the screen at once with that material's audio path.
        finishWithResult(material.getAudioPath());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
