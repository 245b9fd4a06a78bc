package app.theme;

/** A scene node: its name and local matrix (null when the file gave none). */
public class Node {
    public String name;
    public Matrix2 matrix;
}
