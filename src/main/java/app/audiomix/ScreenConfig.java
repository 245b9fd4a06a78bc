package app.audiomix;

/**
 * Size of the editor's preview view that the effects lay themselves out in. Without one (after
 * reset) the effects use the output video size.
 */
public class ScreenConfig {

    public static void setScreenSize(int width, int height) {
        FxManager.setScreenSize(width, height);
    }

    public static void reset() {
        FxManager.setScreenSize(0, 0);
    }
}
