/*
 * Drives the menu's help, settings and music paths through the running game and checks the game
 * system's public state after each key tap. Each test starts from showMenu(false) or
 * startGame(true), and private fields and methods are reached through Play's reflection helpers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Play.gs;

import java.io.DataInputStream;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.evvonix.rpg.MediaPlayer;

@RunWith(InGame.class)
public class ScreensTest {

    @Test
    public void helpIsShownInPages() throws Exception {
        gs().showMenu(false);
        // the menu's help choice
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/help.bin"));
        // The help text is the first UTF string of /help.bin, and GS_MENU is passed as the state
        // to return to, which is where the FIRE tap below must land.
        gs().showHelp(dis.readUTF(), GameSystem.GS_MENU, "帮助");
        assertEquals(GameSystem.GS_HELP, gs().GameState);
        assertTrue(gs().pageTotal >= 1);
        assertEquals("操作说明", gs().helpContext[0]);
        Play.tap(Play.DOWN);
        assertEquals(1, gs().helpPageIndex);
        Play.tap(Play.FIRE);
        assertEquals(GameSystem.GS_MENU, gs().GameState);
        assertFalse(gs().isExitGame);
    }

    @Test
    public void musicSettingIsSavedAndReadAtStart() {
        gs().showMenu(false);
        // the menu's settings choice
        Play.set(gs(), "soundTemp", Boolean.valueOf(gs().backSound));
        // GS_SET is entered directly with changerGameState rather than through the menu, so the
        // screen's private copies are seeded here with the current flags.
        Play.set(gs(), "effecttemp", Boolean.valueOf(gs().effectSound));
        gs().changerGameState(GameSystem.GS_SET);
        Play.tap(Play.LEFT);
        Play.tap(Play.FIRE);
        assertEquals(GameSystem.GS_MENU, gs().GameState);
        assertFalse(gs().backSound);
        // LEFT turns music off and FIRE saves it, so the stored "sound" record's first value must
        // read 0. After the flag is forced back on, restoreSound must read that record and turn it
        // off again.
        assertEquals(0, Tool.rwDOC(true, null, "sound")[0]);
        gs().backSound = true;
        Play.call(gs(), "restoreSound");
        assertFalse(gs().backSound);
        gs().backSound = true;
    }

    @Test
    public void playStartsTheForestMusic() {
        gs().backSound = true;
        Play.startGame(true);
        assertEquals(MusicPlayer.MUSIC_PLAY, MusicPlayer.m_currentMusic);
        assertEquals(Player.STARTED, MusicPlayer.m_musicPlayer.getState());
        MediaPlayer sound = new MediaPlayer("fight");
        assertNotNull(sound.is);
        sound.play();
        assertEquals(Player.STARTED, ((Player) Play.get(sound, "player")).getState());
        sound.release();
    }
}
