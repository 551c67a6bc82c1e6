/*
 * Moves from the first main-menu row up to the last, index 3, and opens the exit question. A right
 * soft key declines it and keeps that row. A second question is confirmed with the left soft key,
 * which ends the MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit. */
public class ExitJobTest
{
    @Test
    public void exitIsAskedAndTheLeftSoftKeyEndsTheMidlet() throws Exception
    {
        Host.startToMenu(false);
        Host.press(Host.code(Canvas.UP), () -> MenuList.getItemIndex() == 3);
        Host.press(Host.code(Canvas.FIRE), () -> Host.inStack("confirmExit"));
        Host.press(Host.RIGHT_SOFT, () -> !Host.inStack("confirmExit"));
        assertEquals(3, MenuList.getItemIndex());

        Host.press(Host.RIGHT_SOFT, () -> Host.inStack("confirmExit"));
        assertSame(FW.instance, MIDletBridge.getCurrentMIDlet());
        Host.press(Host.LEFT_SOFT, () -> MIDletBridge.getCurrentMIDlet() != FW.instance);
    }
}
