/*
 * Holds sprite parts that are drawn together as one group; draw passes the same x and y to each
 * part, in array order.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteGroup {
   public SpritePart[] sprites;
   public int duration;
   public long box;

   public final void draw(Graphics graphics, int x, int y) {
      for(int i = 0; i < this.sprites.length; ++i) {
         this.sprites[i].draw(graphics, x, y);
      }

   }
}
