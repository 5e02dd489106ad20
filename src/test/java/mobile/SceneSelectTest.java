/*
 * Runs the hero left until menu 11 opens, then checks that only scenes with a set choose flag are
 * listed, in ascending order. FIRE on the first item enters scene 6, with the hero as the camera
 * target.
 */
package mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import org.junit.Test;

public class SceneSelectTest {
    @Test
    public void sceneSelectListsTheChosenScenesAndEntersThePickedOne() {
        Phone.newGame();
        Phone.runUntil(Phone.LEFT, () -> Phone.menu() == 11);
        Vector items = Phone.screen().getKeyMap().getOverlay().getItems();
        assertEquals("choose flags 0 and 4, and 2 set by the script", 3, items.size());
        assertEquals(0, ((MenuItem) items.elementAt(0)).order);
        assertEquals(2, ((MenuItem) items.elementAt(1)).order);
        assertEquals(4, ((MenuItem) items.elementAt(2)).order);
        Phone.press(Phone.FIRE);
        Phone.waitFor("scene 6", () -> GameCanvas.current == 6 && Phone.menu() == -1);
        assertSame(GameCanvas.getSprite(0), Character.hero);
        assertSame(Character.hero, TileMap.target);
    }
}
