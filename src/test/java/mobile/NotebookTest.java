/*
 * Opens the notebook with the right soft key and steps through its clue, story and people pages
 * with RIGHT and LEFT, checking how many items each list holds and that clue text is drawn below
 * the list.
 */
package mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NotebookTest {
    @Test
    public void rightSoftOpensTheNotebookWhosePagesListWhatWasFound() {
        Phone.newGame();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the clues page", () -> Phone.menu() == 2);
        assertEquals("clues 0 and 1", 2, Phone.screen().getKeyMap().getOverlay().getItems().size());
        int below = Phone.screen().getKeyMap().getOverlay().getMetric(0) + 8;
        assertTrue("the clue text below the list", (brightest(below, below + 20) & 0xff) > 0xc0);
        Phone.press(Phone.RIGHT);
        Phone.waitFor("the story page", () -> Phone.menu() == 3);
        assertEquals("story entries 0 and 1", 2, Phone.screen().getKeyMap().getOverlay().getItems().size());
        Phone.press(Phone.RIGHT);
        Phone.waitFor("the people page", () -> Phone.menu() == 4);
        // The people page is the menu whose items are texts 29 to 35, seven in all.
        assertEquals(7, Phone.screen().getKeyMap().getOverlay().getItems().size());
        Phone.press(Phone.LEFT);
        Phone.waitFor("the story page again", () -> Phone.menu() == 3);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the scene", () -> Phone.menu() == -1 && Phone.screen().getState() == 3);
    }

    /**
     * Returns the largest low (blue) byte over rows top up to bottom, excluding bottom, skipping
     * 30 pixels at each side.
     */
    static int brightest(int top, int bottom) {
        int best = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = 30; x < Phone.width() - 30; x++) {
                best = Math.max(best, Phone.pixel(x, y) & 0xff);
            }
        }
        return best;
    }
}
