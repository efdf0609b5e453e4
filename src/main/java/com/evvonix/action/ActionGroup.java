/*
 * Loads a packed .bin resource holding one PNG image and the animations cut from it, then plays,
 * draws and queries those animations by index. The constructor reads the whole file in one pass
 * and builds nested Animation, SpriteGroup and SpritePart objects, and each part points back to
 * this group. Images are kept in a static table keyed by file name, so groups built from the same
 * file reuse one Image.
 */
package com.evvonix.action;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Animation;
import unnamed.SpriteGroup;
import unnamed.SpritePart;

//动作集合,每一个对象封装一个图像文件和对应的动作文件
public class ActionGroup {
    /**
     * Indexed by action id, which is the id taken by every public method below.
     */
    public Animation[] actions;
    /**
     * One packed long per module, read straight from the file; sprite parts refer to these entries
     * by moduleIndex.
     */
    public long[] moduleSize;
    public Image srcImage;
    //全局图片缓存表,以文件名作为key,图片作为value
    public static Hashtable imageTable = new Hashtable();
    //资源文件名
    public String fileName;
    public ActionGroup instance;
    //ActionGroup图片中心点相对于精灵放置到地图上的位置
    //不一定是图片中心,取决于整体动作摆放的位置
    public int cx;
    public int cy;

    /**
     * The layout read below, in order, is an int PNG length and the PNG bytes, then a byte module
     * count and one long each, then a byte action count. Each action has a byte frame count, each
     * frame a short duration, a long box and a byte sprite count. Each sprite has a byte module
     * index, short x and y offsets and a byte rotation. An IOException is only printed, which
     * leaves later fields null.
     */
    public ActionGroup(String fileName) {
        this.fileName = fileName;
        //如果没有后缀加入
        if (this.fileName.indexOf(".bin") == -1)
            this.fileName += ".bin";

        DataInputStream dis = null;
        try {
            //打开资源文件
            dis = new DataInputStream(this.getClass().
                    getResourceAsStream(this.fileName));

            //读图片资源
            byte[] png = new byte[dis.readInt()];
            // The PNG bytes are read even on a cache hit, because the stream must move past them
            // to reach the module data.
            dis.readFully(png);
            //如果图片已经在缓存则直接从缓存获取
            if (imageTable.containsKey(this.fileName))
                srcImage = (Image) imageTable.get(this.fileName);
            else {
                srcImage = Image.createImage(png, 0, png.length);
                imageTable.put(this.fileName, srcImage);
            }

            //读组件
            byte moduleNum = dis.readByte();
            moduleSize = new long[moduleNum];
            for (int j = 0; j < moduleNum; j++) {
                moduleSize[j] = dis.readLong();
            }

            int actionNum = dis.readByte();
            actions = new Animation[actionNum];
            for (int j = 0; j < actionNum; j++) {
                actions[j] = new Animation();
                //帧
                int frameNum = dis.readByte();
                actions[j].frames = new SpriteGroup[frameNum];
                for (int k = 0; k < frameNum; k++) {
                    actions[j].frames[k] = new SpriteGroup();
                    actions[j].frames[k].duration = dis.readShort();
                    actions[j].frames[k].box = dis.readLong();
                    //精灵
                    int spriteNum = dis.readByte();
                    actions[j].frames[k].sprites = new SpritePart[spriteNum];
                    for (int m = 0; m < spriteNum; m++) {
                        actions[j].frames[k].sprites[m] = new SpritePart();
                        actions[j].frames[k].sprites[m].moduleIndex = dis.readByte();
                        actions[j].frames[k].sprites[m].offsetX = dis.readShort();
                        actions[j].frames[k].sprites[m].offsetY = dis.readShort();
                        actions[j].frames[k].sprites[m].rotation = dis.readByte();

                        actions[j].frames[k].sprites[m].actions = this;
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (dis != null)
                    dis.close();
            } catch (Exception ex1) {
            }
        }
    }

    public void playAction(int id, int b) {
        // Out-of-range ids are ignored here; paint does nothing, getAction returns null and isEnd
        // reports true.
        if ((id < 0) || (id > actions.length - 1))
            return;
        actions[id].play(b);
    }

    /*绘制动画当前帧*/
    public void paintAction(int id, Graphics g, int x, int y) {
        if ((id < 0) || (id > actions.length - 1))
            return;
        actions[id].drawFrame(g, x, y);
    }

    /*得到指定动作*/
    public Animation getAction(int id) {
        if ((id < 0) || (id > actions.length - 1))
            return null;
        else
            return actions[id];
    }

    public boolean isEnd(int id) {
        if ((id < 0) || (id > actions.length - 1))
            return true;
        return actions[id].isIdle();
    }
}
