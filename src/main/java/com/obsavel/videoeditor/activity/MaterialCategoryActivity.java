/*
 * Shows one of eight material pages in a pager that the user cannot swipe. The launching intent
 * picks the page and supplies the category type, editor mode and flag that every page fragment
 * receives. Pages return a user's pick through onActivityResult, where result codes decide whether
 * the data is relayed to the caller, or the editor chooser is started instead.
 * onPrepareOptionsMenu hides the ad and search items every time it runs. An "ad_up" broadcast,
 * registered in onCreate and unregistered in onDestroy, refreshes the menu. The static
 * isFromEditPage is overwritten on each launch and decides where theme results go.
 */
package com.obsavel.videoeditor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.fragment.MaterialFxCategoryFragment;
import com.obsavel.videoeditor.fragment.MaterialMusicCategoryFragment;
import com.obsavel.videoeditor.fragment.MaterialSoundsCategoryFragment;
import com.obsavel.videoeditor.fragment.MaterialStickerFragment4;
import com.obsavel.videoeditor.fragment.MaterialThemeFragment;
import com.obsavel.videoeditor.fragment.MaterialThemeFragment2;
import com.obsavel.videoeditor.fragment.MaterialFontFragment;
import com.obsavel.videoeditor.fragment.MaterialGiphyFragment;
import com.obsavel.videoeditor.tool.MyViewPager;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import helper.IntentHelper;
import app.prefs2.ActivityNavigator;
import app.prefs2.UserInfoPrefs;
import app.util.DeviceUtil;

public class MaterialCategoryActivity extends BaseActivity {

	private Toolbar toolbar;
	private MyViewPager viewPager;
	/**
	 * 页面的分类序号,例如主题排在第一个，音乐第二个，特效第三个
	 */
	private int categoryIndex;
	/**
	 * Read from "category_type", default 0. A value of 0 selects the MATERIAL_STORE_ event names,
	 * and any other value selects the EDIT_ ones. Only the value 1 enables the relays for result
	 * codes 10, 9 and 15.
	 */
	private int categoryType;
	// 查看Activity上级页面是否传递参数
	private boolean hasIntentFlag;
	/**
	 * Material中心资源分类列表显示编辑模式
	 */
	private String editorMode;
	/**
	 * 页面分页
	 */
	private int pageCount = 8;

	/**
	 * Replaced in initViews with the "category_tag" extra, defaulting to "", so it holds a
	 * non-null string afterwards.
	 */
	private String categoryTag=null;
	/**
	 * 是否来自编辑模块
	 */
	public static boolean isFromEditPage = false;

	/**
	 * Empty anonymous subclass bound to the creating thread's looper; only the Giphy page receives
	 * it.
	 */
	public Handler handler = new Handler() {};

	/**
	 * Holds the Giphy page instance that the adapter last built at position 4; no other page is
	 * kept.
	 */
	private MaterialGiphyFragment currentFragment = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material_list);
		initViews();
		
		VideoEditorApplication.appPackageName = DeviceUtil.getAppPackageName(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ad_up");
		// The matching unregister in onDestroy is wrapped in a try, so a failed unregister is only
		// printed.
		this.registerReceiver(adUpdateReceiver, intentFilter);
	}

	private void initViews() {
		// Launches must carry extras, because every setting below is read from this bundle, with
		// defaults only for missing keys.
		Bundle extras = getIntent().getExtras();
		String gifPath=extras.getString("gif_path");
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		String categoryTitle = extras.getString("categoryTitle", "");
		String categoryPowerType=extras.getString("powertype","");
		toolbar.setTitle(categoryTitle);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_back_black);
		categoryIndex = extras.getInt("categoryIndex", 0);
		categoryTag =  extras.getString("category_tag","");
		// Defaults to editor_mode_pro when the key is absent; only the music page receives it.
		editorMode = extras.getString("editor_mode", "editor_mode_pro");
		isFromEditPage = extras.getBoolean("is_from_edit_page", false);

		categoryType = extras.getInt("category_type", 0);
		Logger.info("categoryType",categoryType+"===categoryType");
		// Computed once here and passed to all eight pages.
		hasIntentFlag = IntentHelper.hasExtraFlag(getIntent());
		viewPager = (MyViewPager)findViewById(R.id.viewpager);
		CategoryPagerAdapter categoryPagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(categoryPagerAdapter);
		// With swiping off, the visible page stays the one chosen by categoryIndex.
		viewPager.setCanScroll(false);
		viewPager.setCurrentItem(categoryIndex);
		
		Logger.debug("categoryIndex","categoryIndex="+categoryIndex+"++categoryType="+categoryType);
	}

	/**
	 * FragmentStatePagerAdapter asks getItem for a page only when it needs one and may destroy and
	 * rebuild pages, so getItem must return a fresh fragment on every call.
	 */
	class CategoryPagerAdapter  extends FragmentStatePagerAdapter {
		public CategoryPagerAdapter(FragmentManager fm) {
			super(fm);
	    }
		@Override
		public int getCount() {
			// Must agree with the cases in getItem: any position outside 0 to 7 reaches the return
			// with fragment still null.
			return pageCount;
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Each call builds a new fragment for the position. The second integer argument is 1
			// at positions 0, 6 and 7; at positions 1, 2, 3 and 5 it is 0; position 4 takes
			// categoryType in that slot instead.
			switch(position){
			case 0:
				fragment = new MaterialThemeFragment2(MaterialCategoryActivity.this, 1,hasIntentFlag);
				break;
			case 1:
				fragment = MaterialMusicCategoryFragment.newInstance(MaterialCategoryActivity.this, 0, hasIntentFlag, categoryType, editorMode);
				break;
			case 2:
				fragment = MaterialFxCategoryFragment.newInstance(MaterialCategoryActivity.this, 0, hasIntentFlag, categoryType);
				break;
			case 3:
				fragment = new MaterialThemeFragment(MaterialCategoryActivity.this, 0,hasIntentFlag,categoryType);
				break;
			case 4:
				// Only the Giphy page receives the handler and is remembered in currentFragment.
				currentFragment=new MaterialGiphyFragment(MaterialCategoryActivity.this, categoryType,hasIntentFlag,handler);
				fragment =currentFragment;
				break;
			case 5:
				fragment = new MaterialStickerFragment4(MaterialCategoryActivity.this, 0 ,hasIntentFlag,categoryType);
				break;   
			case 6:
				fragment = MaterialSoundsCategoryFragment.newInstance(MaterialCategoryActivity.this, 1, hasIntentFlag, categoryType);
				break;
			case 7:
				fragment=new MaterialFontFragment(MaterialCategoryActivity.this, 1,hasIntentFlag,categoryType);
				break;
			}
			return fragment;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_materialcategory_activity, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs again after each invalidateOptionsMenu call, whether from the receiver or the ad
		// item, so both items stay hidden.
		menu.findItem(R.id.action_ad).setVisible(false);
		menu.findItem(R.id.action_search).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	private BroadcastReceiver adUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("test", "Shareactity has reached ");
            // The filter registers only "ad_up"; any matching broadcast triggers a fresh
            // onPrepareOptionsMenu pass.
            if(intent.getAction().equals("ad_up")){
                invalidateOptionsMenu();
            }
        }
    };

	@Override
	protected void onDestroy(){
		try{
			this.unregisterReceiver(adUpdateReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		//返回按钮
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		//设置按钮
		else if (id == R.id.action_settings) {
			// Passes the current page index and type under the keys
			// MaterialCategorySettingActivity reads, so the settings screen opens on the matching
			// page.
			Bundle bundle = new Bundle();
			bundle.putInt("categoryIndex", categoryIndex);
			bundle.putInt("category_type",categoryType);
			ActivityLauncher.startSettingActivity(this,bundle);
			return true;
		}else if (id == R.id.action_search) {
			WindowHelper.reportEvent(this, "GIF_CLICK_ADD_LOCAL_CHOOSE");
			openLocalGifPicker();
		}else if (id == R.id.action_ad) {
			// Saves the ad-wall click in preferences, refreshes the menu and reports an event
			// named for the current page.
			UserInfoPrefs.setMaterialAdWall(this,true);
			invalidateOptionsMenu();
			trackFeaturedAppsClick();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The page index and type together pick the event name. For example, categoryIndex 2 with type
	 * 0 reports MATERIAL_STORE_EFFECTS_CLICK_FEATURED_APPS, and with any other type it reports
	 * EDIT_EFFECTS_CLICK_FEATURED_APPS. An index outside 0 to 7 reports nothing.
	 */
	private void trackFeaturedAppsClick() {
		if (categoryIndex == 0) {// 主题列表
			if (categoryType == 0) {
				WindowHelper.reportEvent(this, "MATERIAL_STORE_THEME_CLICK_FEATURED_APPS");
			} else {
				WindowHelper.reportEvent(this, "EDIT_THEME_CLICK_FEATURED_APPS");
			}
		}  else if(categoryIndex == 2) {// "特效"top广告
			if (categoryType == 0) {
				WindowHelper.reportEvent(this, "MATERIAL_STORE_EFFECTS_CLICK_FEATURED_APPS");
			} else {
				WindowHelper.reportEvent(this, "EDIT_EFFECTS_CLICK_FEATURED_APPS");
			}
		} else if (categoryIndex == 1) {// "音乐"top广告
			if (categoryType == 0) {
				WindowHelper.reportEvent(this, "MATERIAL_STORE_MUSIC_CLICK_FEATURED_APPS");
			} else {
				WindowHelper.reportEvent(this, "EDIT_MUSIC_CLICK_FEATURED_APPS");
			}
		} else if (categoryIndex == 3) {// "字幕"top广告
			if (categoryType == 0) {
				WindowHelper.reportEvent(this, "MATERIAL_STORE_TEXTSTYLE_CLICK_FEATURED_APPS");
			} else {
				WindowHelper.reportEvent(this, "EDIT_TEXTSTYLE_CLICK_FEATURED_APPS");
			}
		} else if (categoryIndex == 4) {// "Giphy"top广告
			if (categoryType == 0) {
				WindowHelper.reportEvent(this, "MATERIAL_STORE_GIPHY_CLICK_FEATURED_APPS");
			} else {
				WindowHelper.reportEvent(this, "");
			}
		} else if (categoryIndex == 5) {
			if (categoryType == 0) {
				WindowHelper.reportEvent(this, "MATERIAL_STORE_STICKER_CLICK_FEATURED_APPS");
			} else {
				WindowHelper.reportEvent(this, "EDIT_STICKER_CLICK_FEATURED_APPS");
			}
		} else if (categoryIndex == 6) {
			if (categoryType == 0) {
				WindowHelper.reportEvent(this, "MATERIAL_STORE_SOUNDEFFECTS_CLICK_FEATURED_APPS");
			} else {
				WindowHelper.reportEvent(this, "EDIT_SOUNDEFFECTS_CLICK_FEATURED_APPS");
			}
		} else if (categoryIndex == 7) {
			if (categoryType == 0) {
				WindowHelper.reportEvent(this, "MATERIAL_STORE_FONT_CLICK_FEATURED_APPS");
			} else {
				WindowHelper.reportEvent(this, "EDIT_FONT_CLICK_FEATURED_APPS");
			}
		}
	}

	/**
	 * Request code 22 is the value onActivityResult matches when it relays a local GIF the user
	 * picked.
	 */
	private void openLocalGifPicker() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/gif");
		startActivityForResult(Intent.createChooser(intent,
				getString(R.string.choose_other_sticker_localapp)), 22);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no data intent is ignored entirely, and the activity stays open.
		if(data!=null){
			// Code 8 carries apply_new_theme_id. If isFromEditPage is set, the incoming data goes
			// back to the caller unchanged. Otherwise the editor chooser starts with that theme
			// id, this activity finishes, and ActivityNavigator also finishes MaterialActivity.
			if(resultCode==8){
				if(isFromEditPage){
					Intent intent = new Intent();
					intent.putExtra("apply_new_theme_id",data.getIntExtra("apply_new_theme_id",0));
					setResult(8,data);
					finish();
					return;
				}else{
					Intent intent = new Intent();
					intent.setClass(this, EditorChooseActivityTab.class);

					intent.putExtra("type", "input");
					intent.putExtra("load_type", "image/video");
					intent.putExtra("bottom_show", "true");
					intent.putExtra("editortype", "editor_video");
					intent.putExtra("apply_new_theme_id",data.getIntExtra("apply_new_theme_id", 0));
					startActivity(intent);
					finish();
					ActivityNavigator.getInstance().finishActivity(MaterialActivity.class);
				}
			}else if(resultCode==10){
				if(categoryType==1){
					Intent intent = new Intent();
					intent.putExtra("apply_new_material_id",data.getIntExtra("apply_new_material_id", 0));
		               setResult(10,intent);
		               finish();
		               return;
				}
			}else if(resultCode==9){

				if(categoryType==1){
					Intent intent = new Intent();
					intent.putExtra("apply_new_material_id",data.getIntExtra("apply_new_material_id", 0));
	               setResult(RESULT_OK,data);
	               finish();
	               return;
				}
			}else if (resultCode==1) {
				setResult(1,data);		
				finish();
				return;
			}else if(resultCode==15){
				if(categoryType==1){
					Intent intent = new Intent();
					intent.putExtra("gif_path",data.getStringExtra("gif_path"));
		               setResult(RESULT_OK,data);
		               finish();
		               return;
				}
			}else if(resultCode == RESULT_OK && requestCode == 22){
				//本地GIF
				setResult(RESULT_OK, data);
				finish();
				return;
			}else if(!"".equals(categoryTag)&&resultCode==1){
				setResult(1,data);
				finish();
			}
		}
	}
	@Override
	protected void onResume() {
		// Whenever this screen resumes while ConfigGifActivity's static pendingOnlineGifUrl is
		// non-empty, it closes itself.
		if(!TextUtils.isEmpty(ConfigGifActivity.pendingOnlineGifUrl)){
			finish();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
