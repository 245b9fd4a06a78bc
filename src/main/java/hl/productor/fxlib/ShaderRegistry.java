/*
 * A global list of programs to link on the GL thread; onDrawFrame calls linkAll every frame, which
 * links unlinked entries under the list's lock. Entries stay until clearShaders.
 */
package hl.productor.fxlib;

import java.util.Vector;

public class ShaderRegistry {
	static public Vector<Playable> shaders = new Vector<Playable>();
	
	static public int addShader(Playable shader){
		int ret;
		
		synchronized (shaders) {			
			shaders.add(shader);
			ret = shaders.size();
		}
		return ret;
	}

	// 链接尚未链接的着色器，返回本次链接的数量
	static public int linkAll(){
		int counter=0;
		synchronized (shaders) {
			int size = shaders.size();
			for(int i=0;i<size;i++){
				Playable shader = shaders.get(i);
				if(shader.isLinked()==false){
					shader.linkProgram();
					counter++;
				}
			}
		}
		return counter;
	}
	// 清空 shaders
	static public void clearShaders()
	{
		if(shaders!=null)
			shaders.clear();
	}
}
