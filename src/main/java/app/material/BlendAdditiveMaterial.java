package app.material;

import app.theme.Material2;

/** A theme material drawn as texture added onto what is below. */
public class BlendAdditiveMaterial extends Material2 {
}
