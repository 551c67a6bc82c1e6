import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws text onto MainCanvas.graphics in a bitmap font, lays out and scrolls the text area, and
 * turns the picture for landscape. The font NAME is NAME.png, one row of equal cells with white
 * glyphs on a transparent ground, and NAME.txt, whose first line holds the cells' characters in
 * order, in cp1251 like the texts.
 */
public class TextRenderer
{
    private static String fontChars;
    private static int[] fontPixels;
    private static int fontWidth;
    private static int cellWidth;
    private static int cellHeight;
    private static int fontScale = 1;
    private static int color = 0xFFFFFFFF;
    // The font tinted in color and scaled by fontScale; null until drawText needs it.
    private static Image glyphs;

    private static int areaX;
    private static int areaY;
    private static int areaWidth;
    private static int areaHeight;
    private static Vector lines = new Vector();
    private static Vector images = new Vector();
    private static int textHeight;
    private static int scrollOffset;

    private static int rotation = Sprite.TRANS_NONE;
    private static Image screenImage;
    private static Graphics screenGraphics;


    public static void loadFont(String name)
    {
        try {
            Image font = Image.createImage("/" + name + ".png");
            ResourceReader.open(name + ".txt");
            fontChars = ResourceReader.remapChars(ResourceReader.readLine());
            ResourceReader.close();
            fontWidth = font.getWidth();
            cellWidth = fontWidth / fontChars.length();
            cellHeight = font.getHeight();
            fontPixels = new int[fontWidth * cellHeight];
            font.getRGB(fontPixels, 0, fontWidth, 0, 0, fontWidth, cellHeight);
            glyphs = null;
        } catch (Exception e) {
        }
    }


    public static void setFontScale(int scale)
    {
        fontScale = scale;
        glyphs = null;
    }


    public static void setFontStyle(int style)
    {
        // 0, the plain face, is the only style.
    }


    public static void setColor(int alpha, int red, int green, int blue)
    {
        int argb = (alpha << 24) | (red << 16) | (green << 8) | blue;
        if (argb != color) {
            color = argb;
            glyphs = null;
        }
    }


    public static void setColor(int rgb)
    {
        setColor(255, (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
    }


    public static int lineHeight()
    {
        return cellHeight * fontScale;
    }


    public static int textWidth(String text)
    {
        return text.length() * cellWidth * fontScale;
    }


    public static void drawText(String text, int x, int y)
    {
        if (glyphs == null) {
            // Each glyph keeps its shape in alpha and takes the colour.
            int[] tinted = new int[fontPixels.length];
            int alpha = color >>> 24;
            for (int i = 0; i < tinted.length; i++)
                tinted[i] = (((fontPixels[i] >>> 24) * alpha / 255) << 24) | (color & 0xFFFFFF);
            glyphs = Image.createRGBImage(tinted, fontWidth, cellHeight, true);
            if (fontScale != 1)
                glyphs = ImageScaler.scaleImage(glyphs, fontWidth * fontScale, cellHeight * fontScale);
        }

        int width = cellWidth * fontScale;
        for (int i = 0; i < text.length(); i++) {
            // A character the font lacks leaves its cell blank.
            int cell = fontChars.indexOf(text.charAt(i));
            if (cell >= 0)
                MainCanvas.graphics.drawRegion(glyphs, cell * width, 0, width, lineHeight(), Sprite.TRANS_NONE,
                        x + i * width, y, Graphics.LEFT | Graphics.TOP);
        }
    }


    public static void addImage(Image image)
    {
        images.addElement(image);
    }


    public static void setTextArea(int x, int y, int width, int height)
    {
        areaX = x;
        areaY = y;
        areaWidth = width;
        areaHeight = height;
    }


    /**
     * Breaks text into lines at each '\r' and wraps them at spaces to the area's width; returns the
     * height of the whole text in pixels.
     */
    public static int layoutText(String text, int scroll)
    {
        lines.removeAllElements();
        textHeight = 0;
        int start = 0;
        int end;
        while ((end = text.indexOf('\r', start)) >= 0) {
            addLine(text.substring(start, end));
            start = end + 1;
        }
        if (start < text.length())
            addLine(text.substring(start));

        setScroll(scroll);
        return textHeight;
    }


    private static void addLine(String line)
    {
        Image image = imageOf(line);
        if (image != null) {
            lines.addElement(image);
            textHeight += image.getHeight();
            return;
        }
        int fit = areaWidth / (cellWidth * fontScale);
        if (fit < 1)
            fit = 1;
        while (line.length() > fit) {
            // Breaks at the last space that leaves a line which fits; a longer word is cut.
            int space = line.lastIndexOf(' ', fit);
            if (space > 0) {
                lines.addElement(line.substring(0, space));
                line = line.substring(space + 1);
            } else {
                lines.addElement(line.substring(0, fit));
                line = line.substring(fit);
            }
            textHeight += lineHeight();
        }
        lines.addElement(line);
        textHeight += lineHeight();
    }


    /**
     * "[IMG n]" stands for the n-th image given to addImage; any other line is text.
     */
    private static Image imageOf(String line)
    {
        if (line.startsWith("[IMG ") && line.endsWith("]")) {
            int n = SafeParser.parseIntSafe(line.substring(5, line.length() - 1));
            if (n >= 0 && n < images.size())
                return (Image) images.elementAt(n);
        }
        return null;
    }


    public static void drawTextArea()
    {
        Graphics g = MainCanvas.graphics;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip(areaX, areaY, areaWidth, areaHeight);

        int y = areaY - scrollOffset;
        for (int i = 0; i < lines.size() && y < areaY + areaHeight; i++) {
            // A line is a String, or the Image an "[IMG n]" line stands for.
            Object line = lines.elementAt(i);
            int height = (line instanceof Image) ? ((Image) line).getHeight() : lineHeight();
            if (y + height > areaY) {
                if (line instanceof Image)
                    g.drawImage((Image) line, areaX, y, Graphics.LEFT | Graphics.TOP);
                else
                    drawText((String) line, areaX, y);
            }
            y += height;
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }


    public static void scrollDown(int px)
    {
        setScroll(scrollOffset + px);
    }


    public static void scrollUp(int px)
    {
        setScroll(scrollOffset - px);
    }


    /**
     * Keeps the offset between 0 and the text's height less the area's height.
     */
    public static void setScroll(int px)
    {
        scrollOffset = px;
        if (scrollOffset > textHeight - areaHeight)
            scrollOffset = textHeight - areaHeight;
        if (scrollOffset < 0)
            scrollOffset = 0;
    }


    public static int getScrollOffset()
    {
        return scrollOffset;
    }


    /**
     * With a turning transform (Sprite.TRANS_ROT90) drawing goes to a buffer with width and height
     * swapped, which flush turns onto the screen; TRANS_NONE draws on the screen's image again.
     */
    public static void setRotation(int transform)
    {
        if (rotation == Sprite.TRANS_NONE) {
            screenImage = MainCanvas.canvasImage;
            screenGraphics = MainCanvas.graphics;
        }
        rotation = transform;
        if (transform == Sprite.TRANS_NONE) {
            MainCanvas.canvasImage = screenImage;
            MainCanvas.graphics = screenGraphics;
        } else {
            MainCanvas.canvasImage = Image.createImage(screenImage.getHeight(), screenImage.getWidth());
            MainCanvas.graphics = MainCanvas.canvasImage.getGraphics();
        }
    }


    public static void flush()
    {
        Image buffer = MainCanvas.canvasImage;
        screenGraphics.drawRegion(buffer, 0, 0, buffer.getWidth(), buffer.getHeight(), rotation, 0, 0,
                Graphics.LEFT | Graphics.TOP);
        // MainCanvas.paint shows canvasImage: the screen's image while it repaints.
        MainCanvas.canvasImage = screenImage;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();
        MainCanvas.canvasImage = buffer;
    }
}
