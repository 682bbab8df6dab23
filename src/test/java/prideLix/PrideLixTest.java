/*
 * These tests drive the one MIDlet that Phone starts in the headless emulator at 240x320, so they
 * share its menus, canvas and Storage, and each test first brings the display to the state it
 * needs. Menu touches use x 120 and y row * 40 + 5, which selects item row - 2 because menu rows
 * are 40 pixels high at that size.
 */
package prideLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;

/** What the MIDlet, its menus and its storage do, as MicroEmulator runs them. */
public class PrideLixTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    private static MenuScreen menu(String name) throws Exception {
        return (MenuScreen) Phone.get(Phone.midlet, name);
    }

    @Test
    public void startShowsTheMainMenuAtTheMeasuredSize() {
        // The emulator's resizable device is 240x320, and that is what startApp measured.
        assertTrue(Phone.current() instanceof MenuScreen);
        assertEquals(240, ScreenSize.width);
        assertEquals(320, ScreenSize.height);
    }

    @Test
    public void playOpensTheLevelMenuWhereOnlyOpenLevelsStart() throws Exception {
        Phone.midlet.showScreen(1);
        Phone.waitFor(menu("mainMenu"));
        menu("mainMenu").handleKey(-5);
        MenuScreen levels = menu("levelMenu");
        assertSame(levels, Phone.waitFor(levels));
        // Row 4 is item 2, Level 3, which icon 1 guards: with "0" stored it stays locked and the
        // level menu stays shown.
        Storage.write("level1", "0");
        GameCanvas.updateLevelIcon(1);
        levels.pointerPressed(120, 4 * 40 + 5);
        // waitFor gives up and returns the still-current level menu.
        assertSame(levels, Phone.waitFor(Phone.canvas));
        Storage.write("level1", "1");
        GameCanvas.updateLevelIcon(1);
        levels.pointerPressed(120, 4 * 40 + 5);
        assertSame(Phone.canvas, Phone.waitFor(Phone.canvas));
        assertEquals(2, Phone.get(Phone.canvas, "levelIndex"));
        // Row 2 is Level 1, which always starts, even while the canvas is shown.
        levels.pointerPressed(120, 2 * 40 + 5);
        assertEquals(0, Phone.get(Phone.canvas, "levelIndex"));
    }

    @Test
    public void closingSavesStorageAndANewStartReadsTheBestScoreBack() throws Exception {
        Phone.race(0);
        // destroyApp saves Storage after a step with score 5000; clearing the map and highScore
        // then makes the next race read the best score back from the record store.
        Phone.set(GameCanvas.class, "score", new Double(5000));
        Phone.step(1);
        Phone.midlet.destroyApp(true);
        Phone.set(Storage.class, "values", null);
        Phone.set(GameCanvas.class, "highScore", new Double(0));
        Phone.race(0);
        assertEquals(5000.0, ((Double) Phone.get(GameCanvas.class, "highScore")).doubleValue(), 0);
    }

    @Test
    public void bannersOpenTheirLinksAndPause() throws Exception {
        Phone.race(0);
        // Drains earlier messages so only this test's requests are checked.
        Phone.messages();
        // Each -1 then -5 pair is expected to open one banner's link, the more-games one first and
        // the store one second.
        Phone.canvas.keyPressed(-1);
        Phone.canvas.keyPressed(-5);
        assertTrue(Phone.messages().contains(UiAssets.moreGamesUrl));
        Phone.canvas.keyPressed(-1);
        Phone.canvas.keyPressed(-5);
        assertTrue(Phone.messages().contains(UiAssets.storeUrl));
        // y 10 lies in the 35-pixel top banner; tapping it is expected to open its link and leave
        // the race paused.
        Phone.canvas.pointerReleased(120, 10);
        assertTrue(Phone.messages().contains(UiAssets.moreGamesUrl));
        assertSame(Boolean.TRUE, Phone.get(GameCanvas.class, "paused"));
    }

    @Test
    public void backOpensTheInGameMenuToResumeOrLeave() throws Exception {
        // Row 2 starts Level 1.
        menu("levelMenu").pointerPressed(120, 2 * 40 + 5);
        Phone.waitFor(Phone.canvas);
        // -7 is expected to open the in-game menu.
        Phone.canvas.keyPressed(-7);
        MenuScreen gameMenu = menu("gameMenu");
        assertSame(gameMenu, Phone.waitFor(gameMenu));
        // Row 2 is Resume; the race comes back paused.
        gameMenu.pointerPressed(120, 2 * 40 + 5);
        assertSame(Phone.canvas, Phone.waitFor(Phone.canvas));
        assertSame(Boolean.TRUE, Phone.get(GameCanvas.class, "paused"));
        // The bottom-right corner holds the back icon and opens the in-game menu again.
        Phone.canvas.pointerPressed(235, 315);
        assertSame(gameMenu, Phone.waitFor(gameMenu));
        // Row 3 is Main menu.
        gameMenu.pointerPressed(120, 3 * 40 + 5);
        assertSame(menu("mainMenu"), Phone.waitFor(menu("mainMenu")));
    }

    @Test
    public void theThirdFinishedRaceAsksToRateTheGame() throws Exception {
        Phone.race(0);
        Phone.messages();
        // From "1" the next call makes 2 races, so no alert; waitFor times out on whatever is
        // shown.
        Storage.write("races", "1");
        Phone.midlet.checkRateMe();
        assertFalse(Phone.waitFor(Alert.class) instanceof Alert);
        // The third race asks; Yes opens the store link and returns to the canvas.
        Phone.midlet.checkRateMe();
        Alert alert = (Alert) Phone.waitFor(Alert.class);
        Phone.midlet.commandAction(new Command("Yes", Command.OK, 1), alert);
        assertTrue(Phone.messages().contains(UiAssets.storeUrl));
        assertSame(Phone.canvas, Phone.waitFor(Phone.canvas));
        // Setting the count to 2 makes the next call the third again; No must open nothing, so a
        // one-second wait yields no message.
        Storage.write("races", "2");
        Phone.midlet.checkRateMe();
        Phone.midlet.commandAction(new Command("No", Command.CANCEL, 1), Phone.waitFor(Alert.class));
        assertSame(Phone.canvas, Phone.waitFor(Phone.canvas));
        assertEquals("", Phone.messages());
    }
}
