package hl.productor.fxlib;

import java.util.Vector;

/**
 * One animated shape of an effect file: its id in the file, the object id handed to the shader,
 * and its key-frame meshes in time order.
 */
public class SceneNode {
	public int id = 0;
	public int objectId = 0;
	public Vector<MeshBuffers> meshes = new Vector<MeshBuffers>();
}
