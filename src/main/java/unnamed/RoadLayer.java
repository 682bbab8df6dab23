package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import prideLix.GameCanvas;
import prideLix.Hud;

/**
 * One level's road, scrolled down and drawn twice so that it wraps with no gap.
 */
public final class RoadLayer {

    private GameCanvas canvas;
    private Image image;
    private int scrollY;

    public RoadLayer(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void init(int level) {
        try {
            this.image = Hud.scaleImage(Image.createImage(new StringBuffer().append("/res/road/road").append(level).append(".png").toString()), this.canvas.width, this.canvas.height);
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("Exception loadImage--RoadLayer ").append(e).toString());
        }
    }

    public final void reset() {
        this.scrollY = 0;
    }

    /**
     * The step grows with the level: height/40, twice that and three times that.
     */
    public final void update(int level) {
        this.scrollY = (this.scrollY + (level + 1) * this.canvas.height / 40) % this.canvas.height;
    }

    public final void draw(Graphics g) {
        g.drawImage(this.image, 0, this.scrollY, 0);
        g.drawImage(this.image, 0, this.scrollY - this.canvas.height, 0);
    }
}
