/*
 * Builds a list of particle entities from a JSON config file and prepares the shader program and
 * particle texture used to draw them. produceParticles reads the file through particleProduce,
 * which expands each per-attribute JSON array according to its control flag using fillArrayFloat
 * or fillArrayInt, then appends one FxParticleEntity per index. renderPrepare builds the shader
 * once from the vertex and fragment file paths, then uploads the particle bitmap into
 * particleFrame while isModified is set. particleChange sets isModified again so the next
 * renderPrepare re-uploads. The static index counter is shared by every instance of the class.
 */
package org.dradelor.videoeditor.database;

import android.graphics.Bitmap;

import app.audiomix.FileManager;
import app.media.FileUtils2;

import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.ShaderProgram;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FxParticleGroup {
	/**
	 * Shared across all instances and never reset, so successive calls to the fixed-palette
	 * producer keep cycling colors and scales from where the last call stopped.
	 */
	static int index  = 0;
	/**
	 * Starts true so the first renderPrepare uploads the texture; it is cleared only after a
	 * successful upload.
	 */
	boolean isModified = true;
	/**
	 * Guards the shader block in renderPrepare so the source files are read and the program is
	 * built only once.
	 */
	boolean isShaderLoadSucceed = false;
	ShaderProgram particleShader ;
	Bitmap particleBitmap = null;
	FrameRenderer particleFrame = null;
	/**
	 * Holds a file path until renderPrepare replaces it with the file's source text.
	 */
	private String particleVS = "";
	private String particleFS = "";
	private String particlePath = "";
	String moveFactorDirectionControl = "";
	private Vector<FxParticleEntity> particles = new Vector<FxParticleEntity>();
	public String getMoveFactorDirectionControl() {
		return moveFactorDirectionControl;
	}
	public void setMoveFactorDirectionControl(String moveFactorDirectionControl) {
		this.moveFactorDirectionControl = moveFactorDirectionControl;
	}
	Mode mode = Mode.NONE;
	public static enum Mode{
		SINEUP,
		NONE,
	}
	public static enum Color{

	}
	
	/**
	 * Five-entry palette that the fixed-palette producer indexes with index modulo its length.
	 */
	int[][] color = {{255, 255, 0}, {254, 127, 127}, {166, 223, 28}, {223, 170, 28}, {213, 144, 255},};
	/**
	 * Seven entries against five colors, so the color and scale pairing only repeats every 35
	 * particles.
	 */
	float[] scale = {0.06f, 0.06f, 0.06f, 0.04f, 0.04f, 0.04f, 0.03f};
	
	/**
	 * The renderer is created up front, but the bitmap is loaded lazily in renderPrepare.
	 */
	public FxParticleGroup(String path) {
		particleFrame = new FrameRenderer();
		particlePath = path;
	}
	
	
	
	public String getParticleVS() {
		return particleVS;
	}



	public void setParticleVS(String particleVS) {
		this.particleVS = particleVS;
	}



	public String getParticleFS() {
		return particleFS;
	}



	public void setParticleFS(String particleFS) {
		this.particleFS = particleFS;
	}



	public String getParticlePath() {
		return particlePath;
	}



	public void setParticlePath(String particlePath) {
		this.particlePath = particlePath;
	}
	public FrameRenderer getParticleFrame() {
		return particleFrame;
	}
	public ShaderProgram getParticleShader() {
		return particleShader;
	}
	public Vector<FxParticleEntity> getParticles() {
		return particles;
	}
	
	
	/**
	 * particleProduce appends without clearing, so calling this twice accumulates both sets; the
	 * returned vector is the same one getParticles returns.
	 */
	public Vector<FxParticleEntity> produceParticles(String xmlPath){
		particleProduce(xmlPath);
		return particles;
	}
	public void sineupParticleProcess(float cycle){
	}
	public Mode getParticleMode(){
		return mode;
	}
	
	/**
	 * Places each particle uniformly in [0,1) on both axes and passes an initial vertical speed
	 * below 0.2 before setRandomSpeed is applied.
	 */
	private void SineUPParticleProduce(int numParticles,
			boolean needColor,float scaleRange1,float scaleRange2,
			float speedRange1X, float speedRange2X, float speedRange1Y, float speedRange2Y)
	{
		int max = numParticles;
		particles.clear();
		particles.clear();
		for (int i=0; i<max; ++i)
		{
			FxParticleEntity p;
			float posX = (float)Math.random();
			float posY = (float)Math.random();
			float speedY = (float)Math.random() * 0.2f;
			p = new FxParticleEntity(posX, posY, 0.0f, speedY, true);
			if(needColor){
				p.setRandomColor();
			}
			p.setRandomScale(scaleRange1,scaleRange2);
			p.setRandomSpeed(speedRange1X, speedRange2X, speedRange1Y, speedRange2Y);
			particles.add(p);
		}
	}
	
	    
	
	/**
	 * Always returns true, whether or not the shader was built or the texture uploaded.
	 */
	public boolean renderPrepare(){
		if(!isShaderLoadSucceed&&particleVS!=null&&!"".equals(particleVS)&&particleFS!=null&&!"".equals(particleFS)){
			// After these two reads the fields hold shader source rather than paths.
			particleVS = FileUtils2.readFileToString(particleVS);
			particleFS = FileUtils2.readFileToString(particleFS);
			particleShader = new ShaderProgram(particleVS, particleFS);
			particleShader.linkProgram();
			isShaderLoadSucceed = true;
		}
		if(isModified){
			if(particlePath!=null&&!"".equals(particlePath)){
				if(particleBitmap == null){
					// A bitmap left over from a failed upload is reused instead of being reloaded.
					particleBitmap = FileManager.loadBitmap(particlePath);
				}
				if(particleBitmap!=null){
					if(particleFrame.uploadBitmap(particleBitmap, false))
					{
						isModified = false;
						// The bitmap is released only after a successful upload; on failure it is
						// kept so the next call can retry.
						if(!particleBitmap.isRecycled()){
							particleBitmap.recycle();
							particleBitmap = null;
						}
					}
				}
			
			}
		}
		
		return true;
	}
	/**
	 * Only flags the texture for re-upload. value is compared by reference and is not stored, so
	 * particlePath is unchanged.
	 */
	public boolean particleChange(String value)
	{
		if(particlePath!=value){
			this.isModified = true;
		}
		return true;
	}
	
	
	
	
	private void SineUPParticleProduce(int numParticles,
			boolean needColor, boolean needScale,
			float speedRange1X, float speedRange2X, float speedRange1Y, float speedRange2Y)
	{
		int max = numParticles;
		particles.clear();
		particles.clear();
		for (int i=0; i<max; ++i)
		{
			FxParticleEntity p;
			float posY = (float)Math.random();
			float speedY = (float)Math.random() * 0.2f;
			// x is spread evenly across the width; with max = 5 the positions are 0, 0.25, 0.5,
			// 0.75 and 1.
			p = new FxParticleEntity(i / (float)(max - 1), posY, 0.0f, speedY, true);
			if(needColor){
				p.setColor(color[index%color.length]);
			}
			if(needScale){
				p.setScale(scale[index % scale.length]);
			}
			index++;
			p.setRandomSpeed(speedRange1X, speedRange2X, speedRange1Y, speedRange2Y);
			particles.add(p);
		}
	}
	
	/**
	 * A null file read adds nothing. Particles are added only after every array has parsed, so a
	 * JSONException leaves the list unchanged. A non-numeric "num" throws NumberFormatException,
	 * which is not caught here.
	 */
	private  void particleProduce(String xmlPath){
		
		String  jsonString=FileUtils2.readFileToString(xmlPath);
		
		if(jsonString!=null){
			
			try {
				JSONObject  jsonObject=new JSONObject(jsonString);
				String  num = jsonObject.getString("num");
				moveFactorDirectionControl = jsonObject.getString("moveFactorDirectionControl");
				int maxNum=Integer.parseInt(num);
				float[] xArray =fillArrayFloat(jsonObject,"positionXControl","positionX",maxNum);
				float[] yArray = fillArrayFloat(jsonObject,"positionYControl","positionY",maxNum);
				int[] colorArray = fillArrayInt(jsonObject,"colorControl","color",maxNum);
				float[] areaArray = fillArrayFloat(jsonObject,"areaControl","area",maxNum);
				float[] speedXArray = fillArrayFloat(jsonObject,"speedXControl","speedX",maxNum);
				float[] speedYArray = fillArrayFloat(jsonObject,"speedYControl","speedY",maxNum);
				float[] moveFactorSpeedArray = fillArrayFloat(jsonObject,"moveFactorSpeedControl","moveFactorSpeed",maxNum);
				// limit the particle count to the shortest array
				int max = maxNum;
				if(xArray.length < max){
					max = xArray.length;
				}
				if(yArray.length < max){
					max = yArray.length;
				}
				if(colorArray.length < max){
					max = colorArray.length;
				}
				if(areaArray.length < max){
					max = areaArray.length;
				}
				if(speedXArray.length < max){
					max = speedXArray.length;
				}
				if(speedYArray.length < max){
					max = speedYArray.length;
				}
				if(moveFactorSpeedArray.length < max){
					max = moveFactorSpeedArray.length;
				}
				// For example, num 10 with a positionX "array" of 6 values yields 6 particles.
				for (int i=0; i<max; ++i){
					FxParticleEntity p = new FxParticleEntity(xArray[i], yArray[i], speedXArray[i], speedYArray[i], true);
					p.setScale(areaArray[i]);
					p.setColor(colorArray[i]);
					p.moveFactor = moveFactorSpeedArray[i];
					particles.add(p);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * "array" and unknown flags return the raw values, whose length may differ from maxNum.
	 * "randomArea" draws maxNum values uniformly between the first two entries. "lineArray"
	 * produces maxNum steps of (second − first) / maxNum starting at 0; for example, [2, 6] with
	 * maxNum 4 gives 0, 1, 2, 3. Both generated modes need at least two entries.
	 */
	private float[] fillArrayFloat(JSONObject jsonObject, String controlFlag, String controlString, int maxNum) throws JSONException{


		JSONArray jsonArray = jsonObject.getJSONArray(controlString);

		float[] dataArray = new float[jsonArray.length()];
		for (int i=0; i< jsonArray.length(); i++) {
			dataArray[i] = (float) jsonArray.getDouble(i);
		}

		String  flag = jsonObject.getString(controlFlag);
		if("array".equals(flag)){
		}else if("randomArea".equals(flag)){
			float[] dataRandomAreaArray = new float[maxNum];
			for (int i=0; i<dataRandomAreaArray.length; i++){
				dataRandomAreaArray[i] = dataArray[0] + (float)Math.random() * (dataArray[1] - dataArray[0]);
			}
			dataArray = dataRandomAreaArray;
		}else if("lineArray".equals(flag)){
			float[] dataLineArrayArray = new float[maxNum];
			float detal =  (dataArray[1] - dataArray[0])/maxNum;
			for (int i=0; i<dataLineArrayArray.length; i++){
				dataLineArrayArray[i] = detal * i;
			}
			dataArray = dataLineArrayArray;
		}

		return dataArray;
	}
	private int[] fillArrayInt(JSONObject jsonObject, String controlFlag, String controlString, int maxNum) throws JSONException{


		JSONArray jsonArray = jsonObject.getJSONArray(controlString);

		int[] dataArray = new int[jsonArray.length()];
		for (int i=0; i< jsonArray.length(); i++) {
			// Each entry is parsed as a hexadecimal string, so "ff0000" becomes 16711680.
			dataArray[i] = Integer.parseInt(jsonArray.getString(i), 16);
		}

		// The flag key must exist or a JSONException is thrown, but every branch returns the raw
		// values.
		String  flag = jsonObject.getString(controlFlag);
		if("array".equals(flag)){
		}else if("randomArea".equals(flag)){
			// randomArea is not supported for integer arrays, so the raw values are kept
			return dataArray;
		}

		return dataArray;
	}


}
