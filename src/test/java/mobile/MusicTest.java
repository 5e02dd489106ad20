/*
 * Starts the MIDlet and presses FIRE until a player exists, then checks that track 1 plays once,
 * that track 0 loops at the title menu, and that the title's music items close and restart the
 * player.
 */
package mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest {
    @Test
    public void thePromptPlaysTrackOneOnceThenTheMenuLoopsTrackZeroAndTheMenuSwitchesMusic() {
        Phone.start();
        while (MusicPlayer.getPlayer() == null) {
            Phone.press(Phone.FIRE);
        }
        assertEquals(Player.STARTED, MusicPlayer.getPlayer().getState());
        assertEquals("played once", 1, MusicPlayer.getLoopCount());
        assertFalse(MusicPlayer.isTrackMissing(1));
        assertTrue(MusicPlayer.isTrackMissing(0));
        Phone.waitFor("the title menu", () -> Phone.menu() == 0);
        Phone.waitFor("track 0 looping once track 1 ended", () -> MusicPlayer.getCurrentTrack() == 0
                && MusicPlayer.getPlayer() != null && MusicPlayer.getPlayer().getState() == Player.STARTED);
        // A loop count of -1 makes an MMAPI player repeat without end.
        assertEquals(-1, MusicPlayer.getLoopCount());
        Player looping = MusicPlayer.getPlayer();
        // Four DOWNs move from item 0 to item 4 of the title menu, kind 3017; one UP then reaches
        // kind 3016.
        Phone.press(Phone.DOWN, 4);
        Phone.press(Phone.FIRE);
        Phone.waitFor("3017: music off", () -> !MusicPlayer.isEnabled());
        assertNull(MusicPlayer.getPlayer());
        // Turning music off closes the player instead of only stopping it.
        assertEquals("the closed player", Player.CLOSED, looping.getState());
        assertEquals(0, Phone.menu());
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor("3016: music on again", () -> MusicPlayer.isEnabled() && MusicPlayer.getPlayer() != null
                && MusicPlayer.getPlayer().getState() == Player.STARTED);
    }
}
