/*
 * Plays fights in the running game through the InGame runner, pressing keys the way a player would
 * and checking the fight, the hero and the script registers. The helpers start a fight, steer the
 * fight menu's cursor to an entry and poll until control comes back to the hero. Play.random fixes
 * Tool's random numbers, so each blow, drop and escape comes out the same on every run. Every test
 * begins with a new game through Play.startGame or the fight helper.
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

@RunWith(InGame.class)
public class FightTest {

    /**
     * The hero's live stats array, indexed by the Hero constants.
     */
    private static int[] hero() {
        return GameSystem.hero.heroCurrValue;
    }

    private static Fight fight() {
        return gs().fight;
    }

    /** Starts a new game and a fight the way FIGHT and the random encounters do; the monsters are a level above the hero. */
    private static void fight(int monster, int count) {
        Play.startGame(true);
        // With a single value, every nextInt() on Tool's random returns 99 until Play.random is
        // called again.
        Play.random(new int[]{99});
        gs().startFight(monster, count);
        Play.waitState(GameSystem.GS_FIGHT);
    }

    /**
     * Returns once the hero may choose again, once the fight has finished, or once the fight
     * object is gone after an escape.
     */
    private static void waitTurn() {
        Play.waitFor("hero's turn", new Play.Until() {
            public boolean done() {
                return fight() == null || fight().state == Fight.SELECT || fight().state == Fight.FIGHTFINISH;
            }
        });
    }

    /**
     * Moves the fight menu's cursor to entry select and confirms it. From entry 3 a RIGHT tap
     * moves on, and from entry 4 a LEFT tap. From entry 1, RIGHT leads toward 4 and LEFT toward 3,
     * and from any other entry the cursor goes DOWN. Six taps bound the search, so a cursor that
     * cannot reach the entry fails at the assert instead of looping.
     */
    private static void choose(int select) {
        for (int i = 0; i < 6 && fight().select != select; i++) {
            int at = fight().select;
            if (at == 3 || at == 4) {
                Play.tap(at == 3 ? Play.RIGHT : Play.LEFT);
            } else if (at == 1 && select > 2) {
                Play.tap(select == 4 ? Play.RIGHT : Play.LEFT);
            } else {
                Play.tap(Play.DOWN);
            }
        }
        assertEquals(select, fight().select);
        Play.tap(Play.FIRE);
    }

    /** Attacks the chosen monster and waits until the monsters have struck back. */
    private static void attack() {
        choose(0);
        // The second FIRE picks the monster under the cursor as the target.
        Play.tap(Play.FIRE);
        waitTurn();
    }

    @Test
    public void huntersFightIsWonAndLevelsUp() {
        Play.startGame(true);
        Play.changeMap(2, 20, 10, Mover.DEC_DOWN);
        // EXP 299 lets the 30 experience from this fight bring the level rise checked below.
        hero()[Hero.EXP] = 299;
        Play.random(new int[]{99});
        Play.talk(20, 8);
        assertTrue(gs().dialogContext[0].startsWith("猎人："));
        Play.tap(Play.FIRE);
        Play.waitState(GameSystem.GS_FIGHT);
        // Register 13 holds the outcome of the fight: -1 while this scripted fight runs, 1 after a
        // win and 0 after a defeat.
        assertEquals(-1, gs().script.registers[13]);
        FightObject wolf = fight().fightList[0];
        assertEquals(1, fight().fightList.length);
        assertEquals(50, wolf.hp);
        attack();
        // A blow takes the striker's attack minus the target's defence. The wolf starts at 50 life
        // and the hero at 100.
        assertEquals(50 - (hero()[Hero.PATT] - wolf.def), wolf.hp);
        assertEquals(100 - (wolf.at - hero()[Hero.PDEF]), hero()[Hero.HP]);
        // money (1 in 10) and a 毛皮 (over 5 in 10) come with the second blow
        Play.random(new int[]{90, 99});
        attack();
        assertEquals(Fight.FIGHTFINISH, fight().state);
        assertEquals(1, gs().script.registers[13]);
        // Joins the finish lines so the whole report can be matched at once.
        String finish = Play.text(fight().finishs);
        assertTrue(finish, finish.startsWith("胜利!经验:30金钱:1毛皮X1学会雷暴升级了!"));
        assertEquals(3, hero()[Hero.LVL]);
        assertEquals(201, hero()[Hero.MONEY]);
        // The drop lands in bag slot 3, and the new magic from the finish text lands in magicList
        // slot 1.
        assertEquals(1, GameSystem.hero.goodsOnBox[3]);
        assertEquals(1, GameSystem.hero.magicList[1]);
        // Closing the report returns to the map, where the hunter's script goes on to its thanks.
        Play.tap(Play.FIRE);
        assertEquals(GameSystem.GS_PLAY, gs().GameState);
        Play.waitFor("hunter's thanks", new Play.Until() {
            public boolean done() {
                return gs().dialogContext != null && gs().dialogContext[0].startsWith("猎人：干得好");
            }
        });
    }

    /**
     * Opens magic from menu entry 2, moves right to the magic at index and confirms it.
     */
    private static void magic(int index) {
        choose(2);
        assertEquals(GameSystem.GS_H_MAGIC, gs().GameState);
        while (gs().opBoxIndex != index) {
            Play.tap(Play.RIGHT);
        }
        Play.tap(Play.FIRE);
    }

    @Test
    public void magicOnOneAndOnAllTakesItsCost() {
        fight(10, 2);
        // A life this large keeps the hero standing through every strike back.
        hero()[Hero.HP] = hero()[Hero.MAXHP] = 9999;
        GameSystem.hero.magicList[1] = 1;
        FightObject first = fight().fightList[0];
        FightObject second = fight().fightList[1];
        magic(0);
        // Magic 0 strikes one monster and needs this FIRE to pick it. Magic 1 strikes all of them,
        // so no FIRE follows it below.
        Play.tap(Play.FIRE);
        waitTurn();
        // Magic 0 deals 45 and magic 1 deals 36, each less the monster's defence. Both monsters
        // start at 200 life.
        assertEquals(200 - (45 - first.def), first.hp);
        assertEquals(200, second.hp);
        assertEquals(30, hero()[Hero.MP]);
        magic(1);
        waitTurn();
        assertEquals(200 - (45 - first.def) - (36 - first.def), first.hp);
        assertEquals(200 - (36 - second.def), second.hp);
        // Mana falls from 30 to 10, so magic 1 costs 20.
        assertEquals(10, hero()[Hero.MP]);
        assertEquals(45, hero()[Hero.STA]);
        // too little 法力: the refill (fee point 110) is offered and, unpaid, fails
        hero()[Hero.MP] = 5;
        magic(0);
        assertEquals("法力不够!", Play.get(gs(), "message"));
        Play.tap(Play.FIRE);
        // Confirming the message opens the refill offer.
        assertTrue(fight().isNotMagic);
        Play.tap(Play.SOFT_LEFT);
        assertEquals("发送失败", Play.get(gs(), "message"));
        // The unpaid refill leaves mana unchanged. SOFT_RIGHT then declines the offer and the
        // fight carries on.
        assertEquals(5, hero()[Hero.MP]);
        Play.tap(Play.FIRE);
        Play.tap(Play.SOFT_RIGHT);
        assertEquals(GameSystem.GS_FIGHT, gs().GameState);
        // a monster that magic on all has killed is not struck and counted again
        hero()[Hero.MP] = 99;
        // With 1 life, the first all-monster magic kills this monster. The second cast must leave
        // its life as it was, and the kill counter for monster 10 must rise by only one.
        first.hp = 1;
        int kills = Monster.monsterValue[10];
        magic(1);
        waitTurn();
        int dead = first.hp;
        magic(1);
        waitTurn();
        assertEquals(dead, first.hp);
        assertEquals(kills + 1, Monster.monsterValue[10]);
    }

    @Test
    public void bagAndEscape() {
        fight(0, 1);
        FightObject wolf = fight().fightList[0];
        // Two potions go in bag slot 12, and life is set low enough for one potion to show its
        // full gain.
        GameSystem.hero.goodsOnBox[12] = 2;
        hero()[Hero.HP] = 40;
        choose(3);
        assertEquals(GameSystem.GS_H_PACKAGE, gs().GameState);
        Play.tap(Play.FIRE);
        Play.tap(Play.FIRE);
        waitTurn();
        assertEquals(1, GameSystem.hero.goodsOnBox[12]);
        // The potion lifts life from 40 to 90 before the wolf strikes.
        assertEquals(90 - (wolf.at - hero()[Hero.PDEF]), hero()[Hero.HP]);
        // escape fails: the monsters strike
        int hp = hero()[Hero.HP];
        // An escape draw of 1 fails and a draw of 0 succeeds, as the two attempts here show.
        Play.random(new int[]{1});
        choose(4);
        assertEquals("逃跑失败!", Play.get(gs(), "message"));
        Play.tap(Play.FIRE);
        waitTurn();
        assertEquals(hp - (wolf.at - hero()[Hero.PDEF]), hero()[Hero.HP]);
        assertEquals(0, gs().script.registers[13]);
        // R14 forbids it
        gs().script.registers[14] = 1;
        choose(4);
        assertEquals("不能逃跑!", Play.get(gs(), "message"));
        Play.tap(Play.FIRE);
        waitTurn();
        gs().script.registers[14] = 0;
        Play.random(new int[]{0});
        choose(4);
        assertEquals("逃跑成功!", Play.get(gs(), "message"));
        Play.tap(Play.FIRE);
        assertEquals(GameSystem.GS_PLAY, gs().GameState);
        // A successful escape clears the fight object.
        assertTrue(gs().fight == null);
    }

    @Test
    public void defeatOffersPaidExtrasAndEndsInTheMenu() {
        Play.startGame(true);
        // With 5 life, the wolf's first strike is a defeat, and life this low makes the fight open
        // with the life offer shown.
        hero()[Hero.HP] = 5;
        Play.random(new int[]{99});
        gs().startFight(0, 1);
        Play.waitState(GameSystem.GS_FIGHT);
        assertTrue(fight().showHP);
        // SOFT_RIGHT opens the paid life offer. SOFT_LEFT then tries it unpaid, so life stays at
        // 5, and a second SOFT_RIGHT closes the offer.
        Play.tap(Play.SOFT_RIGHT);
        assertTrue(fight().isNotHP);
        Play.tap(Play.SOFT_LEFT);
        assertEquals(5, hero()[Hero.HP]);
        Play.tap(Play.SOFT_RIGHT);
        assertFalse(fight().isNotHP);
        attack();
        assertEquals(Fight.FIGHTFINISH, fight().state);
        assertEquals(0, gs().script.registers[13]);
        assertEquals("只需2元便可继续挑战", fight().finishs[0]);
        Play.tap(Play.FIRE);
        // A defeat goes back to the main menu without ending the game, and leaves the hero at 0
        // life.
        assertEquals(GameSystem.GS_MENU, gs().GameState);
        assertFalse(gs().isExitGame);
        assertEquals(0, hero()[Hero.HP]);
    }

    @Test
    public void upgradedWeaponAndArmourCountInFights() {
        fight(0, 1);
        FightObject wolf = fight().fightList[0];
        // Slot 6 holds the weapon and slot 2 the armour. An upgrade of 5 is set directly on each.
        GameSystem.hero.goodsOnBody[6] = 21;
        GameSystem.hero.goodsOnBody[2] = 28;
        MainCanvas.instance.addEffect(21, 5);
        MainCanvas.instance.addEffect(28, 5);
        attack();
        // The weapon upgrade adds 5 to the hero's blow, and the armour upgrade takes 5 off the
        // wolf's blow.
        assertEquals(50 - (hero()[Hero.PATT] + 5 - wolf.def), wolf.hp);
        assertEquals(100 - (wolf.at - hero()[Hero.PDEF] - 5), hero()[Hero.HP]);
    }
}
