/*
 * Checks the state right after start: the game canvas is current and full-screen, four modules and
 * image 69 are loaded, and the screen is in state 1.
 */
package mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsTheCanvasFullScreenWithItsDataAndOpensTheSplash() {
        Phone.start();
        assertTrue(Phone.display().getCurrent() instanceof GameCanvas);
        assertTrue(Phone.display().isFullScreenMode());
        assertEquals(4, GameCanvas.modules.length);
        assertEquals(120, GameCanvas.getImageWidth(69));
        assertEquals(1, Phone.screen().getState());
    }
}
