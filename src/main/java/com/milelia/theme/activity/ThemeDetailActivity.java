/*
 * Shows one theme from ThemeManager's list, picked by the themePos extra, with a looping pager of
 * its preview icons and a button to apply it. onCreate loads the extras first, because
 * setupToolbar and setupViews style views only when a theme was found. Choosing a theme that is
 * not free needs a subscription or a one-shot pref flag; otherwise a ContextState event is posted
 * and nothing is applied. A successful choice applies the theme, saves its position as current and
 * posts ThemeChangedEvent.
 */
package com.milelia.theme.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.obsavel.videoeditor.tool.DensityUtil;
import app.prefs.PrefsHelper;
import app.watermark.state.ContextState;

import com.milelia.theme.ThemeManager;

import counter.ThemeChangedEvent;

import themekit.LayoutRes;
import themekit.ThemeInfo;
import themekit.ThemeStringRes;
import themekit.ViewIds;

import themeadapters.ThemePagerAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ThemeDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private ConstraintLayout container;
    private ViewPager viewPager;
    private ThemePagerAdapter pagerAdapter;
    private TextView chooseButton, titleView, vipView;
    private ThemeInfo theme;
    /**
     * Position saved as a string under the themeIndex pref, compared with themePos to mark the
     * shown theme as current.
     */
    private String currentThemePos;
    private int themePos;
    /**
     * Last page reported by onPageSelected, which the scroll-state handler reads to decide on loop
     * jumps.
     */
    private int currentPage;
    boolean fromToolsWindow = false;

    private void loadIntentData() {

        try {
            // Without the extra the index is -1, so get throws. The catch swallows the error and
            // theme stays null, leaving the screen unstyled.
            themePos = getIntent().getIntExtra("themePos", -1);
            fromToolsWindow = getIntent().getBooleanExtra("isFromToolsWindowView", false);
            theme = ThemeManager.getInstance().getThemes().get(themePos);

            currentThemePos = PrefsHelper.getStringPref(ThemeDetailActivity.this, "themeIndex");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private ImageView createPageImage(int res) {
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setImageResource(res);

        return imageView;
    }

    private void setupToolbar() {
        toolbar = findViewById(ViewIds.TOOLBAR);
        //translucent status bar so the toolbar background is displayed behind it
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        if (theme != null) {
            toolbar.setTitle(theme.getTitle());
            toolbar.setNavigationIcon(theme.getNavIcon());
            toolbar.setTitleTextColor(ContextCompat.getColor(this, theme.getColor()));
        }

        toolbar.setNavigationOnClickListener(v -> onBackClicked(v));
    }

    private void setupViews() {
        container = findViewById(ViewIds.CONTAINER);
        viewPager = findViewById(ViewIds.VIEW_PAGER);
        chooseButton = findViewById(ViewIds.CHOOSE_BUTTON);
        chooseButton.setOnClickListener(this);
        titleView = findViewById(ViewIds.TITLE_VIEW);
        vipView = findViewById(ViewIds.VIP_VIEW);

        if (theme != null) {
            container.setBackgroundResource(theme.getBackground());
            chooseButton.setTextColor(ContextCompat.getColor(this, theme.getColor()));
            // The cast needs the button's layout background to be a GradientDrawable; its 1dp
            // stroke is then tinted with the theme color.
            GradientDrawable drawable = (GradientDrawable) chooseButton.getBackground();
            drawable.setStroke(DensityUtil.dip2px(this, 1.0F), ContextCompat.getColor(this, theme.getColor()));

            titleView.setTextColor(ContextCompat.getColor(this, theme.getColor()));
            titleView.setText(theme.getTitle());
            vipView.setTextColor(ContextCompat.getColor(this, theme.getColor()));
            vipView.setText(theme.isFree() ? getText(ThemeStringRes.VIP_TEXT) : "vip");
            List<ImageView> pages = new ArrayList<>();
            int startPage = 0;

            if (theme.getIcons().size() > 0) {
                // the real pages are padded with copies of the edge pages so the pager can loop
                if (theme.getIcons().size() > 1) {
                    // For icons A,B,C the pages become B,C,A,B,C,A,B, startPage is 1, and the
                    // pager opens on index 2, the real A. A single icon gives A,A,A with startPage
                    // 0.
                    pages.add(createPageImage(theme.getIcons().get(theme.getIcons().size() - 2)));
                    startPage = 1;
                }

                pages.add(createPageImage(theme.getIcons().get(theme.getIcons().size() - 1)));

                for (int i = 0; i < theme.getIcons().size(); i++) {
                    pages.add(createPageImage(theme.getIcons().get(i)));
                }

                pages.add(createPageImage(theme.getIcons().get(0)));

                if (theme.getIcons().size() > 1) {
                    pages.add(createPageImage(theme.getIcons().get(1)));
                }

                final int finalStartPage = startPage;
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {
                    }

                    @Override
                    public void onPageSelected(int i) {
                        currentPage = i;
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {
                        // jump from a padding copy back to the matching real page
                        switch (i) {
                            case ViewPager.SCROLL_STATE_IDLE:
                                // A copy at finalStartPage jumps to its real twin at
                                // size-finalStartPage-2, and a copy at size-finalStartPage-1 jumps
                                // to finalStartPage+1. For A,B,C the size is 7, so index 1 (a copy
                                // of C) goes to 4 and index 5 (a copy of A) goes to 2. For one
                                // icon, indexes 0 and 2 both go to 1.
                                if (currentPage == finalStartPage) {
                                    viewPager.setCurrentItem(pages.size() - finalStartPage - 2, false);
                                } else if (currentPage == pages.size() - finalStartPage - 1) {
                                    viewPager.setCurrentItem(finalStartPage + 1, false);
                                }
                                break;
                            case ViewPager.SCROLL_STATE_DRAGGING:
                                // The same jumps run when a drag starts on a copy, so the drag
                                // begins from the real page.
                                if (currentPage == pages.size() - finalStartPage - 1) {
                                    viewPager.setCurrentItem((finalStartPage + 1), false);
                                } else if (currentPage == finalStartPage) {
                                    viewPager.setCurrentItem(pages.size() - finalStartPage - 2, false);
                                }
                                break;
                        }
                    }
                });

                pagerAdapter = new ThemePagerAdapter(pages);
                viewPager.setPageTransformer(true, new ScalePageTransformer());
                viewPager.setAdapter(pagerAdapter);
                // Opens on startPage+1, the first real icon, without animation.
                viewPager.setCurrentItem(startPage + 1, false);
            }

            // The saved themeIndex must parse as an int, or parseInt throws; this check runs only
            // when a theme was found.
            if (themePos == Integer.parseInt(currentThemePos)) {
                chooseButton.setEnabled(false);
                chooseButton.setText(ThemeStringRes.CURRENT_THEME);
            } else {
                chooseButton.setEnabled(true);
                chooseButton.setText(ThemeStringRes.CHOOSE_THEME);
            }
        }
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * These extras are the ones loadIntentData reads back; themePos is an index into
     * ThemeManager.getThemes().
     */
    public static void start(Context cx, int themePos, boolean fromToolsWindow) {
        Intent intent = new Intent(cx, ThemeDetailActivity.class);
        intent.putExtra("themePos", themePos);
        intent.putExtra("isFromToolsWindowView", fromToolsWindow);
        cx.startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == ViewIds.CHOOSE_BUTTON) {
            if (theme != null) {
                int themeId = theme.getId();

                // For a theme that is not free and a user without a subscription, a choose_theme
                // pref of 1 lets one apply through: the flag is reset to 0 and the theme id
                // stored. Any other value posts ContextState with the tools-window flag and
                // returns before applying.
                if (!theme.isFree() && !PrefsHelper.checkSubscribed(ThemeDetailActivity.this)) {
                    if (PrefsHelper.getIntPref(ThemeDetailActivity.this, "choose_theme", 0) == 1) {
                        PrefsHelper.putIntPref(ThemeDetailActivity.this, "choose_theme", 0);
                        PrefsHelper.putIntPref(ThemeDetailActivity.this, "themeId", themeId);
                    } else {
                        EventBus.getDefault().post(new ContextState(this, fromToolsWindow));
                        return;
                    }
                }
                ThemeManager.getInstance().applyTheme(theme.getId());
                // Stored as a string so setupViews can parse it back and mark this position
                // current on the next visit.
                PrefsHelper.putStringPref(ThemeDetailActivity.this, "themeIndex",
                        String.valueOf(themePos));

                chooseButton.setEnabled(false);
                chooseButton.setText(ThemeStringRes.CURRENT_THEME);
                Toast.makeText(this, ThemeStringRes.APPLIED, Toast.LENGTH_SHORT).show();

                // ThemeListActivity subscribes to this event to redraw its list.
                EventBus.getDefault().post(new ThemeChangedEvent());
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.ACTIVITY_THEME_DETAIL);
        loadIntentData();
        setupToolbar();
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Scales each page by its distance from the pager's scroll position. ratio is the page's
     * left-edge offset in content widths. Scale falls linearly from 1 at ratio 0 to 0.85 at ratio
     * ±1 and stays at 0.85 beyond that; for example, ratio 0.5 gives 0.85 + 0.5 × 0.15 = 0.925.
     */
    private class ScalePageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            ViewParent parent = page.getParent();
            // Pages that are not attached yet have no parent and keep their current scale.
            if (parent == null) {
                return;
            }

            if (parent instanceof ViewPager) {
                ViewPager pager = (ViewPager) parent;
                // The width excludes the pager's padding, so ratio counts whole content widths.
                float w = pager.getWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
                float left = page.getLeft() - pager.getScrollX() - pager.getPaddingLeft();
                float ratio = left / w;

                if (Math.abs(ratio) < 1f) {
                    float scale = 0.85f + (1f - Math.abs(ratio)) * (1f - 0.85f);
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                } else {
                    page.setScaleX(0.85f);
                    page.setScaleY(0.85f);
                }
            }
        }
    }
}
