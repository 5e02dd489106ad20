/*
 * Drives menus and the dialog with pointer taps. It works out an item's row from the list's layout
 * and checks that a first tap moves the cursor and a second one chooses. Taps in the lower corners
 * act as soft keys, and taps in the middle page the dialog. With every choose flag set, it opens
 * the 13-scene list and checks hit testing below its scroll strip. tap presses and releases at one
 * point, pausing around the tap as Phone.press does.
 */
package mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.TextDialog;

public class TouchTest {
    @Test
    public void tapsMoveAndChooseMenuItemsActAsSoftKeysAndPageTheDialog() {
        Phone.toTitle();
        MenuList list = Phone.screen().getKeyMap().getOverlay();
        // top holds running item heights: top[i] is item i's offset from the first item's top, and
        // the last entry is the total. For example, heights 20, 20 and 20 give 0, 20, 40 and 60.
        int[] top = new int[list.getItems().size() + 1];
        for (int i = 0; i < list.getItems().size(); i++) {
            top[i + 1] = top[i] + ((MenuItem) list.getItems().elementAt(i)).getHeight();
        }
        // the items are centred in the list's body, below its header and top padding
        int y = list.getY() + list.getMetric(1) + list.getFlag(9) + (list.getMetric(3) - top[top.length - 1] >> 1)
                + (top[2] + top[3]) / 2;
        // y aims halfway between top[2] and top[3], the middle of item 2, so the tap lands inside
        // it whatever its height.
        tap(Phone.width() / 2, y);
        assertEquals("a tap moves the cursor", 2, Phone.cursor());
        assertEquals(0, Phone.menu());
        // The cursor is already on item 2, so the same point now chooses it.
        tap(Phone.width() / 2, y);
        Phone.waitFor("a second tap chooses: settings", () -> Phone.menu() == 5);
        tap(Phone.width() - 10, Phone.height() - 8);
        Phone.waitFor("the right corner is the right soft key", () -> Phone.menu() == 0);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        tap(10, Phone.height() - 8);
        Phone.waitFor("the left corner is the left soft key: new game", () -> TextDialog.isListVisible());
        // Two taps in the middle; the wait accepts either a closed dialog or a later speaker.
        tap(Phone.width() / 2, Phone.height() / 2);
        tap(Phone.width() / 2, Phone.height() / 2);
        Phone.waitFor("taps page the dialog", () -> !TextDialog.isListVisible() || TextDialog.speakerIndex != 0);
        assertTrue(GameCanvas.currentCinema == 0);
        Phone.finishScript();
        // Setting every choose flag directly makes the scene list show all 13 scenes.
        java.util.Arrays.fill(GameCanvas.choose, true);
        Phone.runUntil(Phone.LEFT, () -> Phone.menu() == 11);
        Phone.waitFor("all 13 scenes listed", () -> Phone.screen().getKeyMap().getOverlay().getItems().size() == 13);
        list = Phone.screen().getKeyMap().getOverlay();
        int first = ((MenuItem) list.getItems().elementAt(0)).getHeight();
        int second = ((MenuItem) list.getItems().elementAt(1)).getHeight();
        // Overflow means the item count times the first item's height is more than metric 3, the
        // height the centring above uses.
        assertTrue("13 scenes overflow the list", list.getItems().size() * first > list.getMetric(3));
        // an overflowing list draws its items below the 6 px scroll-up strip
        tap(Phone.width() / 2, list.getY() + list.getMetric(1) + list.getFlag(9) + list.getMetric(4) + first + second - 2);
        // The tap was two pixels above the bottom of item 1, so it must hit item 1, not the item
        // after it.
        assertEquals("a tap on the second item's lowest row", 1, Phone.cursor());
    }

    /**
     * Pauses before, between and after, so each tap stands apart from the next one.
     */
    static void tap(int x, int y) {
        Phone.sleep(150);
        Phone.display().pointerPressed(x, y);
        Phone.sleep(120);
        Phone.display().pointerReleased(x, y);
        Phone.sleep(150);
    }
}
