/*
 * Runs one turn-based battle screen. The constructor builds a column of monsters scaled to the
 * hero's level, plus a hero fighter. The game loop then calls frameFight for input and logic and
 * paintFight to draw. The state byte drives the flow: SELECT picks a command, SELECTOBJECT picks a
 * living target, HEROPATT and HEROMAGIC carry the hero's attack, and monsterStartAtt hands turns
 * to the monsters one at a time. Kills go through getValue, which banks experience, money and
 * drops in buffers that only fightWon pays out. fightWon and fightLost set FIGHTFINISH and release
 * the fighters, so afterwards only the FIGHTFINISH branches may run.
 */
package unnamed;

import com.evvonix.action.ActionGroup;
import com.evvonix.rpg.Goods;
import com.evvonix.rpg.Hero;
import com.evvonix.rpg.Magic;
import com.evvonix.rpg.Monster;
import com.evvonix.rpg.Npc;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Fight {
    /**
     * Set by the constructor and cleared again by fightWon and fightLost, so it is non-null only
     * while a battle is running.
     */
    public static Fight instance;
    /**
     * Snapshot of the hero's magic list taken when the fight starts. After a level-up, fightWon
     * compares it slot by slot with the live list to announce spells learned during this fight.
     */
    public byte[] bakMagicList;
    /**
     * Holds 1 to 3 monsters. Dead ones stay in place with hp 0, so every loop must check hp. The
     * array is nulled once the fight finishes.
     */
    FightObject[] fightList;//战斗对象的数组
    FightObject hero;//主角对象
    /**
     * moneyBuffer and expBuffer are filled by getValue on each kill and applied only in fightWon,
     * so a lost fight drops them.
     */
    int moneyBuffer;//金钱缓冲
    int expBuffer;//经验缓冲

    Image backImage;
    Image heroHeadImage;//英雄的头像
    Image bdImage;

    int backPosy;
    int starty;//战斗对象起始位置
    int space = 30;//战斗对象间距
    int startx = 100;//战斗对象起始位置
    int wordx;
    int rectx;
    int wordWidth;

    /**
     * Indexed by select. Up and down cycle through 0, 1, 2, and left and right cycle through 1, 3,
     * 4; index 1 belongs to both rings.
     */
    String[] selectName = {"普通攻击", "系统", "魔法攻击", "背包", "逃跑"};
    ActionGroup selectAni;//选择的动画
    ActionGroup pointAni;//指针动画
    ActionGroup magicAni;//魔法动画

    /**
     * One counter per goods id, filled by getValue. fightWon moves the counts into the hero's
     * inventory.
     */
    byte[] goodsBuffer = new byte[Goods.attrName.length];//战利品缓冲区
    public int monsterIndex;//怪物的编号

    Image fightH;

    Image fightB;

    static final byte SELECT = 0;//选择操作
    static final byte SELECTOBJECT = 1;//选择对象状态
    static final byte HEROPATT = 2;//主角的攻击动画
    static final byte MONSTERATT = 3;//怪物的攻击动画
    static final byte HEROMAGIC = 4;//主角施放魔法
    static final byte FIGHTFINISH = 5;//战斗结束
    static final byte ESCAPE = 6;//逃跑

    /**
     * Takes one of the state constants above and decides which branch of frameFight and paintFight
     * runs.
     */
    public int state = SELECT;//操作的状态

    int select;//选择的
    int objectSelect;//当前的选择的对象

    String[] finishs;//剩余的信息

    /**
     * Set only by fightLost. It makes the finish box offer the paid continue with confirm/back
     * buttons, and it enables the back key in that state.
     */
    boolean isPatch = false;//是否可以支付
    /**
     * While true, frameFight handles only the two keys of the paid HP offer, and paintFight draws
     * the offer panel at the bottom.
     */
    public boolean isNotMagic = false;//是是否显示魔法
    public boolean isNotHP = false;
    /**
     * Set in the constructor when HP is below 20% of max. It enables the blinking hint and the key
     * that opens the offer.
     */
    public boolean showHP = false;

    public static String str = "右软键补血";
    /**
     * Width is cached once so the hint can be centred horizontally without measuring it every
     * frame.
     */
    public static int str_len = GameSystem.sysFont.stringWidth(str);
    /**
     * Static, so the blink phase carries over between fights. It counts 0 to 20, and the hint is
     * visible while it is below 10.
     */
    public static int flash = 0;

    /**
     * fx and fy are computed by fightWon or fightLost to centre the result box of size length by
     * height.
     */
    int fx;//对话框起始X坐标
    int fy;//对话框起始Y坐标
    boolean isVictory = true;

    public int ids;

    /**
     * Projection constants: screen x = ((posx - posy) * cosx >> 10) + xoffset and screen y =
     * ((posx + posy) * sinx >> 10) + yoffset. Since >> binds looser than + and -, the subtraction
     * happens before the shift.
     */
    public static final int cosx = 724;
    public static final int sinx = 724;
    public static final int yoffset = 0;
    public static final int xoffset = 100;

    public boolean isEscape = false;

    /**
     * Multiplies the hero's physical attack only when GameSystem.isDebug is set.
     */
    int debugFactor = 1;

    /**
     * isMagic, isOne and magicId are set by useMagic. isOne is true when the spell's atType is 0,
     * meaning one chosen target is hit instead of every living monster.
     */
    boolean isMagic;//是否是魔法攻击
    boolean isOne;
    int magicId;

    /**
     * Screen position of the spell animation: either the target's projected point or the screen
     * centre for spells that hit everyone.
     */
    int magicx;
    int magicy;

    /**
     * Width of the result box. It is grown to the widest line and then padded by 20, and it starts
     * from 0 only because each fight is a new object.
     */
    int length = 0;
    int height;

    public Fight(int ids, int number) {
        instance = this;
        this.ids = ids;
        bakMagicList = new byte[GameSystem.hero.magicList.length];
        System.arraycopy(GameSystem.hero.magicList, 0, bakMagicList, 0, bakMagicList.length);
        // A count of -1 asks for a random group size from Tool.getRandomIn(1, 3). Any other value
        // is used as given.
        if (number == -1) {
            number = Tool.getRandomIn(1, 3);
            fightList = new FightObject[number];
        } else {
            fightList = new FightObject[number];
        }
        // Offsets the first monster upward by half the group in whole steps. With screen height
        // 208 and 3 monsters: 104 - 1*30 = 74, giving rows 74, 104, 134. With 2 monsters, (1>>1) =
        // 0, so rows are 104 and 134.
        starty = (GameSystem.instance.screenHeight >> 1) - ((number - 1) >> 1) * space;
        for (int i = 0; i < fightList.length; i++) {
            FightObject monster = new FightObject();
            monster.name = Monster.monsterName[ids];
            monster.id = ids;
            monster.ani = new ActionGroup("/monster/" + Monster.aniName[ids]);
            // Each monster is one level above or below the hero, decided by a separate coin flip
            // per monster.
            monster.level = GameSystem.hero.heroCurrValue[Hero.LVL] + ((Tool.getRandomIn(0, 1) == 1) ? 1 : -1);
            // Stats grow with level: base HP plus 5 per level, and attack and defence plus 1 per
            // level. For example, base HP 40 at level 5 gives 65, which is also stored as maxhp.
            monster.hp = Monster.HP[ids];
            monster.hp += monster.level * 5;
            monster.maxhp = monster.hp;
            monster.at = Monster.att[ids] + monster.level;//普通攻击
            monster.def = Monster.def[ids] + monster.level;
            monster.starty = starty + i * space;
            monster.startx = startx;
            monster.posx = monster.startx;
            monster.posy = monster.starty;
            // The money value is read from the Monster.speed table, the same table getValue draws
            // its money drop from.
            monster.money = Monster.speed[ids];

            fightList[i] = monster;
        }
        // The hero fighter uses id -1 so it can never match a monster id. It stands at x 200 on
        // the vertical centre.
        hero = new FightObject();
        hero.ani = new ActionGroup("/hero/fight.bin");
        hero.starty = GameSystem.instance.screenHeight >> 1;
        hero.startx = 200;
        hero.posx = hero.startx;
        hero.posy = hero.starty;
        hero.id = -1;
        // Integer percentage check. With MAXHP 150 the threshold is 150*20/100 = 30, so HP 29
        // enables the refill hint and HP 30 does not.
        if (GameSystem.hero.heroCurrValue[Hero.HP] < (GameSystem.hero.heroCurrValue[Hero.MAXHP] * 20 / 100)) {
            showHP = true;
        }

        heroHeadImage = Tool.getImage("/npc/hero.png");

        backImage = Tool.getImage("/fight/back0.png");

        // The text column starts just right of the head image, and the bar column starts after the
        // width of the label string.
        wordx = heroHeadImage.getWidth() + 2;//文字的起始位置
        wordWidth = GameSystem.sysFont.stringWidth("生命:") + 2;
        rectx = wordx + wordWidth;
        backPosy = 34;
        selectAni = new ActionGroup("/fight/fight.bin");
        pointAni = new ActionGroup("/fight/point.bin");

        fightB = Tool.getImage("/fight/fb.png");
        fightH = Tool.getImage("/fight/fh.png");

        bdImage = Tool.getImage("/fight/bd.png");
        if (GameSystem.instance.backSound) {
            MusicPlayer.playMusic(MusicPlayer.MUSIC_FIGHT);
        }
    }

    public void paintFight(Graphics g) {
        if (GameSystem.instance.backSound) {
            MusicPlayer.playMusic(MusicPlayer.MUSIC_FIGHT);
        }
        g.setClip(0, 0, GameSystem.instance.screenWidth, GameSystem.instance.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, GameSystem.instance.screenWidth, GameSystem.instance.screenHeight);
        g.drawImage(fightH, 0, 0, 0);
        g.drawImage(backImage, 0, backPosy, 0);
        g.drawImage(fightB, 0, GameSystem.instance.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        g.setColor(0x00ffffff);
        // This early return matters. After fightWon or fightLost the hero, the fighter list and
        // the menu animations are null, so the fighter drawing below must not run in this state.
        if (state == FIGHTFINISH) {
            GameSystem.instance.drawRect(g, fx, fy, length, height);
            g.setClip(0, 0, GameSystem.instance.screenWidth, GameSystem.instance.screenHeight);
            g.setColor(0x00ffffff);
            for (int i = 0; i < finishs.length; i++) {
                g.drawString(finishs[i], GameSystem.instance.screenWidth >> 1, fy + 20 + GameSystem.wordHeight * i, Graphics.BASELINE | Graphics.HCENTER);
            }
            if (isPatch) {
                GameSystem.instance.drawButton(g, "确定", "返回");
            }
            return;
        }
        g.drawImage(heroHeadImage, 0, -6, 0);

        g.drawImage(bdImage, 40, 0, 0);
        g.drawImage(bdImage, 40, 16, 0);
        g.setColor(0xff0000);
        // The bars are 120 px at full value. For example, HP 45 of 150 draws 120*45/150 = 36 px.
        // The product is formed before dividing so integer division does not lose the fraction
        // first.
        g.fillRect(55, 6, 120 * GameSystem.hero.heroCurrValue[Hero.HP] / GameSystem.hero.heroCurrValue[Hero.MAXHP], 3);
        g.setColor(0x00ff);
        g.fillRect(55, 22, 120 * GameSystem.hero.heroCurrValue[Hero.MP] / GameSystem.hero.heroCurrValue[Hero.MAXMP], 3);

        for (int i = 0; i < fightList.length; i++) {
            FightObject fo = fightList[i];
            // Worked example: posx 100, posy 104 gives x = (-4*724 >> 10) + 100 = -3 + 100 = 97,
            // since the arithmetic shift rounds down, and y = (204*724 >> 10) + 0 = 144.
            int x = (fo.posx * cosx - fo.posy * cosx >> 10) + xoffset;
            int y = (fo.posx * sinx + fo.posy * sinx >> 10) + yoffset;
            fo.ani.paintAction(fo.state, g, x, y);
            // The 10 px health bar is shown only for animation states 0 and 1. States 2 and 3 are
            // used for attacking and for dead monsters, which get no bar.
            if (fo.state < 2) {
                g.setColor(0x0000ff);
                g.drawRect(x, y - 40, 11, 3);
                g.setColor(0xff0000);
                g.fillRect((x + 1), y - 40 + 1, 10 * fo.hp / fo.maxhp, 2);
            }
        }
        int x = (hero.posx * cosx - hero.posy * cosx >> 10) + xoffset;
        int y = (hero.posx * sinx + hero.posy * sinx >> 10) + yoffset;
        hero.ani.paintAction(hero.state, g, x, y);

        if (SELECT == state) {
            // The select index doubles as the action number of the menu animation, so each menu
            // entry has its own frame set.
            selectAni.paintAction(select, g, (GameSystem.instance.screenWidth >> 1), GameSystem.instance.screenHeight >> 1);
            g.setColor(0x00ffffff);
            g.drawString(selectName[select], GameSystem.instance.screenWidth >> 1, backPosy + backImage.getHeight() + 20, Graphics.BASELINE | Graphics.HCENTER);
        } else if (SELECTOBJECT == state) {
            // The pointer is projected from a point 20 units above the target in posy, so it
            // floats over the selected monster.
            int xx = (fightList[objectSelect].posx * cosx - (fightList[objectSelect].posy - 20) * cosx >> 10) + xoffset;
            int yy = (fightList[objectSelect].posx * sinx + (fightList[objectSelect].posy - 20) * sinx >> 10) + yoffset;
            pointAni.paintAction(0, g, xx, yy);
            int infoY = backPosy + backImage.getHeight() + 5;
            g.setColor(0x00ffffff);
            g.drawString(fightList[objectSelect].name + " 生命:" + fightList[objectSelect].hp + "/" + fightList[objectSelect].maxhp + " 攻击:" + fightList[objectSelect].at, 5, infoY, 0);
        } else if (state == HEROMAGIC) {
            if (magicAni != null) {
                magicAni.paintAction(0, g, magicx, magicy);
            }
        } else if (state == FIGHTFINISH) {
            GameSystem.instance.drawRect(g, fx, fy, length, height);
            g.setClip(0, 0, GameSystem.instance.screenWidth, GameSystem.instance.screenHeight);
            g.setColor(0x00ffffff);
            for (int i = 0; i < finishs.length; i++) {
                g.drawString(finishs[i], GameSystem.instance.screenWidth >> 1, fy + 20 + GameSystem.wordHeight * i, Graphics.BASELINE | Graphics.HCENTER);
            }
        }
        // The hint blinks: flash runs 0..20, and the text is drawn on the 10 frames where flash is
        // below 10.
        if (showHP && !isNotHP) {
            g.setClip(0, 0, GameSystem.instance.screenWidth, GameSystem.instance.screenHeight);
            g.setColor(0x00ffffff);
            if (flash < 10) {
                g.drawString(str, (GameSystem.instance.screenWidth - str_len) >> 1, 10, 0);
            }
            flash++;
            if (flash > 20) flash = 0;
        }
        if (isNotHP) {
            g.setClip(0, 0, GameSystem.instance.screenWidth, GameSystem.instance.screenHeight);
            g.setColor(0x000000);
            // Covers the bottom three font lines with black before drawing the offer text over it.
            g.fillRect(0, GameSystem.instance.screenHeight - GameSystem.sysFont.getHeight() * 3, GameSystem.instance.screenWidth, (GameSystem.sysFont.getHeight()) * 3);
            g.setColor(0x00ffffff);
            g.drawString(GameMIDlet.sms.getFee(111) + "元立刻使你血气充盈", 5, GameSystem.instance.screenHeight - (GameSystem.sysFont.getHeight()) * 3 + 3, 0);
            GameSystem.instance.drawButton(g, "确定", null);
        }
    }

    public void frameFight() {
        // While the HP offer is open, all battle input is blocked. Mask 262144 starts the payment,
        // and on success copies slot 3 of heroCurrValue into slot 2 and closes the hint. Mask
        // 524288 closes only the panel, leaving showHP set so the hint stays.
        if (isNotHP) {
            if (GameSystem.testKeyDown(262144)) {
                GameSystem.instance.startSend();
                if (GameMIDlet.sms.send(111, 1, true)) {
                    GameSystem.instance.sendResult(true, 1);
                    isNotHP = false;
                    showHP = false;
                    GameSystem.hero.heroCurrValue[2] = GameSystem.hero.heroCurrValue[3];
                } else {
                    GameSystem.instance.sendResult(false, 1);
                }
            } else if (GameSystem.testKeyDown(524288)) {
                isNotHP = false;
            }
            return;
        }
        // Left soft key or fire leaves the result screen. After a loss with isPatch, a payment is
        // tried first; success flips isVictory to true and copies slots 3 and 5 of heroCurrValue
        // into slots 2 and 4 before endFight receives the outcome.
        if (state == FIGHTFINISH) {
            if (GameSystem.testKeyDown(GameSystem.KEYS_SOFT_LEFT) || GameSystem.testKeyDown(GameSystem.KEYS_FIRE)) {
                if (isPatch) {
                    GameSystem.instance.startSend();
                    //------------支付--------
                    if (GameMIDlet.sms.send(100, 1, true)) {
                        GameSystem.instance.sendResult(true, 1);
                        isVictory = true;
                        GameSystem.hero.heroCurrValue[2] = GameSystem.hero.heroCurrValue[3];
                        GameSystem.hero.heroCurrValue[4] = GameSystem.hero.heroCurrValue[5];
                    } else {
                        GameSystem.instance.sendResult(false, 1);
                    }
                }
                GameSystem.instance.isEscape = false;
                GameSystem.instance.endFight(isVictory);
                // Drops the screen's images once endFight has the result, so the collector can
                // reclaim them.
                backImage = null;
                bdImage = null;
                fightB = null;
                fightH = null;
                finishs = null;
                heroHeadImage = null;
                System.gc();
            }
            // On the paid-continue screen, mask 524288 leaves without paying, so endFight gets
            // isVictory still false.
            if (isPatch && GameSystem.testKeyDown(524288)) {
                GameSystem.instance.isEscape = false;
                GameSystem.instance.endFight(isVictory);
                backImage = null;
                bdImage = null;
                fightB = null;
                fightH = null;
                finishs = null;
                heroHeadImage = null;
                System.gc();
            }
            return;
        }
        // Key 524288 opens the offer only while the low-HP hint is active. clearKey stops the same
        // press from also being handled elsewhere this frame.
        if (showHP && GameSystem.testKeyDown(524288)) {
            GameSystem.clearKey();
            isNotHP = true;
            return;
        }
        // Each fighter's frame step may finish the battle, and then fightList and hero become
        // null. That is why the state is checked after every call and the method returns at once.
        for (int i = 0; i < fightList.length; i++) {
            fightList[i].frameFightObject();
            if (state == FIGHTFINISH) return;
        }
        hero.frameFightObject();
        if (state == FIGHTFINISH) return;
        if (SELECT == state) {
            selectAni.playAction(select, -1);
            // Vertical moves are refused on 3 and 4, and horizontal moves on 0 and 2. So from 0
            // the player goes up or down to 1 before moving sideways: for example 0, down to 1,
            // right to 4, right to 3, right to 1.
            if (GameSystem.testKeyDown(GameSystem.KEYS_DOWN) && (select != 3) && (select != 4)) {
                select++;
                if (select > 2) {
                    select = 0;
                }
            } else if (GameSystem.testKeyDown(GameSystem.KEYS_UP) && (select != 3) && (select != 4)) {
                select--;
                if (select < 0) {
                    select = 2;
                }
            } else if (GameSystem.testKeyDown(GameSystem.KEYS_RIGHT) && (select != 0) && (select != 2)) {
                if (select == 3) {
                    select = 1;
                } else if (select == 1) {
                    select = 4;
                } else if (select == 4) {
                    select = 3;
                }
            } else if (GameSystem.testKeyDown(GameSystem.KEYS_LEFT) && (select != 0) && (select != 2)) {
                if (select == 4) {
                    select = 1;
                } else if (select == 1) {
                    select = 3;
                } else if (select == 3) {
                    select = 4;
                }
            } else if (GameSystem.testKeyDown(GameSystem.KEYS_FIRE)) {
                // Attack starts target selection on the first monster with hp > 0, so the pointer
                // never opens on a dead one.
                if (select == 0) {
                    state = SELECTOBJECT;
                    isMagic = false;
                    for (int i = 0; i < fightList.length; i++) {
                        if (fightList[i].hp > 0) {
                            objectSelect = i;
                            break;
                        }
                    }
                } else if (select == 1) {
                    GameSystem.instance.showMenu(true);
                } else if (select == 2) {
                    GameSystem.instance.startMagic(GameSystem.GS_FIGHT);
                } else if (select == 3) {
                    GameSystem.instance.startPackage(GameSystem.GS_FIGHT);
                } else if (select == 4) {
                    // Escape is allowed only while script register 14 is 0. It succeeds on a
                    // 1-in-2 roll, or always in debug mode, and register 13 is set to 0 either
                    // way.
                    if (GameSystem.instance.script.registers[14] == 0) {
                        isEscape = (Tool.getRandomIn(1, 2) == 1) || GameSystem.isDebug;
                        GameSystem.instance.messageBox(isEscape ? "逃跑成功!" : "逃跑失败!", 1);
                        GameSystem.instance.script.registers[13] = 0;
                    } else {
                        GameSystem.instance.messageBox("不能逃跑!", 1);
                    }
                }
            }
            // Wraps select into 0..selectName.length-1 in case an update pushed it out of range.
            if (select < 0) select = selectName.length - 1;
            else if (select == selectName.length) select = 0;
        } else if (SELECTOBJECT == state) {
            pointAni.playAction(0, -1);
            if (GameSystem.testKeyDown(GameSystem.KEYS_DOWN)) {
                getNextObject(1);
            } else if (GameSystem.testKeyDown(GameSystem.KEYS_UP)) {
                getNextObject(-1);
            } else if (GameSystem.testKeyDown(GameSystem.KEYS_SOFT_RIGHT)) {
                // Right soft key cancels targeting and returns to the command menu without
                // spending the turn.
                state = SELECT;
            } else if (GameSystem.testKeyDown(GameSystem.KEYS_FIRE) && fightList[objectSelect].hp > 0) {
                //hero攻击动画开始
                hero.isFinish = false;
                hero.lockObject = fightList[objectSelect];
                fightList[objectSelect].state = 1;
                fightList[objectSelect].isFinish = false;
                // Spells draw their animation at the target's projected point and move the hero
                // onto the target's row. Physical attacks set state HEROPATT and place the hero 20
                // units to the right of the target instead.
                if (isMagic) {
                    hero.state = 4;
                    magicx = (fightList[objectSelect].posx * cosx - fightList[objectSelect].posy * cosx >> 10) + xoffset;
                    magicy = (fightList[objectSelect].posx * sinx + fightList[objectSelect].posy * sinx >> 10) + yoffset;
                    hero.posy = fightList[objectSelect].starty;
                    state = HEROMAGIC;
                } else {
                    hero.state = 2;
                    // Physical attack = PATT (times debugFactor in debug) plus the effect of the
                    // item in body slot 6, looked up through MainCanvas.
                    hero.at = ((GameSystem.hero.heroCurrValue[Hero.PATT]) * (GameSystem.isDebug ? debugFactor : 1)) + MainCanvas.instance.getEffect(GameSystem.hero.goodsOnBody[6]);
                    state = HEROPATT;
                    hero.posy = fightList[objectSelect].starty;
                    hero.posx = fightList[objectSelect].startx + 20;
                }
            }
            if (objectSelect < 0) objectSelect = fightList.length - 1;
            else if (objectSelect == fightList.length) objectSelect = 0;
        } else if (state == HEROMAGIC) {
            // The spell animation plays once. When it ends, its cached images are removed, the
            // hero returns to its start point, and damage is applied.
            if (magicAni != null) {
                magicAni.playAction(0, 1);
                if (magicAni.isEnd(0)) {
                    ActionGroup.imageTable.remove(magicAni.fileName);
                    magicAni = null;
                    hero.posx = hero.startx;
                    hero.posy = hero.starty;
                    if (isOne) {
                        hero.lockObject.state = 0;
                        // Damage is attack minus defence, floored at 0. For example, at 60 against
                        // def 25 takes 35 hp, and at 20 against def 25 takes 0.
                        hero.lockObject.hp -= (hero.lockObject.def > hero.at) ? 0 : (hero.at - hero.lockObject.def);
                        if (hero.lockObject.hp <= 0) {
                            getValue(hero.lockObject.id);
                        }
                    } else {
                        for (int i = 0; i < fightList.length; i++) {
                            // Monsters already dead are skipped, so an area spell cannot call
                            // getValue twice for the same kill.
                            if (fightList[i].hp <= 0) continue;
                            fightList[i].hp -= ((fightList[i].def > hero.at) ? 0 : (hero.at - fightList[i].def));
                            if (fightList[i].hp <= 0) {
                                getValue(fightList[i].id);
                            }
                        }
                    }
                    monsterIndex = 0;
                    // The spell's cost is charged through Magic.useMagic only after its damage is
                    // applied. Then either the fight is won or the monsters take their turns from
                    // index 0.
                    Magic.useMagic(magicId);
                    if (checkResult()) {
                        fightWon();
                    } else {
                        monsterIndex = 0;
                        monsterStartAtt();
                    }
                }
            }
        }
    }

    /**
     * Steps objectSelect by step with wraparound, then recurses until it lands on a monster with
     * hp > 0. Callers rely on at least one living monster, which is true whenever checkResult has
     * not yet ended the fight.
     */
    public void getNextObject(int step) {
        objectSelect += step;
        if (objectSelect < 0) {
            objectSelect = fightList.length - 1;
        } else if (objectSelect >= fightList.length) {
            objectSelect = 0;
        }
        if (fightList[objectSelect].hp <= 0) {
            getNextObject(step);
        }
    }

    //开始怪物的攻击
    //怪物一个个的来攻击人
    public void monsterStartAtt() {
        // Called once per monster turn with monsterIndex pointing at the next candidate. When
        // every index has been passed, control returns to the command menu.
        if (monsterIndex >= fightList.length) {
            state = SELECT;
            return;
        }
        // Dead monsters lose their turn. The call moves to the next index straight away.
        if (fightList[monsterIndex].hp <= 0) {
            monsterIndex++;
            monsterStartAtt();
            return;
        }

        // The attacker moves 20 units left of the hero's start, switches to attack state 2 and
        // locks onto the hero. The hero goes into state 1 as the one being hit.
        fightList[monsterIndex].posx = hero.startx - 20;
        fightList[monsterIndex].posy = hero.starty;
        fightList[monsterIndex].state = 2;
        fightList[monsterIndex].lockObject = hero;
        fightList[monsterIndex].isFinish = false;
        hero.isFinish = false;
        hero.state = 1;
        // The index advances past this attacker, so the next call starts with the following
        // monster.
        monsterIndex++;
    }

    /**
     * Marks every dead monster with state 3 and clamps its hp to 0, so bars and targeting see a
     * clean zero. Returns true when no monster has hp above 0, which is also the result for an
     * empty list.
     */
    public boolean checkResult() {
        boolean isFin = true;
        for (int i = 0; i < fightList.length; i++) {
            if (fightList[i].hp <= 0) {
                fightList[i].state = 3;
                fightList[i].hp = 0;
            } else {
                isFin = false;
            }
        }
        return isFin;
    }

    /**
     * Using an item costs the turn: the monsters act next, starting from the first one.
     */
    public void useGoods() {
        state = MONSTERATT;
        monsterIndex = 0;
        monsterStartAtt();
    }

    /**
     * Loads the spell animation and sets the spell's attack as a percentage of PATT. For example,
     * atValue 150 with PATT 40 gives 150*40/100 = 60. Single-target spells go to target selection
     * on the first living monster; others go straight to HEROMAGIC at the screen centre.
     */
    public void useMagic(int id) {
        magicId = id;
        magicAni = new ActionGroup("/magic/" + Magic.ani[id]);
        isMagic = true;
        isOne = Magic.atType[id] == 0;
        hero.at = Magic.atValue[id] * (GameSystem.hero.heroCurrValue[Hero.PATT]) / 100;
        if (isOne) {
            state = SELECTOBJECT;
            for (int i = 0; i < fightList.length; i++) {
                if (fightList[i].hp > 0) {
                    objectSelect = i;
                    break;
                }
            }
        } else {
            state = HEROMAGIC;
            magicx = GameSystem.instance.screenWidth >> 1;
            magicy = GameSystem.instance.screenHeight >> 1;
        }
    }

    /**
     * Records a kill in Monster.monsterValue, adds a 1-in-10 money drop, and rolls per-id loot
     * into goodsBuffer. Experience is always added at the end.
     */
    public void getValue(int id) {
        Monster.monsterValue[id]++;

        if (Tool.getRandomIn(1, 10) == 1) {
            moneyBuffer += Monster.speed[id];
        }
        switch (id) {
            case 0:
                // Id 0 drops one of item 3 on a roll of 6..10. The cap check reads the hero's
                // stored count only, not what is already buffered.
                if (Tool.getRandomIn(1, 10) > 5)//5/10
                {
                    if (GameSystem.hero.goodsOnBox[3] < 99) {
                        goodsBuffer[3]++;
                    }
                    // A negative stored count is reset to 0. The same guard follows every drop
                    // below.
                    if (GameSystem.hero.goodsOnBox[3] < 0) {
                        GameSystem.hero.goodsOnBox[3] = 0;
                    }
                }
                break;
            case 1:
            case 2:
                if (Tool.getRandomIn(1, 10) > 7)//3/10
                {
                    if (GameSystem.hero.goodsOnBox[3] < 99) {
                        goodsBuffer[3]++;
                    }
                    if (GameSystem.hero.goodsOnBox[3] < 0) {
                        GameSystem.hero.goodsOnBox[3] = 0;
                    }
                }
                break;
            case 3:
            case 4:
                if (Tool.getRandomIn(1, 10) > 8)//2/10
                {
                    if (GameSystem.hero.goodsOnBox[3] < 99) {
                        goodsBuffer[3] += 2;
                    }
                    if (GameSystem.hero.goodsOnBox[3] < 0) {
                        GameSystem.hero.goodsOnBox[3] = 0;
                    }
                }
                break;
            case 5:
            case 6:
                if (Tool.getRandomIn(1, 10) > 9)//1/10
                {
                    if (GameSystem.hero.goodsOnBox[3] < 99) {
                        goodsBuffer[3] += 3;
                    }
                    if (GameSystem.hero.goodsOnBox[3] < 0) {
                        GameSystem.hero.goodsOnBox[3] = 0;
                    }
                }
                break;
            case 7:
                // Item 6 drops only while the hero owns none and the EVENT value is 31, on a roll
                // of 10 out of 1..10.
                if (GameSystem.hero.goodsOnBox[6] == 0 && GameSystem.hero.heroCurrValue[Hero.EVENT] == 31 && Tool.getRandomIn(1, 10) > 9) {
                    goodsBuffer[6]++;
                }
                break;
            case 8:
            case 9:
                if (Tool.getRandomIn(1, 10) > 8)//2/10
                {
                    if (GameSystem.hero.goodsOnBox[4] < 99) {
                        goodsBuffer[4]++;
                    }
                    if (GameSystem.hero.goodsOnBox[4] < 0) {
                        GameSystem.hero.goodsOnBox[4] = 0;
                    }
                }
                break;
            case 11:
                if (Tool.getRandomIn(1, 10) > 9)//1/10
                {
                    if (GameSystem.hero.goodsOnBox[4] < 99) {
                        goodsBuffer[4] += 2;
                    }
                    if (GameSystem.hero.goodsOnBox[4] < 0) {
                        GameSystem.hero.goodsOnBox[4] = 0;
                    }
                }
                break;
            case 12:
                if (Tool.getRandomIn(1, 10) > 9)//1/10
                {
                    if (GameSystem.hero.goodsOnBox[4] < 99) {
                        goodsBuffer[4] += 2;
                    }
                    if (GameSystem.hero.goodsOnBox[4] < 0) {
                        GameSystem.hero.goodsOnBox[4] = 0;
                    }
                }
                // Item 7 is gathered only during EVENT 36 and while fewer than 10 are held. Once
                // stored plus buffered items reach 10, the h36 script is loaded.
                if (GameSystem.hero.goodsOnBox[7] < 10 && GameSystem.hero.heroCurrValue[Hero.EVENT] == 36) {
                    if (Tool.getRandomIn(1, 10) > 8) {
                        goodsBuffer[7]++;
                        if (GameSystem.hero.goodsOnBox[7] + goodsBuffer[7] >= 10) {
                            GameSystem.instance.script.load("/npc/h36.scr");
                        }
                    }
                }
                if (GameSystem.hero.goodsOnBox[7] + goodsBuffer[7] >= 10 && GameSystem.hero.heroCurrValue[Hero.EVENT] == 36) {
                    GameSystem.instance.script.load("/npc/h36.scr");
                }
                break;
            case 13:
                // Item 8 drops only if none is held, the NPC found by that name has event value 1,
                // EVENT is 37, and the roll is 9 or 10. A drop also loads the lieren1 script.
                if (GameSystem.hero.goodsOnBox[8] == 0 && Npc.npcEvent[Npc.getIdFromName("猎人")] == 1 && GameSystem.hero.heroCurrValue[Hero.EVENT] == 37 && Tool.getRandomIn(1, 10) > 8) {
                    goodsBuffer[8]++;
                    GameSystem.instance.script.load("/npc/lieren1.scr");
                }
                break;
            case 16:
                // Item 9 is gathered during EVENT 37 until 5 are held. Reaching 5 counting the
                // buffer loads the h37 script.
                if (GameSystem.hero.goodsOnBox[9] < 5 && GameSystem.hero.heroCurrValue[Hero.EVENT] == 37) {
                    if (Tool.getRandomIn(1, 10) > 7) {
                        goodsBuffer[9]++;
                        if (GameSystem.hero.goodsOnBox[9] + goodsBuffer[9] >= 5) {
                            GameSystem.instance.script.load("/npc/h37.scr");
                        }
                    }
                }
                if (GameSystem.hero.goodsOnBox[9] + goodsBuffer[9] >= 5 && GameSystem.hero.heroCurrValue[Hero.EVENT] == 37) {
                    GameSystem.instance.script.load("/npc/h37.scr");
                }
                break;
            case 17:
                // Ids 17 and 18 roll on 1..100 instead of 1..10, so only rolls 96..100 drop.
                if (Tool.getRandomIn(1, 100) > 95)//5/100
                {
                    if (GameSystem.hero.goodsOnBox[5] < 99) {
                        goodsBuffer[5]++;
                    }
                    if (GameSystem.hero.goodsOnBox[5] < 0) {
                        GameSystem.hero.goodsOnBox[5] = 0;
                    }
                }
                break;
            case 18:
                if (Tool.getRandomIn(1, 100) > 95)//5/100
                {
                    if (GameSystem.hero.goodsOnBox[5] < 99) {
                        goodsBuffer[5] += 2;
                    }
                    if (GameSystem.hero.goodsOnBox[5] < 0) {
                        GameSystem.hero.goodsOnBox[5] = 0;
                    }
                }
                break;
            default:
                break;
        }
        expBuffer += Monster.EXP[id];
    }

    public void fightLost() {
        // Register 13 is set to 0 for a loss, and fightWon sets it to 1, so scripts can read the
        // outcome.
        GameSystem.instance.script.registers[13] = 0;
        GameSystem.hero.heroCurrValue[Hero.HP] = 0;
        isVictory = false;
        //显示对话框
        finishs = new String[]{"只需" + GameMIDlet.sms.getFee(100) + "元便可继续挑战"};
        isPatch = true;
        for (int i = 0; i < finishs.length; i++) {
            // Box sizing example: a widest line of 140 px on a 240 px screen gives length 160 and
            // fx 40. One line with wordHeight 16 on a 208 px screen gives height 36 and fy 86.
            int width = GameSystem.sysFont.stringWidth(finishs[i]);
            if (width > length) {
                length = width;
            }
        }

        length += 20;
        fx = (GameSystem.instance.screenWidth - length) >> 1;

        height = finishs.length * GameSystem.wordHeight + 20;
        fy = (GameSystem.instance.screenHeight - height) >> 1;
        state = FIGHTFINISH;
        // Removes every fighter's cached animation images and nulls the fighters. From here on,
        // only the FIGHTFINISH branches may touch this object.
        for (int i = 0; i < fightList.length; i++) {
            if (fightList[i] != null) {
                ActionGroup.imageTable.remove(fightList[i].ani.fileName);
                fightList[i] = null;
            }
        }
        ActionGroup.imageTable.remove(hero.ani.fileName);
        hero = null;
        ActionGroup.imageTable.remove(selectAni.fileName);
        selectAni = null;
        ActionGroup.imageTable.remove(pointAni.fileName);
        pointAni = null;
        fightList = null;
        instance = null;
        System.gc();
    }

    public void fightWon()//战斗胜利
    {
        GameSystem.instance.script.registers[13] = 1;
        isVictory = true;
        boolean isUpLevel = false;
        Vector v = new Vector();
        v.addElement("胜利!");
        if (expBuffer != 0) {
            v.addElement("经验:" + expBuffer);
            // addExp reports whether the hero levelled up. That result decides the spell and
            // level-up lines added below.
            isUpLevel = GameSystem.hero.addExp(expBuffer);
        }
        if (moneyBuffer != 0) {
            v.addElement("金钱:" + moneyBuffer);
            GameSystem.hero.heroCurrValue[Hero.MONEY] += moneyBuffer;
        }
        // Buffered goods are added one at a time until addGoods refuses, and the line shows how
        // many were actually added. For example, 3 buffered with room for 2 shows "X2".
        for (int i = 0; i < goodsBuffer.length; i++) {
            if (goodsBuffer[i] != 0) {
                int j = 0;
                for (j = 0; j < goodsBuffer[i]; j++) {
                    boolean isAdd = GameSystem.hero.addGoods(i, 1);
                    if (isAdd) {
                        GameSystem.hero.goodsOnBox[i]++;
                    } else {
                        break;
                    }
                }
                v.addElement(Goods.goods[i].goodsName + "X" + j);
            }
        }
        if (isUpLevel) {
            // Any slot that differs from the snapshot taken at fight start is announced as a
            // learned spell, named by its index in Magic.name.
            for (int i = 0; i < bakMagicList.length; i++) {
                if (bakMagicList[i] != GameSystem.hero.magicList[i]) {
                    v.addElement("学会" + Magic.name[i]);
                }
            }
            v.addElement("升级了!");
        }
        // The Vector is only a growable list of lines. It is copied into the array that paintFight
        // iterates.
        finishs = new String[v.size()];
        v.copyInto(finishs);
        for (int i = 0; i < finishs.length; i++) {
            int width = GameSystem.sysFont.stringWidth(finishs[i]);
            if (width > length) {
                length = width;
            }
        }

        length += 20;
        fx = (GameSystem.instance.screenWidth - length) >> 1;

        height = finishs.length * GameSystem.wordHeight + 20;
        fy = (GameSystem.instance.screenHeight - height) >> 1;
        state = FIGHTFINISH;
        // Releases the fighters and menu animations the same way fightLost does, leaving only the
        // result box to draw.
        for (int i = 0; i < fightList.length; i++) {
            if (fightList[i] != null) {
                ActionGroup.imageTable.remove(fightList[i].ani.fileName);
                fightList[i] = null;
            }
        }
        ActionGroup.imageTable.remove(hero.ani.fileName);
        hero = null;
        ActionGroup.imageTable.remove(selectAni.fileName);
        selectAni = null;
        ActionGroup.imageTable.remove(pointAni.fileName);
        pointAni = null;
        fightList = null;
        v = null;
        instance = null;
        System.gc();
    }
}
