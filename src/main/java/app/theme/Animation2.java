package app.theme;

/** A node animation entry of a theme (node animation is carried by the objects' curves). */
public class Animation2 {
}
