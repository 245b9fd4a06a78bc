/*
 * Passes ThemeManager's theme list to a two-column grid and opens ThemeDetailActivity for the
 * tapped position, forwarding the tools-window flag from its own extra. It registers with EventBus
 * in onCreate and unregisters in onDestroy; in between, each ThemeChangedEvent refreshes the grid
 * on the main thread.
 */
package com.milelia.theme.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milelia.theme.ThemeManager;

import counter.ThemeChangedEvent;

import themekit.LayoutRes;
import themekit.ThemeStringRes;
import themekit.ViewIds;

import themeadapters.ThemeListAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThemeListActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ThemeListAdapter adapter;

    boolean fromToolsWindow = false;

    private void setupToolbar() {
        toolbar = findViewById(ViewIds.TOOLBAR);
        toolbar.setTitle(ThemeStringRes.THEME_LIST_TITLE);
        toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
        // Read after the grid is built, but item clicks arrive only after onCreate, so the flag is
        // set before onThemeClicked uses it.
        fromToolsWindow = getIntent().getBooleanExtra("isFromToolsWindowView", false);
    }

    private void setupRecyclerView() {
        recyclerView = findViewById(ViewIds.RECYCLER_VIEW);
        // The adapter gets ThemeManager's own list, the same list ThemeDetailActivity indexes with
        // the clicked position.
        adapter = new ThemeListAdapter(this, ThemeManager.getInstance().getThemes());

        adapter.setOnItemClickListener(position -> onThemeClicked(position));

        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onThemeClicked(int position) {
        ThemeDetailActivity.start(ThemeListActivity.this, position, fromToolsWindow);
    }

    public static void start(Context cx, boolean fromToolsWindow) {
        Intent intent = new Intent(cx, ThemeListActivity.class);
        // Only the tools-window path adds FLAG_ACTIVITY_NEW_TASK, so there the list opens in a new
        // task.
        if (fromToolsWindow) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("isFromToolsWindowView", fromToolsWindow);
        cx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.ACTIVITY_THEME_LIST);
        EventBus.getDefault().register(this);
        setupRecyclerView();
        setupToolbar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter = null;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThemeChangedEvent themeChangedEvent) {
        // Redraws every item so the grid reflects the theme just applied in ThemeDetailActivity.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
