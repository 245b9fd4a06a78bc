package counter;

/**
 * Posted on greenrobot EventBus when the watermark setting or the custom watermark changes; the settings pages refresh their watermark state.
 */
public class WatermarkChangedEvent {
}
