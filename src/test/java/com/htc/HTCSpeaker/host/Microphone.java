/*
 * Stands in for the device microphone under Robolectric. Utterances are queued as Clips, spoken by
 * espeak-ng or read from WAV files. Each AudioRecord the app opens is bound, on its first request,
 * to a Session holding the next queued clip, resampled to the record's rate. A Session hands out
 * its lead of silence, the clip, then silence for as long as the app reads, and paces reads to
 * wall-clock time. The queue, the session table and the count share the Microphone's lock, and
 * records are served from here only once install has registered it.
 */
package com.htc.HTCSpeaker.host;

import android.media.AudioRecord;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The device's microphone for the app under Robolectric: each recording session (each
 * AudioRecord the app opens) hears the next queued utterance, at the rate the app asks for,
 * after 300 ms of silence and followed by silence, no faster than real time. With nothing queued
 * it hears silence.
 */
public class Microphone implements ShadowAudioRecord.AudioRecordSourceProvider {
    /**
     * Clips wait here until a session takes them, oldest first.
     */
    private final Deque<Clip> mQueue = new ArrayDeque<Clip>();
    /**
     * Keyed by object identity, so each AudioRecord keeps one Session however often its source is
     * asked for.
     */
    private final Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> mSessions = new IdentityHashMap<>();
    private int mSessionCount;

    /** A mono 16-bit recording and its rate. */
    public static class Clip {
        final short[] pcm;
        final int rate;
        final String name;

        Clip(short[] pcm, int rate, String name) {
            this.pcm = pcm;
            this.rate = rate;
            this.name = name;
        }
    }

    public Microphone install() {
        ShadowAudioRecord.setSourceProvider(this);
        return this;
    }

    public synchronized void say(Clip clip) {
        mQueue.add(clip);
    }

    /** Utterances made with espeak-ng, one recording session each. */
    public void say(String... texts) throws IOException {
        for (String text : texts) {
            say(speak(text));
        }
    }

    /** WAV files named in a comma-separated list (as the start's -Dspeech), one session each. */
    public void sayFiles(String list) throws IOException {
        for (String wav : list.split(",")) {
            if (!wav.isEmpty()) {
                say(readWav(new File(wav), wav));
            }
        }
    }

    public synchronized int pending() {
        return mQueue.size();
    }

    public synchronized int sessions() {
        return mSessionCount;
    }

    /**
     * Only the first request for a record counts a session and takes a clip. With the queue empty,
     * poll gives null, which Session turns into pure silence.
     */
    @Override
    public synchronized ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
        ShadowAudioRecord.AudioRecordSource source = mSessions.get(record);
        if (source == null) {
            mSessionCount++;
            source = new Session(mQueue.poll(), record.getSampleRate());
            mSessions.put(record, source);
        }
        return source;
    }

    /** Speech made with espeak-ng (US English, a little slower than its default). */
    public static Clip speak(String text) throws IOException {
        // The temporary file is deleted in the finally block whether espeak-ng succeeds or not.
        File wav = File.createTempFile("utterance", ".wav");
        try {
            Process p = new ProcessBuilder("espeak-ng", "-v", "en-us", "-s", "150", "-w", wav.getPath(), text)
                    .redirectErrorStream(true).start();
            // Reading the merged output to its end keeps the process from stalling on a full pipe
            // before waitFor.
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) {
                throw new IOException("espeak-ng failed for " + text);
            }
            // The clip is named by its text in quotes.
            return readWav(wav, "\"" + text + "\"");
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            wav.delete();
        }
    }

    /** A mono 16-bit PCM WAV file at any rate. */
    public static Clip readWav(File file, String name) throws IOException {
        // WAV fields are little-endian.
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int rate = 0;
        // Chunks start after the 12-byte RIFF header; each is a 4-byte id and a 4-byte size,
        // followed by its body.
        int pos = 12;
        while (pos + 8 <= b.capacity()) {
            String id = new String(new byte[] {b.get(pos), b.get(pos + 1), b.get(pos + 2), b.get(pos + 3)}, "US-ASCII");
            int size = b.getInt(pos + 4);
            if (id.equals("fmt ")) {
                // The fmt body starts 8 bytes into the chunk: offset 10 holds the channel count,
                // 12 the sample rate and 22 the bits per sample.
                if (b.getShort(pos + 10) != 1 || b.getShort(pos + 22) != 16) {
                    throw new IOException(file + ": not mono 16-bit PCM");
                }
                rate = b.getInt(pos + 12);
            } else if (id.equals("data")) {
                // A size larger than the bytes left in the file is cut to what is there, and an
                // odd byte count loses its last byte in size / 2.
                size = Math.min(size, b.capacity() - pos - 8);
                short[] pcm = new short[size / 2];
                b.position(pos + 8);
                b.asShortBuffer().get(pcm);
                return new Clip(pcm, rate, name);
            }
            // A body of odd size is followed by one pad byte, so a 7-byte chunk moves pos on by
            // 16.
            pos += 8 + size + (size & 1);
        }
        throw new IOException(file + ": no data");
    }

    private static class Session implements ShadowAudioRecord.AudioRecordSource {
        private final short[] mPcm;
        private final int mRate;
        /**
         * The silence before the clip is 300 ms of samples, for example 4800 at 16000 Hz.
         */
        private final long mLead;
        /**
         * Counts the samples handed out across all reads; mStart holds the nanoTime of the first
         * read and stays 0 until then.
         */
        private long mSamples;
        private long mStart;

        Session(Clip clip, int rate) {
            mRate = rate;
            mLead = rate * 3L / 10;
            // A null clip gives an empty array, so every read is silence.
            mPcm = clip == null ? new short[0] : resample(clip.pcm, clip.rate, rate);
        }

        /**
         * Linear interpolation: output i reads the input at i * from / to. From 22050 Hz to 16000
         * Hz, out[1] sits at 1.378 and blends in[1] and in[2] with f = 0.378. Indexes are clamped,
         * so near the end the last sample repeats.
         */
        private static short[] resample(short[] in, int from, int to) {
            if (from == to || in.length == 0) {
                return in;
            }
            // The length is scaled in long arithmetic: 22050 samples at 22050 Hz become 16000 at
            // 16000 Hz.
            short[] out = new short[(int) ((long) in.length * to / from)];
            for (int i = 0; i < out.length; i++) {
                double x = (double) i * from / to;
                int j = (int) x;
                double f = x - j;
                int a = in[Math.min(j, in.length - 1)];
                int c = in[Math.min(j + 1, in.length - 1)];
                out[i] = (short) Math.round(a + (c - a) * f);
            }
            return out;
        }

        @Override
        public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
            // The clock starts at the first read, not when the session is made.
            if (mStart == 0) {
                mStart = System.nanoTime();
            }
            for (int i = 0; i < size; i++, mSamples++) {
                // k is the index into the clip: it is negative during the lead and past the end
                // once the clip is over, and both give silence.
                long k = mSamples - mLead;
                buf[offset + i] = k >= 0 && k < mPcm.length ? mPcm[(int) k] : 0;
            }
            // due is the time at which the samples handed out so far would have finished playing,
            // less now. Sleeping it off keeps reads no faster than real time, while a reader
            // already behind is not held back.
            long due = mStart + mSamples * 1000000000L / mRate - System.nanoTime();
            if (due > 0) {
                try {
                    Thread.sleep(due / 1000000, (int) (due % 1000000));
                } catch (InterruptedException e) {
                    // The interrupt flag is restored instead of being lost.
                    Thread.currentThread().interrupt();
                }
            }
            return size;
        }

        @Override
        public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
            // size / 2 shorts are read, so an odd byte count leaves the last byte unwritten; the
            // result is in bytes.
            short[] s = new short[size / 2];
            int n = readInShortArray(s, 0, s.length, blocking);
            ByteBuffer.wrap(buf, offset, size).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(s, 0, n);
            return n * 2;
        }
    }
}
