/*
 * Checks that a character with a pending task shows a marker above it, and starts the task only
 * when flagOne meets its condition. The task plays cinema 1 and then cinema 3, and stops on step 3
 * unfinished. Facing the character again plays cinema 5 and completes the task. To reach the
 * character, the hero runs right to x 160 and then up until blocked.
 */
package mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameStateStore;
import unnamed.TextDialog;

public class TaskTest {
    @Test
    public void theCharacterOffersItsTaskWhichStartsOnlyWhenItsConditionHolds() {
        Phone.newGame();
        Character npc = GameCanvas.getSprite(1);
        assertTrue(GameCanvas.isTaskPending(npc));
        // The sample point is the character's world position minus the view offset, 24 + 4 pixels
        // higher.
        int marker = Phone.pixel(npc.x - TileMap.viewX, npc.y - TileMap.viewY - 24 - 4);
        assertTrue("marker 66 or 67 over the character: " + Integer.toHexString(marker), marker == 0xff0000 || marker == 0xffd000);
        // Either colour passes the first check; the test then waits until the second one is drawn.
        Phone.waitFor("marker 67, image 66 with its palette patched", () -> Phone.pixel(npc.x - TileMap.viewX, npc.y - TileMap.viewY - 24 - 4) == 0xffd000);
        Character hero = Character.hero;
        Phone.runUntil(Phone.RIGHT, () -> hero.x >= 160);
        // The condition never holds, so the run ends only when the hero stops moving for six polls
        // or after 6 seconds, leaving it blocked under the character.
        Phone.runUntil(Phone.UP, () -> false);
        // flagOne is written directly so the condition fails, and FIRE must then leave step 0 for
        // task 2.
        GameStateStore.flagOne = 0;
        Phone.press(Phone.FIRE);
        assertEquals("condition slot 2 == 1 not met", 0, GameCanvas.taskSteps[2]);
        GameStateStore.flagOne = 1;
        Phone.press(Phone.FIRE);
        Phone.waitFor("the task's cinema 1", () -> GameCanvas.currentCinema == 1);
        assertTrue(GameCanvas.finishedFlags[2] || TextDialog.isListVisible());
        Phone.finishScript();
        assertEquals("cinema 1 went on to cinema 3", 3, GameCanvas.currentCinema);
        assertTrue(GameCanvas.finishedFlags[2] && GameCanvas.openedFlags[2]);
        // each scene load moves a running task one step; its last step waits for contact
        assertEquals(3, GameCanvas.taskSteps[2]);
        assertTrue(!GameCanvas.isTaskDone(2));
        // The same two runs put the hero back against the character, so FIRE reaches the task's
        // last step.
        Phone.runUntil(Phone.RIGHT, () -> hero.x >= 160);
        Phone.runUntil(Phone.UP, () -> false);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the last step's cinema 5", () -> GameCanvas.currentCinema == 5);
        assertTrue(GameCanvas.isTaskDone(2));
    }
}
