/*
 * Composes one video frame at a time from three node lists. The first timeline node active at t
 * renders through six owned ping-pong targets and reports which transition target holds its frame.
 * Active canvas nodes then draw onto that target, and a type 9 node is drawn last into a separate
 * overlay target that starts with a copy of the frame. currentTarget records where the finished
 * frame is, for getCurrentTexture. List changes and render synchronize on the track.
 */
package hl.productor.fxlib;

import android.content.Context;
import android.opengl.GLES20;

import app.audiomix.FxManager;
import com.obsavel.videoeditor.tool.Logger;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class VideoTrack implements Playable {
	public static String TAG = "VideoTrack";
	Vector<FxNodeBase> overlayNodes = new Vector<FxNodeBase>();
	Vector<FxNodeBase> canvasNodes = new Vector<FxNodeBase>();
	Vector<FxNodeBase> timelineNodes = new Vector<FxNodeBase>();
	RenderTarget currentTarget = null;
	RenderTarget[] transitionTargets = new RenderTarget[3];
	RenderTarget[] effectTargets = new RenderTarget[3];
	RenderTarget overlayTarget = new RenderTarget();
	RenderTarget spareTarget = new RenderTarget();
	
	ScaleParams matrix;
	/**
	 * minTime starts at 10000 and maxTime at 0 so that the first timeline node sets both;
	 * clearNodes restores these values.
	 */
	float minTime;
	float maxTime;
	
	boolean stopped;

	ShaderProgram renderer;
	
	private Comparator<FxNodeBase> nodeComparator;
	public VideoTrack() {
		new Vector<FxNodeBase>();
		new FrameRenderer();
		matrix = new ScaleParams(2.0f, 2.0f);
		minTime = 10000.0f;
		maxTime = 0.0f;
		stopped = false;
		this.renderer = new ShaderProgram();
		new ScaleParams(2.0f, 2.0f);
		new SlotComparator();
		// Orders canvas nodes by ascending nodeType; since they draw in list order, higher types
		// end up on top.
		nodeComparator = new Comparator<FxNodeBase>() {
			@Override
			public int compare(FxNodeBase lhs, 
							   FxNodeBase rhs) {
				Integer lhsType = Integer.valueOf(lhs.nodeType);
				Integer rhsType = Integer.valueOf(rhs.nodeType);
				return (lhsType.compareTo(rhsType));
			}
		};
		transitionTargets[0] = new RenderTarget();
		transitionTargets[1] = new RenderTarget();
		transitionTargets[2] = new RenderTarget();
		effectTargets[0] = new RenderTarget();
		effectTargets[1] = new RenderTarget();
		effectTargets[2] = new RenderTarget();
	}
	@Override
	public void stop() {
		this.stopped = true;
	}
	@Override
	public boolean isStopped() {
		return stopped;
	}
	/**
	 * A track is linked while it runs; linking starts it again.
	 */
	@Override
	public boolean isLinked() {
		return !stopped;
	}
	@Override
	public void linkProgram() {
		this.stopped = false;
	}
	@Override
	public void updatePreview() {
		sortCanvasNodes();
	}
	@Override
	public boolean isReady() {
		return !stopped && timelineSize() > 0;
	}
	public int addCanvasNode(FxNodeBase node) {
		boolean alreadyAdded = false;
		// Only type 8 nodes are checked for duplicates: one with the same start, end and effect
		// object is skipped. The list size is returned either way.
		for (int i = 0; i < canvasNodes.size(); i++) {
			FxNodeBase nodeTemp = canvasNodes.get(i);
			if (node.nodeType == 8 
				&& nodeTemp.startTime == node.startTime &&
				nodeTemp.endTime == node.endTime &&
				nodeTemp.effect == node.effect) {
				alreadyAdded = true;
				break;
			}
		}

		if (alreadyAdded) {
			Logger.debug(TAG,"AddCanvas FxNodeBase has existed~");
		} else {
			canvasNodes.add(node);
		}

		return canvasNodes.size();
	}
	public int addTimelineNode(FxNodeBase node) {
		synchronized (this) {
			timelineNodes.add(node);
			int index = timelineNodes.size();
			
			// Returns the new list size. The time span only widens, and clearTimeline does not
			// reset it.
			minTime = Math.min(node.getStartTime(), minTime);
			maxTime = Math.max(node.getEndTime(), maxTime);
			
			return index;
		}
	}
	public void clearNodes() {
		synchronized (this) {
			overlayNodes.clear();
			timelineNodes.clear();
			canvasNodes.clear();
			minTime = 10000.0f;
			maxTime = 0.0f;
		}
	}
	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}
	/**
	 * remove all canvasNodes of the given fx type
	 * @param nodeType
	 */
	public void removeCanvasNodes(int nodeType) {
		int i = 0, j=0;
		synchronized (this) {
			if(canvasNodes != null)
			{
				i = canvasNodes.size();
				// The id is mapped through FxManager to a node type before comparing. Walking
				// backwards keeps removals from skipping entries.
				int fxType = FxManager.mapFxIdToType(nodeType);
				for (j = i - 1; j >= 0; j--) {
					if(canvasNodes.get(j).getNodeType() == fxType)
					{
						canvasNodes.remove(j);
					}
				}
			}
		}
	}
	public void removeCanvasNode(int nodeType, int layer) {
		synchronized (this) {
			if(canvasNodes != null)
			{
				int i = canvasNodes.size();
				int fxType = FxManager.mapFxIdToType(nodeType);
				// Removes only the matching node nearest the end of the list.
				for (int j = i - 1; j >= 0; j--) {
					FxNodeBase canvasNode = canvasNodes.get(j);
					if(canvasNode.getNodeType() == fxType && canvasNode.layer==layer)
					{
						canvasNodes.remove(j);
						break;
					}
				}
			}
		}
	}
	/**
	 * remove all overlayNodes of the given track
	 * @param trackID
	 */
	public void removeOverlayNodes(int trackID) {
		int i=0, j=0;
		synchronized (this) {
			if(overlayNodes != null)
			{
				i = overlayNodes.size();
				// trackId is compared with the mapped value of the given id.
				int fxType = FxManager.mapFxIdToType(trackID);
				for (j = i - 1; j >= 0; j--) {
					if(overlayNodes.get(j).trackId == fxType)
					{
						overlayNodes.remove(j);
					}
				}
			}
		}
	}
	public void removeOverlayNode(int trackID, int layer) {
		synchronized (this) {
			if(overlayNodes != null)
			{
				int i = overlayNodes.size();
				int fxType = FxManager.mapFxIdToType(trackID);
				for (int j = i - 1; j >= 0; j--) {
					FxNodeBase overlayNode = overlayNodes.get(j);
					if(overlayNode.trackId == fxType && overlayNode.layer==layer)
					{
						overlayNodes.remove(j);
						break;
					}
				}
			}
		}
	}
	public void clearTimeline() {
		synchronized (this) {
			if(timelineNodes != null)
			{
				timelineNodes.clear();
			}
		}
		
	}
	public int timelineSize() {
		synchronized (this) {
			return timelineNodes.size();
		}
	}
	/**
	 * render the current timelineNodes and canvasNodes to currentTarget
	 * @param t
	 */
	public void render(float t) {
		int currentTargetIndex = -1;
		synchronized (this) {
			// All six targets are cleared first so that nothing from the previous frame shows
			// through a node that draws only part of the frame.
			transitionTargets[0].begin(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			transitionTargets[0].end();					
			transitionTargets[1].begin(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			transitionTargets[1].end();
			transitionTargets[2].begin(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			transitionTargets[2].end();
			
			effectTargets[0].begin(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			effectTargets[0].end();
			effectTargets[1].begin(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			effectTargets[1].end();
			effectTargets[2].begin(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			effectTargets[2].end();
			
			// Only the first active node in insertion order is rendered, so overlapping timeline
			// nodes are not blended here.
			for (int i=0; i<timelineNodes.size(); i++) {
				FxNodeBase node = timelineNodes.get(i);
				if (node.isActiveAt(t)) {
					if (i==1) {
						Logger.info("", "TRANSITION--IN VIDEOTRACK");
					}
				    currentTargetIndex = node.renderWithTargets(t, transitionTargets[0], transitionTargets[1], transitionTargets[2], 
				    											  effectTargets[0], effectTargets[1], effectTargets[2]);
				    if(node.isAnimated()) {
						Logger.info("", "Image--trans+++++++++++++++++++++++++++");
				    }
					break;
				}
			}
			
			// With no active node, currentTarget keeps the previous frame and no canvas node is
			// drawn.
			if (currentTargetIndex<0) {
				return;
			}
			
			transitionTargets[currentTargetIndex].begin(false);
			FxNodeBase overlayNode = null;
			// Canvas nodes draw in list order into the target holding the timeline frame. With
			// several active type 9 nodes, only the last one is kept.
			for(int i=0; i<canvasNodes.size(); i++)
			{
				FxNodeBase node = canvasNodes.get(i);
				if (node.isActiveAt(t)) 
				{
					int nodeType = node.nodeType;
					if(nodeType == 9) //this type is rendered last, on top of the frame
					{
						overlayNode = node;
					}
					else
					{
						// While FxConfig.retainFrames is set, types 3, 4, 5, 7 and 11 are not
						// drawn.
						if (!FxConfig.retainFrames
								|| (nodeType != 7
										&& nodeType != 4
										&& nodeType != 5
										&& nodeType != 3
										&& nodeType != 11)) {
							node.draw(t);
						}
					}
				}
			}
			transitionTargets[currentTargetIndex].end();
		
			currentTarget = transitionTargets[currentTargetIndex];
			if(overlayNode != null)
			{
				// When the shorter side is under 512, the overlay is resized so its longer side is
				// 512 with the aspect ratio kept: 640x360 gives 512x288 and 360x640 gives 288x512.
				// Otherwise the screen size is used.
				int w = GlInfo.width;
				int h = GlInfo.height;
				if(w >= h && h < 512)
				{
					h = (int)((h/(float)w) * 512.0f);
					w = 512;
				}
				else if(w < h && w < 512)
				{
					w = (int)((w/(float)h) * 512.0f);
					h = 512;
				}
				overlayTarget.resize(w, h);
				overlayTarget.begin(false);
				// The frame is copied into the overlay target first, so the overlay node draws on
				// top of it.
				renderer.beginDraw();
				renderer.bindTexture(0, currentTarget.getTexture());
				matrix.draw();
				renderer.endDraw();
				overlayNode.draw(t);
				overlayTarget.end();
				currentTarget = overlayTarget;
			}
		}
	}
	/**
	 * Appends to the caller's vectors without clearing them. It runs without the track lock; an
	 * exception during the scan is printed, and the nodes gathered so far are kept.
	 */
	public void partitionActive(float t, Vector<FxNodeBase> active, 
									     Vector<FxNodeBase> inactive) {
		try {
			for (int i=0; i<timelineNodes.size(); i++) {
				FxNodeBase node = timelineNodes.get(i);
				if (node.isActiveAt(t)) {
					active.add(node);
				} else {
					inactive.add(node);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			Logger.info("xxw3", "java.lang.ArrayIndexOutOfBoundsException: 挂掉了");
		}

	}
	/**
	 * Latest end time among timeline nodes added since the last clearNodes, or 0 if there are
	 * none.
	 */
	public float getMaxTime() {
		return maxTime;
	}
	

	public FrameRenderer getCurrentTexture() {
		// Before the first successful render, this falls back to the first transition target.
		if (currentTarget==null) {
			currentTarget = transitionTargets[0];
		}
		return currentTarget.getTexture();
	}

	public FxNodeBase getNode(int index) {
		return timelineNodes.get(index);
	}
	
	public void applyResolution(Context context, int px) {
		synchronized (this) {
			int count = timelineNodes.size();
			for (int i = 0; i < count; ++i) {
				FxNodeBase fxNode = timelineNodes.get(i);
				// Any value other than -1 gives every timeline node FxManager's type 0 filter and
				// shows only texture px. -1 restores each node's own effect and shows all
				// textures. setEffect ignores null, so a null filter leaves the effect unchanged.
				// Each setOnlyShow may wait about 100 ms while this lock is held.
				if (px != -1) {
					BaseEffect effect = null;
					effect = FxManager.getFxFilterByType(context, 0);
					fxNode.setEffect(effect);
				} else {
					//-1 restores the default effect
					fxNode.setEffect(fxNode.getEffect());
				}
				fxNode.setOnlyShow(px);
			}
		}
	}
	
	/**
	 * Orders render targets by ascending slot.
	 */
	class SlotComparator implements Comparator<RenderTarget> {
		@Override
		public int compare(RenderTarget a, RenderTarget b) {
			Integer aw = Integer.valueOf(a.slot);
			Integer bw = Integer.valueOf(b.slot);
			return (aw.compareTo(bw));
		}
	}
	
	/**
	 * The overlay target is not resized here; render sizes it on each frame that has an overlay.
	 */
	public void setSize(int width, int height) {
		for (int i=0; i<transitionTargets.length; i++) {
			transitionTargets[i].resize(width, height);
		}
		for (int i=0; i<effectTargets.length; i++) {
			effectTargets[i].resize(width, height);
		}
	}
	/**
	 * sort canvasNodes by node type
	 */
	public void sortCanvasNodes() {
		// Collections.sort is stable, so nodes of the same type keep their insertion order; any
		// exception is printed.
		if(canvasNodes != null && canvasNodes.size() > 1)
			try {
				Collections.sort(this.canvasNodes, nodeComparator);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
