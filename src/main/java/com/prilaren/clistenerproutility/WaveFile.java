package com.prilaren.clistenerproutility;

import android.content.Context;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes PCM samples into a WAV file. The header is written last, by close, so setFormat may come
 * at any time before it; the default format is 16-bit mono 16000 Hz.
 */
public class WaveFile {
	private RandomAccessFile m_oFile;
	private int m_nBits = 16;
	private int m_nChannels = 1;
	private int m_nSampleRate = 16000;
	private long m_lDataBytes = 0;
	private static final int HEADER_BYTES = 44;

	/**
	 * Creates or empties the file at sPath. The Context is not used and may be null.
	 */
	public WaveFile(Context context, String sPath) throws IOException {
		m_oFile = new RandomAccessFile(sPath, "rw");
		m_oFile.setLength(0);
		m_oFile.write(new byte[HEADER_BYTES]);
	}

	public void setFormat(int nBits, int nChannels, int nSampleRate) {
		m_nBits = nBits;
		m_nChannels = nChannels;
		m_nSampleRate = nSampleRate;
	}

	/**
	 * Appends the samples, little-endian.
	 */
	public void writeData(short[] saData) throws IOException {
		byte[] baData = new byte[saData.length * 2];
		for (int i = 0; i < saData.length; i++) {
			baData[2 * i] = (byte) saData[i];
			baData[2 * i + 1] = (byte) (saData[i] >> 8);
		}
		m_oFile.write(baData);
		m_lDataBytes += baData.length;
	}

	/**
	 * Writes the header for the data written so far and closes the file.
	 */
	public void close() throws IOException {
		int nBlockAlign = m_nChannels * m_nBits / 8;
		m_oFile.seek(0);
		m_oFile.writeBytes("RIFF");
		m_oFile.writeInt(Integer.reverseBytes((int) (HEADER_BYTES - 8 + m_lDataBytes)));
		m_oFile.writeBytes("WAVEfmt ");
		m_oFile.writeInt(Integer.reverseBytes(16));
		m_oFile.writeShort(Short.reverseBytes((short) 1)); // PCM
		m_oFile.writeShort(Short.reverseBytes((short) m_nChannels));
		m_oFile.writeInt(Integer.reverseBytes(m_nSampleRate));
		m_oFile.writeInt(Integer.reverseBytes(m_nSampleRate * nBlockAlign));
		m_oFile.writeShort(Short.reverseBytes((short) nBlockAlign));
		m_oFile.writeShort(Short.reverseBytes((short) m_nBits));
		m_oFile.writeBytes("data");
		m_oFile.writeInt(Integer.reverseBytes((int) m_lDataBytes));
		m_oFile.close();
	}
}
