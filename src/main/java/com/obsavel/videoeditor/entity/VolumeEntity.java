/*
 * Serializable volume settings for one clip: level, start and end time, and fade-in and fade-out
 * lengths that default to 2000 each. The two duration checks measure endTime minus startTime and
 * return false whenever FxConfig.gradualChangeEnabled is off.
 */
package com.obsavel.videoeditor.entity;

import java.io.Serializable;

import hl.productor.fxlib.FxConfig;

public class VolumeEntity implements Serializable {
	public static final int DEFAULT_START_GRADUAL_CHANGE_TIME=2000;
	public static final int DEFAULT_END_GRADUAL_CHANGE_TIME=2000;
	private static final long serialVersionUID = 1L;
	public String path = null;
	public int volume = 50;
	public int startTime = 0;
	public int endTime = DEFAULT_END_GRADUAL_CHANGE_TIME;
	/** 音量渐变开始时间*/
	public int startGradualChangeTime = DEFAULT_START_GRADUAL_CHANGE_TIME;
	/** 音量渐变结束时间*/
	public int endGradualChangeTime = DEFAULT_END_GRADUAL_CHANGE_TIME;
	public boolean isLongDuration() {
		if(!FxConfig.gradualChangeEnabled){
			return false;
		}
		// Example: startTime 0 and endTime 3000 give a span of 3000, false here but true in
		// isMediumDuration; the default span of 2000 is medium only.
		if(endTime -startTime >= 4000){
			return true;
		}
		return false;
	}
	
	public boolean isMediumDuration() {
		if(!FxConfig.gradualChangeEnabled){
			return false;
		}
		if(endTime -startTime >= 2000){
			return true;
		}
		return false;
	}
	
	@Override
	public String toString() {
		String result="FxVolumeEntity Object Info:\n";
		result+= "volume:"+volume+"\n";
		result+="startTime:"+startTime+"\n";
		result+="endTime:"+endTime+"\n";
		result+="startGradualChangeTime:"+startGradualChangeTime+"\n";
		result+="endGradualChangeTime:"+endGradualChangeTime+"\n";
		return result;
	}
	
	
}
