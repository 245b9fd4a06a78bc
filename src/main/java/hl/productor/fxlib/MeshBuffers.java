/*
 * Holds direct float buffers in native byte order for mesh vertex positions (three floats per
 * point) and texture coordinates (two per point). allocate sizes them, and the put methods write
 * by absolute index.
 */
package hl.productor.fxlib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 对顶点坐标和纹理坐标进行缓存处理
 */
public class MeshBuffers {
	public float scale = 0.0f;
	public FloatBuffer vertexBuffer = null, texCoordBuffer = null;
	public int capacity = 0;
	
	
	public MeshBuffers() {
	}
	
	
	/**
	 *缓存分配
	 *分配给每一个点坐标(x,y,z)空间(*3*4);以及每一个纹理坐标(s,t)(*2*4)
	 */
	public void allocate(int count) {
		// For example, 4 points take 48 bytes of vertices and 32 bytes of texture coordinates.
		ByteBuffer vbb = ByteBuffer.allocateDirect(count * 3 * 4);
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		vbb = ByteBuffer.allocateDirect(count * 2 * 4);
		vbb.order(ByteOrder.nativeOrder());
		texCoordBuffer = vbb.asFloatBuffer();
		capacity = count;
	}
	
	public void putTexCoord(int index, float data) {
		texCoordBuffer.put(index, data);
	}
	public void putVertex(int index, float data) {
		vertexBuffer.put(index, data);
	}
}
