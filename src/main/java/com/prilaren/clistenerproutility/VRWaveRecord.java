/*
 * Converts blocks of 16-bit audio recorded at one sample rate into blocks at 8000 or 16000 Hz.
 * init picks a 33-tap filter for the rate pair, sizes the buffers and sets up the base recorder,
 * so it must run before getShortWave. Each getShortWave call takes a block from the superclass and
 * appends it after 32 samples kept from the previous block. resample then filters and decimates
 * the result into one output array that is reused and overwritten on every call. When the two
 * rates match, samples are copied unfiltered.
 */
package com.prilaren.clistenerproutility;

import java.util.Arrays;

public class VRWaveRecord extends WaveRecord{
	/**
	 * Copy of the chosen coefficients, or null when the record and output rates are equal, which
	 * resample treats as pass-through.
	 */
	int[] m_naFileter = null;	
	/**
	 * Each table has 33 taps that are mirror-symmetric about index 16. resample reads only entries
	 * 0 to 16 and scales the sum back with a 15-bit shift.
	 */
	private static final int[] kFilter16KTo8K = {
		-89, -394, 0x6, 0x178, -0x4, -0x234, 0x3, 0x336, 
		-0x4, -0x4c0, 0x0, 0x75c, 0x3, -0xd19, -0x4, 0x2893, 
		0x4003, 0x2893, -0x4, -0xd19, 0x3, 0x75c, 0x0, -0x4c0, 
		-0x4, 0x336, 0x3, -0x234, -0x4, 0x178, 0x6, -0x18a, -89};

	private static final int[] kFilter11KTo8K = {
        -371, -7, 235, -426, 367, 19, -544, 819, -499, -410, 1412, -1708, 635, 1867, -5093, 7805,
        0x5d60, 7805, -5093, 1867, 635, -1708, 1412, -410, -499, 819, -544, 19, 367, -426, 235, -7, -371
    };
    
    private static final int[] kFilter22KTo8K = {
    	-236, -345, -17, 0x158, 0x18c, -0x52, -0x2a7, -0x237, 0x189, 0x4d0, 0x2cd, -0x468, -0x96c, -0x334, 0xf80, 0x24b2,
        0x2e07, 0x24b2, 0xf80, -0x334, -0x96c, -0x468, 0x2cd, 0x4d0, 0x189, -0x237, -0x2a7, -0x52, 0x18c, 0x158, -17, -345, -236
    };
    
    private static final int[] kFilter44KTo8K = {
        55, 294, 350, 317, 199, -59, -426, -787, -980, -869, -341, 616, 1910, 3335, 4630, 5537, 5862, 5537, 4630, 3335,
        1910, 616, -341, -869, -980, -787, -426, -59, 199, 317, 350, 294, 55
    };

    private static final int[] kFilter48KTo8K = {
        48, 85, 120, 113, 31, -141, -377, -606, -713, -572, -82, 783, 1950, 3246, 4433, 5268, 5568, 5268, 4433, 3246, 1950, 783,
        -82, -572, -713, -606, -377, -141, 31, 113, 120, 85, 48
    };
    
    private static final int[] kFilter22KTo16K = {
    	-37, 27, 38, -142, 181, -39, -279, 553, -448, -203, 1118, -1561, 729, 1656, -4973, 7884, 
    	23725, 7884, -4973, 1656, 729, -1561, 1118, -203, -448, 553, -279, -39, 181, -142, 38, 27, -37 
    };

    private static final int[] kFilter44KTo16K = {
        -19, -67, -14, 125, 191, -27, -394, -398, 253, 969, 640, -964, -2243, -838, 3860, 9376,
        11837, 9376, 3860, -838, -2243, -964, 640, 969, 253, -398, -394, -27, 191, 125, -14, -67, -19
    };

    private static final int[] kFilter48KTo16K = {
        -33, -3, 80, 134, 16, -250, -366, -24, 620, 850, 35, -1434, -1986, -42, 4342, 8978,
        10968, 8978, 4342, -42, -1986, -1434, 35, 850, 620, -24, -366, -250, 16, 134, 80, -3, -33
    };
    
	/**
	 * Holds 32 history samples followed by one block of m_nBlkSampleNum new samples.
	 */
	short[] m_saRecord;
	int m_nBlkSampleNum;
	int m_nRecordSampleRate;
	int m_nOutputSampleRate;
	short[] m_saReturn;
	
	/******************************************************************
	 * param nOutputSampleRate
	 * 	8000 or 16000
	 * param nOutputBytes
	 * 	how many bytes, you want to output.
	 * param nChunkTime
	 * 	how many time you want to update once.
	 * param nRecordSampleRate
	 *  record sample rate. Original audio record
	 *******************************************************************/
	public boolean init(int  nOutputSampleRate, int nOutputBytes, int nChunkTime, int nRecordSampleRate)
	{
		boolean bReturn = false;
		m_nOutputSampleRate = nOutputSampleRate;
		m_nRecordSampleRate = nRecordSampleRate;
		m_saReturn = new short[nOutputBytes/2];
		// Example: 640 output bytes at 8000 Hz from a 48000 Hz recording gives 640*48000/8000 =
		// 3840 bytes, or 1920 samples per block.
		int nRecordBytes = nOutputBytes*nRecordSampleRate/nOutputSampleRate;
		m_nBlkSampleNum = nRecordBytes/2;
		m_saRecord = new short[m_nBlkSampleNum+32];
		Arrays.fill(m_saRecord, (short)0);
		// Allocated before the rate check and replaced with null when the rates match.
		m_naFileter = new int[33];
		if(m_nOutputSampleRate==8000)
		{
			switch(m_nRecordSampleRate)
			{
			case 8000:	m_naFileter = null; 							break;
			case 11025:	System.arraycopy(kFilter11KTo8K, 0, m_naFileter, 0, 33); break;
			case 16000:	System.arraycopy(kFilter16KTo8K, 0, m_naFileter, 0, 33); break;
			case 22050:	System.arraycopy(kFilter22KTo8K, 0, m_naFileter, 0, 33); break;
			case 44100:	System.arraycopy(kFilter44KTo8K, 0, m_naFileter, 0, 33); break;
			case 48000: System.arraycopy(kFilter48KTo8K, 0, m_naFileter, 0, 33); break;
			// An unsupported rate pair returns false before the base recorder is initialized.
			default:	return bReturn;
			}
		}
		else if(m_nOutputSampleRate==16000)
		{
			switch(m_nRecordSampleRate)
			{
			case 16000:	m_naFileter = null; 							break;
			case 22050:	System.arraycopy(kFilter22KTo16K, 0, m_naFileter, 0, 33); break;
			case 44100:	System.arraycopy(kFilter44KTo16K, 0, m_naFileter, 0, 33); break;
			case 48000: System.arraycopy(kFilter48KTo16K, 0, m_naFileter, 0, 33); break;
			default:	return bReturn;
			}
		}
		else
			return bReturn;
			
		// getShortWave copies m_nBlkSampleNum samples from each block the superclass returns.
		bReturn = this.initialize(1, 16, m_nRecordSampleRate, nRecordBytes, nChunkTime);
		return bReturn;
	}
	
	@Override
	public short[] getShortWave()
	{
		short[] saRecord = super.getShortWave();
		if(saRecord!=null)
		{
			// Keeps the last 32 samples of the previous block so the filter window can span the
			// block boundary. On the first call these samples are the zeros set in init.
			for(int i=0; i<32; i++)
				m_saRecord[i] = m_saRecord[m_nBlkSampleNum+i];
			for(int i=0; i<m_nBlkSampleNum; i++)
				m_saRecord[32+i] = saRecord[i];
			resample();
			return m_saReturn;
		}
		else{
			return null;
		}
	}
	
	private void resample()
	{
		if(m_naFileter!=null)
		{
			for(int i=0; i<m_saReturn.length; i++)
			{
				// Maps output index to input position. With 16000 to 8000 Hz and 640 output bytes,
				// this is 640*i/320 = 2i. The highest read, nTmp+32, stays inside the 32-sample
				// history plus one block.
				int nTmp = m_nBlkSampleNum*i/m_saReturn.length;
				// Centre tap.
				int nValue = m_saRecord[nTmp+16]*m_naFileter[16];
				
				for(int j=0; j<16; j++)
					nValue += (m_saRecord[nTmp+j]+m_saRecord[nTmp+32-j])*m_naFileter[j];
				
				// Removes the Q15 scale, then clamps the result to the short range before
				// narrowing.
				nValue >>= 15;
				if(nValue>0x7FFF) nValue=0x7FFF;
				if(nValue<-0x8000) nValue=-0x8000;
				m_saReturn[i] = (short)nValue;
			}
		}
		else{
			// With equal rates, nRecordBytes equals nOutputBytes, so the block fills the output
			// array exactly.
			System.arraycopy(m_saRecord, 32, m_saReturn, 0, m_nBlkSampleNum);
		}
	}
}
