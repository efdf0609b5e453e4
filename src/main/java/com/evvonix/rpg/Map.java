/*
 * Holds a map of 16-pixel tiles loaded from a resource and draws it through a wrap-around back
 * buffer that is one tile larger than the screen in each direction. loadMap reads the tiles and
 * cells, then initMapData sizes the map, creates the buffer and calls adjustViewport, which clamps
 * the viewport and paints every visible tile into the buffer, so the buffer exists before
 * drawSurface first runs. Each frame, drawBasicLayer paints only the newly exposed tile strips and
 * copies the buffer to the screen in one, two or four pieces. ChangeScreenView eases the viewport
 * after the hero, and saveMap/restoreMap persist the map number, viewport and hero cell.
 */
package com.evvonix.rpg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameSystem;
import unnamed.Tool;

public class Map {
   public int viewportX;// 显示区域的左上角横坐标
   public int viewportY;// 显示区域的左上角纵坐标
   public int mapRealWidth;// 地图的实际宽度，单位像素
   public int mapRealHeight;// 地图实际的高度，单位像素
   public int viewportTileX;// 显示区域的左上角横坐标，单位个格
   public int viewportTileY;// 显示区域的左上角坐标，单位个格
   public int viewportTileWidth;// 显示区域的右下角横坐标，单位格
   public int viewportTileHeight;// 显示区域的右下角纵坐标，单位格
   public int mapHeight;// 地图的高度，单位格
   public int mapWidth;// 地图的宽度，单位格
   public int[][] mapData;// 地图数据
   public int viewRange = 40;// 视野范围
   public Image imgTile;// 地图的图块图像
   public int gridWH;// 图块的长和宽

   public int currentNo;// 当前地图的编号
   public String mapName = "NoName";// 地图名称
   public Image bufferImg;// 背后缓冲图像
   public Graphics buffer_g;// 背后缓冲画笔

   public int screenWidth;
   /**
    * Screen height rounded up to a multiple of 16, so the buffer and the tile ranges hold whole
    * rows.
    */
   public int screenHeight_map;

   /**
    * Writes six ints under the "map" record in a fixed order (map number, viewport x and y, hero
    * cell x and y, hero direction), and restoreMap reads them back in the same order.
    */
   public final void saveMap() throws Exception {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      dos.writeInt(currentNo);
      dos.writeInt(viewportX);
      dos.writeInt(viewportY);
      dos.writeInt(GameSystem.hero.getCellx());
      dos.writeInt(GameSystem.hero.getCelly());
      dos.writeInt(GameSystem.hero.dec);
      Tool.rwDOC(false, baos.toByteArray(), "map");
   }

   /**
    * The values are not applied here; they are only stored in GameSystem.instance.loadValue in the
    * saved order, and a missing record raises an exception.
    */
   public final void restoreMap() throws Exception {
      byte[] data = Tool.rwDOC(true, null, "map");
      if (data == null) {
         throw new Exception();
      }
      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      DataInputStream dis = new DataInputStream(bais);
      int mapNo = dis.readInt();
      int mapX = dis.readInt();
      int mapY = dis.readInt();
      int heroCellx = dis.readInt();
      int heroCelly = dis.readInt();
      int heroDec = dis.readInt();
      GameSystem.instance.loadValue = new int[] { mapNo, mapX, mapY, heroCellx, heroCelly, heroDec };
   }

   public final void initMapData() {
      // 视区归零
      viewportX = 0;
      viewportY = 0;
      // 地图实际像素尺寸
      mapRealWidth = mapWidth << 4;
      mapRealHeight = mapHeight << 4;
      // Overrides the size that loadMap read from the file, so the buffer is sized with 16-pixel
      // tiles.
      gridWH = 16;
      screenWidth = GameSystem.instance.screenWidth;
      // Rounds up to a multiple of 16: 250 becomes 265 >> 4 = 16, then 256; 256 stays 256.
      screenHeight_map = (GameSystem.instance.screenHeight + 15) >> 4 << 4;
      // 背后循环缓冲图像 宽：视区宽度+图块宽度 高：视区高度+图块高度
      if (bufferImg == null) {
         // The extra tile in each direction lets the partly visible tiles at both edges fit; with
         // a 240-pixel screen the buffer is 256 wide, or 16 columns, and the visible span
         // (viewportX >> 4)..((viewportX + 240) >> 4) covers at most 16 columns.
         bufferImg = Image.createImage(screenWidth + gridWH, screenHeight_map
                  + gridWH);
         buffer_g = bufferImg.getGraphics();
      }
      // Resets the tile bookkeeping and repaints the whole visible area, so drawBasicLayer starts
      // from a full buffer.
      adjustViewport();
   }

   /**
    * Any read error is printed and swallowed, and initMapData still runs with whatever fields were
    * filled.
    */
   public final void loadMap(int mapNo) {
      currentNo = mapNo;
      try {
         DataInputStream in = new DataInputStream(getClass()
                  .getResourceAsStream("/map/" + mapNo + ".map"));
         // Only a negative flag is followed by the map name and tile image name; otherwise mapName
         // and imgTile keep their previous values.
         int isHaveImageName = in.readShort();
         if (isHaveImageName < 0) {
            mapName = Tool.readString(in);
            String imgName = Tool.readString(in);
            imgTile = Tool.getImage("/map/" + imgName);
         }
         mapWidth = in.readShort();
         mapHeight = in.readShort();
         gridWH = in.readByte();
         // Both bytes go to gridWH, so the second one is the one kept until initMapData sets 16.
         gridWH = in.readByte();
         // Tiles are stored row by row, so mapData is indexed [row][column].
         mapData = new int[mapHeight][mapWidth];
         for (int i = 0; i < mapHeight; i++) {
            for (int j = 0; j < mapWidth; j++) {
               mapData[i][j] = in.readInt();
            }
         }
         // Each cell record is type and direction bytes, then x and y shorts, and it is handed to
         // Plant.addCell.
         byte size = in.readByte();
         for (int i = 0; i < size; i++) {
            byte type = in.readByte();
            byte dec = in.readByte();
            short datax = in.readShort();
            short datay = in.readShort();
            Plant.addCell(type, datax, datay, dec);// 增加格子
         }
         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
      initMapData();
   }

   // 绘制基本地图层
   public final void drawBasicLayer1(Graphics g, int mapNo) {
      // Draws straight to g with no back buffer, from the second value packed in each tile: bits 8
      // to 15 hold the tile number plus one, and bits 20 to 23 hold the last argument for
      // Tool.drawPartImg.
      if (viewportX < 0) {
         viewportX = 0;
      }
      if (viewportY < 0) {
         viewportY = 0;
      }
      if (viewportX > mapRealWidth - GameSystem.instance.screenWidth) {
         viewportX = mapRealWidth - GameSystem.instance.screenWidth;
      }
      if (viewportY > mapRealHeight - GameSystem.instance.screenHeight) {
         viewportY = mapRealHeight - GameSystem.instance.screenHeight;
      }
      int mCol1 = viewportX >> 4;
      int mRow1 = viewportY >> 4;
      // The end bounds are exclusive and include one extra column and row for a partly scrolled
      // tile, and the loops also stop at the map edge.
      int mCol2 = mCol1 + (GameSystem.instance.screenWidth >> 4) + 1;
      int mRow2 = mRow1 + (GameSystem.instance.screenHeight >> 4) + 1;
      for (int i = mRow1; i < mRow2 && i < mapHeight; i++) {
         for (int j = mCol1; j < mCol2 && j < mapWidth; j++) {
            int index = mapData[i][j];
            if (index != 0x0000) {
               int drawX = (j << 4) - viewportX;
               int drawY = (i << 4) - viewportY;
               int dec = (index & 0x00f00000) >> 20;
               index = ((index & 0x0000ff00) >> 8) - 1;
               if (index > -1) {
                  Tool.drawPartImg(g, imgTile, drawX, drawY, index << 4, 0,
                           16, 16, dec);
               }
            }
         }
      }
   }

   // 绘制基本地图层
   public final synchronized void drawBasicLayer(Graphics g) {
      // 矫正窗口x
      if (viewportX < 0) {
         viewportX = 0;
      }
      if (viewportY < 0) {
         viewportY = 0;
      }
      // When the map is smaller than the screen, this upper clamp runs after the zero clamp and
      // leaves the viewport negative.
      if (viewportX > mapRealWidth - screenWidth) {
         viewportX = mapRealWidth - screenWidth;
      }
      if (viewportY > mapRealHeight - screenHeight_map) {
         viewportY = mapRealHeight - screenHeight_map;
      }
      // 计算窗口四角对应的格子
      int x1 = viewportX >> 4;
      // x2 and y2 are inclusive right and bottom tile indices; for viewportX 8 and screenWidth 240
      // the columns are 0..15.
      int y1 = viewportY >> 4;
      int x2 = (viewportX + screenWidth) >> 4;
      int y2 = (viewportY + screenHeight_map) >> 4;
      // 判断是否需要填充本张图片地图，左右填充
      if ((x1 != viewportTileX) || (x2 != viewportTileWidth)) {
         // Only the newly exposed columns are painted, over the new row range, and they overwrite
         // the buffer slots of columns that have scrolled off the other side.
         if (x2 > viewportTileWidth) {
            drawSurface(viewportTileWidth + 1, y1, x2, y2);
         } else if (x1 < viewportTileX) {
            drawSurface(x1, y1, viewportTileX - 1, y2);
         }
         viewportTileX = x1;
         viewportTileWidth = x2;
      }
      // 上下填充
      if ((y1 != viewportTileY) || (y2 != viewportTileHeight)) {
         // The newly exposed rows are painted across the new column range, which was already
         // stored by the horizontal step above.
         if (y2 > viewportTileHeight) {
            drawSurface(x1, viewportTileHeight + 1, x2, y2);
         } else if (y1 < viewportTileY) {
            drawSurface(x1, y1, x2, viewportTileY - 1);
         }
         viewportTileY = y1;
         viewportTileHeight = y2;
      }
      // 背后图片的宽高
      int bImgWidth = bufferImg.getWidth();
      int bImgHeight = bufferImg.getHeight();
      // 求出从背后缓冲图的什么地方拷图像到屏幕
      int startx = viewportX % bImgWidth;
      int starty = viewportY % bImgHeight;
      int endx = (viewportX + screenWidth) % bImgWidth;
      int endy = (viewportY + screenHeight_map) % bImgHeight;
      // For example, a 256-wide buffer, a 240-wide screen and viewportX 100 give startx 100 and
      // endx 84, so the copy splits into 156 pixels from x 100 and 84 pixels from x 0.
      boolean r1 = startx <= endx;// 为true表示横向可以一次拷完
      boolean b1 = starty <= endy;// 为true表示纵向可以一次拷完
      // 显示背后缓冲到屏幕
      if (r1 && b1) {// 一次拷到屏幕
         drawBufferToScreen(g, startx, starty, screenWidth, screenHeight_map, 0, 0);
         return;
      } else if (b1) {// 横向分两块拷
         // 第一块：(0,0) - (bImgWidth-viewportX%bImgWidth,screenHeight)
         int p1w = bImgWidth - startx;
         drawBufferToScreen(g, startx, starty, p1w, screenHeight_map, 0, 0);
         drawBufferToScreen(g, 0, starty, endx, screenHeight_map, p1w, 0);
         return;
      } else if (r1) {// 纵向分两块拷
         int p1h = bImgHeight - starty;
         drawBufferToScreen(g, startx, starty, screenWidth, p1h, 0, 0);
         drawBufferToScreen(g, startx, 0, screenWidth, endy, 0, p1h);
         return;
      }
      // 把背后缓冲拖到屏幕
      int p1w = bImgWidth - startx;
      // Both axes wrap, so the four buffer quadrants go to the four screen corners.
      int p1h = bImgHeight - starty;
      drawBufferToScreen(g, startx, starty, p1w, p1h, 0, 0);
      drawBufferToScreen(g, 0, starty, endx, p1h, p1w, 0);
      drawBufferToScreen(g, startx, 0, p1w, endy, 0, p1h);
      drawBufferToScreen(g, 0, 0, endx, endy, p1w, p1h);
   }

   /**
    * 把背后缓冲拖到屏幕
    * 
    * @param g
    *           屏幕画笔
    * @param sx
    * @param sy
    * @param w
    *           大小
    * @param h
    * @param dx
    * @param dy
    *           目标位置
    */
   public final void drawBufferToScreen(Graphics g, int sx, int sy, int w,
            int h, int dx, int dy) {
      // Clips to the target rectangle and draws the whole buffer shifted so that buffer point (sx,
      // sy) lands on (dx, dy); the clip stays set when this returns.
      g.setClip(dx, dy, w, h);
      g.drawImage(bufferImg, dx - sx, dy - sy, 0);
   }

   /**
    * Moves the viewport a quarter of the remaining distance per call, so the hero settles
    * viewRange pixels from the screen edge behind their facing direction; for example,
    * screenHeight 320 and hero.posy 500 give target 220, and viewportY 300 becomes 280. The
    * viewport is not clamped here, gaps under 4 pixels give a zero shift, and direction values
    * other than 0 to 3 leave it unchanged.
    */
   public void ChangeScreenView() {
      switch (GameSystem.hero.dec) {
         case 0:
            if (viewportY > (GameSystem.hero.posy - (GameSystem.instance.screenHeight - viewRange))) {
               viewportY -= ((viewportY - (GameSystem.hero.posy - (GameSystem.instance.screenHeight - viewRange))) >> 2);
            }
            break;
         case 1:
            if (viewportY < GameSystem.hero.posy - viewRange) {
               viewportY += ((GameSystem.hero.posy - viewRange - viewportY) >> 2);
            }
            break;
         case 2:
            if (viewportX > (GameSystem.hero.posx - (GameSystem.instance.screenWidth - viewRange))) {
               viewportX -= ((viewportX - (GameSystem.hero.posx - (GameSystem.instance.screenWidth - viewRange))) >> 2);
            }
            break;
         case 3:
            if (viewportX < GameSystem.hero.posx - viewRange) {
               viewportX += ((GameSystem.hero.posx - viewRange - viewportX) >> 2);
            }
            break;
      }
   }

   // 地图传送跑到指定位置
   public void changerView(int x, int y) {
      // Places the top-left corner at the given cell, without touching the tile bookkeeping or the
      // buffer.
      viewportX = x << 4;
      viewportY = y << 4;
   }

   // ~功能:矫正视窗
   public final void adjustViewport() {
      // Clamps in the same order as drawBasicLayer, then records the inclusive tile range and
      // repaints all of it into the buffer.
      if (viewportX < 0) {
         viewportX = 0;
      }
      if (viewportY < 0) {
         viewportY = 0;
      }
      if (viewportX > mapRealWidth - screenWidth) {
         viewportX = mapRealWidth - screenWidth;
      }
      if (viewportY > mapRealHeight - screenHeight_map) {
         viewportY = mapRealHeight - screenHeight_map;
      }
      viewportTileX = viewportX >> 4;
      viewportTileY = viewportY >> 4;
      viewportTileWidth = (viewportX + screenWidth) >> 4;
      viewportTileHeight = (viewportY + screenHeight_map) >> 4;
      drawSurface(viewportTileX, viewportTileY, viewportTileWidth,
               viewportTileHeight);
   }

   // ~参数:起始列,起始行,终了列,终了行
   // ~功能:绘制部分地图
   public final void drawSurface(int sCol, int sRow, int eCol, int eRow) {
      // The buffer's size in tiles is used to wrap map columns and rows onto buffer slots.
      int mapImgWidth = bufferImg.getWidth() >> 4;
      int mapImgHeight = bufferImg.getHeight() >> 4;
      for (int i = sRow; i <= eRow && i < mapHeight; i++) {
         for (int j = sCol; j <= eCol && j < mapWidth; j++) {
            int index = mapData[i][j];
            if (index != 0x0000) {// 当前格子有数据
               // 获取镜像等信息
               int dec = (index & 0x000f0000) >> 16;
               // Uses the first value packed in each tile: bits 0 to 7 hold the tile number plus
               // one (a source x of tile times 16 in the tile strip), and bits 16 to 19 hold the
               // last argument for Tool.drawPartImg. Zero cells are skipped, so their slot is not
               // repainted.
               index = (index & 0x000000ff) - 1;
               if (index > -1) {
                  // For example, with a 16-column buffer, map column 20 lands in slot 4, at x 64.
                  int drawX = (j % mapImgWidth) << 4;
                  int drawY = (i % mapImgHeight) << 4;
                  Tool.drawPartImg(buffer_g, imgTile, drawX, drawY, index << 4,
                           0, gridWH, gridWH, dec);
               }
            }
         }
      }
   }
}
