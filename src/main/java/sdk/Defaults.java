package sdk;

import com.dravelor.recorder.editor.R;

/**
 * Defaults of the self-serve ad views.
 */
public final class Defaults {

    /** Image shown while an ad image is loading or missing. */
    public static final int placeholderRes = R.drawable.homead_img_loading;

    private Defaults() {
    }
}
