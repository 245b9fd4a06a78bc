package pager;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import com.obsavel.videoeditor.fragment.FuncGuideFragment;
import com.obsavel.videoeditor.view.CustomIndicatorHome;

/**
 * Drives the guide's page indicator from the pager: the cursor follows the scroll, and on the
 * third page the guide fragment's start button is hidden (it comes back when the indicator has
 * faded out on the last page).
 */
public class IndicatorPageListener extends ViewPager.SimpleOnPageChangeListener {

    private final FuncGuideFragment guideFragment;
    private final Activity activity;
    private final CustomIndicatorHome indicator;

    public IndicatorPageListener(FuncGuideFragment guideFragment, Activity activity, CustomIndicatorHome indicator) {
        this.guideFragment = guideFragment;
        this.activity = activity;
        this.indicator = indicator;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The cursor's fade-out on the last page ends in broadcasts: none once the guide is closing.
        if (indicator == null || activity.isFinishing()) {
            return;
        }
        indicator.moveCursor(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        if (position == 2 && guideFragment != null) {
            guideFragment.hideStartButton();
        }
    }
}
