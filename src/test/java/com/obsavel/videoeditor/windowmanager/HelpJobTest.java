/*
 * Opens the home through Home, taps a drawer entry, and builds the next screen from the intent
 * that tap started using Home.next and Home.start. One test follows "About us" to the in-app web
 * page for the terms of use. The other measures a collapsible FAQ answer before and after its
 * question is tapped.
 */
package com.obsavel.videoeditor.windowmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The drawer's "About us" shows the version and opens the terms of use in the app; its FAQ
 * opens a question's answer when the question is tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpJobTest {
    @Test
    public void aboutUsOpensTheTermsOfUseInsideTheApp() {
        MainPagerActivity home = Home.open();
        Home.tap(home, R.id.ll_setting_about_us);
        AboutUsActivity about = Home.start(Home.next(home), AboutUsActivity.class);
        // The version line must begin with the app name and a space.
        assertTrue(((TextView) about.findViewById(R.id.tv_app_version)).getText().toString()
                .startsWith(about.getString(R.string.app_name) + " "));

        Home.tap(about, R.id.tv_terms_privary);
        Intent web = Home.next(about);
        assertEquals(about.getString(R.string.user_agreement), web.getStringExtra("title"));
        WebActivity page = Home.start(web, WebActivity.class);
        WebView view = page.findViewById(R.id.webView);
        // Both the address the WebView last loaded and the page title are checked, the title
        // against the "title" extra.
        assertEquals("https://docs.example/privacy/terms_of_use.html", shadowOf(view).getLastLoadedUrl());
        assertEquals(about.getString(R.string.user_agreement), page.getTitle().toString());
    }

    @Test
    public void tappingAFaqQuestionOpensItsAnswer() {
        MainPagerActivity home = Home.open();
        Home.tap(home, R.id.ll_setting_faq);
        FAQActivity faq = Home.start(Home.next(home), FAQActivity.class);
        View answer = faq.findViewById(R.id.el_question_two);
        // The answer starts collapsed, with a height of 0.
        assertEquals(0, answer.getHeight());

        Home.tap(faq, R.id.rl_question_two);
        // Advances the main looper's clock by one second, so work the tap posted with a delay of
        // up to that long has run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TextView text = faq.findViewById(R.id.tv_anwser_two);
        assertTrue(text.getText().length() > 0);
        // Expanded, the answer is exactly as tall as its text view.
        assertEquals(text.getHeight(), answer.getHeight());
    }
}
