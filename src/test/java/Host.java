import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts FW in MicroEmulator's headless host and presses keys as the host delivers them.
 */
class Host
{
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    interface Condition
    {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(10);
        }
    }

    static void start() throws Exception
    {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "FW"});
        waitFor("the first-run prompt", () -> MainCanvas.saveStore != null);
    }

    /** Starts, answers the first-run prompts with the soft keys and the sound question, and waits for the main menu. */
    static void startToMenu(boolean sound) throws Exception
    {
        start();
        press(LEFT_SOFT, () -> MainCanvas.okKey != 0);
        press(RIGHT_SOFT, () -> MainCanvas.cancelKey != 0);
        press(sound ? LEFT_SOFT : RIGHT_SOFT, () -> MainCanvas.soundChoice != 0);
        waitFor("the main menu", () -> "menu".equals(MainCanvas.currentScreen) && inStack("Thread.sleep"));
    }

    /** Holds the key until the program shows it has seen it, or for 150 ms when seen is null. */
    static void press(int keyCode, Condition seen) throws Exception
    {
        MainCanvas.instance.keyPressed(keyCode);
        try {
            if (seen == null)
                Thread.sleep(150);
            else
                waitFor("key " + keyCode + " to take effect", seen);
        } finally {
            MainCanvas.instance.keyReleased(keyCode);
        }
        Thread.sleep(300);
    }

    static int code(int gameAction)
    {
        return MainCanvas.instance.getKeyCode(gameAction);
    }

    /** The thread that runs the program's code: the one FW.startApp started, or one a test started. */
    static Thread programThread()
    {
        for (Thread thread : Thread.getAllStackTraces().keySet())
            for (StackTraceElement element : thread.getStackTrace())
                if (element.getClassName().equals("MainCanvas") && thread != Thread.currentThread())
                    return thread;
        return null;
    }

    static boolean inStack(String method)
    {
        Thread thread = programThread();
        if (thread == null)
            return false;
        for (StackTraceElement element : thread.getStackTrace())
            if ((element.getClassName() + "." + element.getMethodName()).endsWith(method))
                return true;
        return false;
    }

    /** Ends the program's loop (its sleep throws and run() returns) so a test can call its code itself. */
    static void stopProgram() throws Exception
    {
        Thread thread = programThread();
        thread.interrupt();
        thread.join(5000);
    }

    static int pixel(Image image, int x, int y)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** How many pixels of the canvas in the rectangle are dark, as the menus' and texts' black letters are. */
    static int dark(int x, int y, int width, int height)
    {
        int n = 0;
        for (int i = x; i < x + width; i++)
            for (int j = y; j < y + height; j++)
                if ((pixel(MainCanvas.canvasImage, i, j) & 0x808080) == 0)
                    n++;
        return n;
    }
}
