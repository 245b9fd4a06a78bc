package app.theme;

/** A mesh entry of a theme (its geometry is not kept: objects are drawn as quads). */
public class Mesh {
}
