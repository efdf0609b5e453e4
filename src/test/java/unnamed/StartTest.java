/*
 * Checks the first moments of a game in a fixed order: the cover screen gives way to the menu on a
 * key press, then a key held on the menu ends the game. NAME_ASCENDING ordering runs a_ before b_,
 * and b_ starts from the menu state that a_ leaves.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Play.gs;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

@RunWith(InGame.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @Test
    public void a_coverThenAnyKeyShowsMenu() {
        assertEquals(GameSystem.GS_FACE, gs().GameState);
        gs().keyPressed('3');
        Play.waitFor("menu", new Play.Until() {
            public boolean done() {
                return gs().GameState == GameSystem.GS_MENU;
            }
        });
        gs().keyReleased('3');
        Play.frames(3);
        assertEquals(GameSystem.GS_MENU, gs().GameState);
        assertFalse(gs().isExitGame);
    }

    @Test
    public void b_keyHeldInMenuEndsTheGame() {
        assertEquals(GameSystem.GS_MENU, gs().GameState);
        // DOWN is pressed and never released, so the key stays held while the test waits for
        // isExitGame.
        gs().keyPressed(Play.DOWN);
        Play.waitFor("exit", new Play.Until() {
            public boolean done() {
                return gs().isExitGame;
            }
        });
        // 6 * 1024 * 1024 is 6291456 bytes of total heap.
        assertTrue(Runtime.getRuntime().totalMemory() > 6 * 1024 * 1024);
    }
}
