/*
 * Places static map tiles as drawable moveables. addCell loads each cell image once into a shared
 * static table keyed by id, then adds a new Plant to GameSystem.moveables with its y set to the
 * image's bottom edge. drawMoveable reads the image back from that table, converts the position to
 * screen coordinates through the map viewport, skips tiles fully off screen, and draws the whole
 * image with the stored rotation. removeMe takes the tile out of the moveables list and decrements
 * GameSystem.paintindex.
 */
package com.evvonix.rpg;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameSystem;
import unnamed.Moveable;
import unnamed.Tool;

/**
 * 树木/草地
 */
public class Plant extends Moveable {
    /**
     * Maps an Integer cell id to its loaded Image, shared by every Plant so each id's image is
     * loaded once.
     */
    public static Hashtable cellTable = new Hashtable();
    public int rotate;
    public Integer cellID;

    public static void addCell (int cellId, int posx, int posy, int rotate) {
        Image cellImage;
        Integer ItemId = new Integer(cellId);
        if (!cellTable.containsKey(ItemId)) {
            cellImage = Tool.getImage("/map/cell/" + cellId);
            cellTable.put(ItemId, cellImage);
        } else {
            cellImage = (Image) cellTable.get(ItemId);
        }
        // The stored y is the tile's bottom edge, so posy 100 with a 32-pixel-high image is stored
        // as 132.
        Plant cell = new Plant(ItemId, posx, posy + cellImage.getHeight(), rotate);
        GameSystem.moveables.addElement(cell);
    }

    private Plant(Integer cellID, int posx, int posy, int rotate) {
        this.posx = posx;
        this.posy = posy;
        this.rotate = rotate;
        this.cellID = cellID;
    }

    @Override
    public void drawMoveable(Graphics g) {
        Image cellImage;
        // A cell whose id has no cached image is not drawn.
        if ((cellImage = (Image) cellTable.get(cellID)) == null) return;
        final int width = cellImage.getWidth();
        final int height = cellImage.getHeight();
        final int posx = this.posx - GameSystem.map.viewportX;
        // Subtracting the height turns the stored bottom edge back into the top edge that drawing
        // needs.
        final int posy = this.posy - GameSystem.map.viewportY - height;
        // Skips tiles fully outside the screen; with x at -32 and width 32, x + width is 0, so the
        // tile is skipped.
        if (posx + width <= 0 || posy + height <= 0 || posx >= GameSystem.instance.screenWidth || posy >= GameSystem.instance.screenHeight) {
            return;
        }
        Tool.drawPartImg(g, cellImage, posx, posy,
                0, 0, width, height, rotate);
    }

    public void frameMoveable() {

    }

    public void senRun() {

    }

    public void removeMe() {
        GameSystem.moveables.removeElement(this);
        GameSystem.paintindex--;
    }
}
