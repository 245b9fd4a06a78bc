package themekit;

import com.dravelor.recorder.editor.R;

/** Layouts of the theme list and theme detail screens. */
public final class LayoutRes {
    public static final int ACTIVITY_THEME_LIST = R.layout.activity_theme_list;
    public static final int ACTIVITY_THEME_DETAIL = R.layout.activity_theme_detail;

    private LayoutRes() {
    }
}
