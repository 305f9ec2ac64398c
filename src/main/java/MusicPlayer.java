/*
 * Plays looping background music from the /bg.mid resource. The constructor prepares a player,
 * startPlayback replaces it with a fresh one and starts it, and stopPlayback stops it and frees
 * its resources. Starting and stopping happen only when DungeonCprs.saveData[0] is 1.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer {
   String musicPath = "/bg.mid";
   String mimeType = "audio/midi";
   static Player player = null;

   public MusicPlayer() {
      try {
         player = Manager.createPlayer(this.getClass().getResourceAsStream(this.musicPath), this.mimeType);
         player.realize();
         // A loop count of -1 repeats the tune until it is stopped.
         player.setLoopCount(-1);
         player.getControl("VolumeControl");
         if (player == null) {
            System.out.println("Sound construtciton not ok");
         } else {
            System.out.println("Sound construtciton  ok");
         }
         return;
      } catch (IOException ex) {
         ex.printStackTrace();
      } catch (MediaException ex) {
         ex.printStackTrace();
      }

   }

   public final void startPlayback() {
      try {
         // A new player is created on every call; the one it replaces, from the constructor or
         // the last call, is closed first.
         if (player != null) {
            // The old player's resources are released before its replacement is created.
            player.close();
         }
         player = Manager.createPlayer(this.getClass().getResourceAsStream(this.musicPath), this.mimeType);
         player.realize();
         player.setLoopCount(-1);
         player.getControl("VolumeControl");
         if (player == null) {
            System.out.println("Sound construtciton not ok");
         } else {
            System.out.println("Sound construtciton  ok");
         }
      } catch (IOException ex) {
         ex.printStackTrace();
      } catch (MediaException ex) {
         ex.printStackTrace();
      }

      try {
         // Playback runs only when the first saved setting is 1; otherwise the new player is left
         // realized but not started.
         if (DungeonCprs.saveData[0] == 1) {
            player.prefetch();
            player.start();
         }
      } catch (MediaException ex) {
         ex.printStackTrace();
      }

   }

   public final void stopPlayback() {
      try {
         if (DungeonCprs.saveData[0] == 1) {
            player.stop();
            // Deallocating returns the player to the realized state, so a later start prefetches
            // again.
            player.deallocate();
         }
      } catch (MediaException ex) {
         ex.printStackTrace();
      }

   }
}
