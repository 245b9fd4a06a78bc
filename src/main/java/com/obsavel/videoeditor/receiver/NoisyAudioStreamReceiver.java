/*
 * Stops music playback by sending a stop action to PlayService whenever the broadcast arrives,
 * whatever the intent holds.
 */
package com.obsavel.videoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsavel.videoeditor.music.PlayService;

public class NoisyAudioStreamReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
        PlayService.sendAction(context,"com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_STOP");
	}

}
