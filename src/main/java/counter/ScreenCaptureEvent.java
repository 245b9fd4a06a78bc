package counter;

import com.obsavel.videoeditor.windowmanager.ImageDetail;

/**
 * Posted on greenrobot EventBus when a screenshot was taken: the saved image and whether saving
 * it succeeded.
 */
public class ScreenCaptureEvent {

    private final ImageDetail imageDetail;
    public final boolean isSuccess;

    public ScreenCaptureEvent(ImageDetail imageDetail, boolean isSuccess) {
        this.imageDetail = imageDetail;
        this.isSuccess = isSuccess;
    }

    public ImageDetail getImageDetail() {
        return imageDetail;
    }
}
