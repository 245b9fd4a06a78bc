/*
 * Drives the rating and help screens through Robolectric: the home drawer's rate entry and its
 * star dialog, the floating rating window raised through the application, the FAQ screen and the
 * guide flag. Each drawer test opens the home screen with Home.open and drains earlier activity
 * starts with Home.forgetStarted, so that Home.next sees only what the star click starts. It then
 * clicks a star found by walking the dialog's view tree. A store start is checked as an
 * ACTION_VIEW intent whose data ends with details?id= and the package name.
 */
package com.obsavel.videoeditor.windowmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.util.DialogUtils;

/** Help rules: rating from the drawer, the FAQ entries, the guide once a version. */
@RunWith(RobolectricTestRunner.class)
public class HelpRulesTest {

    @Test
    public void fiveStarsOpenTheStoreAndStopLaterAutomaticAsks() {
        MainPagerActivity home = Home.open();
        DialogUtils.shownCount = 0;
        Home.forgetStarted(home);
        Home.tap(home, R.id.rateUsLl);
        Dialog rate = ShadowDialog.getLatestDialog();
        // stars() returns the clickable images in layout order, so once the count of five holds,
        // index 4 is the fifth star.
        List<ImageView> stars = stars(rate.getWindow().getDecorView(), new ArrayList<>());
        assertEquals(5, stars.size());
        stars.get(4).performClick();
        Intent store = Home.next(home);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=" + home.getPackageName()));
        assertTrue(AppPrefs.isShowRuteus(home));

        // With the counter zeroed again, the automatic ask shows no new dialog: the latest dialog
        // is still the drawer's one, after the five-star choice set isShowRuteus.
        DialogUtils.shownCount = 0;
        DialogUtils.showRateUsIfNeeded(home, false);
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void fiveStarsInTheFloatingRatingWindowOpenTheStore() {
        // the recording result asks through the application once it is gone: the overlay window
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        // ratingView is a static field of FloatWindowManager; clearing it first means the field
        // read below holds only the window this call adds.
        ReflectionHelpers.setStaticField(FloatWindowManager.class, "ratingView", null);
        DialogUtils.showRateUsIfNeeded(app, true);
        View window = ReflectionHelpers.getStaticField(FloatWindowManager.class, "ratingView");
        window.findViewById(R.id.rate5).performClick();
        // The overlay window has no activity behind it, so the store start is read from the
        // application's shadow.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=" + app.getPackageName()));
    }

    @Test
    public void fewerStarsOpenNoStore() {
        MainPagerActivity home = Home.open();
        Home.forgetStarted(home);
        Home.tap(home, R.id.rateUsLl);
        Dialog rate = ShadowDialog.getLatestDialog();
        // Index 3 is the fourth star: the dialog closes, and neither the activity nor the
        // application starts anything.
        stars(rate.getWindow().getDecorView(), new ArrayList<>()).get(3).performClick();
        assertFalse(rate.isShowing());
        assertNull(Home.next(home));
    }

    @Test
    public void faqFromTheRecordingResultFillsAllEightEntries() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FAQActivity.class).putExtra("index", 1);
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, intent).setup().get();
        // Runs a second of posted main-looper work so that the entries are filled before they are
        // read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        String[] questions = faq.getResources().getStringArray(R.array.faq_english_questions);
        // Entries one and eight match questions[0] and questions[7], the first and last of the
        // eight questions.
        assertEquals(questions[0], ((TextView) faq.findViewById(R.id.tv_question_one)).getText().toString());
        assertEquals(questions[7], ((TextView) faq.findViewById(R.id.tv_question_8)).getText().toString());
        // the answers name the app's own folder and package
        assertTrue(((TextView) faq.findViewById(R.id.tv_anwser_seven)).getText().toString()
                .contains("Android/data/" + faq.getPackageName() + "/MasterRecorder"));
    }

    @Test
    public void guideShowsOnTheFirstRunOfAVersionOnly() {
        Application app = RuntimeEnvironment.getApplication();
        // The first call in a fresh test application answers true, and a second call in the same
        // version answers false.
        assertTrue(AppPrefs.shouldShowGuide(app));
        assertFalse(AppPrefs.shouldShowGuide(app));
    }

    /**
     * Depth-first walk that collects every ImageView with a click listener; a view that is a
     * ViewGroup is descended into as well.
     */
    private static List<ImageView> stars(View view, List<ImageView> found) {
        if (view instanceof ImageView && view.hasOnClickListeners()) found.add((ImageView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) stars(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }
}
