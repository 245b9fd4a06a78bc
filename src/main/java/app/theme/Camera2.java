package app.theme;

/** A theme camera: its name and orthographic size. */
public class Camera2 {
    public String name;
    public float size;
}
