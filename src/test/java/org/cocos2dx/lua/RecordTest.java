/*
 * Tests AppActivity's static voice-recording calls under Robolectric. The microphone is fed
 * through ShadowAudioRecord's source or, in one test, a shadow whose native setup fails. The
 * recording test starts the activity, runs the service check, records to a file in the activity's
 * files directory and scans the bytes for MP3 frame headers; a second recording is then cancelled
 * and must leave no file. The permission test edits the package info held by Robolectric's package
 * manager.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.media.AudioRecord;
import android.os.Parcel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    @After
    public void clearMicrophone() {
        // The source is static in ShadowAudioRecord, so it is cleared after each test so that no
        // later test reads this sine wave.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordingLeavesAnMp3AndCancelLeavesNoFile() throws Exception {
        AppActivity activity = Lua.start();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across reads so the wave stays continuous from one buffer to the
            // next.
            private long sample = 0;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++, sample++) {
                    // A 440 Hz sine at 44100 samples per second with amplitude 8000, well inside
                    // the short range; at sample 25 the angle is 2π·440·25/44100 ≈ 1.567 rad, so
                    // the value is about 8000.
                    audioData[offsetInShorts + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 44100.0));
                }
                return sizeInShorts;
            }
        });
        AppActivity.testRecordService();
        File file = new File(activity.getFilesDir(), "voice.mp3");
        AppActivity.startRecord(file.getPath());
        // Real time passes so the recorder can read and encode audio before it is stopped.
        Thread.sleep(300);
        AppActivity.stopRecord();
        byte[] mp3 = Files.readAllBytes(file.toPath());
        // An MP3 frame starts with eleven set sync bits: 0xFF, then a byte whose top three bits
        // are set.
        assertEquals((byte) 0xFF, mp3[0]);
        assertEquals(0xE0, mp3[1] & 0xE0);
        int frames = 0;
        for (int i = 0; i + 1 < mp3.length; i++) {
            // Counts MPEG-1 Layer III headers, 0xFF followed by 0xFA or 0xFB; the mask ignores the
            // low bit, which is the CRC flag.
            if (mp3[i] == (byte) 0xFF && (mp3[i + 1] & 0xFE) == 0xFA) {
                frames++;
            }
        }
        assertTrue("frames: " + frames, frames > 1);

        AppActivity.startRecord(file.getPath());
        Thread.sleep(100);
        AppActivity.cancelRecord();
        // Cancelling must delete the file that the earlier recording left at the same path.
        assertFalse(file.exists());
    }

    /** A microphone that cannot be opened, as without RECORD_AUDIO: the recorder stays uninitialized. */
    @Implements(AudioRecord.class)
    public static class ShadowClosedMicrophone {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            // Gives a positive minimum buffer size, so the failure is left to native_setup.
            return 3584;
        }

        @Implementation
        protected int native_setup(Object record, Object attributes, int[] sampleRate, int channelMask, int channelIndexMask, int audioFormat,
                int bufferSize, int[] session, Parcel attributionSource, long nativeRecord, int sharedHistoryMs, int halInputFlags) {
            // A nonzero result from native setup leaves the AudioRecord in STATE_UNINITIALIZED.
            return -1;
        }
    }

    @Test
    @Config(shadows = ShadowClosedMicrophone.class)
    public void recordServiceTestWithAClosedMicrophoneReturns() {
        // Passes if the check returns without throwing on the uninitialized recorder.
        AppActivity.testRecordService();
    }

    @Test
    public void recordPermissionIsReadFromThePackageManager() {
        AppActivity activity = Lua.start();
        // The mutable PackageInfo lets the test change the declared permissions after start.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        assertTrue(AppActivity.isHaveRecordPermission());
        // Robolectric's package manager grants the app every permission that it declares.
        info.requestedPermissions = new String[]{Manifest.permission.INTERNET};
        // With RECORD_AUDIO no longer declared, Robolectric no longer grants it, so the check must
        // answer false.
        assertFalse(AppActivity.isHaveRecordPermission());
    }
}
