package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game's MIDlet in MicroEmulator with no display, as the phone does: presses its keys,
 * taps its screen, or stops its loop and ticks the screen as the loop does. The game's classes
 * come from MicroEmulator's own class loader, so they are reached by name.
 */
class Phone {

    static Object engine;
    static Object screen;
    static Object table;
    private static Image frame;

    static void start() throws Exception {
        // The game is loaded from target/classes by the emulator's class loader, not by the
        // test's.
        Headless.main(new String[] { "--appclasspath", "target/classes", "unnamed.TractorMIDlet" });
        // Polls up to 100 × 50 ms for the display to get a current displayable, which is the
        // engine.
        for (int i = 0; i < 100 && engine == null; i++) {
            Thread.sleep(50);
            engine = display().getCurrent();
        }
        screen = get(engine, "screen");
        table = get(screen, "table");
        waitFor(0);
    }

    /** Stops the game's loop, to tick the screen from the test. */
    static void drive() throws Exception {
        start();
        set(engine, "running", false);
        Thread.sleep(300);
        // The off-screen 240×320 frame that tick() paints into and shows() reads back.
        frame = Image.createImage(240, 320);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static int state() throws Exception {
        return number(screen, "screenState");
    }

    static void key(int key) throws Exception {
        display().keyPressed(key);
        display().keyReleased(key);
        handled();
    }

    static void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        handled();
    }

    /** Waits until the game's loop has taken the key or tap and finished its tick. */
    private static void handled() throws Exception {
        // The 200 ms lets the event reach the loop. Then it waits up to 300 × 10 ms for pressedKey
        // to return to 0xfffffff and tapX to -1, the values for no pending input.
        Thread.sleep(200);
        for (int i = 0; i < 300 && (number(engine, "pressedKey") != 0xfffffff || number(engine, "tapX") != -1); i++)
            Thread.sleep(10);
        // Taking the screen's monitor waits out a tick that still holds it.
        synchronized (screen) {
        }
    }

    /** Waits up to twenty seconds for the running game to show the screen. */
    static void waitFor(int state) throws Exception {
        // 400 polls × 50 ms = 20 s before it fails, naming the screen actually shown.
        for (int i = 0; i < 400 && state() != state; i++)
            Thread.sleep(50);
        if (state() != state) throw new AssertionError("screen " + state() + ", not " + state);
    }

    /** One turn of the game's loop, as GameEngine runs it. */
    static void tick(int key) throws Exception {
        // Same order as the game's loop: input, update, switch to any pending screen, then paint.
        call(screen, "handleKeyEvent", key);
        call(screen, "update");
        call(screen, "applyPendingScreen");
        call(screen, "paint", frame.getGraphics());
    }

    static void ticks(int n) throws Exception {
        for (int i = 0; i < n; i++)
            tick(0xfffffff);
    }

    /** From the main menu, with the deal seeded, to the deal. */
    static void deal(long seed) throws Exception {
        tick(53);
        Field random = screen.getClass().getDeclaredField("random");
        // The null receiver sets a static field. It is replaced between the two presses, so the
        // deal that the second press starts draws from the seed.
        random.set(null, new Random(seed));
        tick(53);
    }

    /** Whether the prompt bar shows text, as the screen's font draws it (centred to a pixel). */
    static boolean shows(String text) throws Exception {
        // The prompt bar: rows 270 to 294, 240 wide, 6000 pixels.
        int[] shown = new int[240 * 25];
        int[] drawn = new int[240 * 25];
        frame.getRGB(shown, 0, 240, 0, 270, 240, 25);
        // Offsets -1, 0 and +1 allow for centring that rounds by one pixel.
        for (int dx = -1; dx <= 1; dx++) {
            Image expected = Image.createImage(240, 320);
            Graphics g = expected.getGraphics();
            g.setFont((Font) get(engine, "font"));
            g.setColor(0x1372ED);
            g.fillRect(0, 270, 240, 25);
            g.setColor(0xffffff);
            // 320 - 48 = 272, two pixels below the bar's top.
            g.drawString(text, 120 + dx, 320 - 48, Graphics.HCENTER | Graphics.TOP);
            expected.getRGB(drawn, 0, 240, 0, 270, 240, 25);
            if (java.util.Arrays.equals(shown, drawn)) return true;
        }
        return false;
    }

    /** The flag that marks the player's tiles at these indexes as picked, and only those. */
    static void pick(int... indexes) throws Exception {
        short[] codes = (short[]) get(table, "codes");
        for (int i = 0; i < codes.length; i++)
            codes[i] &= 0x7fff;
        for (int i : indexes)
            codes[i] |= 0x8000;
    }

    static int number(Object o, String name) throws Exception {
        return ((Number) get(o, name)).intValue();
    }

    static Object get(Object o, String name) throws Exception {
        Field f = field(o.getClass(), name);
        return f.get(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        field(o.getClass(), name).set(o, value);
    }

    /** A static field of one of the game's classes. */
    static Object shared(String className, String name) throws Exception {
        // The engine's loader is used, so the value read is the running game's static, not a
        // second copy loaded by the test.
        return field(Class.forName("unnamed." + className, true, engine.getClass().getClassLoader()), name).get(null);
    }

    private static Field field(Class c, String name) throws Exception {
        // Walks up the superclasses. When no class declares the field, the NoSuchFieldException
        // from the top class is rethrown.
        for (; ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ex) {
                if (c.getSuperclass() == null) throw ex;
            }
        }
    }

    static Object call(Object o, String name, Object... args) throws Exception {
        // Takes the first declared method with this name and number of arguments. Overloads of the
        // same arity are not told apart, and inherited methods are not searched.
        for (Method m : o.getClass().getDeclaredMethods())
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(o, args);
            }
        throw new NoSuchMethodException(name);
    }
}
