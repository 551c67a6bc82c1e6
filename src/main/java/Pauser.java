/**
 * Sleeps the calling thread ms milliseconds; an interrupted sleep ends silently.
 */
public class Pauser
{
    public static void pause(int ms)
    {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
        }
    }
}
