package record;

/**
 * Posted on greenrobot EventBus when a screen recording starts (true) or ends (false), so the
 * home screen's record button shows the current state.
 */
public class UpdateRecordEvent {
    private final boolean recording;

    public UpdateRecordEvent(boolean recording) {
        this.recording = recording;
    }

    public boolean isRecording() {
        return recording;
    }
}
