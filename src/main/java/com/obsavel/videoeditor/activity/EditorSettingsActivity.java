package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import hl.productor.fxlib.FxConfig;

import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * The editor's video settings (its "settings" menu item): the canvas shape (wide, square,
 * vertical), the background around the clips (white, black, blurred clip) and whether the
 * videos keep their own sound. Leaving returns the project as "serializableImgData" (request 18).
 */
public class EditorSettingsActivity extends BaseActivity {

    private MediaDatabase mediaDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        if (mediaDatabase == null) {
            finish();
            return;
        }
        setContentView(R.layout.editor_settings_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        RadioGroup canvasGroup = (RadioGroup) findViewById(R.id.rg_settings_canvas);
        int canvasId = mediaDatabase.videoMode == 1 ? R.id.rb_canvas_square
                : (mediaDatabase.videoMode == 2 ? R.id.rb_canvas_vertical : R.id.rb_canvas_wide);
        canvasGroup.check(canvasId);
        canvasGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_canvas_square) {
                    mediaDatabase.videoMode = 1;
                } else if (checkedId == R.id.rb_canvas_vertical) {
                    mediaDatabase.videoMode = 2;
                } else {
                    mediaDatabase.videoMode = 0;
                }
                mediaDatabase.squareModeEnabled = mediaDatabase.videoMode == 1;
                WindowHelper.reportEvent(EditorSettingsActivity.this, "EDITOR_SETTING_CANVAS_" + mediaDatabase.videoMode);
            }
        });

        RadioGroup backgroundGroup = (RadioGroup) findViewById(R.id.rg_settings_background);
        int backgroundId = mediaDatabase.background_color == 1 ? R.id.rb_bg_white
                : (mediaDatabase.background_color == 3 ? R.id.rb_bg_blur : R.id.rb_bg_black);
        backgroundGroup.check(backgroundId);
        backgroundGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_bg_white) {
                    mediaDatabase.background_color = 1;
                } else if (checkedId == R.id.rb_bg_blur) {
                    mediaDatabase.background_color = 3;
                } else {
                    mediaDatabase.background_color = 2;
                }
                FxConfig.backgroundColorType = mediaDatabase.background_color;
                WindowHelper.reportEvent(EditorSettingsActivity.this, "EDITOR_SETTING_BG_" + mediaDatabase.background_color);
            }
        });

        SwitchCompat muteSwitch = (SwitchCompat) findViewById(R.id.sw_settings_mute);
        muteSwitch.setChecked(mediaDatabase.isVideosMute);
        muteSwitch.setEnabled(mediaDatabase.hasVideo());
        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mediaDatabase.isVideosMute = isChecked;
            }
        });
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
        data.putExtra("serializableImgData", mediaDatabase);
        setResult(RESULT_OK, data);
        finish();
    }
}
