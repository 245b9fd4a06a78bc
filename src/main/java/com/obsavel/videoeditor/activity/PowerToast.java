/*
 * Dialog built from power_toast_activity. It writes the application's primary and secondary ids
 * into its about_tx3 text view and adds window flags so it can appear over the keyguard.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.WidthFitDialog;

public class PowerToast extends WidthFitDialog{

	public PowerToast(Context context,int theme)
	{
		super(context, theme);
		setContentView(R.layout.power_toast_activity);
			TextView tx3=(TextView)findViewById(R.id.about_tx3);
			tx3.setText("状态："+VideoEditorApplication.getInstance().getPrimaryId()+"。时间："+ VideoEditorApplication.getInstance().getSecondaryId());
		
		//解除锁屏
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		//锁屏时显示
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}
}
