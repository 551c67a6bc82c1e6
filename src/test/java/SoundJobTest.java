/*
 * Choosing sound at start creates the player at volume 100. After the second menu item's text
 * opens, key code 42, the '*' key, must bring the volume to 0.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Sound. */
public class SoundJobTest
{
    @Test
    public void leftSoftKeyPlaysTheMusicAndStarTogglesTheVolume() throws Exception
    {
        Host.startToMenu(true);
        assertEquals(1, MainCanvas.soundChoice);
        assertNotNull(SoundPlayer.player);
        assertEquals(100, MainCanvas.volume);

        Host.press(Host.code(Canvas.DOWN), () -> MenuList.getItemIndex() == 1);
        Host.press(Host.code(Canvas.FIRE), () -> MainCanvas.textMode == 1);
        Host.press(42, () -> MainCanvas.volume == 0);
    }
}
