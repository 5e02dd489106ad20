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
        Phone.sleep(300);
        assertEquals("the black pause screen", 0, Phone.pixel(1, 1));
        MIDletBridge.getMIDletAccess().startApp();
        Phone.press(Phone.FIRE);
        Phone.waitFor("the game again", () -> !GameCanvas.pausePrompt && Phone.pixel(1, 1) == 0x102040);
        assertEquals(0, Phone.menu());
        Phone.waitFor("the music again", () -> MusicPlayer.getPlayer() != null
                && MusicPlayer.getPlayer().getState() == Player.STARTED);
    }
}
