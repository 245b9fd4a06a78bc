package app.theme;

/** What an animation curve drives. */
public enum CurveChannel {
    PositionX, PositionY, PositionZ,
    RotationX, RotationY, RotationZ, RotationW,
    ScaleX, ScaleY, ScaleZ,
    SpritePosition,
    ColorR, ColorG, ColorB, ColorA
}
