/*
 * Renders a text caption by drawing it with Android Canvas into an offscreen bitmap, uploading
 * that bitmap as a texture and drawing it with a blended shader. applyParams stores each setting
 * and raises dirty when one changes. onProgress takes the position from move keyframes or the
 * fixed position, and redraws the bitmap through renderText when dirty or when the position has
 * moved. It then uploads the bitmap via updateTexture, sets the shader uniforms and draws. dirty
 * means the bitmap or texture is stale and is cleared only by a successful upload; release
 * recycles the bitmap, and renderText recreates it on next use.
 */
package app.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.text.TextPaint;
import android.text.TextUtils;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ConfigTextActivity;
import com.obsavel.videoeditor.activity.EditorActivity;

import editor.render.MyView;
import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

/**
 * 文字FX
 */

public class TextOverlayFx extends BaseEffect {


	Bitmap bitmap = null;
	Canvas canvas = null;
	String title = "";
	int width;
	int height;
	FrameRenderer texture = null;
	ScaleParams grid = null;
	ShaderProgram shader = null;
	boolean dirty = false;
	int color = 0;
	int definition = 256;
	String fontType = "0";
	float texWidth = 0;
	float texHeight = 0;
	float textSize = 0.5f;
	float textPosX = 0;
	float textPosY = 0;
	float rotation = 0;
	float scale = 0;
	float speedX = 0;
	float speedY = 0;

	int textHeight = 0;

	float fontSize = 50;
	int isFadeShow = 0;//滤镜淡入淡出 默认值为0
	float textStartTime = 0;
	String textMoveStr;//字幕移动关键帧字符串
	float[][] moveKeyframes = null;
	float anchorX;//锚点x
	float anchorY;//锚点y
	int mirrorType = 0;//字幕镜像类型
	boolean isBold = false;
	boolean isShadow = false;
	boolean isSkew = false;
	int textAlpha = 255;//透明度
	int textAlign = 0;//对齐方式
	
	/**
	 * Instantiates a new text fx.
	 * 新建一个文字FX
	 * @param width the width
	 * @param height the height
	 */
	public TextOverlayFx(int width,int height)
	{
		this.width = width;
		this.height = height;
		// The size falls back in order to the editor output size, the view output size, the config
		// GL view size and finally a square of the screen width. Each step is tried only while
		// either dimension is still zero or negative.
		if(this.width <= 0 || this.height <= 0){
			this.width = EditorActivity.outputWidth;
			this.height = EditorActivity.outputHeight;
		}
		if(this.width <= 0 || this.height <= 0){
			this.width = MyView.outputWidth;
			this.height = MyView.outputHeight;
		}
		if(this.width <= 0 || this.height <= 0){
			this.width = ConfigTextActivity.glViewWidth;
			this.height = ConfigTextActivity.glViewHeight;
		}
		if(this.width <= 0 || this.height <= 0){
			this.height = this.width = VideoEditorApplication.screenWidth;
		}

		bitmap = Bitmap.createBitmap(this.width,this.height,Bitmap.Config.ARGB_8888);
		grid = new ScaleParams(2.0f, 2.0f);
		// In the vertex stage, with isFadeEnable nonzero, fadeAlpha ramps from 0 to 1 over
		// fade_time at the start and back down over the last fade_time. For fade_time 1 and
		// duration 5, times 0.5 and 4.5 both give 0.5. The output position shifts by speed times
		// time. The fragment stage multiplies texture alpha by fadeAlpha, and with smode 1 it
		// replaces the colour with cr, cg, cb.
		shader = new ShaderProgram(
				"uniform float speedx;\n"+
				"uniform float speedy;\n"+
				"uniform float fade_time;\n" +
				"uniform float tw;\n" +
				"uniform float th;"+
				"uniform float tsize;\n"+
				"uniform float rot;\n"+
				"uniform vec2 text_pos;\n"+
				"varying vec2 textUV;\n"+
				"varying float fadeAlpha;\n"+ //淡入淡出
				"vec2 rotate(vec2 pos,float r){\n"+
				"vec2 tuv=vec2(0,0);\n"+
				"float cs=cos(r);\n"+
				"float si=sin(r);\n"+
				"   tuv.x=pos.x*cs-pos.y*si;\n"+
				"   tuv.y=pos.x*si+pos.y*cs;\n"+
				"return tuv;\n"+
				"}\n"+
				"uniform int isFadeEnable;\n" +
				"void main(){\n"+
				"   fadeAlpha = 1.0;\n" +
				"   if(isFadeEnable != 0){\n" +
				"      if(time < fade_time){\n" +
				"          fadeAlpha = time / fade_time;\n" +
				"      }else if(time > duration - fade_time){\n" +
				"          fadeAlpha = (duration - time) / fade_time;\n" +
				"      }\n" +
				"   }\n" +
				"   vec4 pos=vec4(hlv_position.xyz,1.0);\n" +
				"   pos.z*=0.001;\n" +
				"   float uvx=hlv_texcoord.x*target_fix.x;\n" +
				"   float uvy=hlv_texcoord.y*target_fix.y;\n" +
				"   pos.x*=hl_target_size.x*tsize;\n" +
				"   pos.y*=hl_target_size.y*tsize*th/tw;\n" +
				"   pos.xy=rotate(pos.xy,rot);"+
				"pos.x/=hl_target_size.x;\n" +
				"   pos.y/=hl_target_size.y;\n" +
				"   pos.xy+=text_pos;\n" +
				"   gl_Position=vec4(hlv_position.xyz,1.0) + vec4(speedx * time, speedy * time, 0.0, 0.0);\n"+
				"   hlf_texcoord=vec2(uvx,uvy);\n"+
				"   uvx=hlv_texcoord.x*tw;\n" +
				"   uvy=(1.0-hlv_texcoord.y)*th;\n"+
				"   textUV=vec2(hlv_texcoord.x,1.0-hlv_texcoord.y);\n" +
				"}\n",
				"varying vec2 textUV;\n"+
				"varying float fadeAlpha;\n"+
				"uniform int smode;"+
				"uniform float cr;"+
				"uniform float cb;"+
				"uniform float cg;" +
				"void main(){\n" +
				"vec4 c2=texture2D(hl_images[0],textUV);\n"+
				"if(smode==1){c2=vec4(cr,cg,cb,c2.w * fadeAlpha);gl_FragColor=c2;}\n"+
				"else{c2=vec4(c2.x,c2.y,c2.z,c2.w * fadeAlpha);gl_FragColor=c2;}\n"+
				"}\n");
		new ShaderProgram();
		canvas = new Canvas(bitmap);
		canvas.drawColor(Color.TRANSPARENT);
		texture = new FrameRenderer();
		// The text texture also occupies slot 1 of the effect's layers.
		layers[1] = texture;
	}
	
	/**
	 * Each row is read as start time, end time, x, y. Before the first row's start it returns the
	 * first row, and at or after the last row's end it returns the last row. Otherwise it returns
	 * the first row whose end is later than time, and it returns null when there are no rows. With
	 * rows 0_2_… and 2_5_…, time 3 selects the second row.
	 */
	private float[] findMoveKeyframe(float time){
		if(moveKeyframes != null && moveKeyframes.length > 0){
			if (time <= moveKeyframes[0][0]) {//早于第一组动画开始时间
				return moveKeyframes[0];
			}else if (time >= moveKeyframes[moveKeyframes.length - 1][1]){//晚于最后一组动画结束时间
				return moveKeyframes[moveKeyframes.length - 1];
			}else {
				for (int i = 0; i < moveKeyframes.length; i++) {
					if (time >= moveKeyframes[0][0]/*第一组动画开始时间*/
							&& time < moveKeyframes[i][1]){
						return moveKeyframes[i];
					}
				}
			}
		}
		return null;
	}


	@Override
	protected void onProgress(float time) {
		float tPosX = textPosX;
		float tPosY = textPosY;
		// Keyframes are looked up at textStartTime plus the frame time, while the shader below
		// gets the frame time alone.
		float[] kfArr = findMoveKeyframe(textStartTime + time);
		if(kfArr != null){
			tPosX = kfArr[2];
			tPosY = kfArr[3];
		}
		// The bitmap bakes the position in through anchorX and anchorY, so a keyframed move forces
		// a redraw. dirty is then raised so that updateTexture uploads the new pixels.
		if (dirty || tPosX != anchorX || tPosY != anchorY) {
			anchorX = tPosX;
			anchorY = tPosY;
			renderText();
			dirty = true;
		}
		updateTexture();

		GLES20.glEnable(GLES20.GL_BLEND);
		shader.beginDraw();
		shader.setFloatUniform("tw", texWidth);
		shader.setFloatUniform("th", texHeight);
		shader.setIntUniform("smode", 0);
		shader.setIntUniform("isFadeEnable", isFadeShow);
		shader.setTime(time);
		shader.setFloatUniform("speedx", speedX);
		shader.setFloatUniform("speedy", speedY);
		shader.setVec2Uniform("text_pos", tPosX, tPosY);
		shader.setFloatUniform("tsize", textSize);
		shader.setFloatUniform("rot", rotation);
		
		// Splits the packed colour into 0–1 channels and ignores the alpha byte: 0xFFFF8000 gives
		// 1.0, about 0.502 and 0.0. These values only reach the output when smode is 1, and smode
		// is set to 0 above.
		int c = color;
		int r = (c & 0x00FF0000) >> 16;
		int g = (c & 0x0000FF00) >> 8;
		int b = c & 0x000000FF;
		float cr = (float) r / 255.0f;
		float cg = (float) g / 255.0f;
		float cb = (float) b / 255.0f;
		shader.setFloatUniform("cr", cr);
		shader.setFloatUniform("cg", cg);
		shader.setFloatUniform("cb", cb);
		shader.bindTexture(0, texture);
		grid.draw();
		shader.endDraw();
		GLES20.glDisable(GLES20.GL_BLEND);
	}
	
	@Override
	public void applyParams(String key, String value) {
		if ( key ==  "title")
		{
			// Every key follows the same pattern: store the value only when it differs and mark
			// dirty. Numeric values go through parse calls, so malformed text throws
			// NumberFormatException.
			if( title != value ){
				title = value;
				dirty = true;
			}
			
		}
		else if ( key ==  "rotation")
		{
			
			if( rotation != Float.parseFloat(value)){
				rotation = Float.parseFloat(value);
				dirty = true;
				
			}
			
		}
		else if ( key ==  "textSize")
		{
			float s = Float.parseFloat(value);
			if(textSize != s){
				textSize = s;
				dirty = true;
			}
		}
		else if ( key ==  "color")
		{
			int c = Integer.parseInt(value);
			if( color!=c ){
				color = c;
				dirty = true;
			}
			
		}
		else if ( key ==  "textPosX")
		{
			float v = Float.parseFloat(value);
			if( textPosX  != v){
				textPosX  = v;
				dirty = true;
			}
			
		}
		else if ( key ==  "textPosY")
		{
			
			float v = Float.parseFloat(value);
			if( textPosY  != v){
				textPosY  = v;
				dirty = true;
			}
			
		}
		else if ( key ==  "definition")
		{
			int d = Integer.parseInt(value);
			if( definition != d ){
				definition = d;
				dirty = true;
			}
			
		}
		else if (key  ==  "textFontType")
		{
			if( fontType != value ){
				fontType = value;
				dirty = true;
			}
			
		}
		else if (key  ==  "scale")
		{
			if( scale != Float.parseFloat(value)){
				scale = Float.parseFloat(value);
				dirty = true;
			}
			
		}
		else if (key  ==  "textFontSize")
		{
			float f = Float.valueOf(value);
			if( fontSize != f) {
				fontSize = f;
				dirty = true;
			}
			
		}
		else if (key == "isFadeShow")
		{
			if(isFadeShow != Integer.parseInt(value)){
				isFadeShow = Integer.parseInt(value);
				dirty = true;
			}
			
		}
		else if (key == "textStartTime")
		{
			float f = Float.parseFloat(value);
			if(textStartTime != f){
				textStartTime = f;
				dirty = true;
			}
		} else if (key == "textMoveStr") {
			// Parses groups split by ',' and fields split by '_' into rows of four floats. A group
			// with fewer fields keeps zeros in the rest, and more than four fields throws
			// ArrayIndexOutOfBoundsException. "0_2_100_200,2_5_300_400" yields two rows, and an
			// empty value clears the keyframes.
			if(textMoveStr == null || !textMoveStr.equals(value)){
				textMoveStr = value;
				if(TextUtils.isEmpty(value)){
					moveKeyframes = null;
				}else{
					String[] group = textMoveStr.split(",");
					moveKeyframes = new float[group.length][4];
					for (int i = 0; i < group.length; i++) {
						String[] strArr = group[i].split("_");
						float[] floatArr = new float[4];
						for (int j = 0; j < strArr.length; j++) {
							floatArr[j] = Float.parseFloat(strArr[j]);
						}
						moveKeyframes[i] = floatArr;
					}
				}
				dirty = true;
			}
		} else if (key == "isBold"){
			if(isBold != Boolean.parseBoolean(value)){
				isBold = Boolean.parseBoolean(value);
				dirty = true;
			}
		} else if (key == "isShadow"){
			if(isShadow != Boolean.parseBoolean(value)){
				isShadow = Boolean.parseBoolean(value);
				dirty = true;
			}
		} else if (key == "isSkew"){
			if(isSkew != Boolean.parseBoolean(value)){
				isSkew = Boolean.parseBoolean(value);
				dirty = true;
			}
		} else if (key == "textAlpha"){
			if(textAlpha != Integer.parseInt(value)){
				textAlpha = Integer.parseInt(value);
				dirty = true;
			}
		} else if (key == "textAlign"){
			if(textAlign != Integer.parseInt(value)){
				textAlign = Integer.parseInt(value);
				dirty = true;
			}
		} else if (key == "mirrorType"){
			if(mirrorType != Integer.parseInt(value)){
				mirrorType = Integer.parseInt(value);
				dirty = true;
			}
		}
	}
	
	void renderText()
	{
		// After release the bitmap is null, so it is rebuilt at the stored size, or skipped
		// entirely when the size is invalid or the shader is missing.
		if(bitmap == null){
			if(width <= 0 || height <= 0 || shader == null){
				return;
			}
			bitmap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
			grid = new ScaleParams(2.0f, 2.0f);
			canvas = new Canvas(bitmap);
			canvas.drawColor(Color.TRANSPARENT);
		}
		bitmap.eraseColor(Color.TRANSPARENT);
		String[] data = title.split("\n");
		Paint paint = new TextPaint();
		
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(VideoEditorApplication.getTypeface(fontType));
		paint.setAntiAlias(true);//抗锯齿
		paint.setTextSize(fontSize);
		paint.setColor(color);
		
		paint.setFakeBoldText(isBold);
		if(isSkew){//字幕倾斜
			paint.setTextSkewX(-0.25f);  
		}
		if(isShadow){//字幕阴影
			// Shadow blur scales with the font: size 50 gives radius 3 and size 100 gives 6.
			paint.setShadowLayer(fontSize / 50f * 3f, 0f, 0f,Color.parseColor("#7f000000"));
		}
		paint.setAlpha(textAlpha);
		
		// Align 0 centres a single line but left-aligns multiple lines; an unlisted value leaves
		// the paint's default alignment.
		switch (textAlign) {
		case 0:
			if (data.length == 1) {
				paint.setTextAlign(Paint.Align.CENTER);
			} else {
				paint.setTextAlign(Paint.Align.LEFT);
			}
			break;
		case 1:
			paint.setTextAlign(Paint.Align.LEFT);
			break;
		case 2:
			paint.setTextAlign(Paint.Align.CENTER);
			break;
		case 3:
			paint.setTextAlign(Paint.Align.RIGHT);
			break;
		}

		Paint.FontMetrics fm = paint.getFontMetrics();
		float tmpHeight = 0;
		// The line step is half the font's top-to-bottom extent, plus the descent and fontSize/10
		// + 5 for multi-line text. The cast truncates before the halving, so an extent of 58.6
		// gives 29.
		if(data.length==1)
			tmpHeight = 0;
		else
			tmpHeight = (fm.descent + ((fontSize / 10f) + 5));

		textHeight = (int) (fm.bottom - fm.top) / 2;
		textHeight = (int) (textHeight + tmpHeight);
		
		// The line paths are combined only to measure the block's bounds, whose centre is the
		// pivot for mirroring and rotation.
		Path text_path = new Path();
		for (int i = 0; i < data.length; i++) {
			Path itemTextPath = new Path();
			paint.getTextPath(data[i], 0, data[i].length(), 0, textHeight * i, itemTextPath);
            text_path.addPath(itemTextPath);
		}
		
		RectF bound = new RectF();
		text_path.computeBounds(bound, false);
		float itemX = bound.centerX();
		float itemY = bound.centerY();
		
		Matrix matrix = new Matrix();
		matrix.reset();
		// Mirror 1 flips horizontally, 2 flips both axes and 3 flips vertically, all about the
		// text centre. Rotation in degrees follows about the same centre, and finally a
		// translation puts that centre on the anchor point.
		switch (mirrorType) {
			case 0:
				matrix.postScale(1, 1, itemX, itemY);
				break;
			case 1:
				matrix.postScale(-1, 1, itemX, itemY);
				break;
			case 2:
				matrix.postScale(-1, -1, itemX, itemY);
				break;
			case 3:
				matrix.postScale(1, -1, itemX, itemY);
				break;
		}
		matrix.postRotate(rotation, itemX, itemY);
		matrix.postTranslate(anchorX - itemX, anchorY - itemY);
		canvas.setMatrix(matrix);
		// Lines are drawn with baselines textHeight apart starting at y 0, matching the measured
		// paths.
		for(int i=0;i<data.length;i++)
			canvas.drawText(data[i], 0, textHeight * i, paint);
	}

	void updateTexture()
	{
		if (dirty) {
			// A failed upload keeps dirty set, so the upload is retried on the next frame.
			dirty = !texture.uploadBitmap(bitmap, false);
		}
	}

	public void release() {
		if(bitmap != null && !bitmap.isRecycled()){
			// Nulling the field is what lets renderText rebuild the bitmap later.
			bitmap.recycle();
			bitmap = null;
		}
        System.gc();

	}
}
