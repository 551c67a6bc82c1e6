import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts: it shows MainCanvas and runs MainCanvas.start on a thread of its own.
 */
public class FW extends MIDlet
{
    public static FW instance = null;

    public void startApp()
    {
        instance = this;
        MidletHost.midlet = this;
        MainCanvas.instance = new MainCanvas();
        // start() draws its loading screen on these before PointerCanvas.initCanvas replaces them.
        MainCanvas.canvasImage = Image.createImage(MainCanvas.instance.getWidth(), MainCanvas.instance.getHeight());
        MainCanvas.graphics = MainCanvas.canvasImage.getGraphics();
        Display.getDisplay(this).setCurrent(MainCanvas.instance);
        new Thread(MainCanvas.instance).start();
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        notifyDestroyed();
    }
}
