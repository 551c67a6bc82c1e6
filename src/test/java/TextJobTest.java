/*
 * Drives the program by key presses to open the text view from the menu's second item, scroll it
 * to its end, follow its link and leave it, then checks that a short title on a narrow screen
 * still shows.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** The text view, its scrolling and its links. */
public class TextJobTest
{
    @Test
    public void helpTextScrollsToItsEndAndHandsALinkToTheDevice() throws Exception
    {
        final Vector messages = new Vector();
        // Collects every message's text so the link request can be found later.
        Message.addListener((level, title, text, throwable) -> messages.addElement(text));
        Host.startToMenu(false);
        Host.press(Host.code(Canvas.DOWN), () -> MenuList.getItemIndex() == 1);
        Host.press(Host.code(Canvas.FIRE), () -> MainCanvas.textMode == 1);
        // More than 200 dark pixels inside the margins means the text has been drawn.
        Host.waitFor("the text", () -> Host.dark(0, 20, MainCanvas.screenWidth - 10, MainCanvas.screenHeight - 40) > 200);

        MainCanvas.instance.keyPressed(Host.code(Canvas.DOWN));
        Host.waitFor("scrolling", () -> TextRenderer.getScrollOffset() > 0);
        final int[] offset = {-1};
        // The offset starts at -1, so the first check never passes; after that it passes once two
        // samples 500 ms apart are equal.
        Host.waitFor("the text's end", () -> {
            int now = offset[0];
            offset[0] = TextRenderer.getScrollOffset();
            Thread.sleep(500);
            return now == offset[0];
        });
        MainCanvas.instance.keyReleased(Host.code(Canvas.DOWN));

        Host.press(Host.LEFT_SOFT, () -> MainCanvas.textMode == 0);
        Host.press(Host.code(Canvas.FIRE), () -> messages.contains(
                "MIDlet requests that the device handle the following URL: http://localhost/reader/"));
        // One press is expected not to leave the text, hence no condition and the check below.
        Host.press(Host.RIGHT_SOFT, null);
        assertTrue(Host.inStack("showText"));
        Host.press(Host.RIGHT_SOFT, () -> !Host.inStack("showText"));
        Host.waitFor("the main menu", () -> Host.inStack("showMainMenu"));

        // on a narrow screen a title too wide for the header but under 17 letters is kept whole
        Host.stopProgram();
        MainCanvas.screenWidth = 100;
        Thread viewer = new Thread(() -> {
            try {
                MainCanvas.showText("about.txt", "Sixteen letters.");
            } catch (Exception e) {
            }
        });
        viewer.start();
        viewer.join(2000);
        // Still alive after two seconds means showText is showing the text, not returned or
        // failed.
        assertTrue(viewer.isAlive());
    }
}
