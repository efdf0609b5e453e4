/*
 * Draws one module of an ActionGroup's source image at an offset from a given origin, reading the
 * module's source rectangle from a packed long.
 */
package unnamed;

import com.evvonix.action.ActionGroup;

import javax.microedition.lcdui.Graphics;

/**
 * <p>精灵模块</p>
 */

public final class SpritePart {
  public int offsetX ;
  public int offsetY ;
  public int rotation ;
  public int moduleIndex ;
  public ActionGroup actions ;

  public final void draw ( Graphics g , int xm , int ym ) {
    // moduleSize packs x, y, width and height as four 16-bit values
    final short partX = (short)((actions.moduleSize[moduleIndex] & 0xFFFF000000000000L) >> 48 ) ;
    final short partY = (short)((actions.moduleSize[moduleIndex] & 0x0000FFFF00000000L) >> 32 ) ;
    final short partWidth = (short)((actions.moduleSize[moduleIndex] & 0x00000000FFFF0000L) >> 16 ) ;
    final short partHeight = (short)(actions.moduleSize[moduleIndex] & 0x000000000000FFFFL) ;
    // rotation is passed to drawPartImg as the transform.
    Tool.drawPartImg ( g , actions.srcImage , xm + offsetX , ym + offsetY ,
                       partX ,
                       partY ,
                       partWidth ,
                       partHeight ,
                       rotation ) ;
  }
}
