/*
 * A four-frame burst: init loads the strip, createSprite cuts it into square frames, and the
 * canvas sets it active, then calls update and draw on each step. update advances one frame per
 * call and, past the last, rewinds, clears active and hides the sprite. init must run before
 * createSprite.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import prideLix.GameCanvas;
import prideLix.Hud;

/**
 * The animation played where a pickup is collected: four frames, then it stops and hides itself
 * so that the next pickup can start it again.
 */
public final class Effect {

    private GameCanvas canvas;
    private Image image;
    private Sprite sprite;
    private boolean active;

    public Effect(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void init() {
        try {
            // At 240 wide each frame is 40 square, so the strip is 160 by 40.
            this.image = Hud.scaleImage(Image.createImage("/res/items/effect.png"), 4 * (this.canvas.width / 6), this.canvas.width / 6);
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("Exception loadImage--Effect ").append(e).toString());
        }
    }

    public final void createSprite() {
        this.sprite = new Sprite(this.image, this.image.getWidth() / 4, this.image.getHeight());
    }

    public final Sprite getSprite() {
        return this.sprite;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void update() {
        // From frame 0 three calls reach frame 3 and the fourth call ends the effect.
        if (this.sprite.getFrame() < this.sprite.getFrameSequenceLength() - 1) {
            this.sprite.nextFrame();
            return;
        }
        // Rewinds to frame 0 so the next start plays from the beginning.
        this.sprite.setFrame(0);
        this.active = false;
        this.sprite.setVisible(false);
    }

    public final void draw(Graphics g) {
        this.sprite.paint(g);
    }
}
