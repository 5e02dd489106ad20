/*
 * Opens the in-game menu with the left soft key, checks its item kinds, visits the exit prompt and
 * backs out of it, then continues play.
 */
package mobile;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class InGameMenuTest {
    @Test
    public void leftSoftInPlayOpensTheInGameMenuAndContinueClosesIt() {
        Phone.newGame();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("menu 7", () -> Phone.menu() == 7);
        Vector items = Phone.screen().getKeyMap().getOverlay().getItems();
        // These are the kinds in the order that GameData's menu for menu 7 lists them.
        int[] kinds = {3008, 8, 5002, 5, 12, 3011, 10};
        assertEquals(kinds.length, items.size());
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], ((MenuItem) items.elementAt(i)).kind);
        }
        // Six DOWNs from the first item reach the last one, kind 10, which opens menu 10; the six
        // UPs later return to kind 3008.
        Phone.press(Phone.DOWN, 6);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the exit prompt through menu 10", () -> Phone.menu() == 10);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("back to menu 7", () -> Phone.menu() == 7);
        Phone.press(Phone.UP, 6);
        Phone.press(Phone.FIRE);
        Phone.waitFor("continue", () -> Phone.menu() == -1);
        assertEquals(3, Phone.screen().getState());
    }
}
