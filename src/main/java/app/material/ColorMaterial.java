package app.material;

import app.theme.Material2;

/** A theme material drawn as plain colour. */
public class ColorMaterial extends Material2 {
}
