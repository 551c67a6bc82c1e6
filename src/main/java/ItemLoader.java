/**
 * Hands a link's target to the device; a target the device refuses changes nothing.
 */
public class ItemLoader
{
    public static void open(String target)
    {
        try {
            MidletHost.midlet.platformRequest(target);
        } catch (Exception e) {
        }
    }
}
