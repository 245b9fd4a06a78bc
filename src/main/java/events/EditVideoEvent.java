package events;

import model.MediaItem;

/**
 * Posted on greenrobot EventBus when a recording should be opened for editing (after the edit
 * interstitial closed, or at once when none is shown).
 */
public class EditVideoEvent {

    private final boolean active;
    private final MediaItem item;

    public EditVideoEvent(boolean active, MediaItem item) {
        this.active = active;
        this.item = item;
    }

    public boolean isActive() {
        return active;
    }

    public MediaItem getItem() {
        return item;
    }
}
