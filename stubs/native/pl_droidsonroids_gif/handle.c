/*
 * Stand-in for the native part of the GIF library (android-gif-drawable, pl.droidsonroids.gif),
 * which ships only for Android (libpl_droidsonroids_gif.so): the native methods of
 * pl.droidsonroids.gif.GifInfoHandle, worked out from the library's Java side that calls them.
 *
 * - open*: the source (file path, byte[], direct ByteBuffer, InputStream, or a file descriptor
 *   from an offset, as the Java side hands assets and resources on) is read into memory up to the
 *   GIF's end and indexed by decode.c; the answer is the pointer the Java side keeps, failures
 *   throw GifIOException with the GifError number.
 * - renderFrame draws the next frame into the Java Bitmap and answers the time (ms) until the
 *   frame after it is due, or -1 once the last loop has ended. AndroidBitmap_* is not there on
 *   this host, so the frame goes in through Java: Bitmap.setPixels(int[] ...) called over JNI.
 * - time is Android's SystemClock.uptimeMillis() (the clock GifDrawable schedules with), called
 *   over JNI; positions and saved states are kept from it.
 * The Surface / OpenGL natives (GifTextureView, GifTexImage2D) are not implemented: nothing in
 * the app reaches them.
 */
#include "gif.h"

#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define FN(name) Java_pl_droidsonroids_gif_GifInfoHandle_##name
#define GIF(p) ((Gif *)(intptr_t)(p))

/* ---------- helpers ---------- */

static void throw_gif(JNIEnv *env, int code, const char *detail)
{
    jclass c;
    jmethodID ctor;
    jobject e;
    if ((*env)->ExceptionCheck(env)) return;
    c = (*env)->FindClass(env, "pl/droidsonroids/gif/GifIOException");
    if (!c) return;
    ctor = (*env)->GetMethodID(env, c, "<init>", "(ILjava/lang/String;)V");
    if (!ctor) return;
    e = (*env)->NewObject(env, c, ctor, (jint)code, detail ? (*env)->NewStringUTF(env, detail) : NULL);
    if (e) (*env)->Throw(env, (jthrowable)e);
}

static int64_t now_ms(JNIEnv *env)
{
    jclass c = (*env)->FindClass(env, "android/os/SystemClock");
    if (c) {
        jmethodID m = (*env)->GetStaticMethodID(env, c, "uptimeMillis", "()J");
        if (m) {
            jlong t = (*env)->CallStaticLongMethod(env, c, m);
            (*env)->DeleteLocalRef(env, c);
            if (!(*env)->ExceptionCheck(env)) return (int64_t)t;
        }
    }
    (*env)->ExceptionClear(env);
    {
        struct timespec ts;
        clock_gettime(CLOCK_MONOTONIC, &ts);
        return (int64_t)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
    }
}

/* takes over data (malloc'ed); answers the handle pointer or 0 with GifIOException thrown */
static jlong open_data(JNIEnv *env, uint8_t *data, size_t size)
{
    Gif *g = calloc(1, sizeof(Gif));
    int rc;
    if (!g) {
        free(data);
        throw_gif(env, GIF_NOT_ENOUGH_MEM, NULL);
        return 0;
    }
    g->data = data;
    g->size = size;
    g->speed = 1.0f;
    g->sample = 1;
    g->remainder = -1;
    rc = gif_parse(g);
    if (rc != GIF_OK) {
        gif_free(g);
        throw_gif(env, rc, NULL);
        return 0;
    }
    return (jlong)(intptr_t)g;
}

/* reads fd from offset up to the GIF's end (a resource's descriptor goes on past it); closes fd */
static jlong open_fd(JNIEnv *env, int fd, off_t offset)
{
    size_t cap = 65536, size = 0, scan = 0;
    uint8_t *buf = malloc(cap);
    if (!buf) {
        close(fd);
        throw_gif(env, GIF_NOT_ENOUGH_MEM, NULL);
        return 0;
    }
    for (;;) {
        ssize_t r;
        if (size == cap) {
            uint8_t *nb = realloc(buf, cap * 2);
            if (!nb) {
                free(buf);
                close(fd);
                throw_gif(env, GIF_NOT_ENOUGH_MEM, NULL);
                return 0;
            }
            buf = nb;
            cap *= 2;
        }
        r = pread(fd, buf + size, cap - size, offset + (off_t)size);
        if (r < 0 && errno == EINTR) continue;
        if (r < 0) {
            int err = errno;
            free(buf);
            close(fd);
            throw_gif(env, GIF_READ_FAILED, strerror(err));
            return 0;
        }
        if (r == 0) break;
        size += (size_t)r;
        if (gif_scan(buf, size, &scan)) {
            size = scan < size ? scan : size;
            break;
        }
    }
    close(fd);
    return open_data(env, buf, size);
}

static int out_width(const Gif *g) { int w = g->width / g->sample; return w > 0 ? w : 1; }
static int out_height(const Gif *g) { int h = g->height / g->sample; return h > 0 ? h : 1; }

/* copies the canvas (every sample-th pixel) into the Bitmap through Bitmap.setPixels */
static void to_bitmap(JNIEnv *env, Gif *g, jobject bitmap)
{
    jclass bc;
    jmethodID mw, mh, mset;
    jintArray arr;
    int w = out_width(g), h = out_height(g), bw, bh, x, y;
    if (!bitmap) return;
    bc = (*env)->GetObjectClass(env, bitmap);
    mw = (*env)->GetMethodID(env, bc, "getWidth", "()I");
    mh = (*env)->GetMethodID(env, bc, "getHeight", "()I");
    mset = (*env)->GetMethodID(env, bc, "setPixels", "([IIIIIII)V");
    if (!mw || !mh || !mset) return;
    bw = (*env)->CallIntMethod(env, bitmap, mw);
    bh = (*env)->CallIntMethod(env, bitmap, mh);
    if ((*env)->ExceptionCheck(env)) return;
    if (w > bw) w = bw;
    if (h > bh) h = bh;
    if (w <= 0 || h <= 0) return;
    if (!g->row && !(g->row = malloc((size_t)out_width(g) * sizeof(int32_t)))) return;
    arr = (*env)->NewIntArray(env, w * h);
    if (!arr) return;
    for (y = 0; y < h; y++) {
        const uint32_t *src = g->canvas + (size_t)y * g->sample * g->width;
        for (x = 0; x < w; x++) g->row[x] = (int32_t)src[(size_t)x * g->sample];
        (*env)->SetIntArrayRegion(env, arr, y * w, w, (const jint *)g->row);
    }
    (*env)->CallVoidMethod(env, bitmap, mset, arr, 0, w, 0, 0, w, h);
    (*env)->DeleteLocalRef(env, arr);
    (*env)->DeleteLocalRef(env, bc);
}

static int completed(const Gif *g) { return g->loop_count != 0 && g->current_loop >= g->loop_count; }

static int64_t scaled(const Gif *g, int ms) { return (int64_t)((float)ms / g->speed); }

/* shows frame k, draws it into the Bitmap and starts its time, already `into` ms (GIF time) in */
static int show(JNIEnv *env, Gif *g, int k, jobject bitmap, int into)
{
    int64_t now = now_ms(env);
    int rc = gif_show(g, k);
    if (rc != GIF_OK) {
        g->error = rc;
        return rc;
    }
    to_bitmap(env, g, bitmap);
    g->shown_at = now - scaled(g, into);
    g->next_at = g->shown_at + scaled(g, g->frames[k].delay_ms);
    return GIF_OK;
}

/* ms until the next frame is due (scaled time), while playing or as saved at stop */
static int64_t time_left(JNIEnv *env, const Gif *g)
{
    int64_t left;
    if (g->remainder >= 0) return g->remainder;
    left = g->next_at - now_ms(env);
    return left > 0 ? left : 0;
}

/* ---------- opening ---------- */

JNIEXPORT jlong JNICALL FN(openFile)(JNIEnv *env, jclass cls, jstring path)
{
    const char *p;
    int fd;
    (void)cls;
    if (!path) {
        throw_gif(env, GIF_OPEN_FAILED, "null path");
        return 0;
    }
    p = (*env)->GetStringUTFChars(env, path, NULL);
    if (!p) return 0;
    fd = open(p, O_RDONLY | O_CLOEXEC);
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (fd < 0) {
        throw_gif(env, GIF_OPEN_FAILED, strerror(errno));
        return 0;
    }
    return open_fd(env, fd, 0);
}

JNIEXPORT jlong JNICALL FN(openByteArray)(JNIEnv *env, jclass cls, jbyteArray bytes)
{
    jsize n;
    uint8_t *data;
    (void)cls;
    if (!bytes) {
        throw_gif(env, GIF_OPEN_FAILED, "null array");
        return 0;
    }
    n = (*env)->GetArrayLength(env, bytes);
    data = malloc(n > 0 ? (size_t)n : 1);
    if (!data) {
        throw_gif(env, GIF_NOT_ENOUGH_MEM, NULL);
        return 0;
    }
    (*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *)data);
    return open_data(env, data, (size_t)n);
}

JNIEXPORT jlong JNICALL FN(openDirectByteBuffer)(JNIEnv *env, jclass cls, jobject buffer)
{
    void *addr = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    jlong n = buffer ? (*env)->GetDirectBufferCapacity(env, buffer) : -1;
    uint8_t *data;
    (void)cls;
    if (!addr || n < 0) {
        throw_gif(env, GIF_INVALID_BYTE_BUFFER, NULL);
        return 0;
    }
    data = malloc(n > 0 ? (size_t)n : 1);
    if (!data) {
        throw_gif(env, GIF_NOT_ENOUGH_MEM, NULL);
        return 0;
    }
    memcpy(data, addr, (size_t)n);
    return open_data(env, data, (size_t)n);
}

JNIEXPORT jlong JNICALL FN(openStream)(JNIEnv *env, jclass cls, jobject stream)
{
    jclass sc;
    jmethodID mread;
    jbyteArray chunk;
    size_t cap = 65536, size = 0, scan = 0;
    uint8_t *buf;
    (void)cls;
    if (!stream) {
        throw_gif(env, GIF_OPEN_FAILED, "null stream");
        return 0;
    }
    sc = (*env)->GetObjectClass(env, stream);
    mread = (*env)->GetMethodID(env, sc, "read", "([BII)I");
    if (!mread) return 0;
    chunk = (*env)->NewByteArray(env, 65536);
    buf = malloc(cap);
    if (!chunk || !buf) {
        free(buf);
        throw_gif(env, GIF_NOT_ENOUGH_MEM, NULL);
        return 0;
    }
    for (;;) {
        jint r = (*env)->CallIntMethod(env, stream, mread, chunk, 0, 65536);
        if ((*env)->ExceptionCheck(env)) {
            jthrowable t = (*env)->ExceptionOccurred(env);
            jmethodID mmsg;
            jstring msg = NULL;
            const char *m = NULL;
            (*env)->ExceptionClear(env);
            mmsg = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, t), "toString", "()Ljava/lang/String;");
            if (mmsg) msg = (jstring)(*env)->CallObjectMethod(env, t, mmsg);
            (*env)->ExceptionClear(env);
            if (msg) m = (*env)->GetStringUTFChars(env, msg, NULL);
            free(buf);
            throw_gif(env, GIF_READ_FAILED, m);
            if (m) (*env)->ReleaseStringUTFChars(env, msg, m);
            return 0;
        }
        if (r < 0) break;
        if (size + (size_t)r > cap) {
            uint8_t *nb;
            while (size + (size_t)r > cap) cap *= 2;
            nb = realloc(buf, cap);
            if (!nb) {
                free(buf);
                throw_gif(env, GIF_NOT_ENOUGH_MEM, NULL);
                return 0;
            }
            buf = nb;
        }
        (*env)->GetByteArrayRegion(env, chunk, 0, r, (jbyte *)(buf + size));
        size += (size_t)r;
        if (gif_scan(buf, size, &scan)) {       /* read up to the GIF's end */
            size = scan < size ? scan : size;
            break;
        }
    }
    (*env)->DeleteLocalRef(env, chunk);
    return open_data(env, buf, size);
}

/* a descriptor of this process that the Java side makes a copy of its FileDescriptor into (Os.dup2) */
JNIEXPORT jint JNICALL FN(createTempNativeFileDescriptor)(JNIEnv *env, jclass cls)
{
    int fd = open("/dev/null", O_RDONLY | O_CLOEXEC);
    (void)cls;
    if (fd < 0) throw_gif(env, GIF_OPEN_FAILED, strerror(errno));
    return fd;
}

/* a copy of the FileDescriptor's number (its int field), the original closed when asked */
JNIEXPORT jint JNICALL FN(extractNativeFileDescriptor)(JNIEnv *env, jclass cls, jobject fdObj, jboolean closeOriginal)
{
    jclass c;
    jfieldID f;
    int fd, copy;
    (void)cls;
    if (!fdObj) {
        throw_gif(env, GIF_OPEN_FAILED, "null FileDescriptor");
        return -1;
    }
    c = (*env)->GetObjectClass(env, fdObj);
    f = (*env)->GetFieldID(env, c, "descriptor", "I");
    if (!f) {
        (*env)->ExceptionClear(env);
        f = (*env)->GetFieldID(env, c, "fd", "I");
    }
    if (!f) return -1;
    fd = (*env)->GetIntField(env, fdObj, f);
    copy = fcntl(fd, F_DUPFD_CLOEXEC, 0);
    if (copy < 0) {
        throw_gif(env, GIF_OPEN_FAILED, strerror(errno));
        return -1;
    }
    if (closeOriginal) {
        close(fd);
        (*env)->SetIntField(env, fdObj, f, -1);
    }
    return copy;
}

JNIEXPORT jlong JNICALL FN(openNativeFileDescriptor)(JNIEnv *env, jclass cls, jint fd, jlong offset)
{
    (void)cls;
    if (fd < 0) {
        throw_gif(env, GIF_OPEN_FAILED, "bad descriptor");
        return 0;
    }
    return open_fd(env, fd, (off_t)offset);
}

/* ---------- rendering and playback ---------- */

JNIEXPORT jlong JNICALL FN(renderFrame)(JNIEnv *env, jclass cls, jlong ptr, jobject bitmap)
{
    Gif *g = GIF(ptr);
    int next;
    (void)cls;
    if (!g || completed(g)) return -1;
    next = g->current + 1;
    if (next >= g->frame_count) {               /* a loop has ended */
        g->current_loop++;
        if (completed(g)) return -1;
        next = 0;
    }
    g->remainder = -1;
    if (show(env, g, next, bitmap, 0) != GIF_OK) return -1;
    return (jlong)(g->next_at - g->shown_at);
}

JNIEXPORT jboolean JNICALL FN(reset)(JNIEnv *env, jclass cls, jlong ptr)
{
    Gif *g = GIF(ptr);
    (void)env;
    (void)cls;
    if (!g) return JNI_FALSE;
    gif_rewind(g);
    g->current_loop = 0;
    g->remainder = -1;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(seekToTime)(JNIEnv *env, jclass cls, jlong ptr, jint ms, jobject bitmap)
{
    Gif *g = GIF(ptr);
    int k, start = 0, paused;
    (void)cls;
    if (!g) return;
    paused = g->remainder >= 0;
    for (k = 0; k < g->frame_count - 1 && ms >= start + g->frames[k].delay_ms; k++)
        start += g->frames[k].delay_ms;
    if (ms - start > g->frames[k].delay_ms) start = ms - g->frames[k].delay_ms;
    if (show(env, g, k, bitmap, ms - start) == GIF_OK && paused)   /* stays stopped, at the new place */
        g->remainder = scaled(g, g->frames[k].delay_ms) - scaled(g, ms - start);
}

JNIEXPORT void JNICALL FN(seekToFrame)(JNIEnv *env, jclass cls, jlong ptr, jint index, jobject bitmap)
{
    Gif *g = GIF(ptr);
    int paused;
    (void)cls;
    if (!g) return;
    paused = g->remainder >= 0;
    if (index >= g->frame_count) index = g->frame_count - 1;
    if (index < 0) index = 0;
    if (show(env, g, index, bitmap, 0) == GIF_OK && paused) g->remainder = scaled(g, g->frames[index].delay_ms);
}

JNIEXPORT void JNICALL FN(saveRemainder)(JNIEnv *env, jclass cls, jlong ptr)
{
    Gif *g = GIF(ptr);
    (void)cls;
    if (!g || g->current < 0 || completed(g) || g->remainder >= 0) return;
    g->remainder = time_left(env, g);
}

JNIEXPORT jlong JNICALL FN(restoreRemainder)(JNIEnv *env, jclass cls, jlong ptr)
{
    Gif *g = GIF(ptr);
    int64_t r;
    (void)cls;
    if (!g || g->remainder < 0 || completed(g)) return -1;
    r = g->remainder;
    g->remainder = -1;
    g->next_at = now_ms(env) + r;
    g->shown_at = g->next_at - scaled(g, g->frames[g->current].delay_ms);
    return (jlong)r;
}

JNIEXPORT void JNICALL FN(setSpeedFactor)(JNIEnv *env, jclass cls, jlong ptr, jfloat factor)
{
    Gif *g = GIF(ptr);
    (void)cls;
    if (!g || !(factor > 0)) return;
    if (g->current >= 0 && g->remainder < 0) {  /* the time left of the shown frame follows the new speed */
        int64_t now = now_ms(env), left = g->next_at - now;
        if (left > 0) g->next_at = now + (int64_t)((float)left * g->speed / factor);
    } else if (g->remainder > 0) {
        g->remainder = (int64_t)((float)g->remainder * g->speed / factor);
    }
    g->speed = factor;
}

/* [frame shown, loops done, ms to the next frame, number of frames] */
JNIEXPORT jlongArray JNICALL FN(getSavedState)(JNIEnv *env, jclass cls, jlong ptr)
{
    Gif *g = GIF(ptr);
    jlong state[4];
    jlongArray arr;
    (void)cls;
    if (!g) return NULL;
    state[0] = g->current;
    state[1] = g->current_loop;
    state[2] = time_left(env, g);
    state[3] = g->frame_count;
    arr = (*env)->NewLongArray(env, 4);
    if (arr) (*env)->SetLongArrayRegion(env, arr, 0, 4, state);
    return arr;
}

/* answers the ms to the next frame, or -1 when the state is not one of this GIF */
JNIEXPORT jint JNICALL FN(restoreSavedState)(JNIEnv *env, jclass cls, jlong ptr, jlongArray state, jobject bitmap)
{
    Gif *g = GIF(ptr);
    jlong s[4];
    int64_t left;
    (void)cls;
    if (!g || !state || (*env)->GetArrayLength(env, state) != 4) return -1;
    (*env)->GetLongArrayRegion(env, state, 0, 4, s);
    if (s[3] != g->frame_count || s[0] < 0 || s[0] >= g->frame_count || s[1] < 0 || s[2] < 0) return -1;
    g->current_loop = (int)s[1];
    g->remainder = -1;
    if (show(env, g, (int)s[0], bitmap, 0) != GIF_OK) return -1;
    left = s[2];
    if (left > g->next_at - g->shown_at) left = g->next_at - g->shown_at;
    g->next_at = g->shown_at + left;
    return (jint)left;
}

JNIEXPORT void JNICALL FN(setOptions)(JNIEnv *env, jclass cls, jlong ptr, jchar sampleSize, jboolean isOpaque)
{
    Gif *g = GIF(ptr);
    (void)env;
    (void)cls;
    if (!g) return;
    g->sample = sampleSize > 0 ? sampleSize : 1;
    g->force_opaque = isOpaque == JNI_TRUE;
    free(g->row);
    g->row = NULL;
}

JNIEXPORT void JNICALL FN(free)(JNIEnv *env, jclass cls, jlong ptr)
{
    (void)env;
    (void)cls;
    gif_free(GIF(ptr));
}

/* ---------- queries ---------- */

JNIEXPORT jint JNICALL FN(getWidth)(JNIEnv *env, jclass cls, jlong ptr)
{
    (void)env; (void)cls;
    return ptr ? out_width(GIF(ptr)) : 0;
}

JNIEXPORT jint JNICALL FN(getHeight)(JNIEnv *env, jclass cls, jlong ptr)
{
    (void)env; (void)cls;
    return ptr ? out_height(GIF(ptr)) : 0;
}

JNIEXPORT jint JNICALL FN(getNumberOfFrames)(JNIEnv *env, jclass cls, jlong ptr)
{
    (void)env; (void)cls;
    return ptr ? GIF(ptr)->frame_count : 0;
}

JNIEXPORT jboolean JNICALL FN(isOpaque)(JNIEnv *env, jclass cls, jlong ptr)
{
    (void)env; (void)cls;
    return ptr && (GIF(ptr)->opaque || GIF(ptr)->force_opaque) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL FN(getLoopCount)(JNIEnv *env, jclass cls, jlong ptr)
{
    (void)env; (void)cls;
    return ptr ? GIF(ptr)->loop_count : 0;
}

JNIEXPORT void JNICALL FN(setLoopCount)(JNIEnv *env, jclass cls, jlong ptr, jchar count)
{
    (void)env; (void)cls;
    if (ptr) GIF(ptr)->loop_count = count;
}

JNIEXPORT jint JNICALL FN(getDuration)(JNIEnv *env, jclass cls, jlong ptr)
{
    (void)env; (void)cls;
    return ptr ? gif_duration(GIF(ptr)) : 0;
}

JNIEXPORT jint JNICALL FN(getFrameDuration)(JNIEnv *env, jclass cls, jlong ptr, jint index)
{
    Gif *g = GIF(ptr);
    (void)env; (void)cls;
    return g && index >= 0 && index < g->frame_count ? g->frames[index].delay_ms : 0;
}

/* ms into the loop: the frames before the shown one plus the time it has been shown */
JNIEXPORT jint JNICALL FN(getCurrentPosition)(JNIEnv *env, jclass cls, jlong ptr)
{
    Gif *g = GIF(ptr);
    int i, pos = 0, delay;
    int64_t elapsed;
    (void)cls;
    if (!g || g->current < 0) return 0;
    for (i = 0; i < g->current; i++) pos += g->frames[i].delay_ms;
    delay = g->frames[g->current].delay_ms;
    elapsed = delay - (int64_t)((float)time_left(env, g) * g->speed);
    if (elapsed < 0) elapsed = 0;
    if (elapsed > delay) elapsed = delay;
    return pos + (jint)elapsed;
}

JNIEXPORT jint JNICALL FN(getCurrentFrameIndex)(JNIEnv *env, jclass cls, jlong ptr)
{
    (void)env; (void)cls;
    return ptr ? GIF(ptr)->current : -1;
}

JNIEXPORT jint JNICALL FN(getCurrentLoop)(JNIEnv *env, jclass cls, jlong ptr)
{
    (void)env; (void)cls;
    return ptr ? GIF(ptr)->current_loop : 0;
}

JNIEXPORT jboolean JNICALL FN(isAnimationCompleted)(JNIEnv *env, jclass cls, jlong ptr)
{
    (void)env; (void)cls;
    return ptr && completed(GIF(ptr)) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL FN(getComment)(JNIEnv *env, jclass cls, jlong ptr)
{
    Gif *g = GIF(ptr);
    jchar *chars;
    jstring s;
    size_t i;
    (void)cls;
    if (!g || !g->comment) return NULL;
    chars = malloc((g->comment_len + 1) * sizeof(jchar));
    if (!chars) return NULL;
    for (i = 0; i < g->comment_len; i++) chars[i] = (unsigned char)g->comment[i];  /* bytes as Latin-1 */
    s = (*env)->NewString(env, chars, (jsize)g->comment_len);
    free(chars);
    return s;
}

JNIEXPORT jlong JNICALL FN(getSourceLength)(JNIEnv *env, jclass cls, jlong ptr)
{
    (void)env; (void)cls;
    return ptr ? (jlong)GIF(ptr)->size : -1;
}

JNIEXPORT jint JNICALL FN(getNativeErrorCode)(JNIEnv *env, jclass cls, jlong ptr)
{
    (void)env; (void)cls;
    return ptr ? GIF(ptr)->error : GIF_OK;
}

JNIEXPORT jlong JNICALL FN(getAllocationByteCount)(JNIEnv *env, jclass cls, jlong ptr)
{
    (void)env; (void)cls;
    return ptr ? (jlong)gif_pixel_bytes(GIF(ptr)) : 0;
}

JNIEXPORT jlong JNICALL FN(getMetadataByteCount)(JNIEnv *env, jclass cls, jlong ptr)
{
    (void)env; (void)cls;
    return ptr ? (jlong)gif_meta_bytes(GIF(ptr)) : 0;
}
