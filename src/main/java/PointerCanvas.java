/*
 * Records touch input into static fields for polling and sets up the shared drawing surface.
 * initCanvas creates the single canvas, a mutable image of its size with that image's Graphics as
 * MainCanvas.canvasImage and MainCanvas.graphics, registers it as MidletHost.canvas and shows it.
 * The pointer callbacks store the press, release and drag positions; pressed is latched by a press
 * and cleared by release or by isPressed. initCanvas must run before MenuList.init, which reads
 * the canvas size and image.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

class PointerCanvas extends MainCanvas implements Runnable
{
    public static int pressX;
    public static int pressY;
    public static int releaseX;
    public static int releaseY;
    public static int dragX;
    public static int dragY;
    public static int hasPointer;
    public static int hasPointerMotion;
    public static int pressed;

    PointerCanvas()
    {
        // Flags are 1 when the device reports pointer or drag events, else 0.
        hasPointer = 0;
        hasPointerMotion = 0;

        if (hasPointerEvents())
            hasPointer = 1;

        if (hasPointerMotionEvents())
            hasPointerMotion = 1;
    }

    public static void initCanvas()
    {
        instance = new PointerCanvas();
        releaseY = 0;
        releaseX = 0;
        pressY = 0;
        pressX = 0;
        // Sized from the new canvas, so the instance must be created first.
        canvasImage = Image.createImage(instance.getWidth(), instance.getHeight());
        graphics = canvasImage.getGraphics();

        MidletHost.canvas = instance;

        Display.getDisplay(MidletHost.midlet).setCurrent(instance);
    }


    public static int getPressX()
    {
        return pressX;
    }

    public static int getPressY()
    {
        return pressY;
    }

    /**
     * Reading a press takes it, so a touch held over several polls counts as one tap.
     */
    public static int isPressed()
    {
        int r = pressed;
        pressed = 0;
        return r;
    }

    protected void pointerPressed(int x, int y)
    {
        pressX = x;
        pressY = y;
        // Stays 1 until release or until isPressed reads it; dragging updates only dragX and dragY.
        pressed = 1;
    }



    protected void pointerReleased(int x, int y)
    {
        releaseX = x;
        releaseY = y;
        // A tap pressed and released between two isPressed polls is never seen.
        pressed = 0;
    }

    protected void pointerDragged(int x, int y)
    {
        dragX = x;
        dragY = y;
    }

}
