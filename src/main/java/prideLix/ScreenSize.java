package prideLix;

/**
 * The full-screen Canvas size, measured by PrideLix at start-up before GameCanvas is built.
 */
public final class ScreenSize {

    public static int width;
    public static int height;
}
