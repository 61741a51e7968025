import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's Headless phone, with its own MIDlet class loader and file
 * record stores under target/home, and reaches into the game's classes as that loader holds them.
 */
public class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6;
    static ClassLoader loader;

    /** Starts the game; with fresh, the phone's record stores are wiped first. */
    static void start(boolean fresh) {
        if (fresh) {
            wipe(new File(System.getProperty("user.home"), ".microemulator"));
        }
        Headless.main(new String[] {"--rms", "file", "Egypt"});
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null
                && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("Egypt"), 10000);
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        waitFor(() -> (Boolean) get("MainCanvas", "running") && display().getCurrent() != null, 5000);
    }

    static void stop() {
        if (loader != null && (Boolean) get("MainCanvas", "running")) {
            call(null, "Egypt", "exit");
        }
        loader = null;
    }

    private static void wipe(File f) {
        File[] files = f.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            wipe(files[i]);
        }
        f.delete();
    }

    static Class<?> type(String name) {
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A static field of the game's class cls. */
    static Object get(String cls, String name) {
        return get(type(cls), null, name);
    }

    /** A field of obj. */
    static Object get(Object obj, String name) {
        return get(obj.getClass(), obj, name);
    }

    private static Object get(Class<?> c, Object obj, String name) {
        try {
            return field(c, name).get(obj);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void set(String cls, String name, Object value) {
        try {
            field(type(cls), name).set(null, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Calls method name of obj (of the class cls when obj is null) with int, byte or boolean arguments. */
    static Object call(Object obj, String cls, String name, Object... args) {
        for (Class<?> c = obj == null ? type(cls) : obj.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(obj, args);
                    } catch (IllegalArgumentException e) {
                        // another overload
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new RuntimeException("no method " + name);
    }

    static int scene() {
        return (Integer) get("MainCanvas", "scene");
    }

    static Object player() {
        return get("MainCanvas", "player");
    }

    /** The player's position, read between two ticks. */
    static int px() {
        synchronized (display().getCurrent()) {
            return (Integer) call(player(), null, "getX", 0);
        }
    }

    static int py() {
        synchronized (display().getCurrent()) {
            return (Integer) call(player(), null, "getY", 0);
        }
    }

    /** What the canvas draws now, as RGB pixels of the 176x220 screen. */
    static int[] screen() {
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(176, 220);
        call(MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent(), null, "paint", image.getGraphics());
        int[] rgb = new int[176 * 220];
        image.getRGB(rgb, 0, 176, 0, 0, 176, 220);
        return rgb;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key as the phone does, and lets the game see it. */
    static void key(int code) {
        press(code);
        release(code);
    }

    static void press(int code) {
        display().keyPressed(code);
        pause(120);
    }

    static void release(int code) {
        display().keyReleased(code);
        pause(120);
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    static void waitFor(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            pause(20);
        }
    }
}
