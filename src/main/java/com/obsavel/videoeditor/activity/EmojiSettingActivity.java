package com.obsavel.videoeditor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.Material;

import java.util.ArrayList;
import java.util.List;

import app.editor.adapter.EmojiSettingAdapter;
import event.EventBus;
import event.EventListener;
import event.EventMessage;

/**
 * Manages the downloaded sticker materials of the sticker panel (its settings button): a grid of
 * them, each with a remove button. A removal is posted as event 2, so the panel drops the
 * sticker too; the grid shows an empty note when none is left.
 */
public class EmojiSettingActivity extends BaseActivity {

    /** Sticker materials. */
    private static final int MATERIAL_TYPE_STICKER = 1;
    private static final int EVENT_MATERIAL_REMOVED = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Material> materials = new ArrayList<>();
    private EmojiSettingAdapter adapter;
    private GridView gridView;
    private TextView emptyView;

    private final EventListener removeListener = new EventListener() {
        @Override
        public void onEvent(EventMessage event) {
            showEmptyState();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emoji_setting_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.material_category_sticker);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        gridView = (GridView) findViewById(R.id.gv_emoji_setting);
        emptyView = (TextView) findViewById(R.id.tv_emoji_setting_empty);
        adapter = new EmojiSettingAdapter(this, materials, 5);
        gridView.setAdapter(adapter);
        EventBus.getInstance().register(EVENT_MATERIAL_REMOVED, removeListener);
        loadMaterials();
    }

    /** The stickers are read off the main thread. */
    private void loadMaterials() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Material> list = VideoEditorApplication.getInstance().getProjectManager()
                        .materialDao.getMaterialsByType(MATERIAL_TYPE_STICKER);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        materials.clear();
                        if (list != null) {
                            materials.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                        showEmptyState();
                    }
                });
            }
        }).start();
    }

    private void showEmptyState() {
        boolean empty = materials.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        gridView.setVisibility(empty ? View.GONE : View.VISIBLE);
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
    protected void onDestroy() {
        EventBus.getInstance().unregister(EVENT_MATERIAL_REMOVED, removeListener);
        adapter.release();
        super.onDestroy();
    }
}
