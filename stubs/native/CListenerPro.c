/*
 * Stand-in for the vendor command recognizer libCListenerPro (not the vendor's code, and no
 * speech model): a plain template matcher that lets the app's code run.
 *
 * It keeps the commands it is given (single commands, command sets with action, data and option
 * words, digit prefixes), speaks each enabled command text with libespeak-ng in the voice of the
 * engine language, and turns that audio into the frame features of fea.h (the same code as the
 * libWaveToFea stand-in). The utterance is cut from the fed features by energy (speech start,
 * then enough silence). A one-stage dynamic programming pass over the grammar (single command;
 * action + data [+ option] of a command set; prefix + digits) finds the best word sequences, and
 * the best few are rescored with a length-normalised DTW against the concatenated templates.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <espeak-ng/speak_lib.h>
#include "fea.h"

#define NEED_MORE -3
#define ERR_HANDLE -7
#define ERR_PARAM -8
#define ERR_SET_EXISTS -9
#define ERR_SET_MISSING -10
#define ERR_CMD_MISSING -12
#define ERR_ID_MISSING -13
#define ERR_INIT -32
#define ERR_NO_START -40
#define ERR_NO_PREPARE -42
#define ERR_NO_STOP -43
#define ERR_TIMEOUT -201
#define SET_SINGLE -1 /* CListenerPro_COMMAND_SET_SINGLE */
#define SET_DIGIT -2  /* CListenerPro_COMMAND_SET_DIGIT */

/* end-pointing, in 10 ms frames */
#define START_WIN 10
#define START_NEED 8
#define MARGIN 20
#define END_SILENCE 50
#define MIN_VOICED 15
#define MAX_UTTERANCE 600
#define TRIM_DB 25.0f

#define WORD_BONUS 10.0f /* per word entered in the first pass */
#define SLOPE_WEIGHT 3.0f
#define HYPOTHESES 12    /* rescored in the second pass */
#define NBEST 5
#define DIST_SURE 3.0f  /* second-pass distances: confidence 100 at or below, */
#define DIST_NONE 15.0f /* 0 at or above */
#define INF 1e30f

static const char *digit_words[10] = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"};

typedef struct tmpl {
    struct tmpl *next;
    char *text;
    int n;
    float *c; /* n x FEA_NCEP cepstra, silence trimmed, not normalised */
} tmpl_t;

typedef struct {
    char *text;
    int id, nforms;
    char **forms; /* forms[0] = text, then the tab-separated sections */
    tmpl_t **t;
} entry_t;

typedef struct {
    int n, cap;
    entry_t *e;
} list_t;

enum { ACTION, DATA, OPTION };

typedef struct {
    int id, enabled, order, mode;
    list_t part[3];
} cset_t;

typedef struct {
    int set, single_id, act_id, data_id, opt_id;
    char *digits, *single, *act, *data, *data_full, *opt; /* owned once stored in the engine */
    float dist;
} result_t;

enum { IDLE, LISTEN, SPEECH, DONE };

typedef struct {
    int rate, lang;
    const char *voice;
    list_t singles, prefixes;
    int digits_on, digit_order;
    cset_t *sets;
    int nsets;
    tmpl_t *cache[256], *digit_t[10];
    float gmean[FEA_NCEP];
    /* recognition */
    int state, code, nfr, capfr, begin, last_voiced, silence, voiced;
    float *fe, *fc; /* per frame energy (dB) and cepstra of what was fed */
    int *fv;
    result_t res[NBEST];
    int nres;
} eng_t;

#define E ((eng_t *)(intptr_t)h)

/* ---------- speech synthesis (espeak-ng is not re-entrant: one lock for all engines) ---------- */

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static int g_rate;
static const char *g_voice;
static short *g_pcm;
static int g_npcm, g_cap;

static int on_synth(short *wav, int n, espeak_EVENT *ev)
{
    if (wav && n > 0) {
        if (g_npcm + n > g_cap) {
            g_cap = (g_npcm + n) * 2;
            g_pcm = realloc(g_pcm, g_cap * sizeof(short));
        }
        memcpy(g_pcm + g_npcm, wav, n * sizeof(short));
        g_npcm += n;
    }
    return 0;
}

static int speech_init(void)
{
    pthread_mutex_lock(&g_lock);
    if (g_rate <= 0) {
        g_rate = espeak_Initialize(AUDIO_OUTPUT_SYNCHRONOUS, 0, NULL, espeakINITIALIZE_DONT_EXIT);
        if (g_rate > 0)
            espeak_SetSynthCallback(on_synth);
    }
    pthread_mutex_unlock(&g_lock);
    return g_rate > 0;
}

static const char *lang_voice(int lang)
{
    static const char *v[] = {"en", "cmn", "cmn", "yue", "en-us", "en-gb", "de", "es-419", "fr", "it",
        "ko", "ru", "pt-br", "en", "th", "ar", "nl", "ja", "hi", "pl", "cs", "tr", "da", "sv", "nb", "fi",
        "el", "pt", "sk", "hu", "uk", "en", "en", "es", "cmn", "vi", "en", "en", "id"};
    return lang > 0 && lang < (int)(sizeof(v) / sizeof(v[0])) ? v[lang] : "en";
}

/* windowed-sinc resampling of the synthesizer output to the model rate (called under g_lock) */
static int resample(const short *x, int n, int rin, int rout, float *y)
{
    static float *coef;
    static int cin, cout, up, down, taps;
    int m = (int)((long long)n * rout / rin), k, i;
    if (cin != rin || cout != rout) {
        double fc = 0.95 * (rout < rin ? (double)rout / rin : 1), hw = 16 / fc;
        int g = rin, r = rout, ph;
        while (r) {
            int t = g % r;
            g = r;
            r = t;
        }
        up = rout / g;
        down = rin / g;
        taps = 2 * (int)hw + 2;
        coef = realloc(coef, (size_t)up * taps * sizeof(float));
        for (ph = 0; ph < up; ph++)
            for (i = 0; i < taps; i++) {
                double u = (double)ph / up - (i - taps / 2 + 1), a = M_PI * fc * u;
                coef[ph * taps + i] = fabs(u) >= hw ? 0
                    : (float)(fc * (u == 0 ? 1 : sin(a) / a) * (0.5 + 0.5 * cos(M_PI * u / hw)));
            }
        cin = rin;
        cout = rout;
    }
    for (k = 0; k < m; k++) {
        long long q = (long long)k * down;
        int base = (int)(q / up) - taps / 2 + 1;
        const float *c = coef + (q % up) * taps;
        float s = 0;
        for (i = 0; i < taps; i++)
            if (base + i >= 0 && base + i < n)
                s += x[base + i] * c[i];
        y[k] = s;
    }
    return m;
}

/* The template of a text: synthesized, resampled, features, silence trimmed. */
static tmpl_t *build(eng_t *e, const char *text)
{
    tmpl_t *t = calloc(1, sizeof(tmpl_t));
    float *y;
    short *pcm;
    int m, i, nf, first, last;
    t->text = strdup(text);
    pthread_mutex_lock(&g_lock);
    if (g_voice != e->voice) {
        if (espeak_SetVoiceByName(e->voice) != EE_OK)
            espeak_SetVoiceByName("en");
        espeak_SetParameter(espeakRATE, espeakRATE_NORMAL, 0);
        g_voice = e->voice;
    }
    g_npcm = 0;
    espeak_Synth(text, strlen(text) + 1, 0, POS_CHARACTER, 0, espeakCHARS_UTF8, NULL, NULL);
    espeak_Synchronize();
    y = malloc(((long long)g_npcm * e->rate / g_rate + 1) * sizeof(float));
    m = resample(g_pcm, g_npcm, g_rate, e->rate, y);
    pthread_mutex_unlock(&g_lock);
    pcm = malloc((m + 1) * sizeof(short));
    for (i = 0; i < m; i++)
        pcm[i] = (short)(y[i] > 32767 ? 32767 : y[i] < -32768 ? -32768 : y[i]);
    {
        fea_t f;
        int max = m / (e->rate / 100) + 1;
        float *en = malloc(max * sizeof(float)), top = -INF;
        t->c = malloc(max * FEA_NCEP * sizeof(float));
        fea_init(&f, e->rate);
        nf = fea_push(&f, pcm, m, en, t->c, max);
        for (i = 0; i < nf; i++)
            top = en[i] > top ? en[i] : top;
        for (first = 0; first < nf && en[first] < top - TRIM_DB; first++)
            ;
        for (last = nf - 1; last >= first && en[last] < top - TRIM_DB; last--)
            ;
        t->n = last - first + 1;
        memmove(t->c, t->c + first * FEA_NCEP, t->n * FEA_NCEP * sizeof(float));
        free(en);
    }
    free(pcm);
    free(y);
    return t;
}

static tmpl_t *lookup(eng_t *e, const char *text)
{
    unsigned hash = 0;
    const char *p;
    tmpl_t *t;
    for (p = text; *p; p++)
        hash = hash * 31 + (unsigned char)*p;
    for (t = e->cache[hash & 255]; t; t = t->next)
        if (!strcmp(t->text, text))
            return t;
    t = build(e, text);
    t->next = e->cache[hash & 255];
    e->cache[hash & 255] = t;
    return t;
}

/* ---------- grammar ---------- */

static char *jstr(JNIEnv *env, jstring s)
{
    const char *c;
    char *r;
    if (!s)
        return NULL;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static void entry_free(entry_t *x)
{
    int i;
    for (i = 0; i < x->nforms; i++)
        free(x->forms[i]);
    free(x->forms);
    free(x->t);
}

static void list_clear(list_t *l)
{
    int i;
    for (i = 0; i < l->n; i++)
        entry_free(&l->e[i]);
    free(l->e);
    memset(l, 0, sizeof(*l));
}

/* Adds text (owned) with its tab-separated sections (owned, may be NULL) under id. */
static void list_add(list_t *l, char *text, char *sections, int id)
{
    entry_t *x;
    char *s, *save = NULL;
    if (l->n == l->cap) {
        l->cap = l->cap ? l->cap * 2 : 16;
        l->e = realloc(l->e, l->cap * sizeof(entry_t));
    }
    x = &l->e[l->n++];
    memset(x, 0, sizeof(*x));
    x->id = id;
    x->forms = malloc(sizeof(char *));
    x->forms[x->nforms++] = text;
    for (s = sections ? strtok_r(sections, "\t", &save) : NULL; s; s = strtok_r(NULL, "\t", &save))
        if (*s && strcmp(s, text)) {
            x->forms = realloc(x->forms, (x->nforms + 1) * sizeof(char *));
            x->forms[x->nforms++] = strdup(s);
        }
    free(sections);
    x->text = x->forms[0];
}

/* Removes the entries with that text (or, text being NULL, that id); returns how many. */
static int list_remove(list_t *l, int id, const char *text)
{
    int i, j, n = 0;
    for (i = j = 0; i < l->n; i++)
        if (text ? !strcmp(l->e[i].text, text) : l->e[i].id == id) {
            entry_free(&l->e[i]);
            n++;
        } else
            l->e[j++] = l->e[i];
    l->n = j;
    return n;
}

static cset_t *find_set(eng_t *e, int id)
{
    int i;
    for (i = 0; i < e->nsets; i++)
        if (e->sets[i].id == id)
            return &e->sets[i];
    return NULL;
}

/* Adds CommandInfo2 entries to a list; sets ok[i] for each one kept. */
static void add_infos(JNIEnv *env, list_t *l, jobjectArray infos, jbooleanArray ok)
{
    int i, n = infos ? (*env)->GetArrayLength(env, infos) : 0;
    for (i = 0; i < n; i++) {
        jobject o = (*env)->GetObjectArrayElement(env, infos, i);
        jclass c = o ? (*env)->GetObjectClass(env, o) : NULL;
        jboolean yes = JNI_TRUE;
        char *text = NULL;
        if (o) {
            jobject s = (*env)->GetObjectField(env, o, (*env)->GetFieldID(env, c, "mCommandStr", "Ljava/lang/String;"));
            jobject p = (*env)->GetObjectField(env, o, (*env)->GetFieldID(env, c, "mDataCmdPartialStr", "Ljava/lang/String;"));
            text = jstr(env, s);
            if (text && *text) {
                list_add(l, text, jstr(env, p), (*env)->GetIntField(env, o, (*env)->GetFieldID(env, c, "mCommandID", "I")));
                if (ok && i < (*env)->GetArrayLength(env, ok))
                    (*env)->SetBooleanArrayRegion(env, ok, i, 1, &yes);
            } else
                free(text);
            (*env)->DeleteLocalRef(env, s);
            (*env)->DeleteLocalRef(env, p);
            (*env)->DeleteLocalRef(env, c);
            (*env)->DeleteLocalRef(env, o);
        }
    }
}

/* Order 0 (by language): data first where the verb follows the object. */
static int set_order(eng_t *e, int order)
{
    if (order == 1 || order == 2)
        return order;
    return e->lang == 10 || e->lang == 17 || e->lang == 18 || e->lang == 21 ? 2 : 1;
}

/* ---------- recognition ---------- */

typedef struct {
    const float *c;
    int n, off, group, index, form;
} inst_t;

typedef struct {
    int kind, set, start, end, npred, pred[2], first, count;
} group_t;

enum { G_SINGLE, G_ACTION, G_DATA, G_OPTION, G_PREFIX, G_DIGIT };

typedef struct {
    int prev, inst;
} hist_t;

typedef struct {
    int ngroups, ninst, capinst, frames;
    group_t g[64];
    inst_t *in;
} net_t;

static int net_group(net_t *net, int kind, int set, int start, int end)
{
    group_t *g = &net->g[net->ngroups];
    memset(g, 0, sizeof(*g));
    g->kind = kind;
    g->set = set;
    g->start = start;
    g->end = end;
    g->first = net->ninst;
    return net->ngroups++;
}

static void net_pred(net_t *net, int g, int p)
{
    if (g >= 0 && p >= 0)
        net->g[g].pred[net->g[g].npred++] = p;
}

static void net_inst(net_t *net, int g, const tmpl_t *t, int index, int form)
{
    inst_t *x;
    if (!t || t->n <= 0)
        return;
    if (net->ninst == net->capinst) {
        net->capinst = net->capinst ? net->capinst * 2 : 64;
        net->in = realloc(net->in, net->capinst * sizeof(inst_t));
    }
    x = &net->in[net->ninst++];
    x->c = t->c;
    x->n = t->n;
    x->off = net->frames;
    x->group = g;
    x->index = index;
    x->form = form;
    net->frames += t->n;
    net->g[g].count++;
}

static void net_list(net_t *net, int g, const list_t *l)
{
    int i, k;
    for (i = 0; i < l->n; i++)
        for (k = 0; k < l->e[i].nforms; k++)
            net_inst(net, g, l->e[i].t[k], i, k);
}

/* The grammar of what is enabled now: groups of word templates, which groups may begin or end an
   utterance, and which groups each one may follow. */
static void net_build(eng_t *e, net_t *net)
{
    int i, k;
    memset(net, 0, sizeof(*net));
    if (e->singles.n) {
        net_group(net, G_SINGLE, -1, 1, 1);
        net_list(net, 0, &e->singles);
    }
    for (i = 0; i < e->nsets && net->ngroups < 60; i++) {
        cset_t *s = &e->sets[i];
        int a = -1, d, o, order = s->order;
        if (!s->enabled || !s->part[DATA].n)
            continue;
        if (order == 1) {
            if (s->mode != 1 && s->part[ACTION].n)
                a = net_group(net, G_ACTION, i, 1, 0);
            d = net_group(net, G_DATA, i, a < 0 || s->mode == 2, 1);
            o = net_group(net, G_OPTION, i, 0, 1);
            net_pred(net, d, a);
            net_pred(net, o, d);
        } else {
            d = net_group(net, G_DATA, i, 1, s->mode != 0 || !s->part[ACTION].n);
            o = net_group(net, G_OPTION, i, 0, s->mode != 0 || !s->part[ACTION].n);
            net_pred(net, o, d);
            if (s->mode != 1 && s->part[ACTION].n) {
                a = net_group(net, G_ACTION, i, 0, 1);
                net_pred(net, a, d);
                net_pred(net, a, o);
            }
        }
        for (k = 0; k < net->ngroups; k++)
            if (net->g[k].set == i) {
                net->g[k].first = net->ninst;
                net_list(net, k, &s->part[net->g[k].kind - G_ACTION]);
            }
    }
    if (e->digits_on && e->prefixes.n) {
        int p, d;
        if (e->digit_order == 2) {
            d = net_group(net, G_DIGIT, -1, 1, 0);
            p = net_group(net, G_PREFIX, -1, 0, 1);
            net_pred(net, p, d);
        } else {
            p = net_group(net, G_PREFIX, -1, 1, 0);
            d = net_group(net, G_DIGIT, -1, 0, 1);
            net_pred(net, d, p);
        }
        net_pred(net, d, d);
        net_list(net, p, &e->prefixes);
        net->g[d].first = net->ninst;
        for (k = 0; k < 10; k++)
            net_inst(net, d, e->digit_t[k], k, 0);
    }
}

#define V (2 * FEA_NCEP) /* compared per frame: mean-normalised cepstra and their slopes */


static float dist(const float *a, const float *b)
{
    float s = 0, d;
    int k;
    for (k = 0; k < V; k++) {
        d = a[k] - b[k];
        s += d * d;
    }
    return sqrtf(s);
}

/* symmetric DTW, normalised by n + m */
static float dtw(const float *u, int n, const float *t, int m)
{
    float *prev = malloc((m + 1) * sizeof(float)), *cur = malloc((m + 1) * sizeof(float)), *sw, r;
    int i, j;
    for (j = 0; j <= m; j++)
        prev[j] = j ? INF : 0;
    for (i = 1; i <= n; i++) {
        cur[0] = INF;
        for (j = 1; j <= m; j++) {
            float d = dist(u + (i - 1) * V, t + (j - 1) * V), b = prev[j] + d;
            if (cur[j - 1] + d < b)
                b = cur[j - 1] + d;
            if (prev[j - 1] + 2 * d < b)
                b = prev[j - 1] + 2 * d;
            cur[j] = b;
        }
        sw = prev, prev = cur, cur = sw;
    }
    r = prev[m] / (n + m);
    free(prev);
    free(cur);
    return r;
}

/* n frames of cepstra to n vectors: less the mean (their own, if mean is NULL), then slopes */
static void vectors(const float *c, int n, const float *mean, float *out)
{
    float m[FEA_NCEP] = {0};
    int i, k;
    if (!mean) {
        for (i = 0; i < n; i++)
            for (k = 0; k < FEA_NCEP; k++)
                m[k] += c[i * FEA_NCEP + k] / n;
        mean = m;
    }
    for (i = 0; i < n; i++)
        for (k = 0; k < FEA_NCEP; k++) {
            const float *p1 = c + (i > 0 ? i - 1 : 0) * FEA_NCEP, *p2 = c + (i > 1 ? i - 2 : 0) * FEA_NCEP;
            const float *n1 = c + (i < n - 1 ? i + 1 : n - 1) * FEA_NCEP, *n2 = c + (i < n - 2 ? i + 2 : n - 1) * FEA_NCEP;
            out[i * V + k] = c[i * FEA_NCEP + k] - mean[k];
            out[i * V + FEA_NCEP + k] = SLOPE_WEIGHT * (2 * (n2[k] - p2[k]) + n1[k] - p1[k]) / 10;
        }
}

static int same_str(const char *a, const char *b)
{
    return a == b || (a && b && !strcmp(a, b));
}

static int same_meaning(const result_t *a, const result_t *b)
{
    return a->set == b->set && a->single_id == b->single_id && a->act_id == b->act_id && a->data_id == b->data_id
        && a->opt_id == b->opt_id && same_str(a->digits, b->digits) && same_str(a->single, b->single);
}

static char *dup(const char *s)
{
    return s ? strdup(s) : NULL;
}

/* Recognizes frames [from, to) of what was fed; fills e->res. */
static void decode(eng_t *e, int from, int to)
{
    net_t net;
    float top = -INF, *u, *tm, *D, *endc, *newc, *score;
    int *B, *endh, *newh, *order, n, i, j, k, g, nh = 0, caph, nhyp = 0;
    hist_t *hist;
    for (i = from; i < to; i++)
        top = e->fe[i] > top ? e->fe[i] : top;
    while (from < to && e->fe[from] < top - TRIM_DB)
        from++;
    while (to > from && e->fe[to - 1] < top - TRIM_DB)
        to--;
    n = to - from;
    net_build(e, &net);
    if (n < 3 || !net.ninst) {
        free(net.in);
        return;
    }
    u = malloc(n * V * sizeof(float));
    vectors(e->fc + from * FEA_NCEP, n, NULL, u);
    /* first pass: single commands compare as wholes (own mean), words of sequences against the
       voice's mean */
    tm = malloc(net.frames * V * sizeof(float));
    D = malloc(net.frames * sizeof(float));
    B = malloc(net.frames * sizeof(int));
    for (k = 0; k < net.ninst; k++) {
        inst_t *x = &net.in[k];
        vectors(x->c, x->n, net.g[x->group].kind == G_SINGLE ? NULL : e->gmean, tm + x->off * V);
    }
    for (j = 0; j < net.frames; j++)
        D[j] = INF, B[j] = -1;
    endc = malloc(net.ngroups * sizeof(float));
    newc = malloc(net.ngroups * sizeof(float));
    endh = malloc(net.ngroups * sizeof(int));
    newh = malloc(net.ngroups * sizeof(int));
    caph = n * net.ngroups;
    hist = malloc(caph * sizeof(hist_t));
    for (i = 0; i < n; i++) {
        const float *ui = u + i * V;
        for (g = 0; g < net.ngroups; g++) {
            group_t *gr = &net.g[g];
            float entry = i == 0 && gr->start ? 0 : INF;
            int eh = -1, p;
            for (p = 0; i > 0 && p < gr->npred; p++)
                if (endc[gr->pred[p]] < entry)
                    entry = endc[gr->pred[p]], eh = endh[gr->pred[p]];
            if (entry < INF)
                entry -= WORD_BONUS;
            newc[g] = INF;
            newh[g] = -1;
            for (k = gr->first; k < gr->first + gr->count; k++) {
                inst_t *x = &net.in[k];
                float *d = D + x->off;
                int *b = B + x->off;
                for (j = x->n - 1; j >= 0; j--) {
                    float best = d[j];
                    int bb = b[j];
                    if (j >= 1 && d[j - 1] < best)
                        best = d[j - 1], bb = b[j - 1];
                    if (j >= 2 && d[j - 2] < best)
                        best = d[j - 2], bb = b[j - 2];
                    if (j == 0 && entry < best)
                        best = entry, bb = eh;
                    d[j] = best < INF ? best + dist(ui, tm + (x->off + j) * V) : INF;
                    b[j] = bb;
                }
                if (d[x->n - 1] < newc[g]) {
                    newc[g] = d[x->n - 1];
                    newh[g] = k;
                }
            }
            if (newh[g] >= 0) {
                hist[nh].inst = newh[g];
                hist[nh].prev = B[net.in[newh[g]].off + net.in[newh[g]].n - 1];
                newh[g] = nh++;
            }
        }
        memcpy(endc, newc, net.ngroups * sizeof(float));
        memcpy(endh, newh, net.ngroups * sizeof(int));
    }
    /* the best paths ending in each final word, best first */
    order = malloc(net.ninst * sizeof(int));
    score = malloc(net.ninst * sizeof(float));
    for (k = 0; k < net.ninst; k++) {
        inst_t *x = &net.in[k];
        score[k] = net.g[x->group].end ? D[x->off + x->n - 1] : INF;
        if (score[k] < INF)
            order[nhyp++] = k;
    }
    for (i = 1; i < nhyp; i++)
        for (j = i; j > 0 && score[order[j]] < score[order[j - 1]]; j--)
            k = order[j], order[j] = order[j - 1], order[j - 1] = k;
    if (nhyp > HYPOTHESES)
        nhyp = HYPOTHESES;
    /* second pass: DTW against each sequence's concatenated templates */
    {
        result_t cand[HYPOTHESES];
        int nc = 0, h;
        for (h = 0; h < nhyp; h++) {
            int path[256], np = 0, rec = -1, len = 0, p, ndig = 0;
            result_t r;
            float *cat, *cv;
            path[np++] = order[h];
            rec = B[net.in[order[h]].off + net.in[order[h]].n - 1];
            for (; rec >= 0 && np < 256; rec = hist[rec].prev)
                path[np++] = hist[rec].inst;
            memset(&r, 0, sizeof(r));
            r.single_id = r.act_id = r.data_id = r.opt_id = -1;
            r.set = -100;
            for (p = 0; p < np; p++)
                len += net.in[path[p]].n;
            cat = malloc(len * FEA_NCEP * sizeof(float));
            len = 0;
            for (p = np - 1; p >= 0; p--) {
                inst_t *x = &net.in[path[p]];
                group_t *gr = &net.g[x->group];
                memcpy(cat + len * FEA_NCEP, x->c, x->n * FEA_NCEP * sizeof(float));
                len += x->n;
                if (gr->kind == G_SINGLE) {
                    r.set = SET_SINGLE;
                    r.single = e->singles.e[x->index].text;
                    r.single_id = e->singles.e[x->index].id;
                } else if (gr->kind == G_PREFIX) {
                    r.set = SET_DIGIT;
                    r.act = e->prefixes.e[x->index].text;
                    r.act_id = e->prefixes.e[x->index].id;
                } else if (gr->kind == G_DIGIT) {
                    r.set = SET_DIGIT;
                    r.digits = realloc(r.digits, (ndig + 1) * 7);
                    sprintf(r.digits + (ndig ? strlen(r.digits) : 0), "%s%s", ndig ? ";" : "", digit_words[x->index]);
                    ndig++;
                } else {
                    const entry_t *en = &e->sets[gr->set].part[gr->kind - G_ACTION].e[x->index];
                    r.set = e->sets[gr->set].id;
                    if (gr->kind == G_ACTION) {
                        r.act = en->text;
                        r.act_id = en->id;
                    } else if (gr->kind == G_DATA) {
                        r.data = en->forms[x->form];
                        r.data_full = en->text;
                        r.data_id = en->id;
                    } else {
                        r.opt = en->text;
                        r.opt_id = en->id;
                    }
                }
            }
            cv = malloc(len * V * sizeof(float));
            vectors(cat, len, NULL, cv);
            r.dist = dtw(u, n, cv, len);
            free(cat);
            free(cv);
            for (p = 0; p < nc && !same_meaning(&cand[p], &r); p++)
                ;
            if (p < nc) {
                if (r.dist < cand[p].dist) {
                    free(cand[p].digits);
                    cand[p] = r;
                } else
                    free(r.digits);
            } else
                cand[nc++] = r;
        }
        for (i = 1; i < nc; i++)
            for (j = i; j > 0 && cand[j].dist < cand[j - 1].dist; j--) {
                result_t t = cand[j];
                cand[j] = cand[j - 1], cand[j - 1] = t;
            }
        for (i = 0; i < nc; i++) {
            result_t *r = &e->res[e->nres];
            if (i >= NBEST) {
                free(cand[i].digits);
                continue;
            }
            *r = cand[i];
            r->single = dup(r->single);
            r->act = dup(r->act);
            r->data = dup(r->data);
            r->data_full = dup(r->data_full);
            r->opt = dup(r->opt);
            e->nres++;
        }
    }
    free(order);
    free(score);
    free(hist);
    free(endc);
    free(newc);
    free(endh);
    free(newh);
    free(B);
    free(D);
    free(tm);
    free(u);
    free(net.in);
}

static void clear_results(eng_t *e)
{
    int i;
    for (i = 0; i < e->nres; i++) {
        result_t *r = &e->res[i];
        free(r->digits);
        free(r->single);
        free(r->act);
        free(r->data);
        free(r->data_full);
        free(r->opt);
    }
    e->nres = 0;
}

/* Synthesizes what the enabled grammar needs and is not cached yet. */
static void prepare_templates(eng_t *e)
{
    int i, k, p;
    list_t *lists[64];
    int nl = 0;
    char d[2] = {0, 0};
    float n = 0;
    if (!e->digit_t[0]) {
        memset(e->gmean, 0, sizeof(e->gmean));
        for (i = 0; i < 10; i++) {
            d[0] = (char)('0' + i);
            e->digit_t[i] = lookup(e, d);
            for (k = 0; k < e->digit_t[i]->n * FEA_NCEP; k++)
                e->gmean[k % FEA_NCEP] += e->digit_t[i]->c[k];
            n += e->digit_t[i]->n;
        }
        for (k = 0; k < FEA_NCEP && n > 0; k++)
            e->gmean[k] /= n;
    }
    lists[nl++] = &e->singles;
    if (e->digits_on)
        lists[nl++] = &e->prefixes;
    for (i = 0; i < e->nsets && nl < 61; i++)
        if (e->sets[i].enabled)
            for (p = 0; p < 3; p++)
                lists[nl++] = &e->sets[i].part[p];
    for (i = 0; i < nl; i++)
        for (k = 0; k < lists[i]->n; k++) {
            entry_t *x = &lists[i]->e[k];
            if (!x->t)
                x->t = calloc(x->nforms, sizeof(tmpl_t *));
            for (p = 0; p < x->nforms; p++)
                if (!x->t[p])
                    x->t[p] = lookup(e, x->forms[p]);
        }
}

/* ---------- JNI ---------- */

#define J(name) JNICALL Java_com_prilaren_engine_CListenerProEngine_##name

JNIEXPORT jint J(create)(JNIEnv *env, jclass c, jstring lib, jstring data, jint lang, jint rate, jlongArray out)
{
    eng_t *e;
    jlong h;
    if (!out || (*env)->GetArrayLength(env, out) < 1 || (rate != 8000 && rate != 16000))
        return ERR_PARAM;
    if (!speech_init())
        return ERR_INIT;
    e = calloc(1, sizeof(eng_t));
    e->rate = rate;
    e->lang = lang;
    e->voice = lang_voice(lang);
    h = (jlong)(intptr_t)e;
    (*env)->SetLongArrayRegion(env, out, 0, 1, &h);
    return 0;
}

JNIEXPORT jint J(destroy)(JNIEnv *env, jclass c, jlong h)
{
    eng_t *e = E;
    int i, p;
    if (!e)
        return ERR_HANDLE;
    clear_results(e);
    list_clear(&e->singles);
    list_clear(&e->prefixes);
    for (i = 0; i < e->nsets; i++)
        for (p = 0; p < 3; p++)
            list_clear(&e->sets[i].part[p]);
    free(e->sets);
    for (i = 0; i < 256; i++)
        while (e->cache[i]) {
            tmpl_t *t = e->cache[i];
            e->cache[i] = t->next;
            free(t->text);
            free(t->c);
            free(t);
        }
    free(e->fe);
    free(e->fc);
    free(e->fv);
    free(e);
    return 0;
}

JNIEXPORT jint J(prepareForRecognition)(JNIEnv *env, jclass c, jlong h)
{
    if (!h)
        return ERR_HANDLE;
    clear_results(E);
    E->state = IDLE;
    return 0;
}

JNIEXPORT jint J(startRecognition)(JNIEnv *env, jclass c, jlong h, jint dim)
{
    eng_t *e = E;
    if (!e)
        return ERR_HANDLE;
    if (dim != FEA_DIM)
        return ERR_PARAM;
    clear_results(e);
    prepare_templates(e);
    e->nfr = e->voiced = e->silence = 0;
    e->code = ERR_NO_START;
    e->state = LISTEN;
    return 0;
}

JNIEXPORT jint J(recogAddFeature)(JNIEnv *env, jclass c, jlong h, jintArray feature)
{
    eng_t *e = E;
    int n, i, k;
    jint *v;
    if (!e)
        return ERR_HANDLE;
    if (e->state == IDLE)
        return ERR_NO_PREPARE;
    if (e->state == DONE)
        return e->code;
    if (!feature)
        return NEED_MORE;
    n = (*env)->GetArrayLength(env, feature) / FEA_DIM;
    if (e->nfr + n > e->capfr) {
        e->capfr = (e->nfr + n) * 2;
        e->fe = realloc(e->fe, e->capfr * sizeof(float));
        e->fv = realloc(e->fv, e->capfr * sizeof(int));
        e->fc = realloc(e->fc, e->capfr * FEA_NCEP * sizeof(float));
    }
    v = (*env)->GetIntArrayElements(env, feature, NULL);
    for (i = 0; i < n && e->state != DONE; i++) {
        int t = e->nfr++, voiced = v[i * FEA_DIM + 1] == 1;
        e->fe[t] = v[i * FEA_DIM] / 100.0f;
        e->fv[t] = voiced;
        for (k = 0; k < FEA_NCEP; k++)
            e->fc[t * FEA_NCEP + k] = v[i * FEA_DIM + 2 + k] / 1000.0f;
        if (e->state == LISTEN) {
            int count = 0, first = t;
            for (k = t; k > t - START_WIN && k >= 0; k--)
                if (e->fv[k])
                    count++, first = k;
            if (count >= START_NEED) {
                e->state = SPEECH;
                e->code = ERR_NO_STOP;
                e->begin = first > MARGIN ? first - MARGIN : 0;
                e->voiced = e->silence = 0;
            }
        }
        if (e->state == SPEECH) {
            if (voiced) {
                e->last_voiced = t;
                e->voiced++;
                e->silence = 0;
            } else if (++e->silence >= END_SILENCE) {
                if (e->voiced < MIN_VOICED) { /* a click, not an utterance */
                    e->state = LISTEN;
                    e->code = ERR_NO_START;
                    continue;
                }
                decode(e, e->begin, e->last_voiced + MARGIN < t ? e->last_voiced + MARGIN : t);
                e->state = DONE;
                e->code = e->nres ? 0 : ERR_CMD_MISSING;
            }
            if (e->state == SPEECH && t - e->begin > MAX_UTTERANCE) {
                e->state = DONE;
                e->code = ERR_TIMEOUT;
            }
        }
    }
    (*env)->ReleaseIntArrayElements(env, feature, v, JNI_ABORT);
    return e->state == DONE ? e->code : NEED_MORE;
}

JNIEXPORT jint J(stopRecognition)(JNIEnv *env, jclass c, jlong h)
{
    int code;
    if (!h)
        return ERR_HANDLE;
    code = E->state == IDLE ? ERR_NO_PREPARE : E->code;
    E->state = IDLE;
    return code;
}

static void set_str(JNIEnv *env, jobject o, jclass c, const char *name, const char *v)
{
    jstring s = v ? (*env)->NewStringUTF(env, v) : NULL;
    (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, c, name, "Ljava/lang/String;"), s);
}

static void set_int(JNIEnv *env, jobject o, jclass c, const char *name, int v)
{
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, name, "I"), v);
}

JNIEXPORT jint J(getMixtureNBestResult)(JNIEnv *env, jclass c, jlong h, jobjectArray out)
{
    eng_t *e = E;
    int i, n;
    if (!e)
        return ERR_HANDLE;
    if (!out)
        return e->nres;
    n = (*env)->GetArrayLength(env, out);
    for (i = 0; i < n && i < e->nres; i++) {
        result_t *r = &e->res[i];
        jobject o = (*env)->GetObjectArrayElement(env, out, i);
        jclass rc;
        float d1 = e->res[0].dist, d2 = e->nres > 1 ? e->res[1].dist : 2 * d1;
        int wg = (int)lrintf(100 * (DIST_NONE - r->dist) / (DIST_NONE - DIST_SURE));
        int ws = (int)lrintf(i ? 100 * (d1 - r->dist) / d1 : 100 * (d2 - d1) / d1);
        if (!o)
            break;
        rc = (*env)->GetObjectClass(env, o);
        set_int(env, o, rc, "mCmdSetID", r->set);
        set_str(env, o, rc, "mDigitStr", r->digits);
        set_str(env, o, rc, "mSingleCmdStr", r->single);
        set_int(env, o, rc, "mSingleCmdID", r->single_id);
        set_str(env, o, rc, "mActionCmdStr", r->act);
        set_int(env, o, rc, "mActionCmdID", r->act_id);
        set_str(env, o, rc, "mDataCmdStr", r->data);
        set_str(env, o, rc, "mDataRecogResultStr", r->data_full);
        set_int(env, o, rc, "mDataCmdID", r->data_id);
        set_str(env, o, rc, "mOptionCmdStr", r->opt);
        set_int(env, o, rc, "mOptionCmdID", r->opt_id);
        set_int(env, o, rc, "mPathScore", (int)lrintf(-1000 * r->dist));
        set_int(env, o, rc, "mConfidenceWGScore", wg < 0 ? 0 : wg > 100 ? 100 : wg);
        set_int(env, o, rc, "mConfidenceWSScore", ws < -100 ? -100 : ws > 100 ? 100 : ws);
        (*env)->DeleteLocalRef(env, o);
    }
    return i;
}

JNIEXPORT jint J(addSingleCommand)(JNIEnv *env, jclass c, jlong h, jstring text, jint id)
{
    char *s;
    if (!h)
        return ERR_HANDLE;
    s = jstr(env, text);
    if (!s || !*s) {
        free(s);
        return ERR_PARAM;
    }
    list_add(&E->singles, s, NULL, id);
    return 0;
}

JNIEXPORT jint J(deleteSingleCommandByID)(JNIEnv *env, jclass c, jlong h, jint id)
{
    if (!h)
        return ERR_HANDLE;
    return list_remove(&E->singles, id, NULL) ? 0 : ERR_ID_MISSING;
}

JNIEXPORT jint J(deleteAllSingleCommand)(JNIEnv *env, jclass c, jlong h)
{
    if (!h)
        return ERR_HANDLE;
    list_clear(&E->singles);
    return 0;
}

JNIEXPORT jint J(createCommandSet)(JNIEnv *env, jclass c, jlong h, jint id, jobjectArray act, jbooleanArray actOk,
        jobjectArray data, jbooleanArray dataOk, jobjectArray opt, jbooleanArray optOk, jint order, jboolean spacing)
{
    eng_t *e = E;
    cset_t *s;
    if (!e)
        return ERR_HANDLE;
    if (find_set(e, id))
        return ERR_SET_EXISTS;
    e->sets = realloc(e->sets, (e->nsets + 1) * sizeof(cset_t));
    s = &e->sets[e->nsets++];
    memset(s, 0, sizeof(*s));
    s->id = id;
    s->enabled = 1;
    s->order = set_order(e, order);
    add_infos(env, &s->part[ACTION], act, actOk);
    add_infos(env, &s->part[DATA], data, dataOk);
    add_infos(env, &s->part[OPTION], opt, optOk);
    return 0;
}

JNIEXPORT jint J(addCommands)(JNIEnv *env, jclass c, jlong h, jint id, jobjectArray infos, jbooleanArray ok, jint type)
{
    cset_t *s;
    if (!h)
        return ERR_HANDLE;
    if (!(s = find_set(E, id)))
        return ERR_SET_MISSING;
    if (type < ACTION || type > OPTION)
        return ERR_PARAM;
    add_infos(env, &s->part[type], infos, ok);
    return 0;
}

JNIEXPORT jint J(deleteCommandByString)(JNIEnv *env, jclass c, jlong h, jint id, jstring text, jint type)
{
    cset_t *s;
    char *t;
    int n;
    if (!h)
        return ERR_HANDLE;
    if (!(s = find_set(E, id)))
        return ERR_SET_MISSING;
    if (type < ACTION || type > OPTION || !(t = jstr(env, text)))
        return ERR_PARAM;
    n = list_remove(&s->part[type], 0, t);
    free(t);
    return n ? 0 : ERR_CMD_MISSING;
}

JNIEXPORT jint J(enableCommandSet)(JNIEnv *env, jclass c, jlong h, jint id, jboolean on)
{
    cset_t *s;
    if (!h)
        return ERR_HANDLE;
    if (!(s = find_set(E, id)))
        return ERR_SET_MISSING;
    s->enabled = on;
    return 0;
}

JNIEXPORT jint J(setActionCmdMode)(JNIEnv *env, jclass c, jlong h, jint id, jint mode)
{
    cset_t *s;
    if (!h)
        return ERR_HANDLE;
    if (!(s = find_set(E, id)))
        return ERR_SET_MISSING;
    if (mode < 0 || mode > 2)
        return ERR_PARAM;
    s->mode = mode;
    return 0;
}

JNIEXPORT jint J(destroyCommandSet)(JNIEnv *env, jclass c, jlong h, jint id)
{
    eng_t *e = E;
    cset_t *s;
    int p;
    if (!e)
        return ERR_HANDLE;
    if (!(s = find_set(e, id)))
        return ERR_SET_MISSING;
    for (p = 0; p < 3; p++)
        list_clear(&s->part[p]);
    *s = e->sets[--e->nsets];
    return 0;
}

JNIEXPORT jint J(enableDigit)(JNIEnv *env, jclass c, jlong h, jobjectArray words, jintArray ids, jint order)
{
    eng_t *e = E;
    int i, n;
    if (!e)
        return ERR_HANDLE;
    list_clear(&e->prefixes);
    e->digits_on = words != NULL;
    e->digit_order = set_order(e, order);
    n = words ? (*env)->GetArrayLength(env, words) : 0;
    for (i = 0; i < n; i++) {
        jobject w = (*env)->GetObjectArrayElement(env, words, i);
        char *s = jstr(env, w);
        jint id = -1;
        (*env)->DeleteLocalRef(env, w);
        if (!s || !*s) {
            free(s);
            continue;
        }
        if (ids && i < (*env)->GetArrayLength(env, ids))
            (*env)->GetIntArrayRegion(env, ids, i, 1, &id);
        list_add(&e->prefixes, s, NULL, id);
    }
    return 0;
}
