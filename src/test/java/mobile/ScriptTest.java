/*
 * Steps through the opening script one key at a time and checks what each stage leaves behind: the
 * first line and its music, a floor greyed by a fade, and the stores and flags set before a key
 * wait. It also checks a script sprite that events add and move, and finally play mode, with that
 * sprite gone and the hero as the camera target. sprite finds a sprite by its layer; the script's
 * sprite here is on layer 10000.
 */
package mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameStateStore;
import unnamed.TextDialog;

public class ScriptTest {
    @Test
    public void newGameRunsTheOpeningScriptStepByStepAndEndsInPlay() {
        Phone.toTitle();
        Phone.press(Phone.FIRE);
        Phone.waitFor("cinema 0 and its first line", () -> GameCanvas.currentCinema == 0 && TextDialog.isListVisible());
        assertEquals(0, GameCanvas.current);
        assertEquals(3, Phone.screen().getState());
        assertEquals(0, TextDialog.speakerIndex);
        assertEquals("the script's music", 0, MusicPlayer.getCurrentTrack());
        Phone.press(Phone.FIRE);
        // Unlike press, there is no pause before or after, so the fade check below starts polling
        // as soon as the key is released.
        Phone.display().keyPressed(Phone.FIRE);
        Phone.sleep(150);
        Phone.display().keyReleased(Phone.FIRE);
        Phone.waitFor("step 2's fade darkens the floor, which shows through", () -> {
            // World point (100, 60) becomes a screen point by subtracting the view offset; a point
            // off the screen reads as 0 and fails the check.
            int x = 100 - TileMap.viewX, y = 60 - TileMap.viewY;
            int floor = x >= 0 && y >= 0 && x < Phone.width() && y < Phone.height() ? Phone.pixel(x, y) : 0;
            // A grey is a multiple of 0x010101, with equal red, green and blue. So 0x404040
            // passes, while 0x707070, any tinted colour and black all fail.
            return floor > 0 && floor < 0x707070 && floor % 0x010101 == 0;
        });
        Phone.waitFor("the key wait of step 6", TextDialog::isPending);
        assertNotNull("event 1 added a script sprite", sprite(10000));
        assertEquals(1, GameStateStore.getNumber(2));
        assertEquals(5, GameStateStore.getNumber(0));
        assertEquals(2, GameStateStore.getNumber(1));
        assertTrue(GameCanvas.choose[2] && GameCanvas.finishedFlags[1] && GameCanvas.openedFlags[1]);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the script sprite's line", () -> TextDialog.isListVisible() && TextDialog.speakerIndex == 1);
        assertTrue("sprite events moved it", sprite(10000).x > 140);
        Phone.finishScript();
        assertEquals(0, TextDialog.getMode());
        assertEquals(3, Phone.screen().getState());
        assertSame(GameCanvas.getSprite(0), Character.hero);
        assertSame(Character.hero, TileMap.target);
        assertEquals(null, sprite(10000));
        assertFalse(Phone.screen().getKeyMap().isDirty());
    }

    /**
     * Linear search over the first spriteCount entries; it returns the first sprite on the layer,
     * or null when there is none.
     */
    static Character sprite(int layer) {
        for (int i = 0; i < GameCanvas.spriteCount; i++) {
            if (GameCanvas.sprites[i].layer == layer) {
                return GameCanvas.sprites[i];
            }
        }
        return null;
    }
}
