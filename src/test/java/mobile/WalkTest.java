/*
 * Checks walking on the opening map: the hero's shadow beside its feet, and a run right that stops
 * on release with the camera centred on the hero. It also checks runs up that stop under a
 * character and below a wall row, and a quick double tap of DOWN that walks at speed 2 until
 * release.
 */
package mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WalkTest {
    @Test
    public void theHeroRunsWalksStopsAtWallsAndSpritesAndTheCameraFollows() {
        Phone.newGame();
        Character hero = Character.hero;
        int x = hero.x;
        assertEquals("shadow image 65 beside the hero's feet", 0x202020,
                Phone.pixel(hero.x - TileMap.viewX - 10, hero.y - TileMap.viewY - 5));
        Phone.runUntil(Phone.RIGHT, () -> hero.x >= 160);
        assertTrue(hero.x >= 160);
        assertEquals("stops on release", 0, hero.velX);
        // The view's left edge sits half a screen width left of the hero; for example, x 160 on a
        // 240-wide screen gives viewX 40.
        assertEquals("the camera follows", hero.x - Phone.width() / 2, TileMap.viewX);
        Phone.runUntil(Phone.UP, () -> false);
        // The character's y plus 6 plus 1 gives 119.
        assertEquals("blocked under the character at (160, 112)", 112 + 6 + 1, hero.y);
        Phone.runUntil(Phone.LEFT, () -> hero.x < 100);
        Phone.runUntil(Phone.UP, () -> false);
        // 16 + 6 + 1 gives 23, and at this height the camera stays at the top.
        assertEquals("blocked one pixel below the wall row", 16 + 6 + 1, hero.y);
        assertEquals(0, TileMap.viewY);
        Phone.sleep(150);
        // DOWN goes down for 70 ms and up for 70 ms, then is held again. This second press after
        // the short gap is the double tap.
        Phone.display().keyPressed(Phone.DOWN);
        Phone.sleep(70);
        Phone.display().keyReleased(Phone.DOWN);
        Phone.sleep(70);
        Phone.display().keyPressed(Phone.DOWN);
        Phone.sleep(150);
        assertEquals("a double tap walks", 2, hero.velY);
        Phone.display().keyReleased(Phone.DOWN);
        Phone.sleep(200);
        // Releasing the held key must stop the walk.
        assertEquals(0, hero.velY);
        assertTrue(x != hero.x);
    }
}
