package unnamed;

import java.util.Vector;

// A* pathfinding
public final class PathFinder extends Thread
{
    public static int targetX;
    public static int targetY;

    // 8-directional offsets
    private static final int neighborDx[] = {
        -1, 0, 1, -1, 1, -1, 0, 1
    };
    private static final int neighborDy[] = {
        -1, -1, -1, 0, 0, 1, 1, 1
    };
    private static Node openList;
    private static Node closedList;
    private Vector pending;

    public PathFinder() {
        pending = new Vector();
    }

    public final synchronized void run()
    {
        do
        {
            try
            {
                if(pending.size() == 0)
                    wait();
                processNext();
            }
            catch(Exception exception) { }
        } while(true);
    }

    private void processNext()
    {
        Mover mover = (Mover)pending.elementAt(0);
        pending.removeElementAt(0);
        findPath(mover.ssx, mover.ssy, mover.sex, mover.sey, mover);
    }

    public final synchronized void enqueue(Mover imoveable)
    {
        pending.addElement(imoveable);
        notifyAll();
    }

    // A* search from (startX,startY) to (endX,endY)
    private static void findPath(int startX, int startY, int endX, int endY, Mover m)
    {
        targetX = endX;
        targetY = endY;
        openList.next = null;
        closedList.next = null;
        appendNode(openList, new Node(startX, startY, null));
        Node cur = null;
        while(openList.next != null && ((cur = cheapestOpen()).x != targetX || cur.y != targetY))
        {
            appendNode(closedList, cur);
            unlinkNode(openList, cur);
            for(int i = 0; i < 8; i++)
            {
                int k = cur.x + neighborDx[i];
                int j1 = cur.y + neighborDy[i];
                if(k >= 0 && k < GameSystem.map.mapWidth && j1 >= 0 && j1 < GameSystem.map.mapHeight && 
                        !containsNode(k, j1, openList) && !containsNode(k, j1, closedList) && GameSystem.map.mapData[j1][k] >= 0)
                        appendNode(openList, new Node(k, j1, cur));
            }

        }
        if(openList.next != null || cur.x == startX && cur.y == startY)
        {
            int result[] = new int[500];
            int k1 = 0;
            while(cur != null) 
            {
                result[k1++] = (cur.y << 16) + cur.x;
                cur = cur.parent;
            }
            m.moveList = new int[k1];
            for(int l1 = 0; l1 < k1; l1++)
                m.moveList[k1 - l1 - 1] = result[l1];

            m.starTrace();
        }
        openList.next = null;
        closedList.next = null;
    }

    // helper - append node to list
    private static void appendNode(Node nodelist, Node node)
    {
        for(; nodelist.next != null; nodelist = nodelist.next);
        nodelist.next = node;
    }

    // helper - unlink node from list
    private static void unlinkNode(Node nodelist, Node node1)
    {
        Node node = nodelist;
        for(nodelist = nodelist.next; nodelist != null; nodelist = nodelist.next)
        {
            if(nodelist == node1)
            {
                node.next = nodelist.next;
                nodelist.next = null;
                return;
            }
            node = nodelist;
        }

    }

    // helper - check if coordinate in node list
    private static boolean containsNode(int k, int j, Node nodelist)
    {
        boolean flag = false;
        do
        {
            nodelist = nodelist.next;
            if(nodelist == null)
                break;
            if(nodelist.x == k && nodelist.y == j)
            {
                flag = true;
                break;
            }
        } while(true);
        return flag;
    }

    // helper - pick cheapest open node
    private static Node cheapestOpen()
    {
        Node node = openList.next;
        for(Node cur = node.next; cur != null; cur = cur.next)
            if(cur.totalCost < node.totalCost)
                node = cur;

        return node;
    }

    static 
    {
        openList = new Node();
        closedList = new Node();
    }
}
