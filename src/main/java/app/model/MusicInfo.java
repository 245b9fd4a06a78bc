package app.model;

import com.obsavel.videoeditor.entity.MusicEntity;

/**
 * A track of the music lists and of the music history: the project's MusicEntity under the name
 * its music screens use.
 */
public class MusicInfo extends MusicEntity {
}
