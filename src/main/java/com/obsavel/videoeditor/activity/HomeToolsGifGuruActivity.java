/*
 * Shows a screen that promotes another app, with a fixed download bar and a second download button
 * inside the scrolled content, both calling openStore. onWindowFocusChanged decides from the view
 * and content heights which one is visible. The touch listener then switches between them while
 * the user drags. init finds the shared views, so it has to run before bindListeners.
 */
package com.obsavel.videoeditor.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

public class HomeToolsGifGuruActivity extends BaseActivity {

	private Toolbar toolbar;
	private ScrollView scrollView;
	private LinearLayout downloadLayout;
	private LinearLayout scDownloadLayout;
	private TextView scDownloadText;
	private TextView downloadText;

	@Override
	public void onBackPressed() {
		// Finishing is all that Back does here, and the toolbar's up arrow reuses it.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_tools_gifguru);
		init();
		bindListeners();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
		if (paramMenuItem.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(paramMenuItem);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The fixed bar is hidden only when the content height equals the view height exactly.
		// Otherwise, e.g. 1600 of content in a view of 1000, the bar shows and the inner button
		// turns INVISIBLE but keeps its space. This check repeats whenever window focus changes.
		if(scrollView.getHeight()==scrollView.getChildAt(0).getMeasuredHeight())
		{
			downloadLayout.setVisibility(View.GONE);
		}else {
			downloadLayout.setVisibility(View.VISIBLE);
			scDownloadLayout.setVisibility(View.INVISIBLE);
		}
	}
	private void bindListeners() {
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_MOVE events are handled, and returning false keeps the ScrollView's
				// own scrolling.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Content smaller than the view, e.g. 900 in 1000, leaves the visibility as it
					// is.
					if (scrollView.getHeight()>scrollView.getChildAt(0).getMeasuredHeight()) return false;
					// Height plus scroll offset must go beyond the content height, e.g. 1000 + 620
					// > 1600, to show the inner button. Otherwise only the fixed bar is made
					// visible again.
					if ( (scrollView.getHeight() + scrollView.getScrollY())>scrollView.getChildAt(0).getMeasuredHeight()   )
					{
						downloadLayout.setVisibility(View.GONE);
						scDownloadLayout.setVisibility(View.VISIBLE);
					}else {
						downloadLayout.setVisibility(View.VISIBLE);
					}
				}
				return false;
			}
		});
		scDownloadText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 openStore();
			}
		});
		downloadText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 openStore();
			}
		});
	}
	/**
	 * With Google Play present, its activity is targeted with the web URL and a referrer;
	 * otherwise a market: URI goes to any handler. If none exists, nothing is opened.
	 */
	private void openStore() {
		// The click is reported before the store is opened, so it is counted even when no store
		// activity exists.
		WindowHelper.reportEvent(this, "CLICK_GALLERY_DOWNLOAD");

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		if (VideoEditorApplication.isGooglePlayInstalled()) {
			intent.setClassName("com.android.vending",
					"com.android.vending.AssetBrowserActivity");
			intent.setData(Uri
					.parse("https://play.google.com/store/apps/details?id=com.obsavel.gifguru&referrer=utm_source%3Dvideoshow_tools"));
		} else {
			intent.setData(Uri.parse("market://details?id=com.obsavel.gifguru"));
		}
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No store activity available; nothing to open.
		}
	}
	private void init() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.home_text_gifguru));
		toolbar.setBackgroundColor(getResources().getColor(R.color.home_gifguru_bg));
		setSupportActionBar(toolbar);
		// The up arrow can be enabled only after setSupportActionBar has installed the toolbar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_back_white);
		scrollView=(ScrollView) findViewById(R.id.scroll_home_gallery);
		downloadLayout=(LinearLayout) findViewById(R.id.la_home_gallery_dowload);
		scDownloadLayout=(LinearLayout) findViewById(R.id.la_home_sc_gallery_dowload);
		scDownloadText=(TextView) findViewById(R.id.tv_home_gallery_sc_download);
		downloadText=(TextView) findViewById(R.id.tv_home_gallery_download);
	}
}
