/*
 * A full-screen menu: paint draws the items as rows one eighth of the screen high, starting at the
 * third row, and fills the chosen row in yellow. Keys and touches both end in handleKey, which
 * wraps the selection or passes the screen number and selected index to PrideLix.choose, which
 * decides what to show next.
 */
package prideLix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * One menu's items, the chosen one highlighted. The level menu (screen 5) also shows the icons of
 * levels 2 and 3.
 */
public final class MenuScreen extends Canvas {

    private PrideLix midlet;
    private int screen;
    private String[] items;
    /**
     * Index into items; it starts at 0 and stays in range because every move wraps modulo
     * items.length.
     */
    private int selected;

    MenuScreen(PrideLix midlet, int screen, String[] items) {
        setFullScreenMode(true);
        this.midlet = midlet;
        this.screen = screen;
        this.items = items;
    }

    protected final void paint(Graphics g) {
        int w = this.getWidth();
        int itemHeight = this.getHeight() / 8;
        g.setColor(25, 25, 25);
        g.fillRect(0, 0, w, this.getHeight());
        for (int i = 0; i < this.items.length; i++) {
            // At 320 high a row is 40 pixels, so item 0 is drawn at y 80 and item 1 at y 120.
            int y = (i + 2) * itemHeight;
            if (i == this.selected) {
                g.setColor(255, 255, 0);
                g.fillRect(w / 8, y, w * 3 / 4, itemHeight - 4);
                g.setColor(0, 0, 0);
            } else {
                g.setColor(255, 255, 255);
            }
            g.drawString(this.items[i], w / 2, y + 4, Graphics.HCENTER | Graphics.TOP);
            // Item 0 (level 1) has no icon, so item i uses icon i - 1.
            if (this.screen == 5 && i > 0) {
                UiAssets.levelIcons[i - 1].setPosition(w * 7 / 8 + 2, y);
                UiAssets.levelIcons[i - 1].paint(g);
            }
        }
    }

    public final void handleKey(int keyCode) {
        if (keyCode == -1) {
            // Moving back wraps: with 3 items, 0 becomes (0 + 3 - 1) % 3 = 2.
            this.selected = (this.selected + this.items.length - 1) % this.items.length;
        } else if (keyCode == -2) {
            this.selected = (this.selected + 1) % this.items.length;
        } else if (keyCode == -5) {
            this.midlet.choose(this.screen, this.selected);
        }
        // Repaints after every key, even one it ignores.
        this.repaint();
    }

    protected final void keyPressed(int keyCode) {
        this.handleKey(keyCode);
    }

    protected final void pointerPressed(int x, int y) {
        // Inverts paint's row layout: at 320 high, y 165 gives 165 / 40 - 2 = item 2; touches
        // above the first row or below the last are ignored.
        int item = y / (this.getHeight() / 8) - 2;
        if (item >= 0 && item < this.items.length) {
            this.selected = item;
            // Goes through the select-key path, so a touch chooses exactly as a key would.
            this.handleKey(-5);
        }
    }
}
