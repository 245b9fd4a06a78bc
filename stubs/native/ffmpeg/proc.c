/*
 * Stand-in for the app's native "ffmpeg" library (not available), common part: starts Debian's
 * ffmpeg / ffprobe as child processes (posix_spawnp with an argument vector, never a shell),
 * reads their output, keeps the state of the running transcoding job (progress read from
 * ffmpeg's -progress output, abort by killing the child) and reads the Java job objects' plain
 * fields through JNI.
 */
#include "ffjni.h"

#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <signal.h>
#include <spawn.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <sys/wait.h>
#include <unistd.h>

extern char **environ;

/* ------------------------------------------------------------------ argument vectors */

void av_init(argv_t *a, const char *prog)
{
    a->n = 0;
    a->cap = 32;
    a->v = calloc(a->cap, sizeof(char *));
    av_add(a, prog);
}

void av_add(argv_t *a, const char *s)
{
    if (a->n + 2 > a->cap) {
        a->cap *= 2;
        a->v = realloc(a->v, a->cap * sizeof(char *));
    }
    a->v[a->n++] = strdup(s ? s : "");
    a->v[a->n] = NULL;
}

void av_addf(argv_t *a, const char *fmt, ...)
{
    char *s = NULL;
    va_list ap;
    va_start(ap, fmt);
    if (vasprintf(&s, fmt, ap) < 0)
        s = NULL;
    va_end(ap);
    av_add(a, s ? s : "");
    free(s);
}

void av_time(argv_t *a, const char *opt, long ms)
{
    av_add(a, opt);
    av_addf(a, "%ld.%03ld", ms / 1000, ms % 1000);
}

void av_input(argv_t *a, const char *path)
{
    av_add(a, "-i");
    av_addf(a, "file:%s", path ? path : "");
}

void av_ffmpeg(argv_t *a)
{
    av_init(a, "ffmpeg");
    av_add(a, "-hide_banner");
    av_add(a, "-nostdin");
    av_add(a, "-y");
    av_add(a, "-v");
    av_add(a, "error");
}

void av_free(argv_t *a)
{
    for (int i = 0; i < a->n; i++)
        free(a->v[i]);
    free(a->v);
    a->v = NULL;
    a->n = a->cap = 0;
}

/* ------------------------------------------------------------------ child processes */

pid_t spawn_fds(char *const argv[], int in_fd, int out_fd)
{
    posix_spawn_file_actions_t fa;
    posix_spawnattr_t at;
    sigset_t none, dflt;
    pid_t pid = -1;

    posix_spawn_file_actions_init(&fa);
    if (in_fd >= 0)
        posix_spawn_file_actions_adddup2(&fa, in_fd, 0);
    else
        posix_spawn_file_actions_addopen(&fa, 0, "/dev/null", O_RDONLY, 0);
    if (out_fd >= 0)
        posix_spawn_file_actions_adddup2(&fa, out_fd, 1);
    else
        posix_spawn_file_actions_addopen(&fa, 1, "/dev/null", O_WRONLY, 0);

    /* the JVM's signal mask and dispositions are not the child's business */
    posix_spawnattr_init(&at);
    sigemptyset(&none);
    sigemptyset(&dflt);
    sigaddset(&dflt, SIGPIPE);
    sigaddset(&dflt, SIGINT);
    sigaddset(&dflt, SIGQUIT);
    sigaddset(&dflt, SIGTERM);
    sigaddset(&dflt, SIGHUP);
    sigaddset(&dflt, SIGCHLD);
    sigaddset(&dflt, SIGXFSZ);
    sigaddset(&dflt, SIGUSR1);
    sigaddset(&dflt, SIGUSR2);
    posix_spawnattr_setsigmask(&at, &none);
    posix_spawnattr_setsigdefault(&at, &dflt);
    posix_spawnattr_setflags(&at, POSIX_SPAWN_SETSIGMASK | POSIX_SPAWN_SETSIGDEF);

    int rc = posix_spawnp(&pid, argv[0], &fa, &at, argv, environ);
    posix_spawn_file_actions_destroy(&fa);
    posix_spawnattr_destroy(&at);
    if (rc != 0) {
        log_msg("cannot start %s: %s", argv[0], strerror(rc));
        return -1;
    }
    return pid;
}

int wait_child(pid_t pid)
{
    int st = 0;
    while (waitpid(pid, &st, 0) < 0) {
        if (errno != EINTR)
            return -1;
    }
    if (WIFEXITED(st))
        return WEXITSTATUS(st);
    return -1;
}

char *run_capture(argv_t *a, int *status)
{
    int p[2];
    if (pipe2(p, O_CLOEXEC) < 0)
        return NULL;
    pid_t pid = spawn_fds(a->v, -1, p[1]);
    close(p[1]);
    if (pid < 0) {
        close(p[0]);
        return NULL;
    }
    size_t len = 0, cap = 4096;
    char *buf = malloc(cap);
    for (;;) {
        if (len + 1024 + 1 > cap) {
            cap *= 2;
            buf = realloc(buf, cap);
        }
        ssize_t r = read(p[0], buf + len, cap - len - 1);
        if (r < 0 && errno == EINTR)
            continue;
        if (r <= 0)
            break;
        len += (size_t)r;
    }
    buf[len] = 0;
    close(p[0]);
    int st = wait_child(pid);
    if (status)
        *status = st;
    return buf;
}

/* ------------------------------------------------------------------ probes */

static int parse_rate(const char *s, double *out)
{
    long num = 0, den = 0;
    if (sscanf(s, "%ld/%ld", &num, &den) == 2 && num > 0 && den > 0) {
        *out = (double)num / (double)den;
        return 1;
    }
    return 0;
}

int probe_media(const char *path, media_info *mi)
{
    memset(mi, 0, sizeof(*mi));
    if (!path || !*path)
        return 0;
    argv_t a;
    av_init(&a, "ffprobe");
    av_add(&a, "-v");
    av_add(&a, "error");
    av_add(&a, "-show_entries");
    av_add(&a, "stream=codec_type,width,height,avg_frame_rate,r_frame_rate,sample_rate,bit_rate,duration"
               ":stream_tags=rotate:stream_side_data=rotation:format=duration,bit_rate");
    av_add(&a, "-i");
    av_addf(&a, "file:%s", path);
    int st = -1;
    char *out = run_capture(&a, &st);
    av_free(&a);
    if (!out)
        return 0;

    enum { NONE, VIDEO, AUDIO, OTHER, FORMAT } sec = NONE;
    int first_video = 0, first_audio = 0;
    double stream_dur = 0, rfr = 0, afr = 0;
    char *save = NULL;
    for (char *line = strtok_r(out, "\n", &save); line; line = strtok_r(NULL, "\n", &save)) {
        size_t l = strlen(line);
        if (l && line[l - 1] == '\r')
            line[l - 1] = 0;
        if (!strcmp(line, "[STREAM]")) {
            sec = OTHER;
            continue;
        }
        if (!strcmp(line, "[FORMAT]")) {
            sec = FORMAT;
            continue;
        }
        char *eq = strchr(line, '=');
        if (!eq)
            continue;
        *eq = 0;
        const char *k = line, *v = eq + 1;
        if (sec == OTHER && !strcmp(k, "codec_type")) {
            if (!strcmp(v, "video") && !mi->has_video) {
                sec = VIDEO;
                mi->has_video = 1;
                first_video = 1;
            } else if (!strcmp(v, "audio") && !mi->has_audio) {
                sec = AUDIO;
                mi->has_audio = 1;
                first_audio = 1;
            }
            continue;
        }
        if (sec == VIDEO && first_video) {
            if (!strcmp(k, "width"))
                mi->width = atoi(v);
            else if (!strcmp(k, "height"))
                mi->height = atoi(v);
            else if (!strcmp(k, "r_frame_rate"))
                parse_rate(v, &rfr);
            else if (!strcmp(k, "avg_frame_rate"))
                parse_rate(v, &afr);
            else if (!strcmp(k, "bit_rate"))
                mi->vbitrate = atol(v);
            else if (!strcmp(k, "duration") && strcmp(v, "N/A"))
                stream_dur = atof(v);
            else if (!strcmp(k, "TAG:rotate"))
                mi->rotation = ((atoi(v) % 360) + 360) % 360;
            else if (!strcmp(k, "rotation"))
                mi->rotation = ((-(int)atof(v)) % 360 + 360) % 360;
        } else if (sec == AUDIO && first_audio) {
            if (!strcmp(k, "sample_rate"))
                mi->sample_rate = atoi(v);
            else if (!strcmp(k, "bit_rate"))
                mi->abitrate = atol(v);
            else if (!strcmp(k, "duration") && strcmp(v, "N/A") && stream_dur <= 0)
                stream_dur = atof(v);
        } else if (sec == FORMAT) {
            if (!strcmp(k, "duration") && strcmp(v, "N/A"))
                mi->duration_ms = (long)(atof(v) * 1000.0 + 0.5);
            else if (!strcmp(k, "bit_rate"))
                mi->bitrate = atol(v);
        }
    }
    free(out);
    if (mi->duration_ms <= 0 && stream_dur > 0)
        mi->duration_ms = (long)(stream_dur * 1000.0 + 0.5);
    mi->fps = afr > 0 ? afr : rfr;
    mi->ok = (st == 0) && (mi->has_video || mi->has_audio);
    return mi->ok;
}

static int cmp_long(const void *a, const void *b)
{
    long x = *(const long *)a, y = *(const long *)b;
    return (x > y) - (x < y);
}

int probe_keyframes(const char *path, long **out)
{
    *out = NULL;
    argv_t a;
    av_init(&a, "ffprobe");
    av_add(&a, "-v");
    av_add(&a, "error");
    av_add(&a, "-select_streams");
    av_add(&a, "v:0");
    av_add(&a, "-show_entries");
    av_add(&a, "packet=pts_time,flags");
    av_add(&a, "-of");
    av_add(&a, "csv=p=0");
    av_add(&a, "-i");
    av_addf(&a, "file:%s", path);
    int st = -1;
    char *txt = run_capture(&a, &st);
    av_free(&a);
    if (!txt)
        return -1;
    int n = 0, cap = 64;
    long *k = malloc(cap * sizeof(long));
    char *save = NULL;
    for (char *line = strtok_r(txt, "\n", &save); line; line = strtok_r(NULL, "\n", &save)) {
        char *comma = strchr(line, ',');
        if (!comma || !strchr(comma + 1, 'K') || !strncmp(line, "N/A", 3))
            continue;
        if (n == cap) {
            cap *= 2;
            k = realloc(k, cap * sizeof(long));
        }
        k[n++] = (long)(atof(line) * 1000.0 + 0.5);
    }
    free(txt);
    if (st != 0 || n == 0) {
        free(k);
        return -1;
    }
    qsort(k, n, sizeof(long), cmp_long);
    *out = k;
    return n;
}

/* ------------------------------------------------------------------ the running job */

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static struct {
    int kind;
    pid_t pid;
    int aborted;
    long total_ms, base_ms, step_ms, cur_ms;
    long frames_base, cur_frames;
    int factor, passes;
    long chain_ms;
    double enc_fps;
} g = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 25.0 };

void job_begin(int kind, long total_ms)
{
    pthread_mutex_lock(&mu);
    if (kind == JOB_TOOLS)
        g.aborted = 0;
    g.kind = kind;
    g.total_ms = total_ms > 0 ? total_ms : 0;
    g.base_ms = g.step_ms = g.cur_ms = 0;
    g.frames_base = g.cur_frames = 0;
    pthread_mutex_unlock(&mu);
}

void job_set_total(long total_ms)
{
    pthread_mutex_lock(&mu);
    if (total_ms > 0)
        g.total_ms = total_ms;
    pthread_mutex_unlock(&mu);
}

int job_aborted(void)
{
    pthread_mutex_lock(&mu);
    int a = g.aborted;
    pthread_mutex_unlock(&mu);
    return a;
}

void job_abort(void)
{
    pthread_mutex_lock(&mu);
    g.aborted = 1;
    if (g.pid > 0)
        kill(g.pid, SIGKILL);
    pthread_mutex_unlock(&mu);
}

static void progress_line(char *line)
{
    char *eq = strchr(line, '=');
    if (!eq)
        return;
    *eq = 0;
    const char *v = eq + 1;
    if (!strcmp(line, "out_time_us") || !strcmp(line, "out_time_ms")) {
        if (strcmp(v, "N/A")) {
            long long us = atoll(v);
            pthread_mutex_lock(&mu);
            if (us >= 0)
                g.cur_ms = (long)(us / 1000);
            pthread_mutex_unlock(&mu);
        }
    } else if (!strcmp(line, "frame")) {
        pthread_mutex_lock(&mu);
        g.cur_frames = atol(v);
        pthread_mutex_unlock(&mu);
    }
}

int job_run(argv_t *a, long step_ms)
{
    argv_t b;
    int p[2];

    if (job_aborted())
        return -1;
    av_init(&b, a->v[0]);
    av_add(&b, "-progress");
    av_add(&b, "pipe:1");
    av_add(&b, "-nostats");
    for (int i = 1; i < a->n; i++)
        av_add(&b, a->v[i]);
    if (pipe2(p, O_CLOEXEC) < 0) {
        av_free(&b);
        return -1;
    }
    pid_t pid = spawn_fds(b.v, -1, p[1]);
    close(p[1]);
    av_free(&b);
    if (pid < 0) {
        close(p[0]);
        return -1;
    }
    pthread_mutex_lock(&mu);
    g.pid = pid;
    g.step_ms = step_ms > 0 ? step_ms : 0;
    g.cur_ms = 0;
    g.cur_frames = 0;
    if (g.aborted)
        kill(pid, SIGKILL);
    pthread_mutex_unlock(&mu);

    char buf[4096];
    size_t len = 0;
    for (;;) {
        ssize_t r = read(p[0], buf + len, sizeof(buf) - 1 - len);
        if (r < 0 && errno == EINTR)
            continue;
        if (r <= 0)
            break;
        len += (size_t)r;
        buf[len] = 0;
        char *start = buf, *nl;
        while ((nl = strchr(start, '\n'))) {
            *nl = 0;
            progress_line(start);
            start = nl + 1;
        }
        len = strlen(start);
        memmove(buf, start, len + 1);
        if (len >= sizeof(buf) - 1)
            len = 0;
    }
    close(p[0]);
    int st = wait_child(pid);

    pthread_mutex_lock(&mu);
    g.pid = 0;
    g.base_ms += g.step_ms;
    g.frames_base += g.cur_frames;
    g.cur_ms = 0;
    g.cur_frames = 0;
    g.step_ms = 0;
    int aborted = g.aborted;
    pthread_mutex_unlock(&mu);
    if (st != 0 && !aborted)
        log_msg("%s ended with status %d", a->v[0], st);
    return (st == 0 && !aborted) ? 0 : -1;
}

void job_finish(int ok)
{
    pthread_mutex_lock(&mu);
    if (ok)
        g.base_ms = g.total_ms;
    if (g.kind == JOB_MUX)
        g.passes++;
    pthread_mutex_unlock(&mu);
}

static long done_locked(void)
{
    long cur = g.cur_ms;
    if (g.step_ms > 0 && cur > g.step_ms)
        cur = g.step_ms;
    long d = g.base_ms + cur;
    if (g.total_ms > 0 && d > g.total_ms)
        d = g.total_ms;
    return d;
}

void job_info(long *total_ms, long *done_ms)
{
    pthread_mutex_lock(&mu);
    *total_ms = g.total_ms;
    *done_ms = done_locked();
    pthread_mutex_unlock(&mu);
}

long job_frames(void)
{
    long v;
    pthread_mutex_lock(&mu);
    if (g.kind == JOB_MUX) {
        double total_frames = (double)g.chain_ms * g.enc_fps / 1000.0;
        double frac = g.total_ms > 0 ? (double)done_locked() / (double)g.total_ms : 0.0;
        double f = (g.passes + frac) * total_frames / (g.factor > 0 ? g.factor : 1);
        if (f > total_frames)
            f = total_frames;
        v = (long)f;
    } else {
        v = g.frames_base + g.cur_frames;
    }
    pthread_mutex_unlock(&mu);
    return v;
}

void chain_begin(int factor)
{
    pthread_mutex_lock(&mu);
    g.factor = factor > 0 ? factor : 1;
    g.passes = 0;
    g.aborted = 0;
    pthread_mutex_unlock(&mu);
}

void chain_set_total(long total_ms)
{
    pthread_mutex_lock(&mu);
    if (total_ms > 0)
        g.chain_ms = total_ms;
    pthread_mutex_unlock(&mu);
}

void set_encoder_fps(double fps)
{
    pthread_mutex_lock(&mu);
    if (fps > 0)
        g.enc_fps = fps;
    g.aborted = 0;  /* a new export begins with a new encoder file */
    pthread_mutex_unlock(&mu);
}

/* ------------------------------------------------------------------ content URIs */

void uri_init(uri_ctx *u, JNIEnv *env)
{
    memset(u, 0, sizeof(*u));
    u->env = env;
}

void uri_release(uri_ctx *u)
{
    JNIEnv *env = u->env;
    if (!env)
        return;
    for (int i = 0; i < u->n; i++) {
        jclass c = (*env)->GetObjectClass(env, u->refs[i]);
        jmethodID rel = (*env)->GetMethodID(env, c, "release", "()V");
        if (rel)
            (*env)->CallVoidMethod(env, u->refs[i], rel);
        if ((*env)->ExceptionCheck(env))
            (*env)->ExceptionClear(env);
        (*env)->DeleteLocalRef(env, c);
        (*env)->DeleteGlobalRef(env, u->refs[i]);
    }
    u->n = 0;
}

char *resolve_path(uri_ctx *u, const char *path, int write)
{
    u->resolved_last = 0;
    if (!path)
        return NULL;
    if (strncmp(path, "content://", 10) != 0 || !u->env || u->n >= 64)
        return strdup(path);
    JNIEnv *env = u->env;
    jclass c = (*env)->FindClass(env, "hl/productor/ffmpeg/ScopedStorageURI");
    if (!c) {
        (*env)->ExceptionClear(env);
        return strdup(path);
    }
    jmethodID ctor = (*env)->GetMethodID(env, c, "<init>", "(Ljava/lang/String;II)V");
    jmethodID getfd = (*env)->GetMethodID(env, c, "getFd", "()I");
    jmethodID rel = (*env)->GetMethodID(env, c, "release", "()V");
    if (!ctor || !getfd || !rel) {
        (*env)->ExceptionClear(env);
        return strdup(path);
    }
    jstring js = (*env)->NewStringUTF(env, path);
    jobject o = (*env)->NewObject(env, c, ctor, js, write ? 1 : 0, write ? 0 : 1);
    int fd = -1;
    if (o && !(*env)->ExceptionCheck(env))
        fd = (*env)->CallIntMethod(env, o, getfd);
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, js);
    (*env)->DeleteLocalRef(env, c);
    if (fd < 0) {
        if (o) {
            (*env)->CallVoidMethod(env, o, rel);
            if ((*env)->ExceptionCheck(env))
                (*env)->ExceptionClear(env);
            (*env)->DeleteLocalRef(env, o);
        }
        return strdup(path);
    }
    u->refs[u->n++] = (*env)->NewGlobalRef(env, o);
    (*env)->DeleteLocalRef(env, o);
    char *p = NULL;
    if (asprintf(&p, "/proc/%d/fd/%d", (int)getpid(), fd) < 0)
        return strdup(path);
    u->resolved_last = 1;
    return p;
}

static const char *fmt_for_ext(const char *path)
{
    static const char *map[][2] = {
        { "mp4", "mp4" }, { "m4v", "mp4" }, { "m4a", "ipod" }, { "mov", "mov" }, { "3gp", "3gp" },
        { "mp3", "mp3" }, { "aac", "adts" }, { "gif", "gif" }, { "ts", "mpegts" }, { "mkv", "matroska" },
        { "wav", "wav" }, { "flv", "flv" }, { "avi", "avi" }, { "amr", "amr" },
    };
    const char *e = ext_of(path);
    for (size_t i = 0; i < sizeof(map) / sizeof(map[0]); i++)
        if (!strcasecmp(e, map[i][0]))
            return map[i][1];
    return "mp4";
}

void av_output(argv_t *a, uri_ctx *u, const char *path)
{
    char *p = resolve_path(u, path, 1);
    if (u->resolved_last) {
        av_add(a, "-f");
        av_add(a, fmt_for_ext(path));
    }
    av_addf(a, "file:%s", p ? p : "");
    free(p);
}

/* ------------------------------------------------------------------ JNI fields */

char *jstr_dup(JNIEnv *env, jstring s)
{
    if (!s)
        return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (!c)
        return NULL;
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static jfieldID field(JNIEnv *env, jobject o, const char *name, const char *sig)
{
    if (!o)
        return NULL;
    jclass c = (*env)->GetObjectClass(env, o);
    jfieldID f = (*env)->GetFieldID(env, c, name, sig);
    if (!f)
        (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, c);
    return f;
}

int jfield_int(JNIEnv *env, jobject o, const char *name)
{
    jfieldID f = field(env, o, name, "I");
    return f ? (*env)->GetIntField(env, o, f) : 0;
}

double jfield_double(JNIEnv *env, jobject o, const char *name)
{
    jfieldID f = field(env, o, name, "D");
    return f ? (*env)->GetDoubleField(env, o, f) : 0.0;
}

char *jfield_str(JNIEnv *env, jobject o, const char *name)
{
    jfieldID f = field(env, o, name, "Ljava/lang/String;");
    if (!f)
        return NULL;
    jstring s = (jstring)(*env)->GetObjectField(env, o, f);
    char *r = jstr_dup(env, s);
    if (s)
        (*env)->DeleteLocalRef(env, s);
    return r;
}

int jfield_ints(JNIEnv *env, jobject o, const char *name, int *out, int max)
{
    jfieldID f = field(env, o, name, "[I");
    if (!f)
        return 0;
    jintArray arr = (jintArray)(*env)->GetObjectField(env, o, f);
    if (!arr)
        return 0;
    int n = (*env)->GetArrayLength(env, arr);
    if (n > max)
        n = max;
    (*env)->GetIntArrayRegion(env, arr, 0, n, (jint *)out);
    (*env)->DeleteLocalRef(env, arr);
    return n;
}

strlist jfield_list(JNIEnv *env, jobject o, const char *name)
{
    strlist l = { NULL, 0 };
    jfieldID f = field(env, o, name, "Ljava/util/ArrayList;");
    if (!f)
        return l;
    jobject list = (*env)->GetObjectField(env, o, f);
    if (!list)
        return l;
    jclass c = (*env)->GetObjectClass(env, list);
    jmethodID size = (*env)->GetMethodID(env, c, "size", "()I");
    jmethodID get = (*env)->GetMethodID(env, c, "get", "(I)Ljava/lang/Object;");
    if (size && get) {
        int n = (*env)->CallIntMethod(env, list, size);
        l.s = calloc(n > 0 ? n : 1, sizeof(char *));
        for (int i = 0; i < n; i++) {
            jobject e = (*env)->CallObjectMethod(env, list, get, i);
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionClear(env);
                break;
            }
            l.s[i] = jstr_dup(env, (jstring)e);
            if (e)
                (*env)->DeleteLocalRef(env, e);
            l.n = i + 1;
        }
    } else {
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, c);
    (*env)->DeleteLocalRef(env, list);
    return l;
}

void strlist_free(strlist *l)
{
    for (int i = 0; i < l->n; i++)
        free(l->s[i]);
    free(l->s);
    l->s = NULL;
    l->n = 0;
}

const char *sl_get(const strlist *l, int i)
{
    return (i >= 0 && i < l->n && l->s[i]) ? l->s[i] : NULL;
}

long sl_long(const strlist *l, int i, long dflt)
{
    const char *s = sl_get(l, i);
    return (s && *s) ? (long)atof(s) : dflt;
}

double sl_double(const strlist *l, int i, double dflt)
{
    const char *s = sl_get(l, i);
    return (s && *s) ? atof(s) : dflt;
}

/* ------------------------------------------------------------------ files */

int file_exists(const char *path)
{
    struct stat st;
    return path && *path && stat(path, &st) == 0 && S_ISREG(st.st_mode);
}

char *dir_of(const char *path)
{
    const char *slash = path ? strrchr(path, '/') : NULL;
    if (!slash)
        return strdup("./");
    return strndup(path, (size_t)(slash - path) + 1);
}

char *path_join(const char *dir, const char *name)
{
    char *p = NULL;
    size_t l = strlen(dir);
    if (asprintf(&p, "%s%s%s", dir, (l && dir[l - 1] == '/') ? "" : "/", name) < 0)
        return NULL;
    return p;
}

const char *ext_of(const char *path)
{
    if (!path)
        return "";
    const char *dot = strrchr(path, '.');
    const char *slash = strrchr(path, '/');
    if (!dot || (slash && dot < slash))
        return "";
    return dot + 1;
}

int has_ext(const char *path, const char *ext)
{
    return !strcasecmp(ext_of(path), ext);
}

void log_msg(const char *fmt, ...)
{
    va_list ap;
    va_start(ap, fmt);
    fprintf(stderr, "[ffmpeg-jni] ");
    vfprintf(stderr, fmt, ap);
    fprintf(stderr, "\n");
    va_end(ap);
}
