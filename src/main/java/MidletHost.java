import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * The running MIDlet and the canvas it shows, for the classes that need either.
 */
public class MidletHost
{
    public static MIDlet midlet = null;
    public static Canvas canvas = null;
}
