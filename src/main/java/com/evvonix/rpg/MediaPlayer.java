/*
 * Plays a MIDI resource "/sound/<name>.mid" through a MIDP Player. The one-argument constructor
 * loops without end (loop count -1), and the other uses the given count. Creation errors are
 * swallowed, so the player can be null, and later calls catch the resulting exceptions.
 */
package com.evvonix.rpg;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import unnamed.GameSystem;

//游戏中背景音乐 效果音乐
public class MediaPlayer {

   private Player player;
   public InputStream is ;

   public MediaPlayer(String name) {
      is = this.getClass().getResourceAsStream("/sound/" + name + ".mid");
      try {
         player = Manager.createPlayer(is, "audio/midi");
         player.setLoopCount(-1);
      } catch (MediaException e) {
      } catch (IOException e) {
      }
   }

   public MediaPlayer(String name,int loopCount) {
      is = this.getClass().getResourceAsStream("/sound/" + name + ".mid");
      try {
         player = Manager.createPlayer(is, "audio/midi");
         player.setLoopCount(loopCount);
      } catch (MediaException e) {

      } catch (IOException e) {
      }
   }

   // 停止音乐
   public void stop() {
      try {
         player.stop();
      } catch (Exception e) {
      }
   }

   /**
    * Closes the stream and the player and clears both, so play and stop after this do nothing,
    * because their errors are caught.
    */
   public void release(){
      try {
           this.is.close();
           this.is = null;
           player.close();
           this.player = null;
           System.gc();
      } catch (Exception ex) {
      }
   }
   // 播放
   public void play() {
      // Starts playback only while the game's backSound flag is set.
      if(GameSystem.instance.backSound){
         try {
           player.start();
        } catch (Exception e) {
        }
      }
   }
}
