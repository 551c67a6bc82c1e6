/*
 * Checks, directly on the program's classes, the rules the key-driven tests depend on. The program
 * starts once for the class and its loop is then stopped, so each test calls the code on the JUnit
 * thread with the program's own font, canvas and resources.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, on the program's own font, canvas and resources. */
public class RulesTest
{
    @BeforeClass
    public static void startAndStopTheProgram() throws Exception
    {
        Host.startToMenu(false);
        Host.stopProgram();
    }

    @Test
    public void menuListScrollsItsWindowStopsOnTheLastItemAndConfirmsASecondTap()
    {
        int row = TextRenderer.lineHeight();
        MenuList.init();
        MenuList.setArea(0, 0, 100, row * 3);
        MenuList.addItem(MenuList.getBlankImage(), "item 0");
        MenuList.addItem(MenuList.getBlankImage(), "item 1");
        MenuList.paint();
        // The first tap on a row yields 0 from consumeSelection.
        MenuList.selectAt(10, 1);
        assertEquals(0, MenuList.consumeSelection());
        // A tap on the third row, below both items, leaves the selection on item 0.
        MenuList.selectAt(10, row * 2 + 1);
        assertEquals(0, MenuList.getItemIndex());

        for (int i = 2; i < 5; i++)
            MenuList.addItem(MenuList.getBlankImage(), "item " + i);
        MenuList.paint();
        // With five items in a three-row window, three moves reach item 3 on visible row 2, so the
        // window has scrolled by one row.
        MenuList.moveDown();
        MenuList.moveDown();
        MenuList.moveDown();
        assertEquals(3, MenuList.getItemIndex());
        assertEquals(2, MenuList.getSelectedIndex());
        // A move far past the end stops on the last item, 4.
        MenuList.moveDownBy(99);
        assertEquals(4, MenuList.getItemIndex());

        // Tapping the same row twice yields 1 once. Consuming again yields 0, and so does a fresh
        // tap or a tap after moving the selection.
        MenuList.selectAt(10, row + 1);
        assertEquals(0, MenuList.consumeSelection());
        MenuList.selectAt(10, row + 1);
        assertEquals(1, MenuList.consumeSelection());
        assertEquals(0, MenuList.consumeSelection());
        MenuList.selectAt(10, row + 1);
        assertEquals(0, MenuList.consumeSelection());
        MenuList.moveDown();
        MenuList.moveUp();
        MenuList.selectAt(10, row + 1);
        assertEquals(0, MenuList.consumeSelection());
    }

    @Test
    public void splashFramesAreScaledFromTheImageItself() throws Exception
    {
        // With alpha off, the zero pixels become opaque black. The screen is then expected to hold
        // exactly 1600 dark pixels, a 40x40 frame, half the image's size each way.
        Image black = Image.createRGBImage(new int[80 * 80], 80, 80, false);
        MainCanvas.animateSplash(black);
        assertEquals(40 * 40, Host.dark(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight));
    }

    @Test
    public void textWrapsAtSpacesCutsLongWordsAndAnImageTakesItsHeight()
    {
        int row = TextRenderer.lineHeight();
        // The area holds ten cells per row. "aaaaaa bbbbbb cccccc" breaks at both spaces into
        // three lines, and 25 letters with no space are cut into 10, 10 and 5.
        TextRenderer.setTextArea(0, 0, TextRenderer.textWidth("0123456789"), row * 3);
        assertEquals(3 * row, TextRenderer.layoutText("aaaaaa bbbbbb cccccc", 0));
        assertEquals(3 * row, TextRenderer.layoutText("abcdefghijklmnopqrstuvwxy", 0));
        TextRenderer.addImage(Image.createImage(5, 40));
        // Each '\r' ends a line, and the trailing one adds none. "[IMG 0]" counts as the
        // 40-pixel-high image.
        assertEquals(row + 40 + row, TextRenderer.layoutText("a\r[IMG 0]\rb\r", 0));
    }

    @Test
    public void scrollStaysBetweenTheTopAndTheTextsEnd()
    {
        int row = TextRenderer.lineHeight();
        TextRenderer.setTextArea(0, 0, 100, row * 3);
        // Five one-row lines in a three-row area leave 2 rows to scroll, and offsets past either
        // end are clamped.
        TextRenderer.layoutText("1\r2\r3\r4\r5\r", 0);
        TextRenderer.scrollDown(1000);
        assertEquals(2 * row, TextRenderer.getScrollOffset());
        TextRenderer.scrollUp(1000);
        assertEquals(0, TextRenderer.getScrollOffset());
        // When the text is shorter than the area, a requested offset of 7 clamps to 0.
        TextRenderer.layoutText("1\r", 7);
        assertEquals(0, TextRenderer.getScrollOffset());
    }

    @Test
    public void readLineSkipsBlankLinesAndRemapCharsGivesCyrillic()
    {
        // The first line comes back with its two Cyrillic letters remapped, then the second line,
        // and then an empty string once the lines run out.
        ResourceReader.open("lines.txt");
        assertEquals("first \u0410\u044F", ResourceReader.remapChars(ResourceReader.readLine()));
        assertEquals("second", ResourceReader.readLine());
        assertEquals("", ResourceReader.readLine());
        ResourceReader.close();
    }

    @Test
    public void scaleImageSamplesTheNearestPixel()
    {
        // Shrinking this 4x1 row to 2x1 samples columns 0 and 2, whose low bytes are 1 and 3.
        int[] pixels = {0xFF000001, 0xFF000002, 0xFF000003, 0xFF000004};
        Image scaled = ImageScaler.scaleImage(Image.createRGBImage(pixels, 4, 1, true), 2, 1);
        assertEquals(1, Host.pixel(scaled, 0, 0));
        assertEquals(3, Host.pixel(scaled, 1, 0));
    }

    @Test
    public void safeParserFallsBackToZero()
    {
        // Unparsable text, null, and an index past the end all give 0 rather than throwing.
        assertEquals(12, SafeParser.parseIntSafe("12"));
        assertEquals(0, SafeParser.parseIntSafe("x"));
        assertEquals(0, SafeParser.parseIntSafe(null));
        assertEquals('b', SafeParser.charAtSafe("ab", 1));
        assertEquals(0, SafeParser.charAtSafe("ab", 2));
        assertEquals(0, SafeParser.charAtSafe(null, 0));
    }

    @Test
    public void xorTwiceWithTheKeyRestoresTheString()
    {
        // One pass must change the text, and a second pass with the same key must restore it.
        String coded = XorCipher.xor("settings", "ab");
        assertNotEquals("settings", coded);
        assertEquals("settings", XorCipher.xor(coded, "ab"));
    }

    @Test
    public void vendorNamesComeFromThePlatform()
    {
        String[][] cases = {{"Nokia6300", "Nokia"}, {"SonyEricssonK750", "Sony Ericsson"}, {"SIE-C65", "Siemens"},
                {"Other", "Other"}};
        try {
            for (int i = 0; i < cases.length; i++) {
                System.setProperty("microedition.platform", cases[i][0]);
                assertEquals(cases[i][1], DeviceInfo.getVendor());
            }
            // With the property cleared, the vendor is empty.
            System.clearProperty("microedition.platform");
            assertEquals("", DeviceInfo.getVendor());
        } finally {
            // Clearing the property here also covers a failing case, so later tests do not see a
            // set platform.
            System.clearProperty("microedition.platform");
        }
    }
}
