/*
 * Runs small test scripts through the game's script engine and checks what each command left
 * behind: registers and counters, hero values, NPCs on the map, monster counts, task flags, screen
 * states, map changes, music and the device message. runScript is used where a script's effects
 * can be checked as soon as it returns. script.load with Play's wait helpers is used where the
 * script runs across frames and waits on screens or key taps. Every test begins with
 * startGame(true).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Play.gs;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.evvonix.rpg.Hero;
import com.evvonix.rpg.Magic;
import com.evvonix.rpg.Monster;
import com.evvonix.rpg.Npc;

@RunWith(InGame.class)
public class ScriptTest {

    private static int[] registers() {
        return gs().script.registers;
    }

    /**
     * An id of -1 counts every monster. monsters.scr gives 4 in all, 2 of them with id 20, so
     * removing id 20 leaves 2.
     */
    private static int monsters(int id) {
        return gs().getBugBearNum(id);
    }

    @Test
    public void jumpsCompareAndArithmetic() {
        Play.startGame(true);
        Play.runScript("/test/calc.scr");
        assertEquals(12, registers()[0]);
        assertEquals(10, registers()[1]);
        assertEquals(30, registers()[2]);
        assertEquals(7, registers()[3]);
        // Register 4 is only bounded: any value from 3 to 6 passes.
        assertTrue(registers()[4] >= 3 && registers()[4] <= 6);
        assertEquals(0, registers()[7]);
        assertEquals(1, registers()[8]);
    }

    @Test
    public void setIncAndDecOnEachOperand() {
        Play.startGame(true);
        Play.runScript("/test/set.scr");
        int[] v = gs().script.counters;
        assertEquals(6, registers()[7]);
        assertEquals(4, v[1]);
        assertEquals(51, GameSystem.hero.heroCurrValue[Hero.MONEY]);
        assertEquals(3, Monster.monsterValue[0]);
        assertEquals(5, GameSystem.hero.goodsOnBox[12]);
        assertEquals(2, GameSystem.hero.magicList[Magic.getIdFromName("雷暴")]);
        assertEquals(3, Npc.npcEvent[Npc.getIdFromName("铁匠")]);
        assertEquals(Mover.DEC_DOWN, GameSystem.hero.dec);
        // Counters 2 to 9 must read back, in order, the money, monster value 0, goods slot 12, the
        // magic level, the NPC event, 1, register 7 and counter 1. For i = 0 the check is v[2] ==
        // 51, with the message "V2".
        int[] read = {51, 3, 5, 2, 3, 1, 6, 4};
        for (int i = 0; i < read.length; i++) {
            assertEquals("V" + (i + 2), read[i], v[i + 2]);
        }
    }

    @Test
    public void npcsAreAddedMovedChangedAndDeleted() {
        Play.startGame(true);
        // mapData is indexed by row then column, so map[16][9] is the hunter's cell (9, 16), which
        // holds a negative value while the hunter stands there.
        int[][] map = GameSystem.map.mapData;
        Play.runScript("/test/npc1.scr");
        Npc hunter = Play.npc("猎人");
        assertEquals(9, hunter.getCellx());
        assertEquals(16, hunter.getCelly());
        assertTrue(map[12][8] > 0);
        assertTrue(map[16][9] < 0);
        assertEquals(2, hunter.state);
        assertEquals("h0", Npc.npcHeadName[hunter.ID]);
        assertEquals(4, GameSystem.hero.getCellx());
        assertEquals(14, GameSystem.hero.getCelly());
        assertEquals(Mover.DEC_DOWN, GameSystem.hero.dec);
        Play.runScript("/test/npc2.scr");
        assertTrue(Play.npc("猎人") == null);
        // the cell it was moved onto gets its own ground back
        assertEquals(2, map[16][9]);
    }

    @Test
    public void monstersAreAddedAndRemoved() {
        Play.startGame(true);
        Play.runScript("/test/monsters.scr");
        assertEquals(4, monsters(-1));
        assertEquals(2, monsters(20));
        Play.runScript("/test/remove20.scr");
        assertEquals(0, monsters(20));
        assertEquals(2, monsters(-1));
        Play.runScript("/test/monsters.scr");
        Play.runScript("/test/removeall.scr");
        assertEquals(0, monsters(-1));
    }

    @Test
    public void tasksAreSwitchedOnAndOff() {
        Play.startGame(true);
        Play.runScript("/test/task.scr");
        assertEquals(0, TaskManager.taskFlags[0]);
        assertEquals(1, TaskManager.taskFlags[1]);
    }

    @Test
    public void textPicturesTitlesAnimationsAndDialogs() {
        Play.startGame(true);
        // Register 8 is cleared first, so the last check shows that the dialog's FIRE tap sets it
        // to 1 and that no earlier value does.
        registers()[8] = 0;
        // load is used instead of runScript because this script keeps running across frames while
        // the test answers each screen with taps.
        gs().script.load("/test/screens.scr");
        Play.waitState(GameSystem.GS_HELP);
        assertEquals("说明的第一行", gs().helpContext[0]);
        Play.tap(Play.FIRE);
        Play.waitState(GameSystem.GS_SHOWINFO);
        assertEquals("一段滚动的文字", gs().helpContext[0]);
        int y = gs().showInfoStarty;
        Play.frames(2);
        assertTrue(gs().showInfoStarty < y);
        Play.tap(Play.SOFT_LEFT);
        Play.waitState(GameSystem.GS_IMAGE);
        Play.frames(2);
        assertEquals(40, gs().infoWordImage.getHeight());
        assertTrue(gs().InfoBackImage != null);
        y = gs().infoImagePos;
        Play.frames(2);
        assertTrue(gs().infoImagePos < y);
        // The scroll position is forced to -38, near the 40-pixel height of the word image, so the
        // wait for the title screen does not step the scroll there frame by frame.
        gs().infoImagePos = -38;
        Play.waitState(GameSystem.GS_SHOWTITLE);
        assertEquals("第一章", gs().helpContext[0]);
        Play.waitFor("animation", new Play.Until() {
            public boolean done() {
                return gs().isShowPlayAni;
            }
        });
        assertEquals(GameSystem.GS_PLAY, gs().GameState);
        Play.waitFor("dialog", new Play.Until() {
            public boolean done() {
                return "得到了宝物".equals(Play.get(gs(), "message"));
            }
        });
        assertFalse(gs().isShowPlayAni);
        assertEquals(0, registers()[8]);
        Play.tap(Play.FIRE);
        Play.frames(2);
        assertEquals(1, registers()[8]);
    }

    @Test
    public void scriptChangesTheMap() {
        Play.startGame(true);
        gs().script.load("/test/map.scr");
        Play.waitMap(2);
        assertEquals(1, GameSystem.hero.getCellx());
        assertEquals(24, GameSystem.hero.getCelly());
    }

    @Test
    public void playMusicShowsTheMenuAndWebAsksTheDevice() {
        Play.startGame(true);
        Play.runScript("/test/web.scr");
        assertEquals(1, registers()[8]);
        // The message is read from the device.message system property, and only its ending is
        // compared.
        Play.waitFor("the device's message", new Play.Until() {
            public boolean done() {
                String told = System.getProperty("device.message");
                return told != null && told.endsWith("http://localhost/game");
            }
        });
        assertEquals(Player.STARTED, MusicPlayer.m_musicPlayer.getState());
        gs().script.load("/test/music.scr");
        // music.scr ends on the menu. Two frames later the music player must no longer be started,
        // and fromGame must be false.
        Play.waitState(GameSystem.GS_MENU);
        Play.frames(2);
        assertTrue(MusicPlayer.m_musicPlayer.getState() != Player.STARTED);
        assertFalse(gs().fromGame);
    }
}
