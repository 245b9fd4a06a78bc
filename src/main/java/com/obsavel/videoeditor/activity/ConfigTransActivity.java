/*
 * Reads the project from the intent, shows its clips in a StoryBoardView and the ten transition
 * icons in a grid, and returns the changed project when the user goes back or up. clipIndex is the
 * state the storyboard, grid and adapter share. Picking a clip moves it and redraws the grid so
 * the highlight follows that clip's transition, while a grid click stores a new FxTransEntityNew
 * on that clip or on all clips. Results come only from onBackPressed.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.view.StoryBoardView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.ArrayList;

import app.audiomix.FxManager;

import org.dradelor.videoeditor.database.FxTransEntityNew;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * Sets the transition that leads into each clip: the storyboard picks the clip, the grid the
 * transition (position 0 is none), optionally for every clip at once. The editor started it for
 * a result (request 10) and gets the project back as "serializableImgData".
 */
public class ConfigTransActivity extends BaseActivity implements StoryBoardView.OnDeleteClipListener {

    /** Analytics names of the transitions, by their position in the list. */
    public static final String[] transEventNames = {"OUTPUT_TRANS_NONE", "OUTPUT_TRANS_CLOCK",
            "OUTPUT_TRANS_IRIS_INOUT", "OUTPUT_TRANS_DISSOLUTION", "OUTPUT_TRANS_SHUTTERS",
            "OUTPUT_TRANS_DISSOLVE", "OUTPUT_TRANS_REDUCE", "OUTPUT_TRANS_RIGHT", "OUTPUT_TRANS_WHITE",
            "OUTPUT_TRANS_BLACK"};

    /** Icons of the transitions, by their position in the list. */
    public static final int[] transIconIds = {R.drawable.ic_trans_none, R.drawable.ic_trans_clock,
            R.drawable.ic_trans_iris, R.drawable.ic_trans_dissolution, R.drawable.ic_trans_shutters,
            R.drawable.ic_trans_dissolve, R.drawable.ic_trans_reduce, R.drawable.ic_trans_right,
            R.drawable.ic_trans_white, R.drawable.ic_trans_black};

    /** The engine's transition type of each list position (0 is none). */
    private static final int[] TRANS_TYPES = {0, 1, 12, 15, 16, 17, 18, 19, 20, 21};

    /**
     * The project from the intent; edits change its clips in place, and this same object goes back
     * to the caller.
     */
    private MediaDatabase mediaDatabase;
    /**
     * Kept within 0 to size-1, and clips are never removed here, so currentClip can always index
     * with it.
     */
    private int clipIndex;
    private StoryBoardView storyBoardView;
    private CheckBox applyAllBox;
    private TransAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        // Finishing before any setResult means the caller gets RESULT_CANCELED and keeps its own
        // project.
        if (mediaDatabase == null || mediaDatabase.getClipArray().isEmpty()) {
            finish();
            return;
        }
        // Clamps the requested clip into range: with 3 clips, 5 becomes 2 and -1 becomes 0.
        clipIndex = Math.max(0, Math.min(getIntent().getIntExtra("editorClipIndex", 0),
                mediaDatabase.getClipArray().size() - 1));

        setContentView(R.layout.config_trans_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        applyAllBox = (CheckBox) findViewById(R.id.cb_trans_apply_all);
        storyBoardView = (StoryBoardView) findViewById(R.id.choose_storyboard_view);
        // This screen handles both clip selection and delete requests from the storyboard.
        storyBoardView.setOnDeleteClipListener(this);
        storyBoardView.setClips(mediaDatabase.getClipArray(), clipIndex);
        GridView gridView = (GridView) findViewById(R.id.gv_trans);
        adapter = new TransAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes TRANS_TYPES, transEventNames and transIconIds alike,
                // so all three must keep the same order and length.
                applyTransition(position);
            }
        });
    }

    private MediaClip currentClip() {
        return mediaDatabase.getClipArray().get(clipIndex);
    }

    /** The transition of list position for the clip selected, or for all clips. */
    private void applyTransition(int position) {
        // A new object on each click. With apply-all, every clip refers to this one instance, and
        // a later click replaces the reference rather than editing it.
        FxTransEntityNew trans = new FxTransEntityNew();
        trans.index = position;
        // Example: position 2 maps to engine type 12 and stores FxManager.getTransId(12); position
        // 0 uses type 0 for "none".
        trans.transId = FxManager.getTransId(TRANS_TYPES[position]);
        if (applyAllBox.isChecked()) {
            for (MediaClip clip : mediaDatabase.getClipArray()) {
                clip.fxTransEntityNew = trans;
            }
        } else {
            currentClip().fxTransEntityNew = trans;
        }
        // Stores the last chosen id on the project, whether one clip or all clips were changed.
        mediaDatabase.setTR_CURRENT_VALUES(trans.transId);
        // Example: position 1 sends "CLICK_TRANS_OUTPUT_TRANS_CLOCK".
        WindowHelper.reportEvent(this, "CLICK_TRANS_" + transEventNames[position]);
        // Redraws the icons so the highlight moves to the new choice.
        adapter.notifyDataSetChanged();
    }

    private int selectedPosition() {
        FxTransEntityNew trans = currentClip().fxTransEntityNew;
        // A clip with no transition, or an index outside the list, shows position 0 (none) as
        // selected.
        return trans == null || trans.index < 0 || trans.index >= transIconIds.length ? 0 : trans.index;
    }

    @Override
    public void onClipSelected(MediaClip clip) {
        // indexOf returns -1 for a clip not in the project, and that case is ignored.
        int index = mediaDatabase.getClipArray().indexOf(clip);
        if (index >= 0) {
            clipIndex = index;
            adapter.notifyDataSetChanged();
        }
    }

    /** Clips are not removed here: the storyboard shows them all again. */
    @Override
    public void onDeleteClip(MediaClip clip) {
        // Passes the unchanged list and current index, so a delete request only refreshes the
        // storyboard.
        storyBoardView.setClips(mediaDatabase.getClipArray(), clipIndex);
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
    public void onBackPressed() {
        Intent data = new Intent();
        // Sends the project back even if nothing changed.
        data.putExtra("serializableImgData", mediaDatabase);
        // The result is always RESULT_OK, whether or not a transition was chosen.
        setResult(RESULT_OK, data);
        finish();
    }

    private class TransAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return transIconIds.length;
        }

        @Override
        public Object getItem(int position) {
            return transIconIds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused only when it is an ImageView; otherwise a new one is made.
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView
                    : new ImageView(ConfigTransActivity.this);
            // Each cell is a square one fifth of the screen width.
            int size = VideoEditorApplication.screenWidth / 5;
            view.setLayoutParams(new GridView.LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view.setImageResource(transIconIds[position]);
            view.setSelected(position == selectedPosition());
            // The selected icon is fully opaque and the others are dimmed to 60%.
            view.setAlpha(position == selectedPosition() ? 1f : 0.6f);
            return view;
        }
    }
}
