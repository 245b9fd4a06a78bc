package hl.productor.fxlib;

/**
 * Callbacks of FxRenderer around every frame it draws: once the GL surface exists, before the
 * frame (to set up the nodes for time) and after it (to read the frame back or pace playback).
 */
public interface RenderProcess {
	void onRenderReady();

	void beginRender(float time);

	void endRender(float time);
}
