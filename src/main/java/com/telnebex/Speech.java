/*
 * Plays audio files and converts raw PCM samples to AMR. StartPlay keeps one static MediaPlayer
 * and replaces any player already running. Completion, a playback error or a failed setup all lead
 * to StopPlay, which stops, releases and clears that field. The float and short overloads of
 * ConvertPcm2Amr pack samples into 16-bit little-endian bytes and pass them to the byte overload.
 * That overload streams them through the platform AmrInputStream, made by reflection, after
 * writing the AMR header.
 */
package com.telnebex;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;

public class Speech
{
    /**
     * Shared across all calls, so only one clip plays at a time. StopPlay is the only place that
     * clears it.
     */
    private static MediaPlayer player;
    public static void StartPlay(String fileName)
    {
        // Any earlier clip is stopped and released before the new player is made.
        if(player != null)
            StopPlay();
        Log.d("Unity","enter StartPlayer");
        player = new MediaPlayer();
        try
        {
            Log.d("Unity","bind listener");
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    StopPlay();
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    StopPlay();
                    // The error is not marked as handled. Any further StopPlay call does nothing
                    // because the field is already null.
                    return false;
                }
            });
            Log.d("Unity","set data source");
            player.setDataSource(fileName);
            // prepare is synchronous and blocks the caller until the source is ready or an
            // exception is thrown.
            player.prepare();
            player.start();
        }
        catch (Exception e)
        {
            Log.d("Unity","播放失败:"+e.getMessage());
            // A failed setup or start still releases the half-built player.
            StopPlay();
        }
    }

    public static void StopPlay()
    {
        if(player != null)
        {
            try
            {
                // stop throws in some player states, and that exception is ignored so that release
                // in finally always runs.
                player.stop();
            }
            catch (Exception e)
            {

            }
            finally
            {
                // Released and cleared even if stop() throws, as it does after a failed prepare.
                player.release();
                player = null;
            }
        }
    }

    public static  byte[] ConvertPcm2Amr(float[] data,int pos,int size)
    {
        byte[] byteData = new byte[size*2];
        for(int i=0;i<size;i++)
        {
            // Each float is scaled by 32767 and truncated: 1.0 gives 32767 and -0.5 gives -16383.
            // The narrowing cast means values outside [-1, 1] do not clamp.
            short d = (short)((data[pos+i]) * Short.MAX_VALUE);
            // Low byte first: 0x1234 is written as 0x34, then 0x12.
            byteData[i*2] = (byte)d;
            byteData[i*2+1] = (byte)(d>>8);
        }
        return ConvertPcm2Amr(byteData,0,byteData.length);
    }
    public static  byte[] ConvertPcm2Amr(short[] data,int pos,int size)
    {
        // Each sample takes two bytes, so size samples from pos give size*2 bytes.
        byte[] byteData = new byte[size*2];
        for(int i=0;i<size;i++)
        {
            short d = data[pos+i];
            byteData[i*2] = (byte)d;
            byteData[i*2+1] = (byte)(d>>8);
        }
        return ConvertPcm2Amr(byteData,0,byteData.length);
    }
    private static InputStream createAmrInputStream(InputStream in)
    {
        try
        {
            // The class is looked up by name at runtime. Any failure returns null, which the
            // caller turns into a null result.
            Class<?> clazz = Class.forName("android.media.AmrInputStream");
            Constructor<?> constructor = clazz.getConstructor(InputStream.class);
            return (InputStream)constructor.newInstance(in);
        }
        catch (Exception e) {}
        return null;
    }

    public static byte[] ConvertPcm2Amr(byte[] data, int pos, int size)
    {
        InputStream input = null;
        ByteArrayOutputStream output = null;
        try
        {
            // Only the bytes from pos to pos+size are read.
            input = createAmrInputStream(new ByteArrayInputStream(data, pos, size));
            if (input == null)
                return null;

            output = new ByteArrayOutputStream(size);
            // AMR file header "#!AMR\n"
            output.write('#');
            output.write('!');
            output.write('A');
            output.write('M');
            output.write('R');
            output.write('\n');

            byte[] buffer = new byte[1024];
            int bytesRead;
            // read returns 0 while the encoder has no output yet, and -1 only at the end.
            while ((bytesRead = input.read(buffer)) >= 0)
                output.write(buffer, 0, bytesRead);
            // The result is the six-byte header followed by every encoded byte the stream
            // produced.
            return output.toByteArray();
        }
        catch (Exception ex)
        {
            // Any failure during encoding returns null instead of partial data.
            return null;
        }
        finally
        {
            // Both streams are closed here on every path, and close errors are ignored.
            if (input != null)
                try
                {
                    input.close();
                }
                catch (IOException e)
                {
                }
            if (output != null)
                try
                {
                    output.close();
                }
                catch (IOException e)
                {
                }
        }
    }
}
