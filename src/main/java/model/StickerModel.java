package model;

import java.util.ArrayList;
import java.util.List;

import gif.GifFrame;

/**
 * A GIF sticker as GifStickerUtil decodes it: its frames, the sum of their delays, and whether
 * decoding has ended and went well. mirrorMode 1 flips the frames horizontally, 2 both ways, 3
 * vertically, 0 keeps them.
 */
public class StickerModel {

    public final List<GifFrame> frames = new ArrayList<>();
    public int mirrorMode;
    public int frameCount;
    public int totalDuration;
    public boolean parsed;
    public boolean finished;
}
