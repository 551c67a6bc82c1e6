/**
 * The volume of SoundPlayer's player, the only one, which callers name 0.
 */
public class VolumeControl
{
    /**
     * Sets the level, 0 to 100; returns -1 when set and 0 when there is no player or control.
     */
    public static int setVolume(int player, int level)
    {
        try {
            javax.microedition.media.control.VolumeControl control =
                    (javax.microedition.media.control.VolumeControl) SoundPlayer.player.getControl("VolumeControl");
            control.setLevel(level);
        } catch (Exception e) {
            return 0;
        }

        return -1;
    }
}
