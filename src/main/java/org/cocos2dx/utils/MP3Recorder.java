/*
 * Captures 16-bit mono microphone audio and encodes it to MP3 on a worker thread while recording
 * goes on. init computes the AudioRecord buffer size and start opens the microphone and launches
 * the thread that runs encode. stop clears the volatile flag and joins that thread, so encode
 * leaves its loop, flushes the encoder and releases the microphone before stop returns. The
 * encoder is a pure-Java LAME whose modules setModules wires together before lame_init. Calls go
 * in the order init, start, then stop or cancel.
 */
package org.cocos2dx.utils;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.VbrMode;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone (mono, 16-bit) and encodes it to an MP3 file while recording.
 */
public class MP3Recorder {

    private static final String TAG = "MP3Recorder";
    /**
     * Constant bitrate with VBR off, so each second of audio costs 32 kbit, about 4000 bytes.
     */
    private static final int BIT_RATE_KBPS = 32;

    private final String mFilePath;
    private final int mSampleRate;
    /**
     * Minimum AudioRecord size in bytes, computed by init. It stays 0 until init runs, and start
     * depends on it.
     */
    private int mBufferSize;
    private Thread mRecordThread = null;
    /**
     * Written on the caller's thread and read by the encoder loop, hence volatile.
     */
    private volatile boolean mIsRecording = false;

    public MP3Recorder(String filePath, int sampleRate) {
        mFilePath = filePath;
        mSampleRate = sampleRate;
    }

    public void init() {
        mBufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    }

    public void start(Activity activity) {
        // A second start while recording is ignored instead of opening the microphone again.
        if (mIsRecording) {
            return;
        }
        // The record buffer is twice the minimum. The pcm array in encode matches it, since
        // mBufferSize shorts take 2 × mBufferSize bytes.
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 2 * mBufferSize);
        audioRecord.startRecording();
        // Set before the thread starts, so encode's loop sees true on its first check.
        mIsRecording = true;
        mRecordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                encode(audioRecord);
            }
        });
        mRecordThread.start();
    }

    /**
     * Waits for the encoder to flush, so the file is a complete MP3 when this returns.
     */
    public void stop() {
        if (!mIsRecording) {
            return;
        }
        // Clearing the flag lets encode finish its current read, leave the loop and flush.
        mIsRecording = false;
        try {
            mRecordThread.join();
        } catch (InterruptedException e) {
            // If interrupted, stop returns without waiting any longer and keeps the interrupt flag
            // set for its caller. The encoder may then still be writing.
            Thread.currentThread().interrupt();
        }
        mRecordThread = null;
    }

    public void cancel() {
        stop();
        // Runs after stop has joined, so the encoder has finished with the file. If nothing was
        // recording, the file is still deleted.
        new File(mFilePath).delete();
    }

    private void encode(AudioRecord audioRecord) {
        Lame lame = new Lame();
        ID3Tag id3Tag = setModules(lame);
        LameGlobalFlags flags = lame.lame_init();
        flags.num_channels = 1;
        flags.in_samplerate = mSampleRate;
        flags.out_samplerate = mSampleRate;
        flags.mode = MPEGMode.MONO;
        flags.VBR = VbrMode.vbr_off;
        flags.brate = BIT_RATE_KBPS;
        id3Tag.id3tag_init(flags);
        // With automatic tagging off, no ID3 tag is written into the stream.
        flags.write_id3tag_automatic = false;
        // Every flag is set before lame_init_params, which derives the encoder's settings from
        // them.
        lame.lame_init_params(flags);

        // At least 1152 samples, one MPEG-1 Layer III frame, even when the minimum buffer is
        // smaller.
        short[] pcm = new short[Math.max(mBufferSize, 1152)];
        int[] samples = new int[pcm.length];
        // Output room follows the 1.25 × samples + 7200 worst-case rule; 1152 samples give 1440 +
        // 7200 = 8640 bytes.
        byte[] mp3 = new byte[(int) (1.25 * pcm.length) + 7200];
        try (FileOutputStream out = new FileOutputStream(mFilePath)) {
            while (mIsRecording) {
                // Blocks until audio is available. A read of 0 simply loops again.
                int read = audioRecord.read(pcm, 0, pcm.length);
                if (read < 0) {
                    Log.e(TAG, "microphone read failed: " + read);
                    // Negative values are AudioRecord error codes. Breaking out still runs the
                    // flush and the cleanup in finally.
                    break;
                }
                for (int i = 0; i < read; i++) {
                    // The int encoder takes the full 32-bit range, so each 16-bit sample moves
                    // into the top half: 1 becomes 65536 and -32768 becomes Integer.MIN_VALUE.
                    samples[i] = pcm[i] << 16;
                }
                // The input is mono, so the same array is passed for both channels. Only the first
                // read samples are encoded.
                int encoded = lame.lame_encode_buffer_int(flags, samples, samples, read, mp3, 0, mp3.length);
                // The encoder can hold samples back until a frame fills and then returns 0. A zero
                // or negative return writes nothing.
                if (encoded > 0) {
                    out.write(mp3, 0, encoded);
                }
            }
            // The flush emits the frames still buffered. Without it, the end of the recording
            // would be cut off.
            int flushed = lame.lame_encode_flush(flags, mp3, 0, mp3.length);
            if (flushed > 0) {
                out.write(mp3, 0, flushed);
            }
        } catch (IOException e) {
            Log.e(TAG, "writing " + mFilePath, e);
        } finally {
            // Runs on every exit, including a failure to open the file, so the microphone is
            // always stopped and released.
            lame.lame_close(flags);
            audioRecord.stop();
            audioRecord.release();
        }
    }

    /** Wires the encoder's modules to each other; returns the ID3 module, which needs its own init. */
    private static ID3Tag setModules(Lame lame) {
        GainAnalysis gainAnalysis = new GainAnalysis();
        BitStream bitStream = new BitStream();
        Presets presets = new Presets();
        QuantizePVT quantizePVT = new QuantizePVT();
        Quantize quantize = new Quantize();
        VBRTag vbrTag = new VBRTag();
        Version version = new Version();
        ID3Tag id3Tag = new ID3Tag();
        Reservoir reservoir = new Reservoir();
        Takehiro takehiro = new Takehiro();
        MPGLib mpgLib = new MPGLib();
        Interface mpgInterface = new Interface();
        Common common = new Common();
        // Each module gets references to the modules it calls. This wiring must be complete before
        // lame_init runs in encode.
        lame.setModules(gainAnalysis, bitStream, presets, quantizePVT, quantize, vbrTag, version, id3Tag, mpgLib);
        bitStream.setModules(gainAnalysis, mpgLib, version, vbrTag);
        id3Tag.setModules(bitStream, version);
        presets.setModules(lame);
        quantize.setModules(bitStream, reservoir, quantizePVT, takehiro);
        quantizePVT.setModules(takehiro, reservoir, lame.enc.psy);
        reservoir.setModules(bitStream);
        takehiro.setModules(quantizePVT);
        vbrTag.setModules(lame, bitStream, version);
        mpgLib.setModules(mpgInterface, common);
        mpgInterface.setModules(vbrTag, common);
        return id3Tag;
    }
}
