/*
 * Static MIDI playback over a single MMAPI Player. Track bytes are stored per slot with setTrack,
 * and startTrack builds a Player from a slot's bytes, prefetches, rewinds and starts it with the
 * requested loop count. All state is static and shared, so one track plays at a time, and every
 * start first stops and closes the previous Player. The enabled switch gates starting, stopping
 * and resuming.
 */
package mobile;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer
{
    private static boolean enabled = true;
    private static Player player = null;
    private static int currentTrack = -1;
    private static int loopCount = 0;
    /**
     * Two slots, so step must be 0 or 1 in every slot accessor.
     */
    private static byte[][] tracks = new byte[2][];

    static
    {
        new MediaEndListener();
    }

    public static Player getPlayer() { return player; }

    public static void play(int step, int loops) throws IOException, MediaException { startTrack(step, loops); }

    private static void startTrack(int step, int loops) throws IOException, MediaException
    {
        // Recorded even when playback is disabled.
        GameCanvas.currentMusic = step;
        stopPlayback();
        if (!enabled) return;

        loopCount = loops;
        // Only indefinitely looping starts (-1 in MMAPI) are remembered as the current track.
        if (loops == -1)
        {
            currentTrack = step;
        }

        String mimeType = "audio/midi";
        if (player == null)
        {
            player = Manager.createPlayer(new ByteArrayInputStream(tracks[step]), mimeType);
            player.addPlayerListener(new MediaEndListener());
        }
        if (player.getState() != Player.STARTED)
        {
            player.prefetch();
            if (player.getMediaTime() != 0L)
            {
                player.setMediaTime(0L);
            }
            // MMAPI plays -1 indefinitely and a positive count that many times.
            player.setLoopCount(loopCount);
            player.start();
        }
    }

    public static void stopPlayback()
    {
        if (!enabled) return;

        if (player != null)
        {
            try
            {
                // Stop, rewind and close, then drop the reference and ask the VM to collect it.
                player.stop();
                player.setMediaTime(0L);
                player.close();
                player = null;
                System.gc();
            }
            catch (Exception ex)
            {
                // A player that ended on its own is already closed and cannot stop.
                player = null;
            }
        }
        // Any stop while enabled forgets the current track.
        currentTrack = -1;
    }

    public static void resume(long offset)
    {
        if (!enabled) return;

        try
        {
            // Rewinds and restarts an existing player; without one, starts a new track playing
            // once. Any failure is swallowed.
            if (player == null)
            {
                MusicPlayer.startTrack(GameCanvas.getSceneTimer(), 1);
            }
            else
            {
                player.setMediaTime(0L);
                player.start();
            }
        }
        catch (Exception ex)
        {
        }
    }

    public static boolean isTrackMissing(int step)
    {
        return tracks[step] == null;
    }

    public static void setTrack(int step, byte[] data)
    {
        tracks[step] = data;
    }

    public static void clearTrack(int step)
    {
        tracks[step] = null;
    }

    public static int getCurrentTrack() { return currentTrack; }

    public static void setEnabled(boolean b)
    {
        if (!b)
        {
            // Must stop before enabled turns false, because stopPlayback returns at once when
            // disabled.
            MusicPlayer.stopPlayback();
        }
        enabled = b;
    }

    public static boolean isEnabled() { return enabled; }

    static int getLoopCount() { return loopCount; }

    /**
     * Returns the value before decrementing: with 3 it returns 3 and leaves 2.
     */
    static int decrementLoops() { return MusicPlayer.loopCount--; }
}
