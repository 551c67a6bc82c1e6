/*
 * Starts on the first main-menu row. UP wraps the selection to the last row, index 3, and DOWN
 * wraps it back to 0.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The main menu wraps round. */
public class MainMenuJobTest
{
    @Test
    public void upFromTheFirstRowWrapsToTheLastAndDownBack() throws Exception
    {
        Host.startToMenu(false);
        assertEquals(0, MenuList.getItemIndex());
        Host.press(Host.code(Canvas.UP), () -> MenuList.getItemIndex() == 3);
        Host.press(Host.code(Canvas.DOWN), () -> MenuList.getItemIndex() == 0);
    }
}
