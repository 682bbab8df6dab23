package prideLix;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The two link banners, the level menu's icons of levels 2 and 3 (frame 0 locked, 1 open) and the
 * links' addresses. No real pages are known, so the links point at this machine.
 */
public final class UiAssets {

    public static final String storeUrl = "http://localhost/store";
    public static final String moreGamesUrl = "http://localhost/moregames";
    public static Image topBarImage;
    public static Image bottomBarImage;
    public static Sprite[] levelIcons = new Sprite[2];

    static {
        try {
            topBarImage = Hud.scaleImage(Image.createImage("/res/items/score/topbar.png"), ScreenSize.width, 35);
            bottomBarImage = Hud.scaleImage(Image.createImage("/res/items/score/bottombar.png"), ScreenSize.width, 35);
            int iconSize = ScreenSize.width / 10;
            Image iconImage = Hud.scaleImage(Image.createImage("/res/items/score/level.png"), 2 * iconSize, iconSize);
            for (int i = 0; i < levelIcons.length; i++) {
                levelIcons[i] = new Sprite(iconImage, iconSize, iconSize);
            }
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("Exception loadImage--UiAssets ").append(e).toString());
        }
    }
}
