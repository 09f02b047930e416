/*
 * Builds the 44-byte header of a PCM WAV file from values the caller supplies, writing each
 * multi-byte number least significant byte first.
 */
package com.alsara.aprenvidaapp;

public class AprenvidaStroopAudioUtils {

    public static byte[] createWavHeader(int size, int channels, int rate, int bandwidth, byte bps, int samples) {

        // Block align is computed for 16-bit samples whatever bps says, e.g. 2 channels give 4 and
        // 1 channel gives 2.
        byte blockAlign = (byte) (channels * 16 / 8);
        // size fills the RIFF chunk size, bandwidth the byte rate as given, and samples the data
        // chunk size; none of these is derived here.
        byte[] waveHeader = {
                'R','I','F','F',
                (byte) (size & 0xff), (byte) (size >> 8 & 0xff), (byte) (size >> 16 & 0xff), (byte) (size >> 24 & 0xff),
                'W','A','V','E',
                'f', 'm', 't', ' ', // Subchunk1ID (format)
                16, 0, 0, 0, // Subchunk1 size
                1, 0, // Audio format (PCM = 1)
                (byte) channels, 0, // 1 for Mono, 2 for Stereo
                (byte) (rate & 0xff), (byte) (rate >> 8 & 0xff), (byte) (rate >> 16 & 0xff), (byte) (rate >> 24 & 0xff), // Sample rate
                (byte) (bandwidth & 0xff), (byte) (bandwidth >> 8 & 0xff), (byte) (bandwidth >> 16 & 0xff), (byte) (bandwidth >> 24 & 0xff), // Byte rate
                blockAlign, 0, // Block Align
                bps, 0, // Bits per sample
                'd','a','t','a',
                (byte) (samples & 0xff), (byte) (samples >> 8 & 0xff), (byte) (samples >> 16 & 0xff), (byte) (samples >> 24 & 0xff),
        };

        return waveHeader;
    }
}
