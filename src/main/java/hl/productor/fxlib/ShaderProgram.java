/*
 * Wraps one GLSL ES 1.00 program built from a shared header of attributes and uniforms plus a
 * body, which by default is a textured quad that can rotate its texture coordinates. Drawing runs
 * in order: beginDraw makes the program current and fills the projection and target-size uniforms,
 * the texture and uniform setters follow, and endDraw unbinds the program. Each setter looks up
 * its uniform by name on every call and does nothing when the uniform is not active. stop and the
 * source setters delete the program, which leaves it for the registry to rebuild.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;

import com.obsavel.videoeditor.tool.Logger;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * GLES 2.0 program that registers itself with ShaderRegistry on construction. It is linked lazily
 * on the GL thread by ShaderRegistry.linkAll.
 */
public class ShaderProgram implements Playable {
	static String TAG = "HLShader";
	/**
	 * The two-argument constructor prepends this to custom bodies, so those bodies must not
	 * redeclare these names; GLSL rejects duplicate declarations.
	 */
	static String defaultVertexSource = "#version 100\n"+
							   "precision mediump float;\n"+
							   "attribute vec3 hlv_position;\n"+
							   "attribute vec2 hlv_texcoord;\n"+
							   "uniform mat4 projectionMat;\n"+
							   "uniform float time;\n"+
							   "uniform float duration;\n"+
							   "uniform vec2 target_fix;\n"+
							   "uniform vec2 hl_target_size;"+
							   //当前渲染目标尺寸，以像素为单位
							   "varying vec2 hlf_texcoord;\n" ;
	static String defaultFragmentSource = "#version 100\n"+
								 "precision mediump float;\n"+
								 "varying vec2 hlf_texcoord;\n"+ //must same as defaultVertexSource above
								 "uniform sampler2D hl_images[4];\n"+
							   	 "uniform float time;\n"+
							   	 "uniform float duration;\n"+
							   	 "uniform vec2 hl_target_size;"+
							   	 "uniform vec2 target_fix;\n";	   	 
	int program = -1;
	int vertexShader = -1;
	int fragmentShader = -1;
	/**
	 * Texture coordinates are scaled by target_fix, and a rotate of 90 maps (u,v) to (1-v,u): with
	 * target_fix (1,1), corner (0,0) samples (1,0) and (1,0) samples (1,1).
	 */
	String vertexSource = defaultVertexSource+
						"uniform float rotate;\n"+
						"void main(){\n"+
						"vec4 pos=vec4(hlv_position.xyz,1);\n"+
						"pos.z*=0.001;\n"+
						"float uvx=hlv_texcoord.x*target_fix.x;\n"+
						"float uvy=hlv_texcoord.y*target_fix.y;\n"+
						"gl_Position=pos;\n"+
						"if(rotate==90.0){\n"+
						"hlf_texcoord=vec2(1.0-uvy,uvx);\n"+
						"}\n"+
						"else{\n"+
						"hlf_texcoord=vec2(uvx,uvy);\n"+
						"}\n"+
						"}\n";
	String fragmentSource = defaultFragmentSource+
			"void main(){\n"+
			"vec2 uv=hlf_texcoord;\n"+
			"gl_FragColor=texture2D(hl_images[0],uv);\n"+
			"}\n";

	/**
	 * Index i names both texture unit GL_TEXTURE0+i and its sampler uniform.
	 */
	String[] textureUniformNames = new String[] { "hl_images[0]",
			"hl_images[1]", "hl_images[2]", "hl_images[3]", "hl_images[4]",
			"hl_images[5]", "hl_images[6]", "hl_images[7]", "hl_images[8]",
			"hl_images[9]" };
	
	public ShaderProgram(){
		ShaderRegistry.addShader(this);
	}
	
	/**
	 * A compile failure is only logged; the handle is still returned, and the failure shows up as
	 * a failed link.
	 */
	private int compileShader(int type, String source){		
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		IntBuffer param = ByteBuffer.allocateDirect(4).asIntBuffer();
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, param);
		if (param.get(0) == GLES20.GL_FALSE) {
			String msg = GLES20.glGetShaderInfoLog(shader);
			Logger.info(TAG, msg);
		}		
		return shader;		
	}

	/**
	 * Fixed slots 1 and 2 let vertex data bind to those indices without querying the program.
	 */
	private void bindAttributeLocations(){
		GLES20.glBindAttribLocation(program, 1, "hlv_position");
		GLES20.glBindAttribLocation(program, 2, "hlv_texcoord");		
	}
	
	@Override
	public void linkProgram() {
		// program > 0 means linked. A failed link resets it to -1, so linkAll tries again every
		// frame.
		if(program>0){
			return;
		}
		
		program = GLES20.glCreateProgram();
		
		bindAttributeLocations(); // Attributes Mapping must run before linking
		
		vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);			
		GLES20.glLinkProgram(program);	
		
		IntBuffer param = ByteBuffer.allocateDirect(4).asIntBuffer();
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, param);
		
		// Deleting attached shaders only flags them; GL frees them when the program is deleted.
		GLES20.glDeleteShader(vertexShader);
		GLES20.glDeleteShader(fragmentShader);
		int r = param.get(0);
		if(param.get(0)==GLES20.GL_FALSE){
			String msg = GLES20.glGetProgramInfoLog(program);
			GLES20.glDeleteProgram(program);
			Logger.info(TAG, msg);	
			program = -1;
		}
	}
	
	@Override
	public boolean isLinked() {
		return program>0;
	}

	/**
	 * updatePreview only links, and isReady, isLinked and isStopped all read the same program
	 * handle.
	 */
	@Override
	public void updatePreview() {
		linkProgram();
	}

	@Override
	public boolean isReady() {
		return isLinked();
	}

	/**
	 * Deletes the program; the next ShaderRegistry.linkAll links it again.
	 */
	@Override
	public void stop() {
		if (program > 0) {
			GLES20.glDeleteProgram(program);
		}
		program = -1;
	}

	@Override
	public boolean isStopped() {
		return program <= 0;
	}

	/**
	 * This must precede the setters, because glUniform calls apply to the program made current
	 * here.
	 */
	public void beginDraw() {
		GLES20.glUseProgram(program);
		setProjectionMatrix();
		// Indices 2 and 3 of GL_VIEWPORT give hl_target_size, e.g. (1080, 1920) for a 1080x1920
		// viewport; target_fix takes GlInfo's viewport size instead.
		IntBuffer viewport = IntBuffer.allocate(16);
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport);
		setVec2Uniform("target_fix",GlInfo.viewportWidth,GlInfo.viewportHeight);
		int vw = viewport.get(2);
		int vh = viewport.get(3);
		
		int loc = GLES20.glGetUniformLocation(program, "hl_target_size");
		if(loc<0){
			return;
		}
		GLES20.glUniform2f(loc, (float)vw, (float)vh);
	}

	/**
	 * Unbinding keeps later GL calls from writing uniforms into this program.
	 */
	public void endDraw() {
		GLES20.glUseProgram(0);
	}
	
	public void setDuration(float duration){
		int loc = GLES20.glGetUniformLocation(program, "duration");
		if(loc<0){
			return;
		}
		GLES20.glUniform1f(loc, duration);
	}
	
	public void setFloatUniform(String name, float value){
		int loc = GLES20.glGetUniformLocation(program, name);
		if(loc<0){
			return;
		}
		GLES20.glUniform1f(loc, value);
	}
	
	public void setVec2Uniform(String name, float vx,float vy){
		int loc = GLES20.glGetUniformLocation(program, name);
		if(loc<0){
			return;
		}
		GLES20.glUniform2f(loc, vx,vy);		
	}
	
	public void setVec3Uniform(String name, float vx,float vy,float vz){
		int loc = GLES20.glGetUniformLocation(program, name);
		if(loc<0){
			return;
		}
		GLES20.glUniform3f(loc, vx,vy,vz);		
	}	
	
	/**
	 * Ids that are not texture objects are ignored. Example: index 2 binds GL_TEXTURE2 and sets
	 * hl_images[2] to 2.
	 */
	public void bindTextureUnit(int index, int texture){
		if(!GLES20.glIsTexture(texture)){
			return;
		}
		String name = textureUniformNames[index];

		int loc = GLES20.glGetUniformLocation(program, name);
		if(loc<0){
			return;
		}
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0+index);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glUniform1i(loc, index);
	}	
	
	/**
	 * Takes the texture id from the FrameRenderer and skips only a null object.
	 */
	public void bindTexture(int index, FrameRenderer texobject){
		if(texobject==null){
			return;
		}
		String name = textureUniformNames[index];
		
		int loc = GLES20.glGetUniformLocation(program, name);
		if(loc<0){
			return;
		}
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0+index);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texobject.getTextureId());
		GLES20.glUniform1i(loc, index);
	}

	public void setIntUniform(String name, int value){
		int loc = GLES20.glGetUniformLocation(program, name);
		if(loc<0){
			return;
		}
		GLES20.glUniform1i(loc, value);
	}	
	
	public void setMatrixUniform(String name, float[] matrix){
		int loc = GLES20.glGetUniformLocation(program, name);
		if(loc<0){
			return;
		}
		GLES20.glUniformMatrix4fv(loc, 1, false, matrix,0);
	}

	public void setObjectId(int objectId){
		int loc = GLES20.glGetUniformLocation(program, "object_id");
		if(loc<0){
			return;
		}
		GLES20.glUniform1i(loc, objectId);
	}
	public void setTime(float time){
		int loc = GLES20.glGetUniformLocation(program, "time");
		if(loc<0){			
			return;
		}
		GLES20.glUniform1f(loc, time);
	}
	
	/**
	 * The uploaded matrix is the identity. GL ignores a uniform call with location -1.
	 */
	public void setProjectionMatrix(){
		int loc = GLES20.glGetUniformLocation(program, "projectionMat");
		float[] matrix = new float[16];
		matrix[0] = 1;
		matrix[5] = 1;
		matrix[10] = -0.001f;
		matrix[11] = 0;
		matrix[10] = 1;
		matrix[15] = 1;
		GLES20.glUniformMatrix4fv(loc, 1, false, matrix, 0);
	}
	
	/**
	 * Marking the program unlinked makes linkAll rebuild it from the new source on the next
	 * frame.
	 */
	public void setFragmentSource(String source){
		fragmentSource = source;
		stop();
	}
	
	/**
	 * Takes the full source, header included, unlike the two-argument constructor.
	 */
	public void setVertexSource(String source){
		vertexSource = source;
		stop();
	}
	
	/**
	 * An empty string keeps that stage's built-in default; any other text is appended to the
	 * shared header. Registration happens only after both sources are final.
	 */
	public ShaderProgram(String vertexSource, String fragmentSource){		
		if("".equals(vertexSource))	{
		}else{
			this.vertexSource = this.defaultVertexSource +
								vertexSource;
		}
		
		if("".equals(fragmentSource)){		
		}else{
			this.fragmentSource = this.defaultFragmentSource + 
								  fragmentSource;
		}
		ShaderRegistry.addShader(this);
	}
}
