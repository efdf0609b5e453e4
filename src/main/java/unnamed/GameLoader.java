/*
 * Worker thread that resets script register 12, clears the ActionGroup image cache, runs
 * system.load(), then runs the load script; exceptions are only printed.
 */
package unnamed;

import com.evvonix.action.ActionGroup;

/**
 * 游戏资料加载线程
 */

public final class GameLoader
    extends Thread {
  public GameSystem system;

  public GameLoader(GameSystem controller) {
    this.system = controller;
  }

  public final void run() {
    try {
      system.script.registers[12] = 0;
      ActionGroup.imageTable.clear();
      system.load();
      system.script.load("/script/load.scr");
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
}
