package gifevent;

/**
 * Posted on greenrobot EventBus after a GIF was saved, so GIF lists reload.
 */
public class GifListRefreshEvent {
}
