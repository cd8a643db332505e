/*
 * Stand-in code shared by the stand-ins for the vendor speech libraries libWaveToFea and
 * libCListenerPro (not the vendor's code): the frame features both compute, so that the
 * recognizer can compare microphone audio with templates it synthesizes itself.
 *
 * Frames are 25 ms long every 10 ms at the model rate (8000 or 16000 Hz). Per frame: the frame
 * energy in dB and 12 cepstra of 20 log mel band energies (pre-emphasis, Hamming window).
 * The int layout the feature arrays carry (FEA_DIM ints per frame):
 *   [0] frame energy in 1/100 dB, [1] 1 = speech by energy (libWaveToFea's voice type),
 *   [2..13] cepstra c1..c12 times 1000.
 */
#ifndef FEA_H
#define FEA_H

#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define FEA_NBANDS 20
#define FEA_NCEP 12
#define FEA_DIM (2 + FEA_NCEP)
#define FEA_MAXFFT 512

typedef struct {
    int rate, win, hop, nfft;
    float window[FEA_MAXFFT], twr[FEA_MAXFFT / 2], twi[FEA_MAXFFT / 2];
    float bands[FEA_NBANDS][FEA_MAXFFT / 2 + 1];
    float dct[FEA_NCEP][FEA_NBANDS];
    float floor;
    float buf[FEA_MAXFFT + 1];  /* buf[0] = the sample before the window */
    int nbuf;
} fea_t;

static void fea_init(fea_t *f, int rate)
{
    int i, b, k;
    memset(f, 0, sizeof(*f));
    f->rate = rate;
    f->win = rate / 40;
    f->hop = rate / 100;
    f->nfft = rate > 8000 ? 512 : 256;
    for (i = 0; i < f->win; i++)
        f->window[i] = 0.54f - 0.46f * cosf(2 * (float)M_PI * i / (f->win - 1));
    for (i = 0; i < f->nfft / 2; i++) {
        f->twr[i] = (float)cos(2 * M_PI * i / f->nfft);
        f->twi[i] = (float)-sin(2 * M_PI * i / f->nfft);
    }
    double fmax = rate > 8000 ? 7000 : 3800, lo = 2595 * log10(1 + 100 / 700.0);
    double hi = 2595 * log10(1 + fmax / 700.0), pos[FEA_NBANDS + 2];
    for (b = 0; b < FEA_NBANDS + 2; b++)
        pos[b] = 700 * (pow(10, (lo + (hi - lo) * b / (FEA_NBANDS + 1)) / 2595) - 1) * f->nfft / rate;
    for (b = 0; b < FEA_NBANDS; b++)
        for (k = 0; k <= f->nfft / 2; k++) {
            double up = (k - pos[b]) / (pos[b + 1] - pos[b]), down = (pos[b + 2] - k) / (pos[b + 2] - pos[b + 1]);
            double w = up < down ? up : down;
            f->bands[b][k] = w > 0 ? (float)w : 0;
        }
    for (i = 0; i < FEA_NCEP; i++)
        for (b = 0; b < FEA_NBANDS; b++)
            f->dct[i][b] = (float)(cos(M_PI * (i + 1) * (b + 0.5) / FEA_NBANDS) * sqrt(2.0 / FEA_NBANDS));
    f->floor = 1000.0f * f->win / 400;
    f->nbuf = 1;
}

static void fea_fft(const fea_t *f, float *re, float *im)
{
    int n = f->nfft;
    int i, j, k, len;
    for (i = 1, j = 0; i < n; i++) {
        int bit = n >> 1;
        for (; j & bit; bit >>= 1)
            j ^= bit;
        j ^= bit;
        if (i < j) {
            float t = re[i]; re[i] = re[j]; re[j] = t;
            t = im[i]; im[i] = im[j]; im[j] = t;
        }
    }
    for (len = 2; len <= n; len <<= 1)
        for (i = 0; i < n; i += len)
            for (k = 0; k < len / 2; k++) {
                float wr = f->twr[k * (n / len)], wi = f->twi[k * (n / len)];
                float *r1 = re + i + k, *i1 = im + i + k, *r2 = r1 + len / 2, *i2 = i1 + len / 2;
                float tr = *r2 * wr - *i2 * wi, ti = *r2 * wi + *i2 * wr;
                *r2 = *r1 - tr; *i2 = *i1 - ti;
                *r1 += tr; *i1 += ti;
            }
}

/* Features of the window in f->buf[1..win]; f->buf[0] is the sample before it. */
static void fea_frame(fea_t *f, float *energy_db, float *cep)
{
    float re[FEA_MAXFFT], im[FEA_MAXFFT], logb[FEA_NBANDS];
    double e = 0;
    int k, b;
    for (k = 0; k < f->win; k++) {
        float x = f->buf[k + 1];
        e += (double)x * x;
        re[k] = (x - 0.97f * f->buf[k]) * f->window[k];
        im[k] = 0;
    }
    for (; k < f->nfft; k++)
        re[k] = im[k] = 0;
    *energy_db = (float)(10 * log10(e / f->win + 1));
    fea_fft(f, re, im);
    for (k = 0; k <= f->nfft / 2; k++)
        re[k] = re[k] * re[k] + im[k] * im[k];
    for (b = 0; b < FEA_NBANDS; b++) {
        double s = f->floor;
        for (k = 0; k <= f->nfft / 2; k++)
            s += f->bands[b][k] * re[k];
        logb[b] = (float)log(s);
    }
    for (k = 0; k < FEA_NCEP; k++) {
        double s = 0;
        for (b = 0; b < FEA_NBANDS; b++)
            s += f->dct[k][b] * logb[b];
        cep[k] = (float)s;
    }
}

/* Adds n samples; writes the energy and FEA_NCEP cepstra of each frame completed (at most max)
 * and returns how many frames it completed. */
static int fea_push(fea_t *f, const short *pcm, int n, float *energy_db, float *cep, int max)
{
    int frames = 0, i;
    for (i = 0; i < n; i++) {
        f->buf[f->nbuf++] = pcm[i];
        if (f->nbuf == f->win + 1) {
            if (frames < max) {
                fea_frame(f, energy_db + frames, cep + frames * FEA_NCEP);
                frames++;
            }
            memmove(f->buf, f->buf + f->hop, (f->win + 1 - f->hop) * sizeof(float));
            f->nbuf -= f->hop;
        }
    }
    return frames;
}

#endif
