/*
 * Stand-in for the vendor library libWaveToFea (not the vendor's code). It cuts the PCM blocks
 * the recorder thread hands over into 10 ms frames and gives per frame the features laid out in
 * fea.h and a voice type: 1 = speech by energy, well above the background level (the quietest
 * frame of the last two seconds). The 3-int power array gets the block level: [0] in dB (the
 * UI's sound wave), [1] the background in dB, [2] dB above the background. The "CMS data" kept
 * between sessions is the background level.
 */
#include <jni.h>
#include "fea.h"

#define SPEECH_DB 12.0f     /* above the background */
#define MIN_SPEECH_DB 35.0f /* absolute, 16-bit scale */
#define HISTORY 200         /* frames */

typedef struct {
    fea_t fea;
    float background, history[HISTORY];
    int next;
    int nframes, cap;
    int *features, *voice;
} wtf_t;

#define W ((wtf_t *)(intptr_t)h)

JNIEXPORT jlong JNICALL Java_com_prilaren_engine_WaveToFea_Init(JNIEnv *env, jclass c, jint rate)
{
    wtf_t *w;
    if (rate != 8000 && rate != 16000)
        return 0;
    w = calloc(1, sizeof(wtf_t));
    fea_init(&w->fea, rate);
    w->background = 30;
    return (jlong)(intptr_t)w;
}

JNIEXPORT jint JNICALL Java_com_prilaren_engine_WaveToFea_Release(JNIEnv *env, jclass c, jlong h)
{
    if (!h)
        return -1;
    free(W->features);
    free(W->voice);
    free(W);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_prilaren_engine_WaveToFea_GetDim(JNIEnv *env, jclass c, jlong h)
{
    return h ? FEA_DIM : -1;
}

JNIEXPORT jint JNICALL Java_com_prilaren_engine_WaveToFea_SetCheckLengthEPD(JNIEnv *env, jclass c, jlong h, jint v)
{
    return h ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_prilaren_engine_WaveToFea_StartWaveToFea(JNIEnv *env, jclass c, jlong h,
        jboolean agc, jint score, jint nr, jboolean newCms)
{
    int i;
    if (!h)
        return -1;
    fea_init(&W->fea, W->fea.rate);
    W->nframes = 0;
    for (i = 0; i < HISTORY; i++)
        W->history[i] = W->background;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_prilaren_engine_WaveToFea_SetCMSData(JNIEnv *env, jclass c, jlong h, jintArray data)
{
    jint v;
    if (!h)
        return -1;
    if (!data || (*env)->GetArrayLength(env, data) != 1)
        return -6;
    (*env)->GetIntArrayRegion(env, data, 0, 1, &v);
    W->background = v / 100.0f;
    return 0;
}

JNIEXPORT jintArray JNICALL Java_com_prilaren_engine_WaveToFea_GetCMSData(JNIEnv *env, jclass c, jlong h)
{
    jint v;
    jintArray a;
    if (!h)
        return NULL;
    v = (jint)lrintf(W->background * 100);
    a = (*env)->NewIntArray(env, 1);
    (*env)->SetIntArrayRegion(env, a, 0, 1, &v);
    return a;
}

JNIEXPORT jint JNICALL Java_com_prilaren_engine_WaveToFea_AddSample(JNIEnv *env, jclass c, jlong h,
        jshortArray pcm, jintArray power)
{
    wtf_t *w = W;
    int n, max, i, k;
    jshort *s;
    double sum = 0;
    float level;
    if (!w || !pcm)
        return -1;
    n = (*env)->GetArrayLength(env, pcm);
    max = (w->fea.nbuf + n) / w->fea.hop + 1;
    if (max > w->cap) {
        w->cap = max;
        w->features = realloc(w->features, max * FEA_DIM * sizeof(int));
        w->voice = realloc(w->voice, max * sizeof(int));
    }
    {
        float energy[max], cep[max * FEA_NCEP];
        s = (*env)->GetShortArrayElements(env, pcm, NULL);
        for (i = 0; i < n; i++)
            sum += (double)s[i] * s[i];
        w->nframes = fea_push(&w->fea, s, n, energy, cep, max);
        (*env)->ReleaseShortArrayElements(env, pcm, s, JNI_ABORT);
        for (i = 0; i < w->nframes; i++) {
            int *o = w->features + i * FEA_DIM;
            float e = energy[i];
            w->history[w->next] = e;
            w->next = (w->next + 1) % HISTORY;
            w->background = e;
            for (k = 0; k < HISTORY; k++)
                if (w->history[k] < w->background)
                    w->background = w->history[k];
            w->voice[i] = e > w->background + SPEECH_DB && e > MIN_SPEECH_DB;
            o[0] = (int)lrintf(e * 100);
            o[1] = w->voice[i];
            for (k = 0; k < FEA_NCEP; k++)
                o[2 + k] = (int)lrintf(cep[i * FEA_NCEP + k] * 1000);
        }
    }
    level = n ? (float)(10 * log10(sum / n + 1)) : 0;
    if (power && (*env)->GetArrayLength(env, power) >= 3) {
        jint p[3];
        p[0] = (jint)lrintf(level);
        p[1] = (jint)lrintf(w->background);
        p[2] = level > w->background ? (jint)lrintf(level - w->background) : 0;
        (*env)->SetIntArrayRegion(env, power, 0, 3, p);
    }
    return w->nframes > 0 ? w->nframes : -2;
}

static jintArray copy_out(JNIEnv *env, const int *v, int n)
{
    jintArray a;
    if (n <= 0)
        return NULL;
    a = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, a, 0, n, (const jint *)v);
    return a;
}

JNIEXPORT jintArray JNICALL Java_com_prilaren_engine_WaveToFea_GetVoiceType(JNIEnv *env, jclass c, jlong h)
{
    return h ? copy_out(env, W->voice, W->nframes) : NULL;
}

JNIEXPORT jintArray JNICALL Java_com_prilaren_engine_WaveToFea_GetIntFeature(JNIEnv *env, jclass c, jlong h)
{
    return h ? copy_out(env, W->features, W->nframes * FEA_DIM) : NULL;
}
