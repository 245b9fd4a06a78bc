package app.material;

import app.theme.Material2;

/** A theme material drawn as texture cut out by a mask. */
public class MatteMaterial extends Material2 {
}
