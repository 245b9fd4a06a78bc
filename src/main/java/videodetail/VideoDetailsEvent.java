package videodetail;

import model.MediaItem;

/**
 * Posted on greenrobot EventBus from the recording details: open the recording in the editor, or
 * play it in the list.
 */
public class VideoDetailsEvent {

    private final boolean openInEditor;
    private final MediaItem videoDetailsBean;

    public VideoDetailsEvent(boolean openInEditor, MediaItem videoDetailsBean) {
        this.openInEditor = openInEditor;
        this.videoDetailsBean = videoDetailsBean;
    }

    public boolean isOpenInEditor() {
        return openInEditor;
    }

    public MediaItem getVideoDetailsBean() {
        return videoDetailsBean;
    }
}
