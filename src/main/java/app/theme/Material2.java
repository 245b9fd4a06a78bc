package app.theme;

/**
 * A material: its shader type, texture (an index: 0 and 1 are the caller's layers, other ids the
 * theme's textures), UV offset / scale, tint colour and optional mask texture.
 */
public class Material2 {
    public MaterialType type;
    public int textureId = -1;
    public Vector3 offset = new Vector3();
    public Vector3 scale = new Vector3(1, 1, 1);
    public Vector4 color = new Vector4(1, 1, 1, 1);
    public int maskId = -1;
    public Vector3 maskOffset = new Vector3();
    public Vector3 maskScale = new Vector3(1, 1, 1);
}
