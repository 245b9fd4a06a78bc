package themekit;

import com.dravelor.recorder.editor.R;

/** Style resources of the three app themes. */
public final class ThemeIdRes {
    public static final int THEME_1 = R.style.MyTheme01;
    public static final int THEME_2 = R.style.MyTheme02;
    public static final int THEME_3 = R.style.MyTheme03;

    private ThemeIdRes() {
    }
}
