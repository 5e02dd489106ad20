/*
 * Takes the title's exit route: right soft opens menu 9, FIRE shows the exit prompt image, and a
 * second FIRE ends the MIDlet.
 */
package mobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void theExitPromptOpensTheSiteAndTheGameEnds() {
        Phone.toTitle();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the exit menu", () -> Phone.menu() == 9);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the exit prompt", () -> Phone.screen().getState() == 9);
        Phone.sleep(300);
        // The probe sits 5 pixels inside the top-left corner that a centred 100 x 60 image would
        // have.
        assertEquals("exit.png", 0x303030, Phone.pixel(Phone.width() / 2 - 45, Phone.height() / 2 - 25));
        Phone.press(Phone.FIRE);
        Phone.waitFor("notifyDestroyed: the emulator's launcher takes over",
                () -> MIDletBridge.getCurrentMIDlet() != GameCanvas.midlet);
    }
}
