/*
 * Keeps one menu as static state and draws it onto the shared canvas image: init sets up empty
 * lists and a full-canvas area, addItem appends icon and label rows, and paint restores the saved
 * background, draws the highlight, icons and labels, and records the selected row for scrolling.
 * Call updateHighlight repeatedly after paint to slide an over-long selected label back and forth,
 * pausing three seconds at each end. moveUp, moveDown and selectAt move the selection, and
 * consumeSelection reports a second tap on the same row. MainCanvas.canvasImage and
 * MidletHost.canvas must exist before init, since setArea copies from the one and reads the size
 * of the other.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuList {

    private static Vector labels;
    private static Vector images;
    private static Vector hints;

    private static int maxImageHeight;
    private static int maxImageWidth;

    private static Image blankImage;
    private static Image highlightImage;

    private static int selectedIndex;
    private static int topIndex;
    private static int lastIndex;
    private static int pendingIndex;

    private static int originX;
    private static int originY;

    private static int areaHeight;
    private static int areaWidth;

    private static int padding;
    private static int itemHeight;
    private static int visibleCount;

    private static int normalColor;
    private static int highlightColor;

    private static int textX;
    private static int textY;

    private static Image bufferImage;
    private static int centerText;

    private static Image highlightStart;
    private static Image highlightEnd;
    private static Image highlightBody;

    private static String selectedText;

    private static int scrollOffset;
    private static int scrollRange;
    private static int scrollStep;
    private static int lastTick;
    private static boolean scrolling;


    public static void init()
    {
        labels = new Vector();
        images = new Vector();
        hints  = new Vector();
        maxImageHeight = 0;
        maxImageWidth = 0;
        selectedIndex = 0;
        topIndex = 0;
        // Pixels of space before the icon column, between icons and text, and in the centering and
        // scroll-range sums.
        padding = 3;
        // -1 in pendingIndex means no tap to pair with, so the next tap only selects and does not
        // confirm.
        lastIndex = -1;
        pendingIndex = -1;
        normalColor = 0;
        highlightColor = 0;
        centerText = 0;
        setArea(0, 0,
                MidletHost.canvas.getWidth(), MidletHost.canvas.getHeight());
        // Starts at one text line and only grows, as addItemWithHint raises it to the tallest
        // icon.
        itemHeight = TextRenderer.lineHeight();

        // One-pixel transparent image
        int[] px = new int[1];
        Image tiny = Image.createRGBImage(px, 1, 1, true);
        // These placeholders share one image until setHighlightImage or a later setArea replaces
        // them.
        blankImage = tiny;
        highlightImage = tiny;
        bufferImage = tiny;
    }


    public static void setArea(int x, int y, int width, int height)
    {
        originX = x;
        originY = y;
        areaHeight = height;
        areaWidth = width;

        // Snapshots the canvas under the menu area at call time, which paintBuffer puts back
        // before each repaint; drawing at negative origin shifts the area's corner to (0,0), so an
        // area at (10,20) draws the canvas at (-10,-20).
        bufferImage = Image.createImage(areaWidth, areaHeight);
        Graphics g = bufferImage.getGraphics();
        g.drawImage(MainCanvas.canvasImage, -originX, -originY, Graphics.LEFT | Graphics.TOP);
    }


    public static void addItem(Image icon, String text)
    {
        addItemWithHint(icon, text, "");
    }


    public static void addItemWithHint(Image icon, String text, String hint)
    {
        // The icon must not be null, since its size is read below.
        images.addElement(icon);
        hints.addElement(hint);

        if (maxImageWidth < icon.getWidth())
            maxImageWidth = icon.getWidth();

        // Rows grow to fit the tallest icon, so later paints space every row by that height.
        if (icon.getHeight() > itemHeight)
            itemHeight = icon.getHeight();
        if (icon.getHeight() > maxImageHeight)
            maxImageHeight = icon.getHeight();

        labels.addElement(text);
    }


    public static Image getBlankImage()
    {
        return blankImage;
    }


    public static void setHighlightImage(Image highlight)
    {
        highlightImage = highlight;
    }


    public static void setColors(int normal, int highlight)
    {
        normalColor = normal;
        highlightColor = highlight;
    }


    public static void paint()
    {
        int row;
        int textYOffset;
        int iconYOffset;
        int textXOffset = 0;
        int xPos = padding;

        // Centers the text line in a row: a 20-pixel row with a 14-pixel line gives 3.
        textYOffset = (itemHeight - TextRenderer.lineHeight()) / 2;

        // The text column starts after the padding, plus the widest icon and more padding when any
        // icon has width: padding 3 and a 16-pixel icon give 22.
        if (maxImageWidth != 0)
            xPos += (maxImageWidth + padding);

        // Rows that fit the area, capped at the item count: a 100-pixel area with 20-pixel rows
        // shows 5.
        visibleCount = areaHeight / itemHeight;
        if (labels.size() < visibleCount)
            visibleCount = labels.size();

        paintBuffer();

        // selectedIndex is the on-screen row, not the item index, so the highlight sits at row
        // offset from originY.
        drawImage(highlightImage, originX, originY + selectedIndex * itemHeight);

        iconYOffset = (itemHeight - maxImageHeight) / 2;
        for (row = 0; row < visibleCount; row++) {

            drawImage((Image) images.elementAt(row + topIndex), textXOffset + originX + padding,
                    originY + row * itemHeight + iconYOffset);

            if (row == selectedIndex) {
                TextRenderer.setColor(highlightColor);
                selectedText = (String) labels.elementAt(row + topIndex);

                // setup backup images for scrolling highlight effect.
                highlightStart = createClippedImage(originX, originY + selectedIndex * itemHeight,
                        ((Image) images.elementAt(row + topIndex)).getWidth() + padding + padding,
                        highlightImage.getHeight());
                highlightEnd = createClippedImage(originX + areaWidth - 4, originY + selectedIndex * itemHeight,
                        4, highlightImage.getHeight());
                highlightBody = createClippedImage(originX, originY + selectedIndex * itemHeight,
                        areaWidth, highlightImage.getHeight());

                // setup scroll range, direction and start time.
                scrollStep = -1;
                // Pixels the label overflows its room: text 200, area 176, icon 16, padding 3
                // gives 200-176+16+6+10 = 56; only a positive value makes updateHighlight scroll.
                scrollRange = TextRenderer.textWidth(selectedText) - areaWidth + maxImageWidth + padding + padding + 10;
                lastTick = (int) System.currentTimeMillis();

                textY = originY + selectedIndex * itemHeight + textYOffset;
                scrollOffset = 0;
                textX = textXOffset + originX + xPos + 2;
                // Here true means paused: the text holds still until three seconds after lastTick.
                scrolling = true;
            } else {
                TextRenderer.setColor(normalColor);
            }

            if (centerText != 0) {
                final String currentText = ((String) labels.elementAt(row + topIndex)).trim();

                final int textWidth = ((Image) images.elementAt(row + topIndex)).getWidth()
                        + TextRenderer.textWidth(currentText)
                        + padding;

                // Centers icon plus text in the area and never goes left of it: area 176, icon 16,
                // text 100 and padding 3 give (176-119)/2 = 28.
                textXOffset = (areaWidth - textWidth) / 2;
                if (textXOffset < 0)
                    textXOffset = 0;
            }

            TextRenderer.drawText((String) labels.elementAt(row + topIndex),
                    textXOffset + originX + xPos, originY + row * itemHeight + textYOffset);
        }
    }


    private static void drawImage(Image image, int x, int y)
    {
        try {
            // Exceptions are swallowed, so a null image is simply not drawn.
            MainCanvas.graphics.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
        } catch (Exception e) {
        }
    }

    private static Image createClippedImage(int x, int y, int width, int height)
    {
        // Copies a width-by-height block of the canvas image starting at (x,y); width and height
        // must be positive for Image.createImage.
        Image result = Image.createImage(width, height);
        Graphics g = result.getGraphics();
        g.drawImage(MainCanvas.canvasImage, -x, -y, Graphics.LEFT | Graphics.TOP);
        return result;
    }


    public static void updateHighlight()
    {
        // Runs one step per call while the selected label overflows and the pause is over.
        if (scrollRange > 0 && !scrolling) {

            drawImage(highlightBody, originX, originY + selectedIndex * itemHeight);

            TextRenderer.setColor(highlightColor);
            TextRenderer.drawText(selectedText, textX + scrollOffset, textY);
            TextRenderer.setColor(normalColor);

            drawImage(highlightStart, originX, originY + (selectedIndex) * itemHeight);
            drawImage(highlightEnd, originX + areaWidth - 4, originY + (selectedIndex) * itemHeight);

            // With range 56, the offset walks from 0 to -56 one pixel per call, pauses, reverses,
            // and walks back to 0.
            scrollOffset += scrollStep;

            // Reaching either end pauses again and flips direction.
            if (scrollOffset == 0 || -scrollOffset == scrollRange) {
                scrolling = true;
                scrollStep = -scrollStep;
                lastTick = (int) System.currentTimeMillis();
            }

            // Repaints only the selected row and flushes it now, so each step shows before the
            // next call.
            MainCanvas.instance.repaint(originX, originY + selectedIndex * itemHeight, areaWidth, highlightImage.getHeight());
            MainCanvas.instance.serviceRepaints();
        }

        // Subtracting the two truncated int times gives the right gap even when the millisecond
        // count wraps.
        if ((scrolling) && ((int) System.currentTimeMillis() - lastTick > 3000)) {
            scrolling = false;
        }
    }


    public static void paintBuffer()
    {
        drawImage(bufferImage, originX, originY);
    }


    public static void moveUp()
    {
        // Any key move cancels a pending tap, so the next tap selects without confirming.
        pendingIndex = -1;

        if (selectedIndex > 0)
            selectedIndex--;
        else if (topIndex > 0) {
            topIndex--;
        }
    }


    public static void moveDown() {
        pendingIndex = -1;

        // Stops at the last item; visibleCount comes from the last paint, so before any paint it
        // is 0 and each move shifts topIndex instead of the highlight.
        if ((topIndex + selectedIndex) < (labels.size() - 1)) {
            if (selectedIndex < visibleCount - 1)
                selectedIndex++;
            else {
                topIndex++;
            }
        }
    }


    public static int getItemIndex()
    {
        // Absolute item index: on-screen row plus the first visible item.
        return selectedIndex + topIndex;
    }


    public static int getSelectedIndex()
    {
        return selectedIndex;
    }


    public static void moveDownBy(int n)
    {
        // Starts from the first item and steps down, so the result is item n clamped to the last
        // item: with 10 items and 5 rows, n = 7 leaves row 4 and topIndex 3.
        selectedIndex = 0;
        topIndex = 0;

        for (int i = 0; i < n; i++)
            moveDown();
    }


    public static void selectAt(int x, int y)
    {
        // Taps below the last visible row select nothing.
        if (x >= originX && x <= originX + areaWidth && y >= originY && y < originY + visibleCount * itemHeight) {
            // Keeps the previous tap's row so consumeSelection can compare the two.
            lastIndex = pendingIndex;
            // Row under the tap: originY 20, itemHeight 20 and y 65 give row 2; topIndex is not
            // added.
            pendingIndex = (y - originY) / itemHeight;
            selectedIndex = pendingIndex;
        }
    }


    public static int consumeSelection()
    {
        // Returns 1 only when the last two taps hit the same row with no key move between; it then
        // clears the pending tap so a third tap starts over, and otherwise leaves state alone, so
        // a single tap keeps returning 0.
        int r = (pendingIndex == -1 || lastIndex != pendingIndex) ? 0 : 1;
        if (r == 1)
            pendingIndex = -1;
        return r;
    }
}
