/*
 * Connects MainPagerActivity's view fields to the inflated layout after the base binding has bound
 * its own. The constructor looks up each required view by id in the given root and assigns it;
 * unbind nulls the same fields and then calls the base unbind. Calling unbind twice throws
 * IllegalStateException because the first call clears target5.
 */
package com.obsavel.videoeditor.windowmanager;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.activity.BaseHomeActivity_ViewBinding;
import com.obsavel.videoeditor.view.RobotoRegularTextView;

import butterknife.internal.Utils;

public class MainPagerActivity_ViewBinding extends BaseHomeActivity_ViewBinding {
    /**
     * Holds the activity from construction until unbind; null marks the bindings as already
     * cleared.
     */
    private MainPagerActivity target5;

    public MainPagerActivity_ViewBinding(MainPagerActivity mainPagerActivity, View view) {
        super(mainPagerActivity, view);
        this.target5 = mainPagerActivity;
        // 控件初始化
        mainPagerActivity.mTabLayout = Utils.findRequiredViewAsType(view, R.id.tabLayout, "field 'mTabLayout'", TabLayout.class);
        mainPagerActivity.mViewPager = Utils.findRequiredViewAsType(view, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
        mainPagerActivity.tvFree = Utils.findRequiredViewAsType(view, R.id.tv_free, "field 'tvFree'", RobotoRegularTextView.class);
        mainPagerActivity.tvTotal = Utils.findRequiredViewAsType(view, R.id.tv_total, "field 'tvTotal'", RobotoRegularTextView.class);
        mainPagerActivity.tvMainVideoRecordStart = Utils.findRequiredViewAsType(view, R.id.tv_main_video_record_start, "field 'tvMainVideoRecordStart'", RobotoRegularTextView.class); // 录屏开始
        mainPagerActivity.llBottomMemoryShow = Utils.findRequiredViewAsType(view, R.id.ll_bottom_memory_show, "field 'llBottomMemoryShow'", LinearLayout.class);
        mainPagerActivity.vipIconIv = Utils.findRequiredViewAsType(view, R.id.vipIconIv, "field 'vipIconIv'", ImageButton.class);

        mainPagerActivity.llActivityMainLeft = Utils.findRequiredViewAsType(view, R.id.llActivityMainLeft, "field 'llActivityMainLeft'", LinearLayout.class);
        mainPagerActivity.ivActivityMainLeftBack = Utils.findRequiredViewAsType(view, R.id.ivActivityMainLeftBack, "field 'ivActivityMainLeftBack'", ImageView.class); // 返回
    }

    @Override
    public void unbind() {
        MainPagerActivity mainPagerActivity = this.target5;
        if (mainPagerActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields so a second unbind fails at the null check above.
        this.target5 = null;
        mainPagerActivity.mTabLayout = null;
        mainPagerActivity.mViewPager = null;
        mainPagerActivity.tvFree = null;
        mainPagerActivity.tvTotal = null;
        mainPagerActivity.tvMainVideoRecordStart = null;
        mainPagerActivity.llBottomMemoryShow = null;
        mainPagerActivity.vipIconIv = null;
        mainPagerActivity.llActivityMainLeft = null;
        mainPagerActivity.ivActivityMainLeftBack = null;

        // The base class unbinds its own fields last, after this class has released its fields.
        super.unbind();
    }
}
