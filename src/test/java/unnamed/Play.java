package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;

/**
 * Test helpers run inside the emulator: keys go through the canvas's
 * keyPressed/keyReleased with the device codes, the game loop sees them on
 * its next frame.
 */
public final class Play {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** A condition polled by waitFor. */
    public abstract static class Until {
        public abstract boolean done();
    }

    public static GameSystem gs() {
        return GameSystem.instance;
    }

    /** Waits until the game loop has run n more frames. */
    public static void frames(int n) {
        long end = GameSystem.systemTime + n;
        for (int i = 0; i < 20000 && GameSystem.systemTime < end; i++) {
            sleep(1);
        }
    }

    public static void waitFor(String what, Until until) {
        for (int i = 0; i < 3000; i++) {
            if (until.done()) {
                return;
            }
            sleep(5);
        }
        fail("timed out waiting for " + what);
    }

    /** Presses a key for one frame and releases it. */
    public static void tap(int key) {
        gs().keyPressed(key);
        frames(1);
        gs().keyReleased(key);
        frames(1);
    }

    /** Holds a key for n frames. */
    public static void hold(int key, int n) {
        gs().keyPressed(key);
        frames(n);
        gs().keyReleased(key);
        frames(1);
    }

    public static Object get(Object owner, String name) {
        try {
            Field f = field(owner, name);
            return f.get(owner instanceof Class ? null : owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner instanceof Class ? null : owner, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        Class c = owner instanceof Class ? (Class) owner : owner.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the super class
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
