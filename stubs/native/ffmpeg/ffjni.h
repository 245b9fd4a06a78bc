/*
 * Stand-in for the app's native "ffmpeg" library (not available): shared declarations of the
 * small JNI library that hands the media work of Tools, VideoProvider, VideoEncoder and
 * VideoMuxer on to Debian's ffmpeg and ffprobe, run as child processes (posix_spawnp, argument
 * vectors, no shell).
 */
#ifndef FFJNI_H
#define FFJNI_H

#ifndef _GNU_SOURCE
#define _GNU_SOURCE
#endif
#include <jni.h>
#include <stddef.h>
#include <sys/types.h>

/* ---- argument vectors for the child processes ---- */
typedef struct {
    char **v;
    int n, cap;
} argv_t;

void av_init(argv_t *a, const char *prog);
void av_add(argv_t *a, const char *s);
void av_addf(argv_t *a, const char *fmt, ...) __attribute__((format(printf, 2, 3)));
void av_free(argv_t *a);
/* "-ss <ms>" style time argument in seconds */
void av_time(argv_t *a, const char *opt, long ms);
/* "-i file:<path>" for a path already resolved */
void av_input(argv_t *a, const char *path);
/* "ffmpeg -hide_banner -nostdin -y -v error" */
void av_ffmpeg(argv_t *a);

/* ---- child processes ---- */
/* Starts argv with stdin/stdout on the given fds (-1: /dev/null); stderr is inherited. */
pid_t spawn_fds(char *const argv[], int in_fd, int out_fd);
/* Runs argv to its end and returns its stdout (malloc'd, NUL-terminated) or NULL on failure. */
char *run_capture(argv_t *a, int *status);
int wait_child(pid_t pid);

/* ---- probes (ffprobe) ---- */
typedef struct {
    int ok;
    long duration_ms;
    int has_video, has_audio;
    int width, height;      /* coded size of the first video stream */
    double fps;
    int rotation;           /* degrees clockwise to show the picture upright: 0, 90, 180, 270 */
    int sample_rate;
    long vbitrate, abitrate, bitrate;
} media_info;

int probe_media(const char *path, media_info *mi);
/* Key frame times of the first video stream in ms (malloc'd); returns the count, -1 on failure */
int probe_keyframes(const char *path, long **out);

/* ---- the running transcoding job (one at a time), its progress and abort ---- */
enum { JOB_TOOLS = 1, JOB_MUX = 2 };
void job_begin(int kind, long total_ms);
void job_set_total(long total_ms);
/* Runs one ffmpeg step of the job (adds -progress), step_ms: its share of the total. 0 = ok. */
int job_run(argv_t *a, long step_ms);
void job_finish(int ok);
int job_aborted(void);
void job_abort(void);
void job_info(long *total_ms, long *done_ms);
/* Frames done of the running job; for an export chain, weighted by the audio passes */
long job_frames(void);
void chain_begin(int factor);
void chain_set_total(long total_ms);
void set_encoder_fps(double fps);

/* ---- JNI helpers ---- */
typedef struct {
    char **s;
    int n;
} strlist;

typedef struct {
    JNIEnv *env;
    jobject refs[64];
    int n;
    int resolved_last;      /* set when the last resolve_path turned a content:// URI into an fd path */
} uri_ctx;

void uri_init(uri_ctx *u, JNIEnv *env);
void uri_release(uri_ctx *u);
/* Path a child process can open: content:// URIs go through ScopedStorageURI's descriptor. */
char *resolve_path(uri_ctx *u, const char *path, int write);
/* Adds "[-f fmt] path" for an output (the format named only for a resolved content URI) */
void av_output(argv_t *a, uri_ctx *u, const char *path);

char *jstr_dup(JNIEnv *env, jstring s);
int jfield_int(JNIEnv *env, jobject o, const char *name);
double jfield_double(JNIEnv *env, jobject o, const char *name);
char *jfield_str(JNIEnv *env, jobject o, const char *name);
int jfield_ints(JNIEnv *env, jobject o, const char *name, int *out, int max);
strlist jfield_list(JNIEnv *env, jobject o, const char *name);
void strlist_free(strlist *l);
const char *sl_get(const strlist *l, int i);
long sl_long(const strlist *l, int i, long dflt);
double sl_double(const strlist *l, int i, double dflt);

/* ---- small file helpers ---- */
int file_exists(const char *path);
char *dir_of(const char *path);                 /* malloc'd, with trailing '/' */
char *path_join(const char *dir, const char *name);
const char *ext_of(const char *path);           /* without the dot, "" if none */
int has_ext(const char *path, const char *ext);
void log_msg(const char *fmt, ...) __attribute__((format(printf, 1, 2)));

#endif
