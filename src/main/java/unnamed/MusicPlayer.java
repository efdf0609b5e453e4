/*
 * Keeps one static MIDI Player for the current track and switches between level and fight music.
 * playMusic loads a new track only when the requested id differs from m_currentMusic, then starts
 * it at the stored volume. loadMusic tears down any previous player and busy-waits on each state
 * change. Errors while loading or starting are swallowed.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * <p>Title: 游戏主播放器</p>
 */
public final class MusicPlayer {
  public final static byte MUSIC_NONE = 0;
  public final static byte MUSIC_PLAY = 1;  //关卡音乐
  public final static byte MUSIC_FIGHT = 2;  //战斗音乐

  public final static int MAX_SONGS = 10;
  public static Player m_musicPlayer = null;
  public static int m_currentMusic = MUSIC_NONE;
  /**
   * Volume step: the player level is soundSetting times 25, so 2 gives 50 and 4 gives 100.
   */
  public static int soundSetting = 2;         //音量

  /**
   * 加载音乐
   * @param music
   */
  public static final void loadMusic(int music) {
    if (m_musicPlayer != null) {
      m_musicPlayer.deallocate();
      // deallocate drops the player back to REALIZED and close moves it to CLOSED; each loop spins
      // until the new state is visible before going on.
      while (m_musicPlayer.getState() != Player.REALIZED) {
      }
      m_musicPlayer.close();
      while (m_musicPlayer.getState() != Player.CLOSED) {
      }
      System.gc();
    }


    String filename = "";
        switch (music) {
          case MUSIC_PLAY:
            filename = "/sound/forest.mid";
            break;
          case MUSIC_FIGHT:
            filename = "/sound/fight.mid";
            break;
          default:
            break;

        }
    try {
      InputStream it = filename.getClass().getResourceAsStream(filename);
      m_musicPlayer = Manager.createPlayer(it, "audio/midi");   //创建音乐播放器
      m_musicPlayer.realize();                 //公布数据,因为播放时会用到,所以提前分配好内存
      while (m_musicPlayer.getState() != Player.REALIZED) {
      }
      m_musicPlayer.prefetch();                //显示里面所需的数据
      while (m_musicPlayer.getState() != Player.PREFETCHED) {
      }
      // Fight music loops indefinitely, while level music plays once.
      if (music == MUSIC_FIGHT)
        m_musicPlayer.setLoopCount( -1);
      else
        m_musicPlayer.setLoopCount(1);
      it.close();
      it = null;
      //设置音量
      VolumeControl volumeControl = (VolumeControl) m_musicPlayer.getControl("VolumeControl");
      volumeControl.setLevel(soundSetting * 25);
    } catch (Exception e) {}
  }

  /**
   * 设置游戏音量
   * @param setting
   */
  public static final void setSoundSetting(int setting) {
    soundSetting = setting;
    // Only stops playback; the new level is applied the next time playMusic starts the player or
    // loadMusic runs.
    stopMusic();
  }

  /**
   * 播放音乐
   * @param currentMusic
   */
  public static final void playMusic(int currentMusic) {
    if (currentMusic != m_currentMusic) { //加载音乐
      if (m_musicPlayer != null ) {
	if(m_musicPlayer.getState() == Player.STARTED)
          stopMusic();
      }
      loadMusic(currentMusic);
      // A later call with the same id skips straight to starting the player that is already
      // loaded.
      m_currentMusic = currentMusic;
    }
    if (m_musicPlayer.getState() == Player.STARTED) return;
    try {
      VolumeControl volumeControl = (VolumeControl) m_musicPlayer.getControl("VolumeControl");
      volumeControl.setLevel(soundSetting * 25);
      m_musicPlayer.start();
    } catch (Exception e) {}
  }

  /**
   * 重新加载音乐
   */
  public static final void reLoadMusic() {
    // Rebuilds the player for the current track, stopping it first if it is playing.
    if (m_musicPlayer == null) return;
    if(m_musicPlayer.getState() == Player.STARTED) //防止音乐切换
      stopMusic();
    loadMusic(m_currentMusic); //重新加载音乐
  }

  /**
   * 停止播放音乐
   */
  public static final void stopMusic() {
    if (m_musicPlayer == null) return;
    if (m_musicPlayer.getState() != Player.STARTED) return;
    try {
      m_musicPlayer.stop();
    } catch (Exception e) {}
    // stop returns the player to PREFETCHED, so it can be started again without another prefetch.
    while(m_musicPlayer.getState() != Player.PREFETCHED){}
  }

}
