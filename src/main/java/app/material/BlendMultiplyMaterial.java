package app.material;

import app.theme.Material2;

/** A theme material drawn as texture multiplied onto what is below. */
public class BlendMultiplyMaterial extends Material2 {
}
