/*
 * Draws the input layers either as one full-screen quad or as a list of animated meshes whose
 * vertices are blended between keyframes. addShape registers SceneNodes and grows vertexCount to
 * the largest first-mesh size. allocBuffers must then size the shared position and
 * texture-coordinate buffers before any frame draws a shape. Each onProgress turns time into a
 * 0..1 progress value. For every node, fillBuffers writes the blended mesh into the shared
 * buffers, and drawShape hands them to GLES20 as vertex attributes 1 and 2. The fragment shader is
 * supplied through setSource.
 */
package app.effect;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.MeshBuffers;
import hl.productor.fxlib.SceneNode;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

public class PolylineRenderer extends BaseEffect {
	String source;



    /**
     * Nodes are drawn in the order they were added. While the list is empty, onProgress draws the
     * plain quad instead.
     */
    Vector<SceneNode> shapes;


    //标准尺寸的显示范围
    ScaleParams quad;

    ShaderProgram program;

    /**
     * Scratch buffers shared by every shape and overwritten per shape. They stay null until
     * allocBuffers runs.
     */
    FloatBuffer vertexBuffer;
    FloatBuffer texCoordBuffer;
    /**
     * Largest first-mesh capacity among the added nodes. allocBuffers uses it to size the scratch
     * buffers.
     */
    int vertexCount;

    public PolylineRenderer() {
        source = "";
        shapes = new Vector<SceneNode>();

        quad = new ScaleParams(2.0f, 2.0f);

        program = new ShaderProgram();

        vertexBuffer = null;
        texCoordBuffer = null;
        vertexCount = 0;
    }

    @Override
    protected void onProgress(float time) {
    	// Normalised progress, which is compared against mesh scales. For example, time 1.5 out of
    	// duration 3 gives 0.5.
    	float d=time/duration;
        program.beginDraw();
        program.setDuration(duration);
        program.setTime(time);
        program.bindTexture(0, layers[0]);
        program.bindTexture(1, layers[1]);

        if (shapes.size() <= 0) {
            quad.draw();
        } else {
            for (int i = 0, size = shapes.size(); i < size; ++i) {
            	SceneNode node = shapes.get(i);
            	// Each shape gets its own object id on the program before its vertices are filled
            	// and drawn.
            	program.setObjectId(node.objectId);
                drawShape(d,node);
            }
        }
        program.endDraw();
    }

    
    void drawShape(float time,SceneNode node) {
    	fillBuffers(time, node);

        // Attribute 1 reads 3 floats per vertex from the position buffer and attribute 2 reads 2
        // floats per vertex from the texture-coordinate buffer. Stride 0 means tightly packed,
        // exactly as fillBuffers writes them.
        GLES20.glEnableVertexAttribArray(1);
        GLES20.glEnableVertexAttribArray(2);

        GLES20.glVertexAttribPointer(1, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glVertexAttribPointer(2, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        // Draws as many vertices as the node's first mesh holds, grouped three per triangle.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, node.meshes.get(0).capacity);
    }

    public void allocBuffers() {
        // Allocates 4 bytes per float, with 3 floats per position and 2 per texture coordinate, in
        // native byte order for GL. For example, 100 vertices give 1200 and 800 bytes.
        vertexBuffer = ByteBuffer.allocateDirect(vertexCount * 3 * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer = ByteBuffer.allocateDirect(vertexCount * 2 * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    // Interpolates between the two meshes surrounding the given time
    void fillBuffers(float time, SceneNode node) {
    	// With a single mesh there is nothing to blend, so its data is copied unchanged whatever
    	// the time.
    	if (node.meshes.size() == 1) {
    		MeshBuffers meshLast = node.meshes.get(0);
            int capacity = meshLast.capacity;

            for (int i = 0; i < capacity; i++) {
                vertexBuffer.put(3 * i, meshLast.vertexBuffer.get(3 * i));
                vertexBuffer.put(3 * i + 1, meshLast.vertexBuffer.get(3 * i + 1));
                vertexBuffer.put(3 * i + 2, meshLast.vertexBuffer.get(3 * i + 2));
                texCoordBuffer.put(2 * i, meshLast.texCoordBuffer.get(2 * i));
                texCoordBuffer.put(2 * i + 1, meshLast.texCoordBuffer.get(2 * i + 1));
            }
    	} else {

	    	
	    	int size = node.meshes.size();
	    	
	        // Takes the first mesh, from index 1 onward, whose scale is at least time, and blends
	        // it with the mesh just before it. This relies on scales rising along the list. If no
	        // mesh qualifies, the buffers keep whatever they already held.
	        for (int i = 1; i < size; ++i) {
	            MeshBuffers mesh = node.meshes.get(i);
	            if (mesh.scale >= time) {
	                MeshBuffers meshLast = node.meshes.get(i - 1);
	
	                int capacity = meshLast.capacity;
	                float lastScale = meshLast.scale;
	                // alpha is where time falls between the two keyframes. With lastScale 0.2,
	                // scale 0.6 and time 0.3, alpha is 0.25, so each value is 75% of the earlier
	                // mesh plus 25% of the later one.
	                float alpha = (time - lastScale) / (mesh.scale - lastScale);
	
	                for (int j = 0; j < capacity; ++j) {
	                    vertexBuffer.put(3 * j, meshLast.vertexBuffer.get(3 * j) * (1 - alpha)
	                            + mesh.vertexBuffer.get(3 * j) * alpha);
	
	                    vertexBuffer.put(3 * j + 1, meshLast.vertexBuffer.get(3 * j + 1)
	                            * (1 - alpha) + mesh.vertexBuffer.get(3 * j + 1) * alpha);
	
	                    vertexBuffer.put(3 * j + 2, meshLast.vertexBuffer.get(3 * j + 2)
	                            * (1 - alpha) + mesh.vertexBuffer.get(3 * j + 2) * alpha);
	
	                    texCoordBuffer.put(2 * j, meshLast.texCoordBuffer.get(2 * j) * (1 - alpha)
	                            + mesh.texCoordBuffer.get(2 * j) * alpha);
	                    texCoordBuffer.put(2 * j + 1, meshLast.texCoordBuffer.get(2 * j + 1)
	                            * (1 - alpha) + mesh.texCoordBuffer.get(2 * j + 1) * alpha);
	                }
	                break;
	            }
	            
	            
	        }
    	}
    }



    /**
     * Returns the new number of shapes. A node with no meshes is not added, and the method returns
     * -1 instead.
     */
    public int addShape(SceneNode node) {
    	if(node.meshes.size()>0)
    	{
	        shapes.add(node);
	        vertexCount = Math.max(node.meshes.get(0).capacity, vertexCount);
	        return shapes.size();
    	}
        return -1;
    }

    @Override
    public void applyParams(String name, String value) {
    }

    public void setSource(String source) {
        this.source = source;
        // The given string becomes the program's fragment shader source.
        program.setFragmentSource(source);
    }
}
