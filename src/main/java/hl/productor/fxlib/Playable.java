package hl.productor.fxlib;

/**
 * Something the renderer keeps alive between frames: a shader program (linked on the GL thread
 * by ShaderRegistry), a media pin or a track. Each kind answers for the GPU side (linking), for
 * its picture (preview, readiness) and for its run (stop).
 */
public interface Playable {
	boolean isLinked();

	void linkProgram();

	void updatePreview();

	boolean isReady();

	void stop();

	boolean isStopped();
}
