/*
 * Keeps one shared list of three ThemeInfo entries and a context that receives setTheme calls. The
 * constructor builds the list, callers read it through getThemes, and applyTheme records an id and
 * applies it to the stored context. The context is set by init, getContext or setContext. Below
 * API 23, init and getContext also launch ThemeRelyActivity, which passes itself back through
 * setContext and reapplies the stored id.
 */
package com.milelia.theme;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.TypedValue;

import themekit.ThemeColorRes;
import themekit.ThemeDrawableRes;
import themekit.ThemeIdRes;
import themekit.ThemeInfo;
import themekit.ThemeStringRes;

import java.util.ArrayList;
import java.util.List;

public class ThemeManager {

    /**
     * Volatile so that the double-checked locking in getInstance hands a fully built manager to
     * other threads.
     */
    private static volatile ThemeManager instance;
    private Context context;
    /**
     * Last id passed to applyTheme, or 0 before any call; ThemeRelyActivity replays it.
     */
    private int themeId;
    private List<ThemeInfo> themes;

    private ThemeManager() {
        initThemes();
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                // Checked again under the lock, so two threads that both pass the first check
                // still build only one manager.
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    public static int getThemeAttrResId(Context cx, int attrID) {
        TypedValue typedValue = new TypedValue();
        // Passing true follows references, so an attribute that points at another resource yields
        // that resource's id; an unresolved attribute leaves resourceId at 0 from the fresh
        // TypedValue.
        getInstance().getContext(cx).getTheme().resolveAttribute(attrID, typedValue, true);
        return typedValue.resourceId;
    }

    private ThemeInfo createTheme(int id, int navIcon, int title, int color, int background, int accent, List<Integer> icons, boolean vip) {
        ThemeInfo themeInfo = new ThemeInfo();
        themeInfo.setId(id);
        themeInfo.setNavIcon(navIcon);
        themeInfo.setTitle(title);
        themeInfo.setColor(color);
        themeInfo.setBackground(background);
        themeInfo.setAccentColor(accent);
        themeInfo.setIcons(icons);
        // The last argument is stored through setFree: theme 1 passes true, and themes 2 and 3
        // pass false.
        themeInfo.setFree(vip);

        return themeInfo;
    }

    private void initThemes() {
        // The order of the adds fixes list positions 0, 1 and 2, which ThemeDetailActivity uses as
        // themePos.
        themes = new ArrayList<>();

        /* Theme 1 */
        List<Integer> theme1Icons = new ArrayList<>();
        theme1Icons.add(ThemeDrawableRes.THEME_1_ICON_1);
        theme1Icons.add(ThemeDrawableRes.THEME_1_ICON_2);

        themes.add(
                createTheme(
                        ThemeIdRes.THEME_1,
                        ThemeDrawableRes.THEME_1_NAV_ICON,
                        ThemeStringRes.THEME_1_TITLE,
                        ThemeColorRes.THEME_1_COLOR,
                        ThemeDrawableRes.THEME_1_BACKGROUND,
                        ThemeColorRes.THEME_1_ACCENT,
                        theme1Icons,
                        true)
        );

        /* Theme 2 */
        List<Integer> theme2Icons = new ArrayList<>();
        theme2Icons.add(ThemeDrawableRes.THEME_2_ICON_1);
        theme2Icons.add(ThemeDrawableRes.THEME_2_ICON_2);

        themes.add(
                createTheme(
                        ThemeIdRes.THEME_2,
                        ThemeDrawableRes.THEME_2_NAV_ICON,
                        ThemeStringRes.THEME_2_TITLE,
                        ThemeColorRes.THEME_2_COLOR,
                        ThemeDrawableRes.THEME_2_BACKGROUND,
                        ThemeColorRes.THEME_2_ACCENT,
                        theme2Icons,
                        false)
        );

        /* Theme 3 */
        List<Integer> theme3Icons = new ArrayList<>();
        theme3Icons.add(ThemeDrawableRes.THEME_3_ICON_1);
        theme3Icons.add(ThemeDrawableRes.THEME_3_ICON_2);

        themes.add(
                createTheme(
                        ThemeIdRes.THEME_3,
                        ThemeDrawableRes.THEME_3_NAV_ICON,
                        ThemeStringRes.THEME_3_TITLE,
                        ThemeColorRes.THEME_3_COLOR,
                        ThemeDrawableRes.THEME_3_BACKGROUND,
                        ThemeColorRes.THEME_3_ACCENT,
                        theme3Icons,
                        false)
        );

    }

    /**
     * Stores the application as the context on every API level, and below API 23 also starts
     * ThemeRelyActivity in a new task. Returns the singleton for chaining.
     */
    public ThemeManager init(Application app) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.context = app;
        } else {
            this.context = app;
            Intent intent = new Intent(app, ThemeRelyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
        }
        return instance;
    }

    /**
     * From API 23 on, the first caller's application context is kept for good. Below that, any
     * stored context other than a ThemeRelyActivity is replaced by the application context and
     * ThemeRelyActivity is launched again.
     */
    public Context getContext(Context cx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.context == null) {
                this.context = cx.getApplicationContext();
            }
        } else {
            if (this.context == null || !(this.context instanceof ThemeRelyActivity)) {
                this.context = cx.getApplicationContext();
                Intent intent = new Intent(cx.getApplicationContext(), ThemeRelyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cx.getApplicationContext().startActivity(intent);
            }
        }
        return this.context;
    }

    public int getThemeId() {
        return themeId;
    }

    protected void setContext(Context context) {
        this.context = context;
    }

    /**
     * The context must be set already, or setTheme throws NullPointerException.
     */
    public void applyTheme(int id) {
        themeId = id;
        context.setTheme(id);
    }

    /**
     * Returns the live list, so any change a caller makes is seen by every other reader.
     */
    public List<ThemeInfo> getThemes() {
        return themes;
    }
}
