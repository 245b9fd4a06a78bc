/*
 * Stand-in for the native part of the GIF library (android-gif-drawable, pl.droidsonroids.gif),
 * which ships only for Android: shared declarations of a small GIF decoder written from the
 * GIF87a/GIF89a format (blocks, LZW, interlace, disposal, transparency, delays) and of the state
 * a GifInfoHandle keeps behind its pointer.
 */
#ifndef PLGIF_H
#define PLGIF_H

#include <stddef.h>
#include <stdint.h>

/* error codes as pl.droidsonroids.gif.GifError numbers them */
enum {
    GIF_OK = 0,
    GIF_OPEN_FAILED = 101,
    GIF_READ_FAILED = 102,
    GIF_NOT_GIF_FILE = 103,
    GIF_NO_SCRN_DSCR = 104,
    GIF_NO_COLOR_MAP = 106,
    GIF_WRONG_RECORD = 107,
    GIF_NOT_ENOUGH_MEM = 109,
    GIF_IMAGE_DEFECT = 112,
    GIF_EOF_TOO_SOON = 113,
    GIF_NO_FRAMES = 1000,
    GIF_INVALID_SCR_DIMS = 1001,
    GIF_INVALID_IMG_DIMS = 1002,
    GIF_INVALID_BYTE_BUFFER = 1005
};

typedef struct {
    int left, top, width, height;
    int interlaced;
    int disposal;          /* 0,1: keep; 2: clear its area; 3: restore what was there before */
    int transparent;       /* colour index drawn as see-through, -1 for none */
    int delay_ms;          /* shown for this long (after the short-delay rule) */
    const uint8_t *palette;/* 3 bytes a colour, inside the source data */
    int colors;
    size_t data_offset;    /* offset of the LZW minimum code size byte */
} GifFrame;

typedef struct {
    /* source */
    uint8_t *data;
    size_t size;
    /* screen and frames */
    int width, height;
    GifFrame *frames;
    int frame_count;
    int loop_count;        /* 0: forever */
    char *comment;
    size_t comment_len;
    int opaque;
    int error;             /* last decoding error (GifError number), 0 for none */
    /* compositing */
    uint32_t *canvas;      /* width*height ARGB colours */
    uint32_t *backup;      /* canvas before a "restore previous" frame was drawn */
    uint8_t *indices;      /* one frame's colour indices, in stream order */
    size_t indices_size;
    int current;           /* frame on the canvas, -1 before the first */
    /* playback, kept by the JNI side */
    int current_loop;
    float speed;
    int64_t shown_at;      /* uptime (ms) the current frame was drawn */
    int64_t next_at;       /* uptime (ms) the next frame is due */
    int64_t remainder;     /* saved time to the next frame while stopped, -1 for none */
    int sample;            /* inSampleSize of GifOptions, 1 for full size */
    int force_opaque;      /* inIsOpaque of GifOptions */
    int32_t *row;          /* one output row for the Bitmap */
} Gif;

/* walks whole blocks of d[0..n) from *pos (0 at first); answers 1 once the GIF's end is reached
   (*pos just past it), 0 while more data is needed (*pos at the first incomplete block) */
int gif_scan(const uint8_t *d, size_t n, size_t *pos);
/* parses the data (taken over by the Gif); returns GIF_OK or an error code; frees nothing on error */
int gif_parse(Gif *g);
/* brings the canvas to frame k (0 <= k < frame_count); returns GIF_OK or an error code */
int gif_show(Gif *g, int k);
/* back to no frame shown */
void gif_rewind(Gif *g);
void gif_free(Gif *g);
/* sum of all frame delays, ms */
int gif_duration(const Gif *g);
/* bytes held for pixels / for the frame table */
size_t gif_pixel_bytes(const Gif *g);
size_t gif_meta_bytes(const Gif *g);

#endif
