/*
 * Defines the monster types and their per-frame behaviour. initMonster fills parallel static
 * tables indexed by type ID from a resource, and getMonster builds an instance at a cell centre
 * with a step size and frames per cell derived from the speed. frameMoveable runs a state machine:
 * MOVE wanders in random straight lines, and when the hero comes within view it switches to TRACE;
 * with no path, TRACE drops to SEARCH, which queues the monster once on GameSystem.aniThread.
 * starTrace then computes a path and returns to TRACE.
 */
package com.evvonix.rpg;

import com.evvonix.action.ActionGroup;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import unnamed.GameSystem;
import unnamed.Mover;
import unnamed.Tool;

public class Monster extends Mover {
   public static String[] monsterName;
   public static String[] aniName;
   public static byte[] aiType;// 0：发现英雄时逃跑;1:不理会英雄;其他:发现英雄时追踪
   public static byte[] level;
   public static short[] att;
   public static short[] def;
   public static byte[] speed;
   public static byte[] view;
   public static short[] HP;
   public static short[] EXP;// 经验

   public static final byte MOVE = 0;
   public static final byte TRACE = 1;
   public static final byte SEARCH = 2;
   public static final byte FIGHT = 3;
   public static final byte FLEE = 4;

   public short hp;// 怪物的生命

   public ActionGroup aniMove;

   private boolean isNeedSearch;

   private Monster() {
   }

   public static Monster getMonster(int id, int x, int y) {
      if (id < 0 || id >= monsterName.length) {
         return null;
      }
      Monster m = new Monster();
      m.ID = id;
      m.hp = HP[id];
      // Positions are pixel centres: cell 3 gives 3 * 16 + 8 = 56.
      m.posx = (x << 4) + 8;
      m.posy = (y << 4) + 8;
      m.changerState(MOVE);
      // stepCount * step is 16 pixels per cell; speed 2 gives 4 frames of 4 pixels.
      m.stepCount = 16 >> speed[id];// 求出行走时每格走的帧数
      m.step = getStep(speed[id]);// 获取速度,speed为0时 步伐为2的0次方等于1
      return m;
   }

   /**
    * Raw state bytes, one per type after initMonster; restore replaces the whole array with the
    * stored record, whatever its length.
    */
   public static byte[] monsterValue;// 怪物状态标识

   public static void save() {
      Tool.rwDOC(false, monsterValue, "monster");
   }

   public static void restore() {
      byte[] vs = Tool.rwDOC(true, null, "monster");
      if (vs != null) {
         monsterValue = vs;
      }
   }

   private static final int getStep(int num) {
      // Returns 2 to the power num by repeated doubling, e.g. 3 gives 8.
      return (num == 0) ? 1 : (getStep(num - 1) << 1);
   }

   public static Monster getMonster(String name, int x, int y) {
      // Returns null for an unknown name, because getIdFromName gives -1.
      return getMonster(getIdFromName(name), x, y);
   }

   public static void initMonster() {
      try {
         DataInputStream in = new DataInputStream("".getClass()
                  .getResourceAsStream("/monster/monster.bin"));
         // Each record is name and animation strings, then aiType, level, HP, attack, defence,
         // speed, view and EXP, in that order; errors are swallowed.
         int num = in.readByte();
         monsterValue = new byte[num];
         monsterName = new String[num];
         aniName = new String[num];
         aiType = new byte[num];
         level = new byte[num];
         att = new short[num];
         def = new short[num];
         speed = new byte[num];
         view = new byte[num];
         HP = new short[num];
         EXP = new short[num];
         for (int i = 0; i < num; i++) {
            monsterName[i] = Tool.readString(in);
            aniName[i] = Tool.readString(in);
            aiType[i] = in.readByte();
            level[i] = in.readByte();
            HP[i] = in.readShort();
            att[i] = in.readShort();
            def[i] = in.readShort();
            speed[i] = in.readByte();
            view[i] = in.readByte();
            EXP[i] = in.readShort();
         }
         in.close();
      } catch (Exception e) {
      }
   }

   public void drawMoveable(Graphics g) {
      if (aniMove != null) {
         aniMove.paintAction(dec, g, posx - GameSystem.map.viewportX, posy
                  - GameSystem.map.viewportY);
      }
   }

   public void frameMoveable() {
      switch (state) {
         case TRACE: {
            if (!checkView()) {
               changerState(MOVE);
               return;
            }
            // The path stays valid only while the hero remains in the cell it was computed for;
            // otherwise SEARCH re-records both ends.
            if (stepList != null && endCellx == GameSystem.hero.getCellx()
                     && endCelly == GameSystem.hero.getCelly()) {
               // 英雄仍在目标点，沿路径前进
               if (stepIndex < stepList.length) {
                  dec = stepList[stepIndex++];
                  aniMove.playAction(dec, -1);
                  move(true);
               } else {
                  getPath();// 重新找路
               }
            } else {
               changerState(SEARCH);
            }
            break;
         }
         case SEARCH: {
            if (isNeedSearch) {
               GameSystem.aniThread.enqueue(this);
            }
            isNeedSearch = false;
            break;
         }
         case MOVE: {
            // Each step plays one frame of the current direction; a blocked move or an exhausted
            // list picks a new random walk.
            currentAction = aniMove.getAction(dec);
            if (stepList != null && stepIndex < stepList.length) {
               dec = stepList[stepIndex++];
               aniMove.playAction(dec, -1);
               if (!move(true)) {
                  getMoveList();
               }
            } else {
               getMoveList();
            }
            if (aiType[ID] == 1) {
               break;// 不理会英雄
            }
            if (checkView()) {
               if (aiType[ID] == 0) {// 逃跑
                  changerState(FLEE);
                  break;
               }
               // Clearing stepList makes the next TRACE frame fall through to SEARCH.
               changerState(TRACE);
               stepList = null;
            }
            break;
         }
      }
      checkCollide(GameSystem.hero);
   }

   private final void changerState(byte type) {
      switch (type) {
         case MOVE: {
            // The animation is loaded on first use, which getMonster triggers through this state.
            if (aniMove == null) {
               aniMove = new ActionGroup("/monster/" + aniName[ID]);
            }
            moveList = stepList = null;
            stepIndex = 0;
            break;
         }
         case SEARCH: {
            // 初始化目标点和起始点
            isNeedSearch = true;
            endCellx = GameSystem.hero.getCellx();// 终点
            endCelly = GameSystem.hero.getCelly();
            startCellx = getCellx();// 起点
            startCelly = getCelly();
            break;
         }
      }
      state = type;
   }

   public void senRun() {
   }

   public void starTrace() {
      currentStep = 1;// 开始找路
      getPath();
      changerState(TRACE);
   }

   public static final int getIdFromName(String name) {
      for (int i = 0; i < monsterName.length; i++) {
         if (name.equals(monsterName[i])) {
            return i;
         }
      }
      return -1;
   }

   // 随机找一个方向做移动
   private final void getMoveList() {
      // Below 30 it walks 2 to 4 cells in one random direction; otherwise moveList is kept and the
      // monster stays idle this frame if its steps are used up.
      int rand = Tool.getRandomIn(1, 100);
      if (rand < 30) {
         int len = Tool.getRandomIn(2, 4);// 走的格子数
         int dec = Tool.getRandomIn(0, 3);// 走的方向
         moveList = new int[len];
         for (int i = 0; i < len; i++) {
            moveList[i] = dec;
         }
         getStepList();
      }
   }

   // 求出行走的帧数列表 根据移动列表和速度等级
   private final void getStepList() {
      // Expands each cell direction into stepCount frame entries, e.g. [2, 2] with stepCount 4
      // gives eight 2s.
      stepList = new int[moveList.length * stepCount];
      int j = 0;
      for (int i = 0; i < moveList.length; i++) {
         int dec = moveList[i];
         for (int k = 0; k < stepCount; k++) {
            stepList[j++] = dec;
         }
      }
      stepIndex = 0;
   }

   private final boolean checkView() {
      int dx = Math.abs(posx - GameSystem.hero.posx);
      int dy = Math.abs(posy - GameSystem.hero.posy);
      // A square test on both axes: view 5 means the hero is within 80 pixels horizontally and
      // vertically.
      if (dx <= (view[ID] << 4) && dy <= (view[ID] << 4)) {
         return true;
      }
      return false;
   }

   // 从可移动对象列表中删除怪物自身
   public void removeMe() {
      GameSystem.moveables.removeElement(this);
      GameSystem.paintindex--;
   }
   
   public void removeMeAndRelease(){
      removeMe();
      // Also drops this monster's animation image from the shared image table, keyed by its file
      // name.
      ActionGroup.imageTable.remove(aniMove.fileName);
   }
}
