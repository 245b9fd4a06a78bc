/*
 * Holds one timed effect node: a main effect, up to eight input textures, optional effect passes,
 * and string parameters applied per pass. draw hands the textures and the node-relative time
 * straight to the effect. renderWithTargets runs two chains through ping-pong render targets, one
 * starting from texture 0 and one from texture 1, then composites both results with the effect
 * into a caller target and reports which one. The rendering flag is set during a frame so that
 * setOnlyShow can wait for the frame to finish before switching to single-texture mode.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;

import com.obsavel.videoeditor.tool.Logger;

import java.util.Vector;

public class FxNodeBase {
	protected static String TAG = "FxNodeBase";
	protected static int MAX_TEXTURES = 8;
	protected Vector<Parameter> params = new Vector<Parameter>();
	protected float startTime = 0.0f;
	protected float endTime = 0.0f;
	protected BaseEffect effect = null;
	protected BaseEffect defaultEffect = null;
	protected BaseEffect preEffect = null;
	protected BaseEffect mainEffect = null;
	protected BaseEffect postEffect = null;
	protected BaseEffect lastEffect = null;
	protected Vector<BaseEffect> preEffects = new Vector<BaseEffect>();
	protected Vector<BaseEffect> mainEffects = new Vector<BaseEffect>();
	protected FrameRenderer[] textures = new FrameRenderer[MAX_TEXTURES];
	protected boolean disabled = false;
	/**
	 * -1 until the first setTexture; after that, the highest index passed to it.
	 */
	protected int maxTextureIndex = -1;
	protected int nodeType = 0;
	protected int trackId  = 0;
	/**
	 * -1 shows every texture. 0 or 1 picks the one texture used on all layers, and this applies
	 * only when at least two textures are set.
	 */
	protected int onlyShowIndex = -1;  //单独显示第0或第1层上的效果
	protected int layer = 0;
	private boolean rendering = false;

	static {
		new ShaderProgram();
		new ScaleParams(2.0f, 2.0f);
	}

	/**
	 * An end before the start is clamped to the start, so (5, 3) gives a zero-length span. The
	 * effect is also kept as defaultEffect for getEffect.
	 */
	public FxNodeBase(BaseEffect effect, float startTime, float endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
		if (endTime<startTime) {
			this.endTime = startTime;
		}
		this.effect = effect; 
		this.defaultEffect = effect;
	}
	public FxNodeBase(BaseEffect effect, float startTime, float endTime, int layer) {
		this.startTime = startTime;
		this.endTime = endTime;
		if (endTime<startTime) {
			this.endTime = startTime;
		}
		this.effect = effect; 
		this.defaultEffect = effect;
		this.layer = layer;
	}
	/**
	 * 渲染
	 * @param t 渲染的时间点
	 */
	public void draw(float t) {
		if (disabled) {
			return;
		}
	
		// A negative pass index applies every parameter, whatever pass it belongs to.
		applyParams(-1);
		if (effect==null) {
			return;
		}
		
		rendering = true;
		// Progress is relative to the node: t 12 with start 10 gives 2.
		float progress = t - startTime;
		float duration = endTime - startTime;
		// In single-texture mode every layer gets the chosen texture and progress is held at 0, so
		// the effect shows a still frame.
		if(onlyShowIndex >=0 && maxTextureIndex>0)  //有过渡效果，只显示第0张或第1张图
		{
			for (int i=0; i<=maxTextureIndex; i++) 
			{
				effect.setLayer(i, textures[onlyShowIndex]);
			}
			effect.setDuration(duration);
			effect.setProgress(0);
		}
		else
		{
			for (int i=0; i<=maxTextureIndex; i++) 
			{
				effect.setLayer(i, textures[i]);
			}
			effect.setDuration(duration);
			effect.setProgress(progress);
		}

		rendering = false;
	}
	/**
	 * Returns the index, 0 to 2 in the caller's argument order, of the target holding the
	 * composite, or -1 when the node is disabled or has no effect.
	 */
	public int renderWithTargets(float t, RenderTarget target0,RenderTarget target1,RenderTarget target2,
										  RenderTarget effect0,RenderTarget effect1,RenderTarget effect2) {
		if (disabled) {
			return -1;
		}
		
		if (effect==null) {
			return -1;
		}
		
		rendering = true;
		
		float progress = t - startTime;
		float duration = endTime - startTime;
		FrameRenderer preRenderer = textures[0];
		FrameRenderer mainRenderer = textures[1];
		if(onlyShowIndex >=0 && maxTextureIndex>0)  //有过渡效果，只显示第0张或第1张图
		{
			preRenderer = textures[onlyShowIndex];
			mainRenderer = textures[onlyShowIndex];
		}
		RenderTarget[] targets = new RenderTarget[3];
		targets[0] = target0;
		targets[1] = target1;
		targets[2] = target2;
		RenderTarget[] effectTargets = new RenderTarget[3];
		effectTargets[0] = effect0;
		effectTargets[1] = effect1;
		effectTargets[2] = effect2;
		
        // The local mainEffect first holds preEffect. In single-texture mode, index 1 uses
        // mainEffect instead and the post pass is dropped, so the chosen texture goes through the
        // same pass on both sides.
        Vector<BaseEffect> preEffects = this.preEffects;
        BaseEffect mainEffect = this.preEffect;
        BaseEffect postEffect = this.postEffect;
        if(onlyShowIndex >=0 && maxTextureIndex>0)   //有过渡效果，只显示第0张或第1张图
        {
        	if(onlyShowIndex ==1)
        	{
        		mainEffect = this.mainEffect;
        	}
        	postEffect = null;
        }
		
		// The pass result is parked in slot 2 by swapping it with slot 0, so the chain below,
		// which writes slots 0 and 1, cannot overwrite it.
		if (mainEffect!=null) {
			applyParams(0);
			effectTargets[0].begin(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			mainEffect.setDuration(duration);
			mainEffect.setStartTime(progress);
			mainEffect.setLayer(0, preRenderer);
			mainEffect.setProgress(t);
			effectTargets[0].end();	
			
			RenderTarget swap = effectTargets[0];
			effectTargets[0] = effectTargets[2];
			effectTargets[2] = swap;
			preRenderer = swap.getTexture();
		}
	    //处理effect串行多级处理
		if (preEffects.size()>0) {
			// Stages alternate between slots 0 and 1, and each one reads the previous stage's
			// output. With three stages the writes go to 0, 1, 0, so the last output sits in slot
			// 0. Stage i takes the parameters with pass index 1000 + i.
			int count = 0;
			for(int i=0; i<preEffects.size(); i++) {
			    int index  = count % 2;
			    effectTargets[index].begin(false);
				applyParams(1000 + i);
		        BaseEffect effect = preEffects.get(i);
		        effect.setDuration(duration);
				effect.setStartTime(progress);
				if(count == 0)
		           effect.setLayer(0, preRenderer);
				else
		           effect.setLayer(0, effectTargets[(count-1)%2].getTexture());
		        effect.setProgress(t);
				effectTargets[index].end();	
				count++;
			}
			int nIndex = (count-1)%2;
			effectTargets[nIndex].end();
			
			// The last chain output is swapped into slot 2 so it survives the post pass, which
			// writes slot 0.
			RenderTarget swap2 = effectTargets[nIndex];
			if(nIndex == 0)
			{
				effectTargets[0] = effectTargets[2];
				effectTargets[2] = swap2;
			}
			if(nIndex == 1)
			{
				effectTargets[1] = effectTargets[2];
				effectTargets[2] = swap2;
			}
			preRenderer = swap2.getTexture();
		}
		
		if (postEffect!=null) {
			applyParams(1);
			effectTargets[0].begin(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			postEffect.setDuration(duration);
			postEffect.setStartTime(progress);
			postEffect.setLayer(0, preRenderer);
			postEffect.setProgress(t);
			effectTargets[0].end();	
			
			// The rotation moves old slot 1 to 0, old 2 to 1 and old 0 to 2, which leaves the post
			// result in slot 2.
			RenderTarget swap1 = effectTargets[0];
			effectTargets[0] = effectTargets[1];
			effectTargets[1] = effectTargets[2];
			effectTargets[2] = swap1;
			preRenderer = swap1.getTexture();		
		}

		Vector<BaseEffect> mainEffects = this.mainEffects;
		BaseEffect mainEffect2 = this.mainEffect;
		BaseEffect lastEffect = this.lastEffect;
		// Mirrors the pre side: in single-texture mode, index 0 routes the shown texture through
		// preEffect, and the last pass is dropped.
		if(onlyShowIndex >=0 && maxTextureIndex>0)  //有过渡效果，只显示第0张或第1张图
        {
        	if(onlyShowIndex ==0)
        	{
        		mainEffect2 = this.preEffect;
        	}
        	lastEffect = null;
        }

		// Uses the same slot handling as the pre side, but on the caller's targets, with pass
		// indexes 10 and 11 for the first and last passes.
		if (mainEffect2!=null) {
			applyParams(10);
			targets[0].begin(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			mainEffect2.setDuration(duration);
			mainEffect2.setStartTime(progress);
			mainEffect2.setLayer(0, mainRenderer);
			mainEffect2.setProgress(t);
			targets[0].end();	
			
			RenderTarget swap = targets[0];
			targets[0] = targets[2];
			targets[2] = swap;
			mainRenderer = swap.getTexture();
		}
	    //处理effect串行多级处理
		if (mainEffects.size()>0) {
			int count = 0;
			for(int i=0; i<mainEffects.size(); i++) {
			    int index  = count % 2;
			    targets[index].begin(false);						
				applyParams(1000 + i);
			    BaseEffect effect = mainEffects.get(i);
			    effect.setDuration(duration);
				effect.setStartTime(progress);
				if(count == 0)
		           effect.setLayer(0, mainRenderer);
				else
		           effect.setLayer(0, targets[(count-1)%2].getTexture());		
			    effect.setProgress(t);
				targets[index].end();	
				count++;
			}
			int nIndex = (count-1)%2;
		    targets[nIndex].end();
			
			RenderTarget swap2 = targets[nIndex];
			if(nIndex == 0)
			{
				targets[0] = targets[2];
				targets[2] = swap2;
			}
			if(nIndex == 1)
			{
				targets[1] = targets[2];
				targets[2] = swap2;
			}
			mainRenderer = swap2.getTexture();
		}
	
		if (lastEffect!=null) {
			applyParams(11);
			targets[0].begin(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			lastEffect.setDuration(duration);
			lastEffect.setStartTime(progress);
			lastEffect.setLayer(0, mainRenderer);
			lastEffect.setProgress(t);
		    targets[0].end();	
			
			RenderTarget swap1 = targets[0];
			targets[0] = targets[1];
			targets[1] = targets[2];
			targets[2] = swap1;
			mainRenderer = swap1.getTexture();	
		}
		
	    // The composite gets the pre result as layer 0, the main result as layer 1 and raw
	    // textures from layer 2 up, with node-relative progress. The passes above instead get
	    // absolute t as progress and the relative time as start time.
	    targets[0].begin(false);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		effect.setLayer(0, preRenderer);
		effect.setLayer(1, mainRenderer);
		for (int i=2; i<=maxTextureIndex; i++) {
			effect.setLayer(i, textures[i]);
		}
		effect.setDuration(duration);
		effect.setProgress(progress);
	    targets[0].end();
	    rendering = false;
	    
	    // The swaps only permuted the local array, so comparing with the original arguments tells
	    // the caller which of its own targets now holds the frame.
	    if (targets[0]== target0) {
	    	return 0;
	    }
	    if (targets[0]== target1) {
	    	return 1;
	    }
	    if (targets[0]== target2) {
	    	return 2;
	    }
	    return -1;
	}	
	/**
	 * 添加特效
	 * @param pass 0号添加到preEffect链，其他添加到mainEffect链
	 * @param effect 特效
	 */
	public void addEffect(int pass,BaseEffect effect) {
		// For pass 0, the first effect fills preEffect and later ones join the pre chain. For pass
		// 1, the first fills mainEffect and later ones join the main chain. Any other pass
		// replaces mainEffect.
		if (pass==0) {
		    if (preEffect!=null) {
		    	preEffects.add(effect);
		    } else {
		    	preEffect = effect;
		    }		
		    return;
		}
		if (pass==1 && mainEffect!=null) {
			mainEffects.add(effect);
		} else {
			mainEffect = effect;
		}
	}	
	/**
	 * 取回原始效果
	 * @return 原始效果
	 */
	public BaseEffect getEffect() {
		// Stays the constructor's effect even after setEffect, which lets applyResolution restore
		// it.
		return defaultEffect;
	}

	/**
	 * 获取结束的时间点
	 * @return 结束的时间点
	 */
	public float getEndTime() {
		return endTime;
	}
	/**
	 * 获取开始的时间点
	 * @return 开始的时间点
	 */
	public float getStartTime() {
		return startTime;
	}
	public int getNodeType() {
		return this.nodeType;
	}
	/**
	 * 取回输入的纹理
	 */
	public FrameRenderer getTexture(int index) {
		return textures[index];
	}
	/**
	 * 选择是否是actived时：当前t是否在start_time与end_time之间
	 * @param t 渲染的时间点
	 * @return 渲染时间是否在start_time和end_time之间
	 */
	public boolean isActiveAt(float t) {
		// The span is half-open: start included, end excluded, so a node with equal start and end
		// is never active.
		return t>=startTime && t<endTime;
	}
	/**
	 * 选择是否为动画：maxTextureIndex是否为0
	 * @return 是否为动画：maxTextureIndex是否为0
	 */
	public boolean isAnimated() {
		// Also true when no texture is set, since maxTextureIndex is then -1.
		return maxTextureIndex!=0;
	}
	/**
	 * 设置特效
	 * @param effect 指定特效，为null时保留当前特效
	 */
	public void setEffect(BaseEffect effect) {
		if (effect!=null) {
		   this.effect = effect;
		}	
	}
	/**
	 * 设置preEffect(0号)或mainEffect(1号)
	 * @param index 特效设置标识数
	 * @param effect 特效
	 */
	public void setPass(int index, BaseEffect effect) {
		// Other indexes are ignored; passing null clears the pass.
		if (index==0) {
			preEffect = effect;
		}
		if (index==1) {
			mainEffect = effect;
		}
	}
	
	public void setPostPass(int index, BaseEffect effect) {
		if (index==0) {
			postEffect = effect;
		}
		if (index==1) {
			lastEffect = effect;
		}
	}
	
	public void setTexture(int index, FrameRenderer texture) {
		// Indexes of 8 and up are logged and dropped. maxTextureIndex only grows, so setting a
		// slot to null keeps it counted.
		if (index>=MAX_TEXTURES) {	
		    Logger.info(TAG, String.format("index参数超过界限：%d", MAX_TEXTURES));
		    return;
		}
		textures[index] = texture;
		maxTextureIndex = Math.max(maxTextureIndex, index);
	}
	
	public void setOnlyShow(int index)
	{
		Logger.info("FxNodeBase","setOnlyShow index:"+index+" only_show:"+onlyShowIndex+" isRendering:"+rendering);
		int time = 0;
		// Polls at most about ten times, 10 ms apart, while a frame is rendering, then switches
		// anyway.
		while(rendering)
		{
			if(++time > 10)
			{
				break;
			}
			try {
				Logger.info("FxNodeBase","setOnlyShow maxTime:"+time);
				Thread.sleep(10);
			} catch (Exception e) {
			}
		}
		onlyShowIndex = index; 
	}
	/** 
	 * 添加字符串参数
	 * @param effect
	 * @param passIndex
	 * @param name
	 * @param value
	 */
	public void addParam(BaseEffect effect, int passIndex, String name, String value) {
		// The pass indexes renderWithTargets uses are 0 for pre, 1 for post, 10 for main, 11 for
		// last, and 1000 + i for chain stage i; draw applies all of them.
		StringParameter param = new StringParameter(name, value);
		param.setOwner(effect);
		param.setIndex(passIndex);
		params.add(param);
	}
	
	public void setNodeType(int nodeType)
	{
		this.nodeType = nodeType;
	}
	
	/**
	 * 特效参数设置
	 * @param passIndex 参数对应的pass，小于0时应用全部参数
	 */
	void applyParams(int passIndex) {
		int count = params.size();
		for (int i=0; i<count; i++) {
			Parameter parameter = params.get(i);
			BaseEffect effect = parameter.getOwner();
			if (effect==null) {
				continue;
			}
			// Parameters with no owner, with another pass index, or of a non-string type are
			// skipped; the rest are applied in insertion order.
			if (parameter.getIndex()!=passIndex && passIndex>=0) {
				continue;
			}
			if (parameter.getType()!=ParamType.String) {
				continue;
			}
		
			StringParameter sp = (StringParameter) parameter;
			effect.applyParams(sp.getName(), sp.getValue());
		}		
	}
}
