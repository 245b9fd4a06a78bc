/*
 * Names the string resource ids of the theme screens: three theme titles, plus labels for the
 * current theme, VIP, choosing and applying a theme, and the list title.
 */
package themekit;

import com.dravelor.recorder.editor.R;

/** Texts of the theme screens. */
public final class ThemeStringRes {
    public static final int THEME_1_TITLE = R.string.theme_1_title;
    public static final int THEME_2_TITLE = R.string.theme_2_title;
    public static final int THEME_3_TITLE = R.string.theme_3_title;
    /**
     * ThemeListAdapter shows this under the cell of the applied theme.
     */
    public static final int CURRENT_THEME = R.string.current_theme;
    public static final int VIP_TEXT = R.string.theme_vip;
    public static final int CHOOSE_THEME = R.string.choose_theme;
    public static final int APPLIED = R.string.theme_applied;
    public static final int THEME_LIST_TITLE = R.string.theme_list_title;

    private ThemeStringRes() {
    }
}
