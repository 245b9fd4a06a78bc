package app.theme;

/** One layout of a theme for a screen aspect: its camera matrices and objects. */
public class Screen {
    public float aspect;
    public Matrix2 projection = new Matrix2();
    public Matrix2 view = new Matrix2();
    public SceneObject[] objects;
}
