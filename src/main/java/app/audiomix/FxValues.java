/*
 * Lookup table of properties for the 3D sound effects. An fx id (-1 or 0 for none, or one of the
 * two constants at the end) and a property index select an id, a drawable, a string resource,
 * click and output event names, or an extraction path. Any pair not listed, such as index 7 or an
 * unknown fx id, yields the string "0".
 */
package app.audiomix;

import com.dravelor.recorder.editor.R;

public class FxValues {

	/**
	 * Parses the value's text, so it works for numeric entries and the "0" default; for example,
	 * (1000001, 0) gives 1. It throws NumberFormatException for event names or the empty path.
	 */
	public static Integer getFxValueAsInteger(int fxId,int index){
		return Integer.valueOf(getFxValue(fxId,index).toString());
	}
	
	public static String getFxValueString(int fxId,int index){
		return getFxValue(fxId,index).toString();
	}
	
	
	public static Object getFxValue(int fxId,int index){
		Object result="0";
		switch(fxId){
		case -1:
		case 0:
			switch(index){
			case 0:
				//id;
				result=0;
				break;
			case 1:
				//image id
				result=R.drawable.ic_theme_none;
				break;
			case 2:
				//type name
				result=R.string.editor_fx_type_none;
				break;
			case 3:
				//click event
				result="CLICK_3DFXSOUND_NONE";
				break;
			case 4:
				//output event
				result="OUTPUT_3DFXSOUND_NONE";
				break;
			case 5:
				result=0;
				break;
			case 6:
				//解压缩路径
				result="";
				break;
			case 8:
				result=0;
				break;
				
			}
			break;
		case FX_SOUD_BUBBLE:
			switch(index){
			case 0:
				//id;
				result=1;
				break;
			case 1:
				//image id
				result=R.drawable.fx_sound_bubble;
				break;
			case 2:
				//type name
				result=R.string.fx_effect_3d_type_bubble;
				break;
			case 3:
				//click event
				result="CLICK_3DFXSOUND_BUBBLE";
				break;
			case 4:
				//output event
				result="OUTPUT_3DFXSOUND_BUBBLE";
				break;
			case 5:
				result=0;
				break;
			case 6:
				//解压缩路径
				result=FileManager.getFxSoundDir()+ fxId + "material/";
				break;
			case 8:
				result=0;
				break;
				
			}
			break;
		case FX_SOUND_TRUNDER:
			switch(index){
			case 0:
				//id;
				result=2;
				break;
			case 1:
				//image id
				result=R.drawable.fx_sound_thunder;
				break;
			case 2:
				//type name
				result=R.string.fx_effect_3d_type_thunder;
				break;
			case 3:
				//click event
				result="CLICK_3DFXSOUND_THUNDER";
				break;
			case 4:
				//output event
				result="OUTPUT_3DFXSOUND_THUNDER";
				break;
			case 5:
				result=0;
				break;
			case 6:
				//解压缩路径
				result=FileManager.getFxSoundDir()+ fxId + "material/";
				break;
			case 8:
				result=0;
				break;
				
			}
			break;
		}
		return result;
	}
	
	
	public static final int  FX_SOUD_BUBBLE=1000001;
	public static final int  FX_SOUND_TRUNDER=1000002;
}
