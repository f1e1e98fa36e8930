/*
 * Runs a mini-golf game on a MIDP canvas, switching on currentScreen in updateGame and renderGame:
 * 0 cycles splash images, 1 runs the menus, and 2 plays one hole. On the menus the page is the
 * state number, changed through setState from handleInput; in a hole the phase is subState.
 * Positions, speeds, power and timers are ints with ten fractional bits, and angles are bytes
 * where 256 is a full turn, turned into motion by the sine and arccos tables. loadLevel and
 * unloadLevel build and drop each screen's resources, and writeState and readState carry
 * per-course progress and scores.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MiniGolfScreen extends BaseGameCanvas {
  /**
   * Score for stopping in a target, indexed by the target's kind; the roll loop copies it into
   * targetBonus when a target catches the ball.
   */
  private static final short[] rewards = new short[]{
    100, 150
  };
  /**
   * Ramp lift in pixels along a straight ramp, subtracted from ballHeight: kinds 3 and 5 index it
   * with local x 0 to 15, kinds 4 and 6 with 16 to 31, so the second pair continues the first over
   * another tile and the lift reaches 16.
   */
  private static final byte[] tileHeights = new byte[]{
    0, 0, 0, 0, 1, 1, 1, 2,
    2, 3, 3, 4, 5, 6, 6, 7,
    8, 9, 10, 10, 11, 12, 13, 13,
    14, 14, 15, 15, 16, 16, 16, 16
  };
  /**
   * Lift along the diagonal ramps, indexed by diagonalOffsets[kind - 16] plus 32 - (localX +
   * localY); the trailing zeros give no lift at the far end of the climb.
   */
  private static final byte[] slopeHeights = new byte[]{
    0, 0, 0, 0, 1, 1, 1, 1,
    1, 1, 2, 2, 2, 2, 3, 3,
    3, 4, 4, 4, 5, 5, 5, 6,
    6, 6, 7, 7, 7, 8, 8, 8,
    9, 9, 9, 10, 10, 11, 11, 12,
    12, 13, 13, 14, 15, 16, 17, 18,
    0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0
  };
  /**
   * Vertical bob in pixels for bananas and the free-look arrows; getBobOffset indexes it with
   * animTime >> 10.
   */
  private static final byte[] bobOffsets = new byte[]{
    0, 0, 0, 1, 1, 2, 2, 3, 3, 3, 2, 2, 1, 1
  };
  /**
   * Catch radius in pixels by target kind; loadHole stores a target at its centre minus this
   * radius and the roll loop adds it back to test distance.
   */
  private static final int[] radii = new int[]{10, 10};
  /**
   * Height offset per step of the drop-in that opens a hole, indexed by hopTime >> 10 and
   * subtracted from the draw y, so negative values lift the ball. The first zero, at index 16, is
   * the landing, and loadLevel sets bananaHopEnd one step past it.
   */
  private static final short[] hopHeights = new short[]{
    -500, -500, -500, -500, -500, -500, -500, -500, -400, -300, -200, -125,
        -100, -75, -40, -20, 0, -10, -15, -18, -15, -5, 0, -5, -8, -5, 0, -2, -3, -2, 0
  };
  /**
   * Small repeated hops after a target catches the ball, played in subState 2 and indexed by
   * hopTime >> 10 up to index 19.
   */
  private static final short[] winHopHeights = new short[]{
    -2, -3, -2, 0, -2, -3, -2, 0, -2, -3, -2, 0, -2, -3, -2, 0, -2, -3, -2,
    0
  };
  private static final int[] spinnerFrames;
  private static final int[] movingFrames;
  private static final int[] bananaFrames;
  private static final int[] warpFrames;
  /**
   * Ramp push: slopeForce is the height change since the previous frame times slopeScale plus
   * slopeOffset, so on any ramp tile it is at least 1600 even with no height change.
   */
  private static int slopeScale = 1240;
  private static int slopeOffset = 1600;
  /**
   * Fixed push used by the flat slide tiles, kinds 25 to 28.
   */
  private static int slipForce = 5120;
  /**
   * Speed below which friction or a catch zone sets the speed to zero.
   */
  private static int stopSpeed = 5120;
  /**
   * maxPower and minPower are shifted into ten-bit fixed point by the constructor; maxPower caps
   * the speed each rolling frame and minPower is the floor after a bounce off kinds 8, 9 and 10.
   */
  private static int maxPower = 150;
  /**
   * Speed lost per millisecond while the ball is inside a target or warp radius.
   */
  private static int captureLoss = 50;
  private static int minPower = 50;
  /**
   * Per-character tables indexed by characterIndex; this one is the power-meter sweep rate per
   * millisecond.
   */
  private static final int[] sweepRates = new int[]{
    100, 60, 100, 100
  };
  /**
   * Full-power speed per character; the constructor shifts each entry left by ten, giving 122880
   * or 153600, and the power meter is this value >> 11 pixels wide.
   */
  private static final int[] powerScales = new int[]{
    120, 120, 120, 150
  };
  /**
   * Speed lost per millisecond of rolling off slopes, per character.
   */
  private static final int[] frictions = new int[]{
    15, 15, 12, 18
  };
  /**
   * Multiplier over 1024 for an ordinary wall bounce, so 768 keeps three quarters of the speed.
   */
  private static final int[] bounceScales = new int[]{
    768, 768, 870, 666
  };
  /**
   * Multiplier over 1024 after a bounce off kinds 8, 9 and 10, so the ball leaves faster than it
   * arrived.
   */
  private static final int[] bounceFactors = new int[]{
    1400, 1400, 1400, 1400
  };

  /**
   * Image name stems; loadLevel appends 0.png and 1.png for the menu icons, or 0 to 3 for the
   * chosen character's images in a hole.
   */
  private static final String[] ballNames = new String[]{
    "aiai",
    "meemee",
    "baby",
    "gongon"
  };

  /**
   * Shared line buffer for every menu page; setState and the in-game score pages overwrite it
   * before each menu.setItems call.
   */
  private static final String[] menuLines = new String[20];

  /**
   * Wrapped pages of the three long texts, built lazily by drawMenuScreen and set back to null on
   * a language change so they are rebuilt in the new language.
   */
  private static String[] helpPages;

  private static String[] creditPages;

  private static String[] controlsPages;
  /**
   * Splash images shown one after another on screen 0.
   */
  private static final String[] pageImagePaths = new String[]{"/m/sega.png", "/ifone.png"};

  private Font font;
  /**
   * Splash state: imageIndex picks the image and imageTimer counts milliseconds spent on it.
   */
  private Image[] screenImages;
  private int imageIndex;
  private int imageTimer;

  /**
   * Menu state number; setState keeps the prior value in previousState, and returnState tells the
   * yes/no page of state 5 where each answer leads.
   */
  private int state;
  private int previousState;
  private int returnState;
  /**
   * Set when a hole loads and cleared on entering course select, so backing out of the hole or
   * character page asks for confirmation only after play.
   */
  private boolean fromHole;

  private Image cloudsImage;
  private Image blimpImage;
  private Image logoImage;
  private Image logoSubImage;
  /**
   * Blimp x in ten-bit fixed point, moved left by handleInput.
   */
  private int scrollX;

  private boolean soundEnabled;
  private byte courseIndex;
  private byte holeIndex;
  private byte characterIndex;
  /**
   * Hole to open next per course; 1 means the start of the course and is turned into hole 6 when
   * course 2 is entered.
   */
  private byte[] unlockedHoles;
  /**
   * Indexed [course][hole - 1]: best* hold the saved records and last* the current run, copied
   * into best* when a finished course beats the record.
   */
  private short[][] bestScores;
  private byte[][] bestCharacters;
  private short[][] lastScores;
  private byte[][] lastCharacters;

  private Menu menu;
  /**
   * ballImages holds the four character icons on the menu screen but the chosen character's four
   * images in a hole: base, blink overlay, success and failure; ballImagesAlt holds the menu blink
   * overlays.
   */
  private Image[] ballImages;
  private Image[] ballImagesAlt;
  private Image[] arrowImages;

  /**
   * Camera in pixels; panTargetX and panTargetY hold it in ten-bit fixed point for the intro pan,
   * free look and the fall after leaving the course.
   */
  private int cameraX;
  private int cameraY;
  private int panTargetX;
  private int panTargetY;

  /**
   * Visible map size in pixels: the map size capped to the screen, with viewHeight reset to the
   * padded map height after padding.
   */
  private int viewWidth;
  private int viewHeight;
  private int mapCols;
  private int mapRows;
  private int holeDifficulty;
  private int bananaCount;
  private int targetCount;
  private int warpCount;
  private int pegCount;
  /**
   * subState saved when the pause menu or free look takes over, restored on leaving them.
   */
  private int savedSubState;

  /**
   * Hole phase: 0 intro pan, 1 drop-in and banana handout, 2 win hops, 3 aiming, 4 power meter, 5
   * rolling, 6 paused, 7 free look, 8 result, 9 score breakdown, 10 running total, 11 fall after
   * leaving the course, 12 power overshoot.
   */
  private int subState;
  /**
   * Ball position and speed in ten-bit fixed point; startX and startY keep the position at the
   * start of the shot, where the ball returns after leaving the course.
   */
  private int ballX;
  private int ballY;
  private int startX;
  private int startY;
  private int ballSpeed;
  /**
   * powerLevel runs from 0 to 102400, 0 to 100 percent in ten-bit fixed point, at powerStep per
   * millisecond, with powerStep changing sign at each end.
   */
  private int powerLevel;
  private int powerStep;
  /**
   * Roll animation phase from 0 to 12287, one of 12 sprite frames per 1024.
   */
  private int rollPhase;
  /**
   * Drawing height of the ball, zero or negative: the cell's base level minus any ramp lift.
   */
  private int ballHeight;
  private int slopeForce;
  /**
   * bananasLeft is the shot budget shown in the HUD: each shot spends one and each pickup or
   * handout adds one; bananasToGive is what the drop-in still has to hand out.
   */
  private int bananasLeft;
  private int bananasToGive;
  /**
   * Frames until the next blink; the blink overlay is drawn while it is below 3.
   */
  private int blinkTimer;
  private int shotCount;

  /**
   * hopTime and bananaHopTime index the hop tables after >> 10; bananaHopEnd is one step past the
   * first zero height.
   */
  private int hopTime;
  private int bananaHopTime;
  private int bananaHopEnd;
  /**
   * Aim turning: spinAngle is ballAngle in ten-bit fixed point, spinStep its rate per millisecond,
   * and lastSpin the key mask held last frame.
   */
  private int spinStep;
  private int spinAngle;
  private int lastSpin;
  /**
   * panPhase picks the leg of the intro pan; powerAnim is the white overshoot bar in the same
   * units as powerLevel.
   */
  private int panPhase;
  private int powerAnim;

  /**
   * Hole score and its parts; bestSoFar is the record total up to this hole, taken when the hole
   * ends for the comparison page.
   */
  private int holeScore;
  private int strokeBonus;
  private int bananaBonus;
  private int targetBonus;
  private int bestSoFar;
  /**
   * Angles are bytes, 256 per turn; the ball moves by sineTable[angle + 64] in x and
   * -sineTable[angle] in y, so 0 points along +x and 64 toward smaller y.
   */
  private byte ballAngle;
  private byte startAngle;
  private byte slopeDir;
  private int animTime;
  /**
   * Time of the last spinStep increase, for the 100 ms turning acceleration.
   */
  private long lastTickMs;
  private boolean targetHit;
  /**
   * warpBlocked keeps the arrival warp from acting on the ball; it is cleared once the ball is
   * outside the warp numbered linkedWarp.
   */
  private boolean warpBlocked;
  /**
   * Set by a kind 2 tile; when the ball stops, the fall-and-reset sequence runs instead of
   * finishShot.
   */
  private boolean ballOut;
  private int linkedWarp;
  /**
   * tileMap holds one graphic frame per three map columns; collisionMap one byte per 16-pixel cell
   * with the kind in the low six bits and x and y mirroring in bits 6 and 7; slopeMap two height
   * bits per cell, four cells per byte.
   */
  private byte[] tileMap;
  private byte[] collisionMap;
  private byte[] slopeMap;

  private SpriteAnimation tileSprite;
  private Image shadowImage;
  private Image[] aimDotImages;
  private Image[] aimDotShadows;
  private Image[] targetImages;
  /**
   * Ten peg sprites indexed by a peg's kind.
   */
  private SpriteAnimation[] objectSprites;
  private int hudX;
  private int hudY;
  private SpriteAnimation ballSprite;
  private SpriteAnimation warpSprite;
  private SpriteAnimation bananaSprite;

  private Vector effectList;
  private Entity[] targets;
  private Entity[] warps;
  private Entity[] bananas;
  private Entity[] pegs;

  /**
   * sineTable holds 256 shorts from sin.bin, used as values scaled by 1024; acosTable maps a
   * cosine from -1024 to 1024, offset by 1024, to a byte angle.
   */
  private short[] sineTable;
  private byte[] acosTable;

  private SoundManager sound;
  private String leftLabel;
  private String rightLabel;

  /**
   * Text index shown by state 19, stepped by onStarKey.
   */
  private int messageIndex = 0;
  /**
   * First line of the text page shown in states 14 to 16, moved in steps of 5; lastPage is set
   * once a page reaches the end of its text.
   */
  public int pageOffset = 0;
  public boolean lastPage = false;

  static {
    // Each sequence holds one frame, index 0, so every sprite given one of these shows a single
    // frame.
    spinnerFrames = new int[1];
    movingFrames = new int[1];
    bananaFrames = new int[1];
    warpFrames = new int[1];
  }

  /**
   * Allocates the tables, loads arrows, sounds and lookup tables, restores the saved settings or
   * defaults, and starts on the splash screen with state 0.
   */
  public MiniGolfScreen(final MonkeyBallMiniGolfMidlet midlet, final int width, final int height) {
    super(midlet, width, height);
    this.aimDotImages = new Image[3];
    this.aimDotShadows = new Image[3];
    this.targetImages = new Image[2];
    this.objectSprites = new SpriteAnimation[10];
    this.sineTable = new short[256];
    this.acosTable = new byte[2049];
    this.unlockedHoles = new byte[4];
    this.bestScores = new short[4][10];
    this.bestCharacters = new byte[4][10];
    this.lastScores = new short[4][10];
    this.lastCharacters = new byte[4][10];
    this.ballImages = new Image[4];
    this.ballImagesAlt = new Image[4];
    this.arrowImages = new Image[4];
    Runtime.getRuntime().gc();
    try {
      this.arrowImages[0] = Image.createImage("/arrow_up.png");
      this.arrowImages[1] = Image.createImage("/arrow_down.png");
      this.arrowImages[2] = Image.createImage("/arrow_left.png");
      this.arrowImages[3] = Image.createImage("/arrow_right.png");
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    // Nine sound slots, 0 to 8; slot 8 is the one played looped on the menus.
    this.sound = new SoundManager();
    this.sound.loadSound(0);
    this.sound.loadSound(1);
    this.sound.loadSound(2);
    this.sound.loadSound(3);
    this.sound.loadSound(4);
    this.sound.loadSound(5);
    this.sound.loadSound(6);
    this.sound.loadSound(7);
    this.sound.loadSound(8);
    // The static power constants are converted in place to ten-bit fixed point, so every later use
    // sees the shifted values: 120 becomes 122880.
    for (int i = 0; i < 4; ++i) {
      MiniGolfScreen.powerScales[i] <<= 10;
    }
    MiniGolfScreen.maxPower <<= 10;
    MiniGolfScreen.minPower <<= 10;
    this.animTime = 0;
    this.leftLabel = TextResources.getString(TextResources.STR_OK);
    this.rightLabel = TextResources.getString(TextResources.STR_BACK);
    this.menu = new Menu(this, this.arrowImages, this.leftLabel, this.rightLabel);
    Runtime.getRuntime().gc();
    this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    try {
      // sin.bin supplies 256 big-endian shorts through DataInputStream; acos.bin is read as 2049
      // raw bytes.
      final InputStream input = this.getClass().getResourceAsStream("/sin.bin");
      final DataInputStream dis = new DataInputStream(input);
      for (int j = 0; j < 256; ++j) {
        this.sineTable[j] = dis.readShort();
      }
      input.close();
      final InputStream acosInput = this.getClass().getResourceAsStream("/acos.bin");
      acosInput.read(this.acosTable, 0, this.acosTable.length);
      acosInput.close();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    // loadFromRecordStore returns false when no settings were loaded; then sound is on, every
    // course starts at hole 1 and all scores are zero.
    if (!this.loadFromRecordStore("MB_SETTINGS", 0)) {
      this.soundEnabled = true;
      for (int course = 0; course < 4; ++course) {
        this.unlockedHoles[course] = 1;
        for (int hole = 0; hole < 10; ++hole) {
          this.bestScores[course][hole] = 0;
          this.bestCharacters[course][hole] = 0;
          this.lastScores[course][hole] = 0;
          this.lastCharacters[course][hole] = 0;
        }
      }
    }
    this.sound.setSoundEnabled(this.soundEnabled);
    Runtime.getRuntime().gc();
    this.requestScreen(0, false);
    this.setState(0);
    Runtime.getRuntime().gc();
  }

  /**
   * Returns the byte angle whose cosine is value / 1024, clamping value to -1024..1024 so a
   * rounded ratio past unit length stays in the table; a ratio of 0 reads entry 1024.
   */
  private int acosLookup(final int value) {
    int clamped = value;
    if (clamped < -1024) {
      clamped = -1024;
    }
    if (clamped > 1024) {
      clamped = 1024;
    }
    return this.acosTable[clamped + 1024];
  }

  /**
   * Advances the roll animation for elapsed milliseconds at a rate taken from the speed, and picks
   * the sprite row from the heading.
   */
  private void rollBall(final int elapsed) {
    // rollSpeed is ballSpeed >> 11, so the full-power speed 122880 advances the phase 60 per
    // millisecond, one frame about every 17 ms.
    final int rollSpeed = this.ballSpeed >> 10 >> 1;
    // octant is 0 to 7: adding 16 centres each 32-unit sector on a multiple of 32, and & 0xFF
    // removes the byte's sign; angle 100 gives 116 >> 5 = 3 and angle -56 (200) gives 216 >> 5 =
    // 6.
    final int octant = (this.ballAngle + 16 & 0xFF) >> 5;
    // The first four octants play their row forward, the opposite four play the same row backward,
    // since octant & 3 maps 6 to row 2.
    if (octant < 4) {
      this.rollPhase += elapsed * rollSpeed;
      if (this.rollPhase >= 12288) {
        this.rollPhase -= 12288;
      }
    } else {
      this.rollPhase -= elapsed * rollSpeed;
      if (this.rollPhase < 0) {
        this.rollPhase += 12288;
      }
    }
    // Twelve frames per row: octant 3 at phase 5000 shows frame 36 + 4 = 40.
    this.ballSprite.setFrame(12 * (octant & 0x3) + (this.rollPhase >> 10));
  }

  /**
   * Resolves a collision with the wall shape of one tile: reflects the angle, pushes the ball back
   * onto the shape's edge and scales the speed. Returns whether a bounce happened, so the caller
   * reads the tile again under the moved ball.
   */
  private boolean handleTile(int localX, int localY, final int tile, final int tileCol, final int tileRow) {
    boolean bounced = false;
    // Mirroring localX and localY into the unflipped shape lets each case test one layout;
    // positions written back are mirrored again or picked by flip.
    final int kind = tile & 0x3F;
    final int flipX = (tile & 0x40) > 0 ? 1 : 0;
    final int flipY = (tile & 0x80) > 0 ? 1 : 0;
    if (flipX != 0) {
      localX = 15 - localX;
    }
    if (flipY != 0) {
      localY = 15 - localY;
    }
    switch (kind) {
      case 2: {
        // Kind 2 ends the roll at once and marks the ball out; it is not a bounce, so the speed is
        // not scaled.
        this.ballOut = true;
        this.ballSpeed = 0;
        this.slopeForce = 0;
        break;
      }
      case 3:
      case 4:
      case 9:
      case 13:
      case 25: {
        // Wall over the lower half: negating the angle flips the y direction, and ballY goes to
        // pixel 7 of the tile row, or 9 when mirrored; row 5 gives (80 + 7) << 10.
        if (localY > 8) {
          bounced = true;
          this.ballAngle = (byte) (256 - this.ballAngle);
          this.ballY = (tileRow << 4) + ((flipY != 0) ? 9 : 7) << 10;
          break;
        }
        break;
      }
      case 8:
      case 12:
      case 16: {
        // The wall fills localX + localY < 24; reflecting across the diagonal is 64 - angle, or
        // 192 - angle when exactly one mirror bit turns the diagonal the other way.
        if (localX + localY < 24) {
          bounced = true;
          if ((flipX != 0 && flipY == 0) || (flipX == 0 && flipY != 0)) {
            this.ballAngle = (byte) (192 - this.ballAngle);
          } else {
            this.ballAngle = (byte) (64 - this.ballAngle);
          }
          // The ball goes onto the line x + y = 24: local 10, 5 becomes 10, 14, and when both are
          // at most 8 it goes to 12, 12. The mirroring is then undone to get tile pixels.
          if (localX > 8) {
            localY = 24 - localX;
          } else if (localY > 8) {
            localX = 24 - localY;
          } else {
            localY = (localX = 12);
          }
          if (flipX != 0) {
            localX = 15 - localX;
          }
          if (flipY != 0) {
            localY = 15 - localY;
          }
          this.ballX = (tileCol << 4) + localX << 10;
          this.ballY = (tileRow << 4) + localY << 10;
          break;
        }
        break;
      }
      case 10:
      case 14:
      case 18:
      case 21:
      case 24:
      case 27: {
        // Wall over the left half: 128 - angle flips the x direction and ballX goes to pixel 9, or
        // 7 when mirrored.
        if (localX < 8) {
          bounced = true;
          this.ballAngle = (byte) (128 - this.ballAngle);
          this.ballX = (tileCol << 4) + ((flipX != 0) ? 7 : 9) << 10;
          break;
        }
        break;
      }
      case 11: {
        // Small corner block where localX + localY < 8; the larger coordinate is recomputed to
        // reach x + y = 8, so 5, 1 becomes 7, 1.
        if (localX + localY < 8) {
          bounced = true;
          if ((flipX != 0 && flipY == 0) || (flipX == 0 && flipY != 0)) {
            this.ballAngle = (byte) (192 - this.ballAngle);
          } else {
            this.ballAngle = (byte) (64 - this.ballAngle);
          }
          if (localX > localY) {
            localX = 8 - localY;
          } else {
            localY = 8 - localX;
          }
          if (flipX != 0) {
            localX = 15 - localX;
          }
          if (flipY != 0) {
            localY = 15 - localY;
          }
          this.ballX = (tileCol << 4) + localX << 10;
          this.ballY = (tileRow << 4) + localY << 10;
          break;
        }
        break;
      }
      case 17:
      case 19:
      case 22: {
        // Wall over the upper half, the mirror image of the lower-half case, with ballY going to
        // pixel 9 or, mirrored, 7.
        if (localY < 8) {
          bounced = true;
          this.ballAngle = (byte) (256 - this.ballAngle);
          this.ballY = (tileRow << 4) + ((flipY != 0) ? 7 : 9) << 10;
          break;
        }
        break;
      }
    }
    if (bounced) {
      int scale;
      // Kinds 8, 9 and 10 give an active bounce: an angle of exactly 0, 64, 128 or 192 first gets
      // randomInt(3) - 1 added, speed is raised to at least minPower, another such nudge is added
      // and bounceFactors speeds the ball up. Other walls use the character's bounceScales.
      if (kind != 9 && kind != 10 && kind != 8) {
        scale = MiniGolfScreen.bounceScales[this.characterIndex];
      } else {
        if (this.ballAngle == 0 || this.ballAngle == 64 || this.ballAngle == 128 || this.ballAngle == 192) {
          this.ballAngle += BaseGameCanvas.randomInt(3) - 1;
        }
        if (this.ballSpeed < MiniGolfScreen.minPower) {
          this.ballSpeed = MiniGolfScreen.minPower;
        }
        scale = MiniGolfScreen.bounceFactors[this.characterIndex];
        this.ballAngle += BaseGameCanvas.randomInt(3) - 1;
      }
      // Multiplier over 1024: speed 102400 at 768 becomes 76800.
      this.ballSpeed = this.ballSpeed * scale >> 10;
    }
    return bounced;
  }

  /**
   * Sets ballHeight, slopeDir and slopeForce for the tile under the ball; the force comes from how
   * much the height changed since the previous call, so a steeper ramp or a faster ball gives a
   * harder push.
   */
  private void applyTileEffect(final int pixelX, final int pixelY, int localX, int localY, final int tile) {
    final int kind = tile & 0x3F;
    final int flipX = (tile & 0x40) > 0 ? 1 : 0;
    final int flipY = (tile & 0x80) > 0 ? 1 : 0;
    final int previousHeight = this.ballHeight;
    // Base height comes from the packed slope map before any ramp lift is subtracted.
    this.ballHeight = this.tileHeight(pixelX, pixelY);
    if (flipX != 0) {
      localX = 15 - localX;
    }
    if (flipY != 0) {
      localY = 15 - localY;
    }
    // Offsets into slopeHeights for diagonal kinds 16 to 24, in kind order: 32, 16, 16, 0, 0, 0,
    // -16, -16, -16.
    final int[] diagonalOffsets = new int[9];
    diagonalOffsets[0] = 32;
    diagonalOffsets[1] = (diagonalOffsets[2] = 16);
    diagonalOffsets[6] = (diagonalOffsets[7] = (diagonalOffsets[8] = -16));
    switch (kind) {
      // Kinds without a case, walls included, leave no push.
      default: {
        this.slopeForce = 0;
        this.slopeDir = 0;
        return;
      }
      case 3:
      case 5: {
        break;
      }
      case 4:
      case 6: {
        // The second tile of a two-tile ramp reads tileHeights from 16 to 31.
        localX += 16;
        break;
      }
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24: {
        // diagonal runs from 2 to 32, growing toward the corner where both local coordinates are
        // 0; kind 19 at local 5, 7 reads slopeHeights[20] = 5.
        final int diagonal = 32 - (localX + localY);
        final int offset = diagonalOffsets[kind - 16];
        // Diagonal pushes point at 224, or 160 when mirrored in x.
        this.slopeDir = (byte) ((flipX != 0) ? 160 : 224);
        this.slopeForce = 0;
        // A negative index leaves the base height and zero force, though slopeDir is still set.
        if (offset + diagonal >= 0) {
          this.ballHeight -= MiniGolfScreen.slopeHeights[offset + diagonal];
          this.slopeForce = Math.abs(previousHeight - this.ballHeight) * MiniGolfScreen.slopeScale + MiniGolfScreen.slopeOffset;
        }
        return;
      }
      case 25:
      case 26: {
        // Flat slide tiles push with a fixed force: kinds 25 and 26 along x, toward 0, or 128 when
        // mirrored in x.
        this.slopeDir = (byte) ((flipX != 0) ? 128 : 0);
        this.slopeForce = MiniGolfScreen.slipForce;
        return;
      }
      case 27:
      case 28: {
        // Kinds 27 and 28 push along y, toward 192, or 64 when mirrored in y.
        this.slopeDir = (byte) ((flipY != 0) ? 64 : 192);
        this.slopeForce = MiniGolfScreen.slipForce;
        return;
      }
    }
    // straight ramps (kinds 3 to 6) share the height lookup below
    this.ballHeight -= MiniGolfScreen.tileHeights[localX];
    // Straight ramps push toward 128, or 0 when mirrored in x; a height change of 2 gives 2 * 1240
    // + 1600 = 4080.
    this.slopeDir = (byte) ((flipX != 0) ? 0 : 128);
    this.slopeForce = Math.abs(previousHeight - this.ballHeight) * MiniGolfScreen.slopeScale + MiniGolfScreen.slopeOffset;
  }

  /**
   * Ends the hole when a target has caught the ball or the shot budget is spent: works out the
   * score, stores it in lastScores, saves a new practice best and shows the result message.
   * Returns false so the caller sets up another shot.
   */
  private boolean finishShot() {
    if (this.targetHit || this.bananasLeft == 0) {
      this.subState = 8;
      this.strokeBonus = (this.bananaBonus = 0);
      if (this.targetHit) {
        // The stroke bonus falls by 10 per extra shot and is 0 from the eleventh: 3 shots and 2
        // bananas left on a kind 1 target give 80 + 20 + 150 = 250. A miss scores only
        // targetBonus, which is 0 since it is set only together with targetHit.
        this.strokeBonus = ((this.shotCount < 11) ? (100 - (this.shotCount - 1) * 10) : 0);
        this.bananaBonus = this.bananasLeft * 10;
      }
      this.holeScore = this.strokeBonus + this.bananaBonus + this.targetBonus;
      // Record total up to this hole, taken before a finished run can copy its scores into
      // bestScores.
      this.bestSoFar = this.sumScoresTo(this.courseIndex, this.holeIndex, true);
      this.lastScores[this.courseIndex][this.holeIndex - 1] = (short) this.holeScore;
      this.lastCharacters[this.courseIndex][this.holeIndex - 1] = this.characterIndex;
      if (this.targetHit) {
        // Course 3 saves a better score at once; the other courses update bestScores only at the
        // end of a run, in subState 9.
        if (this.courseIndex == 3) {
          if (this.holeScore > this.bestScores[this.courseIndex][this.holeIndex - 1]) {
            this.bestScores[this.courseIndex][this.holeIndex - 1] = (short) this.holeScore;
            this.bestCharacters[this.courseIndex][this.holeIndex - 1] = this.characterIndex;
            this.saveToRecordStore("MB_SETTINGS", 0);
          }
          MiniGolfScreen.menuLines[0] = TextResources.getString(TextResources.STR_CONGRATULATIONS);
        } else {
          // Course 1 ends at hole 5, every other course at hole 10.
          final int lastHole = 10 / ((this.courseIndex == 1) ? 2 : 1);
          if (this.holeIndex == lastHole) {
            MiniGolfScreen.menuLines[0] = TextResources.getString(TextResources.STR_COURSE_CLEAR);
          } else {
            MiniGolfScreen.menuLines[0] = TextResources.getString(TextResources.STR_CONGRATULATIONS);
          }
        }
        // A hit plays the win hops (subState 2), which move on to subState 8; a miss goes to
        // subState 8 at once.
        this.hopTime = 0;
        this.subState = 2;
      } else {
        this.sound.playSound(5);
        MiniGolfScreen.menuLines[0] = TextResources.getString(TextResources.STR_TOO_BAD);
        this.subState = 8;
      }
      // Reserves enough menu lines for the character image drawn over the message.
      final int iconLines = this.ballImages[0].getHeight() / this.menu.itemheight;
      this.menu.setItems(MiniGolfScreen.menuLines, 1, 1, false, 0, false, iconLines, false, true, false);
      return true;
    }
    return false;
  }

  /**
   * Drops what loadLevel built for the same stage: 0 the splash images, 1 the menu art, 2 the
   * hole's sprites, entities and maps. Stage 2 calls release on each SpriteAnimation, so
   * loadLevel(2) must have run first.
   */
  public final void unloadLevel(final int stage) {
    switch (stage) {
      case 0: {
        for (int i = 0; i < this.screenImages.length; ++i) {
          this.screenImages[i] = null;
        }
        this.screenImages = null;
        break;
      }
      case 1: {
        Runtime.getRuntime().gc();
        this.cloudsImage = null;
        this.blimpImage = null;
        this.logoImage = null;
        this.logoSubImage = null;
        for (int j = 0; j < 4; ++j) {
          this.ballImages[j] = null;
          this.ballImagesAlt[j] = null;
        }
        Runtime.getRuntime().gc();
        break;
      }
      case 2: {
        Runtime.getRuntime().gc();
        for (int i = 0; i < this.bananaCount; ++i) {
          this.bananas[i] = null;
        }
        this.bananas = null;
        this.targetImages[0] = (this.targetImages[1] = null);
        for (int i = 0; i < 10; ++i) {
          this.objectSprites[i].release();
          this.objectSprites[i] = null;
        }
        for (int i = 0; i < this.pegCount; ++i) {
          this.pegs[i] = null;
        }
        this.pegs = null;
        for (int i = 0; i < this.targetCount; ++i) {
          this.targets[i] = null;
        }
        this.targets = null;
        this.warpSprite.release();
        this.warpSprite = null;
        for (int i = 0; i < this.warpCount; ++i) {
          this.warps[i] = null;
        }
        this.warps = null;
        this.effectList.removeAllElements();
        this.effectList = null;
        this.tileSprite.release();
        this.tileSprite = null;
        this.ballSprite.release();
        this.ballSprite = null;
        for (int i = 0; i < 3; ++i) {
          this.aimDotImages[i] = null;
          this.aimDotShadows[i] = null;
        }
        // Only the four character images are cleared here; ballImagesAlt is not loaded for a hole.
        for (int i = 0; i < 4; ++i) {
          this.ballImages[i] = null;
        }
        this.bananaSprite.release();
        this.bananaSprite = null;
        this.shadowImage = null;
        this.tileMap = (this.collisionMap = (this.slopeMap = null));
        Runtime.getRuntime().gc();
        break;
      }
    }
  }

  /**
   * Draws the current screen; in a hole the order is map, pegs, targets, warps and bananas, then
   * the ball and overlays for the subState, then the HUD, power meter and soft-key labels, so
   * later items cover earlier ones.
   */
  public final void renderGame(final Graphics graphics) {
    final int bobOffset = this.getBobOffset();
    switch (super.currentScreen) {
      case 0: {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, super.screenWidth, super.screenHeight);
        // Splash image centred on a filled screen.
        graphics.drawImage(this.screenImages[this.imageIndex], super.screenWidth >> 1, super.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        break;
      }
      case 1: {
        this.drawMenuScreen(graphics);
        break;
      }
      case 2: {
        int ballScreenX = 0;
        int ballScreenY = 0;
        boolean drawLabels = true;
        graphics.setColor(255);
        graphics.fillRect(0, 0, super.screenWidth, super.screenHeight);
        graphics.setFont(this.font);
        // In subState 11 the map is replaced by the repeating background rows and the ball is
        // drawn with no camera offset, since the camera there pans past the map.
        if (this.subState != 11) {
          this.drawTiles(graphics);
          for (int i = 0; i < this.pegCount; ++i) {
            final SpriteAnimation sprite = this.objectSprites[this.pegs[i].kind];
            sprite.setPosition(this.pegs[i].x, this.pegs[i].screenY, 0);
            sprite.draw(graphics, this.cameraX, this.cameraY);
          }
          graphics.setClip(0, 0, super.screenWidth, super.screenHeight);
          for (int i = 0; i < this.targetCount; ++i) {
            graphics.drawImage(this.targetImages[this.targets[i].kind], this.targets[i].x - this.cameraX, this.targets[i].screenY - this.cameraY, Graphics.TOP | Graphics.LEFT);
          }
          for (int i = 0; i < this.warpCount; ++i) {
            this.warpSprite.draw(graphics, -(this.warps[i].x - this.cameraX), -(this.warps[i].screenY - this.cameraY));
          }
          for (int i = 0; i < this.bananaCount; ++i) {
            final int bananaX = this.bananas[i].x - this.cameraX;
            final int bananaY = this.bananas[i].screenY - this.cameraY;
            graphics.setClip(0, 0, super.screenWidth, super.screenHeight);
            // Each banana's shadow sits 14 pixels below its top, and the banana is lifted by the
            // shared bob offset.
            graphics.drawImage(this.shadowImage, bananaX, bananaY + 14, Graphics.TOP | Graphics.LEFT);
            this.bananaSprite.draw(graphics, -bananaX, -bananaY - bobOffset);
          }
        } else {
          this.drawBackground(graphics);
          this.ballSprite.draw(graphics, 0, 0);
          this.menu.paint(graphics);
        }
        graphics.setClip(0, 0, super.screenWidth, super.screenHeight);
        switch (this.subState) {
          case 1: {
            // Drop-in: the banana being handed out and the ball each hop by their own hopHeights
            // step while the ball's shadow stays on the ground; posZ is the ball's height.
            this.bananaSprite.draw(graphics, -this.ballSprite.posX + this.cameraX, -this.ballSprite.posY - this.ballSprite.posZ + this.cameraY - MiniGolfScreen.hopHeights[this.bananaHopTime >> 10]);
            graphics.setClip(0, 0, super.screenWidth, super.screenHeight);
            graphics.drawImage(this.shadowImage, this.ballSprite.posX - this.cameraX - 1, this.ballSprite.posY + this.ballSprite.posZ - this.cameraY + 9, Graphics.TOP | Graphics.LEFT);
            this.ballSprite.draw(graphics, this.cameraX, this.cameraY - MiniGolfScreen.hopHeights[this.hopTime >> 10]);
            break;
          }
          case 2: {
            graphics.drawImage(this.shadowImage, this.ballSprite.posX - this.cameraX - 1, this.ballSprite.posY + this.ballSprite.posZ - this.cameraY + 9, Graphics.TOP | Graphics.LEFT);
            this.ballSprite.draw(graphics, this.cameraX, this.cameraY - MiniGolfScreen.winHopHeights[this.hopTime >> 10]);
            break;
          }
          case 3:
          case 4:
          case 12: {
            // Aim dots sit 10, 18 and 25 pixels from the ball's centre along the heading, shadows
            // first and 2 pixels lower; with cos 1024 and sin 0 the far dot is 25 pixels to the
            // right.
            ballScreenX = this.ballSprite.posX + 6 - this.cameraX;
            ballScreenY = this.ballSprite.posY + this.ballSprite.posZ + 9 - 3 - this.cameraY;
            final short cos = this.sineTable[this.ballAngle + 64 & 0xFF];
            final int sin = -this.sineTable[this.ballAngle & 0xFF];
            final int farX = ballScreenX + (cos * 25 >> 10);
            final int farY = ballScreenY + (sin * 25 >> 10);
            final int midX = ballScreenX + (cos * 18 >> 10);
            final int midY = ballScreenY + (sin * 18 >> 10);
            final int nearX = ballScreenX + (cos * 10 >> 10);
            final int nearY = ballScreenY + (sin * 10 >> 10);
            graphics.drawImage(this.shadowImage, this.ballSprite.posX - this.cameraX - 1, this.ballSprite.posY + this.ballSprite.posZ - this.cameraY + 9, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.aimDotShadows[2], nearX, nearY + 2, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(this.aimDotShadows[1], midX, midY + 2, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(this.aimDotShadows[0], farX, farY + 2, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(this.aimDotImages[2], nearX, nearY, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(this.aimDotImages[1], midX, midY, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(this.aimDotImages[0], farX, farY, Graphics.HCENTER | Graphics.VCENTER);
            this.ballSprite.draw(graphics, this.cameraX, this.cameraY);
            break;
          }
          case 5: {
            graphics.drawImage(this.shadowImage, this.ballSprite.posX - this.cameraX - 1, this.ballSprite.posY + this.ballSprite.posZ - this.cameraY + 9, Graphics.TOP | Graphics.LEFT);
            this.ballSprite.draw(graphics, this.cameraX, this.cameraY);
            break;
          }
          case 6: {
            graphics.drawImage(this.shadowImage, this.ballSprite.posX - this.cameraX - 1, this.ballSprite.posY + this.ballSprite.posZ - this.cameraY + 9, Graphics.TOP | Graphics.LEFT);
            this.ballSprite.draw(graphics, this.cameraX, this.cameraY);
          }
          // the pause menu is drawn over the ball
          case 9:
          case 10: {
            this.menu.paint(graphics);
            drawLabels = false;
            break;
          }
          case 7: {
            graphics.drawImage(this.shadowImage, this.ballSprite.posX - this.cameraX - 1, this.ballSprite.posY + this.ballSprite.posZ - this.cameraY + 9, Graphics.TOP | Graphics.LEFT);
            this.ballSprite.draw(graphics, this.cameraX, this.cameraY);
            graphics.setClip(0, 0, super.screenWidth, super.screenHeight);
            // Free look: four arrows at the screen edges, pulled inward by the bob offset.
            graphics.drawImage(this.arrowImages[0], super.screenWidth >> 1, bobOffset, Graphics.TOP | Graphics.HCENTER);
            graphics.drawImage(this.arrowImages[1], super.screenWidth >> 1, super.screenHeight - 1 - bobOffset, Graphics.BOTTOM | Graphics.HCENTER);
            graphics.drawImage(this.arrowImages[2], bobOffset, super.screenHeight >> 1, Graphics.VCENTER | Graphics.LEFT);
            graphics.drawImage(this.arrowImages[3], super.screenWidth - 1 - bobOffset, super.screenHeight >> 1, Graphics.VCENTER | Graphics.RIGHT);
            break;
          }
          case 8: {
            this.menu.paint(graphics);
            drawLabels = false;
            // Result page: the character image plus the success overlay (index 2) or the failure
            // overlay (index 3).
            graphics.drawImage(this.ballImages[0], this.menu.getCenterX(), this.menu.menuY + 4, Graphics.TOP | Graphics.HCENTER);
            graphics.drawImage(this.ballImages[(this.targetHit ? 2 : 3)], this.menu.getCenterX(), this.menu.menuY + 4, Graphics.TOP | Graphics.HCENTER);
            break;
          }
        }
        graphics.setClip(0, 0, super.screenWidth, super.screenHeight);
        if (this.subState != 6) {
          int hudTextX = this.hudX;
          int hudTextY = this.hudY;
          hudTextY += 3;
          this.bananaSprite.draw(graphics, -hudTextX, -hudTextY);
          graphics.setClip(0, 0, super.screenWidth, super.screenHeight);
          final String count = new StringBuffer("").append(this.bananasLeft).toString();
          hudTextX += 18;
          graphics.setColor(0);
          graphics.drawString(count, hudTextX + 1, hudTextY + 1, Graphics.TOP | Graphics.LEFT);
          // The count alternates colour every 1024 ms of system time once fewer than 3 shots
          // remain and the drop-in is over.
          if (this.subState != 1 && this.subState != 0 && this.bananasLeft < 3 && (System.currentTimeMillis() >> 10 & 1L) == 1L) {
            graphics.setColor(15728640);
          } else {
            graphics.setColor(13948116);
          }
          graphics.drawString(count, hudTextX, hudTextY, Graphics.TOP | Graphics.LEFT);
        }
        if (this.subState != 8 && this.subState != 9) {
          // Character portrait below the text line, with the blink overlay on blink frames; it is
          // left out on the result and breakdown pages.
          final int portraitY = this.font.getHeight() + 4;
          graphics.drawImage(this.ballImages[0], 0, portraitY, Graphics.TOP | Graphics.LEFT);
          if (this.blinkTimer < 3) {
            graphics.drawImage(this.ballImages[1], 0, portraitY, Graphics.TOP | Graphics.LEFT);
          }
        }
        graphics.setClip(0, 0, super.screenWidth, super.screenHeight);
        if (this.subState == 4 || this.subState == 12) {
          // Meter width is the full-power speed >> 11, 60 pixels for 122880; at half power the bar
          // is 60 * 51200 / 102400 - 2 = 28 pixels.
          final int meterWidth = MiniGolfScreen.powerScales[this.characterIndex] >> 11;
          final int meterX = ballScreenX - (meterWidth >> 1);
          ballScreenY -= 16;
          graphics.setColor(0);
          graphics.fillRect(meterX, ballScreenY, meterWidth, 8);
          graphics.setColor(65280);
          graphics.fillRect(meterX + 1, ballScreenY + 1, this.powerLevel * meterWidth / 102400 - 2, 6);
          // During an overshoot a white bar grows over the full one.
          if (this.subState == 12) {
            graphics.setColor(16777215);
            graphics.fillRect(meterX + 1, ballScreenY + 1, this.powerAnim * meterWidth / 102400 - 2, 6);
          }
        }
        // Each label is drawn once offset by one pixel as a shadow, then in place.
        if (drawLabels) {
          graphics.setColor(13421772);
          graphics.drawString(this.leftLabel, 3, super.screenHeight - 2 + 1, Graphics.BOTTOM | Graphics.LEFT);
          graphics.drawString(this.rightLabel, super.screenWidth - 2 + 1, super.screenHeight - 2 + 1, Graphics.BOTTOM | Graphics.RIGHT);
          graphics.setColor(0);
          graphics.drawString(this.leftLabel, 2, super.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
          graphics.drawString(this.rightLabel, super.screenWidth - 2, super.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
        break;
      }
      default:
        break;
    }
  }

  /**
   * animTime advances 15 per millisecond and wraps at 14336, so >> 10 stays within the 14 entries
   * and a full bob takes about 956 ms.
   */
  public final int getBobOffset() {
    return MiniGolfScreen.bobOffsets[this.animTime >> 10];
  }

  /**
   * Returns the base height at a pixel: 0, -16, -32 or -48 for the two-bit level of its cell. On a
   * 16-column map, column 6 of row 2 reads byte 2 * 4 + 1, bits 4 and 5.
   */
  private int tileHeight(final int pixelX, final int pixelY) {
    final int column = pixelX >> 4;
    final int row = pixelY >> 4;
    // four two-bit heights are packed per byte
    final byte packed = this.slopeMap[row * (this.mapCols >> 2) + (column >> 2)];
    return -16 * (packed >> ((column & 0x3) << 1) & 0x3);
  }

  /**
   * Switches the menu state and fills menuLines and the menu for it; it is also called with the
   * current state to refresh a page after a value changes. Every path ends by resetting the
   * soft-key labels.
   */
  private void setState(final int state) {
    this.previousState = this.state;
    this.state = state;
    switch (state) {
      case 1: {
        MiniGolfScreen.menuLines[0] = TextResources.getString(TextResources.STR_START);
        MiniGolfScreen.menuLines[1] = TextResources.getString(this.soundEnabled ? TextResources.STR_AUDIO_ON : TextResources.STR_AUDIO_OFF);
        MiniGolfScreen.menuLines[2] = TextResources.getString(TextResources.STR_ABOUT);
        MiniGolfScreen.menuLines[3] = TextResources.getString(TextResources.STR_HIGH_SCORES);
        MiniGolfScreen.menuLines[4] = TextResources.getString(TextResources.STR_EXIT);
        this.menu.setItems(MiniGolfScreen.menuLines, 5, 5, true, 3, false, 0, false, true, false);
        break;
      }
      case 2: {
        this.lastPage = false;
        this.pageOffset = 0;
        MiniGolfScreen.menuLines[1] = TextResources.getString(TextResources.STR_INSTRUCTIONS);
        MiniGolfScreen.menuLines[0] = TextResources.getString(TextResources.STR_CREDITS);
        MiniGolfScreen.menuLines[2] = TextResources.getString(TextResources.STR_CONTROLS);
        MiniGolfScreen.menuLines[3] = TextResources.getString(TextResources.STR_BACK);
        this.menu.setItems(MiniGolfScreen.menuLines, 4, 4, true, 3, false, 0, true, true, true);
        break;
      }
      // Course select clears fromHole, then shares its course list with the high-score course
      // select.
      case 3:
        this.fromHole = false;
      case 10: {
        MiniGolfScreen.menuLines[0] = TextResources.getString(TextResources.STR_FULL_COURSE);
        MiniGolfScreen.menuLines[1] = TextResources.getString(TextResources.STR_FRONT_NINE, 5);
        MiniGolfScreen.menuLines[2] = TextResources.getString(TextResources.STR_BACK_NINE, 5);
        MiniGolfScreen.menuLines[3] = TextResources.getString(TextResources.STR_PRACTICE);
        MiniGolfScreen.menuLines[4] = TextResources.getString(TextResources.STR_BACK);
        this.menu.setItems(MiniGolfScreen.menuLines, 5, 5, true, 3, false, 0, true, true, true);
        break;
      }
      case 4: {
        MiniGolfScreen.menuLines[0] = TextResources.getString(TextResources.STR_CONTINUE);
        MiniGolfScreen.menuLines[1] = TextResources.getString(TextResources.STR_NEW_GAME);
        MiniGolfScreen.menuLines[2] = TextResources.getString(TextResources.STR_BACK);
        this.menu.setItems(MiniGolfScreen.menuLines, 3, 3, true, 3, false, 0, true, true, true);
        break;
      }
      case 5: {
        MiniGolfScreen.menuLines[0] = TextResources.getString(TextResources.STR_ARE_YOU_SURE);
        MiniGolfScreen.menuLines[1] = TextResources.getString(TextResources.STR_YES);
        MiniGolfScreen.menuLines[2] = TextResources.getString(TextResources.STR_NO);
        this.menu.setItems(MiniGolfScreen.menuLines, 3, 3, true, 3, true, 0, false, true, true);
        break;
      }
      case 6: {
        for (int i = 0; i < 10; ++i) {
          MiniGolfScreen.menuLines[i] = TextResources.getString(TextResources.STR_HOLE_N, i + 1);
        }
        MiniGolfScreen.menuLines[10] = TextResources.getString(TextResources.STR_BACK);
        this.menu.setItems(MiniGolfScreen.menuLines, 11, 5, true, 3, false, 0, true, true, true);
        this.menu.ensureVisible(this.holeIndex);
        break;
      }
      case 7: {
        // Reads the hole header so the page can show the handout and difficulty.
        this.readHoleHeader();
        MiniGolfScreen.menuLines[0] = TextResources.getString(TextResources.STR_HOLE_N, this.holeIndex);
        MiniGolfScreen.menuLines[1] = TextResources.getString(TextResources.STR_BANANAS_N, this.bananasToGive);
        // Difficulty is an offset from STR_NORMAL.
        MiniGolfScreen.menuLines[2] = TextResources.getString(TextResources.STR_NORMAL + this.holeDifficulty);
        this.menu.setItems(MiniGolfScreen.menuLines, 3, 3, false, 0, false, 0, false, true, true);
        break;
      }
      case 8: {
        MiniGolfScreen.menuLines[0] = TextResources.getString(TextResources.STR_AIAI);
        MiniGolfScreen.menuLines[1] = TextResources.getString(TextResources.STR_MEEMEE);
        MiniGolfScreen.menuLines[2] = TextResources.getString(TextResources.STR_BABY);
        MiniGolfScreen.menuLines[3] = TextResources.getString(TextResources.STR_GONGON);
        MiniGolfScreen.menuLines[4] = TextResources.getString(TextResources.STR_BACK);
        final int iconLines = this.ballImages[0].getHeight() / this.menu.itemheight;
        this.menu.setItems(MiniGolfScreen.menuLines, 5, 5, true, 11, false, iconLines, true, true, true);
        this.menu.ensureVisible(this.characterIndex);
        break;
      }
      case 9: {
        final short[] infoStarts = {TextResources.STR_HELP_AIAI, TextResources.STR_HELP_MEEMEE, TextResources.STR_HELP_BABY, TextResources.STR_HELP_GONGON};
        for (int j = 0; j < 5; ++j) {
          // Five consecutive text entries per character, starting at that character's help entry.
          MiniGolfScreen.menuLines[j] = TextResources.getString(infoStarts[this.characterIndex] + j);
        }
        this.menu.setItems(MiniGolfScreen.menuLines, 5, 5, false, 4, false, 0, false, true, true);
        break;
      }
      case 11: {
        // holeIndex 0 shows the course total that sumScores left in holeScore.
        if (this.holeIndex == 0) {
          MiniGolfScreen.menuLines[0] = TextResources.getString(TextResources.STR_TOTAL_LABEL, this.holeScore);
          MiniGolfScreen.menuLines[1] = "";
          this.menu.setItems(MiniGolfScreen.menuLines, 2, 2, false, 3, false, 1, false, false, true);
          break;
        }
        final short best = this.bestScores[this.courseIndex][this.holeIndex - 1];
        MiniGolfScreen.menuLines[0] = TextResources.getString(TextResources.STR_HOLE_LABEL, this.holeIndex);
        MiniGolfScreen.menuLines[1] = TextResources.getString(TextResources.STR_SCORE_LABEL, best);
        final int iconLines = this.ballImages[0].getHeight() / this.menu.itemheight;
        this.menu.setItems(MiniGolfScreen.menuLines, 2, 2, false, 3, false, iconLines, false, false, true);
        break;
      }
      case 12: {
        MiniGolfScreen.menuLines[0] = TextResources.getString(TextResources.STR_NO_HIGHSCORE);
        MiniGolfScreen.menuLines[1] = "";
        this.menu.setItems(MiniGolfScreen.menuLines, 2, 2, false, 0, false, 1, false, true, true);
        break;
      }
      case 13: {
        MiniGolfScreen.menuLines[0] = TextResources.getString(TextResources.STR_CONTINUE_MENU);
        MiniGolfScreen.menuLines[1] = TextResources.getString(this.soundEnabled ? TextResources.STR_AUDIO_ON : TextResources.STR_AUDIO_OFF);
        MiniGolfScreen.menuLines[2] = TextResources.getString(TextResources.STR_LOOK);
        MiniGolfScreen.menuLines[3] = TextResources.getString(TextResources.STR_EXIT_MENU);
        this.menu.setItems(MiniGolfScreen.menuLines, 4, 4, true, 3, false, 0, false, true, true);
        break;
      }
      case 14:
      case 15:
      case 16: {
        // Copies five lines from pageOffset; reading past the page array lands in the catch, which
        // blanks the line and marks the last page.
        for (int k = 0; k < 5; ++k) {
          try {
            if (state == 14) {
              MiniGolfScreen.menuLines[k] = MiniGolfScreen.helpPages[k + this.pageOffset];
              if (k + this.pageOffset + 1 >= MiniGolfScreen.helpPages.length) {
                this.lastPage = true;
              }
            } else if (state == 15) {
              MiniGolfScreen.menuLines[k] = MiniGolfScreen.creditPages[k + this.pageOffset];
              if (k + this.pageOffset + 1 >= MiniGolfScreen.creditPages.length) {
                this.lastPage = true;
              }
            } else if (state == 16) {
              MiniGolfScreen.menuLines[k] = MiniGolfScreen.controlsPages[k + this.pageOffset];
              if (k + this.pageOffset + 1 >= MiniGolfScreen.controlsPages.length) {
                this.lastPage = true;
              }
            }
          } catch (Exception ex) {
            this.lastPage = true;
            MiniGolfScreen.menuLines[k] = "";
            System.out.print("LAST PAGE\n");
          }
        }
        // Arrow mask for the menu: 1 when earlier pages exist, plus 2 when more follow.
        int arrows = 0;
        if (this.pageOffset > 0) {
          ++arrows;
        }
        if (!this.lastPage) {
          arrows += 2;
        }
        this.menu.setItems(MiniGolfScreen.menuLines, 5, 5, false, arrows, false, 0, false, true, true);
        break;
      }
      case 18: {
        MiniGolfScreen.menuLines[0] = TextResources.getString(TextResources.LANG_ENGLISH);
        MiniGolfScreen.menuLines[1] = TextResources.getString(TextResources.LANG_FRENCH);
        MiniGolfScreen.menuLines[2] = TextResources.getString(TextResources.LANG_GERMAN);
        MiniGolfScreen.menuLines[3] = TextResources.getString(TextResources.LANG_ITALIAN);
        MiniGolfScreen.menuLines[4] = TextResources.getString(TextResources.LANG_SPANISH);
        this.menu.setItems(MiniGolfScreen.menuLines, 5, 5, true, 3, false, 0, false, true, false);
        break;
      }
      case 19: {
        final String message = TextResources.getString(this.messageIndex);
        // Only the three long texts are wrapped to the menu width; any other entry is shown as one
        // line.
        if (this.messageIndex != TextResources.STR_OBJECTIVE_TEXT && this.messageIndex != TextResources.STR_COPYRIGHT && this.messageIndex != TextResources.STR_CONTROLS_TEXT) {
          final String[] lines = {message, "", "", "", ""};
          this.menu.setItems(lines, 5, 5, false, 0, false, 0, false, true, true);
          break;
        }
        final int width = this.menu.centerImage.getWidth() / this.font.charWidth('X');
        this.menu.setItems(wrapText(new StringBuffer(String.valueOf(message)).append(" ").toString(), width), 5, 5, false, 0, false, 0, false, true, true);
        break;
      }
      default:
        break;
    }
    this.setLabels(TextResources.STR_OK, TextResources.STR_BACK);
  }

  /**
   * Menu input and animation for one frame: scrolls the blimp, keeps the menu sound running and
   * lets the current state's menu pick the next state. The code treats -1 from menu.handleInput as
   * no choice and -2 as back.
   */
  private void handleInput(final int elapsed) {
    // Moves the blimp 25 units per millisecond; once it is wholly off the left edge it wraps to
    // the right edge.
    this.scrollX -= 25 * elapsed;
    if (this.scrollX < -this.blimpImage.getWidth() << 10) {
      this.scrollX = super.screenWidth << 10;
    }
    // Any key press restarts the looped menu sound if it has stopped while sound is on.
    if (super.justPressed > 0 && !this.sound.isPlaying(8) && this.sound.soundEnabled) {
      this.sound.playSoundLooped(8, 200);
    }
    switch (this.state) {
      case 0: {
        if ((super.justPressed & 1) != 0) {
          this.setState(1);
          break;
        }
        if ((super.justPressed & 2) != 0) {
          // returnState 2 makes yes on the confirm page quit the application and no return to
          // previousState.
          this.returnState = 2;
          this.setState(5);
          break;
        }
        break;
      }
      case 1: {
        switch (this.menu.handleInput(elapsed, super.justPressed)) {
          case -2: {
            this.setState(0);
            return;
          }
          case 0: {
            this.setState(3);
            return;
          }
          case 1: {
            // Toggling sound rebuilds the page so its label changes, then saves the settings.
            this.soundEnabled = !this.soundEnabled;
            this.sound.setSoundEnabled(this.soundEnabled);
            if (this.soundEnabled) {
              this.sound.playSoundLooped(8, 200);
            }
            this.setState(1);
            this.saveToRecordStore("MB_SETTINGS", 0);
            return;
          }
          case 2: {
            this.setState(2);
            return;
          }
          case 3: {
            this.setState(10);
            return;
          }
          case 4: {
            this.returnState = 2;
            this.setState(5);
            return;
          }
          default:
            break;
        }
        break;
      }
      case 2: {
        switch (this.menu.handleInput(elapsed, super.justPressed)) {
          case -2: {
            this.setState(1);
            return;
          }
          case 0: {
            this.setState(15);
            return;
          }
          case 1: {
            this.setState(14);
            return;
          }
          case 2: {
            this.setState(16);
            return;
          }
          case 3: {
            this.setState(1);
            return;
          }
          default:
            break;
        }
        break;
      }
      case 3: {
        final int selection = this.menu.handleInput(elapsed, super.justPressed);
        switch (selection) {
          case -2:
          case 4: {
            this.setState(1);
            return;
          }
          case 0:
          case 1:
          case 2:
          case 3: {
            this.courseIndex = (byte) selection;
            // unlockedHoles holds the next hole; anything but 1 means a run is under way, so the
            // player is asked whether to continue. Course 2 starts at hole 6.
            this.holeIndex = this.unlockedHoles[this.courseIndex];
            if (this.courseIndex != 3) {
              if (this.holeIndex != 1) {
                this.setState(4);
              } else {
                if (this.holeIndex == 1 && this.courseIndex == 2) {
                  this.holeIndex += 5;
                }
                this.setState(7);
              }
            } else {
              this.setState(6);
            }
            return;
          }
          default:
            break;
        }
        break;
      }
      case 4: {
        switch (this.menu.handleInput(elapsed, super.justPressed)) {
          case -2:
          case 2: {
            this.setState(3);
            return;
          }
          case 0: {
            this.setState(7);
            return;
          }
          case 1: {
            this.returnState = 0;
            this.setState(5);
            return;
          }
          default:
            break;
        }
        break;
      }
      case 5: {
        switch (this.menu.handleInput(elapsed, super.justPressed)) {
          case -2:
          case 2: {
            // No: return to where returnState says the question came from.
            switch (this.returnState) {
              case 0: {
                this.setState(4);
                return;
              }
              case 1: {
                this.setState(7);
                return;
              }
              case 2: {
                this.setState(this.previousState);
                return;
              }
            }
            break;
          }
          case 1: {
            switch (this.returnState) {
              case 0: {
                // Yes to a new game: restart the course, clear this run's scores and save.
                this.holeIndex = 1;
                if (this.courseIndex == 2) {
                  this.holeIndex += 5;
                }
                this.unlockedHoles[this.courseIndex] = 1;
                for (int hole = 0; hole < 10; ++hole) {
                  this.lastScores[this.courseIndex][hole] = 0;
                  this.lastCharacters[this.courseIndex][hole] = 0;
                }
                this.setState(7);
                this.saveToRecordStore("MB_SETTINGS", 0);
                return;
              }
              case 1: {
                this.setState(1);
                return;
              }
              case 2: {
                this.sound.stopCurrent();
                // Yes to leaving: stop the sound and quit through the midlet.
                super.midlet.quit();
                return;
              }
            }
            break;
          }
        }
        break;
      }
      case 6: {
        final int selection = this.menu.handleInput(elapsed, super.justPressed);
        switch (selection) {
          case -2:
          case 10: {
            this.setState(3);
            return;
          }
          case -1: {
            break;
          }
          default: {
            // Menu rows 0 to 9 are holes 1 to 10.
            this.holeIndex = (byte) (selection + 1);
            this.setState(7);
            break;
          }
        }
        break;
      }
      case 7: {
        switch (this.menu.handleInput(elapsed, super.justPressed)) {
          case -2: {
            // Back from the hole page: practice returns to the hole list, a page reached after
            // playing asks first, otherwise course select.
            if (this.courseIndex == 3) {
              this.setState(6);
            } else if (this.fromHole) {
              this.returnState = 1;
              this.setState(5);
            } else {
              this.setState(3);
            }
            return;
          }
          case 0: {
            // The character list always opens on the first character.
            this.characterIndex = 0;
            this.setState(8);
            return;
          }
        }
        break;
      }
      case 8: {
        final int selection = this.menu.handleInput(elapsed, super.justPressed);
        switch (selection) {
          // -4 opens the info page for the highlighted character.
          case -4: {
            this.characterIndex = (byte) this.menu.selected;
            this.setState(9);
            return;
          }
          case -2:
          case 4: {
            if (this.courseIndex == 3) {
              this.setState(6);
            } else if (this.fromHole) {
              this.returnState = 1;
              this.setState(5);
            } else {
              this.setState(3);
            }
            return;
          }
          case 0:
          case 1:
          case 2:
          case 3: {
            this.characterIndex = (byte) selection;
            // Picking a character loads screen 2, the hole itself.
            this.requestScreen(2, true);
            return;
          }
        }
        break;
      }
      case 9: {
        switch (this.menu.handleInput(elapsed, super.justPressed)) {
          case -3:
          case -2: {
            this.setState(8);
            return;
          }
          case -1: {
            break;
          }
          default: {
            this.requestScreen(2, true);
            return;
          }
        }
        break;
      }
      case 10: {
        final int selection = this.menu.handleInput(elapsed, super.justPressed);
        switch (selection) {
          case -2:
          case 4: {
            this.setState(1);
            return;
          }
          case 0:
          case 1:
          case 2:
          case 3: {
            this.courseIndex = (byte) selection;
            // For the real courses the total of best scores is shown first, and an empty total
            // goes to the no-score page; practice has no total and starts at hole 1.
            this.holeScore = 0;
            this.holeIndex = 1;
            if (this.courseIndex != 3) {
              this.sumScores();
              if (this.holeScore == 0) {
                this.setState(12);
                return;
              }
            }
            this.setState(11);
            return;
          }
        }
        break;
      }
      case 11: {
        final int selection = this.menu.handleInput(elapsed, super.justPressed);
        // Browsing wraps between the total (index 0, not on practice) and the last hole; course 2
        // skips holes 1 to 5, so from 0 next gives 1 then 6, and from 6 previous gives 5 then 0.
        final int minIndex = (this.courseIndex == 3) ? 1 : 0;
        final int maxIndex = 10 / ((this.courseIndex == 1) ? 2 : 1);
        switch (selection) {
          default: {
            if (this.fromHole) {
              this.fromHole = false;
              this.setState(1);
            } else {
              this.setState(10);
            }
            return;
          }
          case -1: {
            break;
          }
          case -6: {
            if (this.holeIndex < maxIndex) {
              ++this.holeIndex;
            } else {
              this.holeIndex = (byte) minIndex;
            }
            if (this.holeIndex == 1 && this.courseIndex == 2) {
              this.holeIndex += 5;
            }
            this.setState(11);
            return;
          }
          case -5: {
            if (this.holeIndex > minIndex) {
              --this.holeIndex;
            } else {
              this.holeIndex = (byte) maxIndex;
            }
            if (this.holeIndex == 5 && this.courseIndex == 2) {
              this.holeIndex -= 5;
            }
            this.setState(11);
            return;
          }
        }
        break;
      }
      case 12: {
        if (this.menu.handleInput(elapsed, super.justPressed) != -1) {
          this.setState(10);
          return;
        }
        break;
      }
      case 14:
      case 15:
      case 16: {
        switch (this.menu.handleInput(elapsed, super.justPressed)) {
          case -2: {
            this.pageOffset = 0;
            this.setState(2);
            break;
          }
        }
        // Masks 0x21 turn to the next page or, on the last, back to the list; 0x10 turns back and
        // clears lastPage so the rebuilt page sets it again.
        if ((super.justPressed & 0x21) != 0) {
          this.pageOffset += 5;
          if (this.lastPage) {
            this.pageOffset = 0;
            this.setState(2);
          } else {
            this.setState(this.state);
          }
          return;
        }
        if ((super.justPressed & 0x10) != 0) {
          this.pageOffset -= 5;
          if (this.lastPage) {
            this.lastPage = false;
          }
          if (this.pageOffset < 0) {
            this.pageOffset = 0;
          }
          this.setState(this.state);
          return;
        }
        break;
      }
      case 18: {
        boolean chosen = false;
        switch (this.menu.handleInput(elapsed, super.justPressed)) {
          case 0: {
            TextResources.currentLanguage = 0;
            chosen = true;
            break;
          }
          case 1: {
            TextResources.currentLanguage = 1;
            chosen = true;
            break;
          }
          case 2: {
            TextResources.currentLanguage = 2;
            chosen = true;
            break;
          }
          case 3: {
            TextResources.currentLanguage = 3;
            chosen = true;
            break;
          }
          case 4: {
            TextResources.currentLanguage = 4;
            chosen = true;
            break;
          }
          default: {
            // Moving the highlight switches language at once, relabels the soft keys and drops the
            // wrapped pages so they are rebuilt in the new language.
            if (TextResources.currentLanguage != this.menu.selected) {
              TextResources.currentLanguage = this.menu.selected;
              this.setLabels(TextResources.STR_OK, TextResources.STR_BACK);
              helpPages = (creditPages = (controlsPages = null));
            }
            break;
          }
        }
        if (chosen) {
          // Choosing a language returns to the title and sets the base canvas's wipe fields.
          this.requestScreen(0, false);
          this.setState(0);
          this.leftLabel = TextResources.getString(TextResources.STR_OK);
          this.rightLabel = TextResources.getString(TextResources.STR_BACK);
          super.wipeProgress = BaseGameCanvas.wipeOffsets.length - 1 << 10;
          super.phase = 1;
          return;
        }
        break;
      }
      case 19: {
        switch (this.menu.handleInput(elapsed, super.justPressed)) {
          case -2: {
            this.setState(1);
            break;
          }
        }
        // Mask 1 steps to the next text entry; masks 0x30 leave to the main menu.
        if ((super.justPressed & 0x1) != 0) {
          this.onStarKey();
          return;
        }
        if ((super.justPressed & 0x30) != 0) {
          this.setState(1);
          return;
        }
        break;
      }
    }
  }

  /**
   * Builds the resources of a screen: 0 the splash images, 1 the menu art and character icons, 2 a
   * hole from holeIndex with its sprites and a fresh shot. Image loads may throw IOException to
   * the caller.
   */
  public final void loadLevel(final int stage) throws IOException {
    this.blinkTimer = 0;
    switch (stage) {
      case 0: {
        this.screenImages = new Image[MiniGolfScreen.pageImagePaths.length];
        for (int i = 0; i < MiniGolfScreen.pageImagePaths.length; ++i) {
          this.screenImages[i] = Image.createImage(MiniGolfScreen.pageImagePaths[i]);
        }
        this.imageIndex = 0;
        this.imageTimer = 0;
        break;
      }
      case 1: {
        Runtime.getRuntime().gc();
        this.cloudsImage = Image.createImage("/m/clouds.png");
        this.blimpImage = Image.createImage("/m/blimb.png");
        this.logoImage = Image.createImage("/m/logo1.png");
        this.logoSubImage = Image.createImage("/m/logo2.png");
        for (int j = 0; j < 4; ++j) {
          // Menu icons: name0.png for each character and name1.png as its blink overlay.
          this.ballImages[j] = Image.createImage(new StringBuffer("").append(MiniGolfScreen.ballNames[j]).append("0.png").toString());
          this.ballImagesAlt[j] = Image.createImage(new StringBuffer("").append(MiniGolfScreen.ballNames[j]).append("1.png").toString());
        }
        if (!this.sound.isPlaying(8)) {
          this.sound.playSoundLooped(8, 200);
        }
        this.scrollX = super.screenWidth / 2 << 10;
        Runtime.getRuntime().gc();
        this.setLabels(TextResources.STR_OK, TextResources.STR_BACK);
        break;
      }
      case 2: {
        Runtime.getRuntime().gc();
        // Per-hole counters are reset before loadHole; bananasLeft starts at zero and the drop-in
        // adds bananasToGive to it.
        this.bananasLeft = 0;
        this.shotCount = 0;
        this.targetBonus = 0;
        this.holeScore = 0;
        this.targetHit = false;
        this.loadHole();
        this.ballSprite = new SpriteAnimation(Image.createImage("/balls.png"), 12, 12);
        // The sprite origin is 6 pixels left and 9 up from the ball's pixel, the same offset used
        // wherever the ball is placed.
        this.ballSprite.setPosition((this.ballX >> 10) - 6, (this.ballY >> 10) - 9, this.ballHeight);
        this.tileSprite = new SpriteAnimation(Image.createImage("/tiles1.png"), 48, 16);
        this.effectList = new Vector<>();
        this.bananaSprite = new SpriteAnimation(Image.createImage("/banana.png"), 16, 16);
        this.bananaSprite.setSequence(MiniGolfScreen.bananaFrames, 10);
        this.shadowImage = Image.createImage("/shadow.png");
        for (int k = 0; k < 3; ++k) {
          this.aimDotImages[k] = Image.createImage(new StringBuffer("").append(k + 1).append(".png").toString());
          this.aimDotShadows[k] = Image.createImage(new StringBuffer("").append(k + 1).append("_shadow.png").toString());
        }
        for (int l = 0; l < 4; ++l) {
          // The chosen character's four images, name0 to name3.
          this.ballImages[l] = Image.createImage(new StringBuffer("").append(MiniGolfScreen.ballNames[this.characterIndex]).append(l).append(".png").toString());
        }
        final char[] frameWidths = {16, 16, 16, 16, 16, 16, 16, 16, 16, 16};
        final char[] frameHeights = {16, 16, 16, 16, 16, 16, 16, 16, 16, 16};
        for (int i = 0; i < 10; ++i) {
          this.objectSprites[i] = new SpriteAnimation(Image.createImage(new StringBuffer("/object").append(i).append(".png").toString()), frameWidths[i], frameHeights[i]);
        }
        this.objectSprites[0].setSequence(MiniGolfScreen.spinnerFrames, 10);
        this.objectSprites[1].setSequence(MiniGolfScreen.spinnerFrames, 10);
        this.objectSprites[2].setSequence(MiniGolfScreen.spinnerFrames, 10);
        this.objectSprites[3].setSequence(MiniGolfScreen.spinnerFrames, 10);
        this.objectSprites[5].setSequence(MiniGolfScreen.movingFrames, 10);
        this.objectSprites[6].setSequence(MiniGolfScreen.movingFrames, 10);
        this.objectSprites[7].setSequence(MiniGolfScreen.movingFrames, 10);
        this.objectSprites[8].setSequence(MiniGolfScreen.movingFrames, 10);
        this.objectSprites[9].setSequence(MiniGolfScreen.movingFrames, 10);
        this.animTime = 0;
        this.panPhase = 0;
        this.targetImages[0] = Image.createImage("/target1.png");
        this.targetImages[1] = Image.createImage("/target2.png");
        this.warpSprite = new SpriteAnimation(Image.createImage("/warp1.png"), 24, 24);
        this.warpSprite.setSequence(MiniGolfScreen.warpFrames, 10);
        // resetBall puts the hole into aiming, but subState is set to 0 below so the intro pan
        // runs first.
        this.resetBall();
        this.hopTime = 0;
        this.bananaHopTime = 0;
        // bananaHopEnd becomes the step after the first zero height: index 16 gives 17 << 10 =
        // 17408.
        for (int i = 0; i < MiniGolfScreen.hopHeights.length; ++i) {
          if (MiniGolfScreen.hopHeights[i] == 0) {
            this.bananaHopEnd = i + 1 << 10;
            break;
          }
        }
        this.cameraX = 0;
        this.cameraY = 0;
        this.panTargetX = 0;
        this.panTargetY = 0;
        // fromHole makes backing out of later menu pages ask for confirmation.
        this.fromHole = true;
        this.subState = 0;
        this.setLabels(TextResources.STR_OK, TextResources.STR_PAUSE);
        Runtime.getRuntime().gc();
        break;
      }
    }
  }

  /**
   * Reads the settings in the exact order writeState writes them: a boolean, then per course a
   * byte and per hole a short, byte, short and byte, 245 bytes in all.
   */
  public final void readState(final DataInputStream dataInputStream) throws IOException {
    this.soundEnabled = dataInputStream.readBoolean();
    for (int i = 0; i < 4; ++i) {
      this.unlockedHoles[i] = dataInputStream.readByte();
      for (int j = 0; j < 10; ++j) {
        this.bestScores[i][j] = dataInputStream.readShort();
        this.bestCharacters[i][j] = dataInputStream.readByte();
        this.lastScores[i][j] = dataInputStream.readShort();
        this.lastCharacters[i][j] = dataInputStream.readByte();
      }
    }
  }

  /**
   * Pauses the sound; in a hole that is not already paused it opens the pause menu, keeping the
   * subState to return to and dropping pending presses.
   */
  public final void onPause() {
    this.sound.pauseCurrent();
    if (super.currentScreen == 2 && this.subState != 6) {
      this.setState(13);
      this.savedSubState = this.subState;
      this.subState = 6;
      super.justPressed = 0;
    }
  }

  /**
   * Sums bestScores over the course's holes into holeScore and sets holeIndex to 0, the total row
   * of the high-score page; course 1 covers holes 1 to 5, course 2 holes 6 to 10, the others 1 to
   * 10.
   */
  private void sumScores() {
    this.holeIndex = 0;
    this.holeScore = 0;
    final int firstHole = 1 + ((this.courseIndex == 2) ? 5 : 0);
    final int lastHole = 10 / ((this.courseIndex == 1) ? 2 : 1);
    for (int i = firstHole; i <= lastHole; ++i) {
      this.holeScore += this.bestScores[this.courseIndex][i - 1];
    }
  }

  /**
   * Reads /c/hole plus the number: six header bytes, then the tile, collision and slope maps, the
   * start point and the banana, target, warp and peg lists with 16-bit little-endian coordinates.
   * Maps shorter than the screen get extra rows, half above, with every y moved down to match. Any
   * exception is printed and leaves the hole as far as it was read.
   */
  private void loadHole() {
    final String location = new StringBuffer("/c/hole").append(this.holeIndex).toString();
    try {
      final InputStream input = this.getClass().getResourceAsStream(location);
      this.bananasToGive = input.read();
      this.holeDifficulty = input.read();
      this.startAngle = (byte) input.read();
      input.read();
      this.mapCols = input.read();
      this.mapRows = input.read();
      this.viewWidth = this.mapCols * 16;
      if (this.viewWidth > super.screenWidth) {
        this.viewWidth = super.screenWidth;
      }
      this.viewHeight = this.mapRows * 16;
      if (this.viewHeight > super.screenHeight) {
        this.viewHeight = super.screenHeight;
      }
      final byte[] rowFill = {8, 17, 26};
      int padRows = 0;
      int padTiles = 0;
      int padPixels = 0;
      // short holes are padded so the map fills the screen height
      if (this.mapRows * 16 < super.screenHeight) {
        // A 176-pixel screen needs 11 rows, so a 7-row map gets 4 pad rows, 2 of them above: 2 *
        // mapCols cells and 32 pixels shift down.
        padRows = (super.screenHeight + 15) / 16 - this.mapRows;
        final int halfPad = padRows / 2;
        padTiles = halfPad * this.mapCols;
        padPixels = halfPad * 16;
      }
      this.tileMap = null;
      // One tile byte covers three 16-pixel columns, the 48-pixel frames drawTiles draws.
      this.tileMap = new byte[this.mapCols * (this.mapRows + padRows) / 3];
      for (int row = 0; row < this.mapRows + padRows; ++row) {
        for (int col = 0; col < this.mapCols / 3; ++col) {
          // Fill with 8 first, then read the map in after the top pad.
          this.tileMap[row * this.mapCols / 3 + col] = 8;
        }
      }
      for (int i = 0; i < this.mapCols * this.mapRows / 3; ++i) {
        this.tileMap[i + padTiles / 3] = (byte) input.read();
      }
      // Every cell holding 8, read or padded, becomes 8, 17 or 26 by row, the frames
      // drawBackground repeats.
      for (int row = 0; row < this.mapRows + padRows; ++row) {
        for (int col = 0; col < this.mapCols / 3; ++col) {
          if (this.tileMap[row * this.mapCols / 3 + col] == 8) {
            this.tileMap[row * this.mapCols / 3 + col] = rowFill[row % 3];
          }
        }
      }
      this.collisionMap = null;
      this.collisionMap = new byte[this.mapCols * this.mapRows + padTiles];
      for (int i = 0; i < this.mapCols * this.mapRows; ++i) {
        this.collisionMap[i + padTiles] = (byte) input.read();
      }
      this.slopeMap = null;
      this.slopeMap = new byte[this.mapCols * this.mapRows / 4 + padTiles / 4];
      for (int i = 0; i < this.mapCols * this.mapRows / 4; ++i) {
        this.slopeMap[i + padTiles / 4] = (byte) input.read();
      }
      final int lowStartX = input.read();
      // Low byte first, then the high byte: 52 then 1 give 308.
      final int startPixelX = (input.read() << 8) + lowStartX;
      final int lowStartY = input.read();
      final int startPixelY = (input.read() << 8) + lowStartY + padPixels;
      this.ballX = this.startX = startPixelX << 10;
      this.ballY = this.startY = startPixelY << 10;
      this.ballSpeed = 0;
      // rollPhase 4096 starts the roll animation on frame 4.
      this.rollPhase = 4096;
      this.ballHeight = this.tileHeight(startPixelX, startPixelY);
      this.bananaCount = input.read();
      this.bananas = new Entity[this.bananaCount];
      for (int i = 0; i < this.bananaCount; ++i) {
        this.bananas[i] = new Entity();
      }
      for (int i = 0; i < this.bananaCount; ++i) {
        final int lowX = input.read();
        final int entityX = (input.read() << 8) + lowX;
        final int lowY = input.read();
        final int entityY = (input.read() << 8) + lowY + padPixels;
        final int height = this.tileHeight(entityX, entityY);
        // Entities are stored by their drawing corner: bananas 7 left and 10 up of the point,
        // targets one radius up and left, warps 12, pegs at the point; screenY adds the base
        // height so raised entities draw higher.
        this.bananas[i].x = entityX - 7;
        this.bananas[i].y = entityY - 10;
        this.bananas[i].screenY = this.bananas[i].y + height;
      }
      this.targetCount = input.read();
      this.targets = new Entity[this.targetCount];
      for (int i = 0; i < this.targetCount; ++i) {
        this.targets[i] = new Entity();
      }
      for (int i = 0; i < this.targetCount; ++i) {
        final int kind = input.read();
        this.targets[i].kind = kind;
        final int lowX = input.read();
        final int entityX = (input.read() << 8) + lowX;
        final int lowY = input.read();
        final int entityY = (input.read() << 8) + lowY + padPixels;
        final int height = this.tileHeight(entityX, entityY);
        this.targets[i].x = entityX - MiniGolfScreen.radii[kind];
        this.targets[i].y = entityY - MiniGolfScreen.radii[kind];
        this.targets[i].screenY = this.targets[i].y + height;
      }
      this.warpCount = input.read();
      this.warps = new Entity[this.warpCount];
      for (int i = 0; i < this.warpCount; ++i) {
        this.warps[i] = new Entity();
      }
      for (int i = 0; i < this.warpCount; ++i) {
        this.warps[i].kind = input.read();
        final int lowX = input.read();
        final int entityX = (input.read() << 8) + lowX;
        final int lowY = input.read();
        final int entityY = (input.read() << 8) + lowY + padPixels;
        final int height = this.tileHeight(entityX, entityY);
        this.warps[i].x = entityX - 12;
        this.warps[i].y = entityY - 12;
        this.warps[i].screenY = this.warps[i].y + height;
      }
      this.pegCount = input.read();
      this.pegs = new Entity[this.pegCount];
      for (int i = 0; i < this.pegCount; ++i) {
        this.pegs[i] = new Entity();
      }
      for (int i = 0; i < this.pegCount; ++i) {
        this.pegs[i].kind = input.read();
        final int lowX = input.read();
        final int entityX = (input.read() << 8) + lowX;
        final int lowY = input.read();
        final int entityY = (input.read() << 8) + lowY + padPixels;
        final int height = this.tileHeight(entityX, entityY);
        this.pegs[i].x = entityX;
        this.pegs[i].y = entityY;
        this.pegs[i].screenY = this.pegs[i].y + height;
      }
      // The pad rows are counted only now, after every read has used the unpadded size.
      if (padRows > 0) {
        this.mapRows += padRows;
        this.viewHeight = this.mapRows * 16;
      }
      input.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Reads only the first two header bytes for the hole page, closing the stream even after an
   * error.
   */
  private void readHoleHeader() {
    InputStream input = null;
    final String location = new StringBuffer("/c/hole").append(this.holeIndex).toString();
    try {
      input = this.getClass().getResourceAsStream(location);
      this.bananasToGive = input.read();
      this.holeDifficulty = input.read();
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      try {
        if (input != null) {
          input.close();
        }
      } catch (IOException ex) {
      }
    }
  }

  /**
   * Fills the screen with the three repeating background rows, 48-pixel frames across and 16-pixel
   * rows down, following cameraY with no map limits; used during the fall after leaving the
   * course.
   */
  private void drawBackground(final Graphics graphics) {
    final int[] rowFrames = {8, 17, 26};
    final int firstRow = this.cameraY / 16;
    final int columns = (super.screenWidth + 47) / 48 + 1;
    final int lastRow = firstRow + (super.screenHeight + 15) / 16 + 1;
    graphics.setClip(0, 0, super.screenWidth, super.screenHeight);
    int drawY = firstRow * 16 - this.cameraY;
    for (int row = firstRow; row < lastRow; ++row) {
      int drawX = -this.cameraX;
      final int frame = rowFrames[row % 3];
      for (int col = 0; col < columns; ++col) {
        this.tileSprite.setFrame(frame);
        this.tileSprite.draw(graphics, -drawX, -drawY);
        drawX += 48;
      }
      drawY += 16;
    }
  }

  /**
   * Draws only the tile frames the camera can see, clamped to the map, each 48 by 16 pixels; a
   * read past tileMap draws frame 0 instead.
   */
  private void drawTiles(final Graphics graphics) {
    final int columns = this.mapCols / 3;
    final int rows = this.mapRows;
    final int firstCol = this.cameraX / 48;
    final int firstRow = this.cameraY / 16;
    // One extra column and row cover a partly visible edge: a 176-pixel width gives 4 + 1 columns.
    int lastCol = firstCol + (super.screenWidth + 47) / 48 + 1;
    int lastRow = firstRow + (super.screenHeight + 15) / 16 + 1;
    if (lastCol > columns) {
      lastCol = columns;
    }
    if (lastRow > rows) {
      lastRow = rows;
    }
    graphics.setClip(0, 0, super.screenWidth, super.screenHeight);
    int drawY = firstRow * 16 - this.cameraY;
    int rowStart = firstRow * columns;
    for (int row = firstRow; row < lastRow; ++row) {
      int drawX = firstCol * 48 - this.cameraX;
      for (int col = firstCol; col < lastCol; ++col) {
        int frame;
        try {
          frame = this.tileMap[rowStart + col] & 0x3F;
        } catch (ArrayIndexOutOfBoundsException ex) {
          ex.printStackTrace();
          frame = 0;
        }
        this.tileSprite.setFrame(frame);
        this.tileSprite.draw(graphics, -drawX, -drawY);
        drawX += 48;
      }
      drawY += 16;
      rowStart += columns;
    }
  }

  /**
   * Paints the menu backdrop of sky, ground, clouds, logo and bobbing blimp, or a plain fill on
   * the language page, then the menu or the title prompt, and the character images for the
   * character and high-score pages. It also builds any missing wrapped text pages.
   */
  private void drawMenuScreen(final Graphics graphics) {
    int horizon = super.screenHeight * 60 / 100;
    // Page width in characters, measured with 'W' so a line of wide letters still fits.
    final int width = this.menu.centerImage.getWidth() / graphics.getFont().charWidth('W');
    if (MiniGolfScreen.helpPages == null) {
      MiniGolfScreen.helpPages = wrapText(new StringBuffer(TextResources.getString(TextResources.STR_OBJECTIVE_TEXT)).append(" ").toString(), width);
    }
    if (MiniGolfScreen.creditPages == null) {
      MiniGolfScreen.creditPages = wrapText(new StringBuffer(TextResources.getString(TextResources.STR_COPYRIGHT)).append(" ").toString(), width);
    }
    if (MiniGolfScreen.controlsPages == null) {
      MiniGolfScreen.controlsPages = wrapText(new StringBuffer(TextResources.getString(TextResources.STR_CONTROLS_TEXT)).append(" ").toString(), width);
    }
    if (this.state != 18) {
      graphics.setColor(2652413);
      graphics.fillRect(0, 0, super.screenWidth, horizon);
      graphics.setColor(16777215);
      graphics.fillRect(0, horizon, super.screenWidth, super.screenHeight);
      graphics.drawImage(this.cloudsImage, 0, horizon, Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(this.cloudsImage, this.cloudsImage.getWidth(), horizon, Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(this.logoImage, super.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
      graphics.drawImage(this.logoSubImage, super.screenWidth / 2, this.logoImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
      horizon += 5;
      final int blimpX = this.scrollX >> 10;
      // Truncating blimpX * 4 to a byte repeats the bob every 64 pixels of travel; the sine is
      // scaled by 8 and shifted back by 10 bits.
      final byte wave = (byte) (blimpX * 4);
      graphics.drawImage(this.blimpImage, blimpX, horizon + (8 * this.sineTable[wave & 0xFF] >> 10), Graphics.TOP | Graphics.LEFT);
    } else {
      graphics.setColor(2652413);
      graphics.fillRect(0, 0, super.screenWidth, super.screenHeight);
    }
    graphics.setFont(this.font);
    if (this.state != 0) {
      if (super.cheatEnabled) {
        graphics.setColor(0);
        graphics.drawString("CHEATS ON", super.screenWidth / 2, super.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
      }
      this.menu.paint(graphics);
    } else if (super.phase == 2) {
      graphics.setColor(13421772);
      graphics.drawString(TextResources.getString(TextResources.STR_PRESS_5), super.screenWidth >> 1, super.screenHeight - 2 + 1, Graphics.BOTTOM | Graphics.HCENTER);
      graphics.setColor(0);
      graphics.drawString(TextResources.getString(TextResources.STR_PRESS_5), super.screenWidth >> 1, super.screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
    } else {
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, super.screenWidth, super.screenHeight);
    }
    // Selections 0 to 3 are characters; the back row shows no image.
    if (this.state == 8 && this.menu.selected < 4) {
      graphics.drawImage(this.ballImages[this.menu.selected], this.menu.getCenterX(), this.menu.menuY + 4, Graphics.TOP | Graphics.HCENTER);
      if (this.blinkTimer < 3) {
        graphics.drawImage(this.ballImagesAlt[this.menu.selected], this.menu.getCenterX(), this.menu.menuY + 4, Graphics.TOP | Graphics.HCENTER);
      }
    }
    // A per-hole record shows the character that set it; row 0 is the total and has none.
    if (this.state == 11 && this.holeIndex > 0) {
      graphics.drawImage(this.ballImages[this.bestCharacters[this.courseIndex][this.holeIndex - 1]], this.menu.getCenterX(), this.menu.menuY + 4, Graphics.TOP | Graphics.HCENTER);
      if (this.blinkTimer < 3) {
        graphics.drawImage(this.ballImagesAlt[this.bestCharacters[this.courseIndex][this.holeIndex - 1]], this.menu.getCenterX(), this.menu.menuY + 4, Graphics.TOP | Graphics.HCENTER);
      }
    }
  }

  /**
   * Resumes sound only on the splash and menu screens, so in a hole it stays paused.
   */
  public final void onResume() {
    if (super.currentScreen == 1 || super.currentScreen == 0) {
      this.sound.resumeCurrent();
    }
  }

  /**
   * Writes the settings in the layout readState expects; a change to one needs the same change to
   * the other.
   */
  public final void writeState(final DataOutputStream dataOutputStream) throws IOException {
    dataOutputStream.writeBoolean(this.soundEnabled);
    for (int i = 0; i < 4; ++i) {
      dataOutputStream.writeByte(this.unlockedHoles[i]);
      for (int j = 0; j < 10; ++j) {
        dataOutputStream.writeShort(this.bestScores[i][j]);
        dataOutputStream.writeByte(this.bestCharacters[i][j]);
        dataOutputStream.writeShort(this.lastScores[i][j]);
        dataOutputStream.writeByte(this.lastCharacters[i][j]);
      }
    }
  }

  /**
   * Sums best or last scores from the course's first hole up to hole, or only hole itself on
   * course 3; course 2 at hole 8 sums holes 6 to 8.
   */
  private int sumScoresTo(final int course, final int hole, final boolean best) {
    int total = 0;
    int firstHole = 1 + ((course == 2) ? 5 : 0);
    if (course == 3) {
      firstHole = hole;
    }
    for (int i = firstHole; i <= hole; ++i) {
      total += (best ? this.bestScores[course][i - 1] : this.lastScores[course][i - 1]);
    }
    return total;
  }

  /**
   * Looks up both soft-key texts and hands them to the menu as well.
   */
  private void setLabels(final int leftId, final int rightId) {
    this.leftLabel = TextResources.getString(leftId);
    this.rightLabel = TextResources.getString(rightId);
    this.menu.setTitle(this.leftLabel, this.rightLabel);
  }

  /**
   * Prepares the next shot from where the ball stopped: aim at the last heading, empty power with
   * the character's sweep rate, no slope push, and this spot as the return point after leaving the
   * course.
   */
  private final void resetBall() {
    this.ballAngle = this.startAngle;
    this.subState = 3;
    this.powerLevel = 0;
    this.powerStep = MiniGolfScreen.sweepRates[this.characterIndex];
    this.slopeDir = 0;
    this.slopeForce = 0;
    this.startX = this.ballX;
    this.startY = this.ballY;
    this.ballOut = false;
    this.lastSpin = 0;
    this.spinStep = 20;
    this.spinAngle = this.ballAngle << 10;
    this.lastTickMs = System.currentTimeMillis();
  }

  /**
   * Square root in ten-bit fixed point, about sqrt(value * 1024); for 4096 (4.0) the steps run
   * 2560, 2099, 2048, giving 2.0. Zero returns early, before any division by it.
   */
  private static int sqrtFixed(final int value) {
    if (value == 0) {
      return 0;
    }
    final int scaled = value << 10;
    int root = value;
    // ten Newton steps on the 10-bit fixed-point value
    for (int step = 0; step < 10; ++step) {
      root = root + scaled / root >> 1;
    }
    return root;
  }

  /**
   * Advances one frame of elapsed milliseconds: splash timing on screen 0, handleInput on screen
   * 1, and in a hole the pause and look keys, the subState step, camera follow and sprite
   * animation. The bob and blink timers run on every screen.
   */
  public final void updateGame(final int elapsed) {
    switch (super.currentScreen) {
      case 0: {
        this.imageTimer += elapsed;
        // Each splash shows for up to 3 seconds, or mask 1 skips it after 500 ms; the last one
        // opens the menus.
        if (this.imageTimer > 3000 || (this.imageTimer > 500 && (super.justPressed & 0x1) > 0)) {
          this.imageTimer = 0;
          if (this.imageIndex == this.screenImages.length - 1) {
            this.requestScreen(1, false);
          } else {
            ++this.imageIndex;
          }
        }
        break;
      }
      case 1: {
        this.handleInput(elapsed);
        break;
      }
      case 2: {
        // Mask 2 pauses and mask 0x40 opens free look, but only while aiming, charging or rolling.
        if ((super.justPressed & 0x2) > 0) {
          switch (this.subState) {
            case 3:
            case 4:
            case 5: {
              this.setState(13);
              this.savedSubState = this.subState;
              this.subState = 6;
              super.justPressed = 0;
              break;
            }
            default:
              break;
          }
        }
        if ((super.justPressed & 0x40) > 0) {
          switch (this.subState) {
            case 3:
            case 4:
            case 5: {
              this.savedSubState = this.subState;
              this.subState = 7;
              this.panTargetX = this.cameraX << 10;
              this.panTargetY = this.cameraY << 10;
              super.justPressed = 0;
              break;
            }
            default:
              break;
          }
        }
        switch (this.subState) {
          case 0: {
            // Intro pan: right to the map edge, down, left, up, repeating at 80 units per
            // millisecond until mask 1 starts the drop-in.
            final int panStep = elapsed * 80;
            switch (this.panPhase) {
              case 0: {
                final int limit = this.mapCols * 16 - this.viewWidth << 10;
                if (this.panTargetX < limit - panStep) {
                  this.panTargetX += panStep;
                  break;
                }
                this.panTargetX = limit;
                ++this.panPhase;
                break;
              }
              case 1: {
                final int limit = this.mapRows * 16 - this.viewHeight << 10;
                if (this.panTargetY < limit - panStep) {
                  this.panTargetY += panStep;
                  break;
                }
                this.panTargetY = limit;
                ++this.panPhase;
                break;
              }
              case 2: {
                if (this.panTargetX > panStep) {
                  this.panTargetX -= panStep;
                  break;
                }
                this.panTargetX = 0;
                ++this.panPhase;
                break;
              }
              case 3: {
                if (this.panTargetY > panStep) {
                  this.panTargetY -= panStep;
                  break;
                }
                this.panTargetY = 0;
                this.panPhase = 0;
                break;
              }
              default:
                break;
            }
            if ((super.justPressed & 0x1) != 0) {
              this.subState = 1;
            }
            if ((super.justPressed & 0x2) != 0) {
              this.setState(13);
              this.savedSubState = this.subState;
              this.subState = 6;
              super.justPressed = 0;
            }
            this.cameraX = this.panTargetX >> 10;
            this.cameraY = this.panTargetY >> 10;
            break;
          }
          case 1: {
            // Ball drop: hopTime runs 15 per millisecond up to 30 << 10, with a sound on steps
            // where the hop height is zero.
            if (this.hopTime < 30720) {
              if (MiniGolfScreen.hopHeights[this.hopTime >> 10] == 0) {
                this.sound.playSound(0);
              }
              this.hopTime += elapsed * 15;
              // Capped at 31743 so >> 10 never passes the last index, 30.
              if (this.hopTime >= 31744) {
                this.hopTime = 31743;
              }
              break;
            }
            if (this.bananasToGive > 0) {
              // Each banana falls until the landing step, index 16, then plays a sound and adds
              // one to bananasLeft; the next starts at index 10, lower down.
              if (this.bananaHopTime < this.bananaHopEnd - 1024) {
                this.bananaHopTime += elapsed * 15;
                if (this.bananaHopTime >= this.bananaHopEnd) {
                  this.bananaHopTime = this.bananaHopEnd - 1;
                }
                break;
              }
              this.sound.playSound(3);
              --this.bananasToGive;
              ++this.bananasLeft;
              this.bananaHopTime = 10240;
              break;
            }
            // All bananas handed out: start aiming.
            this.subState = 3;
            break;
          }
          case 2: {
            // Win hops until index 19, then the result page; the ball spins in place at full speed
            // meanwhile.
            if (this.hopTime < 19456) {
              if (MiniGolfScreen.winHopHeights[this.hopTime >> 10] == 0) {
                this.sound.playSound(0);
              }
              this.hopTime += elapsed * 15;
              if (this.hopTime >= 20480) {
                this.hopTime = 20479;
              }
            } else {
              this.sound.playSound(6);
              this.subState = 8;
            }
            this.ballSpeed = MiniGolfScreen.powerScales[this.characterIndex];
            this.rollBall(elapsed);
            break;
          }
          case 4: {
            // At rate 100 the meter climbs from 0 to 102400 in 1024 ms, then sweeps back.
            this.powerLevel += elapsed * this.powerStep;
            if (this.powerLevel > 102400) {
              this.powerStep = -this.powerStep;
              this.powerLevel = 102400;
            }
            if (this.powerLevel < 0) {
              this.powerStep = -this.powerStep;
              this.powerLevel = 0;
            }
            // Speed is a percentage of the character's full power: 50 percent of 122880 is 61440.
            this.ballSpeed = (this.powerLevel >> 10) * MiniGolfScreen.powerScales[this.characterIndex] / 100;
            if ((super.justPressed & 0x1) != 0) {
              this.subState = 5;
              ++this.shotCount;
              --this.bananasLeft;
              // Above 95 percent the shot becomes an overshoot: the bar is filled, the white bar
              // starts at 0, and subState 12 then adds 5 percent.
              if (this.powerLevel >> 10 > 95) {
                this.sound.playSound(7);
                this.subState = 12;
                this.powerLevel = 102400;
                this.powerStep = Math.abs(this.powerStep);
                this.powerAnim = 0;
              }
              break;
            }
            this.rollBall(elapsed);
          }
          // while the power meter runs the aim can still be turned
          case 3: {
            int direction = 0;
            // Holding mask 4 or 8 turns the aim; holding the same one speeds up by 20 every 100 ms
            // up to 200, and a change of key starts again at 20.
            if ((super.keyState & 0x4) != 0) {
              direction = 4;
            } else if ((super.keyState & 0x8) != 0) {
              direction = 8;
            }
            if (this.lastSpin == direction) {
              if (System.currentTimeMillis() - this.lastTickMs > 100L) {
                if (this.spinStep < 200) {
                  this.spinStep += 20;
                }
                this.lastTickMs = System.currentTimeMillis();
              }
            } else {
              this.lastSpin = direction;
              this.spinStep = 20;
            }
            if (direction == 4) {
              this.spinAngle -= elapsed * this.spinStep;
            } else if (direction == 8) {
              this.spinAngle += elapsed * this.spinStep;
            }
            this.ballAngle = (byte) (this.spinAngle >> 10);
            // Fire while aiming fixes the heading and starts the meter.
            if ((super.justPressed & 0x1) != 0) {
              this.startAngle = this.ballAngle;
              this.subState = 4;
            }
            break;
          }
          case 5: {
            // Speed is capped each frame, and a step is speed times elapsed >> 10, split into x
            // and y by the sine table: 153600 over 20 ms gives a step of 3000, about 2.9 pixels.
            if (this.ballSpeed > MiniGolfScreen.maxPower) {
              this.ballSpeed = MiniGolfScreen.maxPower;
            }
            final int step = elapsed * this.ballSpeed >> 10;
            int moveX = this.sineTable[this.ballAngle + 64 & 0xFF] * step >> 10;
            int moveY = -this.sineTable[this.ballAngle & 0xFF] * step >> 10;
            // On a slope the push is added as a second vector and the sum sets the new speed and
            // heading: length by sqrtFixed, angle by arccos of x over length, negated when the
            // move points to larger y. Friction is not applied on slopes.
            if (this.slopeForce > 0) {
              final int slopeStep = elapsed * this.slopeForce >> 10;
              moveX += this.sineTable[this.slopeDir + 64 & 0xFF] * slopeStep >> 10;
              moveY += -this.sineTable[this.slopeDir & 0xFF] * slopeStep >> 10;
              this.ballSpeed = sqrtFixed((moveX * moveX >> 10) + (moveY * moveY >> 10));
              if (this.ballSpeed > 0) {
                final int ratio = (moveX << 10) / this.ballSpeed;
                if (moveY < 0) {
                  this.ballAngle = (byte) this.acosLookup(ratio);
                } else {
                  this.ballAngle = (byte) (-this.acosLookup(ratio));
                }
              }
              // The summed length is per frame; dividing by elapsed turns it back into a speed.
              this.ballSpeed = (this.ballSpeed << 10) / elapsed;
            } else {
              // Off slopes friction takes a fixed amount per millisecond, and a crawl below
              // stopSpeed becomes zero.
              this.ballSpeed -= elapsed * MiniGolfScreen.frictions[this.characterIndex];
              if (this.ballSpeed < MiniGolfScreen.stopSpeed) {
                this.ballSpeed = 0;
              }
            }
            int prevX = this.ballX;
            int prevY = this.ballY;
            this.ballX += moveX;
            this.ballY += moveY;
            int tileCol = this.ballX >> 10 >> 4;
            int tileRow = this.ballY >> 10 >> 4;
            byte tile;
            if (((tile = this.collisionMap[tileRow * this.mapCols + tileCol]) & 0x3F) == 1) {
              int kind = tile & 0x3F;
              // step back towards the previous position until the ball leaves the wall
              do {
                if (kind == 0) {
                  this.ballX = prevX;
                  this.ballY = prevY;
                }
                this.ballX = this.ballX + prevX >> 1;
                this.ballY = this.ballY + prevY >> 1;
                tileCol = this.ballX >> 10 >> 4;
                tileRow = this.ballY >> 10 >> 4;
              } while ((kind = (tile = this.collisionMap[tileRow * this.mapCols + tileCol]) & 0x3F) == 1 || kind == 0);
            }
            int pixelX = this.ballX >> 10;
            int pixelY = this.ballY >> 10;
            int localX = pixelX & 0xF;
            int localY = pixelY & 0xF;
            // A bounce moves the ball, so the tile is read again for the slope effect.
            if (this.handleTile(localX, localY, tile, tileCol, tileRow)) {
              pixelX = this.ballX >> 10;
              pixelY = this.ballY >> 10;
              localX = pixelX & 0xF;
              localY = pixelY & 0xF;
              tile = this.collisionMap[(pixelY >> 4) * this.mapCols + (pixelX >> 4)];
            }
            this.applyTileEffect(pixelX, pixelY, localX, localY, tile);
            this.rollBall(elapsed);
            // Bananas within 12 pixels of their centre are picked up; the loop runs backward so
            // moving the last entry into the freed slot skips nothing still unchecked.
            for (int i = this.bananaCount - 1; i >= 0; --i) {
              final int dx = this.bananas[i].x + 7 - pixelX;
              final int dy = this.bananas[i].y + 10 - pixelY;
              if (dx * dx + dy * dy < 144) {
                this.sound.playSound(3);
                this.bananas[i] = null;
                if (i != this.bananaCount - 1) {
                  this.bananas[i] = this.bananas[this.bananaCount - 1];
                  this.bananas[this.bananaCount - 1] = null;
                }
                ++this.bananasLeft;
                --this.bananaCount;
              }
            }
            // Targets and warps act only until a target catches the ball; inside a target the ball
            // slows, and once below stopSpeed the hole counts as hit with that target's reward.
            if (!this.targetHit) {
              int index = 0;
              while (index < this.targetCount) {
                final Entity target = this.targets[index];
                final int kind = target.kind;
                final int radius = MiniGolfScreen.radii[kind];
                final int dx = target.x + radius - pixelX;
                final int dy = target.y + radius - pixelY;
                if (dx * dx + dy * dy >= radius * radius) {
                  ++index;
                  continue;
                }
                this.ballSpeed -= elapsed * MiniGolfScreen.captureLoss;
                if (this.ballSpeed < MiniGolfScreen.stopSpeed) {
                  this.ballSpeed = 0;
                  this.targetHit = true;
                  this.targetBonus = MiniGolfScreen.rewards[kind];
                }
                break;
              }
              for (int i = 0; i < this.warpCount; ++i) {
                // A warp's kind is the index of its paired warp; within 16 pixels the ball slows
                // and, once slow, moves to the pair's centre, and the pair is blocked until the
                // ball has left it.
                if (this.warps[i].kind >= 0) {
                  final int dx = this.warps[i].x + 12 - pixelX;
                  final int dy = this.warps[i].y + 12 - pixelY;
                  if (dx * dx + dy * dy < 256) {
                    if (!this.warpBlocked) {
                      this.ballSpeed -= elapsed * MiniGolfScreen.captureLoss;
                      if (this.ballSpeed < MiniGolfScreen.stopSpeed) {
                        final int link = this.warps[i].kind;
                        this.warpBlocked = true;
                        this.linkedWarp = link;
                        pixelX = this.warps[link].x + 12;
                        pixelY = this.warps[link].y + 12;
                        this.ballX = pixelX << 10;
                        this.ballY = pixelY << 10;
                      }
                    }
                    break;
                  }
                  if (this.warpBlocked && i == this.linkedWarp) {
                    this.warpBlocked = false;
                    this.linkedWarp = -1;
                  }
                }
              }
            }
            this.ballSprite.setPosition(pixelX - 6, pixelY - 9, this.ballHeight);
            // The shot ends when the ball has neither speed nor push.
            if (this.ballSpeed == 0 && this.slopeForce == 0) {
              this.startAngle = this.ballAngle;
              if (this.ballOut) {
                this.panTargetX = 0;
                this.panTargetY = 0;
                this.cameraX = 0;
                this.cameraY = 0;
                // Leaving the course: the camera resets and the ball is placed 12 pixels above the
                // top, centred, for the fall of subState 11, with the off-course message.
                this.ballX = (super.screenWidth >> 1) - 6 << 10;
                this.ballY = -12288;
                this.ballAngle = -128;
                this.ballSpeed = MiniGolfScreen.powerScales[this.characterIndex];
                this.ballSprite.setPosition(this.ballX >> 10, this.ballY >> 10, 0);
                MiniGolfScreen.menuLines[0] = TextResources.getString(TextResources.STR_OFF_COURSE);
                MiniGolfScreen.menuLines[1] = "";
                this.menu.setItems(MiniGolfScreen.menuLines, 2, 2, false, 0, false, 1, false, false, false);
                this.subState = 11;
                break;
              }
              if (!this.finishShot()) {
                this.resetBall();
              }
            }
            break;
          }
          case 6: {
            // Paused: state 13 is the pause menu and state 5 its quit confirmation.
            switch (this.state) {
              case 5: {
                switch (this.menu.handleInput(elapsed, super.justPressed)) {
                  case -2:
                  case 2: {
                    this.setState(13);
                    break;
                  }
                  case 1: {
                    if (this.courseIndex == 3) {
                      this.setState(6);
                    } else {
                      this.setState(1);
                    }
                    this.requestScreen(1, false);
                    break;
                  }
                  default:
                    break;
                }
                break;
              }
              case 13: {
                switch (this.menu.handleInput(elapsed, super.justPressed)) {
                  case -2:
                  case 0: {
                    // Resuming restores the saved subState; free look leaves savedSubState as it
                    // is, so leaving look returns to play rather than to the menu.
                    this.subState = this.savedSubState;
                    this.setLabels(TextResources.STR_OK, TextResources.STR_PAUSE);
                    break;
                  }
                  case 1: {
                    this.soundEnabled = !this.soundEnabled;
                    this.sound.setSoundEnabled(this.soundEnabled);
                    this.setState(13);
                    this.saveToRecordStore("MB_SETTINGS", 0);
                    break;
                  }
                  case 2: {
                    this.subState = 7;
                    this.panTargetX = this.cameraX << 10;
                    this.panTargetY = this.cameraY << 10;
                    break;
                  }
                  case 3: {
                    this.returnState = 1;
                    this.setState(5);
                    break;
                  }
                  default:
                    break;
                }
                break;
              }
              default:
                break;
            }
            break;
          }
          case 7: {
            final int panStep = elapsed * 80;
            // Free look moves the camera within the map: masks 8 and 4 along x, 0x10 and 0x20
            // along y; masks 0x43 end it.
            if ((super.keyState & 0x8) > 0) {
              if (this.panTargetX > panStep) {
                this.panTargetX -= panStep;
              } else {
                this.panTargetX = 0;
              }
            } else if ((super.keyState & 0x4) > 0) {
              final int limit = this.mapCols * 16 - this.viewWidth << 10;
              if (this.panTargetX < limit - panStep) {
                this.panTargetX += panStep;
              } else {
                this.panTargetX = limit;
              }
            }
            if ((super.keyState & 0x10) > 0) {
              if (this.panTargetY > panStep) {
                this.panTargetY -= panStep;
              } else {
                this.panTargetY = 0;
              }
            } else if ((super.keyState & 0x20) > 0) {
              final int limit = this.mapRows * 16 - this.viewHeight << 10;
              if (this.panTargetY < limit - panStep) {
                this.panTargetY += panStep;
              } else {
                this.panTargetY = limit;
              }
            }
            if ((super.justPressed & 0x43) != 0) {
              this.subState = this.savedSubState;
              this.setLabels(TextResources.STR_OK, TextResources.STR_PAUSE);
            }
            this.cameraX = this.panTargetX >> 10;
            this.cameraY = this.panTargetY >> 10;
            break;
          }
          case 8: {
            if (this.menu.handleInput(elapsed, super.justPressed) != -1) {
              // A practice miss returns straight to the hole list; otherwise a score breakdown
              // follows, or just the total when it is zero.
              if (this.courseIndex == 3 && !this.targetHit) {
                this.setState(6);
                this.requestScreen(1, false);
                break;
              }
              if (this.holeScore > 0) {
                if (this.shotCount == 1) {
                  MiniGolfScreen.menuLines[0] = TextResources.getString(TextResources.STR_STROKE, this.shotCount, this.strokeBonus);
                } else {
                  MiniGolfScreen.menuLines[0] = TextResources.getString(TextResources.STR_STROKES, this.shotCount, this.strokeBonus);
                }
                if (this.bananasLeft == 1) {
                  MiniGolfScreen.menuLines[1] = TextResources.getString(TextResources.STR_BANANA, this.bananasLeft, this.bananaBonus);
                } else {
                  MiniGolfScreen.menuLines[1] = TextResources.getString(TextResources.STR_BANANAS, this.bananasLeft, this.bananaBonus);
                }
                MiniGolfScreen.menuLines[2] = TextResources.getString(TextResources.STR_TARGET, this.targetBonus);
                MiniGolfScreen.menuLines[3] = "";
                MiniGolfScreen.menuLines[4] = TextResources.getString(TextResources.STR_TOTAL, this.holeScore);
                this.menu.setItems(MiniGolfScreen.menuLines, 5, 5, false, 0, false, 0, false, true, false);
              } else {
                MiniGolfScreen.menuLines[0] = TextResources.getString(TextResources.STR_TOTAL, this.holeScore);
                MiniGolfScreen.menuLines[1] = "";
                this.menu.setItems(MiniGolfScreen.menuLines, 2, 2, false, 0, false, 1, false, true, false);
              }
              this.subState = 9;
            }
            break;
          }
          case 9: {
            if (this.menu.handleInput(elapsed, super.justPressed) != -1) {
              // Running total of this run against the record total up to the same hole; with no
              // record only the total is shown.
              final int currentScore = this.sumScoresTo(this.courseIndex, this.holeIndex, false);
              MiniGolfScreen.menuLines[0] = TextResources.getString(TextResources.STR_CURRENT_SCORE);
              MiniGolfScreen.menuLines[1] = String.valueOf(currentScore);
              MiniGolfScreen.menuLines[2] = "";
              if (this.bestSoFar == 0) {
                MiniGolfScreen.menuLines[0] = "";
                MiniGolfScreen.menuLines[1] = TextResources.getString(TextResources.STR_CURRENT_SCORE);
                MiniGolfScreen.menuLines[2] = "";
                MiniGolfScreen.menuLines[3] = String.valueOf(currentScore);
                MiniGolfScreen.menuLines[4] = "";
              } else if (this.bestSoFar == currentScore) {
                MiniGolfScreen.menuLines[3] = "";
                MiniGolfScreen.menuLines[4] = TextResources.getString(TextResources.STR_SAME_HIGHSCORE);
              } else if (this.bestSoFar > currentScore) {
                MiniGolfScreen.menuLines[3] = String.valueOf(this.bestSoFar - currentScore);
                MiniGolfScreen.menuLines[4] = TextResources.getString(TextResources.STR_ABOVE_HIGHSCORE);
              } else {
                MiniGolfScreen.menuLines[3] = String.valueOf(currentScore - this.bestSoFar);
                MiniGolfScreen.menuLines[4] = TextResources.getString(TextResources.STR_BELOW_HIGHSCORE);
              }
              final int firstHole = 1 + ((this.courseIndex == 2) ? 5 : 0);
              final int lastHole = 10 / ((this.courseIndex == 1) ? 2 : 1);
              // At the last hole of a course a better run replaces the per-hole records; they are
              // saved with the progress in subState 10.
              if (this.holeIndex == lastHole && this.courseIndex != 3 && currentScore > this.bestSoFar) {
                for (int i = firstHole; i <= lastHole; ++i) {
                  this.bestScores[this.courseIndex][i - 1] = this.lastScores[this.courseIndex][i - 1];
                  this.bestCharacters[this.courseIndex][i - 1] = this.lastCharacters[this.courseIndex][i - 1];
                }
              }
              this.menu.setItems(MiniGolfScreen.menuLines, 5, 5, false, 0, false, 0, false, true, false);
              this.subState = 10;
            }
            break;
          }
          case 10: {
            if (this.menu.handleInput(elapsed, super.justPressed) != -1) {
              if (this.courseIndex == 3) {
                this.setState(6);
              } else {
                final byte finishedHole = this.holeIndex;
                final int lastHole = 10 / ((this.courseIndex == 1) ? 2 : 1);
                // The next hole is unlocked, wrapping to 1 after the last; finishing the course
                // shows its high scores, otherwise the next hole's page.
                if (this.holeIndex < lastHole) {
                  ++this.holeIndex;
                } else {
                  this.holeIndex = 1;
                }
                this.unlockedHoles[this.courseIndex] = this.holeIndex;
                this.saveToRecordStore("MB_SETTINGS", 0);
                if (finishedHole == lastHole) {
                  this.sumScores();
                  this.setState(11);
                } else {
                  this.setState(7);
                }
              }
              this.requestScreen(1, false);
            }
            break;
          }
          case 11: {
            this.menu.handleInput(elapsed, super.justPressed);
            // Fall: the camera pans down 120 units per millisecond and the ball drops 80 until it
            // is 18 pixels past the bottom, then returns to the shot's start point.
            this.panTargetY += elapsed * 120;
            this.cameraX = this.panTargetX >> 10;
            this.cameraY = this.panTargetY >> 10;
            this.ballY += elapsed * 80;
            this.rollBall(elapsed);
            this.ballSprite.setPosition(this.ballX >> 10, this.ballY >> 10, 0);
            if (this.ballY >> 10 > super.screenHeight + 18) {
              this.ballX = this.startX;
              this.ballY = this.startY;
              final int resetX = this.ballX >> 10;
              final int resetY = this.ballY >> 10;
              this.ballHeight = this.tileHeight(resetX, resetY);
              this.ballSprite.setPosition(resetX - 6, resetY - 9, this.ballHeight);
              if (!this.finishShot()) {
                this.resetBall();
              }
            }
            break;
          }
          case 12: {
            if (this.powerAnim < 102400) {
              // The white bar grows at twice the sweep rate; once full the shot rolls with 5
              // percent more speed, so 119193 becomes 125152.
              this.powerAnim += this.powerStep * elapsed << 1;
              if (this.powerAnim > 102400) {
                this.powerAnim = 102400;
              }
            } else {
              this.subState = 5;
              this.ballSpeed += this.ballSpeed / 20;
            }
            this.rollBall(elapsed);
            break;
          }
          default:
            break;
        }
        // The camera follows the ball except in the intro, free look and fall: centred on it,
        // raised by its height and clamped to the map; a ball at x 200 in a 176-pixel view puts
        // cameraX at 118.
        if (this.subState != 7 && this.subState != 0 && this.subState != 11) {
          this.cameraX = (this.ballX >> 10) - (this.viewWidth - 12 >> 1);
          if (this.cameraX < 0) {
            this.cameraX = 0;
          } else if (this.cameraX > this.mapCols * 16 - this.viewWidth) {
            this.cameraX = this.mapCols * 16 - this.viewWidth;
          }
          this.cameraY = (this.ballY >> 10) - (this.viewHeight - 12 >> 1) + this.ballHeight;
          if (this.cameraY < 0) {
            this.cameraY = 0;
          } else if (this.cameraY > this.mapRows * 16 - this.viewHeight) {
            this.cameraY = this.mapRows * 16 - this.viewHeight;
          }
        }
        for (int i = 0; i < 10; ++i) {
          this.objectSprites[i].advance(elapsed);
        }
        this.warpSprite.advance(elapsed);
        this.bananaSprite.advance(elapsed);
        break;
      }
      default:
        break;
    }
    // The bob timer wraps after 14 steps; the blink timer counts frames and restarts at 30 plus
    // randomInt(50).
    this.animTime += elapsed * 15;
    if (this.animTime >= 14336) {
      this.animTime -= 14336;
    }
    if (this.blinkTimer > 0) {
      --this.blinkTimer;
    } else {
      this.blinkTimer = 30 + BaseGameCanvas.randomInt(50);
    }
  }

  /**
   * With cheatEnabled, shows the next text entry in state 19, or once past TextResources.nextIndex
   * returns to the main menu and resets the counter.
   */
  public final void onStarKey() {
    if (super.cheatEnabled) {
      if (this.messageIndex >= TextResources.nextIndex) {
        this.setState(1);
        this.messageIndex = 0;
      } else {
        this.setState(19);
      }
      ++this.messageIndex;
    }
  }

  /**
   * Splits text into lines of at most maxChars characters at spaces, each word keeping its
   * trailing space; a word that does not fit starts the next line. A newline ends the line, and a
   * word that overflowed there gets a line of its own. For "ab cd ef " with maxChars 6 the lines
   * are "ab cd " and "ef ".
   */
  private static String[] wrapText(final String text, final int maxChars) {
    final Vector<String> vector = new Vector<>();
    final StringBuffer source = new StringBuffer(text);
    StringBuffer word = new StringBuffer();
    int index = 0;
    boolean more = true;
    while (more) {
      boolean newline = false;
      boolean lineOpen = true;
      final StringBuffer line = new StringBuffer(word.toString());
      int length = line.length();
      while (lineOpen) {
        word = new StringBuffer("");
        int wordLength = 0;
        char character;
        do {
          try {
            character = source.charAt(index++);
          } catch (IndexOutOfBoundsException ex) {
            lineOpen = false;
            more = false;
            break;
          }
          if (character == '\n') {
            lineOpen = false;
            newline = true;
            break;
          }
          word.append(character);
          ++wordLength;
        } while (character != ' ');
        if (length + wordLength > maxChars) {
          break;
        }
        line.append(word.toString());
        length += wordLength;
        word = new StringBuffer("");
      }
      vector.addElement(line.toString());
      if (newline && !word.toString().equals("")) {
        vector.addElement(word.toString());
        word = new StringBuffer("");
      }
    }
    vector.trimToSize();
    final String[] array = new String[vector.size()];
    for (int l = 0; l < array.length; ++l) {
      array[l] = vector.elementAt(l);
    }
    return array;
  }

  /**
   * Map object: x and y locate its drawing corner, screenY is y plus the base height, and kind is
   * a target type, a peg sprite or a warp's paired index.
   */
  private static final class Entity {
    public int x;
    public int y;
    public int screenY;
    public int kind;
  }
}
