package app.theme;

/** How a material is drawn. */
public enum MaterialType {
    Texture, BlendMultiply, BlendAdditive, Matte
}
