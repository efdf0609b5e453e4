package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

import com.evvonix.rpg.Npc;

/**
 * Test helpers run inside the emulator: keys go through the canvas's
 * keyPressed/keyReleased with the device codes, the game loop sees them on
 * its next frame.
 */
public final class Play {
    /**
     * Device key codes as the canvas takes them. They are negative, so they never clash with the
     * digit characters tapped as '0' to '9'.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** A condition polled by waitFor. */
    public abstract static class Until {
        public abstract boolean done();
    }

    public static GameSystem gs() {
        return GameSystem.instance;
    }

    /**
     * Starts a new game (isNew) or loads the saved one with the statements the
     * main menu's choices run, and waits until the map's script has run.
     */
    public static void startGame(boolean isNew) {
        menuLoad(isNew);
        waitPlay();
    }

    /** The statements of the main menu's new game (isNew) and load choices; Tool's numbers are random again. */
    public static void menuLoad(boolean isNew) {
        final GameSystem gs = gs();
        // Back to real randomness, so a fixed sequence from an earlier test does not carry over.
        random(new int[0]);
        gs.releaseMenu();
        set(gs, "newGameing", Boolean.TRUE);
        set(gs, "isNewGame", Boolean.valueOf(isNew));
        gs.isLoadmap = false;
        gs.changerGameState(GameSystem.GS_LOAD);
        new GameLoader(gs).start();
    }

    /** Waits until the game is in play with the window open and the script at its end. */
    public static void waitPlay() {
        waitFor("play", new Until() {
            public boolean done() {
                // Play state alone is not waited on. The window flag and the script's end must
                // hold too, so that the map's script has finished before keys are sent.
                return gs().GameState == GameSystem.GS_PLAY && Boolean.TRUE.equals(get(gs(), "isWindowFinished"))
                        && scriptDone();
            }
        });
    }

    public static boolean scriptDone() {
        String[] lines = (String[]) get(gs().script, "lines");
        // No lines loaded counts as done. Otherwise the script is done once pc has passed its last
        // line.
        return lines == null || ((Integer) get(gs().script, "pc")).intValue() >= lines.length;
    }

    /** Runs a test script and waits until it ends. */
    public static void runScript(String name) {
        gs().script.load(name);
        waitFor(name, new Until() {
            public boolean done() {
                return scriptDone();
            }
        });
    }

    /** Stands the hero below an NPC, facing up, and waits until its script shows something. */
    public static void talk(int x, int y) {
        GameSystem.hero.initPos(x, y + 1, Mover.DEC_DOWN);
        // The turn up comes two frames after the new position, once the game loop has taken it.
        frames(2);
        GameSystem.hero.dec = Mover.DEC_UP;
        waitFor("talk", new Until() {
            public boolean done() {
                return gs().isShowDialog || Boolean.TRUE.equals(get(gs(), "isShowSelect"));
            }
        });
    }

    /** The NPC of that name on the map, or null. */
    public static Npc npc(String name) {
        for (int i = 0; i < GameSystem.moveables.size(); i++) {
            Object o = GameSystem.moveables.elementAt(i);
            // Matches by id, so the first moveable whose id the name maps to is returned.
            if (o instanceof Npc && ((Npc) o).ID == Npc.getIdFromName(name)) {
                return (Npc) o;
            }
        }
        return null;
    }

    public static String text(String[] lines) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            b.append(lines[i]);
        }
        return b.toString();
    }

    /** Waits until the game loop has run n more frames. */
    public static void frames(int n) {
        // systemTime counts frames. After at most 20000 × 1 ms this returns anyway, without
        // failing.
        long end = GameSystem.systemTime + n;
        for (int i = 0; i < 20000 && GameSystem.systemTime < end; i++) {
            sleep(1);
        }
        // the frame's work is done well before the next one
        sleep(20);
    }

    /** Holds a key until the condition holds. */
    public static void holdUntil(int key, String what, Until until) {
        // Released in finally, so a timeout does not leave the key held for the next test.
        gs().keyPressed(key);
        try {
            waitFor(what, until);
        } finally {
            gs().keyReleased(key);
        }
        frames(1);
    }

    /** Changes the map the way the exits do and waits until the hero walks there. */
    public static void changeMap(int map, int x, int y, int dec) {
        gs().changeMap(map, 0, 0, x, y, dec);
        waitMap(map);
    }

    public static Until onMap(final int map) {
        return new Until() {
            public boolean done() {
                return GameSystem.map.currentNo == map && gs().GameState == GameSystem.GS_PLAY;
            }
        };
    }

    /** Waits until the hero walks on the map. */
    public static void waitMap(int map) {
        waitFor("map " + map, onMap(map));
        waitPlay();
    }

    public static void waitState(final int state) {
        waitFor("state " + state, new Until() {
            public boolean done() {
                return gs().GameState == state;
            }
        });
    }

    public static void waitFor(String what, Until until) {
        // Up to 3000 polls 5 ms apart, about 15 s. Then it fails with the game's state in the
        // message.
        for (int i = 0; i < 3000; i++) {
            if (until.done()) {
                return;
            }
            sleep(5);
        }
        fail("timed out waiting for " + what + " in state " + gs().GameState + ", window " + get(gs(), "isWindowFinished")
                + ", script done " + scriptDone() + ", message box " + get(gs(), "isShowMessageBox"));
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

    /** Makes Tool's random numbers the given values, in turn (none: random again). */
    public static void random(final int[] values) {
        set(Tool.class, "random", values.length == 0 ? new Random() : new Random() {
            int next;

            public int nextInt() {
                return values[next++ % values.length];
            }
        });
    }

    public static Object get(Object owner, String name) {
        try {
            Field f = field(owner, name);
            // A Class owner means a static field, which is read with a null instance.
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

    public static Object call(Object owner, String name) {
        try {
            // Only the owner's superclass is searched, so this reaches methods the runtime class
            // inherits but not those it declares itself.
            Method m = owner.getClass().getSuperclass().getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        Class c = owner instanceof Class ? (Class) owner : owner.getClass();
        // Walks up the class chain so that private fields declared in superclasses are found.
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
