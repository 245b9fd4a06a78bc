/*
 * Management screen paired with the material list. It uses the same layout and an eight-page pager
 * that cannot be swiped, opened at the categoryIndex from the intent, but each position holds a
 * settings or local-content fragment instead. The intent is expected to carry categoryIndex and
 * category_type, as the settings item of MaterialCategoryActivity supplies. Leaving through back
 * or the home button sends a stop action to PlayService before finishing.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.fragment.LocalFontFragment;
import com.obsavel.videoeditor.fragment.MaterialAudioSettingFragment;
import com.obsavel.videoeditor.fragment.MaterialGiphySettingFragment;
import com.obsavel.videoeditor.fragment.MaterialMusicSettingFragment;
import com.obsavel.videoeditor.fragment.MaterialStickerFragment;
import com.obsavel.videoeditor.fragment.MaterialStickerFragment2;
import com.obsavel.videoeditor.fragment.MaterialStickerFragment3;
import com.obsavel.videoeditor.fragment.MaterialStickerFragment5;
import com.obsavel.videoeditor.music.PlayService;
import com.obsavel.videoeditor.tool.MyViewPager;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

public class MaterialCategorySettingActivity extends BaseActivity {

	private Toolbar toolbar;
	/**
	 * 页面的分类序号,例如主题排在第一个，音乐第二个，特效第三个
	 */
	private int categoryIndex;

	/**
	 * Defaults to 0 when the extra is absent. It also decides the toolbar title, and it is passed
	 * only to the Giphy settings page, where it picks the reported event.
	 */
	private int categoryType=0;

	private MyViewPager viewPager;

	/**
	 * Must agree with the cases in getItem, which has eight positions, 0 to 7.
	 */
	private int pageCount = 8;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material_list);
		setupViews();
	}

	private void setupViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		Bundle extras = getIntent().getExtras();
        categoryIndex = extras.getInt("categoryIndex", 0);
        categoryType=extras.getInt("category_type", 0);
        viewPager = (MyViewPager)findViewById(R.id.viewpager);
		// Only page 1 with category type 1 is titled as music history; every other page is titled
		// "manage".
		if (categoryIndex == 1 && categoryType == 1) {
			toolbar.setTitle(this.getString(R.string.music_history));
		} else {
			toolbar.setTitle(this.getString(R.string.manage));
		}
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_back_black);
        SettingPagerAdapter settingPagerAdapter  = new SettingPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(settingPagerAdapter);
		// With swiping off, the user stays on the page that was requested.
		viewPager.setCanScroll(false);
        viewPager.setCurrentItem(categoryIndex);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The home button goes through onBackPressed, so it also sends the PlayService stop
		// action.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Every back exit sends PlayService its stop action as an explicit service intent before
		// the activity finishes.
		Intent stopIntent = new Intent();
		stopIntent.setClass(this, PlayService.class);
		stopIntent.setAction("com.obsavel.videoeditor.ACTION_MEDIA_STOP_SERVICE");
		startService(stopIntent);
		finish();
	}

	/**
	 * Builds each page only when it is needed; an index outside 0 to 7 returns null.
	 */
	class SettingPagerAdapter  extends FragmentStatePagerAdapter {

		public SettingPagerAdapter(FragmentManager mFragmentManager) {
			super(mFragmentManager);
	    }
		@Override
		public int getCount() {
			return  pageCount;
		}
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		@Override
		public Fragment getItem(int index) {
			Fragment fragment = null;
			switch(index){
			case 0:
				fragment = new MaterialStickerFragment2(MaterialCategorySettingActivity.this, 1);
				break;
			case 1:
				fragment = MaterialMusicSettingFragment.newInstance(MaterialCategorySettingActivity.this,0);
				break;
			case 2:
				fragment = new MaterialStickerFragment3(MaterialCategorySettingActivity.this, 0);
				break;
			case 3:
				fragment = new MaterialStickerFragment(MaterialCategorySettingActivity.this, 0);
				break;
			case 4:
				// The event is reported each time the adapter builds the Giphy page, which a state
				// pager may do more than once in one visit.
				if (categoryType == 0) {
					WindowHelper.reportEvent(MaterialCategorySettingActivity.this, "MATERIAL_GIPHY_GO_SETTING");
				} else {
					WindowHelper.reportEvent(MaterialCategorySettingActivity.this, "MATERIAL_GIPHY_GO_SETTING_EDITOR");
				}
				fragment = new MaterialGiphySettingFragment(MaterialCategorySettingActivity.this,categoryType);
				break;
			case 5:
				fragment = new MaterialStickerFragment5(MaterialCategorySettingActivity.this, 0);
				break;
			case 6:
				fragment = MaterialAudioSettingFragment.newInstance(MaterialCategorySettingActivity.this, 0);
				break;
			case 7:
				fragment = new LocalFontFragment(MaterialCategorySettingActivity.this, 1);
				break;
			}
			return fragment;
		}
	}
}
