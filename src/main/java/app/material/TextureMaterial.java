package app.material;

import app.theme.Material2;

/** A theme material drawn as texture times colour, optionally masked. */
public class TextureMaterial extends Material2 {
}
