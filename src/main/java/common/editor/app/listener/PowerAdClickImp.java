package common.editor.app.listener;

/**
 * The lock-screen ad screen as the power-install ad loaders know it: they hand the loaded ad to
 * it (the screen is PowerContScreenStatusAdActivity).
 */
public interface PowerAdClickImp {
}
