/*
 * Loads the item table from /goods/goods.bin into the static goods array, which every other method
 * reads by item id, so initGoods must run first. getDes turns an item's values into display lines,
 * getImage loads and caches pictures per id, and getEqu draws a random type-2 item allowed at a
 * given level.
 */
package com.evvonix.rpg;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import unnamed.Tool;

public class Goods {

    public String goodsName;
    public int type;
    public int subType;
    /**
     * For attribute a below 9, values[2a] is the amount and values[2a+1] is a unit flag;
     * attributes 9 to 11 sit singly at values[18] to values[20].
     */
    public short[] values = new short[21]; //物品的数值
    public int picNum;
    public static Goods[] goods;
    /**
     * Holds the first goods index seen for each type 0 to 2, or -1 if that type never appears.
     */
    public static int[] startIndex = new int[]{-1, -1, -1};
    //属性索引
    public static String[] attrName = new String[]{"生命", "生命上限", "法力", "法力上限",
            "力量", "体力", "体力上限", "敏捷", "幸运", "价格", "价格", "等级"
    };

    //物品图片表
    public static Hashtable imageTable = new Hashtable();

    public Goods() {
    }

    public static void initGoods() {
        DataInputStream dis = new DataInputStream("".getClass().
                getResourceAsStream("/goods/goods.bin"));
        try {
            // The file starts with a short item count. Each record then holds a name, picture
            // number, type, subtype and 21 value shorts, read in this order.
            int num = dis.readShort();
            goods = new Goods[num];
            Goods temp;
            for (int i = 0; i < num; i++) {
                temp = new Goods();
                temp.goodsName = Tool.readString(dis);
                temp.picNum = dis.readShort();
                temp.type = dis.readShort();
                temp.subType = dis.readShort();
                if (startIndex[temp.type] == -1)
                    startIndex[temp.type] = i;

                for (int j = 0; j < 21; j++)
                    temp.values[j] = dis.readShort();
                goods[i] = temp;
            }
            dis.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //得到物品的名字相对应的编号
    public static int getIdFromName(String name) {
        for (int i = 0; i < goods.length; i++) {
            if (goods[i].goodsName.equals(name))
                return i;
        }
        return -1;
    }

    //得到物品的图片
    public static Image getImage(int goodID) {
        // Keying the cache by the boxed id means each picture is loaded once per id.
        Integer i = new Integer(goodID);
        if (imageTable.containsKey(i))
            return (Image) imageTable.get(i);
        Image temp = Tool.getImage("/goods/" + goods[goodID].picNum);
        imageTable.put(i, temp);
        return temp;
    }

    //得到物品的描述
    public static String[] getDes(int goodID, int[] attriID) {
        StringBuffer buffer = null;
        Vector temp = new Vector();
        buffer = new StringBuffer();
        //类型为0代表任务物品
        if (goods[goodID].type == 0) {
            buffer.append("任务物品");
            temp.addElement(buffer.toString());
        } else {
            for (int i = 0; i < attriID.length; i++) {
                if (attriID[i] < 9) {
                    // For attribute 2, values[4] holds the amount and values[5] picks the unit: 0
                    // appends points, and any other value appends a percent sign. Amounts of zero
                    // or below are skipped.
                    if (goods[goodID].values[attriID[i] << 1] > 0) {
                        buffer.append(attrName[attriID[i]]);
                        buffer.append(':');
                        buffer.append(goods[goodID].values[attriID[i] << 1]);
                        if (goods[goodID].values[(attriID[i] << 1) + 1] == 0)
                            buffer.append("点");
                        else
                            buffer.append("%");
                        temp.addElement(buffer.toString());
                        buffer.delete(0, buffer.length());
                    }
                } else {
                    // Attributes 9 and up have no unit flag. For example, attribute 11 reads
                    // values[20], the slot that getEqu compares with the level.
                    if (goods[goodID].values[9 + attriID[i]] > 0) {
                        buffer.append(attrName[attriID[i]]);
                        buffer.append(':');
                        buffer.append(goods[goodID].values[9 + attriID[i]]);
                        temp.addElement(buffer.toString());
                        buffer.delete(0, buffer.length());
                    }
                }
            }
        }
        String a[] = new String[temp.size()];
        temp.copyInto(a);
        return a;
    }

    /**
     * Collects, as bytes, the ids of type-2 goods whose values[20] is at most level. It then
     * returns the id at the position Tool.getRandomIn(1, j - 1) gives among the j matches.
     */
    public static int getEqu(int level) {
        byte temp[] = new byte[goods.length];
        int j = 0;
        for (int i = 0; i < goods.length; i++) {
            if (goods[i].type == 2 && goods[i].values[20] <= level)
                temp[j++] = (byte) i;
        }
        return temp[Tool.getRandomIn(1, j - 1)];
    }
}
