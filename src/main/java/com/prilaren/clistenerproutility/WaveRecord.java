package com.prilaren.clistenerproutility;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Gives 16-bit PCM one block at a time: from the microphone through android.media.AudioRecord, or,
 * once setWaveFile has named one, from the data of a WAV file (read as it is, so it should hold
 * samples at the rate given to initialize).
 */
public class WaveRecord {
	private AudioRecord m_oAudioRecord = null;
	private boolean m_bInitOK = false;
	/**
	 * Reused for every block: getShortWave returns the same array each time.
	 */
	private short[] m_saBlock = null;
	private byte[] m_baBlock = null;
	private String m_sWaveFile = null;
	private DataInputStream m_oWaveStream = null;
	/**
	 * Bytes of the WAV data chunk not read yet.
	 */
	private long m_lWaveBytesLeft = 0;

	/**
	 * Creates the recorder: nChannels 1 mono, 2 stereo; nBits 16; nSampleRate in Hz. Each block is
	 * nBlockBytes long, and the recorder buffers nBlockCount blocks (at least its minimum).
	 */
	public boolean initialize(int nChannels, int nBits, int nSampleRate, int nBlockBytes, int nBlockCount) {
		release();
		if (nBits != 16) {
			Log.e("WaveRecord: only 16-bit samples are supported, bits = " + nBits);
			return false;
		}
		m_saBlock = new short[nBlockBytes / 2];
		m_baBlock = new byte[m_saBlock.length * 2];
		int nChannelConfig = (nChannels == 2) ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
		int nMinBytes = AudioRecord.getMinBufferSize(nSampleRate, nChannelConfig, AudioFormat.ENCODING_PCM_16BIT);
		if (nMinBytes <= 0) {
			Log.e("WaveRecord: unsupported format, rate = " + nSampleRate + ", channels = " + nChannels);
			return false;
		}
		try {
			m_oAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, nSampleRate, nChannelConfig,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(nMinBytes, nBlockBytes * nBlockCount));
		} catch (IllegalArgumentException e) {
			Log.e("WaveRecord: new AudioRecord failed", e);
			m_oAudioRecord = null;
			return false;
		}
		if (m_oAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			Log.e("WaveRecord: AudioRecord not initialized");
			m_oAudioRecord.release();
			m_oAudioRecord = null;
			return false;
		}
		m_bInitOK = true;
		return true;
	}

	public boolean isInitOK() {
		return m_bInitOK;
	}

	/**
	 * Reads from then on come from this WAV file, from the start of its data, until it ends. A file
	 * that can't be opened or has no data chunk ends at once.
	 */
	public void setWaveFile(String sPath) {
		closeWaveFile();
		m_sWaveFile = sPath;
		try {
			m_oWaveStream = new DataInputStream(new BufferedInputStream(new FileInputStream(sPath)));
			m_lWaveBytesLeft = findDataChunk(m_oWaveStream);
		} catch (IOException e) {
			Log.e("WaveRecord: can't read wave file " + sPath, e);
			closeWaveFile();
		}
	}

	/**
	 * Starts the recorder; with a wave file set there is nothing to start.
	 */
	public boolean start() {
		if (m_sWaveFile != null) {
			return true;
		}
		if (m_oAudioRecord == null) {
			return false;
		}
		try {
			m_oAudioRecord.startRecording();
		} catch (IllegalStateException e) {
			Log.e("WaveRecord: startRecording failed", e);
			return false;
		}
		return m_oAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
	}

	/**
	 * Waits for one whole block and returns it; null when the recorder fails or the wave file has
	 * ended. The last, partial block of a wave file is filled up with silence.
	 */
	public short[] getShortWave() {
		if (m_sWaveFile != null) {
			return readWaveBlock();
		}
		if (m_oAudioRecord == null) {
			return null;
		}
		int nRead = 0;
		while (nRead < m_saBlock.length) {
			int n = m_oAudioRecord.read(m_saBlock, nRead, m_saBlock.length - nRead);
			if (n <= 0) {
				Log.e("WaveRecord: AudioRecord.read returned " + n);
				return null;
			}
			nRead += n;
		}
		return m_saBlock;
	}

	public void stop() {
		if (m_oAudioRecord != null && m_oAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
			try {
				m_oAudioRecord.stop();
			} catch (IllegalStateException e) {
				Log.e("WaveRecord: stop failed", e);
			}
		}
	}

	public void release() {
		stop();
		if (m_oAudioRecord != null) {
			m_oAudioRecord.release();
			m_oAudioRecord = null;
		}
		closeWaveFile();
		m_sWaveFile = null;
		m_bInitOK = false;
	}

	private short[] readWaveBlock() {
		if (m_oWaveStream == null || m_lWaveBytesLeft < 2) {
			return null;
		}
		int nBytes = (int) Math.min(m_baBlock.length, m_lWaveBytesLeft);
		int nRead = 0;
		try {
			while (nRead < nBytes) {
				int n = m_oWaveStream.read(m_baBlock, nRead, nBytes - nRead);
				if (n < 0) {
					break;
				}
				nRead += n;
			}
		} catch (IOException e) {
			Log.e("WaveRecord: reading " + m_sWaveFile + " failed", e);
		}
		m_lWaveBytesLeft = (nRead < nBytes) ? 0 : m_lWaveBytesLeft - nRead;
		int nSamples = nRead / 2;
		if (nSamples == 0) {
			return null;
		}
		for (int i = 0; i < m_saBlock.length; i++) {
			// little-endian samples
			m_saBlock[i] = (i < nSamples) ? (short) ((m_baBlock[2 * i] & 0xFF) | (m_baBlock[2 * i + 1] << 8)) : 0;
		}
		return m_saBlock;
	}

	/**
	 * Skips the RIFF header and every chunk before "data"; returns the size of the data chunk.
	 */
	private static long findDataChunk(DataInputStream oIn) throws IOException {
		byte[] baId = new byte[4];
		oIn.readFully(baId);
		if (!"RIFF".equals(new String(baId, "US-ASCII"))) {
			throw new IOException("not a RIFF file");
		}
		oIn.readInt();
		oIn.readFully(baId);
		if (!"WAVE".equals(new String(baId, "US-ASCII"))) {
			throw new IOException("not a WAVE file");
		}
		while (true) {
			oIn.readFully(baId);
			long lSize = Integer.reverseBytes(oIn.readInt()) & 0xFFFFFFFFL;
			if ("data".equals(new String(baId, "US-ASCII"))) {
				return lSize;
			}
			// chunks are padded to an even size
			long lSkip = lSize + (lSize & 1);
			while (lSkip > 0) {
				int n = oIn.skipBytes((int) Math.min(lSkip, Integer.MAX_VALUE));
				if (n <= 0) {
					throw new IOException("no data chunk");
				}
				lSkip -= n;
			}
		}
	}

	private void closeWaveFile() {
		if (m_oWaveStream != null) {
			try {
				m_oWaveStream.close();
			} catch (IOException e) {
				Log.w("WaveRecord: close failed", e);
			}
			m_oWaveStream = null;
		}
		m_lWaveBytesLeft = 0;
	}
}
