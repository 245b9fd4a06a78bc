/*
 * Shows a GIF walkthrough whose pages come from GifGuideFragment and are changed through previous
 * and next buttons. onClick moves currentPage, jumps the pager there and toggles the buttons.
 * Delayed runnables re-enable the buttons after delayMillis, so each page stays up for a while.
 * The isFirst extra chooses between a 3-second wait with no close button and no wait with a close
 * button; start or close finishes the activity.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.util.DeviceUtil;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.fragment.GifGuideFragment;
import com.obsavel.videoeditor.tool.MyViewPager;

public class GifGuideActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private MyViewPager viewPager;
    private ImageView previousButton;
    private ImageView nextButton;
    private Button startButton;
    private Button closeButton;
    private int pageCount;
    private int currentPage;
    /**
     * Sets how long to wait before a navigation button is enabled again; it drops to 0 when
     * isFirst is false.
     */
    private int delayMillis = 3000;
    private boolean isFirst = false;
    /**
     * Holds the last posted runnable that re-enables next, kept so a later click can cancel it
     * before posting another.
     */
    private Runnable pendingNextEnable;

    private void initViews() {
        viewPager = (MyViewPager) findViewById(R.id.func_guide_viewpager);
        viewPager.setCanScroll(false);

        previousButton = (ImageView) findViewById(R.id.bt_previous);
        nextButton = (ImageView) findViewById(R.id.bt_next);
        startButton = (Button) findViewById(R.id.bt_start);
        closeButton = (Button) findViewById(R.id.bt_close);

        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        pageCount = GifGuideFragment.getPageCount(DeviceUtil.getLocaleTag(this));
        viewPager.setAdapter(
                new GifGuidePagerAdapter(this, getSupportFragmentManager(), pageCount));
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gif_guide);
        // The launching intent must carry extras; a missing isFirst key reads as false.
        isFirst = getIntent().getExtras().getBoolean("isFirst");
        initViews();
        if (isFirst) {
            closeButton.setVisibility(View.GONE);
        } else {
            delayMillis = 0;
        }
        // A single page is also the last page, so the start button shows at once.
        if (pageCount == 1) {
            startButton.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.GONE);
        }
        previousButton.setVisibility(View.INVISIBLE);
        // Next starts disabled and is enabled after delayMillis; with a delay of 0 the runnable
        // still runs only after this method returns.
        nextButton.setEnabled(false);
        nextButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                nextButton.setEnabled(true);
            }
        }, delayMillis);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_previous:
                // Going back disables previous for delayMillis unless the first page is reached,
                // where previous is hidden instead; next is shown and enabled at once.
                if (currentPage > 0) {
                    currentPage--;
                    viewPager.setCurrentItem(currentPage, false);
                    previousButton.setEnabled(false);
                    nextButton.setEnabled(true);
                    nextButton.setVisibility(View.VISIBLE);
                    if (currentPage > 0) {
                        previousButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                previousButton.setEnabled(true);
                            }
                        }, delayMillis);
                    } else {
                        previousButton.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case R.id.bt_next:
                // Example with three pages: from page 1, next moves to page 2, the last page, so
                // next and previous are hidden and start appears. On any other page next is
                // disabled and re-enabled after delayMillis.
                if (currentPage < (pageCount - 1)) {
                    currentPage++;
                    viewPager.setCurrentItem(currentPage, false);

                    previousButton.setEnabled(true);
                    previousButton.setVisibility(View.VISIBLE);
                    nextButton.setEnabled(false);
                    if (currentPage < (pageCount - 1)) {
                        // Removing the earlier runnable keeps a stale one, posted before a
                        // previous-then-next sequence, from enabling next early on the new page.
                        nextButton.removeCallbacks(pendingNextEnable);
                        pendingNextEnable = new Runnable() {
                            @Override
                            public void run() {
                                nextButton.setEnabled(true);
                            }
                        };
                        nextButton.postDelayed(pendingNextEnable, delayMillis);
                    } else {
                        nextButton.setVisibility(View.INVISIBLE);
                        previousButton.setVisibility(View.INVISIBLE);
                        startButton.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.bt_close:
            // Close and start both just finish the activity.
            case R.id.bt_start:
                GifGuideActivity.this.finish();
                break;
        }

    }

    public class GifGuidePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        int count;

        public GifGuidePagerAdapter(Context context, FragmentManager fm, int count) {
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
            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int pos) {
            // Creates a new fragment for the position; the adapter calls this only when it holds
            // none for that position.
            return GifGuideFragment.newInstance(pos);
        }

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Keeps currentPage in step with every page change the pager reports, including those from
     * setCurrentItem.
     */
    @Override
    public void onPageSelected(int position) {
        currentPage = position;
    }
}
