/*
 * Stand-in for the app's native "ffmpeg" library (not available): the audio / video muxing of an
 * export behind org.melvetor.danmaku.player.VideoMuxer, run by Debian's ffmpeg as child processes.
 *  - nativeAVSplit: each video clip's (trimmed) audio to AAC, padded or cut to the clip's real
 *    time, silence for a clip without audio.
 *  - nativeAudioMerge: the audio clips (trimmed, volume InputMediaClipVol / 50) placed at their
 *    timeline start, cut to their slot, mixed and padded to the timeline length. When the asked
 *    file can't be written it goes to tmpFileDir and the call answers false;
 *    nativeSetAudioMergePath then names the file written ("" when none).
 *  - nativeAudioVideoMux: the original, music, voice and sound tracks mixed with their volumes,
 *    the multi-volume ranges, the music fades and the final fade-out, and muxed with the rendered
 *    video (stream copy; turned by 90 degrees when outputRotateOrNot, which re-encodes it).
 *    In the fast (trim only) export the source clip is cut first into trimVideoClipPath.
 *  - nativeAudioVideoPreMux mixes the audio ahead into tmpFileDir; PostMux muxes it with the video.
 *  - progress: frames of the export's video, the audio passes (nativeSetAudioProcessFactor)
 *    weighted in; abort kills the running child and fails the rest of the export's jobs.
 */
#include "ffjni.h"

#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define VM(name) Java_org_melvetor_danmaku_player_VideoMuxer_##name

static pthread_mutex_t mux_mu = PTHREAD_MUTEX_INITIALIZER;
static char *last_merge_path;
static char *premix_path;

/* ------------------------------------------------------------------ growing strings */

typedef struct {
    char *s;
    size_t n, cap;
} sbuf;

static void sb_add(sbuf *b, const char *fmt, ...) __attribute__((format(printf, 2, 3)));

static void sb_add(sbuf *b, const char *fmt, ...)
{
    va_list ap;
    for (;;) {
        if (b->cap - b->n < 64 || !b->s) {
            b->cap = b->cap ? b->cap * 2 : 512;
            b->s = realloc(b->s, b->cap);
            if (b->n == 0)
                b->s[0] = 0;
        }
        va_start(ap, fmt);
        int r = vsnprintf(b->s + b->n, b->cap - b->n, fmt, ap);
        va_end(ap);
        if (r >= 0 && (size_t)r < b->cap - b->n) {
            b->n += (size_t)r;
            return;
        }
        b->cap = b->cap * 2 + (size_t)(r > 0 ? r : 0);
        b->s = realloc(b->s, b->cap);
    }
}

static double sec(long ms)
{
    return ms / 1000.0;
}

/* ------------------------------------------------------------------ split */

JNIEXPORT void JNICALL VM(nativeAVSplit)(JNIEnv *env, jclass cls, jobject info)
{
    (void)cls;
    if (!info)
        return;
    pthread_mutex_lock(&mux_mu);
    uri_ctx u;
    uri_init(&u, env);
    strlist in = jfield_list(env, info, "inputMediaClipPath");
    strlist out = jfield_list(env, info, "outputAudioClipPath");
    strlist need = jfield_list(env, info, "mediaClipNeedTrim");
    strlist st = jfield_list(env, info, "startTime");
    strlist en = jfield_list(env, info, "endTime");
    strlist real = jfield_list(env, info, "vidClipsRealTime");
    int n = jfield_int(env, info, "mediaClipTotalNum");
    if (n > in.n)
        n = in.n;
    if (n > out.n)
        n = out.n;
    chain_set_total(jfield_int(env, info, "totoalMergeAudioTime"));
    long total = 0;
    for (int i = 0; i < n; i++)
        total += sl_long(&real, i, 0);
    job_begin(JOB_MUX, total);
    int rc = 0;
    for (int i = 0; i < n && rc == 0; i++) {
        char *path = resolve_path(&u, in.s[i], 0);
        media_info mi;
        int ok = path && probe_media(path, &mi);
        int trim = sl_get(&need, i) && !strcmp(sl_get(&need, i), "1");
        long start = trim ? sl_long(&st, i, 0) : 0;
        long end = trim ? sl_long(&en, i, 0) : 0;
        long len = sl_long(&real, i, 0);
        if (len <= 0)
            len = (trim && end > start) ? end - start : (ok ? mi.duration_ms - start : 0);
        argv_t a;
        av_ffmpeg(&a);
        if (ok && mi.has_audio) {
            if (start > 0)
                av_time(&a, "-ss", start);
            av_input(&a, path);
            av_add(&a, "-map");
            av_add(&a, "0:a:0");
            av_add(&a, "-vn");
            av_add(&a, "-af");
            av_add(&a, "apad");
        } else {
            av_add(&a, "-f");
            av_add(&a, "lavfi");
            av_add(&a, "-i");
            av_add(&a, "anullsrc=r=44100:cl=stereo");
        }
        if (len > 0)
            av_time(&a, "-t", len);
        av_add(&a, "-c:a");
        av_add(&a, "aac");
        av_add(&a, "-ar");
        av_add(&a, "44100");
        av_add(&a, "-ac");
        av_add(&a, "2");
        av_output(&a, &u, out.s[i]);
        rc = job_run(&a, len);
        av_free(&a);
        free(path);
    }
    job_finish(rc == 0);
    strlist_free(&in);
    strlist_free(&out);
    strlist_free(&need);
    strlist_free(&st);
    strlist_free(&en);
    strlist_free(&real);
    uri_release(&u);
    pthread_mutex_unlock(&mux_mu);
}

/* ------------------------------------------------------------------ merge */

static int merge_to(JNIEnv *env, jobject info, uri_ctx *u, const char *target, long total)
{
    strlist in = jfield_list(env, info, "inputMediaClipPath");
    strlist st = jfield_list(env, info, "startTime");
    strlist en = jfield_list(env, info, "endTime");
    strlist trim = jfield_list(env, info, "audioTrimOrNot");
    strlist ts = jfield_list(env, info, "trimStartTime");
    strlist te = jfield_list(env, info, "trimEndTime");
    strlist vol = jfield_list(env, info, "InputMediaClipVol");
    int n = jfield_int(env, info, "soundedAudioClipTotalNum");
    if (n > in.n || n <= 0)
        n = in.n;

    argv_t a;
    sbuf fg = { 0 };
    av_ffmpeg(&a);
    int k = 0;
    for (int i = 0; i < n; i++) {
        char *path = resolve_path(u, in.s[i], 0);
        media_info mi;
        if (!path || !probe_media(path, &mi) || !mi.has_audio) {
            free(path);
            continue;
        }
        int trimmed = sl_get(&trim, i) && !strcmp(sl_get(&trim, i), "1");
        long t0 = trimmed ? sl_long(&ts, i, 0) : 0, t1 = trimmed ? sl_long(&te, i, 0) : 0;
        if (t0 > 0)
            av_time(&a, "-ss", t0);
        if (t1 > t0)
            av_time(&a, "-t", t1 - t0);
        av_input(&a, path);
        free(path);
        long s = sl_long(&st, i, 0), e = sl_long(&en, i, 0);
        double v = sl_double(&vol, i, 50.0) / 50.0;
        sb_add(&fg, "[%d:a:0]aresample=44100,aformat=sample_fmts=fltp:channel_layouts=stereo,volume=%.4f", k, v);
        if (e > s)
            sb_add(&fg, ",atrim=duration=%.3f,asetpts=PTS-STARTPTS", sec(e - s));
        if (s > 0)
            sb_add(&fg, ",adelay=delays=%ld:all=1", s);
        sb_add(&fg, "[m%d];", k);
        k++;
    }
    if (k == 0) {
        av_add(&a, "-f");
        av_add(&a, "lavfi");
        av_add(&a, "-i");
        av_add(&a, "anullsrc=r=44100:cl=stereo");
        sb_add(&fg, "[0:a]anull[m0];");
        k = 1;
    }
    for (int i = 0; i < k; i++)
        sb_add(&fg, "[m%d]", i);
    if (k > 1)
        sb_add(&fg, "amix=inputs=%d:normalize=0:duration=longest,", k);
    else
        sb_add(&fg, "anull,");
    if (total > 0)
        sb_add(&fg, "apad,atrim=duration=%.3f", sec(total));
    else
        sb_add(&fg, "anull");
    sb_add(&fg, "[out]");
    av_add(&a, "-filter_complex");
    av_add(&a, fg.s);
    av_add(&a, "-map");
    av_add(&a, "[out]");
    av_add(&a, "-c:a");
    av_add(&a, "aac");
    av_add(&a, "-ar");
    av_add(&a, "44100");
    av_add(&a, "-ac");
    av_add(&a, "2");
    av_output(&a, u, target);
    int rc = job_run(&a, total);
    av_free(&a);
    free(fg.s);
    strlist_free(&in);
    strlist_free(&st);
    strlist_free(&en);
    strlist_free(&trim);
    strlist_free(&ts);
    strlist_free(&te);
    strlist_free(&vol);
    return rc;
}

static void set_last_merge(const char *p)
{
    free(last_merge_path);
    last_merge_path = p ? strdup(p) : NULL;
}

JNIEXPORT jboolean JNICALL VM(nativeAudioMerge)(JNIEnv *env, jclass cls, jobject info)
{
    (void)cls;
    if (!info)
        return JNI_FALSE;
    pthread_mutex_lock(&mux_mu);
    uri_ctx u;
    uri_init(&u, env);
    char *target = jfield_str(env, info, "mergedAudioClipPath");
    char *tmp = jfield_str(env, info, "tmpFileDir");
    long total = jfield_int(env, info, "totoalMergeAudioTime");
    chain_set_total(total);
    job_begin(JOB_MUX, total);
    int rc = (target && *target) ? merge_to(env, info, &u, target, total) : -1;
    int asked = (rc == 0);
    set_last_merge(asked ? target : NULL);
    if (!asked && !job_aborted() && tmp && *tmp) {
        const char *base = target ? strrchr(target, '/') : NULL;
        char *alt = path_join(tmp, base ? base + 1 : "merged.aac");
        if (alt && (!target || strcmp(alt, target))) {
            job_begin(JOB_MUX, total);
            rc = merge_to(env, info, &u, alt, total);
            if (rc == 0)
                set_last_merge(alt);
        }
        free(alt);
    }
    job_finish(rc == 0);
    free(target);
    free(tmp);
    uri_release(&u);
    pthread_mutex_unlock(&mux_mu);
    return asked ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL VM(nativeSetAudioMergePath)(JNIEnv *env, jclass cls)
{
    (void)cls;
    pthread_mutex_lock(&mux_mu);
    jstring r = (*env)->NewStringUTF(env, last_merge_path ? last_merge_path : "");
    pthread_mutex_unlock(&mux_mu);
    return r;
}

/* ------------------------------------------------------------------ mux */

typedef struct {
    JNIEnv *env;
    jobject o;
    uri_ctx u;
    char *video, *orig, *music, *voice, *fx, *out, *trim_video, *tmpdir;
    double vo, vm, vv, vf;
    int have_o, have_m, have_v, have_f;
    int rotate, muted, multi, gradual, gradual_ms, fades;
    long trim_start, trim_end, total;
    strlist o2m, o2v, o2f, mvol, vvol, fvol, ms, me, vs, ve, fs, fe, fis, fie, fos, foe;
    int n_m, n_v, n_f;
} mux_t;

static char *resolved_field(mux_t *m, const char *name)
{
    char *s = jfield_str(m->env, m->o, name);
    if (!s || !*s) {
        free(s);
        return NULL;
    }
    char *r = resolve_path(&m->u, s, 0);
    free(s);
    return r;
}

static void mux_read(JNIEnv *env, jobject o, mux_t *m)
{
    memset(m, 0, sizeof(*m));
    m->env = env;
    m->o = o;
    uri_init(&m->u, env);
    m->video = resolved_field(m, "videoClipPath");
    m->orig = resolved_field(m, "originalAudioPath");
    m->music = resolved_field(m, "bgMusicPath");
    m->voice = resolved_field(m, "bgVoicePath");
    m->fx = resolved_field(m, "fxSoundPath");
    m->out = jfield_str(env, o, "outputFilePath");
    m->trim_video = jfield_str(env, o, "trimVideoClipPath");
    m->tmpdir = jfield_str(env, o, "tmpFileDir");
    m->vo = jfield_double(env, o, "originalAudioVolume");
    m->vm = jfield_double(env, o, "bgMusicVolume");
    m->vv = jfield_double(env, o, "bgVoiceVolume");
    m->vf = jfield_double(env, o, "fxSoundVolume");
    m->have_o = jfield_int(env, o, "haveOriginAudioOrNot");
    m->have_m = jfield_int(env, o, "haveBGMusicOrNot");
    m->have_v = jfield_int(env, o, "haveBGVoiceOrNot");
    m->have_f = jfield_int(env, o, "haveFXSoundOrNot");
    m->trim_start = jfield_int(env, o, "trimStartTime");
    m->trim_end = jfield_int(env, o, "trimEndTime");
    m->rotate = jfield_int(env, o, "outputRotateOrNot");
    m->muted = jfield_int(env, o, "isVideoMuted");
    m->multi = jfield_int(env, o, "HaveMultiVolumeAdjust");
    m->n_m = jfield_int(env, o, "BMVolumeMultiAdjustNum");
    m->n_v = jfield_int(env, o, "BVVolumeMultiAdjustNum");
    m->n_f = jfield_int(env, o, "FXSoundVolumeMultiAdjustNum");
    m->gradual = jfield_int(env, o, "EnableGradualVolume");
    m->gradual_ms = jfield_int(env, o, "GraduleVolumeDuration");
    m->fades = jfield_int(env, o, "AudioFadeNum");
    m->total = jfield_int(env, o, "TotoalMergeAudioTime");
    m->o2m = jfield_list(env, o, "OrignAudioMultiVolumeToBM");
    m->o2v = jfield_list(env, o, "OrignAudioMultiVolumeToBV");
    m->o2f = jfield_list(env, o, "OrignAudioMultiVolumeToFX");
    m->mvol = jfield_list(env, o, "BGMusicMultiVolume");
    m->vvol = jfield_list(env, o, "BGVoiceMultiVolume");
    m->fvol = jfield_list(env, o, "FXSoundMultiVolume");
    m->ms = jfield_list(env, o, "BMTrimMultiStartTime");
    m->me = jfield_list(env, o, "BMTrimMultiEndTime");
    m->vs = jfield_list(env, o, "BVTrimMultiStartTime");
    m->ve = jfield_list(env, o, "BVTrimMultiEndTime");
    m->fs = jfield_list(env, o, "FXSoundTrimMultiStartTime");
    m->fe = jfield_list(env, o, "FXSoundTrimMultiEndTime");
    m->fis = jfield_list(env, o, "AudioFadeInStartTime");
    m->fie = jfield_list(env, o, "AudioFadeInEndTime");
    m->fos = jfield_list(env, o, "AudioFadeOutStartTime");
    m->foe = jfield_list(env, o, "AudioFadeOutEndTime");
}

static void mux_free(mux_t *m)
{
    free(m->video);
    free(m->orig);
    free(m->music);
    free(m->voice);
    free(m->fx);
    free(m->out);
    free(m->trim_video);
    free(m->tmpdir);
    strlist *l[] = { &m->o2m, &m->o2v, &m->o2f, &m->mvol, &m->vvol, &m->fvol, &m->ms, &m->me,
        &m->vs, &m->ve, &m->fs, &m->fe, &m->fis, &m->fie, &m->fos, &m->foe };
    for (size_t i = 0; i < sizeof(l) / sizeof(l[0]); i++)
        strlist_free(l[i]);
    uri_release(&m->u);
}

/* if(between(t,s,e),v, ...) over the ranges (ms, percent), ending with the base volume */
static void volume_ranges(sbuf *b, const strlist *s, const strlist *e, const strlist *v, int n, int *open)
{
    int cnt = s->n;
    if (e->n < cnt)
        cnt = e->n;
    if (v->n < cnt)
        cnt = v->n;
    if (n > 0 && n < cnt)
        cnt = n;
    for (int i = 0; i < cnt; i++) {
        long a = sl_long(s, i, 0), z = sl_long(e, i, 0);
        if (z <= a)
            continue;
        sb_add(b, "if(between(t,%.3f,%.3f),%.4f,", sec(a), sec(z), sl_double(v, i, 100) / 100.0);
        (*open)++;
    }
}

static void volume_expr(mux_t *m, sbuf *b, char track, double base)
{
    int open = 0;
    sb_add(b, "volume=eval=frame:volume='(");
    if (m->multi) {
        if (track == 'o') {
            volume_ranges(b, &m->ms, &m->me, &m->o2m, m->n_m, &open);
            volume_ranges(b, &m->vs, &m->ve, &m->o2v, m->n_v, &open);
            volume_ranges(b, &m->fs, &m->fe, &m->o2f, m->n_f, &open);
        } else if (track == 'm') {
            volume_ranges(b, &m->ms, &m->me, &m->mvol, m->n_m, &open);
        } else if (track == 'v') {
            volume_ranges(b, &m->vs, &m->ve, &m->vvol, m->n_v, &open);
        } else if (track == 'f') {
            volume_ranges(b, &m->fs, &m->fe, &m->fvol, m->n_f, &open);
        }
    }
    sb_add(b, "%.4f", base);
    for (int i = 0; i < open; i++)
        sb_add(b, ")");
    sb_add(b, ")");
    if (track == 'm') {
        /* music fades, in seconds */
        for (int i = 0; i < m->fades; i++) {
            double a = sl_double(&m->fis, i, 0), z = sl_double(&m->fie, i, 0);
            if (z > a)
                sb_add(b, "*if(between(t,%.3f,%.3f),(t-%.3f)/%.3f,1)", a, z, a, z - a);
            a = sl_double(&m->fos, i, 0);
            z = sl_double(&m->foe, i, 0);
            if (z > a)
                sb_add(b, "*if(between(t,%.3f,%.3f),(%.3f-t)/%.3f,1)", a, z, z, z - a);
        }
    }
    sb_add(b, "'");
}

/*
 * Adds the audio inputs (from input index first_input on) and the filter graph that mixes them
 * into [aout]. video_audio: the video input (index 0) carries the original sound. 0 when silent.
 */
static int add_mix(mux_t *m, argv_t *a, sbuf *fg, int first_input, int video_audio, long total)
{
    struct {
        const char *path;
        double vol;
        char id;
        int have;
    } tr[4] = {
        { m->orig, m->vo, 'o', m->have_o == 1 },
        { m->music, m->vm, 'm', m->have_m == 1 },
        { m->voice, m->vv, 'v', m->have_v == 1 },
        { m->fx, m->vf, 'f', m->have_f == 1 },
    };
    int idx = first_input, k = 0;
    for (int i = 0; i < 4; i++) {
        const char *src = NULL;
        char label[32];
        media_info mi;
        if (!tr[i].have)
            continue;
        if (tr[i].path && probe_media(tr[i].path, &mi) && mi.has_audio) {
            av_input(a, tr[i].path);
            snprintf(label, sizeof(label), "%d:a:0", idx++);
            src = label;
        } else if (tr[i].id == 'o' && video_audio && !m->muted) {
            src = "0:a:0";
        }
        if (!src)
            continue;
        sb_add(fg, "[%s]aresample=44100,aformat=sample_fmts=fltp:channel_layouts=stereo,", src);
        volume_expr(m, fg, tr[i].id, tr[i].vol);
        sb_add(fg, "[t%d];", k++);
    }
    if (k == 0)
        return 0;
    for (int i = 0; i < k; i++)
        sb_add(fg, "[t%d]", i);
    if (k > 1)
        sb_add(fg, "amix=inputs=%d:normalize=0:duration=longest", k);
    else
        sb_add(fg, "anull");
    if (total > 0) {
        if (m->gradual && m->gradual_ms > 0 && total > m->gradual_ms)
            sb_add(fg, ",afade=t=out:st=%.3f:d=%.3f", sec(total - m->gradual_ms), sec(m->gradual_ms));
        sb_add(fg, ",apad,atrim=duration=%.3f", sec(total));
    }
    sb_add(fg, "[aout]");
    return 1;
}

static void add_video_out(mux_t *m, argv_t *a)
{
    av_add(a, "-map");
    av_add(a, "0:v:0");
    if (m->rotate == 1) {
        av_add(a, "-vf");
        av_add(a, "transpose=clock");
        av_add(a, "-c:v");
        av_add(a, "libx264");
        av_add(a, "-preset");
        av_add(a, "veryfast");
        av_add(a, "-pix_fmt");
        av_add(a, "yuv420p");
    } else {
        av_add(a, "-c:v");
        av_add(a, "copy");
    }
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

static int do_mux(mux_t *m)
{
    if (!m->video || !m->out || !*m->out)
        return -1;
    const char *video = m->video;
    char *trimmed = NULL;
    int rc = 0;
    if (m->trim_video && *m->trim_video && (m->trim_start > 0 || m->trim_end > 0)) {
        argv_t a;
        av_ffmpeg(&a);
        long dur = m->trim_end > m->trim_start ? m->trim_end - m->trim_start : 0;
        if (m->trim_start > 0)
            av_time(&a, "-ss", m->trim_start);
        av_input(&a, video);
        if (dur > 0)
            av_time(&a, "-t", dur);
        av_add(&a, "-map");
        av_add(&a, "0:v:0");
        av_add(&a, "-map");
        av_add(&a, "0:a:0?");
        av_add(&a, "-c");
        av_add(&a, "copy");
        trimmed = resolve_path(&m->u, m->trim_video, 1);
        av_output(&a, &m->u, m->trim_video);
        rc = job_run(&a, 0);
        av_free(&a);
        video = trimmed;
    }
    media_info vi;
    if (rc != 0 || !probe_media(video, &vi) || !vi.has_video) {
        free(trimmed);
        return -1;
    }
    long total = m->total > 0 ? m->total : vi.duration_ms;
    if (m->trim_video && *m->trim_video && (m->trim_start > 0 || m->trim_end > 0))
        total = vi.duration_ms;
    job_set_total(total);
    argv_t a;
    sbuf fg = { 0 };
    av_ffmpeg(&a);
    av_input(&a, video);
    int audio = add_mix(m, &a, &fg, 1, vi.has_audio, total);
    add_video_out(m, &a);
    if (audio) {
        av_add(&a, "-filter_complex");
        av_add(&a, fg.s);
        av_add(&a, "-map");
        av_add(&a, "[aout]");
        add_audio_codec(&a);
    } else {
        av_add(&a, "-an");
    }
    av_output(&a, &m->u, m->out);
    rc = job_run(&a, total);
    av_free(&a);
    free(fg.s);
    free(trimmed);
    return rc;
}

static char *premix_file(mux_t *m)
{
    if (m->tmpdir && *m->tmpdir)
        return path_join(m->tmpdir, "PreMuxedAudio.aac");
    char *d = dir_of(m->out && *m->out ? m->out : "/tmp/x");
    char *p = path_join(d, "PreMuxedAudio.aac");
    free(d);
    return p;
}

JNIEXPORT void JNICALL VM(nativeAudioVideoMux)(JNIEnv *env, jclass cls, jobject info)
{
    (void)cls;
    if (!info)
        return;
    pthread_mutex_lock(&mux_mu);
    mux_t m;
    mux_read(env, info, &m);
    chain_set_total(m.total);
    job_begin(JOB_MUX, m.total);
    job_finish(do_mux(&m) == 0);
    mux_free(&m);
    pthread_mutex_unlock(&mux_mu);
}

JNIEXPORT void JNICALL VM(nativeAudioVideoPreMux)(JNIEnv *env, jclass cls, jobject info)
{
    (void)cls;
    if (!info)
        return;
    pthread_mutex_lock(&mux_mu);
    mux_t m;
    mux_read(env, info, &m);
    chain_set_total(m.total);
    job_begin(JOB_MUX, m.total);
    char *out = premix_file(&m);
    argv_t a;
    sbuf fg = { 0 };
    av_ffmpeg(&a);
    int rc = -1;
    if (add_mix(&m, &a, &fg, 0, 0, m.total)) {
        av_add(&a, "-filter_complex");
        av_add(&a, fg.s);
        av_add(&a, "-map");
        av_add(&a, "[aout]");
        add_audio_codec(&a);
        av_addf(&a, "file:%s", out);
        rc = job_run(&a, m.total);
    }
    av_free(&a);
    free(fg.s);
    free(premix_path);
    premix_path = rc == 0 ? out : NULL;
    if (rc != 0) {
        unlink(out);
        free(out);
    }
    job_finish(rc == 0);
    mux_free(&m);
    pthread_mutex_unlock(&mux_mu);
}

JNIEXPORT void JNICALL VM(nativeAudioVideoPostMux)(JNIEnv *env, jclass cls, jobject info)
{
    (void)cls;
    if (!info)
        return;
    pthread_mutex_lock(&mux_mu);
    mux_t m;
    mux_read(env, info, &m);
    chain_set_total(m.total);
    job_begin(JOB_MUX, m.total);
    int rc = -1;
    media_info vi;
    if (premix_path && file_exists(premix_path) && m.video && m.out && *m.out
            && probe_media(m.video, &vi) && vi.has_video) {
        job_set_total(vi.duration_ms);
        argv_t a;
        av_ffmpeg(&a);
        av_input(&a, m.video);
        av_input(&a, premix_path);
        add_video_out(&m, &a);
        av_add(&a, "-map");
        av_add(&a, "1:a:0");
        av_add(&a, "-c:a");
        av_add(&a, "copy");
        av_output(&a, &m.u, m.out);
        rc = job_run(&a, vi.duration_ms);
        av_free(&a);
        unlink(premix_path);
    } else {
        rc = do_mux(&m); /* nothing mixed ahead: mix and mux now */
    }
    free(premix_path);
    premix_path = NULL;
    job_finish(rc == 0);
    mux_free(&m);
    pthread_mutex_unlock(&mux_mu);
}

JNIEXPORT void JNICALL VM(nativeSetAudioProcessFactor)(JNIEnv *env, jclass cls, jint factor)
{
    (void)env;
    (void)cls;
    chain_begin(factor);
}

JNIEXPORT jint JNICALL VM(nativeGetTranscodingRunningInfo)(JNIEnv *env, jclass cls)
{
    (void)env;
    (void)cls;
    return (jint)job_frames();
}

JNIEXPORT void JNICALL VM(nativeAbortTranscodingRunningInfo)(JNIEnv *env, jclass cls)
{
    (void)env;
    (void)cls;
    job_abort();
}
