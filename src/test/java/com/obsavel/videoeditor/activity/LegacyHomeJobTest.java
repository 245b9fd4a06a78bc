/*
 * Opens MainActivity the way LegacyHome does: permissions granted, the shortcut intent, then the
 * splash delay. It checks that a tool label is on screen and waits for the backend's picks to load
 * into hlv_home_materials. Then it taps pick 1 and checks that this starts
 * MaterialCategoryActivity with categoryIndex 1.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelor.recorder.editor.AppStart;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.gsonentity.HomePosterAndMaterial;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.editor.adapter.HomeMaterialAdapter;
import backend.BackendRule;

/** The legacy editor home, opened from its home-screen shortcut. */
@RunWith(RobolectricTestRunner.class)
public class LegacyHomeJobTest {
    @ClassRule
    public static BackendRule backend = new BackendRule();

    /** The shortcut leads through the splash to the home: its tools, and the server's picks, one of which opens its store page. */
    @Test
    public void shortcutOpensHomeWithTheServersPicks() throws Exception {
        MainActivity home = LegacyHome.home();
        assertFalse(home.isFinishing()); // its start-up checks passed
        assertTrue(AppStart.texts(home.getWindow().getDecorView()).contains("GIF maker"));

        RecyclerView picks = home.findViewById(R.id.hlv_home_materials);
        // Picks load in the background, so LegacyHome.await polls until row 1 exists and carries
        // the material named Music.
        LegacyHome.await(() -> picks.getChildCount() > 1 && "Music".equals(pick(picks, 1).getName()));
        picks.getChildAt(1).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(MaterialCategoryActivity.class.getName(), store.getComponent().getClassName());
        // The default of -1 makes a missing extra fail instead of matching a real index.
        assertEquals(1, store.getIntExtra("categoryIndex", -1));
    }

    /**
     * Reads the material bound to row i. measure(0, 0) passes UNSPECIFIED specs and layout at
     * 1080x400 places the rows; the holder then comes from the row's tag and the material from the
     * cover image's tag.
     */
    private static HomePosterAndMaterial pick(RecyclerView picks, int i) {
        picks.measure(0, 0);
        picks.layout(0, 0, 1080, 400);
        HomeMaterialAdapter.MaterialViewHolder row = (HomeMaterialAdapter.MaterialViewHolder) picks.getChildAt(i).getTag();
        return (HomePosterAndMaterial) row.coverImage.getTag();
    }
}
