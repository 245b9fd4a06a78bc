package org.dradelor.videoeditor.database;

/**
 * Motion of a picture-in-picture clip.
 */
public enum AnimationFormat {
    ANIMATION_NONE
}
