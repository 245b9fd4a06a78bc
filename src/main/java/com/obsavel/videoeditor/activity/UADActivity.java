/*
 * Records lifecycle steps to the log and to the shared file "UAD.txt", shows activity_uad, and
 * checks the pro version on create. Each onResume clears stale window state and starts a
 * background thread that writes a start line, sleeps one second, writes again and then finishes
 * the activity. The activity therefore closes itself about a second after each resume.
 */
package com.obsavel.videoeditor.activity;

import android.os.Bundle;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import app.util.FileWriterUtil;

/**
 * 测试Thread
 */
public class UADActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		Logger.info("UADActivity", "Thread test start.....onCreate");
		FileWriterUtil.getInstance().writeToSharedFile("UAD.txt","Thread test start.....onCreate");
		VideoEditorApplication.detectProVersion(this, "UADActivity");
		setContentView(R.layout.activity_uad);

	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.info("UADActivity", "Thread test start.....onPause");
		FileWriterUtil.getInstance().writeToSharedFile("UAD.txt","Thread test start.....onPause");
		// Clears the window cache each time the activity leaves the foreground; onResume resets
		// the state again.
		WindowHelper.clearCache(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		WindowHelper.resetState(this);
		Logger.info("UADActivity", "Thread test start.....onResume");
		FileWriterUtil.getInstance().writeToSharedFile("UAD.txt","Thread test start.....onResume");
        // A new thread starts on every resume, so several resumes within a second each schedule
        // their own finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.info("UmengReportReceiver", "Thread test start.....");
                FileWriterUtil.getInstance().writeToSharedFile("UAD.txt","Thread test start.....");
                try {
                    Thread.sleep(1000);
					// Inside the anonymous Runnable, this is the Runnable itself, not the
					// activity, so the text printed is the Runnable's toString.
					Logger.info("UmengReportReceiver", "Thread test this....." + this);
					FileWriterUtil.getInstance().writeToSharedFile("UAD.txt","Thread test this....." + this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.info("UmengReportReceiver", "Thread test end.....");
                FileWriterUtil.getInstance().writeToSharedFile("UAD.txt","Thread test end.....");
                // Closes the activity after the one-second sleep, even if the sleep was
                // interrupted.
                UADActivity.this.finish();
            }
        }).start();
	}

}
