/*
 * Stand-in for the app's native "ffmpeg" library (not available): the export encoder behind
 * hl.productor.fxlib.VideoEncoder. prepareEncode starts a Debian ffmpeg child that reads raw
 * YUV 4:2:0 frames from a pipe and writes an H.264 file at the set size and frame rate; each
 * encodeFrame call turns one RGB565 or RGBA8888 frame read back from GL (bottom row first) into
 * YUV 4:2:0 (BT.601) in the encoding buffer and writes it to the pipe. endEncode closes the pipe
 * and waits for the file; AbortEncode kills the child and removes the partial file.
 * withAudio and rotate are kept for the log only: the audio is muxed in later by VideoMuxer,
 * which also turns the picture when the export asks for it.
 */
#include "ffjni.h"

#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <signal.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define VE(name) Java_hl_productor_fxlib_VideoEncoder_##name

static pthread_mutex_t enc_mu = PTHREAD_MUTEX_INITIALIZER;   /* encoder state */
static pthread_mutex_t kill_mu = PTHREAD_MUTEX_INITIALIZER;  /* pid, for AbortEncode */

static struct {
    char *path;
    uri_ctx u;
    int w, h;
    double fps;
    int with_audio, rotate;
    pid_t pid;
    int fd;
    int active;
    volatile int aborted;
    unsigned char *buf;
    size_t buf_size;
    long frames;
} E = { .fd = -1, .fps = 25.0 };

static void close_child(int remove_file)
{
    pthread_mutex_lock(&kill_mu);
    pid_t pid = E.pid;
    if (remove_file && pid > 0)
        kill(pid, SIGKILL);
    E.pid = 0;
    pthread_mutex_unlock(&kill_mu);
    if (E.fd >= 0)
        close(E.fd);
    E.fd = -1;
    int st = pid > 0 ? wait_child(pid) : -1;
    if (pid > 0 && !remove_file)
        log_msg("encoder: %ld frames to %s, ffmpeg status %d", E.frames, E.path ? E.path : "", st);
    if (remove_file && E.path)
        unlink(E.path);
    E.active = 0;
    if (E.u.env)
        uri_release(&E.u);
}

JNIEXPORT void JNICALL VE(newEncFile)(JNIEnv *env, jclass cls, jstring jpath)
{
    (void)cls;
    pthread_mutex_lock(&enc_mu);
    if (E.active || E.pid > 0) {
        E.u.env = env;
        close_child(1);
    }
    free(E.path);
    E.path = jstr_dup(env, jpath);
    E.w = E.h = 0;
    E.fps = 25.0;
    E.frames = 0;
    E.aborted = 0;
    set_encoder_fps(0); /* a new export begins: an earlier abort no longer stops the muxer */
    pthread_mutex_unlock(&enc_mu);
}

JNIEXPORT void JNICALL VE(setWidth)(JNIEnv *env, jclass cls, jint w)
{
    (void)env;
    (void)cls;
    pthread_mutex_lock(&enc_mu);
    E.w = w;
    pthread_mutex_unlock(&enc_mu);
}

JNIEXPORT void JNICALL VE(setHeight)(JNIEnv *env, jclass cls, jint h)
{
    (void)env;
    (void)cls;
    pthread_mutex_lock(&enc_mu);
    E.h = h;
    pthread_mutex_unlock(&enc_mu);
}

JNIEXPORT void JNICALL VE(setFPS)(JNIEnv *env, jclass cls, jfloat fps)
{
    (void)env;
    (void)cls;
    pthread_mutex_lock(&enc_mu);
    if (fps > 0) {
        E.fps = fps;
        set_encoder_fps(fps);
    }
    pthread_mutex_unlock(&enc_mu);
}

static void ensure_buffer(size_t need)
{
    if (E.buf_size < need) {
        free(E.buf);
        E.buf = malloc(need);
        E.buf_size = E.buf ? need : 0;
    }
}

JNIEXPORT void JNICALL VE(prepareEncode)(JNIEnv *env, jclass cls, jint with_audio, jint rotate)
{
    (void)cls;
    pthread_mutex_lock(&enc_mu);
    if (E.active) {
        E.u.env = env;
        close_child(1);
    }
    E.with_audio = with_audio;
    E.rotate = rotate;
    E.aborted = 0;
    if (!E.path || E.w <= 0 || E.h <= 0) {
        log_msg("encoder: no file or size set (%dx%d)", E.w, E.h);
        pthread_mutex_unlock(&enc_mu);
        return;
    }
    log_msg("encoder: %s %dx%d %.2f fps, audio later %d, turned frames %d", E.path, E.w, E.h, E.fps,
            with_audio, rotate);
    argv_t a;
    int p[2];
    av_ffmpeg(&a);
    av_add(&a, "-f");
    av_add(&a, "rawvideo");
    av_add(&a, "-pix_fmt");
    av_add(&a, "yuv420p");
    av_add(&a, "-s");
    av_addf(&a, "%dx%d", E.w, E.h);
    av_add(&a, "-r");
    av_addf(&a, "%.6f", E.fps);
    av_add(&a, "-i");
    av_add(&a, "pipe:0");
    av_add(&a, "-c:v");
    av_add(&a, "libx264");
    av_add(&a, "-preset");
    av_add(&a, "veryfast");
    av_add(&a, "-pix_fmt");
    av_add(&a, "yuv420p");
    uri_init(&E.u, env);
    av_output(&a, &E.u, E.path);
    if (pipe2(p, O_CLOEXEC) == 0) {
        pid_t pid = spawn_fds(a.v, p[0], -1);
        close(p[0]);
        if (pid > 0) {
            pthread_mutex_lock(&kill_mu);
            E.pid = pid;
            pthread_mutex_unlock(&kill_mu);
            E.fd = p[1];
            E.active = 1;
            E.frames = 0;
        } else {
            close(p[1]);
        }
    }
    av_free(&a);
    size_t cw = (size_t)(E.w + 1) / 2, ch = (size_t)(E.h + 1) / 2;
    ensure_buffer((size_t)E.w * E.h + 2 * cw * ch);
    pthread_mutex_unlock(&enc_mu);
}

/* writes without letting SIGPIPE reach the process when the child is gone */
static int write_all(int fd, const unsigned char *b, size_t n)
{
    sigset_t set, old;
    int ok = 1, epipe = 0;
    sigemptyset(&set);
    sigaddset(&set, SIGPIPE);
    pthread_sigmask(SIG_BLOCK, &set, &old);
    while (n > 0) {
        ssize_t r = write(fd, b, n);
        if (r < 0 && errno == EINTR)
            continue;
        if (r <= 0) {
            epipe = (errno == EPIPE);
            ok = 0;
            break;
        }
        b += r;
        n -= (size_t)r;
    }
    if (epipe) {
        struct timespec zero = { 0, 0 };
        while (sigtimedwait(&set, NULL, &zero) > 0) {
        }
    }
    pthread_sigmask(SIG_SETMASK, &old, NULL);
    return ok;
}

static void rgb_at(const unsigned char *src, int bpp, int w, int h, int x, int y, int *r, int *g, int *b)
{
    int sy = h - 1 - y; /* GL read-back rows come bottom first */
    if (bpp == 2) {
        uint16_t v = ((const uint16_t *)src)[(size_t)sy * w + x];
        int r5 = (v >> 11) & 31, g6 = (v >> 5) & 63, b5 = v & 31;
        *r = (r5 << 3) | (r5 >> 2);
        *g = (g6 << 2) | (g6 >> 4);
        *b = (b5 << 3) | (b5 >> 2);
    } else {
        const unsigned char *p = src + ((size_t)sy * w + x) * 4;
        *r = p[0];
        *g = p[1];
        *b = p[2];
    }
}

static void to_i420(const unsigned char *src, int bpp, int w, int h, unsigned char *dst)
{
    int cw = (w + 1) / 2, ch = (h + 1) / 2;
    unsigned char *Y = dst, *U = dst + (size_t)w * h, *V = U + (size_t)cw * ch;
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int r, g, b;
            rgb_at(src, bpp, w, h, x, y, &r, &g, &b);
            Y[(size_t)y * w + x] = (unsigned char)(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
        }
    }
    for (int cy = 0; cy < ch; cy++) {
        for (int cx = 0; cx < cw; cx++) {
            int sr = 0, sg = 0, sb = 0, n = 0;
            for (int dy = 0; dy < 2; dy++) {
                for (int dx = 0; dx < 2; dx++) {
                    int x = cx * 2 + dx, y = cy * 2 + dy;
                    if (x >= w || y >= h)
                        continue;
                    int r, g, b;
                    rgb_at(src, bpp, w, h, x, y, &r, &g, &b);
                    sr += r;
                    sg += g;
                    sb += b;
                    n++;
                }
            }
            sr /= n;
            sg /= n;
            sb /= n;
            U[(size_t)cy * cw + cx] = (unsigned char)(((-38 * sr - 74 * sg + 112 * sb + 128) >> 8) + 128);
            V[(size_t)cy * cw + cx] = (unsigned char)(((112 * sr - 94 * sg - 18 * sb + 128) >> 8) + 128);
        }
    }
}

static jboolean encode(JNIEnv *env, jobject frame, int bpp)
{
    pthread_mutex_lock(&enc_mu);
    if (E.aborted && (E.active || E.pid > 0)) {
        E.u.env = env;
        close_child(1);
    }
    if (!E.active || !frame) {
        pthread_mutex_unlock(&enc_mu);
        return JNI_FALSE;
    }
    const unsigned char *src = (*env)->GetDirectBufferAddress(env, frame);
    jlong cap = (*env)->GetDirectBufferCapacity(env, frame);
    size_t cw = (size_t)(E.w + 1) / 2, ch = (size_t)(E.h + 1) / 2;
    size_t out = (size_t)E.w * E.h + 2 * cw * ch;
    ensure_buffer(out);
    if (!src || cap < (jlong)E.w * E.h * bpp || !E.buf) {
        pthread_mutex_unlock(&enc_mu);
        return JNI_FALSE;
    }
    to_i420(src, bpp, E.w, E.h, E.buf);
    if (!write_all(E.fd, E.buf, out)) {
        E.u.env = env;
        close_child(1);
        pthread_mutex_unlock(&enc_mu);
        return JNI_FALSE;
    }
    E.frames++;
    pthread_mutex_unlock(&enc_mu);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL VE(encodeFramefromRgb565)(JNIEnv *env, jclass cls, jobject frame)
{
    (void)cls;
    return encode(env, frame, 2);
}

JNIEXPORT jboolean JNICALL VE(encodeFramefromRgb32)(JNIEnv *env, jclass cls, jobject frame)
{
    (void)cls;
    return encode(env, frame, 4);
}

JNIEXPORT void JNICALL VE(endEncode)(JNIEnv *env, jclass cls)
{
    (void)cls;
    pthread_mutex_lock(&enc_mu);
    if (E.active || E.pid > 0) {
        E.u.env = env;
        close_child(E.aborted);
    }
    pthread_mutex_unlock(&enc_mu);
}

JNIEXPORT void JNICALL VE(AbortEncode)(JNIEnv *env, jclass cls)
{
    (void)env;
    (void)cls;
    E.aborted = 1;
    pthread_mutex_lock(&kill_mu);
    if (E.pid > 0)
        kill(E.pid, SIGKILL);
    pthread_mutex_unlock(&kill_mu);
}

JNIEXPORT void JNICALL VE(AllocEncodingBuffer)(JNIEnv *env, jclass cls, jint size)
{
    (void)env;
    (void)cls;
    pthread_mutex_lock(&enc_mu);
    if (size > 0)
        ensure_buffer((size_t)size);
    pthread_mutex_unlock(&enc_mu);
}

JNIEXPORT void JNICALL VE(ReleaseEncodingBuffer)(JNIEnv *env, jclass cls)
{
    (void)env;
    (void)cls;
    pthread_mutex_lock(&enc_mu);
    free(E.buf);
    E.buf = NULL;
    E.buf_size = 0;
    pthread_mutex_unlock(&enc_mu);
}
