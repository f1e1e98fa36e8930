/*
 * Plays a MIDI byte array through a single Player held in static fields and shared by all
 * instances. The player is reused when the same array is played again and replaced otherwise. Each
 * instance holds only its own data and tone settings, and play and stop are synchronized per
 * instance, not across instances.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MidiClip {
  public static Player player;
  public static byte[] lastMidiData;
  private byte[] midiData;
  private int toneNote = 0;
  private int toneDuration;

  public MidiClip(byte[] midi, int loops) {
    this.midiData = midi;
  }

  /**
   * Reuse depends on the array's identity, not its content, so a different array with equal bytes
   * builds a new player. A loops value of 0 becomes -1, which the Mobile Media API treats as
   * looping forever.
   */
  public final synchronized void play(int loops) throws IllegalArgumentException {
    try {
      // When toneNote is non-zero, a single tone of toneDuration at volume 100 is played instead
      // of MIDI.
      if (this.toneNote != 0) {
        Manager.playTone(this.toneNote, this.toneDuration, 100);
      } else if (this.midiData == lastMidiData) {
        player.stop();
        player.setLoopCount(loops == 0 ? -1 : loops);
        // Rewinds so that a replay starts from the beginning.
        player.setMediaTime(0L);
        player.start();
      } else {
        if (player != null) {
          // The previous player is released and closed before a new one replaces it.
          player.deallocate();
          player.close();
        }

        ByteArrayInputStream stream = new ByteArrayInputStream(this.midiData);
        lastMidiData = this.midiData;
        player = Manager.createPlayer(stream, "audio/midi");
        player.setLoopCount(loops == 0 ? -1 : loops);
        player.start();
      }
    } catch (IOException e) {
      System.out.println(e.toString());
    } catch (MediaException e) {
      System.out.println(e.toString());
    }

  }

  public final synchronized void stop() {
    try {
      // If no player has been created yet, the exception this raises is caught and printed.
      if (this.toneNote == 0) {
        player.stop();
      }
    } catch (Exception e) {
      System.out.println(e.toString());
    }
  }

  static {
    int[][] noteTable = {{28, 21}, {31, 23}, {33, 24}, {37, 26}, {41, 28}, 
                         {44, 29}, {49, 31}, {55, 33}, {62, 35}, {65, 36}, 
                         {73, 38}, {82, 40}, {87, 41}, {98, 43}, {110, 45}, 
                         {123, 47}, {131, 48}, {147, 50}, {165, 52}, {175, 53}, 
                         {196, 55}, {220, 57}, {247, 59}, {262, 60}, {294, 62}, 
                         {330, 64}, {349, 65}, {392, 67}, {440, 69}, {494, 71}, 
                         {523, 72}, {587, 74}, {659, 76}, {698, 77}, {784, 79}, 
                         {880, 81}, {988, 83}, {1047, 84}, {1175, 86}, {1319, 88}, 
                         {1397, 89}, {1568, 91}, {1760, 93}, {1976, 95}, {2093, 96}, 
                         {2349, 98}, {2637, 100}, {2793, 101}, {3136, 103}, {3520, 105}, 
                         {3951, 107}, {4186, 108}};
  }
}
