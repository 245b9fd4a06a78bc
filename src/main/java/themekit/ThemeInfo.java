package themekit;

import java.util.List;

/**
 * One app UI theme: its style resource (id), toolbar icon, title, colours, background, preview
 * images and whether it can be used without VIP (free).
 */
public class ThemeInfo {

    private int id;
    private int navIcon;
    private int title;
    private int color;
    private int background;
    private int accentColor;
    private List<Integer> icons;
    private boolean free;

    /** The theme's style resource, handed to ThemeManager.applyTheme. */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNavIcon() {
        return navIcon;
    }

    public void setNavIcon(int navIcon) {
        this.navIcon = navIcon;
    }

    /** String resource of the theme's name. */
    public int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    /** Colour resource of the theme's main colour. */
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** Drawable resource of the theme's background. */
    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    /** Drawable resources of the theme's preview images. */
    public List<Integer> getIcons() {
        return icons;
    }

    public void setIcons(List<Integer> icons) {
        this.icons = icons;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }
}
