/*
 * These tests step a race by painting the canvas directly while a menu is shown, reading and
 * setting its fields by reflection through Phone. All numbers assume 240x320: a steering step is 5
 * pixels, traffic falls 4 pixels per step at level 0, the health unit is 320 / 40 = 8, and the
 * bottom bar starts at y 285. Each test begins a fresh level 0 race, so it depends on no earlier
 * test.
 */
package prideLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Effect;
import unnamed.Hazard;
import unnamed.PlayerCar;
import unnamed.RoadLayer;
import unnamed.TrafficCar;

/** What a race does, stepped through GameCanvas as the MIDlet built it. */
public class RaceTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    private static Sprite car() throws Exception {
        // Level 0 uses the first element of each of the canvas's arrays.
        return ((PlayerCar[]) Phone.get(Phone.canvas, "playerCars"))[0].sprite;
    }

    private static TrafficCar[] traffic() throws Exception {
        return (TrafficCar[]) Phone.get(Phone.canvas, "trafficCars");
    }

    private static Hazard pickup() throws Exception {
        return ((Hazard[]) Phone.get(Phone.canvas, "hazards"))[0];
    }

    private static int roadY() throws Exception {
        // The level 0 road's scroll offset, which changes only while the race runs.
        return ((Integer) Phone.get(((RoadLayer[]) Phone.get(Phone.canvas, "roadLayers"))[0], "scrollY")).intValue();
    }

    private static int health() throws Exception {
        return ((Integer) Phone.get(Phone.canvas, "health")).intValue();
    }

    private static double score() throws Exception {
        return ((Double) Phone.get(GameCanvas.class, "score")).doubleValue();
    }

    @Test
    public void theRoadScrollsWhileTrafficAndPickupsComeDown() throws Exception {
        Phone.race(0);
        // Health this high keeps collisions over the next hundred steps from ending the race, and
        // a Random that always returns 60 makes spawn positions fixed.
        Phone.set(Phone.canvas, "health", new Integer(10000));
        Phone.set(Phone.canvas, "random", new Random() {
            public int nextInt(int bound) {
                return 60;
            }
        });
        int road = roadY();
        // The first traffic car is still hidden after 28 steps and appears on the 29th.
        Phone.step(28);
        assertNotEquals(road, roadY());
        assertFalse(traffic()[0].getSprite().isVisible());
        Phone.step(1);
        Sprite first = traffic()[0].getSprite();
        assertTrue(first.isVisible());
        int y = first.getY();
        Phone.step(1);
        // Level 0 traffic falls (0 + 1) * 320 / 80 = 4 pixels per step.
        assertEquals(y + 4, first.getY());
        assertFalse(traffic()[1].getSprite().isVisible());
        Phone.step(70);
        assertTrue(traffic()[1].getSprite().isVisible());
        assertTrue(pickup().getSprite().isVisible());
        assertEquals(60, pickup().getSprite().getX());
        // A score of 1100 with a spawn pending is expected to raise the pickup count to 5.
        Phone.set(GameCanvas.class, "score", new Double(1100.0));
        Phone.set(Phone.canvas, "spawnPending", Boolean.TRUE);
        Phone.step(1);
        assertEquals(5, ((Integer) Phone.get(Phone.canvas, "hazardCount")).intValue());
    }

    @Test
    public void keysAndTouchSteerTheCarUpToTheRoadsSides() throws Exception {
        Phone.race(0);
        Sprite car = car();
        // KEY_NUM4 steers left: one step moves the car 5 pixels to 108 and shows a left-turn frame
        // (6 to 8).
        Phone.canvas.keyPressed(Canvas.KEY_NUM4);
        Phone.step(1);
        assertEquals(108, car.getX());
        assertTrue(car.getFrame() >= 6);
        Phone.step(20);
        // Twenty more steps of 5 would go far past the road's left side, so the car stops at 38.
        assertEquals(38, car.getX());
        Phone.canvas.keyReleased(Canvas.KEY_NUM4);
        Phone.step(1);
        // Releasing the key returns the straight frame 3.
        assertEquals(3, car.getFrame());
        // A touch near the right edge steers right until the car stops at 178, showing a
        // right-turn frame (0 to 2).
        Phone.canvas.pointerPressed(230, 200);
        Phone.step(30);
        assertEquals(178, car.getX());
        assertTrue(car.getFrame() <= 2);
        Phone.canvas.pointerReleased(230, 200);
        // After release the car keeps its place.
        Phone.step(1);
        assertEquals(178, car.getX());
    }

    @Test
    public void hittingTrafficPushesTheCarAsideAndCostsHealth() throws Exception {
        Phone.race(0);
        Sprite car = car();
        Sprite other = traffic()[1].getSprite();
        other.setVisible(true);
        // A traffic car overlapping from the right costs 320 / 40 = 8 health and pushes the car 10
        // pixels left; one overlapping from the left pushes it 10 back.
        other.setPosition(car.getX() + 20, car.getY());
        int health = health();
        int x = car.getX();
        Phone.step(1);
        assertEquals(health - 320 / 40, health());
        assertEquals(x - 10, car.getX());
        other.setPosition(car.getX() - 20, car.getY());
        Phone.step(1);
        assertEquals(x, car.getX());
    }

    @Test
    public void aCollectedPickupScoresAndPlaysTheEffectAndAMissedOneHurts() throws Exception {
        Phone.race(0);
        Sprite car = car();
        pickup().setActive(true);
        // A pickup on the car adds 20 points, hides the pickup and starts the effect at the car's
        // reference x.
        pickup().place(car.getX(), car.getY());
        double score = score();
        Phone.step(1);
        assertEquals(score + 20, score(), 0);
        assertFalse(pickup().getSprite().isVisible());
        Effect effect = (Effect) Phone.get(Phone.canvas, "effect");
        assertTrue(effect.isActive() && effect.getSprite().isVisible());
        assertEquals(car.getX(), effect.getSprite().getRefPixelX());
        // By 25 steps the effect has played out and hidden itself.
        Phone.step(25);
        assertFalse(effect.isActive() || effect.getSprite().isVisible());
        pickup().setActive(true);
        // At y 285 the pickup has reached the bottom bar uncollected: it costs 8 / 4 = 2 health
        // and is hidden.
        pickup().place(60, 320 - 35);
        int health = health();
        Phone.step(1);
        assertEquals(health - 320 / 40 / 4, health());
        assertFalse(pickup().getSprite().isVisible());
    }

    @Test
    public void aPickupAtALevelsScoreOpensTheNextLevel() throws Exception {
        // Locking level 2 first shows that collecting at a score of 100 opens it.
        Storage.write("level0", "0");
        GameCanvas.updateLevelIcon(0);
        Phone.race(0);
        Phone.set(GameCanvas.class, "score", new Double(100));
        pickup().setActive(true);
        pickup().place(car().getX(), car().getY());
        // The collection moves the race to level index 1 and sets icon 0 to its open frame.
        Phone.step(1);
        assertEquals(1, Phone.get(Phone.canvas, "levelIndex"));
        assertEquals(1, UiAssets.levelIcons[0].getFrame());
        // After 39 more steps the level menu is shown.
        Phone.step(39);
        Object levels = Phone.get(Phone.midlet, "levelMenu");
        assertSame(levels, Phone.waitFor(levels));
        // Reloading from the record store shows the unlock was saved, not only held in memory.
        Phone.set(Storage.class, "values", null);
        assertEquals("1", Storage.read("level0"));
    }

    @Test
    public void anEmptyHealthBarCrashesIntoGameOverAndBackLeadsToTheMainMenu() throws Exception {
        Phone.race(0);
        // An empty health bar ends the race at once, counting it (5 becomes 6) with no alert,
        // because only the third race asks.
        Storage.write("races", "5");
        Phone.set(GameCanvas.class, "score", new Double(40));
        Phone.set(Phone.canvas, "health", new Integer(0));
        Phone.step(1);
        assertEquals("6", Storage.read("races"));
        assertSame(Boolean.FALSE, Phone.get(GameCanvas.class, "gameOver"));
        // gameOver is only set after the 40-step crash, and then the back corner leads to the main
        // menu.
        Phone.step(40);
        assertSame(Boolean.TRUE, Phone.get(GameCanvas.class, "gameOver"));
        Phone.canvas.pointerPressed(235, 315);
        Object mainMenu = Phone.get(Phone.midlet, "mainMenu");
        assertSame(mainMenu, Phone.waitFor(mainMenu));
    }

    @Test
    public void pauseStopsTheRaceUntilResumed() throws Exception {
        Phone.race(0);
        // -6 pauses and -5 resumes; hiding the canvas also pauses and a tap mid-screen resumes,
        // while taps on the bottom-left pause toggle switch it each time.
        Phone.canvas.keyPressed(-6);
        int road = roadY();
        Phone.step(2);
        assertEquals(road, roadY());
        Phone.canvas.keyPressed(-5);
        Phone.step(1);
        assertNotEquals(road, roadY());
        Phone.canvas.hideNotify();
        road = roadY();
        Phone.step(2);
        assertEquals(road, roadY());
        Phone.canvas.pointerReleased(120, 160);
        Phone.step(1);
        assertNotEquals(road, roadY());
        Phone.canvas.pointerReleased(5, 315);
        road = roadY();
        Phone.step(2);
        assertEquals(road, roadY());
        Phone.canvas.pointerReleased(5, 315);
        Phone.step(1);
        assertNotEquals(road, roadY());
    }

    @Test
    public void soundKeysAndIconFlipTheSoundIcon() throws Exception {
        Phone.race(0);
        Sprite sound = (Sprite) Phone.get(Phone.canvas, "soundSprite");
        // KEY_STAR and key 117 each flip the sound icon, and tapping the icon flips it back.
        Phone.canvas.keyPressed(Canvas.KEY_STAR);
        assertEquals(1, sound.getFrame());
        Phone.canvas.keyPressed(117);
        assertEquals(0, sound.getFrame());
        Phone.canvas.pointerReleased(sound.getX() + 1, sound.getY() + 1);
        assertEquals(1, sound.getFrame());
    }

    @Test
    public void anotherScreenSizeStopsPlayUntilTheOldSizeIsBackAndPlayResumed() throws Exception {
        Phone.race(0);
        // At another size play halts and the screen is expected to be filled with gray 25, 25, 25.
        Phone.canvas.sizeChanged(320, 240);
        int road = roadY();
        Phone.step(2);
        assertEquals(road, roadY());
        int[] pixel = new int[1];
        Phone.screen.getRGB(pixel, 0, 1, 5, 5, 1, 1);
        assertEquals(0x191919, pixel[0] & 0xFFFFFF);
        Phone.canvas.sizeChanged(240, 320);
        // The old size alone does not resume; it takes -5.
        Phone.step(2);
        assertEquals(road, roadY());
        Phone.canvas.keyPressed(-5);
        Phone.step(1);
        assertNotEquals(road, roadY());
    }
}
