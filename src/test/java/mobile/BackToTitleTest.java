/*
 * Plays a new game through scene select to the stern's scene task, then checks that cinema 4's
 * event 34 brings back the title menu with that task finished and progress reset.
 */
package mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameStateStore;

public class BackToTitleTest {
    @Test
    public void theSternSceneTaskEndsTheStoryWithEvent34AndResetsProgress() {
        Phone.newGame();
        Phone.runUntil(Phone.LEFT, () -> Phone.menu() == 11);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the stern's scene task, cinema 4", () -> GameCanvas.currentCinema == 4);
        Phone.finishScript();
        Phone.waitFor("the title menu", () -> Phone.menu() == 0);
        assertEquals(2, Phone.screen().getState());
        assertTrue(GameCanvas.finishedFlags[4]);
        for (int i = 0; i < GameCanvas.taskSteps.length; i++) {
            assertEquals(0, GameCanvas.taskSteps[i]);
        }
        assertEquals(0, GameStateStore.getNumber(0));
        // Cinema 0's script stores 5 in slot 0 and 1 in slot 2, so both reading 0 here shows the
        // store was cleared.
        assertEquals(0, GameStateStore.getNumber(2));
    }
}
