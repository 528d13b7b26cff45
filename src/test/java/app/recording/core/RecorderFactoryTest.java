/*
 * Exercises the WAV recorder that RecorderFactory builds, feeding it a scripted ShadowAudioRecord
 * source. Each test points the recorder at a base path, starts it, lets it run or fail, stops it,
 * then inspects the base path plus ".wav". The checks cover the 44-byte header against the data
 * length, that only bytes actually read reach the file, a start failure when the file can't be
 * opened, and recording ending on its own when writes fail.
 */
package app.recording.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import net.pelrelin.app.RecorderBase;

@RunWith(RobolectricTestRunner.class)
public class RecorderFactoryTest {

    /** A device's AudioRecord: the bytes 0, 1, 2, ... at the pace of 8000 Hz 16-bit mono. */
    public static class Device implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Counts bytes handed out; cast to byte it wraps every 256, so byte n of the stream is
         * always (byte) n.
         */
        int next;

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            for (int i = 0; i < size; i++) {
                data[offset + i] = (byte) next++;
            }
            try {
                // 8000 Hz, 2 bytes per sample, mono is 16000 bytes per second, 16 per millisecond,
                // so a 320-byte read sleeps 20 ms.
                Thread.sleep(size / 16);
            } catch (InterruptedException e) {
                // An interrupted read reports zero bytes, so nothing after an interrupt reaches
                // the stream.
                return 0;
            }
            return size;
        }
    }

    @Test
    public void recordingIsAWavWhoseHeaderMatchesItsData() throws Exception {
        ShadowAudioRecord.setSource(new Device());
        File base = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice");
        // Asks for stereo, so the header is expected to say two channels even though the source
        // paces itself as mono.
        Recorder recorder = RecorderFactory.INSTANCE.createRecorder(MediaRecorder.AudioSource.MIC, 8000,
                AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, base.getPath());
        recorder.start();
        assertTrue(recorder.isRecording());
        Thread.sleep(100);
        recorder.stop();

        RandomAccessFile wav = new RandomAccessFile(base.getPath() + ".wav", "r");
        byte[] header = new byte[44];
        wav.readFully(header);
        long dataLength = wav.length() - 44;
        // The first data bytes read big-endian as 00 01 02 03, proving the data starts right after
        // the header with the source's first byte.
        assertEquals(0x00010203, wav.readInt());
        wav.close();
        assertTrue(dataLength > 0);
        assertEquals("RIFF", new String(header, 0, 4));
        assertEquals("WAVEfmt ", new String(header, 8, 8));
        // RIFF chunk size is everything after its first 8 bytes: the 36 remaining header bytes
        // plus the data.
        assertEquals(dataLength + 36, le(header, 4));
        assertEquals(2, le(header, 22) & 0xFFFF);
        assertEquals(8000, le(header, 24));
        // Byte rate is 8000 samples times 2 channels times 2 bytes, giving 32000.
        assertEquals(32000, le(header, 28));
        assertEquals("data", new String(header, 36, 4));
        assertEquals(dataLength, le(header, 40));
    }

    @Test
    public void shortReadsAndReadErrorsWriteOnlyTheBytesRead() throws Exception {
        ShadowAudioRecord.setSource(new Device() {
            boolean error;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Alternates: every other read returns AudioRecord.ERROR without touching the
                // counter, and the others fill only half the requested size, so a file written
                // correctly still holds the unbroken sequence 0, 1, 2, ...
                error = !error;
                return error ? AudioRecord.ERROR : super.readInByteArray(data, offset, size / 2, blocking);
            }
        });
        File base = new File(RuntimeEnvironment.getApplication().getFilesDir(), "short");
        Recorder recorder = RecorderFactory.INSTANCE.createRecorder(MediaRecorder.AudioSource.MIC, 8000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, base.getPath());
        recorder.start();
        Thread.sleep(100);
        recorder.stop();

        byte[] wav = Files.readAllBytes(new File(base.getPath() + ".wav").toPath());
        assertTrue(wav.length > 44);
        for (int i = 44; i < wav.length; i++) {
            // Data byte i must equal (byte) i; any skipped or error-filled bytes would shift the
            // sequence.
            assertEquals((byte) (i - 44), wav[i]);
        }
    }

    @Test
    public void aFileThatCannotBeOpenedFailsTheStartAndAFullDiskEndsTheRecording() throws Exception {
        ShadowAudioRecord.setSource(new Device());
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        Recorder recorder = RecorderFactory.INSTANCE.createRecorder(MediaRecorder.AudioSource.MIC, 8000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, new File(dir, "none/voice").getPath());
        // The "none" folder doesn't exist, so opening the file fails and start must throw without
        // leaving the recorder marked as recording.
        assertThrows(RecorderBase.RecorderException.class, recorder::start);
        assertFalse(recorder.isRecording());

        File full = new File(dir, "full");
        // Links the output file to /dev/full, where every write fails with "no space left", while
        // opening still succeeds.
        Files.createSymbolicLink(new File(full.getPath() + ".wav").toPath(), new File("/dev/full").toPath());
        recorder = RecorderFactory.INSTANCE.createRecorder(MediaRecorder.AudioSource.MIC, 8000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, full.getPath());
        recorder.start();
        // Polls up to 100 times 20 ms, about 2 s, stopping early once the recorder reports it has
        // ended by itself.
        for (int i = 0; i < 100 && recorder.isRecording(); i++) {
            Thread.sleep(20);
        }
        // Read before stop, since stop would end recording anyway and hide whether the failed
        // write did it.
        boolean recording = recorder.isRecording();
        recorder.stop();
        assertFalse(recording);
    }

    /**
     * Reads 4 bytes little-endian as an unsigned value, e.g. 40 1F 00 00 gives 8000.
     */
    private static long le(byte[] b, int at) {
        return (b[at] & 0xFFL) | (b[at + 1] & 0xFFL) << 8 | (b[at + 2] & 0xFFL) << 16 | (b[at + 3] & 0xFFL) << 24;
    }
}
