/*
 * Tells whether rendering serves a preview or produces output frames.
 */
package hl.productor.fxlib;

public enum RenderMode {
    Preview, Output;
}
