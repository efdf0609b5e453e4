/*
 * Models the player character: its attribute table, inventory, equipment, learned magic, walking
 * and path-following, and saving to and loading from storage. Attributes are rebuilt from
 * per-level coefficients that the constructor reads from /hero/basevalue.bin. useGoods then layers
 * equipment bonuses on top, and checkNum enforces the limits. frameMoveable turns held keys or a
 * queued path into a direction that selects the walking animation and drives move, and
 * drawMoveable paints that animation relative to the map viewport. newGame must run before most
 * methods, since it creates the value, goods and magic arrays they index.
 */
package com.evvonix.rpg;

import com.evvonix.action.ActionGroup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

import unnamed.GameSystem;
import unnamed.Mover;
import unnamed.Tool;

public class Hero extends Mover {

    /**
     * Current attributes including equipment effects, indexed by the LVL to EVENT constants;
     * heroBackValue holds the same table without equipment and is the base for percentage bonuses
     * in useGoods.
     */
    public int heroCurrValue[];
    private int heroBackValue[];

    public ActionGroup moveAni;
    public ActionGroup fightAni;
    public ActionGroup cutTreeAni;
    public ActionGroup mineAni;
    public ActionGroup collectAni;

    /**
     * Count held for each goods id, one byte per entry of Goods.goods.
     */
    public byte[] goodsOnBox;
    /**
     * Seven equipment slots holding goods ids; -1 marks an empty slot, which useGoods rejects
     * because it is negative.
     */
    public byte[] goodsOnBody = new byte[]{
            -1, -1, -1, -1, -1, -1, -1
    };

    /**
     * One entry per magic; initMagic sets 1 for each magic whose needed level has been reached.
     */
    public byte[] magicList;

    public final static byte MOVE = 0;
    public final static byte AUTOMOVE = 1;

    public final static byte LVL = 0;
    public final static byte EXP = 1;
    public final static byte HP = 2;
    public final static byte MAXHP = 3;
    public final static byte MP = 4;
    public final static byte MAXMP = 5;
    public final static byte STR = 6;
    public final static byte STA = 7;
    public final static byte MAXSTA = 8;
    public final static byte AGI = 9;
    public final static byte PDEF = 10;
    public final static byte MDEF = 11;
    public final static byte INT = 12;
    public final static byte LUC = 13;
    public final static byte CAHL = 14;
    public final static byte PATT = 15;
    public final static byte MATT = 16;
    public final static byte MONEY = 17;
    public final static byte EVENT = 18;

    /**
     * Filled by the constructor; getValue and checkNum use entries 0 to 17 as pairs of base and
     * factor.
     */
    private short[] baseValue;
    //属性变化的索引
    private final byte[] indexs = {2, 3, 4, 5, 6, 7, 8, 9, 13};

    //属性索引
    public final static String[] attName = new String[]{"等级", "经验", "生命", "生命上限", "法力",
            "法力上限", "力量", "体力", "体力上限", "敏捷", "防御", "内力防御", "智力", "幸运",
            "负重", "攻击", "内力攻击", "金钱", "事件"
    };

    /**
     * Linear search of attName; the returned index equals the matching attribute constant, or -1
     * when no name matches.
     */
    public static final int getIdFromName(String attrName) {
        int i = 0;
        for (; i < attName.length; i++) {
            if (attrName.equals(attName[i]))
                break;
        }
        if (i < attName.length)
            return i;
        else
            return -1;
    }

    /*平常移动状态*/
    public final void drawMoveable(Graphics g) {
        // World position minus viewport origin gives screen coordinates.
        int drawX = posx - GameSystem.map.viewportX;
        int drawY = posy - GameSystem.map.viewportY;
        switch (state) {
            case MOVE:
            case AUTOMOVE:
                moveAni.paintAction(dec, g, drawX, drawY);
                break;
        }
    }

    /*控制帧*/
    public final void frameMoveable() {
        // 0 up, 1 down, 2 left, 3 right; the value becomes dec and so is also the action id in
        // move.bin. When several keys are held, up wins over down, down over left, and left over
        // right.
        int direction = -1;
        if (GameSystem.testKeyKeep(GameSystem.KEYS_UP) || GameSystem.testKeyKeep(GameSystem.KEYS_2)) {
            direction = 0;
        } else if (GameSystem.testKeyKeep(GameSystem.KEYS_DOWN) || GameSystem.testKeyKeep(GameSystem.KEYS_8)) {
            direction = 1;
        } else if (GameSystem.testKeyKeep(GameSystem.KEYS_LEFT) || GameSystem.testKeyKeep(GameSystem.KEYS_4)) {
            direction = 2;
        } else if (GameSystem.testKeyKeep(GameSystem.KEYS_RIGHT) || GameSystem.testKeyKeep(GameSystem.KEYS_6)) {
            direction = 3;
        }
        if (GameSystem.testKeyDown(GameSystem.KEYS_SOFT_LEFT)) {
            GameSystem.instance.closeWindow(1);
        }

        /*刷新主角坐标，根据主角坐标，设定地图的xy坐标*/
        /*根据当前帧状态进行碰撞检测，调用对应人物动画*/
        switch (state) {
            case MOVE:
                //得到人物动画，以动作组的形式呈现
                currentAction = moveAni.getAction(dec);
                // Pressing 9 grants 1000 experience and returns early, skipping the screen view
                // update for this frame.
                if (GameSystem.testKeyDown(GameSystem.KEYS_9)) {
                    addExp(1000);
                    return;
                }
                // Walking happens only while script register 10 is 1; otherwise events are still
                // checked with moved false.
                if (direction > -1 && direction < 4 && GameSystem.instance.script.registers[10] == 1) {
                    dec = direction;
                    moveAni.playAction(dec, -1);
                    //人物移动
                    move(true);
                    //位移后检测事件
                    checkEvent(true);
                } else {
                    checkEvent(false);
                }
                break;
            case AUTOMOVE:
                currentAction = moveAni.getAction(dec);
                // On arrival the state returns to MOVE and the script stops waiting, but the rest
                // of this case still runs in the same frame.
                if (getCellx() == endCellx && getCelly() == endCelly) {//是否到达终点
                    changerState(MOVE);
                    GameSystem.instance.script.waiting = false;
                }
                // Each frame consumes one direction from stepList; once it is used up, getPath is
                // called again.
                if (stepIndex < stepList.length) {
                    dec = stepList[(stepIndex++)];
                    moveAni.playAction(dec, -1);
                    move(false);
                } else {
                    //重新寻路
                    getPath();
                }
                break;
        }
        //地图相对坐标
        GameSystem.map.ChangeScreenView();

    }

    //位移后检测事件
    public void checkEvent(boolean moved) {
    }

    public Hero() {
        DataInputStream dis = new DataInputStream(this.getClass().
                getResourceAsStream("/hero/basevalue.bin"));
        try {
            // A leading short gives the count, then that many shorts follow; getValue needs at
            // least 18 of them.
            baseValue = new short[dis.readShort()];
            for (int i = 0; i < baseValue.length; i++)
                baseValue[i] = dis.readShort();
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void senRun() {
    }

    //人物寻路
    public void starTrace() {
        // changerState loads moveAni only for MOVE, so auto movement uses the walking animation
        // loaded earlier.
        currentStep = 1;
        getPath();

        //人物状态变为自动移动
        changerState(AUTOMOVE);
    }

    /*切换状态*/
    public final void changerState(int state) {
        //动作设置
        switch (state) {
            case MOVE:
                //移动速度
                step = 4;
                // The walking animation is loaded once and kept across later state changes.
                if (moveAni == null)
                    moveAni = new ActionGroup("/hero/move.bin");
                break;
        }
        this.state = state;
    }

    /*开始一局新游戏*/
    public final void newGame() {
        System.out.println("NewGame");
        // Both tables have one slot per attribute name, 19 in all.
        heroCurrValue = new int[attName.length];
        heroBackValue = new int[attName.length];
        //物品保存竟然不是int型
        goodsOnBox = new byte[Goods.goods.length];
        goodsOnBody = new byte[]{
                -1, -1, -1, -1, -1, -1, -1
        };

        //设置主角初值
        //等级1
        heroCurrValue[LVL] = 1;
        heroBackValue[LVL] = 1;
        //金钱
        heroCurrValue[MONEY] = GameSystem.instance.initMoney;
        //经验
        heroCurrValue[EXP] = GameSystem.instance.initExp;
        //魔法列表
        magicList = new byte[Magic.name.length];

        // Uses the level set above to fill the derived values and give full HP, MP and stamina.
        getBaseValue();
        //开始游戏
        changerState(MOVE);
    }

    private void initMagic(int lvl) {
        for (int i = 0; i < Magic.needLevel.length; i++) {
            if (Magic.needLevel[i] <= lvl)
                magicList[i] = 1;
        }
    }

    private final void getValue(int[] values) {
        // Each attribute is base plus factor times level; for example base 50 and factor 10 at
        // level 3 give 80. Attack, load and defence scale with STR and AGI instead.
        values[MAXHP] = baseValue[0] + baseValue[1] * values[LVL];
        values[MAXMP] = baseValue[2] + baseValue[3] * values[LVL];
        values[STR] = baseValue[4] + baseValue[5] * values[LVL];
        values[MAXSTA] = baseValue[6] + baseValue[7] * values[LVL];
        values[AGI] = baseValue[8] + baseValue[9] * values[LVL];
        values[LUC] = baseValue[10] + baseValue[11] * values[LVL];

        values[PATT] = baseValue[12] + baseValue[13] * values[STR];
        values[CAHL] = baseValue[14] + baseValue[15] * values[STR];
        values[PDEF] = baseValue[16] + baseValue[17] * values[AGI];
    }

    //得到基本值
    public final void getBaseValue() {
        // Order matters here: both tables are reset from the level, then each equipped item is
        // applied to heroCurrValue, and only then are HP, MP and stamina refilled to the new
        // maximums.
        getValue(heroCurrValue);
        getValue(heroBackValue);

        for (int i = 0; i < goodsOnBody.length; i++)
            useGoods(goodsOnBody[i], true);
        checkNum(true, heroCurrValue);
        checkNum(true, heroBackValue);

        initMagic(heroCurrValue[LVL]);
    }

    public void getBaseValues() {
        heroBackValue[LVL] = heroCurrValue[LVL];
        getValue(heroBackValue);
        checkNum(true, heroBackValue);
    }

    private final void checkNum(boolean backHero, int[] value) {
        // Derived values are recalculated from the current STR and AGI, so an item that raises STR
        // also raises attack and load.
        value[PATT] = baseValue[12] + baseValue[13] * value[STR];
        value[CAHL] = baseValue[14] + baseValue[15] * value[STR];
        value[PDEF] = baseValue[16] + baseValue[17] * value[AGI];

        // A true flag refills HP, MP and stamina; either way they are then capped at their
        // maximums.
        if (backHero) {
            value[HP] = value[MAXHP];
            value[MP] = value[MAXMP];
            value[STA] = value[MAXSTA];
        }

        if (value[HP] > value[MAXHP])
            value[HP] = value[MAXHP];
        if (value[MP] > value[MAXMP])
            value[MP] = value[MAXMP];
        if (value[STA] > value[MAXSTA])
            value[STA] = value[MAXSTA];
    }

    public final int getBoxNum() {
        return 50;
    }

    //得到背包物品所占空间的大小
    public final int getNeedBoxNum() {
        int temp = 0;
        for (int i = 0; i < goodsOnBox.length && i < Goods.goods.length; i++) {
            // Types 0 and 1 stack ten per slot, rounded up, so 23 items take (23+9)/10 = 3 slots;
            // any other type takes one slot whatever its count.
            if (goodsOnBox[i] > 0) {
                int j = Goods.goods[i].type;
                if (j == 0 || j == 1)
                    temp += (goodsOnBox[i] + 9) / 10;
                else
                    temp += 1;
            }

        }
        return temp;
    }

    //使用物品
    public final boolean useGoods(int index, boolean on) {
        if (index < 0 || index >= Goods.goods.length)
            return false;
        Goods goods = Goods.goods[index];
        int temp, temp1;
        // values[20] is the level needed to use the item; values 0 to 17 form nine pairs of amount
        // and mode, one pair per entry of indexs.
        if (heroCurrValue[LVL] < goods.values[20])
            return false;
        for (int i = 0; i < indexs.length; i++) {
            temp = goods.values[i << 1];
            temp1 = goods.values[(i << 1) + 1];
            // Mode 0 adds or removes a flat amount. Mode 1 adds a percentage of the unequipped
            // value, so 15 with a back value of 200 gives 30. Removing with on false subtracts the
            // same amount only if heroBackValue has not changed in between.
            if (temp1 == 0) {
                if (on)
                    heroCurrValue[indexs[i]] += temp;
                else
                    heroCurrValue[indexs[i]] -= temp;
            } else if (temp1 == 1) {
                if (on) {
                    temp1 = heroBackValue[indexs[i]] * temp / 100;
                    heroCurrValue[indexs[i]] += temp1;
                    System.out.println(temp1 + ":" + heroCurrValue[indexs[i]]);
                } else
                    heroCurrValue[indexs[i]] -= heroBackValue[indexs[i]] * temp / 100;
            }
        }
        checkNum(false, heroCurrValue);
        return true;
    }

    //保存，分别保存英雄数据，物品数据，魔法数据
    public final void saveHero() throws Exception {
        //以流的形式输出
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //上层新输出流封装字节流
        DataOutputStream dos = new DataOutputStream(baos);

        // Record layout is one int per attribute, then the box counts, then the seven body slots;
        // restoreHero reads them back in this order.
        int i;
        //英雄属性
        for (i = 0; i < heroCurrValue.length; i++) {
            dos.writeInt(heroCurrValue[i]);
        }

        //背包物品
        dos.write(goodsOnBox);
        //身上装备
        dos.write(goodsOnBody);

        Tool.rwDOC(false, baos.toByteArray(), "hero");
        Tool.rwDOC(false, magicList, "magic");
        Monster.save();
    }

    public final void restoreHero() throws Exception {
        // newGame first sizes the arrays the stored bytes are read into; a missing hero record
        // makes this method throw.
        newGame();
        byte[] temp;
        if ((temp = Tool.rwDOC(true, null, "hero")) != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(temp);
            DataInputStream dis = new DataInputStream(bais);
            int i;
            for (i = 0; i < heroCurrValue.length; i++) {
                heroCurrValue[i] = dis.readInt();
            }
            dis.read(goodsOnBox);
            dis.read(goodsOnBody);
        } else
            throw new Exception();
        if ((temp = Tool.rwDOC(true, null, "magic")) != null)
            magicList = temp;
        Monster.restore();
    }

    public void removeMe() {

    }

    //开始自动寻路
    public void startAutoMove(int x, int y) {
        // Records start and end cells, then queues this hero on aniThread for path finding.
        startCellx = getCellx();
        startCelly = getCelly();
        endCellx = x;
        endCelly = y;
        //输入到A*寻路程序里面
        GameSystem.aniThread.enqueue(this);
    }

    //添加物品
    public boolean addGoods(int id, int count) {
        // The count is added only to test capacity and is taken off again in both branches, so
        // goodsOnBox is left unchanged; the result tells whether the items would fit within
        // getBoxNum.
        goodsOnBox[id] += count;
        if (getNeedBoxNum() > getBoxNum()) {
            goodsOnBox[id] -= count;
            return false;
        }
        goodsOnBox[id] -= count;
        return true;
    }

    //添加经验
    public boolean addExp(int exp) {
        int currLevel = heroCurrValue[LVL];
        // Level 60 is the cap; at or above it no experience is added.
        if (currLevel >= 60)
            return false;
        heroCurrValue[EXP] += exp;
        boolean levelup = false;
        int needExp = GameSystem.instance.getExp(currLevel + 1);
        // Several levels can be gained at once, and each level's requirement is subtracted from
        // EXP. If getExp gave 100 for level 2 and 200 for level 3, adding 250 at level 1 with 0
        // EXP leaves level 2 with 150 EXP.
        while (heroCurrValue[EXP] >= needExp) {
            levelup = true;
            heroCurrValue[LVL]++;
            heroCurrValue[EXP] -= needExp;
            needExp = GameSystem.instance.getExp(heroCurrValue[LVL] + 1);
        }
        if (levelup) {
            getBaseValue();
        }
        return levelup;
    }

}
