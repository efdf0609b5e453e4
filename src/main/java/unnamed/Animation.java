/*
 * Advances through SpriteGroup frames on a millisecond clock, counting loops down to zero. Once
 * frames is set, callers invoke play every tick: the first call with a non-zero count starts it,
 * later calls advance after the current frame's duration, and drawFrame draws the current frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Animation
{
    public SpriteGroup[] frames;
    public int frameIndex;
    public boolean active;
    public int loopsLeft;
    public long lastTime;

    public Animation()
    {
        active = false;
        loopsLeft = 0;
    }

    /**
     * Negative loop counts never reach zero when decremented, so they repeat indefinitely; a zero
     * count while idle is ignored.
     */
    public final synchronized void play(int loops)
    {
        if(!active)
        {
            if(loops != 0)
            {
                loopsLeft = loops;
                active = true;
                frameIndex = 0;
                lastTime = System.currentTimeMillis();
            }
        } else
        if(System.currentTimeMillis() - lastTime >= frames[frameIndex].duration)
        {
            lastTime = System.currentTimeMillis();
            // The post-increment tests the old index, so passing the last frame completes one
            // loop; after the final loop the index steps back, leaving the last frame shown.
            if(frameIndex++ >= frames.length - 1)
            {
                loopsLeft--;
                if(loopsLeft == 0)
                {
                    frameIndex--;
                    active = false;
                    return;
                }
                frameIndex = 0;
            }
        }
    }

    public final void drawFrame(Graphics g, int x, int y)
    {
        frames[frameIndex].draw(g, x, y);
    }

    public final boolean isIdle()
    {
        if(active)
            return false;
        return true;
    }

    public final long getNextFrameData()
    {
        int next = frameIndex + 1 > frames.length - 1 ? 0 : frameIndex + 1;
        return frames[next].box;
    }
}
