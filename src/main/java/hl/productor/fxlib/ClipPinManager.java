package hl.productor.fxlib;

import java.util.ArrayList;

import com.obsavel.videoeditor.entity.MediaClipEntity;

/**
 * The media pins of the clips being rendered, one per clip, made on first request. imagePins
 * holds the picture pins whose bitmaps are loaded, oldest first, so their number can be limited.
 */
public class ClipPinManager {
	public ArrayList<MediaPin> imagePins = new ArrayList<MediaPin>();
	private final ArrayList<MediaPin> pins = new ArrayList<MediaPin>();

	/** The pin of clip, or null when it has none yet. */
	public synchronized MediaPin findPin(MediaClipEntity clip) {
		for (MediaPin pin : pins) {
			if (pin.clipInfo == clip) {
				return pin;
			}
		}
		return null;
	}

	/** The pin of clip, made with its own frame when it has none yet. */
	public synchronized MediaPin getPin(MediaClipEntity clip) {
		MediaPin pin = findPin(clip);
		if (pin != null || clip == null) {
			return pin;
		}
		pin = new MediaPin();
		pin.setClipInfo(clip);
		pin.setMediaType(clip.type);
		pin.setSourcePath(clip.path);
		pin.setRenderer(new FrameRenderer());
		pin.setRotation(clip.userChangeRotation, clip.userChangeRotation ? clip.userRotation : clip.rotation);
		pin.topLeftX = clip.topleftXLoc;
		pin.topLeftY = clip.topleftYLoc;
		pin.adjustWidth = clip.adjustWidth;
		pin.adjustHeight = clip.adjustHeight;
		pin.picWidth = clip.picWidth;
		pin.picHeight = clip.picHeight;
		pins.add(pin);
		return pin;
	}

	/** The pin drawing into renderer, or null. */
	public synchronized MediaPin getPinByRenderer(FrameRenderer renderer) {
		if (renderer == null) {
			return null;
		}
		for (MediaPin pin : pins) {
			if (pin.getRenderer() == renderer) {
				return pin;
			}
		}
		return null;
	}

	public synchronized int getPinCount() {
		return pins.size();
	}

	public synchronized MediaPin getPinAt(int index) {
		return pins.get(index);
	}

	public synchronized ArrayList<MediaPin> getPins() {
		return new ArrayList<MediaPin>(pins);
	}
}
