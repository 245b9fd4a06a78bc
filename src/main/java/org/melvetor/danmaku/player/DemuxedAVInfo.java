/*
 * Holds per-clip input paths, output paths and timing lists as public fields, all null or 0 after
 * construction, and is Serializable so the whole object can be written out. toUri converts only
 * inputMediaClipPath through ScopedStorageURI.wrapperPathForJNI; the output, blank-audio and
 * temporary paths keep whatever the caller stored.
 */
package org.melvetor.danmaku.player;

import hl.productor.ffmpeg.ScopedStorageURI;

import java.io.Serializable;
import java.util.ArrayList;

public class DemuxedAVInfo  implements Serializable {
    private static final long serialVersionUID = 1L;    
	public ArrayList<String> inputMediaClipPath;
	public ArrayList<String> outputAudioClipPath;
	public ArrayList<String> outputTrimMediaClipPath;
	public int mediaClipTotalNum;
	public ArrayList<String> mediaClipNeedTrim;
	public ArrayList<String> startTime;
	public ArrayList<String> endTime;
	public ArrayList<String> vidClipsRealTime;
	public ArrayList<String> vidClipsUnCutTime;
	public String oneMinueBlankAudioPath;
	public String tmpFileDir;
	public int totoalMergeAudioTime;
	
	public DemuxedAVInfo()
	{
		inputMediaClipPath = null;
		outputAudioClipPath = null;
		outputTrimMediaClipPath = null;
		mediaClipTotalNum = 0;
		mediaClipNeedTrim = null;
		startTime = null;
		endTime = null;
		vidClipsRealTime = null;
		vidClipsUnCutTime = null;
		oneMinueBlankAudioPath = null;
		tmpFileDir = null;
		totoalMergeAudioTime = 0;
	}

	public void toUri() {
		if (inputMediaClipPath != null) {
			// Builds a new list instead of replacing elements in place, so any other holder of the
			// old list still sees the unconverted paths; null elements are passed to the wrapper
			// like any other.
			ArrayList<String> tmp = new ArrayList<String>();
			for (int i = 0; i < inputMediaClipPath.size(); i++) {
				tmp.add(ScopedStorageURI.wrapperPathForJNI(inputMediaClipPath.get(i),false));
			}
			inputMediaClipPath = tmp;
		}
	}
};
