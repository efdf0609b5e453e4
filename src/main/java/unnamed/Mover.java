/*
 * Moves a sprite over a grid of 16-pixel map cells, with posx and posy as pixel positions. Each
 * move shifts it by step pixels in direction dec, gated by checkPass, which probes the map cells
 * just ahead of the next animation frame's collision box. Path following uses moveList, which
 * PathFinder fills with packed cell coordinates. getPath expands the next entry into stepList, a
 * run of direction codes with stepCount entries per cell, read through stepIndex.
 */
package unnamed;

public abstract class Mover extends Moveable
{
    public int state;
    public int bakState;
    public int dec;
    public int step;
    public Animation currentAction;
    public static final int DEC_UP = 0;
    public static final int DEC_DOWN = 1;
    public static final int DEC_LEFT = 2;
    public static final int DEC_RIGHT = 3;
    public int[] moveList;
    public int[] stepList;
    public int stepIndex;
    public int startCellx;
    public int startCelly;
    public int endCellx;
    public int endCelly;
    public int currentStep;
    public int stepCount;

    public Mover() { state = 0; dec = 0; step = 2; stepIndex = 0; stepCount = 4; }

    public final void initPos(int cellx, int celly, int direction)
    {
        // Example: cell 3 gives 3*16+8 = 56, the centre pixel of that cell.
        posx = (cellx << 4) + 8;
        posy = (celly << 4) + 8;
        dec = direction;
    }

    // Check whether the next step is passable on the map
    public final boolean checkPass(boolean checkMap)
    {
        if(currentAction != null)
        {
            // The frame box packs four 16-bit fields into one long: x offset in the top bits, then
            // y offset, width and height. This method reads each field as a signed short.
            long box = currentAction.getNextFrameData();
            short boxX = (short)((box & 0xffff000000000000L) >> 48);
            short boxY = (short)((box & 0xffff00000000L) >> 32);
            short boxW = (short)((box & 0xffff0000L) >> 16);
            short boxH = (short)(box & 0xffffL);
            int cells[][] = new int[3][2];
            switch(dec)
            {
            case DEC_UP:
                // Addition binds tighter than shift, so each value is (pixel) >> 4, a cell index.
                // The three probes cover both ends and the middle of the edge facing the move,
                // pushed one step ahead. Example: posx 56, boxX -6 and step 2 moving left give (56
                // - 6 - 2) >> 4 = 3.
                cells[0][0] = posx + boxX >> 4;
                cells[0][1] = posy + boxY - step >> 4;
                cells[1][0] = posx + (boxX + (boxW >> 1)) >> 4;
                cells[1][1] = cells[0][1];
                cells[2][0] = posx + (boxX + boxW) >> 4;
                cells[2][1] = cells[0][1];
                break;
            case DEC_DOWN:
                cells[0][0] = posx + boxX >> 4;
                cells[0][1] = posy + (boxY + boxH) + step >> 4;
                cells[1][0] = posx + (boxX + (boxW >> 1)) >> 4;
                cells[1][1] = cells[0][1];
                cells[2][0] = posx + (boxX + boxW) >> 4;
                cells[2][1] = cells[0][1];
                break;
            case DEC_LEFT:
                cells[0][0] = posx + boxX - step >> 4;
                cells[0][1] = posy + boxY >> 4;
                cells[1][0] = cells[0][0];
                cells[1][1] = posy + (boxY + (boxH >> 1)) >> 4;
                cells[2][0] = cells[0][0];
                cells[2][1] = posy + (boxY + boxH) >> 4;
                break;
            case DEC_RIGHT:
                cells[0][0] = posx + (boxX + boxW) + step >> 4;
                cells[0][1] = posy + boxY >> 4;
                cells[1][0] = cells[0][0];
                cells[1][1] = posy + (boxY + (boxH >> 1)) >> 4;
                cells[2][0] = cells[0][0];
                cells[2][1] = posy + (boxY + boxH) >> 4;
                break;
            }
            // If checkMap is false, or there is no current action, the move is allowed without
            // probing.
            if(checkMap)
            {
                int i = 0;
                while(i < 3) 
                {
                    int cell = -1;
                    try
                    {

                    // An index outside mapData throws, and the exception is swallowed, leaving
                    // cell at -1. Off-map probes therefore block just like negative cells.
                    cell = GameSystem.map.mapData[cells[i][1]][cells[i][0]];

                    }
                    catch(RuntimeException e){

                    }

                    if(cell < 0)
                        return false;
                    i++;
                }
            }
        }
        return true;
    }

    public final boolean checkCollide(Mover mover)
    {
        // Sharing a cell counts as a collision before any box test. Past that point, this mover's
        // currentAction must be non-null.
        if(getCellx() == mover.getCellx() && getCelly() == mover.getCelly())
            return true;
        long box = currentAction.getNextFrameData();
        int x = posx + (int)((box & 0xffff000000000000L) >> 48);
        int y = posy + (short)((box & 0xffff00000000L) >> 32);
        int w = (int)((box & 0xffff0000L) >> 16);
        int h = (int)(box & 0xffffL);
        if(mover.currentAction != null)
        {
            long otherBox = mover.currentAction.getNextFrameData();
            int otherX = mover.posx + (int)((otherBox & 0xffff000000000000L) >> 48);
            int otherY = mover.posy + (short)((otherBox & 0xffff00000000L) >> 32);
            int otherW = (int)((otherBox & 0xffff0000L) >> 16);
            int otherH = (int)(otherBox & 0xffffL);
            // Both rectangles come from each animation's next frame, offset by that mover's
            // position. A partner without an action never collides.
            return Tool.checkCollide(x, y, w, h, otherX, otherY, otherW, otherH);
        } else
        {
            return false;
        }
    }

    // Move one step in the current direction
    public final boolean move(boolean checkMap)
    {
        // A blocked move leaves the position unchanged and returns false.
        if(checkPass(checkMap))
            switch(dec)
            {
            case DEC_UP:
                posy -= step;
                break;

            case DEC_DOWN:
                posy += step;
                break;

            case DEC_LEFT:
                posx -= step;
                break;

            case DEC_RIGHT:
                posx += step;
                break;
            }
        else
            return false;
        return true;
    }

    /**
     * PathFinder calls this empty hook once moveList is filled. It is not final, so subclasses may
     * override it.
     */
    public void starTrace()
    {
    }

    public void getPath()
    {
        // Entries are (y << 16) + x. Horizontal steps come first, then vertical ones, with no
        // diagonals. Example: from cell (2,5) to (4,3) with stepCount 4 gives 16 entries, 8 RIGHT
        // then 8 UP.
        int targetY = moveList[currentStep] >>> 16;
        int targetX = moveList[currentStep] & 0xffff;
        int cellx = getCellx();
        int celly = getCelly();
        int count = Math.abs(cellx - targetX) + Math.abs(celly - targetY);
        count *= stepCount;
        stepList = new int[count];
        int n = 0;
        if(cellx != targetX)
        {
            for(int s = 0; s < Math.abs(cellx - targetX) * stepCount; s++)
                stepList[n++] = cellx <= targetX ? DEC_RIGHT : DEC_LEFT;

        }
        if(celly != targetY)
        {
            for(int s = 0; s < Math.abs(celly - targetY) * stepCount; s++)
                stepList[n++] = celly <= targetY ? DEC_DOWN : DEC_UP;

        }
        stepIndex = 0;
        // currentStep stops at the last entry, so later calls rebuild a path to the final cell.
        // That path is empty once the mover stands there.
        if(currentStep < moveList.length - 1)
            currentStep++;
    }
}
