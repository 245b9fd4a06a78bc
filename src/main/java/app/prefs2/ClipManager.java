package app.prefs2;

import android.content.Context;
import android.os.Handler;

import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.entity.MediaDatabase2;

import org.dradelor.videoeditor.database.MediaDatabase;

import java.util.ArrayList;

import editor.render.MyView;

/**
 * The editor's timeline over a MyView: it turns the project (MediaDatabase) into the render data
 * (MediaDatabase2) the view draws, answers which clip plays at a time and where each clip starts,
 * and asks the view to rebuild what changed.
 *
 * Rebuild states passed to MyView: 0 everything, 1 texts, 2 effects, 4 stickers, 5 audio and
 * volumes, 8 themes, 9 everything (camera), 10 everything but the timeline, 11 styled subtitles,
 * 12 3D effects, 13 mosaics.
 */
public class ClipManager {

    private static final int STATE_ALL = 0;
    private static final int STATE_EFFECTS = 2;
    private static final int STATE_STICKERS = 4;
    private static final int STATE_AUDIO = 5;
    private static final int STATE_FX_U3D = 12;

    private final MyView view;

    private MediaDatabase2 data;

    private int exportWidth;
    private int exportHeight;

    /** Flags the editor screens set while they drive the view. */
    private boolean renderAllowed = true;
    private boolean refreshEnabled = true;
    private boolean needUpdate;
    private boolean timeUpdate = true;
    private boolean clipClicked;
    private int state;

    public ClipManager(Context context, MyView view, Handler handler) {
        this.view = view;
        if (view != null) {
            view.setTimeline(this);
        }
    }

    public MyView getPlayer() {
        return view;
    }

    // ------------------------------------------------------------------ the project

    /** Takes the project and builds the render data from it (the view is not rebuilt yet). */
    public void setMediaDatabase(MediaDatabase mediaDatabase) {
        data = mediaDatabase == null ? null : MediaDatabase2.fromMediaDatabase(mediaDatabase);
    }

    /** Takes the project again and rebuilds what it draws, keeping the play position. */
    public void reloadDatabase(MediaDatabase mediaDatabase) {
        apply(mediaDatabase, STATE_ALL, false);
    }

    public void updateClips(MediaDatabase mediaDatabase) {
        apply(mediaDatabase, 1, false);
    }

    /** Takes the project and rebuilds everything; the preview starts again from its beginning. */
    public void load(MediaDatabase mediaDatabase) {
        apply(mediaDatabase, STATE_ALL, true);
    }

    /** Music or sound changed: the audio is rebuilt. */
    public void updateSoundSettings(MediaDatabase mediaDatabase) {
        apply(mediaDatabase, STATE_AUDIO, false);
    }

    /** Stickers changed. */
    public void refreshEffects(MediaDatabase mediaDatabase) {
        apply(mediaDatabase, STATE_STICKERS, false);
    }

    /** One 3D effect (id) was changed or deleted; only it is rebuilt. */
    public void updateFx(MediaDatabase mediaDatabase, int id, boolean deleted) {
        setMediaDatabase(mediaDatabase);
        if (view != null && data != null) {
            view.resetMediaList(data, false, STATE_FX_U3D, id, deleted);
        }
    }

    private void apply(MediaDatabase mediaDatabase, int rebuildState, boolean resetPosition) {
        setMediaDatabase(mediaDatabase);
        rebuild(resetPosition, rebuildState);
    }

    // ------------------------------------------------------------------ rebuilding the view

    /**
     * Hands the render data to the view and rebuilds the parts of the given state in the
     * background; with {@code resetPosition} the preview starts again from its beginning.
     */
    public void rebuild(boolean resetPosition, int rebuildState) {
        if (view == null || data == null || !refreshEnabled) {
            return;
        }
        state = rebuildState;
        view.resetMediaList(data, resetPosition, rebuildState, true);
    }

    /** Rebuilds everything. */
    public void refresh() {
        rebuild(true, STATE_ALL);
    }

    /** Rebuilds with the theme; {@code inBackground} false builds on the calling thread. */
    public void reloadWithTheme(boolean resetPosition, int rebuildState, boolean inBackground) {
        if (view == null || data == null || !refreshEnabled) {
            return;
        }
        state = rebuildState;
        view.resetMediaList(data, resetPosition, rebuildState, inBackground);
    }

    /** A clip's filter or effect changed. */
    public void refreshClip(int clipIndex, boolean resetPosition) {
        rebuild(resetPosition, STATE_EFFECTS);
    }

    /** The user picked a clip in the storyboard: the preview goes to its start. */
    public void updateClip(int clipIndex, boolean seek) {
        if (seek && view != null) {
            view.seekToTime(getClipStartTime(clipIndex));
        }
    }

    // ------------------------------------------------------------------ export

    public void setExportSize(int width, int height) {
        exportWidth = width;
        exportHeight = height;
    }

    /** The canvas the themes draw on: the export size when one is set, else the view's output. */
    public int getCanvasSize(boolean width) {
        if (exportWidth > 0 && exportHeight > 0) {
            return width ? exportWidth : exportHeight;
        }
        return width ? MyView.outputWidth : MyView.outputHeight;
    }

    // ------------------------------------------------------------------ the timeline

    /** The render data (null before a project was set). */
    public MediaDatabase2 getRenderData() {
        return data;
    }

    public ClipManager getClipSet() {
        return this;
    }

    private ArrayList<MediaClipEntity> clips() {
        return data == null ? null : data.getClipList();
    }

    /**
     * The clip playing at {@code time} (s): the one whose [start, end) holds it, the last one after
     * the end, 0 before the start or without clips.
     */
    public int getClipIndexByTime(float time) {
        ArrayList<MediaClipEntity> list = clips();
        if (list == null || list.isEmpty()) {
            return 0;
        }
        for (int i = 0; i < list.size(); i++) {
            MediaClipEntity clip = list.get(i);
            if (time >= clip.gVideoClipStartTime && time < clip.gVideoClipEndTime) {
                return i;
            }
        }
        return time >= list.get(list.size() - 1).gVideoClipEndTime ? list.size() - 1 : 0;
    }

    /** Where a clip starts on the timeline (s); 0 for an index out of range. */
    public float getClipStartTime(int clipIndex) {
        MediaClipEntity clip = getClipAt(clipIndex);
        return clip == null ? 0 : clip.gVideoClipStartTime;
    }

    public MediaClipEntity getClipAt(int clipIndex) {
        ArrayList<MediaClipEntity> list = clips();
        if (list == null || clipIndex < 0 || clipIndex >= list.size()) {
            return null;
        }
        return list.get(clipIndex);
    }

    public MediaClipEntity getLastClip() {
        ArrayList<MediaClipEntity> list = clips();
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    // ------------------------------------------------------------------ screen flags

    public void setRenderAllowed(boolean allowed) {
        renderAllowed = allowed;
    }


    /** While false, rebuild requests are dropped (the screen batches its changes). */
    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setNeedUpdate(boolean update) {
        needUpdate = update;
    }


    public void setTimeUpdateFlag(boolean update) {
        timeUpdate = update;
    }


    public void setClipClickedFlag(boolean clicked) {
        clipClicked = clicked;
    }


    public void setState(int state) {
        this.state = state;
    }




}
