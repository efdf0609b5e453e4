package com.evvonix.rpg;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import unnamed.GameSystem;

//游戏中背景音乐 效果音乐
public class MediaPlayer {

   private Player players;
   public InputStream is ;

   public MediaPlayer(String nm) {
      is = this.getClass().getResourceAsStream("/sound/" + nm + ".mid");
      try {
         players = Manager.createPlayer(is, "audio/midi");
         players.setLoopCount(-1);
      } catch (MediaException e) {
      } catch (IOException e) {
      }
   }

   public MediaPlayer(String nm,int loc) {
      is = this.getClass().getResourceAsStream("/sound/" + nm + ".mid");
      try {
         players = Manager.createPlayer(is, "audio/midi");
         players.setLoopCount(loc);
      } catch (MediaException e) {

      } catch (IOException e) {
      }
   }

   // 停止音乐
   public void stop() {
      try {
         players.stop();
      } catch (Exception e) {
      }
   }

   public void release(){
      try {
           this.is.close();
           this.is = null;
           players.close();
           this.players = null;
           System.gc();
      } catch (Exception ex) {
      }
   }
   // 播放
   public void player() {
      if(GameSystem.instance.backSound){
         try {
           players.start();
        } catch (Exception e) {
        }
      }
   }
}
