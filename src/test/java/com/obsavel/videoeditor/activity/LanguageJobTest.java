/*
 * Walks the language job from MainPagerActivity's drawer. The language row opens LanguageActivity,
 * and row 1 of its two rows is clicked and confirmed with the done button. The test then checks
 * the stored index, that the screen finishes, that a SETTING_LANGUAGE_BROADER broadcast went out,
 * and that the home it restarts shows English.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.windowmanager.Home;
import com.obsavel.videoeditor.windowmanager.MainPagerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import locale.LocaleWrapper;

/** The drawer's language entry; the language chosen is stored and the next screen shows it. */
@RunWith(RobolectricTestRunner.class)
public class LanguageJobTest {
    /**
     * The default locale is captured at construction, before the test runs, so restoreLocale can
     * put back whatever applying a language changes in this shared JVM.
     */
    private final Locale system = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(system);
    }

    @Test
    public void englishChosenFromTheDrawerIsStoredAndAppliedToTheHome() {
        MainPagerActivity home = Home.open();
        // The home starts in Locale.US, while the final check expects Locale.ENGLISH, which has no
        // country, so that check can only pass if the choice took effect.
        assertEquals(Locale.US, home.getResources().getConfiguration().getLocales().get(0));
        Home.tap(home, R.id.ll_setting_language);
        LanguageActivity language = Home.start(Home.next(home), LanguageActivity.class);

        RecyclerView rows = language.findViewById(R.id.rv_setting_language);
        // Exactly two rows, so position 1 is the second and last language offered.
        assertEquals(2, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Home.tap(language, R.id.iv_done);

        assertEquals(1, LocaleWrapper.getLanguageIndex(language));
        assertTrue(language.isFinishing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "SETTING_LANGUAGE_BROADER".equals(i.getAction())));
        Intent next = Home.next(language);
        // Masking with both flags ignores any others, and equality then needs both set, so the
        // home comes back in a new task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        MainPagerActivity again = Home.start(next, MainPagerActivity.class);
        assertEquals(Locale.ENGLISH, again.getResources().getConfiguration().getLocales().get(0));
    }
}
