/*
 * Runs a fixed-rate game loop on its own thread that moves through three states: a wipe closing
 * over the screen (1), a level swap once it is fully closed, a wipe opening again (0), and normal
 * play (2). Key events arrive on the event thread and are folded into bitmasks under the object's
 * lock. The loop turns those bitmasks into held, just-pressed and released sets around each
 * updateLogic call. Subclasses supply level loading, logic, drawing and state serialization, and
 * paint overlays the wipe image on their scene. requestLevel starts a level change, and loadRecord
 * and saveRecord keep state in one record per store, named by a prefix plus an index.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public abstract class GameCanvas extends BaseCanvas implements Runnable {
  /**
   * Flipped each time the whole digit sequence is typed in order.
   */
  public boolean cheatActivated = false;
  // digits that must be typed in order to toggle the cheat
  public int[] cheatSequence = { 2, 5, 2, 9, 6, 6 };
  /**
   * Position in cheatSequence of the next digit expected.
   */
  public int cheatIndex = 0;
  /**
   * Set by hideNotify; while it is set, showNotify arms resumeRequested.
   */
  public volatile boolean paused = false;
  /**
   * Cleared by the first key press after showNotify, which calls onResume.
   */
  public volatile boolean resumeRequested = false;
  /**
   * Bitmask of held keys, using the bits 1, 2, 4, 8, 16, 32 and 64 that handleGameAction sets.
   */
  public int keysPressed;
  /**
   * Bits set in keysPressed this frame but clear in the previous one; recomputed only in the play
   * state.
   */
  public int keysJustPressed;
  private int prevKeysPressed;
  /**
   * Releases gathered between frames and applied only after updateLogic, so a key pressed and
   * released within one frame is still seen for that frame.
   */
  private int keysReleased;
  public int screenWidth;
  public int screenHeight;
  /**
   * The loop runs only while this refers to the running thread; clearing it ends the loop.
   */
  private volatile Thread gameThread;
  public MonkeyBallMiniGolfMidlet midlet;
  private static Random random;
  public int currentLevel;
  /**
   * Level asked for by requestLevel; once it differs from currentLevel during play, the closing
   * wipe and level swap begin.
   */
  private int pendingLevel;
  /**
   * Target frames per second: each frame waits until 1000 / 25 = 40 ms have passed since it began.
   */
  private int frameRate;
  private boolean messageVisible;
  private Image wipeImage;
  /**
   * 0 opening wipe, 1 closing wipe then level swap, 2 play.
   */
  public int state;
  /**
   * Fixed-point wipe position: shifting right by 10 gives the wipeOffsets row, with 0 fully open
   * and 7168 (7 << 10) fully closed.
   */
  public int wipeProgress;
  public static final int[][] wipeOffsets;

  public GameCanvas(MonkeyBallMiniGolfMidlet midlet, int width, int height) {
    Runtime.getRuntime().gc();
    // Shared static generator, replaced by each canvas built; randomInt needs one canvas to exist
    // first.
    random = new Random();
    random.setSeed(System.currentTimeMillis());
    this.gameThread = null;
    this.midlet = midlet;
    // A non-positive width or height falls back to the canvas's own size.
    this.screenWidth = width > 0 ? width : this.getWidth();
    this.screenHeight = height > 0 ? height : this.getHeight();
    this.currentLevel = -1;
    this.pendingLevel = -1;
    this.messageVisible = false;
    this.frameRate = 25;

    try {
      // If loading fails the image stays null, and paint then skips the wipe.
      this.wipeImage = Image.createImage("/wipe.png");
    } catch (IOException e) {}

    // Shift binds looser than minus, so this is (8 - 1) << 10 = 7168: the canvas starts fully
    // closed in state 1 and shows nothing until a level is requested and loaded.
    this.wipeProgress = wipeOffsets.length - 1 << 10;
    this.state = 1;
  }

  /**
   * Only one loop thread is created; a second call while it runs does nothing.
   */
  public final synchronized void start() {
    if (this.gameThread == null) {
      this.gameThread = new Thread(this);
      this.gameThread.start();
    }
  }

  /**
   * The loop sees the change on its next pass and exits; the thread is not interrupted.
   */
  public final synchronized void stop() {
    this.gameThread = null;
  }

  /**
   * Clears keys so nothing held while hidden stays stuck; resuming waits for the next key press
   * through resumeRequested.
   */
  public final void showNotify() {
    try {
      this.midlet.startApp();
    } catch (MIDletStateChangeException e) {}

    this.keysPressed = 0;
    this.keysJustPressed = 0;
    if(this.paused)
      this.resumeRequested = true;
  }

  public final void hideNotify() {
    this.paused = true;
    this.midlet.pauseApp();
  }

  public final void run() {
    try {
      long nowTime = System.currentTimeMillis();

      while(this.gameThread == Thread.currentThread()) {
        int deltaTime = 0;
        long now = System.currentTimeMillis();

        // Once soundStartTime is set and more than 45 s have passed, onTimeout runs on every frame
        // until that value changes.
        if (AppState.soundStartTime > 0L && now - AppState.soundStartTime > 45000L) {
          this.onTimeout();
        }

        deltaTime = (int) (now - nowTime);
        nowTime = now;
        // The cap keeps a long stall from jumping the wipe or logic: 100 * 25 = 2500, about a
        // third of a full wipe.
        if (deltaTime > 100) {
          deltaTime = 100;
        }

        if (!this.midlet.suspended) {
          switch (this.state) {
            case 0:
              // wipe opening
              if (this.wipeProgress > 0) {
                // At 40 ms frames the wipe moves 1000 units per frame, so the full 7168 takes
                // about eight frames.
                this.wipeProgress -= deltaTime * 25;
                if (this.wipeProgress < 0) {
                  this.wipeProgress = 0;
                }
              } else {
                this.state = 2;
              }
              break;
            case 1:
              // wipe closing, then switch level
              if (this.wipeProgress < 7168) {
                this.wipeProgress += deltaTime * 25;
                if (this.wipeProgress > 7168) {
                  this.wipeProgress = 7168;
                }
              } else {
                // The old level is unloaded before the new one loads; with no pending level the
                // wipe simply stays closed.
                if (this.currentLevel != -1) {
                  this.unloadLevel(this.currentLevel);
                  Runtime.getRuntime().gc();
                }

                if (this.pendingLevel != -1) {
                  try {
                    this.loadLevel(this.pendingLevel);
                  } catch (IOException e) {
                    e.printStackTrace();
                  }

                  // The level is marked current even when loadLevel threw, and the wipe still
                  // opens.
                  this.currentLevel = this.pendingLevel;
                  this.state = 0;
                }
              }
              break;
            case 2:
              // Locked because setKeyBits changes these fields from the event thread.
              synchronized (this) {
                this.keysJustPressed = this.keysPressed & ~this.prevKeysPressed;
                this.prevKeysPressed = this.keysPressed;
              }
              this.updateLogic(deltaTime);
              // Releases are applied only here, after logic has run, so a quick tap is seen for
              // exactly one frame.
              synchronized (this) {
                this.keysPressed &= ~this.keysReleased;
                this.keysReleased = 0;
              }
              // A requestLevel made during play starts the closing wipe on the next frame.
              if (this.pendingLevel != this.currentLevel) {
                this.state = 1;
              }
          }

          this.repaint();
          this.serviceRepaints();
        } else {
          this.update();
        }

        Thread.yield();
        // Yields until 40 ms have passed since the frame began; a frame that already took longer
        // goes straight on.
        for (; System.currentTimeMillis() - now < 1000L / (long) this.frameRate; Thread.yield()) {
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public abstract void loadLevel(int level) throws IOException;

  public abstract void unloadLevel(int level);

  public abstract void updateLogic(int deltaTime);

  public abstract void renderScene(Graphics g);

  public abstract void readState(DataInputStream in, int index) throws IOException;

  public abstract void writeState(DataOutputStream out, int index) throws IOException;

  public void update() {
  }

  /**
   * Runs on the event thread: presses set bits at once, while releases are only queued for the
   * loop.
   */
  private final synchronized void setKeyBits(int mask, boolean isPressed) {
    if (isPressed) {
      this.keysPressed |= mask;
      if (this.resumeRequested) {
        this.onResume();
        this.resumeRequested = false;
      }
    } else {
      this.keysReleased |= mask;
    }
  }

  /**
   * Codes -7 and -6 set bits 2 and 1 directly; every other code goes through KeyMapper. With the
   * default table, code 50 maps to 1 and sets bit 16, while 35 maps to 12 and sets no bit.
   */
  private final void handleGameAction(int action, boolean isPressed) {
    int mapped = KeyMapper.mapKeyCode(this, action);

    switch (action) {
      case -7:
        this.setKeyBits(2, isPressed);
        break;
      case -6:
        this.setKeyBits(1, isPressed);
        break;
      default:
        switch (mapped) {
          case 1:
            this.setKeyBits(16, isPressed);
            break;
          case 2:
            this.setKeyBits(8, isPressed);
            break;
          case 5:
            this.setKeyBits(4, isPressed);
            break;
          case 6:
            this.setKeyBits(32, isPressed);
            break;
          case 8:
          case 9:
            this.setKeyBits(1, isPressed);
            break;
          case 10:
            this.setKeyBits(2, isPressed);
            break;
          case 11:
            this.setKeyBits(64, isPressed);
            break;
          case 999:
          default:
            break;
        }
    }
  }

  /**
   * Input is ignored while the message covers the fully closed wipe.
   */
  private void onKeyPress(int key) {
    if (this.messageVisible && this.wipeProgress == 7168) {
      return;
    }
    int digit = -1;
    switch (key) {
      case '0':
        digit = 0;
        break;
      case '1':
        digit = 1;
        break;
      case '2':
        digit = 2;
        break;
      case '3':
        digit = 3;
        break;
      case '4':
        digit = 4;
        break;
      case '5':
        digit = 5;
        break;
      case '6':
        digit = 6;
        break;
      case '7':
        digit = 7;
        break;
      case '8':
        digit = 8;
        break;
      case '9':
        digit = 9;
        break;
      // '*' calls onMenuKey and queues its release first, then still gets the press below. Bit 64
      // is therefore just pressed on the next play frame and cleared after updateLogic.
      case '*':
        this.onMenuKey();
        this.keyReleased(key);
        
    }

    // Non-digits leave -1, which never matches, so they reset progress. A wrong digit resets to 0
    // without counting itself, even if it equals the first digit.
    if (digit == this.cheatSequence[this.cheatIndex]) {
      this.cheatIndex++;
      if (this.cheatIndex >= this.cheatSequence.length) {
        this.cheatActivated = !this.cheatActivated;
        this.cheatIndex = 0;
      }
    } else {
      this.cheatIndex = 0;
    }

    this.handleGameAction(key, true);
  }

  private void onKeyRelease(int key) {
    this.handleGameAction(key, false);
  }

  /**
   * A repeat is replayed as a full press, so it also goes through the sequence check and the early
   * return.
   */
  private void onKeyRepeat(int key) {
    if (this.hasRepeatEvents()) {
      this.keyPressed(key);
    }

  }

  /**
   * Only records the request; the loop acts on it during play.
   */
  public final void requestLevel(int id, boolean showMessage) {
    this.pendingLevel = id;
    this.messageVisible = showMessage;
  }

  /**
   * The store is opened with creation, so a missing store is made empty and getRecord(1) then
   * throws, returning false. The result is true only if readState completes.
   */
  public final boolean loadRecord(String storeName, int levelId) {
    RecordStore store = null;
    boolean failed = false;
    DataInputStream dis = null;
    ByteArrayInputStream bis = null;
    byte[] buffer = null;

    try {
      String name = storeName + levelId;
      store = RecordStore.openRecordStore(name, true);
      buffer = store.getRecord(1);
      bis = new ByteArrayInputStream(buffer);
      dis = new DataInputStream(bis);
      this.readState(dis, levelId);
    } catch (Exception e) {
      failed = true;
      e.printStackTrace();
    } finally {
      try {
        if (dis != null) {
          dis.close();
        }

        if (bis != null) {
          bis.close();
        }

        if (store != null) {
          store.closeRecordStore();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

    }

    return !failed;
  }

  /**
   * Deleting first gives the new store's record ID 1, matching loadRecord. A failed delete, such
   * as when no store exists, is ignored. Errors are only printed.
   */
  public final void saveRecord(String storeName, int index) {
    RecordStore store = null;
    ByteArrayOutputStream byteOut = null;
    DataOutputStream dataOut = null;

    try {
      RecordStore.deleteRecordStore(storeName + index);
    } catch (RecordStoreException e) {
    }

    try {
      store = RecordStore.openRecordStore(storeName + index, true);
      byteOut = new ByteArrayOutputStream();
      dataOut = new DataOutputStream(byteOut);
      this.writeState(dataOut, index);
      byte[] record = byteOut.toByteArray();
      store.addRecord(record, 0, record.length);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (dataOut != null) {
          dataOut.close();
        }

        if (byteOut != null) {
          byteOut.close();
        }

        if (store != null) {
          store.closeRecordStore();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

    }

  }

  /**
   * The scene is always drawn; the wipe and message are drawn only outside play.
   */
  public final void paint(Graphics g) {
    this.renderScene(g);
    if (this.state == 2) {
      return;
    }
    try {
      // For example, wipeProgress 3072 gives row 3, drawing the image at 0, -36.
      int idx = this.wipeProgress >> 10;
      // Resets the clip to the full screen in case renderScene narrowed it.
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      if (this.wipeImage != null) {
        g.drawImage(this.wipeImage, wipeOffsets[idx][0], wipeOffsets[idx][1], Graphics.TOP | Graphics.LEFT);
      }
    } catch (Exception e) {}

    // Full-screen message is shown only at the fully closed wipe, 7168.
    if (this.messageVisible && this.wipeProgress == 7168) {
      g.setColor(0);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
      g.setColor(0xFFFFFF);
      g.drawString(LocalizedStrings.getString(LocalizedStrings.LEVEL_MESSAGE), this.screenWidth >> 1, this.screenHeight >> 1, Graphics.HCENTER | Graphics.BASELINE);
    }

  }

  /**
   * The limit must be non-zero, or the modulo throws ArithmeticException.
   */
  public static final int randomInt(int limit) {
    return Math.abs(random.nextInt()) % limit;
  }

  public void onMenuKey() {
  }

  public void onTimeout() {
  }

  public void keyPressed(int keyCode) {
    this.onKeyPress(keyCode);
  }

  public void keyReleased(int keyCode) {
    this.onKeyRelease(keyCode);
  }

  public void keyRepeated(int keyCode) {
    this.onKeyRepeat(keyCode);
  }

  public void onResume() {
  }

  static {
    // Top-left x and y of the wipe image for each of the eight rows; the last row, at 7168, puts
    // it at the origin.
    int[][] wipeTable = new int[][] {{0, -206}, {0, -146}, {0, -86}, {0, -36},
                                     {0, -6}, {0, -3}, {0, -1}, {0, 0}};
    wipeOffsets = wipeTable;
  }
}
