/*
 * Records raw audio into a file and then makes it a WAV file. recordToFile leaves the first 44
 * bytes empty and writes audio after them while the state stays RECORD. finishRecording then
 * reopens the file and fills those bytes with a header built from the final data length and the
 * recorder's format settings. The header can only be written once recording ends, because its size
 * fields depend on how much audio arrived.
 */
package app.recording.core

import android.media.AudioFormat
import android.util.Log

import java.io.FileNotFoundException
import java.io.IOException
import java.io.RandomAccessFile

import net.pelrelin.app.RecorderBase

class WavRecorder @Throws(RecorderBase.RecorderException::class) constructor(
    audioSource: Int,
    sampleRate: Int,
    channelConfig: Int,
    audioFormat: Int,
    filePathNoFormat: String
) : PcmRecorder(audioSource, sampleRate, channelConfig, audioFormat, filePathNoFormat) {

    override fun finishRecording() {
        addWavHeader(getFilePath())
    }

    override fun startRecording() {
        recordToFile()
    }

    fun addWavHeader(filePath: String) {
        Log.e("WavRecorder", "Error in addHeaderWavFile")
        // RIFF chunk size is the data size plus the 36 header bytes after the chunk size field
        val chunkSizeOffset = 36L
        val sampleRate = getSampleRate().toLong()
        // Any channel setting other than CHANNEL_IN_STEREO counts as mono, and any encoding other
        // than 16-bit PCM counts as 8 bits.
        val channel = if (getChannelConfig() != AudioFormat.CHANNEL_IN_STEREO)  1  else 2
        val bitsPerSample = if (getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT) 16 else  8
        // For 8000 Hz, mono and 16 bits this gives 16 * 8000 * 1 / 8 = 16000 bytes per second.
        val byteRate = bitsPerSample * sampleRate * channel / 8
        try {
            RandomAccessFile(filePath, "rw").use { randomAccessFile ->
                val dataLength = randomAccessFile.length() - 44L
                // The header overwrites the reserved bytes at the start, and use closes the file
                // even if the write fails.
                randomAccessFile.seek(0L)
                writeWavHeader(randomAccessFile, dataLength, dataLength + chunkSizeOffset, sampleRate, channel, byteRate, bitsPerSample)
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun recordToFile() {
        var bytesRead: Int
        val buffer = ByteArray(getBufferSize())
        var dataOutput: RandomAccessFile? = null

        try {
            // If the file cannot be opened, the error is printed and nothing is recorded.
            dataOutput = RandomAccessFile(getFilePath(), "rw")
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        if (dataOutput != null) {
            // Skipping 44 bytes reserves room for the header that addWavHeader writes later.
            dataOutput.seek(44L)
            // The loop runs until state is no longer RECORD, and a failed write below is one way
            // that happens.
            while (state == RecorderBase.RecorderState.RECORD) {
                val audioRecord = getAudioRecord()
                // A missing AudioRecord counts as zero bytes read.
                bytesRead = audioRecord?.read(buffer, 0, getBufferSize()) ?: 0

                // Only the bytes read are written: zero or an error code writes nothing.
                if (bytesRead > 0) {
                    try {
                        dataOutput.write(buffer, 0, bytesRead)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        // A file that takes no more data ends the recording.
                        state = RecorderBase.RecorderState.STOP
                    }
                }
            }

            // The file is closed after the loop whether or not any write failed, and close errors
            // are only printed.
            try {
                dataOutput.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Writes exactly the 44 header bytes at the file's current position, so callers must seek
     * first.
     */
    @Throws(IOException::class)
    fun writeWavHeader(
        dataOutput: RandomAccessFile, dataLen: Long, totalLen: Long,
        longSampleRate: Long, channels: Int, byteRate: Long, bitsPerSample: Int
    ) {
        val headerBytes = header(dataLen, totalLen, longSampleRate, channels, byteRate, bitsPerSample)
        dataOutput.write(headerBytes, 0, 44)
    }

    /**
     * Each multi-byte field is stored in little-endian order: shifts of 0, 8, 16 and 24 bits, each
     * masked with 255, take the low four bytes, so any size above 32 bits loses its high part.
     * Block align is channels times bits per sample divided by 8, for example 1 * 16 / 8 = 2.
     */
    private fun header(
        dataLen: Long,
        totalLen: Long,
        longSampleRate: Long,
        channels: Int,
        byteRate: Long,
        bitsPerSample: Int
    ): ByteArray {
        return byteArrayOf(
            82, 73, 70, 70,
            (totalLen and 255).toByte(),
            (totalLen shr 8 and 255).toByte(),
            (totalLen shr 16 and 255).toByte(),
            (totalLen shr 24 and 255).toByte(),
            87,
            65,
            86,
            69,
            102,
            109,
            116,
            32,  // FMT
            16,
            0,
            0,
            0,  // Subchunk1Size
            1,
            0,  // AudioFormat
            channels.toByte(),
            0,
            // NumChannels
            (longSampleRate and 255).toByte(),
            (longSampleRate shr 8 and 255).toByte(),
            (longSampleRate shr 16 and 255).toByte(),
            (longSampleRate shr 24 and 255).toByte(),
            // SampleRate
            (byteRate and 255).toByte(),
            (byteRate shr 8 and 255).toByte(),
            (byteRate shr 16 and 255).toByte(),
            (byteRate shr 24 and 255).toByte(),
            // ByteRate
            (channels * bitsPerSample / 8).toByte(),
            0,
            // BlockAlign
            bitsPerSample.toByte(),
            0,
            // BitsPerSample
            100,
            97,
            116,
            97,
            // DATA
            (dataLen and 255).toByte(),
            (dataLen shr 8 and 255).toByte(),
            (dataLen shr 16 and 255).toByte(),
            (dataLen shr 24 and 255).toByte()// Subchunk2Size
        )
    }
}
