/*
 * Shows a swipeable guide whose page count depends on the device locale, with a custom indicator
 * that follows scrolling. GuideAdapter creates an EditGuideFragment for each position and keeps
 * the page-2 fragment in guideFragment, so that selecting page 2 can hide its close button.
 * Selecting page 3 hides the indicator, and the indicator is hidden from the start when there is
 * only one page.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.fragment.EditGuideFragment;
import com.obsavel.videoeditor.view.CustomIndicatorHome;

import app.util.DeviceUtil;

public class EditGuideActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	
	private ViewPager viewPager;
	private GuideAdapter adapter;
	private EditGuideFragment guideFragment;
	private CustomIndicatorHome indicator;
	
	@Override
	public void finish() {
		super.finish();
	}
	
	private void initViewPager() {
		indicator=(CustomIndicatorHome) findViewById(R.id.guide_indicator);
		// Page count comes from EditGuideFragment for the current locale tag, and the same count
		// drives both the indicator and the adapter.
		int pageCount=EditGuideFragment.pageCount(DeviceUtil.getLocaleTag(this)); 
		indicator.setCount(pageCount);
		viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		adapter = new GuideAdapter(this, getSupportFragmentManager(),pageCount);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		
		if(pageCount<=1){
			indicator.setVisibility(View.GONE);
		}else{
			indicator.setVisibility(View.VISIBLE);
			}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_guide);

		initViewPager();
	}


	@Override
	public void onClick(View view) {
	
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// Passes the page position and scroll fraction so the indicator cursor moves smoothly
		// during a swipe.
		indicator.moveCursor(arg0, arg1);
		

	}

	@Override
	public void onPageSelected(int arg0) {
		
		// INVISIBLE keeps the indicator's space in the layout; nothing makes it visible again
		// after leaving page 3.
		if(arg0==3){
			indicator.setVisibility(View.INVISIBLE);
		}
		if(arg0==2){
			if(guideFragment!=null){
				guideFragment.hideCloseButton();
			}
		}
	}


	class GuideAdapter extends FragmentPagerAdapter {
		int pageCount;

		public GuideAdapter(Context context, FragmentManager fragmentManager,int pageCount) {
			super(fragmentManager);
			this.pageCount=pageCount;
		}

		@Override
		public int getCount() {
			return pageCount;
		}
		

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			
			super.destroyItem(container, position, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A FragmentPagerAdapter can return a fragment restored by the FragmentManager without
			// calling getItem, so this capture keeps guideFragment on the live page-2 fragment.
			Object item = super.instantiateItem(container, position);
			if(position==2){
				guideFragment=(EditGuideFragment) item;
			}
			return item;
		}

	

		@Override
		public Fragment getItem(int arg0) {
			if(arg0==2){
				guideFragment=EditGuideFragment.newInstance(arg0);
				return guideFragment;
			}
			
			
			return EditGuideFragment.newInstance(arg0);
		}

	}

	
}
