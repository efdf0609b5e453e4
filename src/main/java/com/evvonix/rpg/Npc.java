/*
 * Defines non-player characters: initNPC fills static tables of name, animation, head image and
 * script per ID from a resource, and getNPC places one at a cell centre with its animation loaded.
 * Its direction also serves as its animation state. frameMoveable loads the NPC's script when the
 * hero, facing direction 0, collides with it, and npcEvent holds one state byte per NPC, persisted
 * under "npc".
 */
package com.evvonix.rpg;

import com.evvonix.action.ActionGroup;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameSystem;
import unnamed.Mover;
import unnamed.Tool;

public class Npc extends Mover {
   public static String[] npcName;
   public static String[] npcAniName;
   public static String[] npcHeadName;
   public static String[] npcScriptName;
   public static byte[] npcEvent;// 每个NPC的事件状态，每个NPC一个位置
   public int bakMapCell;// 备份地图的格子值

   public ActionGroup npcAction;
   public boolean isExeScript = false;

   private Npc() {
   }

   // 初始化事件表
   public static void initNpcEvent() {
      // Needs initNPC first, because the table is sized from npcName.
      npcEvent = new byte[npcName.length];
   }

   // 保存NPC事件
   public static void saveNpcEvent() {
      Tool.rwDOC(false, npcEvent, "npc");
   }

   // 从记录中读取NPC事件
   public static void restoreNpcEvent() {
      byte[] b = Tool.rwDOC(true, npcEvent, "npc");
      if (b != null) {
         // Copies no more than the current table length, so a longer record is cut and a shorter
         // one leaves later entries unchanged; with no record the table is reset to zeros.
         for (int i = 0; i < b.length; i++) {
            if (i >= npcEvent.length) {
               break;
            }
            npcEvent[i] = b[i];
         }
      } else {
         initNpcEvent();
      }
   }

   public static void initNPC() {
      DataInputStream in = new DataInputStream("".getClass()
               .getResourceAsStream("/npc/npc.bin"));
      try {
         // Each record is four strings: name, animation, head image and script file.
         int count = in.readByte();
         npcEvent = new byte[count];
         npcName = new String[count];
         npcAniName = new String[count];
         npcHeadName = new String[count];
         npcScriptName = new String[count];
         for (int i = 0; i < count; i++) {
            npcName[i] = Tool.readString(in);
            npcAniName[i] = Tool.readString(in);
            npcHeadName[i] = Tool.readString(in);
            npcScriptName[i] = Tool.readString(in);
         }
         in.close();
      } catch (Exception e) {
      }
   }

   public static Npc getNPC(int id, int cellx, int celly, int dec) {
      if (id < 0 || id >= npcName.length) {
         return null;
      }
      Npc n = new Npc();
      n.ID = id;
      n.dec = dec;
      n.state = dec;// 都是以方向为维的状态
      n.posx = (cellx << 4) + 8;
      n.posy = (celly << 4) + 8;
      n.npcAction = new ActionGroup("/npc/" + npcAniName[id]);
      return n;
   }

   public static Npc getNPC(String name, int cellx, int celly, int dec) {
      return getNPC(getIdFromName(name), cellx, celly, dec);
   }

   public static final int getIdFromName(String name) {
      for (int i = 0; i < npcName.length; i++) {
         if (name.equals(npcName[i])) {
            return i;
         }
      }
      return -1;
   }

   public static final Image getHeadImage(String name) {
      int index = getIdFromName(name);
      if (index == -1) {
         // Unknown names fall back to the hero's head image.
         return Tool.getImage("/npc/hero.png");
      }
      return Tool.getImage("/npc/" + npcHeadName[index]);
   }

   public void drawMoveable(Graphics g) {
      int drawx = posx - GameSystem.map.viewportX;
      int drawy = posy - GameSystem.map.viewportY;
      npcAction.paintAction(state, g, drawx, drawy);
   }

   public void frameMoveable() {
      npcAction.playAction(state, 1);
      // Collision uses action 0 whatever the facing direction.
      currentAction = npcAction.getAction(0);
      // NPC只和主角打交道
      if (GameSystem.hero.dec == 0 && checkCollide(GameSystem.hero)) {
         // 主角朝向0方向碰到NPC时执行脚本，每次碰撞只执行一次
         if (!isExeScript) {
            GameSystem.instance.script.load("/npc/" + npcScriptName[ID]);
            // The latch is cleared once contact ends or the hero turns, so the script runs once
            // per encounter.
            isExeScript = true;
         }
      } else {
         isExeScript = false;
      }
   }

   public void senRun() {
   }

   // 从可移动对象列表中删除NPC自身，并释放其图像
   public void removeMe() {
      GameSystem.moveables.removeElement(this);
      GameSystem.paintindex--;
      ActionGroup.imageTable.remove(npcAction.fileName);
   }
}
