/*
 * Robolectric tests for Speech's playback and its PCM-to-AMR conversion. Playback is checked
 * through ShadowMediaPlayer: its registered MediaInfo sets each source's duration, and its create
 * listener collects every player Speech makes, in order. Conversion runs against an AMR-NB encoder
 * registered in ShadowMediaCodecList and ShadowMediaCodec, so every output byte is known.
 */
package com.telnebex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest
{
    private static State StateOf(MediaPlayer player)
    {
        return shadowOf(player).getState();
    }

    @Test
    public void playsOneClipAtATimeAndReleasesIt()
    {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // MediaInfo(3000, 0) gives a 3000 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/a.amr"), new MediaInfo(3000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/b.amr"), new MediaInfo(2000, 0));

        Speech.StartPlay("/sdcard/a.amr");
        assertEquals(State.STARTED, StateOf(players.get(0)));
        Speech.StartPlay("/sdcard/b.amr");
        // Starting a second clip must release the first player, which ShadowMediaPlayer reports as
        // END.
        assertEquals(State.END, StateOf(players.get(0)));
        assertEquals(State.STARTED, StateOf(players.get(1)));
        // Idling the main looper for b's full 2000 ms lets it complete, and its player is then
        // released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(State.END, StateOf(players.get(1)));

        Speech.StartPlay("/sdcard/missing.amr");
        // No MediaInfo is registered for this path, yet its player must still end up released.
        assertEquals(State.END, StateOf(players.get(2)));
    }

    /**
     * Plays the device's AMR-NB encoder: each 320-byte PCM frame becomes a 32-byte frame that
     * starts with the 12.2 kbit/s mode byte and carries the frame's first two PCM bytes.
     */
    private static void AddAmrEncoder()
    {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, 8000, 1);
        MediaCodecInfo info = MediaCodecInfoBuilder.newBuilder().setName("test.amrnb.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(true).build())
                .build();
        ShadowMediaCodecList.addCodec(info);
        // Input buffers take 320 bytes and output buffers 32: one mode byte, two copied bytes and
        // 29 zero bytes.
        ShadowMediaCodec.addEncoder("test.amrnb.encoder", new ShadowMediaCodec.CodecConfig(320, 32, (in, out) -> {
            if(in.remaining() >= 2)
                out.put((byte)0x3C).put(in.get()).put(in.get()).put(new byte[29]);
            // Marking all input as read lets the codec move on to the next frame.
            in.position(in.limit());
        }));
    }

    @Test
    public void convertsPcmToAmrFrames()
    {
        AddAmrEncoder();
        short[] pcm = new short[330];
        pcm[5] = 0x1234;
        pcm[165] = 0x5678;
        // Offset 5 and 320 shorts make 640 bytes, which is two frames. pcm[5] and pcm[165] are the
        // first sample of each frame.
        byte[] amr = Speech.ConvertPcm2Amr(pcm, 5, 320);
        // The 6-byte #!AMR\n header plus two 32-byte frames gives 70 bytes.
        assertEquals(6 + 2 * 32, amr.length);
        assertArrayEquals("#!AMR\n".getBytes(), Arrays.copyOf(amr, 6));
        // Samples go out little-endian, so 0x1234 becomes 0x34, 0x12.
        assertArrayEquals(new byte[]{0x3C, 0x34, 0x12}, Arrays.copyOfRange(amr, 6, 9));
        assertArrayEquals(new byte[]{0x3C, 0x78, 0x56}, Arrays.copyOfRange(amr, 38, 41));

        float[] samples = new float[160];
        samples[0] = 0.5f;
        amr = Speech.ConvertPcm2Amr(samples, 0, 160);
        // 160 floats make one frame. 0x3FFF is 16383, which is 0.5 times 32767 with the fraction
        // dropped.
        assertArrayEquals(new byte[]{0x3C, (byte)0xFF, 0x3F}, Arrays.copyOfRange(amr, 6, 9));
    }

    @Test
    public void convertWithoutEncoderGivesNull()
    {
        // Without AddAmrEncoder no AMR-NB encoder is found, and conversion gives null.
        assertNull(Speech.ConvertPcm2Amr(new byte[320], 0, 320));
    }
}
