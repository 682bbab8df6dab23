package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays /res/sound/<id>.wav in a loop. Its Player is created once; play and stop do nothing when
 * the sound is already in that state, as GameCanvas calls them on every frame.
 */
public final class SoundController {

    private Player player;
    private boolean created;

    public final void play(int id) {
        try {
            if (!this.created) {
                this.created = true;
                this.player = Manager.createPlayer(this.getClass().getResourceAsStream(new StringBuffer().append("/res/sound/").append(id).append(".wav").toString()), "audio/x-wav");
                this.player.setLoopCount(-1);
            }
            if (this.player != null && this.player.getState() != Player.STARTED) {
                this.player.start();
            }
        } catch (Exception e) {
            // With no audio device the Player cannot start; the game goes on without sound.
            this.player = null;
            System.out.println(new StringBuffer().append("Exception play SoundController ").append(e).toString());
        }
    }

    public final void stop(int id) {
        try {
            if (this.player != null && this.player.getState() == Player.STARTED) {
                this.player.stop();
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception stop SoundController ").append(e).toString());
        }
    }
}
