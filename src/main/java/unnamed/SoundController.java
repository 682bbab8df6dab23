package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays /res/sound/<id>.wav in a loop. GameCanvas calls play and stop on every frame, so each does
 * nothing when the sound is already in that state. A stopped Player is closed and the next play
 * creates a new one: MicroEmulator's Player closes itself when it stops.
 */
public final class SoundController {

    private Player player;
    private boolean failed;

    public final void play(int id) {
        if (this.player != null || this.failed) {
            return;
        }
        try {
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(new StringBuffer().append("/res/sound/").append(id).append(".wav").toString()), "audio/x-wav");
            this.player.setLoopCount(-1);
            this.player.start();
        } catch (Exception e) {
            // With no audio device there is no Player; the game goes on without sound.
            this.player = null;
            this.failed = true;
            System.out.println(new StringBuffer().append("Exception play SoundController ").append(e).toString());
        }
    }

    public final void stop(int id) {
        if (this.player == null) {
            return;
        }
        try {
            this.player.stop();
            this.player.close();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception stop SoundController ").append(e).toString());
        }
        this.player = null;
    }
}
