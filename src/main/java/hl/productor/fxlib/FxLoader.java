/*
 * Reads an effect description from an Android raw resource and builds a PolylineRenderer from it.
 * The text is read line by line: a version line comes first, then blocks that open with "Name<<<"
 * and close with ">>>Name". Nested readers handle these blocks, each reading the shared stream up
 * to its own closing marker. A pixel shader block becomes the renderer's source, and each scene
 * node with its meshes is added as a shape.
 */
package hl.productor.fxlib;

import android.content.Context;
import android.content.res.Resources;

import app.effect.PolylineRenderer;
import app.imageutil.StreamUtils;
import com.obsavel.videoeditor.tool.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
从raw资源中加载Fx数据：像素着色器与场景网格

*/
public class FxLoader {
	public static String TAG = "FxLoader";

	/**
	 * Takes the third whitespace-separated token as the version, so a header like "a b 100" gives
	 * 100; fewer than three tokens gives -1.
	 */
	int parseVersion(String line){
		String[] s = line.split("\\s+");
		if(s.length < 3) 
			return -1;
		else
			return Integer.parseInt(s[2]);
	}

	/**
	 * Reads one byte at a time and casts each byte to a char, so only single-byte text comes
	 * through unchanged. A line ending in '\n' is trimmed, which also drops a '\r'. A last line
	 * with no newline is returned untrimmed, and null comes back only when the stream is already
	 * at its end.
	 */
	String readLine(InputStream inputStream) throws IOException{
		int data = inputStream.read();
		if(data < 0) return null;
		String ret = "";
		while(data >= 0){
			char c = (char)data;
			if(c == '\n')
				return ret.trim();
			ret = ret + c;
			data = inputStream.read();
		}
		return ret;
	}

	public PolylineRenderer loadFx(Context context, int resFx){
		PolylineRenderer fx = new PolylineRenderer();
		InputStream inputStream = null;
		try{
		    inputStream = context.getResources().openRawResource(resFx);
		    String line = readLine(inputStream);
		    int version = parseVersion(line);
		    // Only versions 0 to 100 are accepted; anything else returns null without allocating
		    // buffers.
		    if(version < 0 || version > 100){
		    	Logger.info(TAG, "Fx file version is not match(100).");
		    	return null;
		    }
		    // The version line itself is also tested against the markers. Each section reader
		    // consumes through its closing marker, so scanning resumes after the section.
		    while(line != null){
		    	if("PixelShader<<<".equalsIgnoreCase(line))
		    		readPixelShader(inputStream, fx);
		    	if("Scene<<<".equalsIgnoreCase(line))
		    		readScene(inputStream, fx);
		    	line = readLine(inputStream);
		    }
		}catch(Resources.NotFoundException e) {
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			StreamUtils.closeQuietly(inputStream);
		}
		fx.allocBuffers();
		return fx;
	}
	
	MeshBuffers readMesh(InputStream inputStream) throws IOException{
		MeshBuffers mesh = new MeshBuffers();
		String line = readLine(inputStream);
		new SceneNode();
		int num;
		while(!">>>Mesh".equalsIgnoreCase(line)){
			String[] s = line.split("\\s+");
			if(s.length >= 2) {
		    	if("Time:".equalsIgnoreCase(s[0])){
		    		mesh.scale = Float.parseFloat(s[1]);
		    	}
		    	if("Number_Vertex:".equalsIgnoreCase(s[0])){
		    		mesh.allocate(Integer.parseInt(s[1]));
		    	}
			}
	    	// Vertex lines need exactly three tokens. num is a flat float index, so vertex k fills
	    	// slots 3k to 3k+2.
	    	if("Vertex_List<<<".equalsIgnoreCase(line)){
	    		line = readLine(inputStream);
	    		num = 0;
	    		while(!">>>Vertex_List".equalsIgnoreCase(line)){
	    			String[] v = line.split("\\s+");
	    			if(v.length == 3) {
	    				mesh.putVertex(num++, Float.parseFloat(v[0]));
	    				mesh.putVertex(num++, Float.parseFloat(v[1]));
	    				mesh.putVertex(num++, Float.parseFloat(v[2]));
	    			}
	    			line = readLine(inputStream);
	    		}
	    	}
	    	// UV lines need exactly two tokens, so pair k fills texture-coordinate slots 2k and
	    	// 2k+1.
	    	if("UV_List<<<".equalsIgnoreCase(line)){
    			String[] uv;
    			line = readLine(inputStream);
    			num = 0;
    			while(!">>>UV_List".equalsIgnoreCase(line))
    			{
    				uv = line.split("\\s+");
    				if(uv.length == 2)
    				{
    					mesh.putTexCoord(num++, Float.parseFloat(uv[0]));
    					mesh.putTexCoord(num++, Float.parseFloat(uv[1]));
    				}
    				line = readLine(inputStream);
    			}
	    	}
	    	line = readLine(inputStream);
		}
		return mesh;
	}
	
	SceneNode readNode(InputStream inputStream) throws IOException{
		String line = readLine(inputStream);
		SceneNode node = new SceneNode();
		while(!">>>Node".equalsIgnoreCase(line)){
			String[] s = line.split("\\s+");
			if(s.length >= 2)
			{
		    	if("Name:".equalsIgnoreCase(s[0])){
		    		String name = s[1];
		    	}
		    	if("ID:".equalsIgnoreCase(s[0])){
		    		node.id = Integer.parseInt(s[1]);
		    	}
			}
	    	if("Mesh<<<".equalsIgnoreCase(line)){
	    		MeshBuffers mesh = readMesh(inputStream);
	    		if(mesh != null) node.meshes.add(mesh);
	    	}
	    	line = readLine(inputStream);
		}
		return node;
	}
	
	void readScene(InputStream inputStream, PolylineRenderer fx) throws IOException{
		String line = readLine(inputStream);
		while(!">>>Scene".equalsIgnoreCase(line)){
	    	if("Node<<<".equalsIgnoreCase(line)){
	    		SceneNode node = readNode(inputStream);
	    		if(node != null) fx.addShape(node);
	    	}
	    	line = readLine(inputStream);
		}
	}
	
	void readPixelShader(InputStream inputStream, PolylineRenderer fx) throws IOException{
		String line = readLine(inputStream);
		String shaderSource = "";
		while(!">>>PixelShader".equalsIgnoreCase(line)){
			// readLine trims each line, so shader lines lose their indentation but are rejoined
			// with newlines.
			shaderSource += line;
			shaderSource += "\n";
			line = readLine(inputStream);
		}
		fx.setSource(shaderSource);
	}
}
