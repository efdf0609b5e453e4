package unnamed;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.log.Logger;

/**
 * Runs a test class inside MicroEmulator's headless runner: the MIDlet starts
 * once for the test class (surefire gives each class its own JVM), and each
 * test method runs on an instance of the test class loaded again through the
 * MIDlet's class loader, so that it sees the running game and its resources.
 */
public final class InGame extends BlockJUnit4ClassRunner {
    private final Class<?> inGame;

    public InGame(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            // Only the first test class in the JVM starts the MIDlet. Later runners in that JVM
            // reuse the running one.
            if (MIDletBridge.getCurrentMIDlet() == null) {
                Logger.removeAllAppenders();
                // what the MIDlet asks of the device (platformRequest) is told to the tests
                Message.addListener(new MessageListener() {
                    public void showMessage(int level, String title, String text, Throwable throwable) {
                        System.setProperty("device.message", text);
                    }
                });
                // The game's classes and the tests both go on the MIDlet's class path, so the test
                // class can be loaded beside the game.
                String path = new File("target/classes").getAbsolutePath() + File.pathSeparator
                        + new File("target/test-classes").getAbsolutePath();
                Headless.main(new String[]{"--appclasspath", path, "unnamed.GameMIDlet"});
            }
            // The MIDlet may not exist yet when Headless.main returns. This waits up to 200 × 50
            // ms = 10 s for it.
            for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == null; i++) {
                Thread.sleep(50);
            }
            ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
            // Loaded through the MIDlet's loader so that GameSystem and the other game classes
            // resolve to those the running game uses.
            inGame = Class.forName(testClass.getName(), true, loader);
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    protected Object createTest() throws Exception {
        return inGame.getConstructor().newInstance();
    }

    protected Statement methodInvoker(final FrameworkMethod method, final Object test) {
        return new Statement() {
            public void evaluate() throws Throwable {
                try {
                    // The method is looked up by name on the reloaded class, because the
                    // FrameworkMethod belongs to the class JUnit loaded. The cause is rethrown so
                    // that assertion failures are reported as such.
                    inGame.getMethod(method.getName()).invoke(test);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        };
    }
}
