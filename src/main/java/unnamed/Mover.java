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
    public int ssx;
    public int ssy;
    public int sex;
    public int sey;
    public int currentStep;
    public int stepCount;

    public Mover() { state = 0; dec = 0; step = 2; stepIndex = 0; stepCount = 4; }

    public final void initPos(int i, int j, int k)
    {
        posx = (i << 4) + 8;
        posy = (j << 4) + 8;
        dec = k;
    }

    // Check whether the next step is passable on the map
    public final boolean checkPass(boolean flag)
    {
        boolean flag1 = true;
        if(currentAction != null)
        {
            long l = currentAction.getNextFrameData();
            short word0 = (short)(int)((l & 0xffff000000000000L) >> 48);
            short word1 = (short)(int)((l & 0xffff00000000L) >> 32);
            short word2 = (short)(int)((l & 0xffff0000L) >> 16);
            short word3 = (short)(int)((l & 0xffffL) >> 0);
            int ai[][] = new int[3][2];
            switch(dec)
            {
            case 0: // '\0'
                ai[0][0] = posx + word0 >> 4;
                ai[0][1] = posy + word1 - step >> 4;
                ai[1][0] = posx + (word0 + (word2 >> 1)) >> 4;
                ai[1][1] = ai[0][1];
                ai[2][0] = posx + (word0 + word2) >> 4;
                ai[2][1] = ai[0][1];
                break;
            case 1: // '\001'
                ai[0][0] = posx + word0 >> 4;
                ai[0][1] = posy + (word1 + word3) + step >> 4;
                ai[1][0] = posx + (word0 + (word2 >> 1)) >> 4;
                ai[1][1] = ai[0][1];
                ai[2][0] = posx + (word0 + word2) >> 4;
                ai[2][1] = ai[0][1];
                break;
            case 2: // '\002'
                ai[0][0] = posx + word0 - step >> 4;
                ai[0][1] = posy + word1 >> 4;
                ai[1][0] = ai[0][0];
                ai[1][1] = posy + (word1 + (word3 >> 1)) >> 4;
                ai[2][0] = ai[0][0];
                ai[2][1] = posy + (word1 + word3) >> 4;
                break;
            case 3: // '\003'
                ai[0][0] = posx + (word0 + word2) + step >> 4;
                ai[0][1] = posy + word1 >> 4;
                ai[1][0] = ai[0][0];
                ai[1][1] = posy + (word1 + (word3 >> 1)) >> 4;
                ai[2][0] = ai[0][0];
                ai[2][1] = posy + (word1 + word3) >> 4;
                break;
            }
            if(flag)
            {
                int i = 0;
                while(i < 3) 
                {
                    int j = -1;
                    try
                    {

                    j = GameSystem.map.mapData[ai[i][1]][ai[i][0]];

                    }
                    catch(RuntimeException e){

                    }

                    if(j < 0)
                        return false;
                    i++;
                }
            }
        }
        return flag1;
    }

    public final boolean checkCollide(Mover mover)
    {
        if(getCellx() == mover.getCellx() && getCelly() == mover.getCelly())
            return true;
        long l = currentAction.getNextFrameData();
        int i = posx + (int)((l & 0xffff000000000000L) >> 48);
        int j = posy + (short)((l & 0xffff00000000L) >> 32);
        int k = (int)((l & 0xffff0000L) >> 16);
        int i1 = (int)((l & 0xffffL) >> 0);
        if(mover.currentAction != null)
        {
            long l1 = mover.currentAction.getNextFrameData();
            int j1 = mover.posx + (int)((l1 & 0xffff000000000000L) >> 48);
            int k1 = mover.posy + (short)((l1 & 0xffff00000000L) >> 32);
            int l1_ = (int)((l1 & 0xffff0000L) >> 16);
            int i2 = (int)((l1 & 0xffffL) >> 0);
            return Tool.checkCollide(i, j, k, i1, j1, k1, l1_, i2);
        } else
        {
            return false;
        }
    }

    // Move one step in the current direction
    public final boolean move(boolean flag)
    {
        if(checkPass(flag))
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

    public void starTrace()
    {
    }

    public void getPath()
    {
        int i = moveList[currentStep] >>> 16;
        int j = moveList[currentStep] & 0xffff;
        int k = getCellx();
        int l = getCelly();
        int i1 = Math.abs(k - j) + Math.abs(l - i);
        i1 *= stepCount;
        stepList = null;
        stepList = new int[i1];
        int j1 = 0;
        if(k != j)
        {
            for(int k1 = 0; k1 < Math.abs(k - j) * stepCount; k1++)
                stepList[j1++] = k <= j ? 3 : 2;

        }
        if(l != i)
        {
            for(int l1 = 0; l1 < Math.abs(l - i) * stepCount; l1++)
                stepList[j1++] = l <= i ? 1 : 0;

        }
        stepIndex = 0;
        if(currentStep < moveList.length - 1)
            currentStep++;
    }
}
