/*
 * Plays sounds through one shared Player: playSound closes the previous player, then loads a
 * resource and prepares it without starting, startPlayback starts it, stopPlayback stops it, and
 * setLoopCount takes effect only before start. Returning methods give -1 on success and 0 on
 * failure, with each exception caught.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundPlayer
{
    public static Player player = null;


    public static int playSound(String resStr, String type)
    {
        try {
            if (player != null) {
                player.close();
            }
            player = Manager.createPlayer(MidletHost.midlet.getClass().getResourceAsStream(resStr), type);
            // Realizing and prefetching here lets startPlayback begin with less delay.
            player.realize();
            player.prefetch();
        } catch (Exception e) {
            return 0;
        }

        return -1;
    }

    public static int startPlayback()
    {
        try {
            if (player == null)
                return 0;
            player.start();
        } catch (Exception e) {
            return 0;
        }

        return -1;
    }


    public static void stopPlayback()
    {
        try {
            if (player != null)
                player.stop();
        } catch (Exception e) {
        }
    }


    public static int setLoopCount(int count)
    {
        try {
            if (player != null) {
                // The Player rejects loop changes while started, so this returns 0 instead; a
                // count of 0 also fails, and -1 loops indefinitely.
                if (player.getState() == Player.STARTED)
                    return 0;
                player.setLoopCount(count);
            } else {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }

        return -1;
    }
}
