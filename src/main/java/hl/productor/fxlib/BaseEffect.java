/*
 * Abstract base for effects driven by progress: subclasses parse named string parameters and react
 * in onProgress, while this class keeps timing and layers.
 */
package hl.productor.fxlib;

public abstract class BaseEffect {
	protected float startTime = 0, duration = 0;
	protected static int MAX_LAYERS = 8;
	protected FrameRenderer[] layers = new FrameRenderer[MAX_LAYERS];

	public abstract void applyParams(String paramName, String paramValue);

	protected abstract void onProgress(float progress);

	public void setProgress(float progress) {
		onProgress(progress);
	}

	public void setDuration(float newDuration) {
		duration = newDuration;
	}

	public void setLayer(int index, FrameRenderer layer) {
		// An out-of-range index, such as 8 or -1, falls back to slot 0 and overwrites that layer.
		if (index < 0 || index >= MAX_LAYERS)
			index = 0;
		layers[index] = layer;
	}

	public void setStartTime(float newStartTime) {
		startTime = newStartTime;
	}
}
