/*
 * Extends WaveRecord to capture audio at a device rate and return blocks converted to 8000 or
 * 16000 Hz. init picks a 33-tap symmetric filter for the record/output rate pair (none when they
 * match), sizes the buffers and initializes the base recorder; getShortWave must come after init.
 * Each call shifts the new block into a history buffer and runs resample to fill one shared output
 * array, which the next call overwrites.
 */
package com.prilaren.cspotterutility;

import com.prilaren.clistenerproutility.WaveRecord;
import java.util.Arrays;

public class VRWaveRecord
extends WaveRecord
{   
    /**
     * Taps are symmetric about index 16, which resample relies on to sum mirrored pairs, and are
     * scaled so the sum is shifted right by 15.
     */
    private final static int kFilter11KTo8K[] =
    {
        -371,  -7, 235, -426, 367, 19, -544, 819, -499, -410, 1412, -1708, 
        635, 1867, -5093, 7805, 23904, 7805, -5093, 1867, 
        635, -1708, 1412, -410, -499, 819, -544, 19, 367, -426, 235, -7, -371
    };
    private final static int kFilter16KTo8K[] =
    {
        -89, -394, 6, 376, -4, -564, 3, 822, -4, -1216, 
        0, 
        1884, 3, -3353, -4, 10387, 16387, 10387, -4, -3353, 3, 1884,
        0,
        -1216, -4, 822, 3, -564, -4, 376, 6, -394, -89
    };
    private final static int kFilter22KTo8K[] =
    {
        -236, -345, -17, 344, 396, -82, -679, -567, 393, 1232, 717, -1128, 
        -2412, -820, 3968, 9394, 11783, 9394, 3968, -820, 
        -2412, -1128, 717, 1232, 393, -567, -679, -82, 396, 344, -17, -345, -236
    };    
    private final static int kFilter44KTo8K[] =
    {
        55, 294, 350, 317, 199, -59, -426, -787, -980, -869, -341, 616, 
        1910, 3335, 4630, 5537, 5862, 5537, 4630, 3335, 
        1910, 616, -341, -869, -980, -787, -426, -59, 199, 317, 350, 294, 55
    };
    private final static int kFilter48KTo8K[] =
    {
        48, 85, 120, 113, 31, -141, -377, -606, -713, -572, -82, 783, 
        1950, 3246, 4433, 5268, 5568, 5268, 4433, 3246, 
        1950, 783, -82, -572, -713, -606, -377, -141, 31, 113, 120, 85, 48
    };
    
    private final static int kFilter22KTo16K[] =
    {
	    -37, 27, 38, -142, 181, -39, -279, 553, -448, -203, 1118, -1561, 
	    729, 1656, -4973, 7884, 23725, 7884, -4973, 1656, 
	    729, -1561, 1118, -203, -448, 553, -279, -39, 181, -142, 38, 27, -37
    };
    private final static int kFilter44KTo16K[] =
    {
        -19, -67, -14, 125, 191, -27, -394, -398, 253, 969, 640, -964, 
        -2243, -838, 3860, 9376, 11837, 9376, 3860, -838, 
        -2243, -964, 640, 969, 253, -398, -394, -27, 191, 125, -14, -67, -19
    };
    private final static int kFilter48KTo16K[] =
    {
        -33, -3, 80, 134, 16, -250, -366, -24, 620, 850, 35, -1434, 
        -1986, -42, 4342, 8978, 10968, 8978, 4342, -42, 
        -1986, -1434, 35, 850, 620, -24, -366, -250, 16, 134, 80, -3, -33
    };
    
    /**
     * Copy of the selected taps, or null when record and output rates are equal, selecting
     * pass-through.
     */
    int[] m_naFileter = null; 
    /**
     * Sliding window of 32 samples kept from the previous block followed by the current block,
     * giving every filter window its full span across block boundaries.
     */
    short[] m_saRecord;
    /**
     * Output block of nBlkBytes/2 samples at the output rate, reused on every call.
     */
    short[] m_saReturn;
    int m_nOutputSampleRate;
    int m_nRecordSampleRate;
    int m_nBlkSampleNum;
    
    public boolean init
    (
        int nOutputSampleRate,
        int nBlkBytes,
        int nBlockCnt, 
        int nRecordSampleRate
    )
    { 
        int nRate;
        m_nOutputSampleRate = nOutputSampleRate;
        m_nRecordSampleRate = nRecordSampleRate;
        m_saReturn = new short[nBlkBytes/2];
        // Bytes per recorded block, scaled from the output block by the rate ratio: output 8000 Hz
        // with 320 bytes and record 44100 give 44100*320/8000 = 1764 bytes, i.e. 882 samples. The
        // product is computed in int, so it must stay below 2^31.
        nRate = nRecordSampleRate * nBlkBytes / nOutputSampleRate;
        m_nBlkSampleNum = nRate / 2;
        m_saRecord = new short[32+m_nBlkSampleNum];
        Arrays.fill(m_saRecord,(short)0);
        // Allocated before the rate check; the equal-rate cases replace it with null.
        m_naFileter = new int[33];
        if(m_nOutputSampleRate == 8000)
        {
            switch(m_nRecordSampleRate)
            {
                case 8000:
                m_naFileter = null;
                break;
                case 11025:
                System.arraycopy(kFilter11KTo8K, 0, m_naFileter, 0, 33);
                break;
                case 16000:
                System.arraycopy(kFilter16KTo8K, 0, m_naFileter, 0, 33);
                break;
                case 22050:
                System.arraycopy(kFilter22KTo8K, 0, m_naFileter, 0, 33);
                break;
                case 44100:
                System.arraycopy(kFilter44KTo8K, 0, m_naFileter, 0, 33);
                break;
                case 48000:
                System.arraycopy(kFilter48KTo8K, 0, m_naFileter, 0, 33);
                break;
                // Unsupported record rate: returns false before the base recorder is initialized,
                // though the fields above are already set.
                default:
                return false;
            } // end of switch
        } // end of if
        else if(m_nOutputSampleRate == 16000)
        {
            switch(nRecordSampleRate)
            {
                case 16000:
                m_naFileter = null;
                break;
                case 22050:
                System.arraycopy(kFilter22KTo16K, 0, m_naFileter, 0, 33);
                break;
                case 44100:
                System.arraycopy(kFilter44KTo16K, 0, m_naFileter, 0, 33);
                break;
                case 48000:
                System.arraycopy(kFilter48KTo16K, 0, m_naFileter, 0, 33);
                break;
                default:
                return false;
            } // end of switch
        } // end of else
        else
        {
            // Only 8000 and 16000 Hz outputs are supported.
            return false;
        } // end of else
        // Passes the device rate and the nRate block size computed above; getShortWave then takes
        // m_nBlkSampleNum samples from each block.
        return super.initialize(
            1, 16, nRecordSampleRate, nRate, nBlockCnt);
    } // end of init()
    @Override
    public short[] getShortWave()
    {
        short[] outsa = super.getShortWave();
        if(outsa != null)
        {
            // Move the previous block's last 32 samples to the front; on the first call these are
            // the zeros filled in init.
            for(int i=0;i<32;i++)
            {
                m_saRecord[i] = m_saRecord[i+m_nBlkSampleNum];
            } // end of for
            for(int i=0;i<m_nBlkSampleNum;i++)
            {
                m_saRecord[32+i] = outsa[i];
            } // end of for
            resample();
            // Callers that keep a block must copy it before the next call.
            return m_saReturn;
        } // end of if
        // A null block from the base class leaves the history buffer untouched.
        return null;
    } // end of getShortWave()
    
    // Applies the symmetric 33-tap low-pass filter while decimating to the output rate
    private void resample()
    {
        if(m_naFileter != null)
        {
            for(int i=0;i<m_saReturn.length; i++)
            {
                // Maps output index to input position by the block-length ratio: 160 outputs from
                // 882 inputs gives i=1 -> j=5 and i=159 -> j=876. Since j stays below
                // m_nBlkSampleNum, j+32 always stays inside m_saRecord.
                int j = i * m_nBlkSampleNum / m_saReturn.length;
                int sum = m_saRecord[16+j] * m_naFileter[16];
                for(int k=0;k<16;k++)
                {
                    // Samples j+k and j+32-k share tap k, halving the multiplies.
                    sum += (m_saRecord[j+k] + m_saRecord[j+32-k]) * m_naFileter[k];
                } // end for k
                // Undo the 15-bit scale of the taps, then clamp to the 16-bit range.
                int outv = (sum >> 15);
                if(outv > 32767)
                {
                    outv = 32767;
                } // end of if
                if(outv < -32768)
                {
                    outv = -32768;
                } // end of if
                m_saReturn[i] = (short)outv;
            } // end for i
        } // end of if
        else
        {
            // With equal rates, nRate equals nBlkBytes, so m_nBlkSampleNum matches
            // m_saReturn.length and the current block copies straight across.
            System.arraycopy(m_saRecord,32,m_saReturn,0,m_nBlkSampleNum);
        } // end of else
    } // end of resample
} // end of class
