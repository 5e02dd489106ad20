/*
 * Checks that the title menu has seven items and its background colour at (1, 1). UP from item 0
 * wraps to item 6, and two DOWNs reach item 1. The left soft key on item 1 then opens the load
 * menu.
 */
package mobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TitleMenuTest {
    @Test
    public void theTitleMenuShowsItsItemsOnItsBackgroundWrapsAndPostsTheChosenKind() {
        Phone.toTitle();
        assertEquals(7, Phone.screen().getKeyMap().getOverlay().getItems().size());
        assertEquals("title background 42", 0x102040, Phone.pixel(1, 1));
        assertEquals(0, Phone.cursor());
        Phone.press(Phone.UP);
        assertEquals("up from the first item wraps to the last", 6, Phone.cursor());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.cursor());
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the load menu that item 1 posts", () -> Phone.menu() == 8);
    }
}
