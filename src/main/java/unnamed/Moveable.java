/*
 * Base for positioned game objects that subclasses move, draw and remove, with sensing throttled
 * through sen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Moveable
{
    public int ID;
    public int posx;
    public int posy;
    private int timeCount;

    public abstract void frameMoveable();

    public abstract void senRun();

    public abstract void drawMoveable(Graphics g);

    public final void sen()
    {
        // The count is compared before it is incremented, so senRun fires on every 21st call.
        if(timeCount++ >= 20)
        {
            senRun();
            timeCount = 0;
        }
    }

    public abstract void removeMe();

    public final int getCellx()
    {
        // Shifting right by 4 divides by 16, so posx 37 gives cell 2.
        return posx >> 4;
    }

    public final int getCelly()
    {
        return posy >> 4;
    }
}
