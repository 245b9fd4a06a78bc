package com.obsavel.videoeditor.entity;

/**
 * 用于存储添加的零时不确定的图层参数
 * 
 *
 */
public class LayerParams {
    /**图层的scaleX*/
	public float scaleX;

    /**图层的scaleY*/
	public float scaleY;

    /**图层的透明度*/
	public float alpha;

    /**图层是否可见*/
	public boolean visible;

    /**图层id*/
	public int layerId;

    /**图层类型*/
	public int layerType;

    /**图层索引*/
	public int layerIndex;
	
}
