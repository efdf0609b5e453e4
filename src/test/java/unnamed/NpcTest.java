/*
 * Plays the map-one NPCs and movement in the running game: a scripted talk with a choice, the
 * shop's buying and selling, the smith's crafting and upgrades, and walking by path with monsters
 * chasing. Each test starts a new game and reaches an NPC through Play.talk or by walking. It then
 * drives the menus with key taps and reads the results from the hero's bag, money, script
 * registers and the canvas. The smith helpers set the random draw before each job, so the test
 * decides whether the job succeeds or fails.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Play.gs;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.evvonix.rpg.Hero;
import com.evvonix.rpg.Monster;
import com.evvonix.rpg.Npc;

@RunWith(InGame.class)
public class NpcTest {

    /**
     * The hero as a Player, which gives access to its bag, equipment slots and path fields.
     */
    private static Player hero() {
        return GameSystem.hero;
    }

    /**
     * Reads the private select-box flag by reflection.
     */
    private static boolean selecting() {
        return Boolean.TRUE.equals(Play.get(gs(), "isShowSelect"));
    }

    private static String message() {
        return (String) Play.get(gs(), "message");
    }

    @Test
    public void fatherTalksOnceGivesTheTaskAndThePickaxe() {
        Play.startGame(true);
        // Walking up from the start cell runs into the father, whose talk opens by itself and
        // stops the hero on row 6.
        Play.holdUntil(Play.UP, "father's talk", new Play.Until() {
            public boolean done() {
                return gs().isShowDialog;
            }
        });
        assertEquals(6, hero().getCelly());
        assertTrue(gs().dialogContext[0].startsWith("瑞克父亲："));
        assertTrue(gs().headImage != null);
        Play.tap(Play.FIRE);
        assertTrue(gs().dialogContext.length > 2);
        // The first FIRE shows the talk from index 0, and the next one moves the index on by two.
        assertEquals(0, gs().dialogIndex);
        Play.tap(Play.FIRE);
        assertEquals(2, gs().dialogIndex);
        // Up to five more taps page through to the answer box. A talk that never offers it fails
        // the assert.
        for (int i = 0; i < 5 && !selecting(); i++) {
            Play.tap(Play.FIRE);
        }
        assertTrue(selecting());
        // DOWN picks the second answer, which the script stores as 2 in register 9.
        Play.tap(Play.DOWN);
        Play.tap(Play.FIRE);
        assertEquals(2, gs().script.registers[9]);
        // A few frames let the script reach the line for that answer.
        Play.frames(3);
        assertTrue(gs().dialogContext[0], gs().dialogContext[0].indexOf("那也先拿着") != -1);
        Play.tap(Play.FIRE);
        Play.waitFor("end of the talk", new Play.Until() {
            public boolean done() {
                return Play.scriptDone();
            }
        });
        assertFalse(gs().isShowDialog);
        // The end of the talk enables task 0, sets the story step to 7, puts the pickaxe in bag
        // slot 20 and leaves the hero with 300 money.
        assertEquals(1, TaskManager.taskFlags[0]);
        assertEquals(7, hero().heroCurrValue[Hero.EVENT]);
        assertEquals(1, hero().goodsOnBox[20]);
        assertEquals(300, hero().heroCurrValue[Hero.MONEY]);
        // Five more frames check that the finished talk does not open again.
        Play.frames(5);
        assertFalse(gs().isShowDialog);
        assertTrue(Play.scriptDone());
        // an NPC whose box is at its feet (-8, 0, 16, 8) is met all the same
        SpriteGroup[] frames = Play.npc("瑞克父亲").npcAction.actions[0].frames;
        for (int i = 0; i < frames.length; i++) {
            frames[i].box = 0xfff8000000100008L;
        }
        // the next talk is another
        Play.talk(6, 5);
        assertTrue(gs().dialogContext[0].indexOf("路上小心") != -1);
    }

    @Test
    public void shopBuysAndSells() {
        Play.startGame(true);
        Play.talk(3, 5);
        // Key '1' picks buying in the shop's answer box, and key '4' below picks selling.
        Play.tap('1');
        Play.waitState(GameSystem.GS_BUY);
        Play.tap(Play.RIGHT);
        Play.tap(Play.RIGHT);
        // Each goodsList entry keeps the item id in its upper 16 bits, so two RIGHT taps reach the
        // third entry, item 12.
        assertEquals(12, gs().goodsList[2] >> 16);
        Play.tap(Play.FIRE);
        assertEquals("购买物品吗?", message());
        Play.tap(Play.FIRE);
        assertEquals("购买成功!", message());
        assertEquals(180, hero().heroCurrValue[Hero.MONEY]);
        assertEquals(1, hero().goodsOnBox[12]);
        Play.tap(Play.FIRE);
        // With only 10 money the same purchase is refused, and the bag keeps its one item.
        hero().heroCurrValue[Hero.MONEY] = 10;
        Play.tap(Play.FIRE);
        assertEquals("金钱不够!", message());
        Play.tap(Play.FIRE);
        assertEquals(1, hero().goodsOnBox[12]);
        Play.tap(Play.SOFT_RIGHT);
        assertEquals(GameSystem.GS_PLAY, gs().GameState);

        Play.talk(3, 5);
        Play.tap('4');
        Play.waitState(GameSystem.GS_SELL);
        // Item 12 is the only thing in the bag, so it heads the sell list.
        assertEquals(12, gs().goodsList[0] >> 16);
        Play.tap(Play.FIRE);
        assertEquals("卖掉物品吗?", message());
        Play.tap(Play.FIRE);
        // Selling it adds 10 to the 10 set above, making 20, and empties its slot.
        assertEquals(20, hero().heroCurrValue[Hero.MONEY]);
        assertEquals(0, hero().goodsOnBox[12]);
        Play.tap(Play.SOFT_RIGHT);
        assertEquals(GameSystem.GS_PLAY, gs().GameState);
    }

    /**
     * Stands the hero below the smith at (10, 5), picks the job with a menu key and waits for that
     * job's screen state.
     */
    private static void smith(char choice, int state) {
        Play.talk(10, 5);
        Play.tap(choice);
        Play.waitState(state);
    }

    private static void cursor(int index) {
        // Taps toward index one step at a time, at most ten times, before the assert.
        for (int i = 0; i < 10 && MainCanvas.instance.he_itemselect != index; i++) {
            Play.tap(MainCanvas.instance.he_itemselect < index ? Play.RIGHT : Play.LEFT);
        }
        assertEquals(index, MainCanvas.instance.he_itemselect);
    }

    /** Chooses the material (and piece), confirms, and returns the text shown. */
    private static String work(int random, int steps) {
        // The draw decides the job: in the tests below, 99 succeeds and 0 fails.
        Play.random(new int[]{random});
        for (int i = 0; i < steps; i++) {
            Play.tap(Play.FIRE);
        }
        // The result is read before the closing FIRE clears it.
        String done = Play.text(MainCanvas.instance.he_strfinish);
        Play.tap(Play.FIRE);
        return done;
    }

    @Test
    public void smithCrafts() {
        Play.startGame(true);
        smith('1', MainCanvas.HE);
        hero().goodsOnBox[0] = 5;
        // A good draw turns the 5 ores in slot 0 into one item in slot 1 for 20 money.
        assertEquals("你得到了精铁矿石", work(99, 2));
        assertEquals(0, hero().goodsOnBox[0]);
        assertEquals(1, hero().goodsOnBox[1]);
        assertEquals(180, hero().heroCurrValue[Hero.MONEY]);
        hero().goodsOnBox[0] = 5;
        // A failed draw still costs 20 money and 2 of the 5 ores, leaving 3.
        assertTrue(work(0, 2).startsWith("抱歉，失败了"));
        assertEquals(3, hero().goodsOnBox[0]);
        assertEquals(160, hero().heroCurrValue[Hero.MONEY]);
        // Three ores are too few for another try, so nothing more is taken.
        assertEquals("你没有足够的矿石", work(99, 2));
        hero().goodsOnBox[0] = 5;
        hero().heroCurrValue[Hero.MONEY] = 10;
        // Too little money stops the job before any ore is used.
        assertEquals("你没有足够的金币", work(99, 2));
        assertEquals(5, hero().goodsOnBox[0]);
        Play.tap(Play.SOFT_RIGHT);
        assertEquals(GameSystem.GS_PLAY, gs().GameState);

        hero().heroCurrValue[Hero.MONEY] = 100;
        smith('2', MainCanvas.HEP);
        hero().goodsOnBox[3] = 10;
        // Leather works the same way: 10 in slot 3 make one item in slot 4 for 20 money.
        assertEquals("你得到了轻皮革", work(99, 2));
        assertEquals(0, hero().goodsOnBox[3]);
        assertEquals(1, hero().goodsOnBox[4]);
        hero().goodsOnBox[3] = 5;
        assertEquals("你的皮革数量不够", work(99, 2));
        // The refusal for too little leather leaves money at 80.
        assertEquals(80, hero().heroCurrValue[Hero.MONEY]);
        Play.tap(Play.SOFT_RIGHT);
    }

    /** Chooses 毛皮 and the last armour. */
    private static void armour() {
        cursor(0);
        Play.tap(Play.FIRE);
        cursor(6);
    }

    @Test
    public void smithUpgradesTheChosenPiece() {
        Play.startGame(true);
        smith('3', MainCanvas.ARM);
        hero().goodsOnBox[0] = 5;
        hero().goodsOnBox[21] = 1;
        hero().goodsOnBox[22] = 1;
        // Material 0, the ore, is chosen first and then the piece. Cursor index 1 is item 22, so
        // item 21 stays unchanged.
        cursor(0);
        Play.tap(Play.FIRE);
        assertEquals(MainCanvas.ARMSELECT, gs().GameState);
        cursor(1);
        assertEquals("你的武器攻击加1", work(99, 2));
        assertEquals(1, MainCanvas.instance.getEffect(22));
        assertEquals(0, MainCanvas.instance.getEffect(21));
        // Register 15 takes the weapon upgrade as 1 << 8, and register 18 below takes the armour
        // upgrade as 1 << 16.
        assertEquals(1 << 8, gs().script.registers[15]);
        assertEquals(0, hero().goodsOnBox[0]);
        // The upgrade uses all 5 ores and 50 money.
        assertEquals(150, hero().heroCurrValue[Hero.MONEY]);
        Play.tap(Play.SOFT_RIGHT);

        smith('4', MainCanvas.ARMP);
        hero().goodsOnBox[3] = 10;
        hero().goodsOnBox[34] = 1;
        armour();
        // A failed armour upgrade uses 6 of the 10 leathers and 50 money, and leaves item 34
        // unimproved.
        assertTrue(work(0, 2).startsWith("你的材料中有3/5是破碎的"));
        assertEquals(4, hero().goodsOnBox[3]);
        assertEquals(0, MainCanvas.instance.getEffect(34));
        assertEquals(100, hero().heroCurrValue[Hero.MONEY]);
        hero().goodsOnBox[3] = 10;
        armour();
        assertEquals("你的护护甲防御加1", work(99, 2));
        assertEquals(1, MainCanvas.instance.getEffect(34));
        assertEquals(1 << 16, gs().script.registers[18]);
        hero().heroCurrValue[Hero.MONEY] = 10;
        hero().goodsOnBox[3] = 10;
        armour();
        // With only 10 money the armour job is refused.
        assertEquals("你没有足够的金币", work(99, 2));
        Play.tap(Play.SOFT_RIGHT);

        // a second upgrade adds to the first
        hero().heroCurrValue[Hero.MONEY] = 100;
        hero().goodsOnBox[0] = 5;
        smith('3', MainCanvas.ARM);
        cursor(0);
        Play.tap(Play.FIRE);
        cursor(1);
        assertEquals("你的武器攻击加1", work(99, 2));
        // The second weapon upgrade raises item 22's effect from 1 to 2.
        assertEquals(2, MainCanvas.instance.getEffect(22));
        Play.tap(Play.SOFT_RIGHT);
    }

    @Test
    public void heroWalksByPathAndMonstersChase() {
        Play.startGame(true);
        // The test script moves the hero to cell (10, 12) and sets register 8 when it ends.
        Play.runScript("/test/move.scr");
        assertEquals(10, hero().getCellx());
        assertEquals(12, hero().getCelly());
        assertEquals(1, gs().script.registers[8]);
        // a waypoint two cells off is walked all the way
        hero().moveList = new int[]{(12 << 16) + 10, (12 << 16) + 12};
        hero().currentStep = 1;
        hero().getPath();
        // Two cells take eight steps, four for each cell, all of them to the right.
        assertEquals(8, hero().stepList.length);
        for (int i = 0; i < 8; i++) {
            assertEquals(Mover.DEC_RIGHT, hero().stepList[i]);
        }

        Play.changeMap(2, 6, 22, Mover.DEC_UP);
        Monster wolf = null;
        // Looks for a Monster with ID 0 on map 2 and keeps the last one found.
        for (int i = 0; i < GameSystem.moveables.size(); i++) {
            Object o = GameSystem.moveables.elementAt(i);
            if (o instanceof Monster && ((Monster) o).ID == 0) {
                wolf = (Monster) o;
            }
        }
        final Monster chaser = wolf;
        // Polls until the wolf is within one cell of the hero's cell (6, 22), counting row and
        // column distance together.
        Play.waitFor("the wolf next to the hero", new Play.Until() {
            public boolean done() {
                return Math.abs(chaser.getCellx() - 6) + Math.abs(chaser.getCelly() - 22) <= 1;
            }
        });
        assertTrue(chaser.state == Monster.TRACE || chaser.state == Monster.SEARCH);
    }
}
