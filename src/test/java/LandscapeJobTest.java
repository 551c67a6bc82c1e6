/*
 * Key code 48, the '0' key, swaps the canvas image for a buffer with width and height exchanged,
 * and turned checks that the screen shows it rotated. LEFT must then still move the menu. A second
 * '0' brings back the original image and screen width.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Landscape. */
public class LandscapeJobTest
{
    /** Whether the screen shows the buffer turned by 90 degrees clockwise. */
    static boolean turned(Image screen, Image buffer)
    {
        // Every third pixel each way is checked: buffer pixel (x, y) must appear on the screen at
        // (height-1-y, x).
        for (int x = 0; x < buffer.getWidth(); x += 3)
            for (int y = 0; y < buffer.getHeight(); y += 3)
                if (Host.pixel(buffer, x, y) != Host.pixel(screen, buffer.getHeight() - 1 - y, x))
                    return false;
        return true;
    }

    @Test
    public void zeroTurnsTheMenuAndTheKeysFollow() throws Exception
    {
        Host.startToMenu(false);
        final Image screen = MainCanvas.canvasImage;
        Host.press(48, () -> MainCanvas.canvasImage != screen);
        assertEquals(screen.getHeight(), MainCanvas.canvasImage.getWidth());
        assertEquals(screen.getWidth(), MainCanvas.canvasImage.getHeight());
        Host.waitFor("the turned menu on the screen", () -> turned(screen, MainCanvas.canvasImage));

        Host.press(Host.code(Canvas.LEFT), () -> MenuList.getItemIndex() == 1);
        Host.press(48, () -> MainCanvas.canvasImage == screen);
        assertEquals(screen.getWidth(), MainCanvas.screenWidth);
    }
}
