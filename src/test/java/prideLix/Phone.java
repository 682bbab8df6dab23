package prideLix;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Starts PrideLix once in MicroEmulator's headless mode and steps its GameCanvas by painting it on
 * an offscreen image while a menu is shown, so that its own timer does not drive it.
 */
final class Phone {

    static PrideLix midlet;
    static GameCanvas canvas;
    static Image screen;
    private static final StringBuffer MESSAGES = new StringBuffer();

    static synchronized void start() throws Exception {
        if (midlet == null) {
            Message.addListener(new MessageListener() {
                public void showMessage(int level, String title, String text, Throwable throwable) {
                    synchronized (MESSAGES) {
                        MESSAGES.append(text);
                        MESSAGES.notifyAll();
                    }
                }
            });
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "prideLix.PrideLix"});
            midlet = (PrideLix) MIDletBridge.getCurrentMIDlet();
            for (int i = 0; i < 100 && !(current() instanceof MenuScreen); i++) {
                Thread.sleep(50);
            }
            canvas = (GameCanvas) get(midlet, "gameCanvas");
            screen = Image.createImage(240, 320);
        }
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits until MicroEmulator shows d (a Displayable, or one of a class) and has told the one before it that it is hidden. */
    static Displayable waitFor(Object d) throws InterruptedException {
        for (int i = 0; i < 50 && (d instanceof Class ? !((Class<?>) d).isInstance(current()) : current() != d); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        return current();
    }

    /** Starts a race on a hidden canvas and steps it past the "ready" image. */
    static void race(int level) throws Exception {
        midlet.showScreen(1);
        waitFor(get(midlet, "mainMenu"));
        canvas.startLevel(level);
        step(42);
    }

    static void step(int repaints) {
        Graphics g = screen.getGraphics();
        for (int i = 0; i < repaints; i++) {
            canvas.paint(g);
        }
    }

    /** The text of the messages MicroEmulator showed since the last call; it shows a platformRequest's URL from another thread. */
    static String messages() throws InterruptedException {
        synchronized (MESSAGES) {
            if (MESSAGES.length() == 0) {
                MESSAGES.wait(1000);
            }
            String text = MESSAGES.toString();
            MESSAGES.setLength(0);
            return text;
        }
    }

    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner instanceof Class ? null : owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner instanceof Class ? null : owner, value);
    }

    private static Field field(Object owner, String name) throws Exception {
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
