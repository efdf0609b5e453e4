/*
 * Static helpers shared across the game: record-store persistence for message data and int arrays,
 * text wrapping and outlined text, clipped region drawing, random numbers, string reading and
 * rectangle collision. rwDOC is the one record-store path; smsLoad, smsSave, readData and
 * writeData all go through it, keeping one record per store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * <p>游戏中的工具类</p>
 */

public final class Tool {
  public static final int smsCount = 12;
  /**
   * One byte array per message slot, indexed 0 to 11; slot count is stored under smsRD followed by
   * 100 + count.
   */
  public static byte[][] smsData = new byte[12][];
  public static final String smsRD = "MH";

  /**
   * 初始化短信记录
   */
  public static void smsInit(int count, int smsType) {
    // The array is allocated only on first use, with the length GameMIDlet.sms reports for id 100
    // + count; every byte is then set to smsType.
    if (smsData[count] == null)
      smsData[count] = new byte[GameMIDlet.sms.getDataLength(100 + count)];
    for (int i = 0; i < smsData[count].length; i++)
      smsData[count][i] = (byte) smsType;
  }

  /**
   * 短信导入
   * @param count
   */
  public static void smsLoad(int count) {
    // For count 3 the store name is MH103.
    String rsName = new StringBuffer().append(smsRD).append(100 + count).toString();
    smsData[count] = rwDOC(true, null, rsName);
    // A missing or unreadable store yields a zero-filled array of the reported length.
    if (smsData[count] == null) smsData[count] = new byte[GameMIDlet.sms.getDataLength(100 + count)];
  }

  /**
   * 短信保存
   * @param count
   */
  public static void smsSave(int count) {
    String rsName = new StringBuffer().append(smsRD).append(100 + count).toString();
    rwDOC(false, smsData[count], rsName);
  }

  /**
   * 切割字符串
   * @param font
   * @param filledText
   * @param width
   * @return
   */
  public static String[] cutString(Font font, String filledText, int width) {
    // Greedy wrapping: characters are added while the line still fits width, and a '|' forces a
    // break and is dropped. For example, "ab|c" gives "ab" and "c", and empty text gives one empty
    // line.
    String[] strings = null;
    Vector vector = new Vector();
    StringBuffer stringBuffer = new StringBuffer();
    int i = 0;
    for (; i < filledText.length();) {
      if (font.stringWidth(new StringBuffer().append(stringBuffer.toString()).
                           append(filledText.charAt(i)).toString())
          <= width && filledText.charAt(i) != '|') {
        stringBuffer.append(filledText.charAt(i));
      } else {
        // A character wider than width on its own produces an empty line before it.
        vector.addElement(stringBuffer.toString());
        stringBuffer.delete(0, stringBuffer.toString().length());
        if (filledText.charAt(i) != '|') {
          stringBuffer.append(filledText.charAt(i));
        }
      }
      i++;
    }
    vector.addElement(stringBuffer.toString());
    strings = new String[vector.size()];

    vector.copyInto(strings);
    return strings;
  }

  /**
   * 加载图片
   * @param filename
   * @return
   */
  public static Image getImage(String filename) {
    Image image = null;
    try {
      // Appends .png when the name lacks it; a load failure returns null instead of throwing.
      if (filename.indexOf(".png") == -1)
        filename = new StringBuffer().append(filename).append(".png").toString();
      image = Image.createImage(filename);
    } catch (Exception exception) {
      return null;
    }
    return image;
  }

  /**
   * 从外部渠道加载图片
   * @param filename
   * @return
   */
  public static Image getImageFromStream(String filename) {
    return getImage(filename);
  }

  /**
   * 读写记录
   * @param read
   * @param data
   * @param rsName
   * @return
   */
  public static byte[] rwDOC(boolean read, byte[] data, String rsName) {
    byte[] datas = null;
    // Writing null data does nothing, and any record-store error is ignored with a null result. A
    // write first deletes the store so that it is recreated.
    if (data != null || read) {
      if (!read) try {
        RecordStore.deleteRecordStore(rsName); //删除原有文件
      } catch (Exception exception) {
      }
      try {
        RecordStore rs = RecordStore.openRecordStore(rsName, true); //开启记录
        // On an empty store, a read returns null and a write adds record 1; otherwise record 1 is
        // read or replaced.
        if (rs.getNumRecords() == 0) { //无记录
          if (!read) rs.addRecord(data, 0, data.length);
        } else {
          if (read) {
            datas = rs.getRecord(1);
          } else {
            rs.setRecord(1, data, 0, data.length);
          }
        }
        rs.closeRecordStore();
        rs = null;
      } catch (Exception exception) {
      }
    }
    return datas;
  }

  /**
   * 描绘字符串并实现其特效
   * @param g
   * @param text
   * @param x
   * @param y
   * @param anchor
   */
  public static void drawString(Graphics g, String text, int x, int y, int anchor) {
    // The clip is reset to the full 240 by 320 area, and four black copies offset by one pixel
    // give the white text an outline.
    g.setClip(0, 0, 240, 320);
    g.setColor(0);
    g.drawString(text, x - 1, y, anchor);
    g.drawString(text, x + 1, y, anchor);
    g.drawString(text, x, y - 1, anchor);
    g.drawString(text, x, y + 1, anchor);
    g.setColor(0xffffff);
    g.drawString(text, x, y, anchor);
  }

  /**
   * 绘制部分图象(只支持部分变换)
   * @param g
   * @param image
   * @param x_dest
   * @param y_dest
   * @param x_src
   * @param y_src
   * @param width
   * @param height
   * @param transform
   */
  public static void drawPartImg(Graphics g, Image image, int x_dest, int y_dest,
                                 int x_src, int y_src, int width, int height, int transform) {
    // Transforms run 0 to 7 as in Sprite; values 4 to 7 turn the region a quarter turn, so the
    // clip swaps width and height.
    if (transform > 7) transform = 0;
    int originalClipX = g.getClipX();
    int originalClipY = g.getClipY();
    int originalClipWidth = g.getClipWidth();
    int originalClipHeight = g.getClipHeight();
    if (transform < 4) g.setClip(x_dest, y_dest, width, height);
    else g.setClip(x_dest, y_dest, height, width);
    // The caller's clip is saved before the draw and restored after, so only this draw is limited.
    g.drawRegion(image, x_src, y_src, width, height, transform, x_dest, y_dest, 0);
    g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
  }

  /**
   * 得到一个介于0-2147483647之间的随机数
   * @return
   */
  private static Random random = new Random();

  public static int getRandom() {
    int i = random.nextInt();
    // Shifting left and then unsigned right clears the sign bit, so -1 becomes 2147483647.
    i <<= 1;
    i >>>= 1;
    return i;
  }

  /**
   * 得到一个介于m,和n中间的随机数
   * @param m
   * @param n
   * @return
   */
  public static int getRandomIn(int m, int n) {
    // Inclusive range when n >= m: with m 3 and n 5, the value is taken mod 3 and 3 is added,
    // giving 3 to 5.
    return (getRandom() % (n - m + 1)) + m;
  }

  /**
   * read a string stored as a length followed by unicode chars
   * @return
   */
  public static String readString(DataInputStream dis)
      throws Exception {
    // A length prefix read as an unsigned 16-bit value is followed by that many two-byte chars.
    int length = dis.readUnsignedShort();
    StringBuffer sb = new StringBuffer(length);
    for (int i = 0; i < length; i++) {
      sb.append(dis.readChar());
    }
    return sb.toString();
  }

  /**
   * 检查两个矩形是否出现碰撞~~
   * @param x0 根矩形的左上角x坐标
   * @param y0 根矩形的左上角y坐标
   * @param w0 根矩形的宽
   * @param h0 根矩形的高
   *
   * @param x1 另一矩形的左上角x坐标
   * @param y1 另一矩形的左上角y坐标
   * @param w1 另一矩形的宽
   * @param h1 另一矩形的高
   */
  public static boolean checkCollide(final int x0, final int y0, final int w0, final int h0, final int x1, final int y1, final int w1, final int h1) {
    // Compares centres: the boxes collide when the centre distance is at most half the summed
    // sizes on both axes, so touching edges count. For example, 0,0,10,10 and 10,0,10,10 have
    // centres 5 and 15, a distance of 10 against a limit of 10.
    final int cx0 = x0 + (w0 >> 1);
    final int cy0 = y0 + (h0 >> 1);
    final int cx1 = x1 + (w1 >> 1);
    final int cy1 = y1 + (h1 >> 1);

    return Math.abs(cx0 - cx1) <= (w0 + w1) >> 1 && Math.abs(cy0 - cy1) <= (h0 + h1) >> 1;
  }

  /**
   * 初始化加载存档
   * @param file
   * @return
   */
  public static int[] readData(String file) {
    byte[] data = rwDOC(true, null, file);
    if (data == null) return null;
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    DataInputStream dis = new DataInputStream(bais);
    try {
      // Reads exactly five ints; a shorter record makes readInt fail and returns null, as does a
      // missing store.
      int[] settings = new int[5];
      for (int i = 0; i < settings.length; i++) {
        settings[i] = dis.readInt();
      }
      return settings;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * 写入数据
   * @param file
   * @param key
   */
  public static void writeData(String file, int[] key) {
    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    final DataOutputStream dos = new DataOutputStream(baos);
    try {
      for (int i = 0; i < key.length; i++) {
        // Writes every int big-endian at four bytes each, whatever the array length.
        dos.writeInt(key[i]);
      }
      final byte[] data = baos.toByteArray();
      rwDOC(false, data, file);
    } catch (Exception e) {
    }
  }
}
