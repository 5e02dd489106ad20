/*
 * Pauses the MIDlet at the title through the emulator and checks that music stops and the pause
 * prompt is set, then restarts it and checks that the black prompt waits for a key before the
 * title and its music return.
 */
package mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {
    @Test
    public void pauseStopsTheSoundAndShowsThePromptUntilAKeyResumes() throws Exception {
        Phone.toTitle();
        Phone.waitFor("the menu music", () -> MusicPlayer.getPlayer() != null);
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(GameCanvas.pausePrompt);
        assertNull(MusicPlayer.getPlayer());
        // the prompt shows once the host gives the screen back, and waits for a key
        MIDletBridge.getMIDletAccess().startApp();
        Phone.waitFor("the black pause screen", () -> Phone.pixel(1, 1) == 0);
        Phone.sleep(300);
        // The screen is still black after 300 ms, so the prompt stays until a key is pressed.
        assertEquals(0, Phone.pixel(1, 1));
        assertTrue(GameCanvas.pausePrompt);
        Phone.press(Phone.FIRE);
        // 0x102040 is the colour of i42.png, the title background.
        Phone.waitFor("the game again", () -> !GameCanvas.pausePrompt && Phone.pixel(1, 1) == 0x102040);
        assertEquals(0, Phone.menu());
        Phone.waitFor("the music again", () -> MusicPlayer.getPlayer() != null
                && MusicPlayer.getPlayer().getState() == Player.STARTED);
    }
}
