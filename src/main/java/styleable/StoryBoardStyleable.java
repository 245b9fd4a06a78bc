/*
 * Gives the generated declare-styleable index arrays of seven custom views fixed public names;
 * each field holds the same array object as the R field it is assigned from, so the two are
 * interchangeable.
 */
package styleable;

import com.dravelor.recorder.editor.R;

/**
 * The declare-styleable attribute sets of the app's custom views, as the views read them.
 */
public final class StoryBoardStyleable {

    public static final int[] musicRangeSeekBar = R.styleable.MusicRangeSeekBar;
    public static final int[] storyBoardAttrs = R.styleable.StoryBoardView;
    public static final int[] BezierImageView = R.styleable.BezierImageView;
    public static final int[] CustomIndicatorHome = R.styleable.CustomIndicatorHome;
    public static final int[] CustomShapeImageView = R.styleable.CustomShapeImageView;
    public static final int[] GridLayout = R.styleable.GridLayout;
    public static final int[] NamedSpinner = R.styleable.NamedSpinner;

    /**
     * The private constructor keeps this holder of constants from being instantiated outside
     * itself.
     */
    private StoryBoardStyleable() {
    }
}
