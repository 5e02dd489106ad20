/*
 * Restarts a player at end of media to loop music: a loop count of -1 loops forever, otherwise
 * each end uses up one loop and sound stops once none remain.
 */
package mobile;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

final class MediaEndListener implements PlayerListener
{
	public final void playerUpdate(Player player, String event, Object eventData)
	{
        // Any exception while restarting is ignored.
        try {
            if (!event.equals("endOfMedia")) {
                return;
            }

			if(MusicPlayer.getLoopCount() == -1) {
                player.start();
            } else {
				MusicPlayer.decrementLoops();
				if(MusicPlayer.getLoopCount() <= 0)
                {
					GameCanvas.stopSound();
                    return;
                }

                player.start();
            }
        } catch (Exception e) {
        }
    }
}
