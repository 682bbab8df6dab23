/*
 * A two-frame pickup sprite: init loads and scales the image, createSprite cuts it, and the canvas
 * places, moves, shows or hides it and calls update to animate. Sprite visibility is its only
 * active state: setActive shows or hides it, and draw paints only while it is visible.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import prideLix.GameCanvas;
import prideLix.Hud;

/**
 * A pickup falling down the road, animated over two frames.
 */
public final class Hazard {

    private GameCanvas canvas;
    private Image image;
    private Sprite sprite;

    public Hazard(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void init() {
        try {
            // At 240x320 the strip is 40 by 20, giving two 20 by 20 frames.
            this.image = Hud.scaleImage(Image.createImage("/res/items/pickup.png"), 2 * (this.canvas.width / 12), this.canvas.height / 16);
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("Exception loadImage--Hazard ").append(e).toString());
        }
    }

    public final void createSprite() {
        this.sprite = new Sprite(this.image, this.image.getWidth() / 2, this.image.getHeight());
    }

    public final Sprite getSprite() {
        return this.sprite;
    }

    public final void setActive(boolean active) {
        this.sprite.setVisible(active);
    }

    public final void place(int x, int y) {
        this.sprite.setPosition(x, y);
    }

    public final void move(int dx, int dy) {
        this.sprite.move(dx, dy);
    }

    public final void update() {
        // nextFrame wraps from the last frame to the first, so the two frames alternate.
        this.sprite.nextFrame();
    }

    public final void draw(Graphics g) {
        if (this.sprite.isVisible()) {
            this.sprite.paint(g);
        }
    }
}
