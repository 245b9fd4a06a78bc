package app.entity;

import com.obsavel.videoeditor.entity.VolumeEntity;

/**
 * A volume range of the editor's audio mix (the project's VolumeEntity) as the mixer asks it:
 * a gradual change (fade in and out) needs a long range, a fade-out alone a medium one.
 */
public class FxVolumeEntity extends VolumeEntity {

    public boolean isGradual() {
        return isLongDuration();
    }

    public boolean isFadeOut() {
        return isMediumDuration();
    }
}
