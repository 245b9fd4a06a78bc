package app.theme;

/** A sprite of a theme: its id and the texture it cuts from. */
public class Sprite {
    public String name;
    public int id;
    public int texture;
}
