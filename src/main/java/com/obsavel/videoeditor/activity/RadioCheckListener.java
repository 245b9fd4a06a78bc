/*
 * Radio group listener whose check-change handler does nothing.
 */
package com.obsavel.videoeditor.activity;

import android.widget.RadioGroup;

class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

}
