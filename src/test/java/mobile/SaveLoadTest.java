/*
 * Plays into scene 7, saves to slot 0 from the in-game menu, quits to the title and loads that
 * slot back. It checks the slot listing, the reset on quitting, and the restored position and
 * state. Phone drives every step with key presses and polls game statics, so each assertion
 * follows either a waitFor or a press that has already slept.
 */
package mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameStateStore;

public class SaveLoadTest {
    @Test
    public void aSaveInPlayIsListedWithItsTimeAndLoadingItReturnsToItsScene() {
        Phone.newGame();
        Phone.runUntil(Phone.RIGHT, () -> Character.hero.x >= 116);
        Phone.runUntil(Phone.UP, () -> GameCanvas.current == 7);
        Phone.waitFor("the deck", () -> GameCanvas.current == 7 && Character.hero != null);
        // The hero's position is kept so the loaded scene can be compared against it.
        int x = Character.hero.x, y = Character.hero.y;
        Phone.chooseInGameItem(1);
        Phone.waitFor("the save menu", () -> Phone.menu() == 8);
        // Checked before FIRE, so the slot must still count as empty until the save below writes
        // it.
        assertEquals("无记录 in every slot", false, GameCanvas.saveExist[0]);
        Phone.press(Phone.FIRE);
        Phone.waitFor("slot 0 saved", () -> GameCanvas.saveExist[0]);
        // The stamp must be digit groups, each followed by one of the three unit characters; on
        // failure the message shows the actual stamp.
        assertTrue(GameCanvas.saveDates[0], GameCanvas.saveDates[0].matches("\\d+日\\d+时\\d+分"));
        // back to the title: 3011 clears the progress
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("menu 7", () -> Phone.menu() == 7);
        // Four presses down, then FIRE, picks the fifth in-game item, which the test expects to
        // clear the hero and reset number 2.
        Phone.press(Phone.DOWN, 4);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the title menu", () -> Phone.menu() == 0);
        assertNull(Character.hero);
        assertEquals(0, GameStateStore.getNumber(2));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the load menu", () -> Phone.menu() == 8);
        // Slot 1 is empty, so FIRE there leaves menu 8 open and the screen in state 2.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("an empty slot loads nothing", 8, Phone.menu());
        assertEquals(2, Phone.screen().getState());
        assertFalse(GameCanvas.saveExist[1]);
        // UP returns to slot 0, the one saved above.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the saved scene", () -> GameCanvas.current == 7 && Phone.screen().getState() == 3 && Character.hero != null);
        assertEquals(x, Character.hero.x);
        assertEquals(y, Character.hero.y);
        assertEquals("GameStateStore restored", 1, GameStateStore.getNumber(2));
        assertTrue(GameCanvas.finishedFlags[1] && GameCanvas.openedFlags[1] && GameCanvas.choose[2]);
    }
}
