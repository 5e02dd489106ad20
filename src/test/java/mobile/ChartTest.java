/*
 * Opens the relationship chart from the in-game menu, checks one avatar's colour on screen,
 * scrolls it away with DOWN and leaves with the right soft key.
 */
package mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class ChartTest {
    @Test
    public void theRelationshipChartShowsTheAvatarsAndScrolls() {
        Phone.newGame();
        Phone.chooseInGameItem(4);
        Phone.waitFor("the chart's menu", () -> Phone.menu() == 12);
        Phone.press(Phone.FIRE);
        Phone.waitFor("state 8", () -> Phone.screen().getState() == 8);
        Phone.sleep(300);
        // With a 240-pixel-wide screen, cell is 34, so the probe lands at (51, 85), the middle of
        // that cell.
        int cell = Phone.width() / 7;
        // avatar 0 sits in row 1, column 1, below the first (black) row
        int x = cell + cell / 2, y = cell + cell + cell / 2;
        assertEquals("touxiang_0.png", 0x406080, Phone.pixel(x, y));
        Phone.hold(Phone.DOWN, 300);
        Phone.sleep(200);
        assertNotEquals("scrolled", 0x406080, Phone.pixel(x, y));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("back to the scene", () -> Phone.screen().getState() == 3 && Phone.menu() == -1);
    }
}
