/*
 * Stand-in for the app's native render engine "MobileFXV2" (not available): a plain JNI
 * renderer behind hl.productor.fxlib.HLRenderThread that lets the code run, not a rebuilt
 * engine. It keeps the state the Java side hands over (graphics device of RGB565 or RGBA8888,
 * bound surface, mode, output buffer and size, output begun / ended, frames presented) and draws
 * nothing: the output buffer is left as it is (blank). createGraphics* answer 0 (created),
 * queryValue(3) the colour depth in bits (32 until a device is created), other keys -1 (unknown);
 * detectGraphicsPerformance answers 0 (a device is there; -1 would mean none).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;

static struct {
    int created;
    int bits;
    int mode;
    jobject surface;
    void *out;
    jlong out_cap;
    int width, height;
    int in_output;
    pthread_t current;
    int has_current;
    long frames_out, frames_shown;
    int engine_ready;
} R = { 0, 32, 0, NULL, NULL, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

#define RT(name) Java_hl_productor_fxlib_HLRenderThread_##name

static jint create(int bits)
{
    pthread_mutex_lock(&mu);
    R.created = 1;
    R.bits = bits;
    R.in_output = 0;
    R.frames_out = R.frames_shown = 0;
    pthread_mutex_unlock(&mu);
    fprintf(stderr, "[MobileFXV2 stand-in] graphics created, %d bit colour, nothing is drawn\n", bits);
    return 0;
}

JNIEXPORT jint JNICALL RT(createGraphicsRGB565)(JNIEnv *env, jobject self)
{
    (void)env;
    (void)self;
    return create(16);
}

JNIEXPORT jint JNICALL RT(createGraphicsRGBA8888)(JNIEnv *env, jobject self)
{
    (void)env;
    (void)self;
    return create(32);
}

JNIEXPORT void JNICALL RT(freeGraphics)(JNIEnv *env, jobject self)
{
    (void)self;
    pthread_mutex_lock(&mu);
    if (R.surface)
        (*env)->DeleteGlobalRef(env, R.surface);
    R.surface = NULL;
    R.out = NULL;
    R.out_cap = 0;
    R.created = 0;
    R.in_output = 0;
    R.has_current = 0;
    pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL RT(beginOutput)(JNIEnv *env, jobject self)
{
    (void)env;
    (void)self;
    pthread_mutex_lock(&mu);
    R.in_output = R.created;
    pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL RT(endOutput)(JNIEnv *env, jobject self)
{
    (void)env;
    (void)self;
    pthread_mutex_lock(&mu);
    if (R.in_output)
        R.frames_out++;
    R.in_output = 0;
    pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL RT(changeSurface)(JNIEnv *env, jobject self, jobject surface)
{
    (void)self;
    pthread_mutex_lock(&mu);
    if (R.surface)
        (*env)->DeleteGlobalRef(env, R.surface);
    R.surface = surface ? (*env)->NewGlobalRef(env, surface) : NULL;
    pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL RT(setMode)(JNIEnv *env, jobject self, jint mode)
{
    (void)env;
    (void)self;
    pthread_mutex_lock(&mu);
    R.mode = mode;
    pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL RT(setOutputBuffer)(JNIEnv *env, jobject self, jobject buf)
{
    (void)self;
    void *addr = buf ? (*env)->GetDirectBufferAddress(env, buf) : NULL;
    jlong cap = addr ? (*env)->GetDirectBufferCapacity(env, buf) : 0;
    pthread_mutex_lock(&mu);
    R.out = addr;
    R.out_cap = cap;
    pthread_mutex_unlock(&mu);
}

JNIEXPORT jint JNICALL RT(queryValue)(JNIEnv *env, jclass cls, jint key)
{
    (void)env;
    (void)cls;
    pthread_mutex_lock(&mu);
    jint v = (key == 3) ? R.bits : -1;
    pthread_mutex_unlock(&mu);
    return v;
}

JNIEXPORT jint JNICALL RT(detectGraphicsPerformance)(JNIEnv *env, jclass cls)
{
    (void)env;
    (void)cls;
    return 0;
}

JNIEXPORT void JNICALL RT(resize)(JNIEnv *env, jobject self, jint width, jint height)
{
    (void)env;
    (void)self;
    pthread_mutex_lock(&mu);
    R.width = width;
    R.height = height;
    pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL RT(makeCurrent)(JNIEnv *env, jobject self)
{
    (void)env;
    (void)self;
    pthread_mutex_lock(&mu);
    R.current = pthread_self();
    R.has_current = R.created;
    pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL RT(swapBuffers)(JNIEnv *env, jobject self)
{
    (void)env;
    (void)self;
    pthread_mutex_lock(&mu);
    if (R.created && R.surface)
        R.frames_shown++;
    pthread_mutex_unlock(&mu);
}

/* FxNative.prepareEngine (ShareActivity), should the engine part declare it native here */
JNIEXPORT void JNICALL Java_hl_productor_fxlib_FxNative_prepareEngine(JNIEnv *env, jclass cls)
{
    (void)env;
    (void)cls;
    pthread_mutex_lock(&mu);
    R.engine_ready = 1;
    pthread_mutex_unlock(&mu);
}
