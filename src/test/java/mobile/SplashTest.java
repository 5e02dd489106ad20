/*
 * Checks that the right soft key is ignored before the music prompt. Once more than 30 frames are
 * painted, the prompt's box shows near the lower-right corner, and the right soft key turns music
 * off with no player left.
 */
package mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SplashTest {
    @Test
    public void theMusicPromptFollowsTheLogoAndRightSoftTurnsMusicOff() {
        Phone.start();
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue("a key before the prompt is ignored", MusicPlayer.isEnabled());
        Phone.waitFor("the prompt", () -> Phone.paintCount() > 30);
        // Sampled 4 pixels in from the bottom-right corner of the device's display image.
        assertEquals("the 否 label's box", 0x12334b, Phone.pixel(Phone.width() - 4, Phone.height() - 4));
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(MusicPlayer.isEnabled());
        assertNull(MusicPlayer.getPlayer());
        Phone.waitFor("the logo animation and then the title menu", () -> Phone.menu() == 0);
    }
}
