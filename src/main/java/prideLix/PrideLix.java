/*
 * The MIDlet builds the three menus and the game canvas once, then switches the display among them
 * as menu items are chosen, with choose routing each menu's choice. The canvas comes back through
 * showScreen and returnToMenu. Storage is saved whenever the MIDlet is destroyed, including
 * through the Exit item. checkRateMe counts finished races in Storage and, on the third, shows an
 * alert whose Yes and No commands come back to commandAction.
 */
package prideLix;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class PrideLix extends MIDlet implements CommandListener {

    private GameCanvas gameCanvas;
    private MenuScreen mainMenu;
    private MenuScreen levelMenu;
    private MenuScreen gameMenu;

    protected final void startApp() {
        // startApp can run again after a pause; the canvas already existing means everything is
        // built, so nothing is rebuilt.
        if (this.gameCanvas != null) {
            return;
        }
        this.mainMenu = new MenuScreen(this, 1, new String[] {"Play", "Exit"});
        // The size comes from the full-screen main menu and must be set before GameCanvas is
        // built, since Hud and UiAssets scale their images to ScreenSize when first used.
        ScreenSize.width = this.mainMenu.getWidth();
        ScreenSize.height = this.mainMenu.getHeight();
        this.levelMenu = new MenuScreen(this, 5, new String[] {"Level 1", "Level 2", "Level 3"});
        this.gameMenu = new MenuScreen(this, 2, new String[] {"Resume", "Main menu"});
        this.gameCanvas = new GameCanvas(this);
        // Refreshes both level icons from stored progress before the level menu can be shown,
        // since choose unlocks levels by the icons' frames.
        GameCanvas.updateLevelIcon(0);
        GameCanvas.updateLevelIcon(1);
        this.showScreen(1);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        // Runs both when the platform ends the MIDlet and when Exit is chosen, so progress is
        // written either way.
        this.saveGame();
    }

    /**
     * 1 is the main menu, 5 the level menu.
     */
    public final void showScreen(int screen) {
        // Any value other than 5 shows the main menu.
        Display.getDisplay(this).setCurrent(screen == 5 ? this.levelMenu : this.mainMenu);
    }

    public final void returnToMenu() {
        Display.getDisplay(this).setCurrent(this.gameMenu);
    }

    public final void saveGame() {
        Storage.save();
    }

    /**
     * Counts the finished races; the third asks the player to rate the game.
     */
    public final void checkRateMe() {
        String stored = Storage.read("races");
        // A missing key reads as "", which counts as the first race: nothing stored gives 1, "2"
        // gives 3.
        int races = stored.length() == 0 ? 1 : Integer.parseInt(stored) + 1;
        Storage.write("races", String.valueOf(races));
        // Only exactly 3 asks, so later races keep counting (5 becomes 6) without asking again.
        if (races == 3) {
            Alert alert = new Alert("Rate me", "Do you like the game? Rate it now!", null, AlertType.CONFIRMATION);
            // FOREVER keeps the alert up until one of its commands is chosen.
            alert.setTimeout(Alert.FOREVER);
            alert.addCommand(new Command("Yes", Command.OK, 1));
            alert.addCommand(new Command("No", Command.CANCEL, 1));
            alert.setCommandListener(this);
            Display.getDisplay(this).setCurrent(alert);
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Only OK opens the store link; both commands then return to the game canvas.
        if (command.getCommandType() == Command.OK) {
            try {
                // platformRequest can throw; catching it still lets the canvas be shown below.
                this.platformRequest(UiAssets.storeUrl);
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("Exception ").append(e).toString());
            }
        }
        Display.getDisplay(this).setCurrent(this.gameCanvas);
    }

    /**
     * The item chosen on a menu: screen 1 the main menu, 5 the level menu, 2 the in-game menu.
     */
    final void choose(int screen, int item) {
        if (screen == 1) {
            if (item == 0) {
                this.showScreen(5);
            } else {
                // Saves before notifyDestroyed, since the platform does not call destroyApp after
                // it.
                this.destroyApp(true);
                this.notifyDestroyed();
            }
        } else if (screen == 5) {
            // Level 1 is always open; level i + 1 opens once its icon shows frame 1.
            if (item == 0 || UiAssets.levelIcons[item - 1].getFrame() == 1) {
                // The item index is the zero-based level passed to the canvas.
                this.gameCanvas.startLevel(item);
                Display.getDisplay(this).setCurrent(this.gameCanvas);
            }
        } else if (item == 0) {
            Display.getDisplay(this).setCurrent(this.gameCanvas);
        } else {
            this.showScreen(1);
        }
    }
}
