/*
 * Keeps each spell as one slot across parallel static arrays indexed by spell id, filled by init
 * from /magic/magic.bin, so init must run before any lookup. getDesc builds a one-line description
 * from these arrays, getImage loads icons on first use, and useMagic charges a spell's two costs
 * against the hero's current stats.
 */
package com.evvonix.rpg;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import unnamed.GameSystem;
import unnamed.Tool;

public class Magic {
    public static String[] name;
    public static byte[] icon;
    public static byte[] ani;
    public static byte[] needLevel;
    public static byte[] atType;
    public static String[] firstName;
    public static short[] firstNum;
    public static String[] secondName;
    public static short[] secondNum;
    public static short[] atValue;
    public static byte[] numType;

    /**
     * Filled on demand by getImage, one slot per spell.
     */
    public static Image[] images;

    public static void init() {
        try {
            DataInputStream dis = new DataInputStream("".getClass().
                    getResourceAsStream("/magic/magic.bin"));

            // The count is one byte. Each record then gives name, icon, animation, needed level,
            // attack type, two cost name and amount pairs, attack value and number type, in that
            // order.
            int num = dis.readByte();
            images = new Image[num];
            name = new String[num];
            icon = new byte[num];
            ani = new byte[num];
            needLevel = new byte[num];
            atType = new byte[num];
            firstName = new String[num];
            firstNum = new short[num];
            secondName = new String[num];
            secondNum = new short[num];
            atValue = new short[num];
            numType = new byte[num];

            for (int i = 0; i < num; i++) {
                name[i] = Tool.readString(dis);
                icon[i] = dis.readByte();
                ani[i] = dis.readByte();
                needLevel[i] = dis.readByte();
                atType[i] = dis.readByte();
                firstName[i] = Tool.readString(dis);
                firstNum[i] = dis.readShort();
                secondName[i] = Tool.readString(dis);
                secondNum[i] = dis.readShort();
                atValue[i] = dis.readShort();
                numType[i] = dis.readByte();
            }
            dis.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static final int getIdFromName(String mName) {
        for (int i = 0; i < name.length; i++) {
            if (mName.equals(name[i]))
                return i;
        }
        return -1;
    }

    public static String getDesc(int magicID) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("攻击模式:");
        buffer.append((atType[magicID] == 0) ? "单体攻击" : "群体攻击");

        buffer.append("，攻击力:");
        buffer.append(atValue[magicID]);
        // Here numType 0 means percent and any other value means points, which is the reverse of
        // the unit flag in Goods.getDes.
        buffer.append((numType[magicID] == 0) ? "%," : "点,");

        buffer.append("消耗:");
        // A cost whose name equals the literal marker is left out of the cost text.
        if (!firstName[magicID].equals("无")) {
            buffer.append(firstName[magicID]);
            buffer.append(' ');
            buffer.append(firstNum[magicID]);
            buffer.append("点");
        }
        if (!secondName[magicID].equals("无")) {
            buffer.append(secondName[magicID]);
            buffer.append(' ');
            buffer.append(secondNum[magicID]);
            buffer.append("点");
        }
        return buffer.toString();
    }

    public static Image getImage(int i) {
        if (images[i] == null)
            images[i] = Tool.getImage("/magic/" + icon[i]);
        return images[i];
    }

    //使用魔法，扣除消耗
    public static void useMagic(int index) {
        // Each cost name is mapped to a hero stat index, and names that return -1 are skipped. The
        // stat drops by the amount and is clamped at 0, so a stat of 5 with a cost of 8 ends at 0.
        int id = Hero.getIdFromName(firstName[index]);
        if (id != -1) {
            GameSystem.hero.heroCurrValue[id] -= firstNum[index];
            if (GameSystem.hero.heroCurrValue[id] < 0)
                GameSystem.hero.heroCurrValue[id] = 0;
        }
        id = Hero.getIdFromName(secondName[index]);
        if (id != -1) {
            GameSystem.hero.heroCurrValue[id] -= secondNum[index];
            if (GameSystem.hero.heroCurrValue[id] < 0)
                GameSystem.hero.heroCurrValue[id] = 0;
        }
    }
}
