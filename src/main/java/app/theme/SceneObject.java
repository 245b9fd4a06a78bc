package app.theme;

/** An object of a theme screen: material, transform and animation curves. */
public class SceneObject {
    public int materialId = -1;
    public int meshId = -1;
    public Vector3 position;
    public Vector3 scale;
    public Vector4 rotation;
    public Curve[] curves;
    public int subU;
    public int subV;

    /** Fills a missing transform with the neutral one (origin, scale 1, no rotation). */
    public void prepare() {
        if (position == null) {
            position = new Vector3();
        }
        if (scale == null) {
            scale = new Vector3(1, 1, 1);
        }
        if (rotation == null) {
            rotation = new Vector4(0, 0, 0, 1);
        }
    }
}
