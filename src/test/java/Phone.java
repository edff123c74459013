import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

/**
 * Test base: MicroEmulator runs headless as the 240x320 phone of the start command, with
 * GuardedMidlet, once per JVM (surefire forks one JVM per test class). Private state is read by
 * reflection where nothing else shows it.
 */
public abstract class Phone {

    static final String[] ARGS = {"--resizableDevice", "240", "320", "--device", "device/phone.xml",
        "--appclassloader", "system", "GuardedMidlet"};

    static GuardedMidlet midlet() {
        if (GuardedMidlet.instance == null) {
            Headless.main(ARGS);
        }
        return GuardedMidlet.instance;
    }

    static Displayable current() {
        return Display.getDisplay(midlet()).getCurrent();
    }

    /** Waits for the game loop until the condition holds, failing after the given time. */
    static void waitFor(String what, Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /** Waits until the MIDlet's canvas in the given field is the one shown, and returns it. */
    static Object shown(String midletField) throws Exception {
        waitFor(midletField + " shown", () -> get(midlet(), midletField) != null
            && current() == get(midlet(), midletField), 3000);
        return current();
    }

    /** Shows the level's race, waits through loading and the start lights, and stops new traffic. */
    static Object racing(int level) throws Exception {
        final boolean early = level <= 3;
        midlet().level = level;
        if (early) {
            midlet().showCanvas();
        } else {
            midlet().showCanvas2();
        }
        final Object c = shown(early ? "earlyRaceCanvas" : "lateRaceCanvas");
        waitFor("the start", () -> (Boolean) get(c, early ? "raceStarted" : "started"), 8000);
        set(c, early ? "tickCounter" : "spawnTimer", -1000000);
        return c;
    }

    static Field field(Object o, String name) throws Exception {
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Object get(Object o, String name) throws Exception {
        return field(o, name).get(o);
    }

    static int num(Object o, String name) throws Exception {
        return ((Number) get(o, name)).intValue();
    }

    static void set(Object o, String name, Object value) throws Exception {
        Field f = field(o, name);
        Class t = f.getType();
        if (t == byte.class) {
            f.setByte(o, ((Number) value).byteValue());
        } else if (t == int.class) {
            f.setInt(o, ((Number) value).intValue());
        } else {
            f.set(o, value);
        }
    }

    static Object call(Object o, String name) throws Exception {
        Method m = o.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(o);
    }

    /** A touch: press, then release at the same point. */
    static void tap(Object canvas, int x, int y) throws Exception {
        touch(canvas, "pointerPressed", x, y);
        touch(canvas, "pointerReleased", x, y);
    }

    static void touch(Object canvas, String handler, int x, int y) throws Exception {
        Method m = canvas.getClass().getDeclaredMethod(handler, int.class, int.class);
        m.setAccessible(true);
        m.invoke(canvas, x, y);
    }

    /** Turns the phone, as MicroEmulator does when its window is resized. */
    static void turn(int width, int height) {
        ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(
            new Rectangle(0, 0, width, height));
        MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess().sizeChanged();
    }

    static int key(int gameAction) {
        return ((Canvas) current()).getKeyCode(gameAction);
    }

    /** Stops the game loop of the canvas a test leaves shown. */
    @After
    public void stopLoop() throws Exception {
        if (!(Boolean) get(midlet(), "destroyed") && current() instanceof Canvas) {
            set(current(), "gameThread", null);
        }
    }
}
