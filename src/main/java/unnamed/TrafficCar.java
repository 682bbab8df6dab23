package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import prideLix.GameCanvas;
import prideLix.Hud;

/**
 * A car coming down the road in its own lane: the road between its sides is split into count
 * lanes.
 */
public final class TrafficCar {

    private GameCanvas canvas;
    private int count;
    private Image image;
    private Sprite sprite;

    public TrafficCar(GameCanvas canvas, int count) {
        this.canvas = canvas;
        this.count = count;
    }

    public final void init(int i) {
        try {
            this.image = Hud.scaleImage(Image.createImage(new StringBuffer().append("/res/car/traffic").append(i).append(".png").toString()), this.canvas.width / 8, this.canvas.height * 50 / 320);
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("Exception loadImage--TrafficCar ").append(e).toString());
        }
    }

    public final void createSprite() {
        this.sprite = new Sprite(this.image);
    }

    public final Sprite getSprite() {
        return this.sprite;
    }

    /**
     * Puts car i just above the top of the road in the middle of lane i. The road's sides are
     * width/6 in from the screen's edges.
     */
    public final void reset(int i) {
        int side = this.canvas.width / 6;
        int lane = (this.canvas.width - 2 * side) / this.count;
        this.sprite.setPosition(side + i * lane + (lane - this.sprite.getWidth()) / 2, -this.sprite.getHeight());
    }

    public final void setActive(boolean active) {
        this.sprite.setVisible(active);
    }

    /**
     * The step grows with the level: height/80, twice that and three times that.
     */
    public final void update(int level) {
        this.sprite.move(0, (level + 1) * this.canvas.height / 80);
    }

    public final void draw(Graphics g) {
        if (this.sprite.isVisible()) {
            this.sprite.paint(g);
        }
    }
}
