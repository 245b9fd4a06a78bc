/*
 * Stores language index 1 before LanguageActivity is built, so its setup reads it. Then it checks
 * that row 1's iv_choose mark is selected and row 0's is not, and that Back leaves index 1 stored.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dravelor.recorder.editor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import locale.LocaleWrapper;

/** The language rule: the screen (as the splash opens it) shows the stored choice, and Back keeps it. */
@RunWith(RobolectricTestRunner.class)
public class LanguageRulesTest {
    /**
     * The default locale is saved here and restored after each test so locale changes cannot reach
     * later tests in this JVM.
     */
    private final Locale system = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(system);
    }

    @Test
    public void screenShowsTheStoredChoiceAndBackKeepsIt() {
        LocaleWrapper.saveLanguageIndex(RuntimeEnvironment.getApplication(), 1);
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LanguageActivity.class)).setup().get();
        androidx.recyclerview.widget.RecyclerView rows = language.findViewById(R.id.rv_setting_language);
        // Row 1 is marked because its position equals the saved index 1.
        assertTrue(rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_choose).isSelected());
        assertFalse(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_choose).isSelected());
        // Back without tapping done; the next assertion shows it neither resets nor overwrites the
        // stored choice.
        language.onBackPressed();
        assertEquals(1, LocaleWrapper.getLanguageIndex(language));
    }
}
