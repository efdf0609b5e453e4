/*
 * Plays the game's map-level features in the running emulator: starting a new game, walking and
 * map exits, the pause screens, saving and loading, mining, paid shop items, the east gate, random
 * encounters and equipment stats. Each test starts with Play.startGame, presses keys through Play
 * and checks the hero, the map, the script registers and GameSystem fields, some of them private
 * ones read by reflection. One screen is checked by drawing it into Pen, a Graphics that records
 * each string's colour instead of drawing. Paid steps switch GameMIDlet.sms to paid for a single
 * tap through tapPaid.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Play.gs;

import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.evvonix.rpg.Hero;
import com.evvonix.rpg.Monster;
import com.evvonix.rpg.Npc;

@RunWith(InGame.class)
public class PlayTest {

    private static Player hero() {
        return GameSystem.hero;
    }

    @Test
    public void newGameStartsOnMapOne() {
        Play.startGame(true);
        assertEquals(1, GameSystem.map.currentNo);
        assertEquals(6, hero().getCellx());
        assertEquals(9, hero().getCelly());
        assertEquals(1, gs().script.registers[10]);
        assertEquals(1, hero().heroCurrValue[Hero.LVL]);
        String[] names = {"瑞克父亲", "铁匠", "店主"};
        for (int i = 0; i < names.length; i++) {
            Npc npc = Play.npc(names[i]);
            assertTrue(names[i], npc != null);
            // Each of the three map-one NPCs stands on a map cell with a negative value.
            assertTrue(GameSystem.map.mapData[npc.getCelly()][npc.getCellx()] < 0);
        }
    }

    @Test
    public void heroWalksFourPixelsAFrameUntilBlocked() {
        Play.startGame(true);
        gs().keyPressed(Play.LEFT);
        // Two frames let the walk get under way before x0 is read.
        Play.frames(2);
        int x0 = hero().posx;
        Play.frames(5);
        // Five frames move the hero 20 pixels, four pixels a frame.
        assertEquals(x0 - 20, hero().posx);
        Play.frames(30);
        gs().keyReleased(Play.LEFT);
        // Thirty more frames take the hero to the point where it stops, at x 24, still facing
        // left.
        assertEquals(24, hero().posx);
        assertEquals(Mover.DEC_LEFT, hero().dec);
        // With register 10 at 0 the hero no longer walks, so holding RIGHT leaves x at 24.
        gs().script.registers[10] = 0;
        Play.hold(Play.RIGHT, 5);
        assertEquals(24, hero().posx);
    }

    @Test
    public void exitsChangeTheMapAndTheViewFollows() {
        Play.startGame(true);
        // From cell (13, 16) on map 1, walking right reaches the exit to map 2 and arrives at (1,
        // 24).
        hero().initPos(13, 16, Mover.DEC_RIGHT);
        Play.holdUntil(Play.RIGHT, "map 2", Play.onMap(2));
        Play.waitPlay();
        assertEquals(1, hero().getCellx());
        assertEquals(24, hero().getCelly());
        Play.hold(Play.RIGHT, 30);
        // After walking right the viewport has scrolled, and the hero is still within a screen
        // width of it.
        assertTrue(GameSystem.map.viewportX > 0);
        assertTrue(hero().posx - GameSystem.map.viewportX < gs().screenWidth);
        // Walking back left returns the hero to map 1 at (14, 17).
        Play.holdUntil(Play.LEFT, "map 1", Play.onMap(1));
        Play.waitPlay();
        assertEquals(14, hero().getCellx());
        assertEquals(17, hero().getCelly());
    }

    /** Keeps the colour each string is drawn in, and draws nothing. */
    private static final class Pen extends Graphics {
        /**
         * Keyed by the string, so a string drawn twice keeps the last colour it was drawn in.
         */
        final Hashtable colours = new Hashtable();
        int colour;
        public void setColor(int rgb) { colour = rgb; }
        public void drawString(String s, int x, int y, int anchor) { colours.put(s, new Integer(colour)); }
        public void setClip(int x, int y, int w, int h) { }
        /**
         * The clip getters return 0 and the drawing calls do nothing, since only the text colours
         * are checked.
         */
        public int getClipX() { return 0; }
        public int getClipY() { return 0; }
        public int getClipWidth() { return 0; }
        public int getClipHeight() { return 0; }
        public void drawLine(int x1, int y1, int x2, int y2) { }
        public void drawRect(int x, int y, int w, int h) { }
        public void fillRect(int x, int y, int w, int h) { }
        public void drawRegion(Image i, int sx, int sy, int w, int h, int t, int x, int y, int a) { }
    }

    /** Draws the message box and returns the colour each of its strings is drawn in. */
    private static Hashtable messageColours() throws Exception {
        Pen pen = new Pen();
        // drawMessageBox is private, so it is reached by reflection and drawn into the pen.
        Method draw = GameSystem.class.getDeclaredMethod("drawMessageBox", Graphics.class);
        draw.setAccessible(true);
        draw.invoke(gs(), pen);
        return pen.colours;
    }

    private static void pauseChoice(int index) {
        // Taps DOWN until the pause menu's cursor is on index, then confirms that entry.
        while (gs().pauseSelect != index) {
            Play.tap(Play.DOWN);
        }
        Play.tap(Play.FIRE);
    }

    @Test
    public void pauseScreens() throws Exception {
        Play.startGame(true);
        Play.tap(Play.SOFT_LEFT);
        Play.waitState(GameSystem.GS_PAUSE);
        // 状态
        pauseChoice(0);
        assertEquals(GameSystem.GS_HEROSTATE, gs().GameState);
        // At level 1 the state screen shows 100 experience needed.
        assertEquals(100, gs().needExp);
        Play.tap(Play.FIRE);
        assertEquals(GameSystem.GS_PAUSE, gs().GameState);
        // 装备: put on the wooden sword, then take it off
        int attack = hero().heroCurrValue[Hero.PATT];
        hero().goodsOnBox[21] = 1;
        pauseChoice(1);
        assertEquals(GameSystem.GS_H_EQU, gs().GameState);
        // FIRE on the sword in the bag asks whether to put it on.
        Play.tap(Play.FIRE);
        // the chosen answer, 是, is drawn in the menus' blue
        Hashtable colours = messageColours();
        assertEquals(0xff, ((Integer) colours.get("是")).intValue());
        assertEquals(0xffffff, ((Integer) colours.get("否")).intValue());
        // Answering yes moves item 21 from the bag to slot 6 and adds its 4 attack.
        Play.tap(Play.FIRE);
        assertEquals(21, hero().goodsOnBody[6]);
        assertEquals(0, hero().goodsOnBox[21]);
        assertEquals(attack + 4, hero().heroCurrValue[Hero.PATT]);
        // with no room in the bag the piece stays on
        Play.tap(Play.SOFT_RIGHT);
        // Fifty of item 22 fill the bag, so taking the sword off is refused.
        hero().goodsOnBox[22] = 50;
        pauseChoice(1);
        // Key '0', then DOWN and FIRE, is the sequence that tries to take the worn weapon off, as
        // the asserts below show.
        Play.tap('0');
        Play.tap(Play.DOWN);
        Play.tap(Play.FIRE);
        assertEquals("背包已满!", Play.get(gs(), "message"));
        Play.tap(Play.FIRE);
        assertEquals(21, hero().goodsOnBody[6]);
        assertEquals(0, hero().goodsOnBox[21]);
        hero().goodsOnBox[22] = 0;
        Play.tap(Play.SOFT_RIGHT);
        pauseChoice(1);
        Play.tap('0');
        Play.tap(Play.DOWN);
        Play.tap(Play.FIRE);
        // With the bag emptied, the second confirmation takes the sword off, and its 4 attack goes
        // with it.
        Play.tap(Play.FIRE);
        assertEquals(-1, hero().goodsOnBody[6]);
        assertEquals(1, hero().goodsOnBox[21]);
        assertEquals(attack, hero().heroCurrValue[Hero.PATT]);
        Play.tap(Play.SOFT_RIGHT);
        // 背包: drop an ore, drink a 血瓶
        hero().goodsOnBox[0] = 3;
        hero().goodsOnBox[12] = 2;
        hero().heroCurrValue[Hero.HP] = 20;
        pauseChoice(3);
        assertEquals(GameSystem.GS_H_PACKAGE, gs().GameState);
        // The first bag entry is the ore in slot 0, and FIRE twice drops one of the three.
        Play.tap(Play.FIRE);
        Play.tap(Play.FIRE);
        assertEquals(2, hero().goodsOnBox[0]);
        // RIGHT moves to the potion, which raises life from 20 to 70.
        Play.tap(Play.RIGHT);
        Play.tap(Play.FIRE);
        Play.tap(Play.FIRE);
        assertEquals(70, hero().heroCurrValue[Hero.HP]);
        assertEquals(1, hero().goodsOnBox[12]);
        Play.tap(Play.SOFT_RIGHT);
        // 技能: the magic learnt at level 1
        pauseChoice(2);
        assertEquals(GameSystem.GS_H_MAGIC, gs().GameState);
        // The magic list holds magic 0 and ends with -1.
        assertEquals(0, gs().goodsList[0]);
        assertEquals(-1, gs().goodsList[1]);
        Play.tap(Play.SOFT_RIGHT);
        // 任务: the enabled tasks with their counts
        TaskManager.enableTask("打猎");
        TaskManager.enableTask("采矿");
        // The three wolves killed here and the two ores left after the drop above are the counts
        // that appear in the task text.
        Monster.monsterValue[0] = 3;
        pauseChoice(4);
        assertEquals(GameSystem.GS_HELP, gs().GameState);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < gs().helpContext.length; i++) {
            text.append(gs().helpContext[i]);
        }
        assertTrue(text.toString(), text.toString().indexOf("已打倒野狼3只") != -1);
        assertTrue(text.toString(), text.toString().indexOf("已有铁矿石2块") != -1);
        Play.tap(Play.FIRE);
        // FIRE closes the task text, and SOFT_LEFT leaves the pause menu for play.
        Play.tap(Play.SOFT_LEFT);
        Play.waitPlay();
    }

    @Test
    public void saveThenLoadBringsBackTheGame() {
        Play.startGame(true);
        Play.changeMap(2, 5, 20, Mover.DEC_UP);
        hero().goodsOnBox[12] = 4;
        hero().goodsOnBody[2] = 28;
        hero().magicList[1] = 1;
        hero().heroCurrValue[Hero.MONEY] = 345;
        // Each kind of saved state gets a value a new game would not have: map and cell, bag, worn
        // armour, magic, money, NPC step, task and registers 15 to 18.
        Npc.npcEvent[1] = 3;
        TaskManager.enableTask("采矿");
        for (int i = 15; i <= 18; i++) {
            gs().script.registers[i] = i * 100;
        }
        Play.tap(Play.SOFT_LEFT);
        Play.waitState(GameSystem.GS_PAUSE);
        // Pause entry 5 saves at once. The 25 frames let the save notice pass before play resumes.
        pauseChoice(5);
        assertTrue(gs().iSaveOk);
        Play.frames(25);
        Play.tap(Play.SOFT_LEFT);
        Play.waitPlay();

        // A new game first resets the map and the NPC step, so the load below must bring them back
        // from the save.
        Play.startGame(true);
        assertEquals(1, GameSystem.map.currentNo);
        assertEquals(0, Npc.npcEvent[1]);
        Play.startGame(false);
        assertEquals(2, GameSystem.map.currentNo);
        assertEquals(5, hero().getCellx());
        assertEquals(20, hero().getCelly());
        assertEquals(Mover.DEC_UP, hero().dec);
        assertEquals(4, hero().goodsOnBox[12]);
        assertEquals(28, hero().goodsOnBody[2]);
        assertEquals(1, hero().magicList[1]);
        assertEquals(345, hero().heroCurrValue[Hero.MONEY]);
        assertEquals(3, Npc.npcEvent[1]);
        assertEquals(1, TaskManager.taskFlags[1]);
        for (int i = 15; i <= 18; i++) {
            assertEquals(i * 100, gs().script.registers[i]);
        }
    }

    private static void mine() {
        Play.holdUntil(Play.UP, "ore", new Play.Until() {
            public boolean done() {
                return gs().isShowDialog;
            }
        });
        // Each strike at the rock in front gives one ore.
        assertEquals("获得了1铁矿石", gs().dialogContext[0]);
        Play.tap(Play.FIRE);
        assertFalse(gs().isShowDialog);
    }

    @Test
    public void pickaxeMinesOreAndWearsOut() {
        Play.startGame(true);
        Play.changeMap(2, 12, 11, Mover.DEC_UP);
        // Without a pickaxe, walking into the rock gives nothing.
        Play.hold(Play.UP, 10);
        assertFalse(gs().isShowDialog);
        assertEquals(0, hero().goodsOnBox[0]);
        hero().goodsOnBox[20] = 2;
        for (int i = 1; i <= 5; i++) {
            mine();
            assertEquals(i, hero().goodsOnBox[0]);
        }
        // Five ores wear out one of the two pickaxes, leaving one.
        assertEquals(1, hero().goodsOnBox[20]);
        assertEquals(0, Npc.npcEvent[Npc.getIdFromName("铁匠")]);
    }

    /** Taps a key while the billing stand-in answers paid. */
    private static void tapPaid(int key) {
        GameMIDlet.sms.setPaid(true);
        try {
            Play.tap(key);
        } finally {
            // The finally block turns paid off again, so a failing tap still leaves later taps
            // unpaid.
            GameMIDlet.sms.setPaid(false);
        }
    }

    @Test
    public void shopSendsAndGivesOnlyWhenPaid() {
        Play.startGame(true);
        int money = hero().heroCurrValue[Hero.MONEY];
        // SOFT_RIGHT opens the info screen, and DOWN moves to the tool screen.
        Play.tap(Play.SOFT_RIGHT);
        assertTrue(GameSystem.showinfo);
        Play.tap(Play.DOWN);
        assertEquals(MainCanvas.TOOL, gs().GameState);
        // Unpaid, the send fails and money is unchanged. Paid, it succeeds and gives 100 money.
        Play.tap(Play.FIRE);
        assertEquals("发送失败", Play.get(gs(), "message"));
        assertEquals(money, hero().heroCurrValue[Hero.MONEY]);
        Play.tap(Play.FIRE);
        tapPaid(Play.FIRE);
        assertEquals("发送成功", Play.get(gs(), "message"));
        assertEquals(money + 100, hero().heroCurrValue[Hero.MONEY]);
        Play.tap(Play.FIRE);
        Play.tap(Play.SOFT_RIGHT);
        assertEquals(GameSystem.GS_PLAY, gs().GameState);
        assertFalse(GameSystem.showinfo);
    }

    private static void pushEastGate() {
        // Walks right until the gate speaks or the purchase screen opens.
        Play.holdUntil(Play.RIGHT, "east gate", new Play.Until() {
            public boolean done() {
                return gs().isShowDialog || gs().GameState == MainCanvas.PATCH;
            }
        });
    }

    @Test
    public void eastGateNeedsStoryStepAndTheFullGame() {
        Play.startGame(true);
        Play.changeMap(2, 28, 22, Mover.DEC_RIGHT);
        pushEastGate();
        // Before the story step, the gate talks and turns the hero back left on map 2.
        assertTrue(gs().dialogContext[0].indexOf("那边太远了") != -1);
        Play.tap(Play.FIRE);
        assertEquals(Mover.DEC_LEFT, hero().dec);
        assertEquals(2, GameSystem.map.currentNo);

        // Story step 7, the one the father's talk sets, lets the gate open the purchase screen.
        hero().heroCurrValue[Hero.EVENT] = 7;
        pushEastGate();
        assertEquals(MainCanvas.PATCH, gs().GameState);
        assertEquals("欢迎进入完整版游戏", ((String[]) Play.get(gs(), "helpContext"))[0]);
        // FIRE turns to page 1 and then to the second part. SOFT_LEFT leaves for the main menu
        // without ending the game or buying.
        Play.tap(Play.FIRE);
        assertEquals(1, ((Integer) Play.get(gs(), "page")).intValue());
        Play.tap(Play.FIRE);
        assertEquals(Boolean.TRUE, Play.get(gs(), "showSecond"));
        Play.tap(Play.SOFT_LEFT);
        assertEquals(GameSystem.GS_MENU, gs().GameState);
        assertFalse(gs().isExitGame);
        assertEquals(0, Tool.smsData[1][1]);

        // loaded at the gate, the purchase screen comes again
        Play.menuLoad(false);
        Play.waitState(MainCanvas.PATCH);
        Play.tap(Play.FIRE);
        tapPaid(Play.FIRE);
        Play.waitMap(3);
        assertEquals(1, hero().getCellx());
        assertEquals(21, hero().getCelly());
        // Two zero bytes are saved back into sms record 1, so the purchase does not carry into
        // later tests.
        Tool.smsData[1] = new byte[2];
        Tool.smsSave(1);
    }

    @Test
    public void walkingOnMapThreeMeetsMonsters() {
        Play.startGame(true);
        Play.changeMap(3, 1, 21, Mover.DEC_RIGHT);
        // Random draws are left free, and walking right on map 3 goes on until an encounter starts
        // a fight, which must be with monster 0 or 1.
        Play.holdUntil(Play.RIGHT, "fight", new Play.Until() {
            public boolean done() {
                return gs().GameState == GameSystem.GS_FIGHT;
            }
        });
        assertTrue(gs().fight.ids == 0 || gs().fight.ids == 1);
    }

    @Test
    public void robeRaisesMaxManaNotMaxLife() {
        Play.startGame(true);
        int life = hero().heroCurrValue[Hero.MAXHP];
        int mana = hero().heroCurrValue[Hero.MAXMP];
        hero().goodsOnBox[29] = 1;
        Play.tap(Play.SOFT_LEFT);
        Play.waitState(GameSystem.GS_PAUSE);
        pauseChoice(1);
        // FIRE on the robe and FIRE on yes put it on in slot 2.
        Play.tap(Play.FIRE);
        Play.tap(Play.FIRE);
        assertEquals(29, hero().goodsOnBody[2]);
        // The robe adds 20 to max mana and leaves max life as it was.
        assertEquals(mana + 20, hero().heroCurrValue[Hero.MAXMP]);
        assertEquals(life, hero().heroCurrValue[Hero.MAXHP]);
    }
}
