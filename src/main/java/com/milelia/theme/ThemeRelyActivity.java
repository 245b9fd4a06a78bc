/*
 * Starts only to give itself to ThemeManager as the context, reapply the stored theme id and close
 * at once.
 */
package com.milelia.theme;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ThemeRelyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.getInstance().setContext(this);
        ThemeManager.getInstance().applyTheme(ThemeManager.getInstance().getThemeId());
        finish();
    }
}
