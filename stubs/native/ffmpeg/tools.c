/*
 * Stand-in for the app's native "ffmpeg" library (not available): the native methods of
 * com.obsavel.videoeditor.activity.Tools. Each job reads its SerializeEditData's plain fields
 * through JNI and runs Debian's ffmpeg / ffprobe as child processes: trim (stream copy, or
 * re-encoded with trimMode 1; audio only for an audio output), split, merge, multi-trim,
 * compress to the given size, reverse, slow / fast motion, audio tone, video to GIF, and the
 * clip, FPS and audio probes. Jobs return 0 on success and -1 on failure or abort; progress is
 * [total, done] in milliseconds of output. nativeCheckAuthority has nothing to check the app's
 * authority against and answers refused (-1).
 */
#include "ffjni.h"

#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define MAX_SEG 64
#define REVERSE_CHUNK_MS 5000

static pthread_mutex_t tools_mu = PTHREAD_MUTEX_INITIALIZER;

typedef struct {
    JNIEnv *env;
    uri_ctx u;
    int editType, inputFileTotalNum, trimTotalNum, trimMode, trimOnlyAudioOrNot;
    int trimStart[MAX_SEG], trimDur[MAX_SEG], nTrimStart, nTrimDur;
    int splitTotalNum, splitStart[MAX_SEG], splitDur[MAX_SEG], nSplitStart, nSplitDur;
    int mergeTotalNum;
    int compressWidth, compressHeight, ffSpeed, ffVideoVolume, toGifFrame;
    double ratio;
    char *tempDir, *ffTmpDir;
    strlist input, trimOut, trimTs, trimList, mergeTmp, mergeOut, splitOut;
    char *in[MAX_SEG];
    int nin;
} edit_t;

static void edit_read(JNIEnv *env, jobject o, edit_t *e)
{
    memset(e, 0, sizeof(*e));
    e->env = env;
    uri_init(&e->u, env);
    e->editType = jfield_int(env, o, "editType");
    e->inputFileTotalNum = jfield_int(env, o, "inputFileTotalNum");
    e->trimTotalNum = jfield_int(env, o, "trimTotalNum");
    e->trimMode = jfield_int(env, o, "trimMode");
    e->trimOnlyAudioOrNot = jfield_int(env, o, "trimOnlyAudioOrNot");
    e->nTrimStart = jfield_ints(env, o, "trimStartTime", e->trimStart, MAX_SEG);
    e->nTrimDur = jfield_ints(env, o, "trimDuration", e->trimDur, MAX_SEG);
    e->splitTotalNum = jfield_int(env, o, "splitTotalNum");
    e->nSplitStart = jfield_ints(env, o, "splitStartTime", e->splitStart, MAX_SEG);
    e->nSplitDur = jfield_ints(env, o, "splitDuration", e->splitDur, MAX_SEG);
    e->mergeTotalNum = jfield_int(env, o, "mergeTotalNum");
    e->compressWidth = jfield_int(env, o, "compressWidth");
    e->compressHeight = jfield_int(env, o, "compressHeight");
    e->ffSpeed = jfield_int(env, o, "ffSpeed");
    e->ffVideoVolume = jfield_int(env, o, "ffVideoVolume");
    e->toGifFrame = jfield_int(env, o, "toGifFrame");
    e->ratio = jfield_double(env, o, "frenquencyChangeRatio");
    e->tempDir = jfield_str(env, o, "tempDir");
    e->ffTmpDir = jfield_str(env, o, "ffTmpDir");
    e->input = jfield_list(env, o, "inputFilePath");
    e->trimOut = jfield_list(env, o, "trimFilePath");
    e->trimTs = jfield_list(env, o, "trimTsFilePath");
    e->trimList = jfield_list(env, o, "trimTmpInputListFilePath");
    e->mergeTmp = jfield_list(env, o, "mergeTmpFilePath");
    e->mergeOut = jfield_list(env, o, "mergeOutputFilePath");
    e->splitOut = jfield_list(env, o, "splitOutputFilePath");
    for (int i = 0; i < e->input.n && i < MAX_SEG; i++)
        e->in[e->nin++] = resolve_path(&e->u, e->input.s[i], 0);
}

static void edit_free(edit_t *e)
{
    for (int i = 0; i < e->nin; i++)
        free(e->in[i]);
    free(e->tempDir);
    free(e->ffTmpDir);
    strlist_free(&e->input);
    strlist_free(&e->trimOut);
    strlist_free(&e->trimTs);
    strlist_free(&e->trimList);
    strlist_free(&e->mergeTmp);
    strlist_free(&e->mergeOut);
    strlist_free(&e->splitOut);
    uri_release(&e->u);
}

/* The file the job writes: the one Tools reads back for this editType. */
static const char *result_path(edit_t *e)
{
    if (e->editType == 1 && sl_get(&e->splitOut, 0))
        return sl_get(&e->splitOut, 0);
    if (e->editType != 0 && e->editType != 5 && e->editType != 6 && e->editType != 7
            && sl_get(&e->mergeOut, 0))
        return sl_get(&e->mergeOut, 0);
    return sl_get(&e->trimOut, 0);
}

static char *temp_dir(edit_t *e)
{
    const char *ts = sl_get(&e->trimTs, 0);
    if (ts && *ts && strncmp(ts, "content://", 10))
        return dir_of(ts);
    if (e->ffTmpDir && *e->ffTmpDir)
        return path_join(e->ffTmpDir, "");
    if (e->tempDir && *e->tempDir)
        return path_join(e->tempDir, "");
    const char *out = result_path(e);
    return dir_of(out && strncmp(out, "content://", 10) ? out : "/tmp/x");
}

/* Start and length of the first trim range, the length to the end of the file when not given */
static void trim_range(edit_t *e, const media_info *mi, long *start, long *dur)
{
    long s = e->nTrimStart > 0 ? e->trimStart[0] : 0;
    long d = e->nTrimDur > 0 ? e->trimDur[0] : 0;
    if (s < 0)
        s = 0;
    if (d <= 0 || (mi->duration_ms > 0 && s + d > mi->duration_ms))
        d = mi->duration_ms - s;
    if (d < 0)
        d = 0;
    *start = s;
    *dur = d;
}

/* -ss before the input; -t on the input (it stops the reading) or, for a stream copy, on the output */
static void add_trimmed_input(argv_t *a, const char *in, long start, long dur, int copy)
{
    if (start > 0)
        av_time(a, "-ss", start);
    if (dur > 0 && !copy)
        av_time(a, "-t", dur);
    av_input(a, in);
    if (dur > 0 && copy)
        av_time(a, "-t", dur);
}

static int is_audio_ext(const char *p)
{
    return has_ext(p, "mp3") || has_ext(p, "aac") || has_ext(p, "m4a") || has_ext(p, "wav")
            || has_ext(p, "amr") || has_ext(p, "wma") || has_ext(p, "ogg");
}

static void add_video_codec(argv_t *a)
{
    av_add(a, "-c:v");
    av_add(a, "libx264");
    av_add(a, "-preset");
    av_add(a, "veryfast");
    av_add(a, "-pix_fmt");
    av_add(a, "yuv420p");
}

static void add_audio_codec(argv_t *a)
{
    av_add(a, "-c:a");
    av_add(a, "aac");
    av_add(a, "-ar");
    av_add(a, "44100");
    av_add(a, "-ac");
    av_add(a, "2");
}

/* atempo takes factors from 0.5 to 2 here, so larger changes are chained */
static void append_atempo(char *buf, size_t cap, double t)
{
    size_t l = strlen(buf);
    while (t < 0.5) {
        l += snprintf(buf + l, cap - l, "%satempo=0.5", l ? "," : "");
        t /= 0.5;
    }
    while (t > 2.0) {
        l += snprintf(buf + l, cap - l, "%satempo=2.0", l ? "," : "");
        t /= 2.0;
    }
    snprintf(buf + l, cap - l, "%satempo=%.6f", l ? "," : "", t);
}

static int finish(edit_t *e, int rc)
{
    job_finish(rc == 0);
    edit_free(e);
    pthread_mutex_unlock(&tools_mu);
    return rc == 0 ? 0 : -1;
}

static void begin(JNIEnv *env, jobject data, edit_t *e)
{
    pthread_mutex_lock(&tools_mu);
    edit_read(env, data, e);
    long planned = 0;
    for (int i = 0; i < e->nTrimDur; i++)
        planned += e->trimDur[i] > 0 ? e->trimDur[i] : 0;
    /* a positive total from the start, so that pollers waiting for one always see it */
    job_begin(JOB_TOOLS, planned > 0 ? planned : 1);
}

/* ------------------------------------------------------------------ segments and concat */

typedef struct {
    const char *in;
    long start, dur;
    int has_audio;
} seg_t;

static char *concat_escape(const char *p)
{
    size_t n = 0;
    for (const char *c = p; *c; c++)
        n += (*c == '\'') ? 4 : 1;
    char *r = malloc(n + 1), *w = r;
    for (const char *c = p; *c; c++) {
        if (*c == '\'') {
            memcpy(w, "'\\''", 4);
            w += 4;
        } else {
            *w++ = *c;
        }
    }
    *w = 0;
    return r;
}

/*
 * Cuts each segment into an MPEG-TS file (stream copy, or re-encoded to w x h with the same
 * codecs so that they join; reverse plays each backwards and joins them last to first) and joins
 * them with the concat demuxer into out.
 */
static int segments_to_file(edit_t *e, seg_t *s, int n, const char *out, int reencode, int w, int h,
        int reverse, const strlist *names, const char *list_name)
{
    char *dir = temp_dir(e);
    char *ts[MAX_SEG] = { 0 };
    int rc = 0, any_audio = 0;
    for (int i = 0; i < n; i++)
        any_audio |= s[i].has_audio;

    for (int i = 0; i < n && rc == 0; i++) {
        const char *given = names ? sl_get(names, i) : NULL;
        if (given && has_ext(given, "ts") && strncmp(given, "content://", 10)) {
            ts[i] = strdup(given);
        } else {
            char name[64];
            snprintf(name, sizeof(name), "trimtmpfile%d.ts", i);
            ts[i] = path_join(dir, name);
        }
        argv_t a;
        av_ffmpeg(&a);
        add_trimmed_input(&a, s[i].in, s[i].start, s[i].dur, !reencode);
        int silent = reencode && any_audio && !s[i].has_audio;
        if (silent) {
            av_add(&a, "-f");
            av_add(&a, "lavfi");
            if (s[i].dur > 0)
                av_time(&a, "-t", s[i].dur);
            av_add(&a, "-i");
            av_add(&a, "anullsrc=r=44100:cl=stereo");
        }
        av_add(&a, "-map");
        av_add(&a, "0:v:0");
        av_add(&a, "-map");
        av_add(&a, silent ? "1:a:0" : "0:a:0?");
        if (reencode) {
            char vf[512] = "";
            if (w > 0 && h > 0)
                snprintf(vf, sizeof(vf),
                        "scale=%d:%d:force_original_aspect_ratio=decrease,pad=%d:%d:(ow-iw)/2:(oh-ih)/2,setsar=1",
                        w, h, w, h);
            if (reverse)
                strncat(vf, *vf ? ",reverse" : "reverse", sizeof(vf) - strlen(vf) - 1);
            if (*vf) {
                av_add(&a, "-vf");
                av_add(&a, vf);
            }
            if (reverse && s[i].has_audio) {
                av_add(&a, "-af");
                av_add(&a, "areverse");
            }
            add_video_codec(&a);
            if (any_audio)
                add_audio_codec(&a);
            if (silent)
                av_add(&a, "-shortest");
        } else {
            av_add(&a, "-c");
            av_add(&a, "copy");
        }
        av_add(&a, "-f");
        av_add(&a, "mpegts");
        av_addf(&a, "file:%s", ts[i]);
        rc = job_run(&a, s[i].dur);
        av_free(&a);
    }

    char *list = NULL;
    if (rc == 0) {
        if (list_name && has_ext(list_name, "txt") && strncmp(list_name, "content://", 10))
            list = strdup(list_name);
        else
            list = path_join(dir, "trimtmpfile0.txt");
        FILE *f = fopen(list, "w");
        if (!f) {
            rc = -1;
        } else {
            for (int k = 0; k < n; k++) {
                char *q = concat_escape(ts[reverse ? n - 1 - k : k]);
                fprintf(f, "file '%s'\n", q);
                free(q);
            }
            fclose(f);
        }
    }
    if (rc == 0) {
        argv_t a;
        av_ffmpeg(&a);
        av_add(&a, "-f");
        av_add(&a, "concat");
        av_add(&a, "-safe");
        av_add(&a, "0");
        av_input(&a, list);
        av_add(&a, "-map");
        av_add(&a, "0:v?");
        av_add(&a, "-map");
        av_add(&a, "0:a?");
        av_add(&a, "-c");
        av_add(&a, "copy");
        av_output(&a, &e->u, out);
        rc = job_run(&a, 0);
        av_free(&a);
    }
    if (list) {
        unlink(list);
        free(list);
    }
    for (int i = 0; i < n; i++) {
        if (ts[i]) {
            unlink(ts[i]);
            free(ts[i]);
        }
    }
    free(dir);
    return rc;
}

static void even_size(int *w, int *h)
{
    *w &= ~1;
    *h &= ~1;
}

/* ------------------------------------------------------------------ the jobs */

static int do_trim(edit_t *e)
{
    media_info mi;
    const char *out = sl_get(&e->trimOut, 0);
    if (e->nin < 1 || !out || !probe_media(e->in[0], &mi))
        return -1;
    long start, dur;
    trim_range(e, &mi, &start, &dur);
    job_set_total(dur);
    int audio_only = e->trimOnlyAudioOrNot == 1 || is_audio_ext(out);
    argv_t a;
    av_ffmpeg(&a);
    add_trimmed_input(&a, e->in[0], start, dur, !audio_only && e->trimMode != 1);
    if (audio_only) {
        if (!mi.has_audio) {
            av_free(&a);
            return -1;
        }
        av_add(&a, "-vn");
        av_add(&a, "-map");
        av_add(&a, "0:a:0");
        if (has_ext(out, "aac") || has_ext(out, "m4a")) {
            av_add(&a, "-c:a");
            av_add(&a, "aac");
        }
    } else {
        av_add(&a, "-map");
        av_add(&a, "0:v:0?");
        av_add(&a, "-map");
        av_add(&a, "0:a:0?");
        if (e->trimMode == 1) {
            add_video_codec(&a);
            add_audio_codec(&a);
        } else {
            av_add(&a, "-c");
            av_add(&a, "copy");
        }
    }
    av_output(&a, &e->u, out);
    int rc = job_run(&a, dur);
    av_free(&a);
    return rc;
}

static int do_split(edit_t *e)
{
    media_info mi;
    if (e->nin < 1 || !probe_media(e->in[0], &mi))
        return -1;
    int n = e->splitTotalNum;
    if (n > e->nSplitStart)
        n = e->nSplitStart;
    if (n > e->splitOut.n)
        n = e->splitOut.n;
    long total = 0;
    for (int i = 0; i < n; i++)
        total += (i < e->nSplitDur && e->splitDur[i] > 0) ? e->splitDur[i] : mi.duration_ms - e->splitStart[i];
    job_set_total(total);
    int rc = n > 0 ? 0 : -1;
    for (int i = 0; i < n && rc == 0; i++) {
        long start = e->splitStart[i];
        long dur = (i < e->nSplitDur && e->splitDur[i] > 0) ? e->splitDur[i] : mi.duration_ms - start;
        argv_t a;
        av_ffmpeg(&a);
        add_trimmed_input(&a, e->in[0], start, dur, 1);
        av_add(&a, "-map");
        av_add(&a, "0:v:0?");
        av_add(&a, "-map");
        av_add(&a, "0:a:0?");
        av_add(&a, "-c");
        av_add(&a, "copy");
        av_output(&a, &e->u, e->splitOut.s[i]);
        rc = job_run(&a, dur);
        av_free(&a);
    }
    return rc;
}

static int do_merge(edit_t *e)
{
    seg_t s[MAX_SEG];
    int n = e->nin;
    const char *out = sl_get(&e->mergeOut, 0);
    if (e->mergeTotalNum > 0 && e->mergeTotalNum < n)
        n = e->mergeTotalNum;
    if (n < 1 || !out)
        return -1;
    long total = 0;
    int w = 0, h = 0;
    for (int i = 0; i < n; i++) {
        media_info mi;
        if (!probe_media(e->in[i], &mi) || !mi.has_video)
            return -1;
        if (i == 0) {
            w = mi.width;
            h = mi.height;
            if (mi.rotation == 90 || mi.rotation == 270) {
                w = mi.height;
                h = mi.width;
            }
        }
        s[i].in = e->in[i];
        s[i].start = 0;
        s[i].dur = mi.duration_ms;
        s[i].has_audio = mi.has_audio;
        total += mi.duration_ms;
    }
    if (e->compressWidth > 0 && e->compressHeight > 0) {
        w = e->compressWidth;
        h = e->compressHeight;
    }
    even_size(&w, &h);
    job_set_total(total);
    return segments_to_file(e, s, n, out, 1, w, h, 0, &e->mergeTmp, NULL);
}

static int do_multi_trim(edit_t *e)
{
    seg_t s[MAX_SEG];
    const char *out = sl_get(&e->trimOut, 0);
    int n = e->trimTotalNum;
    if (n > e->nTrimStart)
        n = e->nTrimStart;
    if (n < 1 || e->nin < 1 || !out)
        return -1;
    long total = 0;
    int same = 1, w = 0, h = 0;
    for (int i = 0; i < n; i++) {
        media_info mi;
        const char *in = e->in[i < e->nin ? i : e->nin - 1];
        if (!probe_media(in, &mi) || !mi.has_video)
            return -1;
        if (i == 0) {
            w = mi.width;
            h = mi.height;
            if (mi.rotation == 90 || mi.rotation == 270) {
                w = mi.height;
                h = mi.width;
            }
        }
        same &= (in == e->in[0]) || !strcmp(in, e->in[0]);
        s[i].in = in;
        s[i].start = e->trimStart[i] > 0 ? e->trimStart[i] : 0;
        s[i].dur = (i < e->nTrimDur && e->trimDur[i] > 0) ? e->trimDur[i] : mi.duration_ms - s[i].start;
        if (s[i].dur < 0)
            s[i].dur = 0;
        s[i].has_audio = mi.has_audio;
        total += s[i].dur;
    }
    even_size(&w, &h);
    job_set_total(total);
    return segments_to_file(e, s, n, out, !same || e->trimMode == 1, w, h, 0, &e->trimTs,
            sl_get(&e->trimList, 0));
}

static int do_compress(edit_t *e)
{
    media_info mi;
    const char *out = result_path(e);
    if (e->nin < 1 || !out || !probe_media(e->in[0], &mi) || !mi.has_video)
        return -1;
    long start, dur;
    trim_range(e, &mi, &start, &dur);
    job_set_total(dur);
    int w = e->compressWidth, h = e->compressHeight;
    even_size(&w, &h);
    double fps = mi.fps > 0 ? mi.fps : 25.0;
    /* about 0.08 bit per pixel, and never more than the source spends on the same area */
    long rate = (long)((double)w * h * fps * 0.08);
    int sw = mi.width, sh = mi.height;
    if (mi.rotation == 90 || mi.rotation == 270) {
        sw = mi.height;
        sh = mi.width;
    }
    long src = mi.vbitrate > 0 ? mi.vbitrate : mi.bitrate;
    if (src > 0 && sw > 0 && sh > 0) {
        long scaled = (long)((double)src * ((double)w * h) / ((double)sw * sh) * 0.9);
        if (scaled < rate)
            rate = scaled;
    }
    if (rate < 16000)
        rate = 16000;
    argv_t a;
    av_ffmpeg(&a);
    add_trimmed_input(&a, e->in[0], start, dur, 0);
    av_add(&a, "-map");
    av_add(&a, "0:v:0");
    av_add(&a, "-map");
    av_add(&a, "0:a:0?");
    av_add(&a, "-vf");
    av_addf(&a, "scale=%d:%d,setsar=1", w, h);
    add_video_codec(&a);
    av_add(&a, "-b:v");
    av_addf(&a, "%ld", rate);
    av_add(&a, "-maxrate");
    av_addf(&a, "%ld", rate);
    av_add(&a, "-bufsize");
    av_addf(&a, "%ld", rate * 2);
    if (mi.has_audio) {
        long ar = (mi.abitrate > 0 && mi.abitrate < 96000) ? mi.abitrate : 96000;
        if (ar < 32000)
            ar = 32000;
        av_add(&a, "-c:a");
        av_add(&a, "aac");
        av_add(&a, "-b:a");
        av_addf(&a, "%ld", ar);
    }
    av_output(&a, &e->u, out);
    int rc = job_run(&a, dur);
    av_free(&a);
    return rc;
}

static int do_reverse(edit_t *e)
{
    media_info mi;
    seg_t s[MAX_SEG];
    const char *out = sl_get(&e->trimOut, 0);
    if (e->nin < 1 || !out || !probe_media(e->in[0], &mi) || !mi.has_video)
        return -1;
    long start, dur;
    trim_range(e, &mi, &start, &dur);
    if (dur <= 0)
        return -1;
    long chunk = REVERSE_CHUNK_MS;
    while ((dur + chunk - 1) / chunk > MAX_SEG)
        chunk *= 2;
    int n = 0;
    for (long t = 0; t < dur; t += chunk, n++) {
        s[n].in = e->in[0];
        s[n].start = start + t;
        s[n].dur = (dur - t < chunk) ? dur - t : chunk;
        s[n].has_audio = mi.has_audio;
    }
    int w = mi.width, h = mi.height;
    if (mi.rotation == 90 || mi.rotation == 270) {
        w = mi.height;
        h = mi.width;
    }
    if (e->compressWidth > 0 && e->compressHeight > 0) {
        w = e->compressWidth;
        h = e->compressHeight;
    }
    even_size(&w, &h);
    job_set_total(dur);
    return segments_to_file(e, s, n, out, 1, w, h, 1, &e->trimTs, sl_get(&e->trimList, 0));
}

static int do_speed(edit_t *e)
{
    media_info mi;
    const char *out = sl_get(&e->trimOut, 0);
    if (e->nin < 1 || !out || !probe_media(e->in[0], &mi) || !mi.has_video)
        return -1;
    long start, dur;
    trim_range(e, &mi, &start, &dur);
    /* ffSpeed divides the speed (2: half speed); a negative one multiplies it (-2: double) */
    double f = 1.0;
    if (e->ffSpeed > 0)
        f = e->ffSpeed;
    else if (e->ffSpeed < 0)
        f = 1.0 / -e->ffSpeed;
    long total = (long)(dur * f);
    job_set_total(total);
    char vf[256];
    int w = e->compressWidth, h = e->compressHeight;
    even_size(&w, &h);
    if (w > 0 && h > 0)
        snprintf(vf, sizeof(vf), "setpts=%.6f*PTS,scale=%d:%d,setsar=1", f, w, h);
    else
        snprintf(vf, sizeof(vf), "setpts=%.6f*PTS", f);
    argv_t a;
    av_ffmpeg(&a);
    add_trimmed_input(&a, e->in[0], start, dur, 0);
    av_add(&a, "-map");
    av_add(&a, "0:v:0");
    av_add(&a, "-vf");
    av_add(&a, vf);
    add_video_codec(&a);
    if (e->ffVideoVolume != 0 && mi.has_audio) {
        char af[256] = "";
        append_atempo(af, sizeof(af), 1.0 / f);
        av_add(&a, "-map");
        av_add(&a, "0:a:0");
        av_add(&a, "-af");
        av_add(&a, af);
        add_audio_codec(&a);
    } else {
        av_add(&a, "-an");
    }
    av_output(&a, &e->u, out);
    int rc = job_run(&a, total);
    av_free(&a);
    return rc;
}

static int do_tone(edit_t *e)
{
    media_info mi;
    const char *out = sl_get(&e->trimOut, 0);
    if (e->nin < 1 || !out || !probe_media(e->in[0], &mi) || !mi.has_audio)
        return -1;
    long start, dur;
    trim_range(e, &mi, &start, &dur);
    job_set_total(dur);
    double r = e->ratio > 0 ? e->ratio : 1.0;
    int sr = mi.sample_rate > 0 ? mi.sample_rate : 44100;
    char af[256];
    snprintf(af, sizeof(af), "asetrate=%d,aresample=%d", (int)(sr * r + 0.5), sr);
    append_atempo(af, sizeof(af), 1.0 / r);
    argv_t a;
    av_ffmpeg(&a);
    add_trimmed_input(&a, e->in[0], start, dur, 0);
    int keep_video = mi.has_video && !is_audio_ext(out);
    if (keep_video) {
        av_add(&a, "-map");
        av_add(&a, "0:v:0");
        av_add(&a, "-c:v");
        av_add(&a, "copy");
    } else {
        av_add(&a, "-vn");
    }
    av_add(&a, "-map");
    av_add(&a, "0:a:0");
    av_add(&a, "-af");
    av_add(&a, af);
    if (!has_ext(out, "mp3") && !has_ext(out, "wav")) {
        av_add(&a, "-c:a");
        av_add(&a, "aac");
    }
    av_output(&a, &e->u, out);
    int rc = job_run(&a, dur);
    av_free(&a);
    return rc;
}

static int do_gif(edit_t *e)
{
    media_info mi;
    const char *out = sl_get(&e->trimOut, 0);
    if (e->nin < 1 || !out || !probe_media(e->in[0], &mi) || !mi.has_video)
        return -1;
    long start, dur;
    trim_range(e, &mi, &start, &dur);
    job_set_total(dur);
    char fc[512], pre[128] = "";
    size_t l = 0;
    if (e->toGifFrame > 0)
        l += snprintf(pre + l, sizeof(pre) - l, "fps=%d,", e->toGifFrame);
    if (e->compressWidth > 0 && e->compressHeight > 0)
        snprintf(pre + l, sizeof(pre) - l, "scale=%d:%d:flags=lanczos,", e->compressWidth, e->compressHeight);
    snprintf(fc, sizeof(fc), "[0:v:0]%ssplit[a][b];[a]palettegen[p];[b][p]paletteuse", pre);
    argv_t a;
    av_ffmpeg(&a);
    add_trimmed_input(&a, e->in[0], start, dur, 0);
    av_add(&a, "-filter_complex");
    av_add(&a, fc);
    av_add(&a, "-loop");
    av_add(&a, "0");
    av_add(&a, "-f");
    av_add(&a, "gif");
    char *p = resolve_path(&e->u, out, 1);
    av_addf(&a, "file:%s", p ? p : out);
    free(p);
    int rc = job_run(&a, dur);
    av_free(&a);
    return rc;
}

/* ------------------------------------------------------------------ JNI */

#define TOOLS(name) Java_com_obsavel_videoeditor_activity_Tools_##name

JNIEXPORT jint JNICALL TOOLS(nativeAVTrim)(JNIEnv *env, jclass cls, jobject data)
{
    (void)cls;
    edit_t e;
    begin(env, data, &e);
    int rc;
    if (e.editType == 1)
        rc = do_split(&e);
    else if (e.editType == 2)
        rc = do_merge(&e);
    else
        rc = do_trim(&e);
    return finish(&e, rc);
}

JNIEXPORT jint JNICALL TOOLS(nativeMultiAVTrim)(JNIEnv *env, jclass cls, jobject data)
{
    (void)cls;
    edit_t e;
    begin(env, data, &e);
    return finish(&e, do_multi_trim(&e));
}

JNIEXPORT jint JNICALL TOOLS(nativeVideoCompress)(JNIEnv *env, jclass cls, jobject data)
{
    (void)cls;
    edit_t e;
    begin(env, data, &e);
    return finish(&e, do_compress(&e));
}

JNIEXPORT jint JNICALL TOOLS(nativeVideoReverse)(JNIEnv *env, jclass cls, jobject data)
{
    (void)cls;
    edit_t e;
    begin(env, data, &e);
    return finish(&e, do_reverse(&e));
}

JNIEXPORT jint JNICALL TOOLS(nativeVideoSlowOrFastMotion)(JNIEnv *env, jclass cls, jobject data)
{
    (void)cls;
    edit_t e;
    begin(env, data, &e);
    return finish(&e, do_speed(&e));
}

JNIEXPORT jint JNICALL TOOLS(nativeAudioChangeTone)(JNIEnv *env, jclass cls, jobject data)
{
    (void)cls;
    edit_t e;
    begin(env, data, &e);
    return finish(&e, do_tone(&e));
}

JNIEXPORT jint JNICALL TOOLS(nativeVideoToGIF)(JNIEnv *env, jclass cls, jobject data)
{
    (void)cls;
    edit_t e;
    begin(env, data, &e);
    return finish(&e, do_gif(&e));
}

JNIEXPORT void JNICALL TOOLS(nativeGetTranscodingRunningInfo)(JNIEnv *env, jclass cls, jintArray info)
{
    (void)cls;
    if (!info || (*env)->GetArrayLength(env, info) < 2)
        return;
    long total, done;
    job_info(&total, &done);
    jint v[2] = { (jint)total, (jint)done };
    (*env)->SetIntArrayRegion(env, info, 0, 2, v);
}

JNIEXPORT void JNICALL TOOLS(nativeAbortTranscoding)(JNIEnv *env, jclass cls)
{
    (void)env;
    (void)cls;
    job_abort();
}

JNIEXPORT jint JNICALL TOOLS(nativeCheckAuthority)(JNIEnv *env, jclass cls, jobject ctx)
{
    (void)env;
    (void)cls;
    (void)ctx;
    log_msg("nativeCheckAuthority: nothing to check the app's authority against, refused");
    return -1;
}

JNIEXPORT void JNICALL TOOLS(getVideoClipInfo)(JNIEnv *env, jclass cls, jstring jpath)
{
    (void)cls;
    uri_ctx u;
    uri_init(&u, env);
    char *p = jstr_dup(env, jpath);
    char *in = resolve_path(&u, p, 0);
    media_info mi;
    if (in && probe_media(in, &mi))
        log_msg("clip %s: %dx%d rotation %d, %.3f fps, %ld ms, video %d audio %d (%d Hz), %ld bit/s",
                p, mi.width, mi.height, mi.rotation, mi.fps, mi.duration_ms, mi.has_video, mi.has_audio,
                mi.sample_rate, mi.bitrate);
    else
        log_msg("clip %s: not a media file", p ? p : "(null)");
    free(in);
    free(p);
    uri_release(&u);
}

JNIEXPORT jfloat JNICALL TOOLS(getVideoFPS)(JNIEnv *env, jclass cls, jstring jpath)
{
    (void)cls;
    uri_ctx u;
    uri_init(&u, env);
    char *p = jstr_dup(env, jpath);
    char *in = resolve_path(&u, p, 0);
    media_info mi;
    float fps = (in && probe_media(in, &mi) && mi.has_video) ? (float)mi.fps : 0.0f;
    free(in);
    free(p);
    uri_release(&u);
    return fps;
}

/* 1 when ffmpeg decodes the file's first audio stream, 0 when it can't */
JNIEXPORT jint JNICALL TOOLS(AudioIsValidOrNot)(JNIEnv *env, jclass cls, jstring jpath, jstring joption)
{
    (void)cls;
    (void)joption;
    uri_ctx u;
    uri_init(&u, env);
    char *p = jstr_dup(env, jpath);
    char *in = resolve_path(&u, p, 0);
    media_info mi;
    int valid = 0;
    if (in && probe_media(in, &mi) && mi.has_audio) {
        argv_t a;
        av_ffmpeg(&a);
        av_input(&a, in);
        av_add(&a, "-map");
        av_add(&a, "0:a:0");
        av_time(&a, "-t", 1000);
        av_add(&a, "-f");
        av_add(&a, "null");
        av_add(&a, "-");
        int st = -1;
        free(run_capture(&a, &st));
        av_free(&a);
        valid = (st == 0);
    }
    free(in);
    free(p);
    uri_release(&u);
    return valid;
}

/* Length of the audio in ms, measured by decoding it all; 0 when there is none */
JNIEXPORT jint JNICALL TOOLS(getAudioRealDuration)(JNIEnv *env, jclass cls, jstring jpath)
{
    (void)cls;
    uri_ctx u;
    uri_init(&u, env);
    char *p = jstr_dup(env, jpath);
    char *in = resolve_path(&u, p, 0);
    media_info mi;
    long ms = 0;
    if (in && probe_media(in, &mi) && mi.has_audio) {
        argv_t a;
        av_ffmpeg(&a);
        av_input(&a, in);
        av_add(&a, "-map");
        av_add(&a, "0:a:0");
        av_add(&a, "-progress");
        av_add(&a, "pipe:1");
        av_add(&a, "-nostats");
        av_add(&a, "-f");
        av_add(&a, "null");
        av_add(&a, "-");
        int st = -1;
        char *txt = run_capture(&a, &st);
        av_free(&a);
        if (txt && st == 0) {
            char *k = txt, *last = NULL;
            while ((k = strstr(k, "out_time_us="))) {
                last = k;
                k += 12;
            }
            if (last && strncmp(last + 12, "N/A", 3))
                ms = (long)(atoll(last + 12) / 1000);
        }
        free(txt);
        if (ms <= 0)
            ms = mi.duration_ms;
    }
    free(in);
    free(p);
    uri_release(&u);
    return (jint)ms;
}
