/*
 * Names the drawable resource ids of three themes, four per theme in the same order: navigation
 * icon, background and two preview images.
 */
package themekit;

import com.dravelor.recorder.editor.R;

/** Toolbar icons, backgrounds and preview images of the three app themes. */
public final class ThemeDrawableRes {
    /**
     * Which of these a theme uses depends on the ThemeInfo built from them; ThemeListAdapter shows
     * the first entry of a theme's icons, else its background.
     */
    public static final int THEME_1_NAV_ICON = R.drawable.theme_1_nav_icon;
    public static final int THEME_1_BACKGROUND = R.drawable.theme_1_background;
    public static final int THEME_1_ICON_1 = R.drawable.theme_1_icon_1;
    public static final int THEME_1_ICON_2 = R.drawable.theme_1_icon_2;
    public static final int THEME_2_NAV_ICON = R.drawable.theme_2_nav_icon;
    public static final int THEME_2_BACKGROUND = R.drawable.theme_2_background;
    public static final int THEME_2_ICON_1 = R.drawable.theme_2_icon_1;
    public static final int THEME_2_ICON_2 = R.drawable.theme_2_icon_2;
    public static final int THEME_3_NAV_ICON = R.drawable.theme_3_nav_icon;
    public static final int THEME_3_BACKGROUND = R.drawable.theme_3_background;
    public static final int THEME_3_ICON_1 = R.drawable.theme_3_icon_1;
    public static final int THEME_3_ICON_2 = R.drawable.theme_3_icon_2;

    private ThemeDrawableRes() {
    }
}
