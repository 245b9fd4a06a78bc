package model;

/**
 * One of the editor's background colours (ids 4 to 23): the colour, its colour resource, the
 * swatch icons (plain and selected), its name and whether it is the chosen one.
 */
public class BackgroundColorItem {

    public int id;
    public int color;
    public int colorRes;
    public int iconRes;
    public int selectedIconRes;
    public int labelRes;
    public boolean selected;
}
