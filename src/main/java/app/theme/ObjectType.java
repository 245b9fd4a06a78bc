package app.theme;

/** What a scene object draws. */
public enum ObjectType {
    Mesh
}
