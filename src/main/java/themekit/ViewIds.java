/*
 * Names seven view id resources of the theme list and detail layouts as constants.
 */
package themekit;

import com.dravelor.recorder.editor.R;

/** View ids in the theme list and theme detail layouts. */
public final class ViewIds {
    public static final int TOOLBAR = R.id.toolbar;
    public static final int RECYCLER_VIEW = R.id.recycler_view;
    public static final int CONTAINER = R.id.container;
    public static final int VIEW_PAGER = R.id.view_pager;
    public static final int CHOOSE_BUTTON = R.id.choose_button;
    public static final int TITLE_VIEW = R.id.title_view;
    public static final int VIP_VIEW = R.id.vip_view;

    /**
     * The private constructor keeps this holder of constants from being instantiated outside
     * itself.
     */
    private ViewIds() {
    }
}
