/*
 * Follows a first run from the start. It waits for the left-soft prompt, presses both soft keys
 * and reads their codes back from the record store. It then declines sound and checks the main
 * menu's image mode and background colour.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Start, first-run soft keys, splash, logo and background. */
public class StartJobTest
{
    @Test
    public void firstRunStoresTheSoftKeysAndReachesTheMainMenu() throws Exception
    {
        Host.start();
        // the left-soft prompt: bright letters on black
        final int band = MainCanvas.screenWidth * TextRenderer.lineHeight();
        // The prompt counts as shown once more than 50 pixels in the band at mid-screen are not
        // dark.
        Host.waitFor("the left-soft prompt", () -> band - Host.dark(0, MainCanvas.screenHeight / 2, MainCanvas.screenWidth,
                TextRenderer.lineHeight()) > 50);
        Host.press(Host.LEFT_SOFT, () -> MainCanvas.okKey != 0);
        Host.press(Host.RIGHT_SOFT, () -> MainCanvas.cancelKey != 0);
        // false opens the existing store without creating one; records 1 and 2 hold the two
        // pressed codes as text.
        RecordStore store = RecordStore.openRecordStore("ndge", false);
        assertEquals("-6", new String(store.getRecord(1)));
        assertEquals("-7", new String(store.getRecord(2)));

        Host.press(Host.RIGHT_SOFT, () -> MainCanvas.soundChoice == 2);
        Host.waitFor("the main menu", () -> "menu".equals(MainCanvas.currentScreen));
        assertEquals(3, MainCanvas.imageMode);
        // img/fon.png (half-transparent white) over the red background of settings line 2
        Host.waitFor("the background", () -> Host.pixel(MainCanvas.canvasImage, 100, 40) == 0xFF7F7F
                || Host.pixel(MainCanvas.canvasImage, 100, 40) == 0xFF8080);
    }
}
