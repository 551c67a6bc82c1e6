/*
 * Taps the menu through PointerCanvas pointer events and checks that one touch only selects a row,
 * and only a second tap on the selected row opens the text view.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Touch. */
public class TouchJobTest
{
    static void tap(int x, int y, Host.Condition seen) throws Exception
    {
        PointerCanvas canvas = (PointerCanvas) MainCanvas.instance;
        canvas.pointerPressed(x, y);
        try {
            Host.waitFor("the tap", seen);
        } finally {
            // Released in finally so a timed-out wait does not leave the pointer held.
            canvas.pointerReleased(x, y);
        }
        Thread.sleep(300);
    }

    @Test
    public void aSecondTapOnTheSameRowOpensIt() throws Exception
    {
        Host.startToMenu(false);
        // With screenHeight 200 and lineHeight 20, row1 is 100 - 40 + 30 = 90 and row2 is 110.
        int row1 = MainCanvas.screenHeight / 2 - TextRenderer.lineHeight() * 2 + TextRenderer.lineHeight() * 3 / 2;
        // a touch held over several polls is one tap: it selects row 2 and does not open it
        int row2 = row1 + TextRenderer.lineHeight();
        PointerCanvas canvas = (PointerCanvas) MainCanvas.instance;
        canvas.pointerPressed(50, row2);
        Thread.sleep(600);
        canvas.pointerReleased(50, row2);
        assertEquals(2, MenuList.getSelectedIndex());
        assertEquals(0, MainCanvas.textMode);
        tap(50, row1, () -> MenuList.getSelectedIndex() == 1);
        assertEquals(0, MainCanvas.textMode);
        tap(50, row1, () -> MainCanvas.textMode == 1);
    }
}
