/*
 * Names the main and accent colour resource ids of three themes, paired by the number in each
 * name.
 */
package themekit;

import com.dravelor.recorder.editor.R;

/** Main and accent colour resources of the three app themes. */
public final class ThemeColorRes {
    public static final int THEME_1_COLOR = R.color.theme_1_color;
    public static final int THEME_1_ACCENT = R.color.theme_1_accent;
    public static final int THEME_2_COLOR = R.color.theme_2_color;
    public static final int THEME_2_ACCENT = R.color.theme_2_accent;
    public static final int THEME_3_COLOR = R.color.theme_3_color;
    public static final int THEME_3_ACCENT = R.color.theme_3_accent;

    /**
     * The private constructor keeps this holder of constants from being instantiated outside
     * itself.
     */
    private ThemeColorRes() {
    }
}
