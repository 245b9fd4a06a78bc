/*
 * Stand-in for the native part of the GIF library (android-gif-drawable, pl.droidsonroids.gif),
 * which ships only for Android: the GIF decoder, written from the GIF87a/GIF89a format.
 * gif_parse indexes the blocks (screen descriptor, colour tables, graphic control, NETSCAPE2.0
 * loop count, comments, image descriptors); gif_show decodes frames with LZW (variable code
 * width up to 12 bits, clear / end codes, interlaced rows) and composites them on an ARGB
 * canvas, honouring each frame's disposal and transparent colour. Areas cleared by disposal 2 and
 * areas no frame has covered are transparent. A delay of 0 or 1 hundredth of a second is shown
 * for 100 ms, as web browsers do.
 */
#include "gif.h"

#include <stdlib.h>
#include <string.h>

#define MAX_CODES 4096

static unsigned rd16(const uint8_t *p) { return (unsigned)p[0] | ((unsigned)p[1] << 8); }

/* skips data sub-blocks from *pos; returns 0 at the terminator, -1 when the data ends first */
static int skip_blocks(const uint8_t *d, size_t n, size_t *pos)
{
    while (*pos < n) {
        unsigned len = d[(*pos)++];
        if (len == 0) return 0;
        *pos += len;
    }
    return -1;
}

static int add_frame(Gif *g, const GifFrame *f, int *cap)
{
    if (g->frame_count == *cap) {
        int nc = *cap ? *cap * 2 : 16;
        GifFrame *nf = realloc(g->frames, (size_t)nc * sizeof(GifFrame));
        if (!nf) return GIF_NOT_ENOUGH_MEM;
        g->frames = nf;
        *cap = nc;
    }
    g->frames[g->frame_count++] = *f;
    return GIF_OK;
}

static int append_comment(Gif *g, const uint8_t *p, size_t len)
{
    char *c = realloc(g->comment, g->comment_len + len + 1);
    if (!c) return GIF_NOT_ENOUGH_MEM;
    memcpy(c + g->comment_len, p, len);
    g->comment_len += len;
    c[g->comment_len] = 0;
    g->comment = c;
    return GIF_OK;
}

int gif_scan(const uint8_t *d, size_t n, size_t *pos)
{
    size_t p = *pos;
    if (p == 0) {
        if (n < 13) return 0;
        if (memcmp(d, "GIF", 3) != 0) { *pos = n; return 1; }   /* not a GIF: gif_parse says so */
        p = 13 + ((d[10] & 0x80) ? (size_t)3 << ((d[10] & 7) + 1) : 0);
        if (p > n) return 0;
        *pos = p;
    }
    for (;;) {
        size_t q = p;
        if (q >= n) return 0;
        switch (d[q++]) {
        case 0x3B:                              /* trailer */
            *pos = q;
            return 1;
        case 0x21:                              /* extension: label, sub-blocks */
            if (q >= n) return 0;
            q++;
            break;
        case 0x2C:                              /* image: descriptor, colour table, code size, sub-blocks */
            if (q + 9 > n) return 0;
            if (d[q + 8] & 0x80) q += (size_t)3 << ((d[q + 8] & 7) + 1);
            q += 9 + 1;
            break;
        default:                                /* not a block: the GIF ends here for gif_parse */
            *pos = q;
            return 1;
        }
        for (;;) {
            unsigned len;
            if (q >= n) return 0;
            len = d[q++];
            if (len == 0) break;
            q += len;
        }
        p = q;
        *pos = p;
    }
}

int gif_parse(Gif *g)
{
    const uint8_t *d = g->data;
    size_t n = g->size, pos;
    const uint8_t *gct = NULL;
    int gct_colors = 0, cap = 0, has_loop = 0, rc;
    int disposal = 0, transparent = -1, delay_cs = 0;

    if (n < 6 || memcmp(d, "GIF", 3) != 0 || d[3] != '8' || (d[4] != '7' && d[4] != '9') || d[5] != 'a')
        return GIF_NOT_GIF_FILE;
    if (n < 13) return GIF_NO_SCRN_DSCR;
    g->width = (int)rd16(d + 6);
    g->height = (int)rd16(d + 8);
    if (g->width == 0 || g->height == 0) return GIF_INVALID_SCR_DIMS;
    pos = 13;
    if (d[10] & 0x80) {
        gct_colors = 1 << ((d[10] & 7) + 1);
        gct = d + pos;
        pos += (size_t)gct_colors * 3;
        if (pos > n) return GIF_EOF_TOO_SOON;
    }
    g->loop_count = 1;
    g->error = GIF_OK;

    for (;;) {
        unsigned b;
        if (pos >= n) { g->error = GIF_EOF_TOO_SOON; break; }
        b = d[pos++];
        if (b == 0x3B) break;                   /* trailer */
        if (b == 0x21) {                        /* extension */
            unsigned label;
            if (pos >= n) { g->error = GIF_EOF_TOO_SOON; break; }
            label = d[pos++];
            if (label == 0xF9 && pos + 5 <= n && d[pos] >= 4) {
                unsigned p = d[pos + 1];
                disposal = (int)((p >> 2) & 7);
                delay_cs = (int)rd16(d + pos + 2);
                transparent = (p & 1) ? d[pos + 4] : -1;
            } else if (label == 0xFF && pos + 12 <= n && d[pos] == 11
                       && memcmp(d + pos + 1, "NETSCAPE2.0", 11) == 0) {
                size_t q = pos + 12;
                if (q + 4 <= n && d[q] >= 3 && d[q + 1] == 1 && !has_loop) {
                    g->loop_count = (int)rd16(d + q + 2);
                    has_loop = 1;
                }
            } else if (label == 0xFE) {
                size_t q = pos;
                while (q < n && d[q] != 0 && q + 1 + d[q] <= n) {
                    if ((rc = append_comment(g, d + q + 1, d[q])) != GIF_OK) return rc;
                    q += 1 + d[q];
                }
            }
            if (skip_blocks(d, n, &pos) < 0 || pos > n) { g->error = GIF_EOF_TOO_SOON; break; }
            continue;
        }
        if (b == 0x2C) {                        /* image descriptor */
            GifFrame f;
            unsigned p;
            int ended;
            if (pos + 9 > n) { g->error = GIF_EOF_TOO_SOON; break; }
            f.left = (int)rd16(d + pos);
            f.top = (int)rd16(d + pos + 2);
            f.width = (int)rd16(d + pos + 4);
            f.height = (int)rd16(d + pos + 6);
            p = d[pos + 8];
            pos += 9;
            f.interlaced = (p & 0x40) != 0;
            if (p & 0x80) {
                f.colors = 1 << ((p & 7) + 1);
                f.palette = d + pos;
                pos += (size_t)f.colors * 3;
                if (pos > n) { g->error = GIF_EOF_TOO_SOON; break; }
            } else {
                f.colors = gct_colors;
                f.palette = gct;
            }
            if (f.width == 0 || f.height == 0) return GIF_INVALID_IMG_DIMS;
            if (!f.palette) return GIF_NO_COLOR_MAP;
            f.disposal = disposal;
            f.transparent = transparent;
            f.delay_ms = delay_cs <= 1 ? 100 : delay_cs * 10;
            f.data_offset = pos;
            if (pos >= n) { g->error = GIF_EOF_TOO_SOON; break; }
            pos++;                              /* LZW minimum code size */
            ended = skip_blocks(d, n, &pos) == 0 && pos <= n;
            /* a frame cut short still shows what it has */
            if ((rc = add_frame(g, &f, &cap)) != GIF_OK) return rc;
            disposal = 0;
            transparent = -1;
            delay_cs = 0;
            if (!ended) { g->error = GIF_EOF_TOO_SOON; break; }
            continue;
        }
        /* anything else is not a GIF block: keep the frames read so far */
        g->error = GIF_WRONG_RECORD;
        break;
    }
    if (g->frame_count == 0) return g->error != GIF_OK ? g->error : GIF_NO_FRAMES;

    /* opaque only when certain: frame 0 covers the screen with no see-through colour and no
       frame clears its area to transparent */
    {
        const GifFrame *f0 = &g->frames[0];
        int i;
        g->opaque = f0->left == 0 && f0->top == 0 && f0->width >= g->width && f0->height >= g->height
                    && f0->transparent < 0;
        for (i = 0; i < g->frame_count && g->opaque; i++)
            if (g->frames[i].disposal == 2) g->opaque = 0;
    }

    g->canvas = calloc((size_t)g->width * g->height, sizeof(uint32_t));
    if (!g->canvas) return GIF_NOT_ENOUGH_MEM;
    g->current = -1;
    return GIF_OK;
}

/*
 * LZW-decodes frame f's colour indices into g->indices (stream order, f->width*f->height);
 * returns the number of pixels decoded. Sets g->error when the data is damaged or ends early.
 */
static size_t decode_indices(Gif *g, const GifFrame *f)
{
    const uint8_t *d = g->data;
    size_t n = g->size, pos = f->data_offset;
    size_t total = (size_t)f->width * f->height, out = 0, block_left = 0;
    uint16_t prefix[MAX_CODES];
    uint8_t suffix[MAX_CODES], stack[MAX_CODES + 1];
    uint32_t bits = 0;
    int nbits = 0, min, clear, eoi, width, next, old = -1, i;
    uint8_t first = 0;
    uint8_t *px = g->indices;

    min = d[pos++];
    if (min < 1 || min > 11) { g->error = GIF_IMAGE_DEFECT; return 0; }
    clear = 1 << min;
    eoi = clear + 1;
    width = min + 1;
    next = eoi + 1;
    for (i = 0; i < clear; i++) { prefix[i] = 0; suffix[i] = (uint8_t)i; }

    while (out < total) {
        int code, in, sp = 0;
        while (nbits < width) {
            if (block_left == 0) {
                if (pos >= n || d[pos] == 0) { g->error = GIF_EOF_TOO_SOON; return out; }
                block_left = d[pos++];
            }
            if (pos >= n) { g->error = GIF_EOF_TOO_SOON; return out; }
            bits |= (uint32_t)d[pos++] << nbits;
            nbits += 8;
            block_left--;
        }
        code = (int)(bits & ((1u << width) - 1));
        bits >>= width;
        nbits -= width;

        if (code == clear) {
            width = min + 1;
            next = eoi + 1;
            old = -1;
            continue;
        }
        if (code == eoi) break;
        if (old < 0) {
            if (code >= clear) { g->error = GIF_IMAGE_DEFECT; return out; }
            first = (uint8_t)code;
            px[out++] = first;
            old = code;
            continue;
        }
        if (code > next || (code == next && next >= MAX_CODES)) { g->error = GIF_IMAGE_DEFECT; return out; }
        in = code;
        if (code == next) {                     /* the code being defined: old's string + its first */
            stack[sp++] = first;
            code = old;
        }
        while (code >= clear) {
            stack[sp++] = suffix[code];
            code = prefix[code];
        }
        first = (uint8_t)code;
        stack[sp++] = first;
        while (sp > 0 && out < total) px[out++] = stack[--sp];
        if (next < MAX_CODES) {
            prefix[next] = (uint16_t)old;
            suffix[next] = first;
            next++;
            if (next == (1 << width) && width < 12) width++;
        }
        old = in;
    }
    return out;
}

/* row of the image that the r-th decoded row belongs to */
static int image_row(const GifFrame *f, int r)
{
    int h = f->height, n;
    if (!f->interlaced) return r;
    n = (h + 7) / 8;                            /* pass 1: rows 0, 8, 16 ... */
    if (r < n) return r * 8;
    r -= n;
    n = (h + 3) / 8;                            /* pass 2: rows 4, 12, 20 ... */
    if (r < n) return 4 + r * 8;
    r -= n;
    n = (h + 1) / 4;                            /* pass 3: rows 2, 6, 10 ... */
    if (r < n) return 2 + r * 4;
    r -= n;
    return 1 + r * 2;                           /* pass 4: rows 1, 3, 5 ... */
}

static int draw_frame(Gif *g, int i)
{
    const GifFrame *f = &g->frames[i];
    size_t total = (size_t)f->width * f->height, count, k;
    if (total > g->indices_size) {
        uint8_t *ni = realloc(g->indices, total);
        if (!ni) return GIF_NOT_ENOUGH_MEM;
        g->indices = ni;
        g->indices_size = total;
    }
    count = decode_indices(g, f);
    for (k = 0; k < count; k++) {
        int r = (int)(k / (size_t)f->width), c = (int)(k % (size_t)f->width);
        int x = f->left + c, y = f->top + image_row(f, r);
        unsigned idx = g->indices[k];
        const uint8_t *rgb;
        if (x >= g->width || y >= g->height) continue;   /* outside the screen: clipped */
        if ((int)idx == f->transparent || (int)idx >= f->colors) continue;
        rgb = f->palette + idx * 3;
        g->canvas[(size_t)y * g->width + x] =
            0xFF000000u | ((uint32_t)rgb[0] << 16) | ((uint32_t)rgb[1] << 8) | rgb[2];
    }
    return GIF_OK;
}

/* undoes frame i's drawing as its disposal says, before the next frame is drawn */
static void dispose(Gif *g, int i)
{
    const GifFrame *f = &g->frames[i];
    if (f->disposal == 2) {
        int y, x0 = f->left, x1 = f->left + f->width, y1 = f->top + f->height;
        if (x1 > g->width) x1 = g->width;
        if (y1 > g->height) y1 = g->height;
        for (y = f->top; y < y1; y++)
            if (x1 > x0) memset(g->canvas + (size_t)y * g->width + x0, 0, (size_t)(x1 - x0) * sizeof(uint32_t));
    } else if (f->disposal == 3 && g->backup) {
        memcpy(g->canvas, g->backup, (size_t)g->width * g->height * sizeof(uint32_t));
    }
}

void gif_rewind(Gif *g)
{
    memset(g->canvas, 0, (size_t)g->width * g->height * sizeof(uint32_t));
    g->current = -1;
}

int gif_show(Gif *g, int k)
{
    int rc;
    if (k < 0 || k >= g->frame_count) return GIF_IMAGE_DEFECT;
    if (k < g->current) gif_rewind(g);
    while (g->current < k) {
        int i = g->current + 1;
        if (g->current >= 0) dispose(g, g->current);
        if (g->frames[i].disposal == 3) {
            size_t bytes = (size_t)g->width * g->height * sizeof(uint32_t);
            if (!g->backup && !(g->backup = malloc(bytes))) return GIF_NOT_ENOUGH_MEM;
            memcpy(g->backup, g->canvas, bytes);
        }
        if ((rc = draw_frame(g, i)) != GIF_OK) return rc;
        g->current = i;
    }
    return GIF_OK;
}

int gif_duration(const Gif *g)
{
    int i, sum = 0;
    for (i = 0; i < g->frame_count; i++) sum += g->frames[i].delay_ms;
    return sum;
}

size_t gif_pixel_bytes(const Gif *g)
{
    size_t px = (size_t)g->width * g->height * sizeof(uint32_t), sum = g->size;
    if (g->canvas) sum += px;
    if (g->backup) sum += px;
    return sum + g->indices_size;
}

size_t gif_meta_bytes(const Gif *g)
{
    return sizeof(Gif) + (size_t)g->frame_count * sizeof(GifFrame) + g->comment_len;
}

void gif_free(Gif *g)
{
    if (!g) return;
    free(g->data);
    free(g->frames);
    free(g->comment);
    free(g->canvas);
    free(g->backup);
    free(g->indices);
    free(g->row);
    free(g);
}
