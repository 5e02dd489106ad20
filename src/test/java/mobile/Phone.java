package mobile;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

import unnamed.PipeGameScreen;

/**
 * Runs the MIDlet in MicroEmulator's headless device, as a player would: key presses go through
 * the device display, and what the player sees is read back from its screen image.
 */
public final class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = '5', UP = '2', LEFT = '4', RIGHT = '6', DOWN = '8';

    static void start() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "mobile.CMIDlet"});
        waitFor("the game thread", () -> screen() != null && screen().getState() == 1);
    }

    /** Starts the game, answers the music prompt with FIRE and waits for the title menu. */
    static void toTitle() {
        start();
        while (screen().getState() == 1 && MusicPlayer.getPlayer() == null) {
            press(FIRE);
        }
        waitFor("the title menu", () -> menu() == 0);
    }

    /** New game, then pages every dialog of the opening script until play mode. */
    static void newGame() {
        toTitle();
        press(FIRE);
        waitFor("cinema 0", () -> GameCanvas.currentCinema == 0);
        finishScript();
    }

    static void finishScript() {
        for (int i = 0; i < 100 && (unnamed.TextDialog.getMode() == 1 || unnamed.TextDialog.isListVisible()); i++) {
            press(FIRE);
        }
        waitFor("play mode", () -> unnamed.TextDialog.getMode() == 0 && !unnamed.TextDialog.isListVisible());
    }

    static PipeGameScreen screen() {
        return GameCanvas.getScreen();
    }

    /** The open menu, -1 for none. */
    static int menu() {
        return screen().getKeyMap().isDirty() ? screen().getKeyMap().getIndex() : -1;
    }

    static int cursor() {
        return screen().getKeyMap().getOverlay().getCursor();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void press(int key) {
        hold(key, 150);
    }

    static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /** Opens the in-game menu (menu 7) with the left soft key and chooses its item. */
    static void chooseInGameItem(int item) {
        press(LEFT_SOFT);
        waitFor("the in-game menu", () -> menu() == 7);
        press(DOWN, item);
        press(FIRE);
    }

    static void hold(int key, int millis) {
        sleep(150);
        display().keyPressed(key);
        sleep(millis);
        display().keyReleased(key);
        sleep(150);
    }

    /** Runs the hero by holding the key until the condition holds or the hero is blocked. */
    static void runUntil(int key, BooleanSupplier there) {
        sleep(150);
        display().keyPressed(key);
        long end = System.currentTimeMillis() + 6000;
        int lastX = -1, lastY = -1, still = 0;
        while (!there.getAsBoolean() && System.currentTimeMillis() < end && still < 6) {
            sleep(40);
            Character hero = Character.hero;
            still = hero != null && hero.x == lastX && hero.y == lastY ? still + 1 : 0;
            if (hero != null) {
                lastX = hero.x;
                lastY = hero.y;
            }
        }
        display().keyReleased(key);
        sleep(200);
    }

    static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(50);
        }
        sleep(100);
    }

    static int paintCount() {
        return GameCanvas.paintCount;
    }

    static int width() {
        return GameCanvas.getScreenWidth();
    }

    static int height() {
        return GameCanvas.getScreenHeight();
    }

    /** The colour the player sees at (x, y). */
    static int pixel(int x, int y) {
        Image image = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
