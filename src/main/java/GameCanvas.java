/*
 * Runs the game on a full-screen MIDP Canvas. showNotify starts a background thread that repaints
 * once per frame, paced by frameDelayMillis (50 ms by default). Each paint passes the Graphics to
 * the current SceneBase, and setScene swaps that scene. Key events go through a 127-entry table
 * from device key codes to game key bit indices and are kept in two bitmasks: one for keys held
 * and one kept until the next paint. Shared game state lives in static GameState and LevelConfig
 * fields; loadMenuImages and resetGame restore it, and saveGame writes it in a fixed order into
 * one record.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable {

   /**
    * Bitmask of game keys now down: bit n is set while a key mapped to game index n is held, and
    * releaseGameKey clears it.
    */
   public int keysHeld = 0;
   /**
    * Copy of keysHeld taken at each press and zeroed after every paint, so a key pressed and
    * released between two frames is still seen by that frame's draw.
    */
   public int keysSnapshot = 0;

   public final byte[] gameMenuEntries;
   /**
    * The run loop continues only while this field still refers to its own thread; volatile so the
    * null from stopThread reaches the loop thread.
    */
   private volatile Thread gameThread;
   /**
    * True between showNotify and hideNotify; it keeps showNotify from starting a second loop
    * thread.
    */
   public boolean running;
   /**
    * Holds the frame's start time, then is overwritten with how long the frame took.
    */
   public long frameStartMillis;

   public GameMIDlet midlet = null;
   public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   public static final byte fontHeight;
   /**
    * Pixel height of one row in the scrolling helpers, copied from fontHeight.
    */
   private byte lineHeight;

   public static int frameDelayMillis;

   /**
    * Confirm accepts index 5 (the '5' key, code 53) and indices 17 and 14, which buildKeyMap
    * assigns to codes -6 and -5.
    */
   public static byte[] okKeys;
   public static byte[] backKeys;

   /**
    * Each direction pairs a negative device code's index with a number key: up is 11 (-1) or 2
    * ('2'), left 10 (-3) or 4, right 12 (-4) or 6, down 13 (-2) or 8.
    */
   public static byte[] scrollUpKeys;
   public static byte[] leftKeys;
   public static byte[] rightKeys;
   public static byte[] scrollDownKeys;

   // Two lookup tables from raw key codes to game key bit indices
   public static final byte[][] keyCodeMap;

   public byte pendingSceneFlag = 0;
   public byte sceneState = 0;
   public MenuScreen menuScreen = null;
   public GameScene gameScene = null;
   public GameScreen mainScene = null;
   public SceneBase currentScene = null;
   public SceneBase previousScene = null;

   public Font textFont = null;
   public boolean menuImagesLoaded = false;
   public boolean comboImagesLoaded = false;

   public Sprite[] sceneObjects = null;
   public Cutscene cutscene = null;
   public MenuItem[] menuItems = null;
   public String[] messageLines = null;
   public Sprite menuImage = null;
   public Sprite menuWordImage = null;
   public Sprite yesNoImage = null;
   public Sprite menuSelectBackImage = null;
   public Sprite[] hurtEffectImages = null;
   public Sprite blackOverlayImage = null;
   public Sprite comboHitImage = null;
   public Sprite unusedImage = null;
   public Sprite comboHitSpriteImage = null;
   public Sprite[] combo1NumberImages = null;
   public Sprite[] combo2NumberImages = null;
   public Sprite[] logoImages = null;

   public Sprite shadowSprite = null;
   public Sprite menuSprite = null;
   public Sprite cursorSprite = null;
   public Sprite[] buttonImages = new Sprite[10];
   public Sprite[] sceneImages = new Sprite[11];
   public Sprite[] effectImages = new Sprite[11];
   public Sprite[] itemImages = new Sprite[10];
   public Sprite[] flashFrameImages = new Sprite[3];
   public Sprite[] dialogButtonImages = new Sprite[2];

   /**
    * Scroll position in pixels and its upper bound, shared by drawScrollingText and
    * drawScrollingItems; the offset is not reset when a different list is drawn.
    */
   public int scrollOffset;
   public int scrollMax;

   /**
    * Builds the three scenes, each with a back-reference to this canvas, and starts on mainScene.
    * It also creates GameState.scriptRunner and GameState.playerRecord, which resetGame and
    * saveGame call into, so this constructor must run before either of them.
    */
   public GameCanvas(GameMIDlet midlet) {
      String[] tips = new String[]{"基本操作：4，6对应左右跑，8是冲刺，1，2，3分别是左跳，上跳，右跳，按两次后会有两段跳。", "基本战斗：战斗分为格斗武器和射击武器，通过0键设定优先级，最多可以搭配4种不同的普通攻击。还可以通过9键施放当前优先武器的必杀。", "高级操作：游戏中会有攀爬状态，只要跳到墙边就会自动进入攀爬状态并且缓慢下滑，按1，2，3可以继续往左上，上，右上跳，按4，8直接跳下", "高级战斗1：夺取攻击，按7键对敌人进行夺取攻击，如果将敌人打死的话，就能得到这个敌人的武器了，再按7键就是使用敌人武器进行攻击，按*键丢弃。", "高级战斗2：宠物跟随，按#键可以召唤出当前跟随的宠物，不同的宠物有不同的作用，唯一的缺点是只要被攻击就会回到主角的身边。", "高级战斗2：艾米丽可以进入狭小的空间，触发机关可以使墙壁打开，这时玩家就可以通过了。", "高级战斗2：亚萨可以将主角扔到极高的地方，这样一些特殊的地方你就可以到达了。", "高级战斗2：埃里克能发现里世界的入口。", "小常识：宠物是可以通过喂养来增加它的经验和属性的，当然属性会叠加在主角的属性上。", "小常识：宠物升级后它的能力也会提高的，到不了的地方先不要气馁哦。", "小常识：通过夺取成功后获得的神秘晶体，可以去伊凡那兑换很多神秘道具。", "小常识：游戏中的武器可是很珍贵的，想要把好武器么？去科恩那问问吧，武器制造和升级都是他的特长呢。", "小常识：想去哪？异步传送系统可以带你去任何你想去的地方。"};
      this.running = false;
      this.scrollOffset = 0;
      this.scrollMax = 0;
      this.lineHeight = fontHeight;
      this.setFullScreenMode(true);
      this.midlet = midlet;
      this.menuScreen = new MenuScreen(this);
      this.gameScene = new GameScene(this);
      this.mainScene = new GameScreen(this);
      this.currentScene = this.mainScene;
      this.textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
      GameState.scriptRunner = new ScriptRunner(this);
      GameState.playerRecord = new PlayerRecord(this);
      this.gameMenuEntries = new byte[]{0, 18, 3, 5};
      GameState.music = new MidiPlayer("/res/soundlogo.mid");
   }

   /**
    * Marks the menu assets as loaded and restores the flag table: every flag is true except
    * indices 157, 159, 169, 170 and 171. It then rebuilds the item menu and the player, loads the
    * dialog buttons, the black overlay and effect sheet 0, and replaces characterSheets with an
    * empty six-slot array.
    */
   public final void loadMenuImages() {
      this.menuImagesLoaded = true;

      for(int index = 0; index < LevelConfig.flags.length; ++index) {
         switch (index) {
            case 157:
            case 159:
            case 169:
            case 170:
            case 171:
               LevelConfig.flags[index] = false;
               break;
            default:
               LevelConfig.flags[index] = true;
         }
      }

      // GameState.initPlayer runs after itemMenu is created here.
      GameState.itemMenu = new ItemMenu(this.gameScene);
      GameState.initPlayer();
      this.dialogButtonImages[0] = GameState.loadImage("ok.png");
      this.dialogButtonImages[1] = GameState.loadImage("cancel.png");
      this.blackOverlayImage = GameState.loadImage("black.png");
      GameState.effectSheets[0] = new SpriteSheet("hurteff");
      GameState.effectSprites[0] = new Actor();
      GameState.effectSprites[0].setSheet(GameState.effectSheets[0]);
      GameState.characterSheets = new SpriteSheet[6];
   }

   /**
    * Marks the combo assets as loaded and loads ten digit images for each combo counter, named by
    * index; index 3 gives combo1num3.png and combo2num3.png. It also loads the shadow sheet,
    * bullet sheet 0 and three flash frames.
    */
   public final void loadComboImages() {
      this.comboImagesLoaded = true;
      GameState.shadowSheet = new SpriteSheet("shadow");
      GameState.shadowActor = new Actor();
      GameState.shadowActor.setSheet(GameState.shadowSheet);
      this.comboHitSpriteImage = GameState.loadImage("combohit.png");
      this.combo1NumberImages = new Sprite[10];

      int index;
      for(index = 0; index < this.combo1NumberImages.length; ++index) {
         this.combo1NumberImages[index] = GameState.loadImage("combo1num" + index + ".png");
      }

      this.combo2NumberImages = new Sprite[10];

      for(index = 0; index < this.combo2NumberImages.length; ++index) {
         this.combo2NumberImages[index] = GameState.loadImage("combo2num" + index + ".png");
      }

      GameState.bulletSheets[0] = new SpriteSheet("bullet14");

      for(index = 0; index < this.flashFrameImages.length; ++index) {
         this.flashFrameImages[index] = GameState.loadImage("flash" + index + ".png");
      }

   }

   /**
    * Any exception from the scene's draw is printed rather than thrown. keysSnapshot is cleared in
    * finally, so each kept press reaches exactly one paint.
    */
   public final void paint(Graphics graphics) {
      try {
         graphics.setFont(this.textFont);
         this.currentScene.draw(graphics);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         this.keysSnapshot = 0;
      }

   }

   /**
    * Each call creates a new thread; an earlier one exits at its next loop check, because
    * gameThread no longer refers to it.
    */
   private synchronized void startThread() {
      this.gameThread = new Thread(this);
      this.gameThread.start();
   }

   /**
    * The thread is not interrupted; the loop sees the null at its next check, which can come up to
    * one frame's wait later.
    */
   public final synchronized void stopThread() {
      this.gameThread = null;
   }

   public final void run() {
      Thread current = Thread.currentThread();

      while(current == this.gameThread) {
         try {
            // The frame counter wraps back to 0 instead of staying negative after it passes its
            // maximum.
            if (++GameState.frameCount < 0) {
               GameState.frameCount = 0;
            }

            this.frameStartMillis = System.currentTimeMillis();
            // While the canvas is hidden, repainting is skipped but the loop still paces itself.
            // serviceRepaints blocks until paint has run, so the measured time includes drawing.
            if (this.isShown()) {
               this.repaint();
               this.serviceRepaints();
            }

            this.frameStartMillis = System.currentTimeMillis() - this.frameStartMillis;
            // With the default 50 ms delay, a 30 ms frame waits 20 ms, while a 60 ms frame only
            // yields. wait needs this object's monitor, hence the synchronized block.
            if (this.frameStartMillis < frameDelayMillis) {
               synchronized(this) {
                  this.wait(frameDelayMillis - this.frameStartMillis);
               }
            } else {
               Thread.yield();
            }
         } catch (Exception e) {
         }
      }

   }

   /**
    * Music is stopped only when musicOn is set and a player exists.
    */
   public final void setScene(SceneBase scene, byte enterMode, byte state) {
      if (GameState.musicOn && GameState.music != null) {
         GameState.music.stop();
      }

      // enter only records the mode; the next draw releases previousScene with state (its
      // release code), then loads the new scene and sets its state to enterMode.
      this.previousScene = this.currentScene;
      this.currentScene = scene;
      this.currentScene.enter(enterMode);
      this.sceneState = state;
   }

   public final void keyPressed(int keyCode) {
      this.pressKey(keyCode, 0);
   }

   public final void keyReleased(int keyCode) {
      this.releaseGameKey(keyCode, 0);
   }

   /**
    * Negative device codes are looked up by absolute value, as setKeyMapping stores them, and that
    * value must stay below 127, the table length. An unmapped code gives -1, and 1 << -1 sets bit
    * 31, because Java uses only the low five bits of the shift count.
    */
   public final void pressKey(int keyCode, int mapIndex) {
      if (keyCode < 0) {
         keyCode = -keyCode;
      }

      keyCode = keyCodeMap[mapIndex][keyCode];
      // A user's press (table 0) is the key a script's key wait looks for; TaskEntry presses
      // through table 1, and a locked key (-1) matches no wait.
      if (mapIndex == 0) {
         GameState.scriptRunner.pendingKey = keyCode;
      }
      this.keysHeld |= 1 << keyCode;
      this.keysSnapshot = this.keysHeld;
   }

   /**
    * Clears the bit that pressKey set for this code. keysSnapshot is left alone, so a short tap
    * still reaches the next paint.
    */
   private void releaseGameKey(int keyCode, int mapIndex) {
      if (keyCode < 0) {
         keyCode = -keyCode;
      }

      keyCode = keyCodeMap[mapIndex][keyCode];
      this.keysHeld &= ~(1 << keyCode);
   }

   public final void hideNotify() {
      // Nothing is hidden or stopped while gm2010.zz() returns true.
      if (!gm2010.zz()) {
         // hide runs on every such notification, even when running is already false.
         if (this.currentScene != null) {
            this.currentScene.hide();
         }

         // The running flag ensures reset and stopThread run once per show, and lets showNotify
         // start exactly one new thread.
         if (this.running) {
            this.running = false;
            this.currentScene.reset();
            this.stopThread();
         }

      }
   }

   /**
    * Starts the loop only if it is not already running; hideNotify clears running again.
    */
   public final void showNotify() {
      if (!this.running) {
         this.running = true;
         this.startThread();
      }

   }

   /**
    * rect holds {x, y, width, height}; null fills the whole 240x320 screen.
    */
   public static void fillRect(Graphics graphics, int color, int[] rect) {
      if (rect == null) {
         graphics.setColor(color);
         graphics.fillRect(0, 0, 240, 320);
      } else {
         graphics.setColor(color);
         graphics.fillRect(rect[0], rect[1], rect[2], rect[3]);
      }

   }

   /**
    * Restores new-game values in GameState and LevelConfig: counters and timers to zero, level 1,
    * health 50 of 50, money 10000 and the same flag table as loadMenuImages. It also creates empty
    * arrays for actors (50), projectiles (200), icons (50), bullets (30), tile effects and effects
    * (50 each) and floating text (100). It calls scriptRunner and playerRecord, so the constructor
    * must have run first.
    */
   public final void resetGame() {
      GameState.elapsedTicks = 0;
      GameState.sprites = null;
      GameState.sprites = new FloatingText[100];
      GameState.stageCleared = false;
      GameState.selectedTarget = -1;
      GameState.currentMap = 0;
      GameState.spawnPoint = 0;
      GameState.playerLevel = 1;
      GameState.health = 50;
      GameState.maxHealth = 50;
      GameState.eventIndex = 0;
      GameState.clearStage();

      for(int index = 0; index < LevelConfig.flags.length; ++index) {
         switch (index) {
            case 157:
            case 159:
            case 169:
            case 170:
            case 171:
               LevelConfig.flags[index] = false;
               break;
            default:
               LevelConfig.flags[index] = true;
         }
      }

      GameState.chapter = 0;
      LevelConfig.money = 10000;
      LevelConfig.baseCost = 500;
      GameState.attackSlots = 4;
      LevelConfig.limit = 0;
      LevelConfig.offset = 0;
      LevelConfig.percent = 100;
      LevelConfig.step = 1;
      LevelConfig.maxLevel = 39;
      LevelConfig.spawnRate = 15;
      LevelConfig.waveCount = 9;
      GameState.selection = new byte[]{0, 0};
      GameState.menuIndex = 0;
      GameState.scriptRunner.reset();
      GameState.playerRecord.reset();
      GameState.statusText = "";
      GameState.dialogOpen = false;
      GameState.gameOver = false;
      GameState.comboTimerP1 = 0;
      GameState.comboActive = false;
      GameState.comboTimerP2 = 0;
      GameState.killCount = 0;
      GameState.hitCount = 0;
      GameState.crystalCount = 0;
      GameState.damageTaken = 0;
      GameState.bossActive = false;
      GameState.roundTimer = 99;
      GameState.shakeTimer = 0;
      GameState.shakeOffset = 0;
      GameState.initPlayer();
      GameState.tileEffects = null;
      GameState.tileEffects = new int[50][];
      GameState.tileEffectCount = 0;
      GameState.bullets = null;
      GameState.bullets = new int[30][];
      GameState.bulletCount = 0;
      GameState.effectList = null;
      GameState.effectList = new int[50][];
      GameState.effectCount = 0;
      GameState.flashTimer = 0;

      byte slot;
      // Every visible slot is marked empty with -1.
      for(slot = 0; slot < GameState.visibleIndices.length; ++slot) {
         GameState.visibleIndices[slot] = -1;
      }

      GameState.actors = null;
      GameState.actors = new GameActor[50];
      GameState.projectiles = null;
      GameState.projectiles = new Projectile[200];
      GameState.icons = null;
      GameState.icons = new Icon[50];
      GameState.visibleActorCount = 0;
      GameState.projectileCount = 0;
      GameState.iconCount = 0;
      GameState.viewX = 0;
      GameState.visibleActorCount = 0;
      GameState.projectileCount = 0;
      GameState.flashTimer = 0;
      GameState.viewY = 0;
      GameState.cameraSpeed = 0;
      GameState.quakeTime = 0;
      GameState.transitioning = false;
      GameState.fadeLevel = 0;
      GameState.fadeStep = 0;
      GameState.fading = false;
      GameState.sprites = null;
      GameState.sprites = new FloatingText[100];
   }

   /**
    * Draws the lines in a band of the given height and scrolls it 5 pixels per frame while a
    * scroll key is held. Down is checked first, so it wins when both keys are held. scrollMax is
    * the text height minus the band height, floored at 0, so a list that fits never scrolls. An
    * empty list draws nothing, because lastLine becomes -1.
    */
   public final void drawScrollingText(Graphics graphics, String[] lines, int x, int y, int height, int color) {
      this.scrollMax = lines.length * this.lineHeight - height;
      if (this.scrollMax < 0) {
         this.scrollMax = 0;
      }

      if (this.gameScene.isKeyDown(scrollDownKeys)) {
         this.scrollOffset += 5;
         if (this.scrollOffset > this.scrollMax) {
            this.scrollOffset = this.scrollMax;
         }
      } else if (this.gameScene.isKeyDown(scrollUpKeys)) {
         this.scrollOffset -= 5;
         if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
         }
      }

      // The clip limits drawing to the band from y down by height pixels. It is reset to the full
      // screen at the end, so later drawing isn't cut off.
      graphics.setClip(0, y, 240, height);
      int lastLine;
      // One row past those that fit covers a partly visible row, clamped to the last line. With
      // lineHeight 16, height 80 and ten lines, scrollMax is 80; at offset 20 the rows drawn are 1
      // to 1 + 5 + 1 = 7, and row 1 sits at y - 4.
      if ((lastLine = this.scrollOffset / this.lineHeight + height / this.lineHeight + 1) >= lines.length) {
         lastLine = lines.length - 1;
      }

      graphics.setColor(color);

      for(int line = this.scrollOffset / this.lineHeight; line <= lastLine; ++line) {
         graphics.drawString(lines[line], x, y + line * this.lineHeight - this.scrollOffset, 20);
      }

      graphics.setClip(0, 0, 240, 320);
   }

   /**
    * Scrolls and clips exactly like drawScrollingText, but each MenuItem draws itself at its row
    * position.
    */
   public final void drawScrollingItems(Graphics graphics, MenuItem[] items, int x, int y, int height, int color) {
      this.scrollMax = items.length * this.lineHeight - height;
      if (this.scrollMax < 0) {
         this.scrollMax = 0;
      }

      if (this.gameScene.isKeyDown(scrollDownKeys)) {
         this.scrollOffset += 5;
         if (this.scrollOffset > this.scrollMax) {
            this.scrollOffset = this.scrollMax;
         }
      } else if (this.gameScene.isKeyDown(scrollUpKeys)) {
         this.scrollOffset -= 5;
         if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
         }
      }

      graphics.setClip(0, y, 240, height);
      int lastItem;
      if ((lastItem = this.scrollOffset / this.lineHeight + height / this.lineHeight + 1) >= items.length) {
         lastItem = items.length - 1;
      }

      graphics.setColor(color);

      // Drawing starts at item 0 rather than the first visible row, so rows scrolled above the
      // band are drawn and removed only by the clip.
      for(int item = 0; item <= lastItem; ++item) {
         items[item].draw(graphics, x, y + item * this.lineHeight - this.scrollOffset);
      }

      graphics.setClip(0, 0, 240, 320);
   }

   /**
    * Anchor 20 is Graphics.TOP | Graphics.LEFT; without a shadowSprite the screen is filled black.
    */
   public final void drawCurrentScene(Graphics graphics) {
      if (this.shadowSprite != null) {
         this.shadowSprite.draw(graphics, 0, 0, 20);
      } else {
         fillRect(graphics, 0, null);
      }
   }

   /**
    * Writes the game state into one byte array and stores it under "save" through
    * GameState.saveRecord. The write order is the record's layout: anything that reads it back
    * must read the same fields in the same order, and adding or moving a field changes that
    * layout. writeByte keeps only the low eight bits of its value. Any exception is logged and the
    * save is dropped.
    */
   public static void saveGame() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeByte(GameState.health);
         out.writeByte(GameState.maxHealth);
         out.writeByte(GameState.currentMap);
         out.writeInt(GameState.playTime);

         int index;
         for(index = 0; index < GameState.mapVisited.length; ++index) {
            out.writeBoolean(GameState.mapVisited[index]);
         }

         for(index = 0; index < GameState.itemsFound.length; ++index) {
            out.writeBoolean(GameState.itemsFound[index]);
         }

         GameState.playerRecord.writeState(out);
         out.writeByte(GameState.chapter);
         out.writeByte(GameState.attackSlots);
         out.writeInt(GameState.playerRecord.points);
         out.writeInt(LevelConfig.money);
         out.writeInt(LevelConfig.baseCost);
         out.writeInt(LevelConfig.offset);
         out.writeInt(LevelConfig.percent);
         out.writeInt(LevelConfig.step);
         out.writeInt(LevelConfig.maxLevel);
         out.writeInt(LevelConfig.spawnRate);
         out.writeInt(LevelConfig.waveCount);
         out.writeInt(LevelConfig.limit);

         for(index = 0; index < LevelConfig.flags.length; ++index) {
            out.writeBoolean(LevelConfig.flags[index]);
         }

         GameState.itemMenu.writeState(out);
         ScriptRunner.writeState(out);
         // toByteArray is taken before close; DataOutputStream adds no buffer of its own, so every
         // written byte is already in bytes.
         GameState.saveRecord(false, bytes.toByteArray(), "save");
         out.close();
         bytes.close();
      } catch (Exception e) {
         GameState.log("save data error");
      }

   }

   static {
      // fontHeight is the small system font's height, and the 50 ms frame delay allows at most 20
      // frames a second.
      defaultFont.stringWidth("国");
      fontHeight = (byte)defaultFont.getHeight();
      frameDelayMillis = 50;
      okKeys = new byte[]{5, 17, 14};
      backKeys = new byte[]{18};
      scrollUpKeys = new byte[]{11, 2};
      leftKeys = new byte[]{10, 4};
      rightKeys = new byte[]{12, 6};
      scrollDownKeys = new byte[]{13, 8};
      // Two separate tables built the same way; pressKey and releaseGameKey choose one with
      // mapIndex, and keyPressed and keyReleased always use 0.
      keyCodeMap = new byte[][]{buildKeyMap(), buildKeyMap()};
   }

   /**
    * Maps Canvas KEY_NUM0 to KEY_NUM9 (codes 48 to 57) to indices 0 to 9, KEY_STAR (42) to 15 and
    * KEY_POUND (35) to 16. The negative codes -1 to -7 go to indices 10 to 18, and every other
    * slot stays -1.
    */
   public static byte[] buildKeyMap() {
      byte[] map = newEmptyKeyMap();
      setKeyMapping(48, (byte)0, map);
      setKeyMapping(49, (byte)1, map);
      setKeyMapping(50, (byte)2, map);
      setKeyMapping(51, (byte)3, map);
      setKeyMapping(52, (byte)4, map);
      setKeyMapping(53, (byte)5, map);
      setKeyMapping(54, (byte)6, map);
      setKeyMapping(55, (byte)7, map);
      setKeyMapping(56, (byte)8, map);
      setKeyMapping(57, (byte)9, map);
      setKeyMapping(42, (byte)15, map);
      setKeyMapping(35, (byte)16, map);
      setKeyMapping(-6, (byte)17, map);
      setKeyMapping(-7, (byte)18, map);
      setKeyMapping(-5, (byte)14, map);
      setKeyMapping(-1, (byte)11, map);
      setKeyMapping(-2, (byte)13, map);
      setKeyMapping(-3, (byte)10, map);
      setKeyMapping(-4, (byte)12, map);
      return map;
   }

   /**
    * 127 slots, 0 to 126, each set to -1, meaning no game key.
    */
   public static byte[] newEmptyKeyMap() {
      byte[] map = new byte[127];

      for(byte index = 0; index < map.length; ++index) {
         map[index] = -1;
      }

      return map;
   }

   /**
    * Stores by absolute value, so a positive code and its negation share one slot; -5, for
    * example, lands in slot 5.
    */
   public static void setKeyMapping(int keyCode, byte gameKey, byte[] map) {
      map[GameState.abs(keyCode)] = gameKey;
   }

}
