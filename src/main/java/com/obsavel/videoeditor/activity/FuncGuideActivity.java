/*
 * Shows a swipeable walkthrough built from FuncGuideFragment pages, with an indicator and a skip
 * button, and reports how long the user stays. onCreate starts the timers, then initViews builds
 * the pager, and then initPageListener adds a timing listener to it. That order matters because
 * the listener uses the ViewPager that initViews looks up. Each page change reports the stay on
 * the page just left, bucketed by getStayBucket, and onStop reports the total stay.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.util.DeviceUtil;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.fragment.FuncGuideFragment;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.view.CustomIndicatorHome;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

public class FuncGuideActivity extends BaseActivity {

    /**
     * Holds the position-2 fragment, captured by the adapter. It is null until that page exists,
     * so the page-2 handler checks it first.
     */
    private FuncGuideFragment guideFragment;
    private ViewPager viewPager;
    private CustomIndicatorHome indicator;
    /**
     * Holds the page shown before the latest selection, which tells whether page 1 was reached
     * from page 0 or from page 2.
     */
    private int currentPage = 0;
    private long pageStartTime = 0;
    private Context context;
    /**
     * Set once in onCreate, so every onStop measures from creation, not from the last resume.
     */
    private long startTime = 0;

    /**
     * Indices other than 0, 1 or 2 report nothing. Example: leaving page 1 after 4500 ms gives
     * bucket 1 and reports WALKTHROUGH_TWO_STAY_3S_6S.
     */
    private void logPageStay(int whichPage, long pageStartTime, long pageEndTime) {
        if(whichPage == 0)
        {
            if(getStayBucket(pageStartTime, pageEndTime) == 0)
            {
                WindowHelper.reportEvent(this,"WALKTHROUGH_ONE_STAY_0S_3S");
            }
            else if(getStayBucket(pageStartTime, pageEndTime) == 1)
            {
                WindowHelper.reportEvent(this,"WALKTHROUGH_ONE_STAY_3S_6S");
            }
            else if(getStayBucket(pageStartTime, pageEndTime) == 2)
            {
                WindowHelper.reportEvent(this,"WALKTHROUGH_ONE_STAY_6S_9S");
            }
            else
            {
                WindowHelper.reportEvent(this,"WALKTHROUGH_ONE_STAY_9S_MORE");
            }
        }
        else if(whichPage == 1)
        {
            if(getStayBucket(pageStartTime, pageEndTime) == 0)
            {
                WindowHelper.reportEvent(this,"WALKTHROUGH_TWO_STAY_0S_3S");
            }
            else if(getStayBucket(pageStartTime, pageEndTime) == 1)
            {
                WindowHelper.reportEvent(this,"WALKTHROUGH_TWO_STAY_3S_6S");
            }
            else if(getStayBucket(pageStartTime, pageEndTime) == 2)
            {
                WindowHelper.reportEvent(this,"WALKTHROUGH_TWO_STAY_6S_9S");
            }
            else
            {
                WindowHelper.reportEvent(this,"WALKTHROUGH_TWO_STAY_9S_MORE");
            }
        }
        else if(whichPage == 2)
        {
            if(getStayBucket(pageStartTime, pageEndTime) == 0)
            {
                WindowHelper.reportEvent(this,"WALKTHROUGH_THREE_STAY_0S_3S");
            }
            else if(getStayBucket(pageStartTime, pageEndTime) == 1)
            {
                WindowHelper.reportEvent(this,"WALKTHROUGH_THREE_STAY_3S_6S");
            }
            else if(getStayBucket(pageStartTime, pageEndTime) == 2)
            {
                WindowHelper.reportEvent(this,"WALKTHROUGH_THREE_STAY_6S_9S");
            }
            else
            {
                WindowHelper.reportEvent(this,"WALKTHROUGH_THREE_STAY_9S_MORE");
            }
        }
    }

    public class FuncGuidePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        int count;

        public FuncGuidePagerAdapter(Context context, FragmentManager fm, int count) {
            super(fm);
            this.count = count;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The FragmentManager may return a fragment it already holds, as after recreation,
            // without calling getItem, so position 2 is captured here as well.
            Object item = super.instantiateItem(container, position);
            if (position == 2) {
                guideFragment = (FuncGuideFragment) item;
            }
            return item;
        }

        @Override
        public Fragment getItem(int pos) {
            if (pos == 2) {
                guideFragment = FuncGuideFragment.newInstance(pos);
                return guideFragment;
            }
            return FuncGuideFragment.newInstance(pos);
        }

    }

    private void initPageListener() {
        // This listener is added alongside the IndicatorPageListener that initViews set, not in
        // place of it, so both run on each change.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int pos) {
                Logger.info("FuncGuideFragmentss","onPageSelected="+pos);
                // The new position tells which page was left: reaching 0 or 2 means page 1 was
                // left, and reaching 1 means page 0 or 2 was left, as currentPage says. This
                // covers one-step moves among positions 0 to 2.
                long curPageEndTime = System.currentTimeMillis();
                if(pos == 0) {
                    logPageStay(1,pageStartTime,curPageEndTime);
                } else if(pos == 1) {
                    if(currentPage == 0) {
                        logPageStay(0,pageStartTime,curPageEndTime);
                    } else {
                        logPageStay(2,pageStartTime,curPageEndTime);
                    }
                } else if(pos == 2) {
                    logPageStay(1,pageStartTime,curPageEndTime);
                }
                // Reset after logging so the next change measures only this page; changes at 10000
                // and 12000 ms give 2000 ms, which is bucket 0.
                currentPage = pos;
                pageStartTime = curPageEndTime;
                if (pos == 2) {
                    if (guideFragment != null) {
                        guideFragment.hideStartButton();
                    }
                }
            }

        });
    }

    private void initViews() {
        indicator = (CustomIndicatorHome) findViewById(R.id.func_guide_indicator);
        viewPager = (ViewPager) findViewById(R.id.func_guide_viewpager);

        // The page count depends on the locale tag and sizes both the indicator and the adapter.
        int pageCount = FuncGuideFragment.getPageCount(DeviceUtil.getLocaleTag(this));
        indicator.setCount(pageCount);
        viewPager.setAdapter(
                new FuncGuidePagerAdapter(this, getSupportFragmentManager(), pageCount));
        viewPager.setOnPageChangeListener(new pager.IndicatorPageListener(guideFragment,FuncGuideActivity.this,indicator));
        // With one page or fewer the indicator is hidden; otherwise the pager is put on the first
        // page.
        if (pageCount <= 1) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(0);
        }

        TextView btnSkip = (TextView) findViewById(R.id.btn_skip);
        btnSkip.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           // context is assigned in onCreate before initViews.
                                           // Skipping closes through the overridden finish, which
                                           // plays the zoom transition.
                                           WindowHelper.reportEvent(context,"GUIDE_CLICK_SKIP");
                                           FuncGuideActivity.this.finish();
                                       }
                                   }
        );
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_zoom_in, R.anim.anim_zoom_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_func_guide);
        // Both timers start at creation, so the first page's stay counts from there.
        pageStartTime = System.currentTimeMillis();
        startTime = System.currentTimeMillis();
        context = this;
        initViews();
        initPageListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Uses the same inclusive 3, 6 and 9 second limits as getStayBucket; for example, 7000 ms
        // reports WALKTHROUGH_STAY_6S_9S.
        long pastTime = System.currentTimeMillis() - startTime;
        if(pastTime <= 3000)
        {
            WindowHelper.reportEvent(this,"WALKTHROUGH_STAY_0S_3S");
        }
        else if(pastTime <= 6000)
        {
            WindowHelper.reportEvent(this,"WALKTHROUGH_STAY_3S_6S");
        }
        else if(pastTime <= 9000)
        {
            WindowHelper.reportEvent(this,"WALKTHROUGH_STAY_6S_9S");
        }
        else
        {
            WindowHelper.reportEvent(this,"WALKTHROUGH_STAY_9S_MORE");
        }
    }

    // Returns 0 for up to 3s, 1 for up to 6s, 2 for up to 9s, 3 for longer.
    private int getStayBucket(long startTime, long endTime) {
        // The limits are inclusive, so exactly 3000 ms falls in bucket 0; a negative difference,
        // as when the clock moves back, also lands in bucket 0.
        long bucket = endTime - startTime;
        if(bucket <= 3000)
        {
            return 0;
        }
        else if(bucket <= 6000)
        {
            return 1;
        }
        else if(bucket <= 9000)
        {
            return 2;
        }
        else
        {
            return 3;
        }
    }
}
