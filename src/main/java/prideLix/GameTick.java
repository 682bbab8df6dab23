package prideLix;

import java.util.TimerTask;

/**
 * Repaints the game every time the timer fires; GameCanvas.paint advances the game one step.
 */
final class GameTick extends TimerTask {

    private GameCanvas canvas;

    GameTick(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        this.canvas.repaint();
    }
}
