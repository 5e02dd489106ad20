/*
 * Opens the settings menu from the title and, for vibration and then music, checks each key. FIRE
 * turns the option off, RIGHT keeps it off and LEFT turns it on. For music, the player object is
 * gone while music is off and comes back after it is turned on again. The right soft key then
 * returns to the title menu.
 */
package mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingsTest {
    @Test
    public void settingsToggleVibrationAndMusicWithFireLeftAndRight() {
        Phone.toTitle();
        // Two presses down from cursor 0 select the third title item, which opens menu 5.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the settings menu", () -> Phone.menu() == 5);
        assertEquals(0, Phone.screen().getKeyMap().getOverlay().getCursorItem().order);
        Phone.press(Phone.FIRE);
        assertFalse(GameCanvas.isSoundEnabled());
        Phone.press(Phone.RIGHT);
        assertFalse("right forces off", GameCanvas.isSoundEnabled());
        Phone.press(Phone.LEFT);
        assertTrue("left forces on", GameCanvas.isSoundEnabled());
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.screen().getKeyMap().getOverlay().getCursorItem().order);
        Phone.press(Phone.FIRE);
        // The only wait here is the trailing pause inside press, so the player must already be
        // null.
        assertFalse(MusicPlayer.isEnabled());
        assertNull(MusicPlayer.getPlayer());
        Phone.press(Phone.LEFT);
        assertTrue(MusicPlayer.isEnabled());
        // The player is polled here rather than asserted straight after the press.
        Phone.waitFor("the music to resume", () -> MusicPlayer.getPlayer() != null);
        assertNotNull(MusicPlayer.getPlayer());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("back to the title menu", () -> Phone.menu() == 0);
    }
}
