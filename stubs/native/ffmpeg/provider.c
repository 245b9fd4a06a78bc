/*
 * Stand-in for the app's native "ffmpeg" library (not available): the frame decoder behind
 * hl.productor.fxlib.VideoProvider. A loaded file is probed with ffprobe; frames are decoded by a
 * Debian ffmpeg child process (unrotated, at the file's frame rate, from the set seek time to the
 * set end) into raw RGB24 (format flag 1, width rounded down to a multiple of 8) or RGB565
 * (any other flag, width a multiple of 4), halved once when the frame does not fit the caller's
 * direct buffer, and read from its pipe one frame per nextFrame call.
 * nextFrame returns {1, time of the frame's end in ms after the seek time (never 0), frame number}
 * for a frame, {0, -2, frames} at the end (or after an abort) and {2, -1, 0} on an error.
 * The key point lookups list the first video stream's key frames with ffprobe.
 */
#include "ffjni.h"

#include <pthread.h>
#include <signal.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <errno.h>
#include <fcntl.h>
#include <unistd.h>

typedef struct {
    pthread_mutex_t mu;       /* state; held by nextFrame while it reads a frame */
    pthread_mutex_t kill_mu;  /* pid, for an abort from another thread */
    uri_ctx u;
    char *path;
    media_info mi;
    int loaded;
    double seek_start, seek_end;
    pid_t pid;
    int fd;
    int fmt, fw, fh;
    long idx;
    double cur_ts, prev_ts;
    int ended;
    volatile int aborted;
} prov_t;

#define VP(name) Java_hl_productor_fxlib_VideoProvider_##name

static jfieldID handle_field(JNIEnv *env, jobject self)
{
    jclass c = (*env)->GetObjectClass(env, self);
    jfieldID f = (*env)->GetFieldID(env, c, "nativeVideoDecoderInJava", "J");
    if (!f)
        (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, c);
    return f;
}

static prov_t *get_prov(JNIEnv *env, jobject self)
{
    jfieldID f = handle_field(env, self);
    return f ? (prov_t *)(intptr_t)(*env)->GetLongField(env, self, f) : NULL;
}

static void stop_child(prov_t *p)
{
    pthread_mutex_lock(&p->kill_mu);
    pid_t pid = p->pid;
    if (pid > 0)
        kill(pid, SIGKILL);
    p->pid = 0;
    pthread_mutex_unlock(&p->kill_mu);
    if (p->fd >= 0)
        close(p->fd);
    p->fd = -1;
    if (pid > 0)
        wait_child(pid);
}

static double fps_of(const prov_t *p)
{
    return p->mi.fps > 0 ? p->mi.fps : 25.0;
}

static int start_child(prov_t *p, double from)
{
    argv_t a;
    int fds[2];
    av_ffmpeg(&a);
    av_add(&a, "-noautorotate");
    if (from > 0)
        av_time(&a, "-ss", (long)(from * 1000.0 + 0.5));
    if (p->seek_end > from)
        av_time(&a, "-t", (long)((p->seek_end - from) * 1000.0 + 0.5));
    av_input(&a, p->path);
    av_add(&a, "-map");
    av_add(&a, "0:v:0");
    av_add(&a, "-an");
    av_add(&a, "-vf");
    av_addf(&a, "fps=%.6f,scale=%d:%d:flags=bilinear", fps_of(p), p->fw, p->fh);
    av_add(&a, "-pix_fmt");
    av_add(&a, p->fmt == 1 ? "rgb24" : "rgb565");
    av_add(&a, "-f");
    av_add(&a, "rawvideo");
    av_add(&a, "pipe:1");
    if (pipe2(fds, O_CLOEXEC) < 0) {
        av_free(&a);
        return -1;
    }
    pid_t pid = spawn_fds(a.v, -1, fds[1]);
    close(fds[1]);
    av_free(&a);
    if (pid < 0) {
        close(fds[0]);
        return -1;
    }
    pthread_mutex_lock(&p->kill_mu);
    p->pid = pid;
    pthread_mutex_unlock(&p->kill_mu);
    p->fd = fds[0];
    return 0;
}

static void reset_position(prov_t *p)
{
    p->idx = 0;
    p->cur_ts = p->prev_ts = 0;
    p->ended = 0;
    p->aborted = 0;
}

JNIEXPORT void JNICALL VP(native_1setup)(JNIEnv *env, jobject self, jobject weak_this)
{
    (void)weak_this;
    jfieldID f = handle_field(env, self);
    if (!f)
        return;
    prov_t *p = calloc(1, sizeof(prov_t));
    pthread_mutex_init(&p->mu, NULL);
    pthread_mutex_init(&p->kill_mu, NULL);
    uri_init(&p->u, env);
    p->fd = -1;
    (*env)->SetLongField(env, self, f, (jlong)(intptr_t)p);
}

JNIEXPORT void JNICALL VP(native_1finalize)(JNIEnv *env, jobject self)
{
    jfieldID f = handle_field(env, self);
    prov_t *p = get_prov(env, self);
    if (!p)
        return;
    (*env)->SetLongField(env, self, f, 0);
    pthread_mutex_lock(&p->mu);
    stop_child(p);
    p->u.env = env;
    uri_release(&p->u);
    free(p->path);
    pthread_mutex_unlock(&p->mu);
    pthread_mutex_destroy(&p->mu);
    pthread_mutex_destroy(&p->kill_mu);
    free(p);
}

JNIEXPORT jboolean JNICALL VP(native_1loadFromFile)(JNIEnv *env, jobject self, jstring jpath)
{
    prov_t *p = get_prov(env, self);
    if (!p)
        return JNI_FALSE;
    pthread_mutex_lock(&p->mu);
    stop_child(p);
    p->u.env = env;
    uri_release(&p->u);
    uri_init(&p->u, env);
    free(p->path);
    char *s = jstr_dup(env, jpath);
    p->path = s ? resolve_path(&p->u, s, 0) : NULL;
    free(s);
    p->loaded = p->path && probe_media(p->path, &p->mi) && p->mi.has_video && p->mi.width > 0;
    p->seek_start = p->seek_end = 0;
    reset_position(p);
    jboolean r = p->loaded ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&p->mu);
    return r;
}

JNIEXPORT jboolean JNICALL VP(native_1setSeekTime)(JNIEnv *env, jobject self, jfloat start, jfloat end)
{
    prov_t *p = get_prov(env, self);
    if (!p)
        return JNI_FALSE;
    pthread_mutex_lock(&p->mu);
    stop_child(p);
    p->seek_start = start > 0 ? start : 0;
    p->seek_end = end > p->seek_start ? end : 0;
    reset_position(p);
    jboolean r = p->loaded ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&p->mu);
    return r;
}

JNIEXPORT void JNICALL VP(native_1abortDecoding)(JNIEnv *env, jobject self)
{
    prov_t *p = get_prov(env, self);
    if (!p)
        return;
    p->aborted = 1;
    pthread_mutex_lock(&p->kill_mu);
    if (p->pid > 0)
        kill(p->pid, SIGKILL);
    pthread_mutex_unlock(&p->kill_mu);
}

static jintArray result(JNIEnv *env, int a, int b, int c)
{
    jintArray r = (*env)->NewIntArray(env, 3);
    jint v[3] = { a, b, c };
    if (r)
        (*env)->SetIntArrayRegion(env, r, 0, 3, v);
    return r;
}

JNIEXPORT jintArray JNICALL VP(native_1nextFrame)(JNIEnv *env, jobject self, jobject pixels, jint format)
{
    prov_t *p = get_prov(env, self);
    if (!p || !pixels)
        return result(env, 2, -1, 0);
    unsigned char *dst = (*env)->GetDirectBufferAddress(env, pixels);
    jlong cap = (*env)->GetDirectBufferCapacity(env, pixels);
    if (!dst || cap <= 0)
        return result(env, 2, -1, 0);

    pthread_mutex_lock(&p->mu);
    if (!p->loaded) {
        pthread_mutex_unlock(&p->mu);
        return result(env, 2, -1, 0);
    }
    int fmt = (format == 1) ? 1 : 0;
    int bpp = fmt ? 3 : 2;
    int w = fmt ? (p->mi.width / 8) * 8 : (p->mi.width / 4) * 4;
    int h = p->mi.height;
    if ((jlong)w * h * bpp > cap) {
        w /= 2;
        h /= 2;
    }
    if (w <= 0 || h <= 0 || (jlong)w * h * bpp > cap) {
        pthread_mutex_unlock(&p->mu);
        return result(env, 2, -1, 0);
    }
    if (p->aborted) {
        stop_child(p);
        p->ended = 1;
    }
    if (p->pid > 0 && (fmt != p->fmt || w != p->fw || h != p->fh))
        stop_child(p); /* the caller changed the frame format: go on from the current frame */
    if (p->pid <= 0 && !p->ended) {
        p->fmt = fmt;
        p->fw = w;
        p->fh = h;
        if (start_child(p, p->seek_start + p->idx / fps_of(p)) < 0) {
            pthread_mutex_unlock(&p->mu);
            return result(env, 2, -1, 0);
        }
    }
    if (p->ended) {
        long n = p->idx;
        pthread_mutex_unlock(&p->mu);
        return result(env, 0, -2, (int)n);
    }
    size_t need = (size_t)w * h * bpp, got = 0;
    while (got < need) {
        ssize_t r = read(p->fd, dst + got, need - got);
        if (r < 0 && errno == EINTR)
            continue;
        if (r <= 0)
            break;
        got += (size_t)r;
    }
    if (got < need) {
        stop_child(p);
        p->ended = 1;
        long n = p->idx;
        pthread_mutex_unlock(&p->mu);
        return result(env, 0, -2, (int)n);
    }
    p->idx++;
    p->prev_ts = p->cur_ts;
    p->cur_ts = p->idx / fps_of(p);
    int ms = (int)(p->cur_ts * 1000.0 + 0.5);
    long n = p->idx;
    pthread_mutex_unlock(&p->mu);
    return result(env, 1, ms > 0 ? ms : 1, (int)n);
}

JNIEXPORT jfloat JNICALL VP(native_1getFPS)(JNIEnv *env, jobject self)
{
    prov_t *p = get_prov(env, self);
    return (p && p->loaded) ? (jfloat)p->mi.fps : 0.0f;
}

JNIEXPORT jint JNICALL VP(native_1getWidth)(JNIEnv *env, jobject self)
{
    prov_t *p = get_prov(env, self);
    return (p && p->loaded) ? p->mi.width : 0;
}

JNIEXPORT jint JNICALL VP(native_1getHeight)(JNIEnv *env, jobject self)
{
    prov_t *p = get_prov(env, self);
    return (p && p->loaded) ? p->mi.height : 0;
}

JNIEXPORT jfloat JNICALL VP(native_1getDuration)(JNIEnv *env, jobject self)
{
    prov_t *p = get_prov(env, self);
    return (p && p->loaded) ? (jfloat)(p->mi.duration_ms / 1000.0) : 0.0f;
}

JNIEXPORT jint JNICALL VP(native_1getVideoRotation)(JNIEnv *env, jobject self)
{
    prov_t *p = get_prov(env, self);
    return (p && p->loaded) ? p->mi.rotation : 0;
}

JNIEXPORT jfloat JNICALL VP(native_1getPreviousTimeStamp)(JNIEnv *env, jobject self)
{
    prov_t *p = get_prov(env, self);
    return p ? (jfloat)p->prev_ts : 0.0f;
}

JNIEXPORT jfloat JNICALL VP(native_1getCurrentTimeStamp)(JNIEnv *env, jobject self)
{
    prov_t *p = get_prov(env, self);
    return p ? (jfloat)p->cur_ts : 0.0f;
}

/* mode 0: nearest key frame, 1: the next one at or after ms, -1: the last one at or before ms */
static jint key_point(JNIEnv *env, jstring jpath, jint ms, int mode)
{
    uri_ctx u;
    uri_init(&u, env);
    char *s = jstr_dup(env, jpath);
    char *path = s ? resolve_path(&u, s, 0) : NULL;
    long *k = NULL;
    int n = path ? probe_keyframes(path, &k) : -1;
    long best = -1;
    for (int i = 0; i < n; i++) {
        if (mode < 0 && k[i] <= ms)
            best = k[i];
        else if (mode > 0 && k[i] >= ms) {
            best = k[i];
            break;
        } else if (mode == 0 && (best < 0 || labs(k[i] - ms) < labs(best - ms)))
            best = k[i];
    }
    free(k);
    free(path);
    free(s);
    uri_release(&u);
    return (jint)best;
}

JNIEXPORT jint JNICALL VP(getRealTrimSpot)(JNIEnv *env, jclass cls, jstring path, jint ms)
{
    (void)cls;
    return key_point(env, path, ms, 0);
}

JNIEXPORT jint JNICALL VP(getRealTrimSpotFwd)(JNIEnv *env, jclass cls, jstring path, jint ms)
{
    (void)cls;
    return key_point(env, path, ms, 1);
}

JNIEXPORT jint JNICALL VP(getRealTrimSpotPrev)(JNIEnv *env, jclass cls, jstring path, jint ms)
{
    (void)cls;
    return key_point(env, path, ms, -1);
}
