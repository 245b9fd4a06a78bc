package org.dradelor.videoeditor.database;

import java.io.Serializable;

/**
 * The transition that leads into a clip: the transition material id, its position in the
 * transition list, and for effectMode 1 the path of a 3D transition material.
 */
public class FxTransEntityNew implements Serializable {
    private static final long serialVersionUID = 1L;
    public int transId = -1;
    public int index = -1;
    public int effectMode = 0;
    public String effectPath = null;
    public float duration = 1.0f;
}
