/*
 * Backs a list of audio materials in which each row shows a title, a formatted duration and an add
 * button. Tapping a row stops any running preview, records that row as selected and starts a new
 * AudioPreviewTask on the serial executor. Tasks are kept per material in taskMap, so getView can
 * attach a running preview to whichever recycled row now shows that material. The add button
 * passes the material to the AudioPickListener.
 */
package app.editor.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.gsonentity.Material;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.obsavel.videoeditor.audio.AudioPreviewTask;

import org.melvetor.danmaku.helper.SystemUtility;

/** 音乐列表Adapter*/
public class MaterialAudioAdapter2 extends BaseAdapter {
	private Context context;
	private AudioPickListener listener;
	private List<Material> materials;
	private LayoutInflater inflater;
	/**
	 * Index of the row whose preview was last started, or -1 for none; stopCurrentPreview uses it
	 * to find the task to stop.
	 */
	private int selectedPosition = -1;
	/**
	 * Holds the preview task last started for each material; a new tap replaces the entry, and
	 * this class never removes entries.
	 */
	private HashMap<Material, AudioPreviewTask> taskMap;
	/**
	 * Static, so a duration probed once is shared by every adapter instance; the key is the audio
	 * path and the value is MediaPlayer.getDuration in milliseconds.
	 */
	public static Map<String,Integer> durationCache = new HashMap<String,Integer>();


	/** 构造函数*/
	public MaterialAudioAdapter2(Context context, ArrayList<Material> materials) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		taskMap = new HashMap<>();
		this.materials=materials;
	}

	@Override
	public Material getItem(int position) {
		// Returns null when the list is empty or the position is at or past its size.
		if(materials.size()>0 && position<materials.size()) {
			return materials.get(position);
		}else{
			return null;
		}
	}

	public void setMaterials(List<Material> list) {
		// Stops the preview first, while selectedPosition still indexes the old list; after the
		// swap it would look up a different material.
		stopCurrentPreview();
		selectedPosition = -1;
		this.materials = list;
        notifyDataSetChanged();
	}

	public void setAudioPickListener(AudioPickListener l) {
		listener = l;
	}

	/** 音乐选择事件监听*/
    public static interface AudioPickListener {
		public void onAudioPicked(MaterialAudioAdapter2 global, Material material);
	}

	public void stopCurrentPreview() {
			// There is nothing to stop when no row has been tapped since construction or since the
			// last setMaterials.
			if (selectedPosition>=0) {
				AudioPreviewTask audioPreviewTask = 	 taskMap.get(getItem(selectedPosition));
				if (audioPreviewTask != null) {
					audioPreviewTask.stopPlayback();
				}
			}
	}

	@Override
	public int getCount() {
		// A null list, which setMaterials can store, counts as empty.
		return materials == null ? 0 : materials.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AudioViewHolder holder = null;
		View view = null;
		// Child views are looked up only for a freshly inflated row; a recycled row carries its
		// AudioViewHolder in its tag.
		if (convertView == null) {
			holder = new AudioViewHolder();
			view = inflater.inflate(R.layout.adapter_material_audio_picker, parent, false);
			holder.soundIcon = (ImageView) view.findViewById(R.id.iv_sound_icon);
			holder.playIcon = (ImageView) view.findViewById(R.id.iv_sound_play_icon);
			holder.titleView = (TextView) view.findViewById(R.id.tv_title);
			holder.durationView = (TextView) view.findViewById(R.id.tv_duration);
			holder.addButton = (Button) view.findViewById(R.id.bt_add);
			view.setTag(holder);
		} else {
			holder = (AudioViewHolder) convertView.getTag();
			view=convertView;
		}
		// Resets the row to its idle look on every bind, because a recycled row may still show
		// another item's playing state; a bound task below can change it again.
		holder.playIcon.setVisibility(View.GONE);
		holder.durationView.setVisibility(View.VISIBLE);
		holder.playIcon.setImageResource(R.drawable.anim_sound_drawable);

		final Material material = getItem(position);
		// This is null when the material has never been tapped, and the null is still written into
		// the tags so a recycled row drops the previous item's task.
		AudioPreviewTask previewTask = taskMap.get(material);
		holder.soundIcon.setTag(previewTask);
		holder.playIcon.setTag(previewTask);
		holder.addButton.setTag(previewTask);
		holder.durationView.setTag(previewTask);
		if (previewTask !=null) {
			// Points the running task at this row's icons, so playback feedback follows the
			// material rather than the row it started in.
			previewTask.bindViews(holder.playIcon, holder.soundIcon, null);
		}
		holder.titleView.setText(material.getMaterial_name());
		String path=materials.get(position).getAudioPath();
		// The first bind of a given path creates a MediaPlayer only to read its length, releases
		// it and caches the value; later binds of the same path skip the player.
		if(durationCache.containsKey(path)){
			int duration=durationCache.get(path);
			holder.durationView.setText(SystemUtility.getTimeMinSecFormt(duration));
		}else {
			holder.durationView.setText("");
			Uri uri = Uri.parse(path);
			if (uri != null ) {
				MediaPlayer mp = MediaPlayer.create(context, uri);
				// create returns null when the source cannot be prepared; the duration text then
				// stays empty and nothing is cached, so the probe runs again on the next bind.
				if (mp != null) {
					int duration= mp.getDuration();
					mp.release();
					holder.durationView.setText(SystemUtility.getTimeMinSecFormt(duration));
					durationCache.put(path,duration);
				}
			}
		}

		final ImageView playIcon = holder.playIcon;
		final ImageView soundIcon = holder.soundIcon;
		final Button addButton = holder.addButton;
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only one preview plays at a time, because the previous task is stopped before
				// this one is stored.
				stopCurrentPreview();
				selectedPosition = position;
				// The row is disabled here and passed to the task; this adapter never re-enables
				// it itself.
				v.setEnabled(false);
				AudioPreviewTask audioPreviewTask  = new AudioPreviewTask(material, v, playIcon, soundIcon, addButton);
				taskMap.put(material, audioPreviewTask);
				// SERIAL_EXECUTOR runs preview tasks one after another rather than in parallel.
				audioPreviewTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "");
			}
		});

		holder.addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled only for the synchronous listener call and is then
				// re-enabled.
				v.setEnabled(false);
				if (listener != null) {
					listener.onAudioPicked(MaterialAudioAdapter2.this, material);
				}
				v.setEnabled(true);
			}
		});
	
		return view;
	}

	/** 音乐 UI 控件*/
	private class AudioViewHolder {
		ImageView soundIcon; 
		ImageView playIcon;
		TextView titleView;
		TextView durationView;
		Button addButton;
	}

}
