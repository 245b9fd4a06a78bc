package hl.productor.fxlib;

import android.opengl.GLES20;

/**
 * A textured quad centred on the view, width x height in normalised device units (2 x 2 covers
 * the whole viewport). Drawing feeds its corners to the bound program through the attribute
 * locations ShaderProgram fixes (1 position, 2 texture coordinate). A flipped quad turns the
 * picture upside down, for frames that are read back from GL.
 */
public class ScaleParams {
	MeshBuffers mesh = new MeshBuffers();

	public ScaleParams(float width, float height) {
		this(width, height, false);
	}

	public ScaleParams(float width, float height, boolean flipY) {
		float x = width / 2.0f;
		float y = height / 2.0f;
		float[] vertices = { -x, -y, 0, x, -y, 0, -x, y, 0, x, y, 0 };
		float[] texCoords = flipY ? new float[] { 0, 1, 1, 1, 0, 0, 1, 0 }
				: new float[] { 0, 0, 1, 0, 0, 1, 1, 1 };
		mesh.allocate(4);
		for (int i = 0; i < vertices.length; i++) {
			mesh.putVertex(i, vertices[i]);
		}
		for (int i = 0; i < texCoords.length; i++) {
			mesh.putTexCoord(i, texCoords[i]);
		}
	}

	/**
	 * Draws the quad with the program in use.
	 */
	public void draw() {
		mesh.vertexBuffer.position(0);
		mesh.texCoordBuffer.position(0);
		GLES20.glEnableVertexAttribArray(1);
		GLES20.glVertexAttribPointer(1, 3, GLES20.GL_FLOAT, false, 0, mesh.vertexBuffer);
		GLES20.glEnableVertexAttribArray(2);
		GLES20.glVertexAttribPointer(2, 2, GLES20.GL_FLOAT, false, 0, mesh.texCoordBuffer);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mesh.capacity);
		GLES20.glDisableVertexAttribArray(1);
		GLES20.glDisableVertexAttribArray(2);
	}
}
