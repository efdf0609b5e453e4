/*
 * Keeps task names and texts read from /task.bin in arrays indexed like taskFlags, where flag 1
 * marks a task active. enableTask and disableTask look tasks up by name and set their flags;
 * saveState and restoreState store the flags through Tool.rwDOC under "task". getTaskText turns
 * the active tasks into wrapped display lines, replacing one $-marked expression with a current
 * count. loadTasks has to run first, since the other methods read the arrays it creates.
 */
package unnamed;

import com.evvonix.rpg.Goods;
import com.evvonix.rpg.Monster;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * 任务管理器
 */

public final class TaskManager {
  private static String[] taskNames;
  private static String[] taskTexts;
  public static byte[] taskFlags;

  /**
   * 加载任务
   */
  public static void loadTasks() {
    String taskFile = "/task.bin";
    DataInputStream dis = new DataInputStream( "".getClass().getResourceAsStream( taskFile) );
    // The first byte gives the task count, followed by one name and text string pair per task; a
    // read error is ignored, leaving the arrays as far as they were filled.
    try {
      int size = dis.readByte();
      taskFlags = new byte[size];
      taskNames = new String[size];
      taskTexts = new String[size];
      for (int i = 0; i < size; i++) {
        taskNames[i] = Tool.readString(dis);
        taskTexts[i] = Tool.readString(dis);
      }
      dis.close();
      dis = null;
    } catch (Exception e) {
    }
  }

  /**
   * 寻找任务
   * @param name
   * @return
   */
  private final static int findTask(String name) {
    // Exact name match; with duplicate names the first wins, and -1 means no task has that name.
    for (int i = 0; i < taskNames.length; i++) {
      if (name.equals(taskNames[i]))
        return i;
    }
    return -1;
  }

  /**
   * 存储状态
   */
  public static void saveState() {
    Tool.rwDOC(false, taskFlags, "task");
  }

  /**
   * 回复状态
   */
  public static void restoreState() {
    byte[] data;
    if ( ( data = Tool.rwDOC(true, null, "task")) != null) {
      for (int i = 0; i < data.length; i++) {
        // Stored data longer than the current flags is cut off; shorter data leaves the remaining
        // flags unchanged.
        if (i >= taskFlags.length) return;
        taskFlags[i] = data[i];
      }
    }
  }

  /**
   * 使任务有效
   * @param taskName
   */
  public static void enableTask(String taskName) {
    int id;
    if ( (id = findTask(taskName))!=-1)
      taskFlags[id] = 1;
  }

  /**
   * 使任务无效
   * @param taskName
   */
  public static void disableTask(String taskName) {
    int id;
    if ( (id=findTask(taskName))!=-1)
      taskFlags[id] = 0;
  }

  /**
   * 获得任务的文字
   * @return
   */
  public static String[] getTaskText() {
    final Vector temp = new Vector();
    for (int i = 0; i < taskFlags.length; i ++) {
      if (taskFlags[i] == 1) {

        String task;
        int begin;
        // Only the first $...$ pair is replaced: "Kill $GWolf$" with type G looks up Wolf's
        // monsterValue, giving "Kill 3"; W reads the hero's goodsOnBox, and an unknown name or
        // type gives 0.
        if ( (begin = (task = taskTexts[i]).indexOf('$')) != -1) {
          final int end = task.indexOf('$', begin + 1);
          String exp = task.substring(begin, end + 1);
          final char type = exp.charAt(1);
          exp = exp.substring(2, exp.length() - 1);
          int number = 0;
          if (type == 'G') {
            final int index;
            if ( (index = Monster.getIdFromName(exp)) != - 1) {
              number = Monster.monsterValue[index];
            }
          } else if (type == 'W') {
            final int index;
            if ( (index = Goods.getIdFromName(exp)) != -1) {
              number = GameSystem.hero.goodsOnBox[index];
            }
          }
          final StringBuffer buffer = new StringBuffer();
          buffer.append(task.substring(0, begin));
          buffer.append(number);
          buffer.append(task.substring(end + 1));
          task = buffer.toString();
        }
        // Each task's text is wrapped to rowStringWidth, and all the lines are collected in task
        // order.
        final String[] text = Tool.cutString(GameSystem.sysFont, task, GameSystem.instance.rowStringWidth);
        for (int j = 0; j < text.length; j++) {
          temp.addElement(text[j]);
        }
      }

    }

    // When no task is active, a single placeholder line is returned.
    if (temp.size() == 0) {
      return new String[] {"没有任务"};
    }

    final String[] taskText = new String[temp.size()];
    temp.copyInto(taskText);

    return taskText;
  }
}
