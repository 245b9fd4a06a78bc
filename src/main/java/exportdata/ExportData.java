package exportdata;

import com.obsavel.videoeditor.entity.MediaClipEntity;

import java.util.ArrayList;

import entity.ThemeEntity;
import fxdata.MusicClip;
import fxdata.RecordEntity;
import fxdata.VoiceClip;

/**
 * What a running export works on, as ExportCrashUtil stores it (as JSON) when the export starts,
 * so that after a crash during the export the next start can report and inspect it.
 */
public class ExportData {

    /** The kind of export (the execution number the exporting screen passes). */
    public int exportType;
    /** The total length of the clips, in seconds. */
    public float mediaTotalTime;
    public ThemeEntity fxThemeU3DEntity;
    public ArrayList<MediaClipEntity> mediaClipsList;
    public ArrayList<MusicClip> musicList;
    public ArrayList<VoiceClip> voiceList;
    public ArrayList<RecordEntity> fxSoundList;
}
