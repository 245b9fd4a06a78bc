package com.obsavel.videoeditor.activity;

/**
 * Marks the listener EditorActivity keeps for its editing screen (its field editorCallback); no
 * member of it is called.
 */
public interface EditorCallback {
}
