/*
 * Grid search node that links to its parent and stores depth plus Manhattan distance to
 * PathFinder's static target as its total cost.
 */
package unnamed;

public final class Node {
   public Node next;
   public Node parent;
   public int depth;
   public int totalCost;
   public int heuristic;
   public int x;
   public int y;

   public Node(int x, int y, Node parent) {
      this.x = x;
      this.y = y;
      this.parent = parent;
      // Manhattan distance to the path finder's target
      this.heuristic = Math.abs(PathFinder.targetY - y) + Math.abs(PathFinder.targetX - x);
      if(parent != null) {
         // Each step from a parent adds one, so depth counts moves from the root node.
         this.depth = parent.depth + 1;
      } else {
         this.depth = 0;
      }

      // Example: depth 3 and heuristic 4 give totalCost 7.
      this.totalCost = this.depth + this.heuristic;
   }

   public Node() {
   }
}
