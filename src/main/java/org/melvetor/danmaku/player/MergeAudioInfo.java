/*
 * Describes a set of audio clips to combine into one file: per-clip paths, timings, trim flags and
 * volumes, plus the merged output path. Every list starts null, counts and flags start at 0, and
 * both volumes start at 1.0. Call toUri after setting inputMediaClipPath and mergedAudioClipPath,
 * because it converts only those two and only the values present at the time.
 */
package org.melvetor.danmaku.player;

import hl.productor.ffmpeg.ScopedStorageURI;

import java.util.ArrayList;

public class MergeAudioInfo {
	private static final long serialVersionUID = 1L;
    
	public ArrayList<String> inputMediaClipPath;
	public String mergedAudioClipPath;
	public String oneMinueBlankAudioPath;
	public String tmpFileDir;
	public int soundedAudioClipTotalNum;
	public ArrayList<String> startTime;
	public ArrayList<String> endTime;
	public ArrayList<String> audioTrimOrNot;
	public ArrayList<String> trimStartTime;
	public ArrayList<String> trimEndTime;
	
	public ArrayList<String> audioClipDuration;
	public int totoalMergeAudioTime;
	
	public double originAudioVolume;
	public double volume;
	
	public ArrayList<String> InputMediaClipVol;
	
	public int isOriginAudioMergeOrNot;
	public int FastExportModeIsEnabled;
	
	public MergeAudioInfo()
	{
		inputMediaClipPath = null;
		mergedAudioClipPath = null;
		oneMinueBlankAudioPath = null;
		tmpFileDir = null;
		
		soundedAudioClipTotalNum = 0;
		startTime = null;
		endTime = null;
		audioTrimOrNot = null;
		trimStartTime = null;
		trimEndTime = null;
 		audioClipDuration = null;
		totoalMergeAudioTime = 0;
			
		originAudioVolume = 1.0;
		volume = 1.0;
		InputMediaClipVol = null;		
		isOriginAudioMergeOrNot = 0;
		FastExportModeIsEnabled = 0;
	}

	public void toUri() {
		if (inputMediaClipPath != null) {
			// A fresh list replaces the field, leaving the caller's original list object
			// untouched.
			ArrayList<String> tmp = new ArrayList<String>();
			for (int i = 0; i < inputMediaClipPath.size(); i++) {
				tmp.add(ScopedStorageURI.wrapperPathForJNI(inputMediaClipPath.get(i),false));
			}
			inputMediaClipPath = tmp;
		}
		// Only null is skipped here, so an empty string is still wrapped; the merged path is
		// wrapped with false, the same flag as the inputs.
		if (mergedAudioClipPath != null) {
			mergedAudioClipPath = ScopedStorageURI.wrapperPathForJNI(mergedAudioClipPath, false);
		}
	}
};
