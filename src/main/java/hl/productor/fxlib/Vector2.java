/*
 * Mutable 2D float point, zero by default.
 */
package hl.productor.fxlib;

public class Vector2 {
	public float x;
	public float y;
	
	public static int DEFAULT_CAPACITY = 8;
	
	public Vector2() {
		x = y = 0;
	}
	public Vector2(float nx, float ny) {
		x = nx;
		y = ny;
	}
}
