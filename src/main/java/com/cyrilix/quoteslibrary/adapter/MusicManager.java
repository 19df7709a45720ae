package com.cyrilix.quoteslibrary.adapter;

import android.content.Context;
import android.media.MediaPlayer;

import com.cyrilix.quoteslibrary.R;

/**
 * Plays the background music in a loop, one player shared by all screens.
 */
public class MusicManager {

   private static MediaPlayer player;

   public static void play(Context context) {
      if (player == null) {
         // create returns null when the music cannot be prepared; the app then stays silent.
         player = MediaPlayer.create(context, R.raw.music);
         if (player == null) {
            return;
         }
         player.setLooping(true);
      }
      // Runs for an existing player too, so play also continues one that was paused.
      player.start();
   }

   public static void pause() {
      if (player != null && player.isPlaying()) {
         player.pause();
      }
   }

   public static void resume(Context context) {
      if (player == null || !player.isPlaying()) {
         play(context);
      }
   }

   public static void stop() {
      if (player != null) {
         player.stop();
         player.release();
         // Cleared so the next play creates a new player, since a released player cannot be
         // started again.
         player = null;
      }
   }
}
