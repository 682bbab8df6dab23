package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import prideLix.GameCanvas;
import prideLix.Hud;

/**
 * The player's car. Its sheet holds nine frames side by side: 0-2 turning right, 3-5 straight and
 * 6-8 turning left.
 */
public final class PlayerCar {

    public static Image sheetImage;
    public Sprite sprite;
    public int speed;
    private GameCanvas canvas;

    public PlayerCar(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void init(int i) {
        // One steering step is width/48: 5 pixels at 240 wide.
        this.speed = this.canvas.width / 48;
        try {
            sheetImage = Hud.scaleImage(Image.createImage("/res/car/player.png"), 9 * (this.canvas.width / 8), this.canvas.height * 50 / 320);
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("Exception loadImage--PlayerCar ").append(e).toString());
        }
    }
}
