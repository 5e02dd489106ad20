/*
 * Walks the hero to both doors of scene 0: the door with no target scene posts its task text
 * through cinema 6, and the other moves to the deck, whose area task returns to scene 0, after
 * which the left edge trigger opens scene select.
 */
package mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.TextDialog;

public class DoorTest {
    @Test
    public void doorsTakeTheHeroToTheirSceneOrPostTheirTextAndEdgeTilesOpenSceneSelect() {
        Phone.newGame();
        Character hero = Character.hero;
        // The hero starts at x 64, and the text-only door stands at x 200.
        Phone.runUntil(Phone.RIGHT, () -> hero.x >= 200);
        Phone.runUntil(Phone.UP, () -> TextDialog.getMode() == 1);
        Phone.waitFor("the locked door's text, cinema 6", () -> GameCanvas.currentCinema == 6 && TextDialog.isListVisible());
        Phone.finishScript();
        // the script reloaded the scene, so the hero is back at its start
        Phone.runUntil(Phone.RIGHT, () -> Character.hero.x >= 116);
        // An x of 116 lies within the 16-pixel-wide door at x 120, which targets scene 7.
        Phone.runUntil(Phone.UP, () -> GameCanvas.current == 7);
        Phone.waitFor("the deck, scene 7", () -> GameCanvas.current == 7 && Character.hero != null);
        assertNotNull(Character.hero);
        assertEquals(Character.hero, TileMap.target);
        // the deck's area task runs when the hero walks into it, and its cinema returns to scene 0
        Phone.runUntil(Phone.RIGHT, () -> GameCanvas.currentCinema == 2);
        Phone.waitFor("the area task's cinema 2", () -> GameCanvas.currentCinema == 2);
        assertTrue(GameCanvas.isTaskDone(3));
        Phone.finishScript();
        assertEquals(0, GameCanvas.current);
        assertTrue(GameCanvas.finishedFlags[3] && GameCanvas.openedFlags[3]);
        Phone.runUntil(Phone.LEFT, () -> Phone.menu() == 11);
        assertEquals("the left edge tile opens scene select", 11, Phone.menu());
    }
}
