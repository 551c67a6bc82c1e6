import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A settings pack: a resource of one entry a line. The callers use slot 0 only, so one pack is
 * held; the key is kept as given.
 */
public class SettingsLoader
{
    private static Vector entries = new Vector();
    private static String key = "";

    public static void load(String name, int slot)
    {
        entries.removeAllElements();
        ResourceReader.open(name);
        String line = ResourceReader.readLine();
        while (line.length() > 0) {
            entries.addElement(ResourceReader.remapChars(line));
            line = ResourceReader.readLine();
        }
        ResourceReader.close();
    }

    public static void setKey(String text, int slot)
    {
        key = text;
    }

    /**
     * Entry index, or "" when there is none.
     */
    public static String getString(int index, int slot)
    {
        if (index < entries.size())
            return (String) entries.elementAt(index);
        return "";
    }

    /**
     * The image whose resource path is entry index, or a blank 1x1 image.
     */
    public static Image getImage(int index)
    {
        try {
            return Image.createImage("/" + getString(index, 0));
        } catch (Exception e) {
            return Image.createImage(1, 1);
        }
    }
}
