/*
 * Tests the content menu with the program's loop stopped, so showMenu runs on a thread the test
 * starts. FIRE opens a submenu and then a text page. The right soft key leaves the text and then
 * climbs one menu level.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The content menu, on test/resources/top.mnu (the main menu names its file by a hidden string). */
public class ContentMenuJobTest
{
    @Test
    public void submenuTextAndBackALevel() throws Exception
    {
        Host.startToMenu(false);
        Host.stopProgram();
        new Thread(() -> {
            try {
                MainCanvas.showMenu("top.mnu", "Top");
            } catch (Exception e) {
            }
        }).start();
        Host.waitFor("the menu", () -> MainCanvas.menuDepth == 1 && Host.inStack("Thread.sleep"));
        assertEquals("top.mnu", MainCanvas.pageNames[1]);

        Host.press(Host.code(Canvas.FIRE), () -> MainCanvas.menuDepth == 2);
        assertEquals("sub.mnu", MainCanvas.pageNames[2]);
        Host.press(Host.code(Canvas.FIRE), () -> MainCanvas.textMode == 1);
        assertTrue(Host.inStack("showText"));
        Host.press(Host.RIGHT_SOFT, () -> !Host.inStack("showText"));
        assertEquals(2, MainCanvas.menuDepth);
        Host.press(Host.RIGHT_SOFT, () -> MainCanvas.menuDepth == 1);
    }
}
