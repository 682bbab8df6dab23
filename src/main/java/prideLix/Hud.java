package prideLix;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The in-game icons: the pause toggle (two frames side by side, 0 paused, 1 running) and the back
 * icon, both scaled to the screen, and the image scaling every loaded image goes through.
 */
public final class Hud {

    public static Image toggleImage;
    public static Image backImage;
    public static Sprite pauseToggle;

    static {
        try {
            // At 240x320 each is 30x25, inside the 35 pixel bottom bar.
            toggleImage = scaleImage(Image.createImage("/res/items/score/toggle.png"), 2 * (ScreenSize.width / 8), ScreenSize.height * 25 / 320);
            backImage = scaleImage(Image.createImage("/res/items/score/back.png"), ScreenSize.width / 8, ScreenSize.height * 25 / 320);
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("Exception loadImage--Hud ").append(e).toString());
        }
    }

    /**
     * Returns the image resized to w x h by the nearest pixel, keeping its alpha.
     */
    public static Image scaleImage(Image source, int w, int h) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        int[] sourcePixels = new int[sourceWidth * sourceHeight];
        source.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = sourcePixels[(y * sourceHeight / h) * sourceWidth + x * sourceWidth / w];
            }
        }
        return Image.createRGBImage(pixels, w, h, true);
    }
}
