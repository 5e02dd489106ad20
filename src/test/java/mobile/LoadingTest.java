/*
 * Saves into slot 0 while an emulator record listener stalls the opening of the record store, so
 * the loading overlay can be sampled mid-save before the save is awaited.
 */
package mobile;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.util.ExtendedRecordListener;
import org.microemu.util.MemoryRecordStoreManager;

public class LoadingTest {
    /**
     * Volatile because the saving thread sets it while the test thread polls it.
     */
    static volatile boolean saving;

    @Test
    public void aSlowLoadShowsTheLoadingOverlay() {
        Phone.newGame();
        // Saving to slot 0 opens its record store; holding that open makes the load take a second.
        ((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).setRecordListener(new ExtendedRecordListener() {
            public void recordStoreEvent(int type, long timestamp, String name) {
                // Threads created without a name are called "Thread-" plus a number, so only opens
                // made from such a worker are stalled, not those from named threads.
                if (type == RECORDSTORE_OPEN && Thread.currentThread().getName().startsWith("Thread")) {
                    saving = true;
                    Phone.sleep(1500);
                    saving = false;
                }
            }
            public void recordEvent(int type, long timestamp, RecordStore store, int id) {}
            public void recordAdded(RecordStore store, int id) {}
            public void recordChanged(RecordStore store, int id) {}
            public void recordDeleted(RecordStore store, int id) {}
        });
        Phone.chooseInGameItem(1);
        Phone.waitFor("the save menu", () -> Phone.menu() == 8);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the save to begin", () -> saving);
        Phone.sleep(800);
        // On a 240 x 320 screen the frame's corner is (60, 120) and the bar's is (70, 182); the
        // top 8-pixel row of image 68 is its white full strip.
        int loadingFrameX = (Phone.width() - 120) / 2, loadingFrameY = (Phone.height() - 40) / 2 - 20;
        assertEquals("loading image 69", 0x204060, Phone.pixel(loadingFrameX + 2, loadingFrameY + 2));
        int barX = (Phone.width() - 100) / 2, barY = (Phone.height() - 8) / 2 - 4 + 30;
        assertEquals("progress image 68, filled part", 0xffffff, Phone.pixel(barX + 1, barY + 1));
        Phone.waitFor("the save to end", () -> !saving && GameCanvas.saveExist[0]);
    }
}
