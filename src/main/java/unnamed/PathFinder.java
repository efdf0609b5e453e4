/*
 * Runs grid path searches on a background thread for Movers queued by enqueue. Each result is
 * written into the mover's moveList, and then the mover's starTrace is called. The open and closed
 * sets are singly linked lists behind static sentinel head nodes shared by every instance. targetX
 * and targetY hold the current search's goal as public statics. A cell is passable when its
 * mapData value is non-negative, and the search expands all eight neighbours.
 */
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
                // wait releases the lock held by the synchronized run, so enqueue can add a mover
                // and notify. The search itself runs while holding the lock, so enqueue blocks
                // until it finishes. Any exception is discarded and the loop continues.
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
        findPath(mover.startCellx, mover.startCelly, mover.endCellx, mover.endCelly, mover);
    }

    public final synchronized void enqueue(Mover mover)
    {
        pending.addElement(mover);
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
        // The loop ends when the open list empties or when its node with the lowest totalCost is
        // the goal.
        while(openList.next != null && ((cur = cheapestOpen()).x != targetX || cur.y != targetY))
        {
            // Appending before unlinking matters: cur.next still points into the open list until
            // unlinkNode nulls it, and that null also ends the closed list.
            appendNode(closedList, cur);
            unlinkNode(openList, cur);
            for(int i = 0; i < 8; i++)
            {
                int x = cur.x + neighborDx[i];
                int y = cur.y + neighborDy[i];
                if(x >= 0 && x < GameSystem.map.mapWidth && y >= 0 && y < GameSystem.map.mapHeight && 
                        !containsNode(x, y, openList) && !containsNode(x, y, closedList) && GameSystem.map.mapData[y][x] >= 0)
                        appendNode(openList, new Node(x, y, cur));
            }

        }
        // This holds when the goal was reached, or when the start was the last node expanded. A
        // start equal to the goal gives a one-entry path.
        if(openList.next != null || cur.x == startX && cur.y == startY)
        {
            // The parent chain is collected here, up to 500 cells.
            int path[] = new int[500];
            int count = 0;
            while(cur != null) 
            {
                // Each cell is packed as (y << 16) + x, so cell (2,3) becomes 3*65536+2 = 196610.
                // Walking parents runs from goal to start, so the copy below reverses the order to
                // put the start first.
                path[count++] = (cur.y << 16) + cur.x;
                cur = cur.parent;
            }
            m.moveList = new int[count];
            for(int i = 0; i < count; i++)
                m.moveList[count - i - 1] = path[i];

            m.starTrace();
        }
        // Clearing the sentinels lets the next search start with empty lists.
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
    private static void unlinkNode(Node nodelist, Node node)
    {
        Node previous = nodelist;
        for(nodelist = nodelist.next; nodelist != null; nodelist = nodelist.next)
        {
            if(nodelist == node)
            {
                previous.next = nodelist.next;
                nodelist.next = null;
                return;
            }
            previous = nodelist;
        }

    }

    // helper - check if coordinate in node list
    private static boolean containsNode(int x, int y, Node nodelist)
    {
        // The first advance skips the sentinel head before any coordinate is compared.
        boolean found = false;
        do
        {
            nodelist = nodelist.next;
            if(nodelist == null)
                break;
            if(nodelist.x == x && nodelist.y == y)
            {
                found = true;
                break;
            }
        } while(true);
        return found;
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
