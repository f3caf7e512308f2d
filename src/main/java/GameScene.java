/*
 * Runs the playing scene of a one-on-one fighting game on a 240 by 320 screen: render is called
 * each frame and paints whichever state is active, from the pause prompt and fade to the menus,
 * cutscenes, round intro and result screens. In play, paintGame runs the round clock, updates the
 * player from keys and the opponent through EnemyBehavior, steps projectiles and sprites, scrolls
 * the camera, then paints layers, tiles, fighters and HUD. Most shared state is static GameState
 * fields, with positions in fixed point that are read as pixels with >> 7. loadState must run
 * first, because the paint methods use its images unchecked; releaseResources(0) drops them again.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class GameScene extends SceneBase {

  /**
   * Row highlighted in the pause menu, from 0 to gameMenuEntries.length - 1, wrapping round in
   * paintMenu. Row 1 is the volume row that left and right adjust, and paintHelp sets 2 so that
   * leaving help lands back on the help row.
   */
  public int menuSelection = 0;

  /**
   * Background layer table, one row of seven ints per layer: [0] horizontal offset (fixed point
   * after loadBackgrounds, read back with >> 7), [1] y in pixels, [2] speed, [3] repeat width in
   * pixels, [4] scroll mode, [5] vertical parallax flag, [6] vertical factor. Row i is drawn with
   * backgroundImages[i].
   */
  public int[][] mapLayers = null;

  /**
   * Foreground layer table with the same seven-int layout as mapLayers, drawn from objectImages by
   * paintMap(true) over the fighters; paintMap and releaseResources both accept it being null.
   */
  public int[][] mapObjects = null;

  /**
   * Vertical parallax shift of the layer being painted: paintMap sets it just before paintLayer
   * draws the same row, so a value only holds for that one layer.
   */
  public int scrollOffset = 0;

  /**
   * Background images indexed like mapLayers rows; paintBackdrop also draws entries 1 to 3
   * directly at fixed world positions. releaseResources(0) puts a fresh 20-entry array in place.
   */
  public Sprite[] backgroundImages = new Sprite[20];

  public Sprite[] objectImages = new Sprite[20];

  private Sprite selectImage = null;

  private Sprite menuWordImage = null;

  /**
   * 0 while the pause menu takes input, 1 while the quit confirmation covers the screen.
   */
  private int menuState = 0;

  /**
   * Camera target position in fixed point, saved at the start of each playing frame and by
   * centerCamera; scrollCamera subtracts it from the moved position to get this frame's movement.
   */
  public static int lastTargetX;

  public static int lastTargetY;

  /**
   * Frames the frame flash has been shown; tickAnimation turns showFrameFlash off once this passes
   * 16, so the flash lasts 17 frames.
   */
  public byte animationTick = 0;

  /**
   * Step 0 to 4 of the five-frame flash that paintActor draws over a fighter.
   */
  public int animFrame = 0;

  /**
   * Images by tile id, filled lazily by loadMap with one file per id; the same ids, kept in column
   * 4, index bullets, effectList and tileEffects rows. Id 0 has no image and paintTileMap skips
   * it.
   */
  public Sprite[] tileImages = new Sprite[120];

  private Sprite firstAttackImage = null;

  private Sprite healthBarImage = null;

  private Sprite healthBarBack = null;

  private Sprite[] clockImages = null;

  private Sprite winIcon = null;

  private Sprite dangerWordImage = null;

  private Sprite upFrameImage = null;

  private Sprite downFrameImage = null;

  private Sprite downFrameWordImage = null;

  private Sprite[] scoreDigitImages = null;

  private Sprite faceImage = null;

  /**
   * Trailing health values for the two bars: startRound sets them to full health and paintStatus
   * lowers them one per frame towards the real health, which draws the recent-damage strip.
   */
  private int playerHpDisplay = 0;

  private int enemyHpDisplay = 0;

  /**
   * Walk loop steps chosen by startWalk and used by tickActor.
   */
  public static byte[] walkLoop = new byte[] { 0, 1 };

  /**
   * Opening step of the cutscene dialog frame: 0 to 3 while it grows, 4 or more once it is open;
   * set back to 0 when the cutscene closes.
   */
  public int transitionFrame = 0;

  /**
   * Frames counted towards one tick of the round clock; every 20th frame takes one off roundTimer.
   */
  private int secondTimer = 0;

  /**
   * Frames in a row that updateRound found both fighters settled after the round ended; the result
   * is decided when it reaches 15.
   */
  private int winCounter = 0;

  /**
   * Frames since the round ended; after more than 16 of them updateRound sets the frame delay back
   * to 50 ms.
   */
  private int slowdownTicks = 0;

  /**
   * Set when a result or intro state starts; the first endRound call after that only counts the
   * round and clears it, and the next call acts on the result.
   */
  private boolean introPending = false;

  private Sprite infoWordImage = null;

  /**
   * Frame counter inside the current result or round-intro state; it times the banners and the
   * call to endRound.
   */
  private int stateFrame = 0;

  /**
   * Set by endRound; the result screens then stop drawing the fighters and paint black, or the
   * continue menu after a lost match.
   */
  private boolean resultHandled = false;

  /**
   * Highlighted row of the continue menu in paintLose: 0 continues the match, 1 goes back to
   * menuScreen.
   */
  private int selectedItem = 0;

  public GameScene(GameCanvas paramGameCanvas) {
    super(paramGameCanvas);
  }

  /**
   * Any key clears the pause and restarts the music if it is on. cutsceneRequested is cleared
   * before changing state, so the cutscene opens once.
   */
  public final void render(Graphics paramGraphics) {
    // While waiting for a key nothing updates: the frozen scene is darkened by five passes of
    // sixteen 60 by 80 overlay tiles that together cover the whole 240 by 320 screen, and the
    // continue prompt is centred over it.
    if (GameState.waitingForKey) {
      paintBackground(paramGraphics);
      for (int i = 0; i < 5; i++) {
        for (int j = 0; j < 4; j++) {
          for (int k = 0; k < 4; k++) {
            super.canvas.blackOverlayImage.draw(paramGraphics, j * 60, k * 80, 20);
          }
        }
      }
      paramGraphics.setColor(16777215);
      GameState.drawText(paramGraphics, "按任意键继续", 120, 160, 17, 16777215, 144872);
      // keysSnapshot is non-zero when any key arrived this frame; the pause is lifted here and
      // play resumes on the next frame.
      if (super.canvas.keysSnapshot != 0) {
        GameState.waitingForKey = false;
        if (GameState.musicOn)
          GameState.music.play(true);
      }
      return;
    }
    if (GameState.cutsceneRequested) {
      GameState.cutsceneRequested = false;
      setState((byte) 8);
      return;
    }
    // A running fade replaces the whole frame, so neither the state painters nor the scripts run
    // until paintTransition clears transitionActive.
    if (GameState.transitionActive) {
      paintTransition(paramGraphics);
      return;
    }
    // Each state paints and also does its own updates and key handling inside its paint method;
    // states not listed draw nothing.
    switch (super.state) {
    case 0:
      paintMenu(paramGraphics);
      break;
    case 1:
      paintGame(paramGraphics);
      break;
    case 2:
      paintHelp(paramGraphics);
      break;
    case 8:
      paintCutscene(paramGraphics);
      break;
    case 16:
      paintSaveScreen(paramGraphics);
      break;
    case 17:
      paintWin(paramGraphics);
      break;
    case 18:
      paintLose(paramGraphics);
      break;
    case 19:
      paintDraw(paramGraphics);
      break;
    case 20:
      paintRoundIntro(paramGraphics);
      break;
    // State 21 keeps floating sprites moving under the transition screen; once it finishes the
    // scene is set again with state 1 and code 15, the code releaseResources answers by resetting
    // transitionScreen.
    case 21:
      GameState.transitionScreen.draw(paramGraphics);
      updateObjects();
      paintSprites(paramGraphics);
      if (GameState.transitionScreen.finished)
        super.canvas.setScene(this, (byte) 1, (byte) 15);
      break;
    }
    // Pending scripts run after the state has painted, in every state that reaches the switch.
    if (GameState.scriptPending)
      GameState.scriptRunner.runScript();
  }

  /**
   * Draws the world behind the item menu, or the transition screen while that still runs, and
   * hands control back when the menu reports finished: to play state 1 if the transition is done,
   * otherwise to state 21 to let it end. Unlike paintBackground it adds icons and both item layers
   * and shows only the status part of the HUD.
   */
  private void paintSaveScreen(Graphics paramGraphics) {
    if (GameState.transitionScreen.finished) {
      paintBackdrop(paramGraphics);
      paintTileMap(paramGraphics);
      paintEffects(paramGraphics);
      paintSpecialItems(paramGraphics);
      paintActorPair(paramGraphics);
      paintItems(paramGraphics);
      paintProjectiles(paramGraphics);
      paintBullets(paramGraphics);
      paintStatus(paramGraphics);
    } else {
      GameState.transitionScreen.drawAlt(paramGraphics);
    }
    GameState.itemMenu.draw(paramGraphics);
    if (GameState.itemMenu.finished)
      if (GameState.transitionScreen.finished) {
        setState((byte) 1);
      } else {
        setState((byte) 21);
      }
  }

  /**
   * Draws the pause menu over the still world and handles its keys. Rows sit 40 px apart from y
   * 88, each label being a 13 px strip of menuWordImage chosen by row, with the volume bar drawn
   * on row 1. While menuState is 1 a black screen with the quit question and two soft-key labels
   * covers everything.
   */
  private void paintMenu(Graphics paramGraphics) {
    paintBackground(paramGraphics);
    GameState.drawPanel(paramGraphics, 32, 58, 176, 204);
    int i;
    for (i = 0; i < 4; i++) {
      this.selectImage.draw(paramGraphics, 52, 88 + i * 40, 20);
      this.menuWordImage.drawRegion(paramGraphics, 74, 88 + i * 40 + 8, 0, i * 13, 91, 13, 0);
    }
    GameState.drawVolumeBar(paramGraphics, GameState.volume, 119, 135);
    paramGraphics.setColor(16777215);
    // i is the top of the highlighted row: for row 2 it is 168, so the box lines run at y 169 and
    // 195, and the four corners are one 4 by 4 cursor region drawn with four different transforms.
    i = 88 + this.menuSelection * 40;
    paramGraphics.drawLine(57, i + 1, 183, i + 1);
    paramGraphics.drawLine(57, i + 29 - 2, 183, i + 29 - 2);
    paramGraphics.drawLine(53, i + 5, 53, i + 29 - 5);
    paramGraphics.drawLine(186, i + 5, 186, i + 29 - 5);
    GameState.cursorImage.drawRegion(paramGraphics, 53, i + 1, 0, 1, 4, 4, 0);
    GameState.cursorImage.drawRegion(paramGraphics, 183, i + 1, 0, 1, 4, 4, 5);
    GameState.cursorImage.drawRegion(paramGraphics, 183, i + 29 - 5, 0, 1, 4, 4, 3);
    GameState.cursorImage.drawRegion(paramGraphics, 53, i + 29 - 5, 0, 1, 4, 4, 6);
    switch (this.menuState) {
    case 1:
      paramGraphics.setColor(0);
      paramGraphics.fillRect(0, 0, 240, 320);
      GameState.drawText(paramGraphics, "是否退出游戏，返回主菜单.", 120, 160, 17, 16777215, 144872);
      GameState.drawText(paramGraphics, GameState.getText(13), 2, 315, 36, 16777215, 825635);
      GameState.drawText(paramGraphics, GameState.getText(12), 238, 315, 40, 16777215, 825635);
      break;
    }
    switch (this.menuState) {
    case 0:
      // OK on row 0 resumes play (state 21 if the transition has not finished), row 1 is only
      // changed with left and right, row 2 opens help and row 3 asks before quitting.
      if (isPressed(GameCanvas.okKeys)) {
        switch (this.menuSelection) {
        case 0:
          if (GameState.transitionScreen.finished) {
            setState((byte) 1);
          } else {
            setState((byte) 21);
          }
          return;
        case 1:
          return;
        case 2:
          setState((byte) 2);
          return;
        case 3:
          this.menuState = 1;
          break;
        }
        return;
      }
      // Back resumes in the same way as OK on row 0.
      if (isPressed(GameCanvas.backKeys)) {
        if (GameState.transitionScreen.finished) {
          setState((byte) 1);
        } else {
          setState((byte) 21);
        }
        return;
      }
      // Up and down wrap round the entry count, so up from row 0 selects the last row.
      if (isPressed(GameCanvas.scrollUpKeys)) {
        this.menuSelection--;
        if (this.menuSelection < 0) {
          this.menuSelection = super.canvas.gameMenuEntries.length - 1;
        }
      } else if (isPressed(GameCanvas.scrollDownKeys)) {
        this.menuSelection++;
        if (this.menuSelection >= super.canvas.gameMenuEntries.length) {
          this.menuSelection = 0;
        }
      } else if (isPressed(GameCanvas.leftKeys)) {
        if (this.menuSelection == 1) {
          // Left lowers the level one step and sets the player volume to ten times it; only a
          // press made at level 0 stops the music, so from level 1 the first press sets volume 0
          // and the second stops playback and clears musicOn.
          if (GameState.volume > 0) {
            GameState.volume--;
            GameState.music.setVolume(GameState.volume * 10);
          } else if (GameState.volume == 0) {
            GameState.music.stop();
            GameState.musicOn = false;
          }
        }
      } else if (isPressed(GameCanvas.rightKeys) && 
        this.menuSelection == 1) {
        // Right raises the level up to volumeSteps, and if the music was off and the level is now
        // above 0 it starts again and musicOn is set.
        if (GameState.volume < GameState.volumeSteps) {
          GameState.volume++;
          GameState.music.setVolume(GameState.volume * 10);
        }
        if (GameState.volume > 0 && !GameState.musicOn) {
          GameState.music.play(true);
          GameState.musicOn = true;
          return;
        }
      }
      break;
    case 1:
      // In the quit confirmation key code 17 goes back to the menu; code 18 switches to menuScreen
      // with its first item selected and leaves menuState at 0 for the next visit.
      if (isPressed((byte) 17)) {
        this.menuState = 0;
      } else if (isPressed((byte) 18)) {
        super.canvas.setScene(super.canvas.menuScreen, (byte) 1, (byte) -1);
        super.canvas.menuScreen.selectedItem = 0;
        this.menuState = 0;
      }
      break;
    }
  }

  /**
   * Shows the scrolling help text inside the menu panel; OK or back returns to the pause menu.
   * setState(0) resets menuSelection to 0, so the help row must be selected after that call.
   */
  private void paintHelp(Graphics paramGraphics) {
    paintBackground(paramGraphics);
    paramGraphics.setClip(0, 0, 240, 320);
    GameState.drawPanel(paramGraphics, 32, 58, 176, 204);
    super.canvas.drawScrollingItems(paramGraphics, super.canvas.menuItems, 55, 70, 181, 16777215);
    paramGraphics.setClip(0, 0, 240, 320);
    if (isKeyDown(GameCanvas.okKeys) || isKeyDown(GameCanvas.backKeys)) {
      setState((byte) 0);
      this.menuSelection = 2;
    }
  }

  /**
   * One playing frame: round clock and result check, per-frame resets, early exits for the level
   * finish, a fighter's flash and the scene keys, then both fighters, the world, the camera and
   * the painting.
   */
  private void paintGame(Graphics paramGraphics) {
    updateRound();
    // The target's position is saved before anything moves, so scrollCamera can measure this
    // frame's movement.
    lastTargetX = GameState.cameraTarget.posX;
    lastTargetY = GameState.cameraTarget.posY;
    // Hit flags and scroll flags last one frame; scrollCamera sets the scroll flags again when it
    // moves the view, and paintMap reads them to move the layers.
    GameState.hitFlagA = 0;
    GameState.hitFlagB = 0;
    GameState.scrolledLeft = false;
    GameState.scrolledRight = false;
    if (GameState.hitEffectTicks > 0)
      GameState.hitEffectTicks--;
    if (GameState.resetTicks > 0)
      GameState.resetTicks--;
    // While finishing, paintFinish draws and drives the exit animation and nothing else updates.
    if (GameState.finishing) {
      paintFinish(paramGraphics);
      return;
    }
    // While a fighter's flash plays the frame is only that flash: no input, AI or movement for its
    // five frames.
    if (GameState.character.finishedAnim) {
      paintActor(paramGraphics, GameState.character);
      return;
    }
    if (GameState.enemy != null && GameState.enemy.finishedAnim) {
      paintActor(paramGraphics, GameState.enemy);
      return;
    }
    // A scene key ends the frame before any update or painting here.
    if (handleGameKeys())
      return;
    updateEffects();
    // stateCode is the hit stop that hits and blocks set (GameState.applyHit, tryBlockHit).
    // While stateCode is above zero, the fighter skips its update and only counts down. The
    // opponent AI steps before the player's input is read.
    if (GameState.character.stateCode == 0) {
      EnemyBehavior.faceEachOther(GameState.character, GameState.enemy);
      if (updateCharacter())
        return;
    } else {
      GameState.character.stateCode--;
    }
    if (GameState.enemy != null)
      if (GameState.enemy.stateCode == 0) {
        if (updateEnemyCharacter())
          return;
      } else {
        GameState.enemy.stateCode--;
      }
    // World updates run after both fighters so projectiles, sprites, shake and combos see this
    // frame's actions, and the camera scrolls last, using the target's final position.
    updateProjectiles();
    updateObjects();
    updateHitFrames();
    updateHitCombo();
    scrollCamera();
    paintBackdrop(paramGraphics);
    paintTileMap(paramGraphics);
    paintActorPair(paramGraphics);
    paintProjectiles(paramGraphics);
    paintBullets(paramGraphics);
    paintHud(paramGraphics);
    paintSprites(paramGraphics);
    // The frame flash ends by itself after 17 frames.
    if (GameState.showFrameFlash)
      tickAnimation();
    // helpId -1 means no help box.
    if (GameState.helpId >= 0)
      GameState.drawHelp(paramGraphics);
  }

  /**
   * Ticks each countdown and empties its slot once it reports state 2; a countdown is not ticked
   * again after reaching that state.
   */
  private static void updateEffects() {
    for (int i = 0; i < GameState.countdowns.length; i++) {
      if (GameState.countdowns[i] != null)
        if (GameState.countdowns[i].state != 2) {
          GameState.countdowns[i].tick();
        } else {
          GameState.countdowns[i] = null;
        }
    }
  }

  /**
   * Draws the world darkened by fadeStep overlay passes and moves fadeStep one step per frame.
   * With fadeIn set it climbs, and the frame that reaches 10 resets it to 0 and ends the fade, so
   * at most nine passes are drawn: from 0 the frames show 0, 1, ... 9 passes. Without fadeIn it
   * counts down and ends at 0.
   */
  private void paintTransition(Graphics paramGraphics) {
    paintBackground(paramGraphics);
    for (int i = 0; i < GameState.fadeStep; i++) {
      for (int j = 0; j < 4; j++) {
        for (int k = 0; k < 4; k++)
          super.canvas.blackOverlayImage.draw(paramGraphics, j * 60, k * 80, 20);
      }
    }
    if (GameState.fadeIn) {
      GameState.fadeStep++;
      if (GameState.fadeStep >= 10) {
        GameState.fadeStep = 0;
        GameState.transitionActive = false;
        return;
      }
    } else {
      GameState.fadeStep--;
      if (GameState.fadeStep <= 0) {
        GameState.fadeStep = 0;
        GameState.transitionActive = false;
      }
    }
  }

  /**
   * Paints the world and HUD without updating anything; pause, menu, flash and result screens draw
   * over it.
   */
  private void paintBackground(Graphics paramGraphics) {
    paintBackdrop(paramGraphics);
    paintTileMap(paramGraphics);
    paintActorPair(paramGraphics);
    paintProjectiles(paramGraphics);
    paintBullets(paramGraphics);
    paintHud(paramGraphics);
    paintSprites(paramGraphics);
  }

  /**
   * The byte counter runs 1 to 17 and then resets with the flash turned off.
   */
  private void tickAnimation() {
    this.animationTick++;
    if (this.animationTick > 16) {
      this.animationTick = 0;
      GameState.showFrameFlash = false;
    }
  }

  private void openCutscene() {
    // The script file is the cutscene name with .txt added; paintCutscene reads the same name
    // again to pick the reward and the next scene.
    super.canvas.cutscene = new Cutscene(GameState.cutsceneName + ".txt", 2, false, null, false, false);
  }

  /**
   * Draws one frame of the flash 5 px right of and 12 px above the actor's screen point: frame 0
   * uses image 0, frames 1 and 2 image 1, frames 3 and 4 image 2. After frame 4 the counter wraps
   * and finishedAnim is cleared, so paintGame resumes updates on the next frame.
   */
  private void paintActor(Graphics paramGraphics, GameActor paramGameActor) {
    paintBackground(paramGraphics);
    int i = paramGameActor.getScreenX() + 5;
    int j = paramGameActor.getScreenY() - 12;
    switch (this.animFrame) {
    case 0:
      super.canvas.flashFrameImages[0].draw(paramGraphics, i, j, 3);
      break;
    case 1:
    case 2:
      super.canvas.flashFrameImages[1].draw(paramGraphics, i, j, 3);
      break;
    case 3:
    case 4:
      super.canvas.flashFrameImages[2].draw(paramGraphics, i, j, 3);
      break;
    }
    this.animFrame++;
    if (this.animFrame > 4) {
      this.animFrame = 0;
      paramGameActor.finishedAnim = false;
    }
  }

  /**
   * A player combo stays counted only while the enemy remains in hit action 4, 5, 6 or 8; as soon
   * as it leaves them the count and its display timer return to 0. The second check does the same
   * for the enemy's combo against the player.
   */
  private static void updateHitCombo() {
    if (GameState.comboP1 > 0 && GameState.enemy.action != 5 && GameState.enemy.action != 8 && GameState.enemy.action != 4 && GameState.enemy.action != 6) {
      GameState.comboP1 = 0;
      GameState.comboTimerP1 = 0;
    }
    if (GameState.enemy != null && 
      GameState.comboP2 > 0 && GameState.character.action != 5 && GameState.character.action != 8 && GameState.character.action != 4 && GameState.character.action != 6) {
      GameState.comboP2 = 0;
      GameState.comboTimerP2 = 0;
    }
  }

  /**
   * Turns the hitFrames countdown into a screen shake: bobOffset is added to the y of everything
   * drawn, and is 10, 6, 3 and 2 on counts 8, 6, 4 and 2 and 0 on the others. From 8 the frames
   * give 10, 0, 6, 0, 3, 0, 2, 0; count 4 also clears frozen.
   */
  private static void updateHitFrames() {
    if (GameState.hitFrames > 0) {
      switch (GameState.hitFrames) {
      case 2:
        GameState.bobOffset = 2;
        break;
      case 4:
        GameState.bobOffset = 3;
        GameState.frozen = false;
        break;
      case 6:
        GameState.bobOffset = 6;
        break;
      case 8:
        GameState.bobOffset = 10;
        break;
      default:
        GameState.bobOffset = 0;
        break;
      }
      GameState.hitFrames--;
    }
  }

  /**
   * Draws the black top band, then the foreground layers, then bullets. The band is screenTop plus
   * bobOffset tall, so it grows with the shake. Each bullet row holds x, y, width and height in
   * world pixels and a tile id, and is drawn only when isOnScreen accepts it.
   */
  private void paintBullets(Graphics paramGraphics) {
    if (GameState.screenTop > 0) {
      paramGraphics.setColor(0);
      paramGraphics.fillRect(0, 0, 240, GameState.screenTop + GameState.bobOffset);
    }
    paintMap(paramGraphics, true);
    if (GameState.bulletCount > 0) {
      for (int i = 0; i < GameState.bulletCount; i++) {
        int j = GameState.bullets[i][0];
        int k = GameState.bullets[i][1];
        if (GameState.isOnScreen(j, k, GameState.bullets[i][2], GameState.bullets[i][3]))
          tileImages[GameState.bullets[i][4]].draw(paramGraphics, j - GameState.viewX, k - GameState.viewY + GameState.bobOffset + GameState.screenTop, 20);
      }
    }
  }

  /**
   * Draws each non-null icon that isInViewport accepts, letting the icon place itself.
   */
  private static void paintEffects(Graphics paramGraphics) {
    for (int i = 0; i < GameState.icons.length; i++) {
      if (GameState.icons[i] != null && GameState.isInViewport(GameState.icons[i]))
        switch (GameState.icons[i].kind) {
        case -1:
          GameState.icons[i].draw(paramGraphics);
          break;
        default:
          GameState.icons[i].draw(paramGraphics);
          break;
        }
    }
  }

  /**
   * Draws floating sprites by kind: image kinds use a shared canvas image at the sprite's screen
   * point or let the sprite draw from an image set, text kinds draw its label. Kinds 4, 5, 6 and
   * 11 use their fixed-point position shifted to pixels directly as a screen point, adding shake
   * and top band but no view offset; kinds 8, 9 and 13 go through getScreenX and getScreenY. Other
   * kinds draw nothing.
   */
  private void paintSprites(Graphics paramGraphics) {
    for (int i = 0; i < GameState.sprites.length; i++) {
      if (GameState.sprites[i] != null)
        switch (GameState.sprites[i].kind) {
        case 12:
          super.canvas.cursorSprite.draw(paramGraphics, GameState.sprites[i].getScreenX(), GameState.sprites[i].getScreenY(), 3);
          break;
        case 7:
          super.canvas.unusedImage.draw(paramGraphics, GameState.sprites[i].getScreenX(), GameState.sprites[i].getScreenY(), 3);
          break;
        case 4:
          GameState.drawText(paramGraphics, GameState.sprites[i].label, GameState.sprites[i].posX >> 7, (GameState.sprites[i].posY >> 7) + GameState.bobOffset + GameState.screenTop, 20, 16777215, 16711680);
          break;
        case 6:
          GameState.drawText(paramGraphics, GameState.sprites[i].label, GameState.sprites[i].posX >> 7, (GameState.sprites[i].posY >> 7) + GameState.bobOffset + GameState.screenTop, 20, 16777215, 144872);
          break;
        case 14:
          super.canvas.comboHitImage.draw(paramGraphics, GameState.sprites[i].posX >> 7, GameState.sprites[i].posY >> 7, 20);
          break;
        case 0:
          GameState.sprites[i].draw(paramGraphics, super.canvas.buttonImages);
          break;
        case 5:
        case 11:
          GameState.drawText(paramGraphics, GameState.sprites[i].label, GameState.sprites[i].posX >> 7, (GameState.sprites[i].posY >> 7) + GameState.bobOffset + GameState.screenTop, 17, 16777215, 144872);
          break;
        case 9:
          GameState.drawText(paramGraphics, GameState.sprites[i].label, GameState.sprites[i].getScreenX(), GameState.sprites[i].getScreenY(), 17, 16777215, 144872);
          break;
        case 8:
        case 13:
          GameState.drawText(paramGraphics, GameState.sprites[i].label, GameState.sprites[i].getScreenX(), GameState.sprites[i].getScreenY(), 17, 16777215, 144872);
          break;
        case 3:
          super.canvas.menuSprite.draw(paramGraphics, GameState.sprites[i].getScreenX(), GameState.sprites[i].getScreenY(), 3);
          break;
        case 10:
          GameState.sprites[i].draw(paramGraphics, null);
          break;
        case 1:
          GameState.sprites[i].draw(paramGraphics, super.canvas.itemImages);
          break;
        case 2:
          GameState.sprites[i].draw(paramGraphics, super.canvas.effectImages);
          break;
        }
    }
  }

  /**
   * Updates every sprite and removes those that reach state 2; kinds 4 and 6 also free their entry
   * in slotUsed. The scan stops once it has counted spriteCount live sprites, which relies on
   * spriteCount matching the non-null entries; each removal lowers the count before the check, so
   * the scan still ends at the last live one.
   */
  private static boolean updateObjects() {
    int i = 0;
    for (byte b = 0; b < GameState.sprites.length; b++) {
      if (GameState.sprites[b] != null) {
        GameState.sprites[b].update();
        if (GameState.sprites[b].state == 2) {
          if (GameState.sprites[b].kind == 6 || GameState.sprites[b].kind == 4)
            GameState.slotUsed[GameState.sprites[b].slot] = false;
          GameState.sprites[b] = null;
          GameState.spriteCount--;
        } else {
          i++;
        }
      }
      if (i >= GameState.spriteCount)
        break;
    }
    return false;
  }

  /**
   * Fills the sky colour below the top band, draws the back layers, then fixed scenery chosen by
   * level 10 or by the level's theme in assignments[levelIndex][1]. Scenery is placed at its world
   * position minus the view: world x 24 lands at screen x 0 when viewX is at its lowest value, 24.
   */
  private void paintBackdrop(Graphics paramGraphics) {
    paramGraphics.setColor(1445408);
    paramGraphics.fillRect(0, GameState.bobOffset + GameState.screenTop, 240, 320);
    paintMap(paramGraphics, false);
    if (GameState.levelIndex == 10) {
      this.backgroundImages[1].draw(paramGraphics, -GameState.viewX + 24, -GameState.viewY + 356 + GameState.bobOffset + GameState.screenTop, 20);
      return;
    }
    switch (GameState.assignments[GameState.levelIndex][1]) {
    case 0:
      this.backgroundImages[2].draw(paramGraphics, -GameState.viewX + 24, -GameState.viewY + 273 + GameState.bobOffset + GameState.screenTop, 20);
      this.backgroundImages[3].draw(paramGraphics, -GameState.viewX + 24, -GameState.viewY + 170 + GameState.bobOffset + GameState.screenTop, 20);
      return;
    case 1:
      this.backgroundImages[2].draw(paramGraphics, -GameState.viewX + 24, -GameState.viewY + 233 + GameState.bobOffset + GameState.screenTop, 20);
      this.backgroundImages[3].draw(paramGraphics, -GameState.viewX + 24, -GameState.viewY + 400 + GameState.bobOffset + GameState.screenTop, 20);
      return;
    case 2:
      this.backgroundImages[1].draw(paramGraphics, -GameState.viewX + 24, -GameState.viewY + 419 + GameState.bobOffset + GameState.screenTop, 20);
      break;
    case 3:
      this.backgroundImages[1].draw(paramGraphics, -GameState.viewX + 24, -GameState.viewY + 288 + GameState.bobOffset + GameState.screenTop, 20);
      return;
    case 4:
      this.backgroundImages[1].draw(paramGraphics, -GameState.viewX + 24, -GameState.viewY + 356 + GameState.bobOffset + GameState.screenTop, 20);
      return;
    }
  }

  /**
   * Draw order decides who appears in front: while the player is in action 5 to 8 the player is
   * drawn first and the enemy over it; in every other action the player is drawn last, on top.
   */
  private void paintActorPair(Graphics paramGraphics) {
    switch (GameState.character.action) {
    case 5:
    case 6:
    case 7:
    case 8:
      paintHero(paramGraphics);
      paintEnemy(paramGraphics);
      return;
    }
    paintEnemy(paramGraphics);
    paintHero(paramGraphics);
  }

  /**
   * Renders the player and, while showFlash is set, its hurt effect on top.
   */
  private void paintHero(Graphics paramGraphics) {
    GameState.character.render(paramGraphics);
    if (GameState.character.showFlash)
      GameState.character.drawHurtEffect(paramGraphics);
  }

  private void paintEnemy(Graphics paramGraphics) {
    if (GameState.enemy == null)
      return;
    GameState.enemy.render(paramGraphics);
    if (GameState.enemy.showFlash)
      GameState.enemy.drawHurtEffect(paramGraphics);
  }

  /**
   * Draws the current message for its 16 frames, switching colour every frame. Codes 52 and 53
   * blink at a fixed spot, 54 draws nothing, and the rest rise from the bottom: drawString with
   * BOTTOM|HCENTER (33) at y 320 - messageTicks - 30, so tick 1 draws at 289 and tick 16 at 274,
   * after which the message is hidden and the counter reset.
   */
  private static void paintDamageText(Graphics paramGraphics) {
    GameState.messageTicks++;
    if (GameState.messageTicks % 2 == 0) {
      paramGraphics.setColor(250, 70, 70);
    } else {
      paramGraphics.setColor(250, 255, 255);
    }
    String str = null;
    switch (GameState.messageCode) {
    case 56:
      // Code 56 says there is not enough energy and is the refusal tryAttack posts; 57 says the
      // skill is cooling down; 50 shows an experience gain of pendingBonus.
      str = "能量不足";
      break;
    case 57:
      str = "技能正在冷却中";
      break;
    case 50:
      str = "经验 +" + GameState.pendingBonus + "";
      break;
    }
    if (GameState.messageCode == 52 || GameState.messageCode == 53) {
      if (GameState.messageTicks % 2 == 0)
        GameState.drawText(paramGraphics, str, 65, 48, 20, 16777215, 144872);
    } else if (GameState.messageCode != 54) {
      paramGraphics.drawString(str, 120, 320 - GameState.messageTicks - 30, 33);
    }
    if (GameState.messageTicks > 15) {
      GameState.showMessage = false;
      GameState.messageTicks = 0;
    }
  }

  /**
   * Draws actors in drawOrder for the first visibleCount positions; visibleIndices turns each
   * position into an actor index, with -1 for an empty position.
   */
  private void paintItems(Graphics paramGraphics) {
    for (int i = 0; i < GameState.visibleCount; i++) {
      if (GameState.visibleIndices[GameState.drawOrder[i]] != -1)
        paintSlot(paramGraphics, GameState.visibleIndices[GameState.drawOrder[i]]);
    }
  }

  /**
   * Shows the banner once the player's action 22 has run more than two frames past column 2 of its
   * frame data, then draws the tail-order actors the way paintItems draws the main ones.
   */
  private void paintSpecialItems(Graphics paramGraphics) {
    if (GameState.character.action == 22 && 
      GameState.character.tick > GameState.character.frameData[GameState.character.ownerType][2] + 2)
      GameState.bannerImage.draw(paramGraphics, 120, 160);
    for (int i = 0; i < GameState.pendingCount; i++) {
      if (GameState.visibleIndices[GameState.tailOrder[i]] != -1)
        paintSlot(paramGraphics, GameState.visibleIndices[GameState.tailOrder[i]]);
    }
  }

  /**
   * Renders one actor by index; action -1 gets no hurt effect, other actions add it while
   * showFlash is set, except for traps other than kind 38.
   */
  private void paintSlot(Graphics paramGraphics, int paramInt) {
    if (GameState.actors[paramInt] == null)
      return;
    switch (GameState.actors[paramInt].action) {
    default:
      GameState.actors[paramInt].render(paramGraphics);
      if (GameState.actors[paramInt].showFlash && (
        !GameState.isTrap(GameState.actors[paramInt]) || GameState.actors[paramInt].kind == 38))
        GameState.actors[paramInt].drawHurtEffect(paramGraphics);
      break;
    case -1:
      GameState.actors[paramInt].render(paramGraphics);
      break;
    }
  }

  /**
   * Draws projectiles through two slot lists into the shared projectiles array, -1 marking an
   * empty slot. Each loop counts what it drew and stops at countA or countB, so slots after the
   * last live one are not scanned.
   */
  private static void paintProjectiles(Graphics paramGraphics) {
    int i = 0;
    if (GameState.countA > 0)
      for (int j = 0; j < GameState.projectileSlotsA.length; j++) {
        Projectile projectile = null;
        if (GameState.projectileSlotsA[j] != -1)
          projectile = GameState.projectiles[GameState.projectileSlotsA[j]];
        if (projectile != null) {
          projectile.render(paramGraphics);
          i++;
        }
        if (i >= GameState.countA)
          break;
      }
    if (GameState.countB > 0) {
      int k = 0;
      for (int j = 0; j < GameState.projectileSlotsB.length; j++) {
        Projectile projectile = null;
        if (GameState.projectileSlotsB[j] != -1)
          projectile = GameState.projectiles[GameState.projectileSlotsB[j]];
        if (projectile != null) {
          projectile.render(paramGraphics);
          k++;
        }
        if (k >= GameState.countB)
          return;
      }
    }
  }

  /**
   * Handles the two scene keys while playing and returns true when one was used, which ends the
   * frame. Code 18 leaves level 10 for mainScene with the key map rebuilt and its script stopped,
   * and on other levels opens the pause menu. Code 17 pauses outside level 10 by setting
   * waitingForKey and stopping the music; in level 10 it is taken without effect unless a pause is
   * already set.
   */
  private boolean handleGameKeys() {
    if (super.canvas.keysSnapshot == 0)
      return false;
    boolean bool = false;
    if (isPressed((byte) 18)) {
      if (GameState.levelIndex == 10) {
        GameState.levelIndex = 0;
        GameState.scriptPending = false;
        GameCanvas.keyCodeMap[0] = GameCanvas.buildKeyMap();
        super.canvas.setScene(super.canvas.mainScene, (byte) 6, (byte) 0);
      } else {
        setState((byte) 0);
      }
      bool = true;
    } else if (isPressed((byte) 17)) {
      if (GameState.levelIndex != 10)
        GameState.waitingForKey = true;
      if (GameState.waitingForKey)
        GameState.music.stop();
      bool = true;
    }
    return bool;
  }

  /**
   * Pauses when the canvas hides the scene while it is current, so play resumes only after a key
   * press in render.
   */
  public final void hide() {
    if (super.canvas.currentScene == super.canvas.gameScene) {
      GameState.waitingForKey = true;
      if (GameState.music != null)
        GameState.music.stop();
    }
  }

  /**
   * Prepares the scene for a mode: 21 loads the town music only; 1 and 20 load the map and the
   * fighters' sheets, pick the battle music on level 0 or 10 and reset the world. In every mode
   * the match is reset and the HUD and menu images are loaded, which the paint methods draw
   * without null checks; the face image is skipped on level 10, where paintStatus does not draw
   * it.
   */
  public final void loadState(byte mode) {
    if (!super.canvas.menuImagesLoaded)
      super.canvas.loadMenuImages();
    if (!super.canvas.comboImagesLoaded)
      super.canvas.loadComboImages();
    switch (mode) {
    case 21:
      GameState.music = new MidiPlayer("/res/backtown.mid");
      break;
    case 1:
    case 20:
      System.gc();
      GameState.resetTicks = GameState.resetTicksMax;
      GameState.cameraTarget = GameState.character;
      GameState.playMode = 1;
      loadMap(false);
      if (GameState.levelIndex == 0 || GameState.levelIndex == 10)
        GameState.music = new MidiPlayer("/res/back.mid");
      GameState.resetWorld();
      System.gc();
      break;
    }
    if (GameState.musicOn && GameState.music != null)
      GameState.music.play(true);
    resetRoundState();
    this.healthBarImage = GameState.loadImage("lifemanabar.png");
    this.healthBarBack = GameState.loadImage("lifemanabarback.png");
    this.clockImages = new Sprite[10];
    for (byte b = 0; b < this.clockImages.length; b++)
      this.clockImages[b] = GameState.loadImage("clocknum" + b + ".png");
    this.winIcon = GameState.loadImage("winicon.png");
    this.dangerWordImage = GameState.loadImage("danderword.png");
    this.upFrameImage = GameState.loadImage("upframe.png");
    this.downFrameImage = GameState.loadImage("downframe.png");
    this.downFrameWordImage = GameState.loadImage("downframeword.png");
    this.scoreDigitImages = new Sprite[10];
    for (byte b1 = 0; b1 < this.scoreDigitImages.length; b1++)
      this.scoreDigitImages[b1] = GameState.loadImage("scorenum" + b1 + ".png");
    this.selectImage = GameState.loadImage("gamemenuselect.png");
    this.menuWordImage = GameState.loadImage("gamemenuword.png");
    if (GameState.levelIndex != 10)
      this.faceImage = GameState.loadImage("face.png");
    this.infoWordImage = GameState.loadImage("infoword.png");
    this.firstAttackImage = GameState.loadImage("firstattack.png");
  }

  /**
   * Reads the map and builds what depends on it. The file holds a short column count, a short row
   * count, one skipped boolean, then rows × cols tile ids and rows × cols collision bytes, row by
   * row. A read error is swallowed, leaving the rest of both arrays zero. Afterwards map size,
   * fighters, world and marked cells are set up in that order; markTiles reads icons and actors,
   * so it runs after resetWorld.
   */
  private void loadMap(boolean backgroundsOnly) {
    if (backgroundsOnly) {
      loadBackgrounds();
      return;
    }
    // The file is map0 whatever the level; only the tile images and backgrounds change with the
    // theme.
    InputStream inputStream = (new Object()).getClass().getResourceAsStream("/res/map0.map");
    DataInputStream dataInputStream = new DataInputStream(inputStream);
    try {
      GameState.mapCols = dataInputStream.readShort();
      GameState.mapRows = dataInputStream.readShort();
      dataInputStream.readBoolean();
      GameState.tileMap = new byte[GameState.mapRows][GameState.mapCols];
      GameState.tiles = new byte[GameState.mapRows][GameState.mapCols];
      for (int b = 0; b < GameState.mapRows; b++) {
        for (int b1 = 0; b1 < GameState.mapCols; b1++) {
          byte b2;
          switch (b2 = dataInputStream.readByte()) {
          // Tile id 12 is stored as 0, an empty cell.
          case 12:
            b2 = 0;
            break;
          }
          GameState.tiles[b][b1] = b2;
          GameState.tiles[b][b1] = b2;
          // Each tile id loads its image once, named from the map theme and the id: theme 1 with
          // id 5 gives m1_5.png.
          if (GameState.tiles[b][b1] > 0 && tileImages[GameState.tiles[b][b1]] == null) {
            String str = "m" + GameState.getMapTheme() + "_" + GameState.tiles[b][b1] + "" + ".png";
            tileImages[GameState.tiles[b][b1]] = GameState.loadImage(str);
          }
        }
      }
      for (int b3 = 0; b3 < GameState.mapRows; b3++) {
        for (int b4 = 0; b4 < GameState.mapCols; b4++) {
          byte b5 = dataInputStream.readByte();
          // tileMap was just created, so every cell is below 30 and takes the read byte plus 30: a
          // byte of 8 becomes 38, one of the two codes scrollCamera treats as blocking.
          if (GameState.tileMap[b3][b4] < 30)
            GameState.tileMap[b3][b4] = (byte)(b5 + 30);
        }
      }
    } catch (IOException iOException) {}
    try {
      dataInputStream.close();
    } catch (IOException iOException) {}
    System.gc();
    GameState.setMapLayer(20);
    loadBackgrounds();
    // The playable size leaves off one tile on the right and one tile plus 3 px at the bottom: 40
    // columns give mapWidth 936, 20 rows give mapHeight 453.
    GameState.mapWidth = GameState.mapCols * 24 - 24;
    GameState.mapHeight = GameState.mapRows * 24 - 24 - 3;
    loadCharacters();
    GameState.resetWorld();
    markTiles();
    // Shift binds looser than addition, so this is (mapWidth + 24) / 2, e.g. 480 for mapWidth 936.
    EnemyBehavior.mapCenterX = GameState.mapWidth + 24 >> 1;
  }

  /**
   * Stamps code 39 into tileMap cells beside certain objects, with row = pixel y / 24 and column =
   * pixel x / 24. Kind 18 icons mark the two cells above them unless the theme is 2 or their frame
   * data starts with 4 or 8; actor kind 35 marks a 3 by 2 block above and to the left, 36 a 4 by 2
   * block from one row below to two above, 37 a column of three above. Pixel y 420 is row 17, so
   * kind 37 marks rows 16 to 14.
   */
  private static void markTiles() {
    int row;
    for (int i = 0; i < GameState.icons.length; i++) {
      if (GameState.icons[i] != null && GameState.icons[i].kind == 18 && 
        GameState.getMapTheme() != 2 && 
        GameState.icons[i].frameData[0] != 4 && GameState.icons[i].frameData[0] != 8) {
        row = (GameState.icons[i].posY >> 7) / 24;
        int col = (GameState.icons[i].posX >> 7) / 24;
        GameState.tileMap[row - 1][col] = 39;
        GameState.tileMap[row - 1][col + 1] = 39;
      }
    }
    for (int i = 0; i < GameState.actors.length; i++) {
      if (GameState.actors[i] != null)
        switch (GameState.actors[i].kind) {
        case 35:
          row = (GameState.actors[i].posY >> 7) / 24;
          int col = (GameState.actors[i].posX >> 7) / 24;
          GameState.tileMap[row - 1][col] = 39;
          GameState.tileMap[row - 1][col - 1] = 39;
          GameState.tileMap[row - 2][col] = 39;
          GameState.tileMap[row - 2][col - 1] = 39;
          GameState.tileMap[row - 3][col] = 39;
          GameState.tileMap[row - 3][col - 1] = 39;
          break;
        case 36:
          row = (GameState.actors[i].posY >> 7) / 24;
          col = (GameState.actors[i].posX >> 7) / 24;
          GameState.tileMap[row + 1][col] = 39;
          GameState.tileMap[row][col] = 39;
          GameState.tileMap[row + 1][col + 1] = 39;
          GameState.tileMap[row][col + 1] = 39;
          GameState.tileMap[row - 1][col] = 39;
          GameState.tileMap[row - 1][col + 1] = 39;
          GameState.tileMap[row - 2][col] = 39;
          GameState.tileMap[row - 2][col + 1] = 39;
          break;
        case 37:
          row = (GameState.actors[i].posY >> 7) / 24;
          col = (GameState.actors[i].posX >> 7) / 24;
          GameState.tileMap[row - 1][col] = 39;
          GameState.tileMap[row - 2][col] = 39;
          GameState.tileMap[row - 3][col] = 39;
          break;
        }
    }
  }

  /**
   * Loads the fighters' sprite sheets: level 10 loads sheets 0 and 3; other levels keep the
   * player's sheet when it is already loaded and always reload the opponent's, whose index is
   * assignments[levelIndex][0].
   */
  private static void loadCharacters() {
    if (GameState.levelIndex == 10) {
      GameState.characterSheets[0] = new SpriteSheet("char_0");
      GameState.characterSheets[3] = new SpriteSheet("char_3");
    } else {
      if (GameState.characterSheets[GameState.selectedCharacter] == null)
        GameState.characterSheets[GameState.selectedCharacter] = new SpriteSheet("char_" + GameState.selectedCharacter);
      GameState.characterSheets[GameState.assignments[GameState.levelIndex][0]] = new SpriteSheet("char_" + GameState.assignments[GameState.levelIndex][0]);
    }
    // The fighters' own projectiles: kinds 9 and 10 play altIcons[4], kind 54 altIcons[3].
    if (GameState.altIcons[4] == null) {
      GameState.altIcons[3] = new SpriteSheet("alticon3");
      GameState.altIcons[4] = new SpriteSheet("alticon4");
    }
    GameState.cameraTarget = GameState.character;
  }

  /**
   * Sets up background layers and images for level 10 or the level's theme; level 10 also starts
   * script 0. Rows are written in pixels, and offset [0] and speed [2] are then turned into fixed
   * point. The row {0, 35, 1, 435, -1, 0, 0} sits at y 35, drifts by its speed every frame (mode
   * -1) and repeats every 435 px; rows with mode 3 are not moved by paintMap.
   */
  private void loadBackgrounds() {
    GameState.screenTop = 0;
    if (GameState.levelIndex == 10) {
      GameState.scriptPending = true;
      GameState.scriptRunner.script = ScriptRunner.actionTable[0];
      this.mapLayers = new int[][] { { 
            0, 0, 0, 240, 3, 0, 0 } };
      this.backgroundImages[0] = GameState.loadImage("backmap_m6.png");
      this.backgroundImages[1] = GameState.loadImage("backmap_m7.png");
    } else {
      switch (GameState.assignments[GameState.levelIndex][1]) {
      case 0:
        this.mapLayers = new int[][] { 
            { 0, 0, 0, 240, 3, 0, 0 }, 
            { 0, 35, 1, 435, -1, 0, 0 } };
        this.backgroundImages[0] = GameState.loadImage("backmap_m0.png");
        this.backgroundImages[1] = GameState.loadImage("backmap_m1.png");
        this.backgroundImages[2] = GameState.loadImage("backmap_m2.png");
        this.backgroundImages[3] = GameState.loadImage("backmap_m3.png");
        break;
      case 1:
        this.mapLayers = new int[][] { 
            { 0, 0, 0, 240, 3, 0, 0 }, 
            { 0, 49, 1, 435, -1, 0, 0 } };
        this.backgroundImages[0] = GameState.loadImage("backmap_m0.png");
        this.backgroundImages[1] = GameState.loadImage("backmap_m1.png");
        this.backgroundImages[2] = GameState.loadImage("backmap_m4.png");
        this.backgroundImages[3] = GameState.loadImage("backmap_m5.png");
        break;
      case 2:
        this.mapLayers = new int[][] { { 
              0, 0, 0, 240, 3, 0, 0 } };
        this.backgroundImages[0] = GameState.loadImage("backmap_m9.png");
        this.backgroundImages[1] = GameState.loadImage("backmap_m10.png");
        break;
      case 3:
        this.mapLayers = new int[][] { { 
              0, 0, 0, 240, 3, 0, 0 } };
        this.backgroundImages[0] = GameState.loadImage("backmap_m6.png");
        this.backgroundImages[1] = GameState.loadImage("backmap_m8.png");
        break;
      case 4:
        this.mapLayers = new int[][] { { 
              0, 0, 0, 240, 3, 0, 0 } };
        this.backgroundImages[0] = GameState.loadImage("backmap_m6.png");
        this.backgroundImages[1] = GameState.loadImage("backmap_m7.png");
        break;
      }
    }
    if (this.mapLayers != null)
      for (byte b = 0; b < this.mapLayers.length; b++) {
        this.mapLayers[b][0] = GameState.toFixed(this.mapLayers[b][0]);
        this.mapLayers[b][2] = GameState.toFixed(this.mapLayers[b][2]);
      } 
    if (this.mapObjects != null)
      for (byte b = 0; b < this.mapObjects.length; b++) {
        this.mapObjects[b][0] = GameState.toFixed(this.mapObjects[b][0]);
        this.mapObjects[b][2] = GameState.toFixed(this.mapObjects[b][2]);
      } 
  }

  /**
   * Draws one layer row. Foreground rows in mode 1 are placed once at their world x minus viewX;
   * other rows repeat their image every [3] px from the wrapped offset. Background rows take y
   * from [1] shifted by the view, shake, top band and scrollOffset; mode 7 keeps [1] fixed on
   * screen, mode 1 draws the effectList tiles in place of an image, and mode 6 draws the image at
   * the raw [0] and [1].
   */
  private void paintLayer(Graphics paramGraphics, int paramInt, boolean foreground) {
    if (foreground) {
      int k = this.mapObjects[paramInt][0] >> 7;
      int l = this.mapObjects[paramInt][1] - GameState.viewY + GameState.bobOffset + GameState.screenTop;
      if (this.mapObjects[paramInt][4] == 1) {
        int i1 = k - GameState.viewX;
        this.objectImages[paramInt].draw(paramGraphics, i1, l, 20);
        return;
      } 
      // A layer narrower than the screen needs four copies: width 200 at offset 100 places them at
      // -300, -100, 100 and 300, covering 0 to 240. A wider layer needs only the copy at the
      // offset and one to its left.
      if (this.mapObjects[paramInt][3] < 240) {
        this.objectImages[paramInt].draw(paramGraphics, k, l, 20);
        this.objectImages[paramInt].draw(paramGraphics, k - this.mapObjects[paramInt][3], l, 20);
        this.objectImages[paramInt].draw(paramGraphics, k - (this.mapObjects[paramInt][3] << 1), l, 20);
        this.objectImages[paramInt].draw(paramGraphics, k + this.mapObjects[paramInt][3], l, 20);
      } else {
        this.objectImages[paramInt].draw(paramGraphics, k, l, 20);
        this.objectImages[paramInt].draw(paramGraphics, k - this.mapObjects[paramInt][3], l, 20);
      } 
      return;
    } 
    int i = this.mapLayers[paramInt][0] >> 7;
    int j = this.mapLayers[paramInt][1] - GameState.viewY + GameState.bobOffset + GameState.screenTop + this.scrollOffset;
    if (this.mapLayers[paramInt][4] == 7)
      j = this.mapLayers[paramInt][1] + GameState.bobOffset + GameState.screenTop; 
    if (this.mapLayers[paramInt][4] == 1) {
      if (GameState.effectCount > 0) {
        for (int b = 0; b < GameState.effectCount; b++) {
          int k = GameState.effectList[b][0];
          int l = GameState.effectList[b][1];
          if (GameState.isOnScreen(k, l, GameState.effectList[b][2], GameState.effectList[b][3]))
            tileImages[GameState.effectList[b][4]].draw(paramGraphics, k - GameState.viewX, l - GameState.viewY + GameState.bobOffset + GameState.screenTop, 20);
        }
      }
    } else {
      if (this.mapLayers[paramInt][4] == 6) {
        this.backgroundImages[paramInt].draw(paramGraphics, this.mapLayers[paramInt][0], this.mapLayers[paramInt][1], 20);
        return;
      } 
      if (this.mapLayers[paramInt][3] < 240) {
        this.backgroundImages[paramInt].draw(paramGraphics, i, j, 20);
        this.backgroundImages[paramInt].draw(paramGraphics, i - this.mapLayers[paramInt][3], j, 20);
        this.backgroundImages[paramInt].draw(paramGraphics, i - (this.mapLayers[paramInt][3] << 1), j, 20);
        this.backgroundImages[paramInt].draw(paramGraphics, i + this.mapLayers[paramInt][3], j, 20);
        return;
      }
      this.backgroundImages[paramInt].draw(paramGraphics, i, j, 20);
      this.backgroundImages[paramInt].draw(paramGraphics, i - this.mapLayers[paramInt][3], j, 20);
    } 
  }

  /**
   * Moves each layer row for this frame, then paints it. Layers move only when scrollCamera
   * scrolled this frame, against the camera's pushSpeed: mode 0 at full speed, 2 at half, 5 and 7
   * at the row's own rate through computeScroll, foreground mode 4 at 150/128; mode -1 drifts by
   * its speed every frame. The offset is then wrapped into 0 to 240 px by one repeat width: width
   * 240 and offset -3 px become 237.
   */
  private void paintMap(Graphics paramGraphics, boolean foreground) {
    int i;
    if (foreground) {
      if (this.mapObjects != null)
        for (i = 0; i < this.mapObjects.length; i++) {
          if (this.mapObjects[i][4] != 1) {
            int j = 0;
            switch (this.mapObjects[i][4]) {
            case 4:
              if (GameState.scrolledLeft || GameState.scrolledRight)
                j = -computeScroll((byte) -1, GameState.pushSpeed); 
              break;
            case -1:
              j = -this.mapObjects[i][2];
              break;
            case 0:
              if (GameState.scrolledLeft || GameState.scrolledRight)
                j = -GameState.pushSpeed; 
              break;
            case 2:
              if (GameState.scrolledLeft || GameState.scrolledRight)
                j = -(GameState.pushSpeed >> 1); 
              break;
            }
            if (j != 0)
              this.mapObjects[i][0] = this.mapObjects[i][0] + j; 
            if (this.mapObjects[i][0] < 0)
              this.mapObjects[i][0] = this.mapObjects[i][0] + GameState.toFixed(this.mapObjects[i][3]); 
            if (this.mapObjects[i][0] >> 7 > 240)
              this.mapObjects[i][0] = this.mapObjects[i][0] - GameState.toFixed(this.mapObjects[i][3]); 
          } 
          paintLayer(paramGraphics, i, foreground);
        }  
    } else if (this.mapLayers != null) {
      for (i = 0; i < this.mapLayers.length; i++) {
        if (this.mapLayers[i][4] != 1) {
          int j = 0;
          switch (this.mapLayers[i][4]) {
          case 0:
            if (GameState.scrolledLeft || GameState.scrolledRight)
              j = -GameState.pushSpeed; 
            break;
          case 2:
            if (GameState.scrolledLeft || GameState.scrolledRight)
              j = -(GameState.pushSpeed >> 1); 
            break;
          case 7:
            if (GameState.scrolledLeft || GameState.scrolledRight)
              j = -computeScroll((byte)i, GameState.pushSpeed); 
            break;
          case 5:
            if (GameState.scrolledLeft || GameState.scrolledRight)
              j = -computeScroll((byte)i, GameState.pushSpeed); 
            break;
          case -1:
            j = -this.mapLayers[i][2];
            break;
          }
          // With [5] set the layer also moves vertically: k is the view's distance below y 24 as a
          // fraction of 160 in 1/128 units, and scrollOffset is [6] times it. viewY 104 gives k =
          // 64, and [6] = 10 then gives 5 px.
          if (this.mapLayers[i][5] != 0) {
            int k = (GameState.viewY - 24 << 7) / 160;
            this.scrollOffset = this.mapLayers[i][6] * k >> 7;
          } else {
            this.scrollOffset = 0;
          } 
          if (j != 0)
            this.mapLayers[i][0] = this.mapLayers[i][0] + j; 
          if (this.mapLayers[i][0] < 0)
            this.mapLayers[i][0] = this.mapLayers[i][0] + GameState.toFixed(this.mapLayers[i][3]); 
          if (this.mapLayers[i][0] >> 7 > 240)
            this.mapLayers[i][0] = this.mapLayers[i][0] - GameState.toFixed(this.mapLayers[i][3]); 
        } 
        paintLayer(paramGraphics, i, foreground);
      } 
    } 
  }

  /**
   * Layer speed for a camera push: -1 gives 150/128 of it; otherwise the row's speed [2], read
   * back with >> 7, is a rate over 128. A push of 384 with rate 64 gives 192, half the camera's
   * movement.
   */
  private int computeScroll(byte paramByte, int paramInt) {
    int b;
    switch (paramByte) {
    case -1:
      b = paramInt * 150 >> 7;
      break;
    default:
      b = paramInt * (this.mapLayers[paramByte][2] >> 7) >> 7;
      break;
    }
    return b;
  }

  /**
   * Draws the tiles in view plus one extra column and row, clamped to the map: viewX 30 draws
   * columns 1 to 12. Id 0 is empty. Tile effects, rows of x, y, width, height in world pixels and
   * an id, are drawn after when isOnScreen accepts them.
   */
  private void paintTileMap(Graphics paramGraphics) {
    int i;
    if ((i = (GameState.viewX + 240) / 24 + 1) >= GameState.tiles[0].length)
      i = GameState.tiles[0].length - 1; 
    int j;
    if ((j = (GameState.viewY + 320) / 24 + 1) >= GameState.tiles.length)
      j = GameState.tiles.length - 1; 
    for (int k = GameState.viewY / 24; k <= j; k++) {
      for (int l = GameState.viewX / 24; l <= i; l++) {
        switch (GameState.tiles[k][l]) {
        case 0:
          break;
        default:
          {
            int i1 = l * 24 - GameState.viewX;
            int i2 = k * 24 - GameState.viewY + GameState.bobOffset + GameState.screenTop;
            tileImages[GameState.tiles[k][l]].draw(paramGraphics, i1, i2, 20);
            break;
          }
        }
      }
    }
    if (GameState.tileEffectCount > 0)
      for (byte b = 0; b < GameState.tileEffectCount; b++) {
        int l = GameState.tileEffects[b][0];
        int i1 = GameState.tileEffects[b][1];
        if (GameState.isOnScreen(l, i1, GameState.tileEffects[b][2], GameState.tileEffects[b][3]))
          tileImages[GameState.tileEffects[b][4]].draw(paramGraphics, l - GameState.viewX, i1 - GameState.viewY + GameState.bobOffset + GameState.screenTop, 20);
      }  
  }

  /**
   * Frees scene resources by code: -1 does nothing, 15 resets the transition screen, 0 drops the
   * level. Code 0 clears round and message state, replaces each world array with an empty one of
   * fixed size (50 actors, 200 projectiles, 50 icons, 100 sprites), zeroes the counters, drops HUD
   * images and fighters, and keeps only the player's character sheet while gameScene is still
   * current. An exception is logged and ends the teardown where it happened.
   */
  public final void releaseResources(byte code) {
    switch (code) {
    case -1:
      return;
    case 0:
      System.gc();
      try {
        GameState.roundEnded = false;
        this.playerHpDisplay = 0;
        this.enemyHpDisplay = 0;
        GameState.okButtonImage = null;
        GameState.overlayB = null;
        GameState.overlayC = null;
        GameState.helpId = -1;
        GameState.savedIndices[0] = GameState.savedIndices[1];
        GameState.savedIndices[3] = 0;
        GameState.cameraTarget = GameState.character;
        GameState.transitionActive = false;
        GameState.hitEffectTicks = 0;
        GameState.eventCounter = 0;
        GameState.messageCode = 0;
        GameState.showMessage = false;
        GameState.messageTicks = 0;
        GameState.finishing = false;
        GameState.queuedActions = 0;
        // -1 is the empty marker that paintItems and paintSpecialItems skip.
        for (byte b1 = 0; b1 < GameState.visibleIndices.length; b1++)
          GameState.visibleIndices[b1] = -1; 
        this.mapLayers = null;
        this.mapObjects = null;
        GameState.cloudImage = null;
        this.backgroundImages = null;
        this.backgroundImages = new Sprite[20];
        this.objectImages = null;
        this.objectImages = new Sprite[20];
        GameState.actors = null;
        GameState.actors = new GameActor[50];
        GameState.projectiles = null;
        GameState.projectiles = new Projectile[200];
        GameState.icons = null;
        GameState.icons = new Icon[50];
        GameState.sprites = null;
        GameState.sprites = new FloatingText[100];
        GameState.spriteSheets = null;
        GameState.spriteSheets = new SpriteSheet[20];
        GameState.sheetSlots[8] = null;
        this.tileImages = null;
        this.tileImages = new Sprite[120];
        GameState.tileEffects = null;
        GameState.tileEffects = new int[50][];
        GameState.tileEffectCount = 0;
        GameState.bullets = null;
        GameState.bullets = new int[30][];
        GameState.bulletCount = 0;
        GameState.effectList = null;
        GameState.effectList = new int[50][];
        GameState.effectCount = 0;
        GameState.projectileCount = 0;
        GameState.pendingCount = 0;
        GameState.countA = 0;
        GameState.countB = 0;
        GameState.queuedActions = 0;
        GameState.spawnCount = 0;
        GameState.spriteCount = 0;
        GameState.clearProjectileSlots();
        GameState.countdowns = null;
        GameState.countdowns = new Countdown[6];
        GameState.weaponLevels = new byte[] { 0, 0 };
        GameState.character.rawBuffer[0] = 0;
        for (int b2 = 0; b2 < GameState.spareSlots.length; b2++)
          GameState.spareSlots[b2] = null; 
        GameState.cutsceneRequested = false;
        GameState.endDelay = 0;
        GameState.transitionActive = false;
        GameState.showFrameFlash = false;
        GameState.comboP1 = 0;
        GameState.comboP2 = 0;
        GameState.pushSpeed = 0;
        GameState.bobOffset = 0;
        GameState.screenTop = 0;
        GameState.hitFrames = 0;
        GameState.frozen = false;
        this.healthBarImage = null;
        this.healthBarBack = null;
        this.clockImages = null;
        this.winIcon = null;
        this.dangerWordImage = null;
        this.upFrameImage = null;
        this.downFrameImage = null;
        this.downFrameWordImage = null;
        this.scoreDigitImages = null;
        this.selectImage = null;
        this.menuWordImage = null;
        this.faceImage = null;
        this.infoWordImage = null;
        this.firstAttackImage = null;
        GameState.character = null;
        GameState.cameraTarget = null;
        GameState.enemy = null;
        for (int b3 = 0; b3 < GameState.characterSheets.length; b3++) {
          if (b3 != GameState.selectedCharacter || super.canvas.currentScene != super.canvas.gameScene)
            GameState.characterSheets[b3] = null; 
        } 
        System.gc();
        return;
      } catch (Exception exception) {
        GameState.log("error");
        break;
      } 
    case 15:
      System.gc();
      GameState.transitionScreen.reset();
      return;
    } 
  }

  /**
   * Switches the scene state, runs the base reset and zeroes the layer push so the background
   * stops sliding. State 0 opens the menu on row 0, 2 rewinds the help scroll, 8 opens the
   * cutscene, and the result and intro states 17 to 20 restart stateFrame, introPending,
   * resultHandled and the continue-menu row.
   */
  public final void setState(byte state) {
    super.state = state;
    reset();
    GameState.pushSpeed = 0;
    switch (state) {
    case 0:
      this.menuSelection = 0;
      return;
    case 1:
      return;
    case 2:
      super.canvas.scrollOffset = 0;
      return;
    case 8:
      openCutscene();
      return;
    case 16:
      return;
    case 17:
    case 18:
    case 19:
    case 20:
      this.stateFrame = 0;
      this.introPending = true;
      this.resultHandled = false;
      this.selectedItem = 0;
      break;
    case 21:
      return;
    }
  }

  /**
   * Passes a scene change straight to the canvas.
   */
  private void forwardAction(SceneBase paramSceneBase, byte paramByte1, byte paramByte2) {
    super.canvas.setScene(paramSceneBase, paramByte1, paramByte2);
  }

  /**
   * Draws the status frames, the first-attack image while its timer runs, each combo count above
   * 1, and the current message. A combo number uses the first digit set 2 px higher for its first
   * two frames and then the second set: timer 1 and 2 draw at y 102, from 3 on at y 104.
   */
  private void paintHud(Graphics paramGraphics) {
    paintStatus(paramGraphics);
    if (GameState.firstAttackTicks > 0) {
      GameState.firstAttackTicks--;
      this.firstAttackImage.draw(paramGraphics, 1, 133, 20);
    } 
    if (GameState.comboP1 > 1) {
      GameState.comboTimerP1++;
      if (GameState.comboTimerP1 > 2) {
        GameState.drawNumber(paramGraphics, super.canvas.combo2NumberImages, GameState.comboP1, 48, 104, true);
      } else {
        GameState.drawNumber(paramGraphics, super.canvas.combo1NumberImages, GameState.comboP1, 48, 102, true);
      } 
      // The player's combo sits at the left edge, the enemy's mirrored at the right edge.
      super.canvas.comboHitSpriteImage.draw(paramGraphics, 1, 104, 20);
    } 
    if (GameState.comboP2 > 1) {
      GameState.comboTimerP2++;
      if (GameState.comboTimerP2 > 2) {
        GameState.drawNumber(paramGraphics, super.canvas.combo2NumberImages, GameState.comboP2, 192, 104, false);
      } else {
        GameState.drawNumber(paramGraphics, super.canvas.combo1NumberImages, GameState.comboP2, 192, 102, false);
      } 
      super.canvas.comboHitSpriteImage.draw(paramGraphics, 239, 104, 24);
    } 
    if (GameState.showMessage)
      paintDamageText(paramGraphics); 
  }

  /**
   * Draws the top frame with clock, health bars, win icons and faces, then the bottom frame with
   * score and both moveRange gauges. Each health bar is 93 px: the trailing value is drawn first
   * from strip y 31 and the current value over it from strip y 18, so the difference shows recent
   * damage. Both bars keep their centre end fixed and empty from the outer edge.
   */
  public final void paintStatus(Graphics paramGraphics) {
    this.upFrameImage.draw(paramGraphics, 0, 0, 20);
    // Below 10 a 0 is drawn first, so 7 shows as 07.
    if (GameState.roundTimer < 10) {
      GameState.drawNumber(paramGraphics, this.clockImages, 0, 106, 28, true);
      GameState.drawNumber(paramGraphics, this.clockImages, GameState.roundTimer, 120, 28, true);
    } else {
      GameState.drawNumber(paramGraphics, this.clockImages, GameState.roundTimer, 106, 28, true);
    } 
    this.healthBarImage.drawRegion(paramGraphics, 3, 38, 0, 0, 97, 18, 2);
    this.healthBarImage.drawRegion(paramGraphics, 140, 38, 0, 0, 97, 18, 0);
    this.healthBarBack.drawRegion(paramGraphics, 5, 40, 0, 0, 93, 13, 2);
    this.healthBarBack.draw(paramGraphics, 142, 40, 20);
    // the trailing bars drop one step per frame towards the current health
    if (this.playerHpDisplay > GameState.character.health)
      this.playerHpDisplay--; 
    if (GameState.enemy != null && this.enemyHpDisplay > GameState.enemy.health)
      this.enemyHpDisplay--; 
    int i;
    // Width is 93 × value / maxHealth, capped at 93: 500 of 1000 gives 46 px, drawn from x 52 to
    // 98.
    if ((i = 93 * this.playerHpDisplay / GameState.character.maxHealth) > 93)
      i = 93; 
    paramGraphics.setClip(5 + (93 - i), 40, i, 13);
    this.healthBarImage.drawRegion(paramGraphics, 5 + (93 - i), 40, 2, 31, i, 13, 2);
    if (GameState.enemy != null) {
      paramGraphics.setClip(142, 40, 93 * this.enemyHpDisplay / GameState.enemy.maxHealth, 13);
      this.healthBarImage.drawRegion(paramGraphics, 142, 40, 2, 31, 93, 13, 0);
    } 
    int j;
    if ((j = 93 * GameState.character.health / GameState.character.maxHealth) > 93)
      j = 93; 
    paramGraphics.setClip(5 + (93 - j), 40, j, 13);
    this.healthBarImage.drawRegion(paramGraphics, 5 + (93 - j), 40, 2, 18, j, 13, 2);
    if (GameState.enemy != null) {
      paramGraphics.setClip(142, 40, 93 * GameState.enemy.health / GameState.enemy.maxHealth, 13);
      this.healthBarImage.drawRegion(paramGraphics, 142, 40, 2, 18, 93, 13, 0);
    } 
    if (GameState.levelIndex != 10) {
      paramGraphics.setClip(0, 0, 240, 320);
      for (int k = 0; k < GameState.playerWins; k++)
        this.winIcon.draw(paramGraphics, 77 - 12 * k, 25, 20); 
      for (int k = 0; k < GameState.enemyWins; k++)
        this.winIcon.draw(paramGraphics, 155 + 12 * k, 25, 20); 
      this.faceImage.drawRegion(paramGraphics, 3, 2, GameState.selectedCharacter * 38, 0, 38, 39, 0);
      this.faceImage.drawRegion(paramGraphics, 199, 2, GameState.assignments[GameState.levelIndex][0] * 38, 0, 38, 39, 2);
    } 
    paramGraphics.setClip(0, 0, 240, 320);
    this.downFrameImage.draw(paramGraphics, 0, 320 - this.downFrameImage.height, 20);
    if (GameState.levelIndex == 10) {
      this.downFrameWordImage.drawRegion(paramGraphics, 201, 301, 0, 32, 32, 16, 0);
    } else {
      this.downFrameWordImage.drawRegion(paramGraphics, 7, 301, 0, 16, 32, 16, 0);
      this.downFrameWordImage.drawRegion(paramGraphics, 201, 301, 0, 0, 32, 16, 0);
    } 
    // count the leading zeros of the seven-digit score
    int k = 0;
    for (int m = 999999; m >= 9 && GameState.score <= m; m /= 10)
      k++;
    // Zeros go at x 120, 128, 136 and on; score 1234 counts three (999999, 99999 and 9999 are not
    // below it), and score 0 counts six, making seven digits with its own 0.
    for (int m = 0; m < k; m++)
      this.scoreDigitImages[0].draw(paramGraphics, 120 + m * 8, 304, 20);  
    GameState.drawNumber(paramGraphics, this.scoreDigitImages, GameState.score, 176, 304, false);
    this.healthBarImage.drawRegion(paramGraphics, 3, 279, 0, 96, 97, 18, 0);
    this.healthBarImage.drawRegion(paramGraphics, 140, 279, 0, 96, 97, 18, 2);
    // moveRange is shown in steps of 100: at 100 or more a full bar cycles through three strip
    // frames, and while it is below ammoCount the part inside the current step is drawn over that,
    // scaled by a quarter of ammoCount. ammoCount 400 and moveRange 250 give 93 × 50 / 100 = 46
    // px.
    int m = GameState.frameCount % 3;
    if (GameState.character.moveRange >= 100)
      this.healthBarImage.drawRegion(paramGraphics, 5, 281, 2, 57 + m * 13, 93, 13, 0); 
    if (GameState.enemy != null && 
      GameState.enemy.moveRange >= 100)
      this.healthBarImage.drawRegion(paramGraphics, 142, 281, 2, 57 + m * 13, 93, 13, 2); 
    if (GameState.character.moveRange < GameState.character.ammoCount) {
      paramGraphics.setClip(5, 281, 93 * (GameState.character.moveRange % 100) / (GameState.character.ammoCount / 4), 13);
      this.healthBarImage.drawRegion(paramGraphics, 5, 281, 2, 44, 93, 13, 0);
    } 
    if (GameState.enemy != null && 
      GameState.enemy.moveRange < GameState.enemy.ammoCount) {
      int n = 93 * (GameState.enemy.moveRange % 100) / (GameState.enemy.ammoCount / 4);
      paramGraphics.setClip(142 + (93 - n), 281, n, 13);
      this.healthBarImage.drawRegion(paramGraphics, 142 + (93 - n), 281, 2, 44, n, 13, 2);
    } 
    paramGraphics.setClip(0, 0, 240, 320);
    // The step label blinks: frames 0 to 39 of every 50 use image column 1, the last ten alternate
    // columns 0 and 1. n counts full steps; 4 shows one wide word, 1 to 3 show digit n and a
    // label.
    int i1 = (m = GameState.frameCount % 50) < 40 ? 1 : (m % 2);
    int n;
    if ((n = GameState.character.moveRange / 100) == 4) {
      this.dangerWordImage.drawRegion(paramGraphics, 3, 264, i1 * 45, 13, 45, 13, 0);
    } else if (n > 0 && n < 4) {
      this.dangerWordImage.drawRegion(paramGraphics, 3, 264, i1 * 45 + (n - 1) * 12, 0, 12, 13, 0);
      this.dangerWordImage.drawRegion(paramGraphics, 18, 268, i1 * 45, 26, 41, 9, 0);
    } 
    if (GameState.enemy != null)
      if ((n = GameState.enemy.moveRange / 100) == 4) {
        this.dangerWordImage.drawRegion(paramGraphics, 192, 264, i1 * 45, 13, 45, 13, 0);
      } else if (n > 0 && n < 4) {
        this.dangerWordImage.drawRegion(paramGraphics, 180, 264, i1 * 45 + (n - 1) * 12, 0, 12, 13, 0);
        this.dangerWordImage.drawRegion(paramGraphics, 195, 268, i1 * 45, 26, 41, 9, 0);
      }  
  }

  /**
   * One player update: keys are read only while the round runs and endDelay is 0, then state
   * logic, action state and walk handling run and the short counters count down. lastActionType is
   * saved last, so isRunning sees this frame's action on the next frame.
   */
  private boolean updateCharacter() {
    if (GameState.endDelay > 0)
      GameState.endDelay--; 
    boolean bool = false;
    if (!GameState.roundEnded && GameState.endDelay == 0 && 
      handlePlayerInput(GameState.cameraTarget))
      bool = true; 
    EnemyBehavior.applyStateLogic(GameState.character);
    GameState.character.updateActionState();
    tickActor(GameState.character);
    if (GameState.character.pendingReset) {
      GameState.character.hover();
      GameState.character.pendingReset = false;
    } 
    if (GameState.character.lockState > 0)
      GameState.character.lockState--; 
    if (GameState.character.rawBuffer[0] > 0)
      GameState.character.rawBuffer[0]--; 
    GameState.decayTimerLimit(GameState.character);
    GameState.character.lastActionType = GameState.character.action;
    return bool;
  }

  /**
   * Mirrors updateCharacter with the AI choosing the behaviour in place of key input; the opponent
   * has no tickActor step.
   */
  private static boolean updateEnemyCharacter() {
    if (GameState.endDelay > 0)
      GameState.endDelay--; 
    if (GameState.levelIndex != 10 && !GameState.roundEnded)
      EnemyBehavior.chooseBehavior(GameState.enemy); 
    // Only the AI ends the opponent's walk, and it stops with the round: a walking opponent then
    // stands, so the result (which waits for the fighter ahead in action 1) can show.
    else if (GameState.enemy.action == 0)
      GameState.enemy.setAction((byte) 1);
    EnemyBehavior.applyStateLogic(GameState.enemy);
    GameState.enemy.updateActionState();
    if (GameState.enemy.pendingReset) {
      GameState.enemy.hover();
      GameState.enemy.pendingReset = false;
    } 
    if (GameState.enemy.lockState > 0)
      GameState.enemy.lockState--; 
    if (GameState.enemy.rawBuffer[0] > 0)
      GameState.enemy.rawBuffer[0]--; 
    GameState.decayTimerLimit(GameState.enemy);
    GameState.enemy.lastActionType = GameState.enemy.action;
    return false;
  }

  /**
   * Leads out of a level: key map and script are reset each frame, the player is put into action
   * 46, and once that animation ends levelIndex becomes nextLevel. Next level 99 sets this scene
   * again in state 21; any other goes through transition(1, 0).
   */
  private void paintFinish(Graphics paramGraphics) {
    GameCanvas.keyCodeMap[0] = GameCanvas.buildKeyMap();
    GameState.scriptRunner.pc = 0;
    GameState.scriptPending = false;
    paintBackground(paramGraphics);
    if (GameState.character.action == 46) {
      if (GameState.character.isAnimationDone()) {
        GameState.finishing = false;
        GameState.levelIndex = GameState.nextLevel;
        if (GameState.levelIndex == 99) {
          super.canvas.setScene(this, (byte) 21, (byte) 0);
          return;
        }
        transition((byte) 1, (byte) 0);
        return;
      } 
    } else {
      GameState.character.setAction((byte) 46);
    } 
  }

  /**
   * In action 0, a pending step adds to age, up to 10, and walks over walkLoop; with no step
   * pending the fighter returns to action 1. actionPending is cleared every frame, so a held
   * direction must set it again each frame.
   */
  private static void tickActor(GameActor paramGameActor) {
    switch (paramGameActor.action) {
    case 0:
      // Kind 96 ends its action with finish() when a step is pending and stands otherwise.
      if (paramGameActor.kind == 96) {
        switch (GameState.hitResult) {
        case 1:
          if (paramGameActor.actionPending) {
            paramGameActor.finish();
            paramGameActor.actionPending = false;
          } else {
            paramGameActor.setAction((byte) 1);
            paramGameActor.actionPending = false;
          } 
          return;
        }
        if (paramGameActor.actionPending) {
          paramGameActor.finish();
          paramGameActor.actionPending = false;
        } else {
          paramGameActor.setAction((byte) 1);
          paramGameActor.actionPending = false;
        } 
        return;
      } 
      if (paramGameActor.actionPending) {
        if (paramGameActor.age < 10)
          paramGameActor.age++; 
        // The walk loops between the two frame columns startWalk chose this frame.
        paramGameActor.setFrame(walkLoop[0], walkLoop[1]);
      } else {
        paramGameActor.setAction((byte) 1);
      } 
      break;
    }
    paramGameActor.actionPending = false;
  }

  /**
   * Running means more than 7 frames of walking in the play mode's walk action; tickActor caps age
   * at 10.
   */
  private static boolean isRunning(GameActor paramGameActor) {
    if (paramGameActor.lastActionType == GameState.actionMap[GameState.playMode][0] && paramGameActor.age > 7)
      return true; 
    return false;
  }

  /**
   * Maps this frame's keys to an action change, by the fighter's current action. Standing or
   * walking, jump starts action 19 with a push, down starts 14, left and right walk by velX
   * pixels, and the special keys call tryAttack. The chain 9, 11, 12, 13 opens a window 6, 10, 13
   * and 15 frames before each animation ends, where attack continues the chain and a special key
   * cancels into tryAttack.
   */
  private boolean handlePlayerInput(GameActor paramGameActor) {
    switch (paramGameActor.action) {
    case 0:
    case 1:
      if (isJumpPressed() && !paramGameActor.isIdle) {
        // The push equals the fighter's speed, plus toFixed(3) when running, negated when facing
        // direction 2: velX 256 while running and facing 2 gives -(256 + toFixed(3)).
        GameState.pushSpeed = paramGameActor.velX;
        if (isRunning(paramGameActor))
          GameState.pushSpeed += GameState.toFixed(3); 
        if (paramGameActor.direction == 2)
          GameState.pushSpeed = -GameState.pushSpeed; 
        paramGameActor.setAction((byte)19);
        return false;
      } 
      if (isPressed(GameCanvas.scrollDownKeys))
        paramGameActor.setAction((byte)14); 
      if (isLeftHeld()) {
        startWalk((byte)2, paramGameActor);
        EnemyBehavior.moveClamped(-(paramGameActor.velX >> 7), paramGameActor);
      } else if (isRightHeld()) {
        startWalk((byte)0, paramGameActor);
        EnemyBehavior.moveClamped(paramGameActor.velX >> 7, paramGameActor);
      } 
      // Code 9 tries the type 2 special, code 7 the type 1 special.
      if (isPressed((byte)9)) {
        tryAttack(paramGameActor, 2);
        break;
      } 
      if (isKeyDown((byte)7)) {
        tryAttack(paramGameActor, 1);
        break;
      } 
      if (isAttackHeld())
        paramGameActor.setAction((byte)9); 
      break;
    // In actions 2 and 3 the fighter can still move left or right, and attack turns it into action
    // 10.
    case 2:
    case 3:
      if (isLeftHeld()) {
        EnemyBehavior.moveClamped(-(paramGameActor.velX >> 7), paramGameActor);
      } else if (isRightHeld()) {
        EnemyBehavior.moveClamped(paramGameActor.velX >> 7, paramGameActor);
      } 
      if (isAttackHeld())
        paramGameActor.setAction((byte)10); 
      break;
    case 7:
      if (paramGameActor.tick > 2 && 
        isPressed(GameCanvas.scrollDownKeys))
        paramGameActor.setAction((byte)14); 
      break;
    case 9:
      if (paramGameActor.tick >= paramGameActor.getFrameCount() - 6)
        if (isPressed((byte)9) || isPressed(GameCanvas.scrollDownKeys)) {
          tryAttack(paramGameActor, 2);
        } else if (isPressed((byte)7) || isPressed(GameCanvas.scrollUpKeys)) {
          tryAttack(paramGameActor, 1);
        } else if (isAttackHeld()) {
          paramGameActor.setAction((byte)11);
        }  
      break;
    case 10:
      if (isLeftHeld()) {
        EnemyBehavior.moveClamped(-(paramGameActor.velX >> 7), paramGameActor);
        break;
      } 
      if (isRightHeld())
        EnemyBehavior.moveClamped(paramGameActor.velX >> 7, paramGameActor); 
      break;
    case 11:
      if (paramGameActor.tick >= paramGameActor.getFrameCount() - 10)
        if (isPressed((byte)9) || isPressed(GameCanvas.scrollDownKeys)) {
          tryAttack(paramGameActor, 2);
        } else if (isPressed((byte)7) || isPressed(GameCanvas.scrollUpKeys)) {
          tryAttack(paramGameActor, 1);
        } else if (isAttackHeld()) {
          paramGameActor.setAction((byte)12);
        }  
      break;
    case 12:
      if (paramGameActor.tick >= paramGameActor.getFrameCount() - 13)
        if (isPressed((byte)9) || isPressed(GameCanvas.scrollDownKeys)) {
          tryAttack(paramGameActor, 2);
        } else if (isPressed((byte)7) || isPressed(GameCanvas.scrollUpKeys)) {
          tryAttack(paramGameActor, 1);
        } else if (isAttackHeld()) {
          paramGameActor.setAction((byte)13);
        }  
      break;
    case 13:
      if (paramGameActor.tick >= paramGameActor.getFrameCount() - 15) {
        if (isPressed((byte)9) || isPressed(GameCanvas.scrollDownKeys)) {
          tryAttack(paramGameActor, 2);
        } else if (!isPressed((byte)7) && !isPressed(GameCanvas.scrollUpKeys)) {
          if (isAttackHeld() && 
            !paramGameActor.isIdle) {
            GameState.pushSpeed = paramGameActor.velX;
            if (isRunning(paramGameActor))
              GameState.pushSpeed += GameState.toFixed(3); 
            if (paramGameActor.direction == 2)
              GameState.pushSpeed = -GameState.pushSpeed; 
            paramGameActor.setAction((byte)19);
            return false;
          } 
        } else {
          tryAttack(paramGameActor, 1);
        } 
      } 
      break;
    // Action 15 can be followed after its tenth frame by a type 2 special or, for owner type 1
    // only, a jump.
    case 15:
      if (paramGameActor.ownerType == 1) {
        if (paramGameActor.tick > 10)
          if (isPressed((byte)9) || isPressed(GameCanvas.scrollDownKeys)) {
            tryAttack(paramGameActor, 2);
          } else if ((isAttackHeld() || isJumpPressed()) && !paramGameActor.isIdle) {
            GameState.pushSpeed = paramGameActor.velX;
            if (isRunning(paramGameActor))
              GameState.pushSpeed += GameState.toFixed(3); 
            if (paramGameActor.direction == 2)
              GameState.pushSpeed = -GameState.pushSpeed; 
            paramGameActor.setAction((byte)19);
            return false;
          }  
        break;
      } 
      if (paramGameActor.ownerType == 2 && paramGameActor.tick > 10 && 
        (isPressed((byte)9) || isPressed(GameCanvas.scrollDownKeys)))
        tryAttack(paramGameActor, 2); 
      break;
    case 20:
      if (isJumpPressed() && !paramGameActor.isIdle) {
        paramGameActor.setAction((byte)19);
        return false;
      } 
      if (isLeftHeld()) {
        startWalk((byte)2, paramGameActor);
        EnemyBehavior.moveClamped(-(paramGameActor.velX >> 7), paramGameActor);
        break;
      } 
      if (isRightHeld()) {
        startWalk((byte)0, paramGameActor);
        EnemyBehavior.moveClamped(paramGameActor.velX >> 7, paramGameActor);
      } 
      break;
    }
    return false;
  }

  /**
   * Type 1 tries action 15 with spendEnergy(100); type 2 tries action 16 with spendEnergy(200).
   */
  private static void tryAttack(GameActor paramGameActor, int paramInt) {
    if (paramInt == 1) {
      if (GameState.spendEnergy(100, paramGameActor)) {
        paramGameActor.setAction((byte)15);
        return;
      } 
    } else if (GameState.spendEnergy(200, paramGameActor)) {
      paramGameActor.setAction((byte)16);
      return;
    } 
    // Refused for want of energy: paintDamageText shows message 56.
    GameState.showMessage = true;
    GameState.messageCode = 56;
    GameState.messageTicks = 0;
  }

  /**
   * Turning round loops the walk over frame columns 2 and 3 and moves tick forward to
   * column 2. Keeping direction uses columns 0 and 1. walkLoop is static and shared with
   * tickActor.
   */
  private static void startWalk(byte direction, GameActor paramGameActor) {
    switch (paramGameActor.action) {
    case 0:
    case 1:
      paramGameActor.actionPending = true;
      if (paramGameActor.action != GameState.actionMap[GameState.playMode][0])
        paramGameActor.setAction((byte)0); 
      if (direction != paramGameActor.direction) {
        walkLoop[0] = paramGameActor.frameData[paramGameActor.ownerType][2];
        walkLoop[1] = paramGameActor.frameData[paramGameActor.ownerType][3];
        if (paramGameActor.tick < paramGameActor.frameData[paramGameActor.ownerType][2])
          paramGameActor.tick = paramGameActor.frameData[paramGameActor.ownerType][2]; 
        break;
      } 
      walkLoop[0] = paramGameActor.frameData[paramGameActor.ownerType][0];
      walkLoop[1] = paramGameActor.frameData[paramGameActor.ownerType][1];
      break;
    // From action 20 a direction starts the walk at once.
    case 20:
      paramGameActor.actionPending = true;
      paramGameActor.setAction((byte)0);
      break;
    }
  }

  /**
   * Attack counts only when playMode is not 0; loadState sets playMode to 1.
   */
  private boolean isAttackHeld() {
    if (GameState.playMode != 0 && (
      isKeyDown((byte)5) || isKeyDown((byte)14)))
      return true; 
    return false;
  }

  /**
   * Codes 1 and 3 also count as left and right in isLeftHeld and isRightHeld, so those keys both
   * jump and walk.
   */
  private boolean isJumpPressed() {
    if (isPressed(GameCanvas.scrollUpKeys) || isPressed((byte)1) || isPressed((byte)3))
      return true; 
    return false;
  }

  private boolean isLeftHeld() {
    if (isKeyDown(GameCanvas.leftKeys) || isKeyDown((byte)1))
      return true; 
    return false;
  }

  private boolean isRightHeld() {
    if (isKeyDown(GameCanvas.rightKeys) || isKeyDown((byte)3))
      return true; 
    return false;
  }

  /**
   * Steps each projectile and removes those that reach state -2, freeing their draw-list slot; the
   * scan stops after projectileCount live ones.
   */
  private static void updateProjectiles() {
    byte b = 0;
    for (int b1 = 0; b1 < GameState.projectiles.length; b1++) {
      if (GameState.projectiles[b1] != null) {
        GameState.projectiles[b1].step();
        if (GameState.projectiles[b1].state == -2) {
          GameState.releaseProjectileSlot(b1);
          GameState.projectiles[b1] = null;
          GameState.projectileCount--;
        } else {
          b++;
        } 
      } 
      if (b >= GameState.projectileCount)
        break; 
    } 
  }

  /**
   * Scrolls the view by the target's movement once it leaves a dead zone. Vertically the zone ends
   * 80 px plus half the target's height from top and bottom, and the view stays between 24 and
   * mapHeight - 320. Horizontally the zone edge is 60 or 180 px from a side, and a horizontal
   * scroll also sets pushSpeed and the scroll flag that move the layers.
   */
  private static boolean scrollCamera() {
    boolean bool = false;
    // j and k are this frame's movement in pixels.
    int j = GameState.cameraTarget.posX - lastTargetX >> 7;
    int k = GameState.cameraTarget.posY - lastTargetY >> 7;
    int l = GameState.viewY + 80 + GameState.cameraTarget.halfHeight;
    int i1 = GameState.viewY + 320 - 80 - GameState.cameraTarget.halfHeight;
    int i2 = GameState.cameraTarget.posX >> 7;
    int i3 = GameState.cameraTarget.posY >> 7;
    if (k < 0) {
      if (i3 < l && 
        GameState.viewY > 24) {
        bool = true;
        GameState.viewY += k;
        if (GameState.viewY < 24)
          GameState.viewY = 24; 
      } 
    } else if (k > 0 && 
      i3 > i1 && GameState.viewY + 320 < GameState.mapHeight) {
      bool = true;
      GameState.viewY += k;
      if (GameState.viewY + 320 > GameState.mapHeight)
        GameState.viewY = GameState.mapHeight - 320; 
    } 
    if (j < 0) {
      int i5;
      if ((i5 = GameState.viewX / 24) > GameState.tileMap[0].length - 1)
        i5 = GameState.tileMap[0].length - 1; 
      // a blocking column at the left edge stops the scroll
      for (int b = 1; b < GameState.mapRows - 1; b++) {
        if (GameState.tileMap[b][i5] == 38 || GameState.tileMap[b][i5] == 40)
          return bool; 
      } 
      int i4;
      // The dead zone leaves the wider side towards the enemy: with the player right of the enemy,
      // a left scroll starts once the target is left of viewX + 180 + halfWidth, e.g. 290 for
      // viewX 100 and halfWidth 10. Without an enemy, facing direction 2 chooses the same way.
      if (GameState.enemy == null) {
        if (GameState.cameraTarget.direction == 2) {
          i4 = GameState.viewX + 180 + GameState.cameraTarget.halfWidth;
        } else {
          i4 = GameState.viewX + 60 + GameState.cameraTarget.halfWidth;
        } 
      } else if (GameState.character.posX > GameState.enemy.posX) {
        i4 = GameState.viewX + 180 + GameState.cameraTarget.halfWidth;
      } else {
        i4 = GameState.viewX + 60 + GameState.cameraTarget.halfWidth;
      } 
      if (i2 < i4 && 
        GameState.viewX > 24) {
        GameState.viewX += j;
        GameState.pushSpeed = GameState.toFixed(j);
        GameState.scrolledLeft = true;
        bool = true;
        if (GameState.viewX < 24)
          GameState.viewX = 24; 
      } 
    } else if (j > 0) {
      int i4;
      if (GameState.enemy == null) {
        if (GameState.cameraTarget.direction == 2) {
          i4 = GameState.viewX + 240 - 60 - GameState.cameraTarget.halfWidth;
        } else {
          i4 = GameState.viewX + 240 - 180 - GameState.cameraTarget.halfWidth;
        } 
      } else if (GameState.character.posX > GameState.enemy.posX) {
        i4 = GameState.viewX + 240 - 60 - GameState.cameraTarget.halfWidth;
      } else {
        i4 = GameState.viewX + 240 - 180 - GameState.cameraTarget.halfWidth;
      } 
      // Mirrors the left case: the edge sits 60 or 180 px from the right side, and the view stops
      // at mapWidth - 240.
      if (i2 > i4 && GameState.viewX + 240 < GameState.mapWidth) {
        GameState.viewX += j;
        GameState.pushSpeed = GameState.toFixed(j);
        bool = true;
        GameState.scrolledRight = true;
        if (GameState.viewX + 240 > GameState.mapWidth)
          GameState.viewX = GameState.mapWidth - 240; 
      } 
    } 
    return bool;
  }

  /**
   * Centres the view on the actor, clamps it to 24 through mapWidth - 240 and 24 through mapHeight
   * - 320, and records the position so the next scrollCamera sees no movement. An actor at x 100
   * px gives viewX -20, clamped to 24.
   */
  public static void centerCamera(GameActor paramGameActor) {
    GameState.viewX = (paramGameActor.posX >> 7) - 120;
    GameState.viewY = (paramGameActor.posY >> 7) - 160;
    if (GameState.viewX < 24) {
      GameState.viewX = 24;
    } else if (GameState.viewX + 240 > GameState.mapWidth) {
      GameState.viewX = GameState.mapWidth - 240;
    } 
    if (GameState.viewY < 24) {
      GameState.viewY = 24;
    } else if (GameState.viewY + 320 > GameState.mapHeight) {
      GameState.viewY = GameState.mapHeight - 320;
    } 
    lastTargetX = paramGameActor.posX;
    lastTargetY = paramGameActor.posY;
  }

  /**
   * Draws the world, or the transition screen while it runs, under the cutscene dialog. OK first
   * forces the frame fully open; once the cutscene is complete it closes, goes to mainScene state
   * 7 for names 24 and 26, gives the reward for short numeric names, and returns to play or to
   * state 21. Back closes at once the same way.
   */
  private void paintCutscene(Graphics paramGraphics) {
    if (GameState.transitionScreen.finished) {
      paintBackdrop(paramGraphics);
      paintTileMap(paramGraphics);
      paintEffects(paramGraphics);
      paintSpecialItems(paramGraphics);
      paintActorPair(paramGraphics);
      paintItems(paramGraphics);
      paintProjectiles(paramGraphics);
      paintBullets(paramGraphics);
      paintStatus(paramGraphics);
    } else {
      GameState.transitionScreen.drawAlt(paramGraphics);
    } 
    if (this.transitionFrame > 3) {
      super.canvas.cutscene.draw(paramGraphics);
    } else {
      // the dialog frame opens in four steps
      int i = Cutscene.cutsceneImage.height;
      int j = i / 4;
      // With image height 80 at step 2, j is 20: the clip spans x 72 to 168 and y 280 to 320, and
      // the image top sits at 280.
      paramGraphics.setClip(120 - 24 * this.transitionFrame, 320 - j * this.transitionFrame, 48 * this.transitionFrame, j * this.transitionFrame);
      Cutscene.cutsceneImage.draw(paramGraphics, 0, 320 - i + j * (4 - this.transitionFrame), 20);
      this.transitionFrame++;
    } 
    if (isPressed(GameCanvas.okKeys)) {
      this.transitionFrame = 4;
      if (super.canvas.cutscene.isComplete()) {
        this.transitionFrame = 0;
        super.canvas.cutscene = null;
        if ("24".equals(GameState.cutsceneName))
          forwardAction(super.canvas.mainScene, (byte) 7, (byte) 0); 
        if ("26".equals(GameState.cutsceneName))
          forwardAction(super.canvas.mainScene, (byte) 7, (byte) 0); 
        // Names under six characters are parsed as numbers, so they must be numeric or parseInt
        // throws NumberFormatException.
        if (GameState.cutsceneName.length() < 6) {
          int i = Integer.parseInt(GameState.cutsceneName);
          applyReward(i);
        } 
        if (GameState.transitionScreen.finished) {
          setState((byte) 1);
          return;
        } 
        setState((byte) 21);
        return;
      } 
    } else if (isPressed(GameCanvas.backKeys)) {
      this.transitionFrame = 0;
      super.canvas.cutscene = null;
      if ("24".equals(GameState.cutsceneName))
        forwardAction(super.canvas.mainScene, (byte) 7, (byte) 0); 
      if ("26".equals(GameState.cutsceneName))
        forwardAction(super.canvas.mainScene, (byte) 7, (byte) 0); 
      if (GameState.cutsceneName.length() < 6) {
        int i = Integer.parseInt(GameState.cutsceneName);
        applyReward(i);
      } 
      if (GameState.transitionScreen.finished) {
        setState((byte) 1);
        return;
      } 
      setState((byte) 21);
    } 
  }

  /**
   * Reward 14 refills the item menu lists with set entries and restores health and moveRange to
   * their maximums; other numbers give nothing.
   */
  private static void applyReward(int paramInt) {
    switch (paramInt) {
    case 14:
      GameState.itemMenu.slotMain.clear();
      GameState.itemMenu.slotSub.clear();
      GameState.itemMenu.slotMain.clear();
      GameState.itemMenu.slotSub.lists[2].add(new SaveSlot(108));
      GameState.itemMenu.slotSub.lists[3].add(new SaveSlot(100));
      GameState.itemMenu.slotSub.lists[4].add(new SaveSlot(116));
      GameState.itemMenu.slotSub.lists[0].add(new SaveSlot(126));
      GameState.itemMenu.slotSub.lists[1].add(new SaveSlot(124));
      GameState.itemMenu.slotExtra.lists[1].add(new SaveSlot(150));
      GameState.itemMenu.slotExtra.lists[2].add(new SaveSlot(151));
      GameState.itemMenu.slotMain.add(new SaveSlot(152));
      GameState.character.health = GameState.character.maxHealth;
      GameState.character.moveRange = GameState.character.ammoCount;
      break;
    }
  }

  /**
   * Runs the round clock and decides the result; level 10 has no rounds. While running, every 20
   * frames take a second off roundTimer, and a timeout or a knockout ends the round. A knockout
   * also sets a 100 ms frame delay, which goes back to 50 ms after 17 frames.
   */
  private void updateRound() {
    if (GameState.levelIndex == 10)
      return; 
    if (GameState.roundEnded) {
      if (this.slowdownTicks > 16) {
        GameCanvas.frameDelayMillis = 50;
      } else {
        this.slowdownTicks++;
      } 
      // the result is shown once both fighters have settled
      byte b = 0;
      // Settled means the winner stands in action 1 and a knocked-out loser lies in action 7;
      // after a timeout both must stand, and a double knockout needs both in action 7.
      if (GameState.character.health > GameState.enemy.health) {
        if (GameState.enemy.health == 0) {
          if (GameState.character.action == 1 && GameState.enemy.action == 7)
            b = 1; 
        } else if (GameState.character.action == 1 && GameState.enemy.action == 1) {
          b = 1;
        } 
      } else if (GameState.character.health == GameState.enemy.health) {
        if (GameState.enemy.health == 0) {
          if (GameState.character.action == 7 && GameState.enemy.action == 7)
            b = 1; 
        } else if (GameState.character.action == 1 && GameState.enemy.action == 1) {
          b = 1;
        } 
      } else if (GameState.character.health == 0) {
        if (GameState.character.action == 7 && GameState.enemy.action == 1)
          b = 1; 
      } else if (GameState.character.action == 1 && GameState.enemy.action == 1) {
        b = 1;
      } 
      if (b != 0 && this.winCounter < 15)
        this.winCounter++; 
      // Scoring moves the state away from 1, so paintGame stops calling this method and the score
      // is added once. Win bonuses: moveRange 200 of ammoCount 400 adds 2000, a clock of 70 adds
      // 28000 and a clock of 45 adds 9000.
      if (this.winCounter >= 15) {
        if (GameState.character.health > GameState.enemy.health) {
          GameState.character.setAction((byte)18);
          if (GameState.enemy.health != 0)
            GameState.enemy.setAction((byte)17); 
          GameState.playerWins++;
          setState((byte) 17);
          if (GameState.character.health == GameState.character.maxHealth) {
            GameState.score += 20000;
          } else {
            // Below full health the player scores health × 100000 / maxHealth; in a draw the scale
            // is 10000.
            GameState.score += GameState.character.health * 100000 / GameState.character.maxHealth;
          } 
          if (GameState.character.moveRange == GameState.character.ammoCount) {
            GameState.score += 10000;
          } else {
            GameState.score += GameState.character.moveRange * 4000 / GameState.character.ammoCount;
          } 
          if (GameState.roundTimer >= 60) {
            GameState.score += GameState.roundTimer * 400;
          } else {
            GameState.score += GameState.roundTimer * 200;
          } 
        } else if (GameState.character.health == GameState.enemy.health) {
          if (GameState.character.health != 0)
            GameState.character.setAction((byte)17); 
          if (GameState.enemy.health != 0)
            GameState.enemy.setAction((byte)17); 
          setState((byte) 19);
          if (GameState.character.health == GameState.character.maxHealth) {
            GameState.score += 20000;
          } else {
            GameState.score += GameState.character.health * 10000 / GameState.character.maxHealth;
          } 
          if (GameState.character.moveRange == GameState.character.ammoCount) {
            GameState.score += 10000;
          } else {
            GameState.score += GameState.character.moveRange * 4000 / GameState.character.ammoCount;
          } 
          if (GameState.roundTimer >= 60) {
            GameState.score += GameState.roundTimer * 400;
          } else {
            GameState.score += GameState.roundTimer * 200;
          } 
        } else {
          // A loss adds nothing to the score.
          if (GameState.character.health != 0)
            GameState.character.setAction((byte)17); 
          GameState.enemy.setAction((byte)18);
          GameState.enemyWins++;
          setState((byte) 18);
        } 
      } 
    } else {
      this.secondTimer++;
      if (this.secondTimer == 20) {
        this.secondTimer = 0;
        GameState.roundTimer--;
        if (GameState.roundTimer <= 0) {
          GameState.roundEnded = true;
          this.winCounter = 0;
          this.slowdownTicks = 0;
        } 
      } 
      if (GameState.character.health <= 0) {
        GameState.roundEnded = true;
        GameCanvas.frameDelayMillis = 100;
        this.winCounter = 0;
        this.slowdownTicks = 0;
      } 
      if (GameState.enemy.health <= 0) {
        GameState.roundEnded = true;
        GameCanvas.frameDelayMillis = 100;
        this.winCounter = 0;
        this.slowdownTicks = 0;
      } 
    } 
  }

  /**
   * Starts a new match: rounds played and both win counts go to 0 before the first round.
   */
  private void resetRoundState() {
    GameState.roundsPlayed = 0;
    GameState.playerWins = 0;
    GameState.enemyWins = 0;
    startRound();
  }

  /**
   * Sets up a fresh round: clock 99, new fighters at fixed start points, the player facing
   * direction 0 and standing; on level 10 the player is alone. The view is centred on the player
   * and then shifted 65 px right, and both trailing health bars start full.
   */
  private void startRound() {
    GameState.roundEnded = false;
    GameState.roundTimer = 99;
    GameState.critReady = true;
    if (GameState.levelIndex == 10) {
      GameState.character = new GameActor(314, 420, (short)99, (byte)0);
      GameState.enemy = null;
      GameState.cameraTarget = GameState.character;
    } else {
      GameState.character = new GameActor(314, 420, (short)99, GameState.selectedCharacter);
      GameState.enemy = new GameActor(454, 420, (short)98, GameState.assignments[GameState.levelIndex][0]);
      GameState.cameraTarget = GameState.character;
    } 
    GameState.character.direction = 0;
    GameState.character.setAction((byte)1);
    // The opponent turns to the player already in the round intro (paintGame turns them later on).
    EnemyBehavior.faceEachOther(GameState.character, GameState.enemy);
    centerCamera(GameState.character);
    GameState.viewX += 65;
    GameState.collectVisibleActors();
    this.playerHpDisplay = GameState.character.health;
    if (GameState.enemy != null)
      this.enemyHpDisplay = GameState.enemy.health; 
  }

  /**
   * Called every frame once a result screen passes frame 60. The first call after setState only
   * counts the round (not for a draw) and refreshes the visible actors; the next decides: three
   * player wins move to the next level, three enemy wins wait in paintLose, otherwise the next
   * round starts with its intro.
   */
  private void endRound(boolean isDraw) {
    this.resultHandled = true;
    if (this.introPending) {
      if (!isDraw)
        GameState.roundsPlayed++; 
      GameState.collectVisibleActors();
      this.introPending = false;
      return;
    } 
    // Level 5 is past the last level: the score's last digit is handled and mainScene takes over
    // in state 8; 123450 becomes 1123450 and 123451 becomes 123450.
    if (GameState.playerWins >= 3) {
      GameState.levelIndex++;
      if (GameState.levelIndex == 5) {
        // the last digit is cleared; if it was already zero the bonus is added
        int i = GameState.score / 10 * 10;
        if (GameState.score - i == 0) {
          GameState.score = i;
          GameState.score += 1000000;
        } else {
          GameState.score = i;
        } 
        super.canvas.setScene(super.canvas.mainScene, (byte) 8, (byte) 0);
        return;
      } 
      super.canvas.setScene(this, (byte) 20, (byte) 0);
      return;
    } 
    // With three enemy wins nothing restarts here. resultHandled is now set, so paintLose goes on
    // showing its continue menu.
    if (GameState.enemyWins >= 3)
      return; 
    startRound();
    setState((byte) 20);
  }

  /**
   * Shows the win: for 20 frames the fighters finish their end animations, a knocked-out enemy
   * held with setFrame(2, 2); from frame 21 the banner is drawn, and from frame 61 endRound runs.
   */
  private void paintWin(Graphics paramGraphics) {
    if (this.resultHandled) {
      paramGraphics.setColor(0);
      paramGraphics.fillRect(0, 0, 240, 320);
    } else {
      paintBackground(paramGraphics);
      GameState.character.isAnimationDone();
      if (GameState.enemy.action == 7) {
        GameState.enemy.setFrame(2, 2);
      } else {
        GameState.enemy.isAnimationDone();
      } 
    } 
    this.stateFrame++;
    if (this.stateFrame > 20) {
      if (!this.resultHandled)
        this.infoWordImage.drawRegion(paramGraphics, 14, 144, 0, 66, 213, 33, 0); 
      if (this.stateFrame > 60)
        endRound(false); 
    } 
  }

  /**
   * Shows the draw in the same way as paintWin, holding any knocked-out fighter with setFrame(2,
   * 2) and using the draw banner strip.
   */
  private void paintDraw(Graphics paramGraphics) {
    if (this.resultHandled) {
      paramGraphics.setColor(0);
      paramGraphics.fillRect(0, 0, 240, 320);
    } else {
      paintBackground(paramGraphics);
      if (GameState.character.action == 7) {
        GameState.character.setFrame(2, 2);
      } else {
        GameState.character.isAnimationDone();
      } 
      if (GameState.enemy.action == 7) {
        GameState.enemy.setFrame(2, 2);
      } else {
        GameState.enemy.isAnimationDone();
      } 
    } 
    this.stateFrame++;
    if (this.stateFrame > 20) {
      if (!this.resultHandled)
        this.infoWordImage.drawRegion(paramGraphics, 26, 144, 0, 198, 188, 33, 0); 
      if (this.stateFrame > 60)
        endRound(true); 
    } 
  }

  /**
   * Shows the loss like paintWin. Once endRound has run with three enemy wins, the continue menu
   * appears over the darkened world, reusing the pause-menu labels 0 and 3. Continue adds 1 to the
   * score and starts a new match from the round intro; the other row goes to menuScreen.
   */
  private void paintLose(Graphics paramGraphics) {
    if (this.resultHandled) {
      if (GameState.enemyWins >= 3) {
        paintBackground(paramGraphics);
        int i;
        for (i = 0; i < 5; i++) {
          for (byte b = 0; b < 4; b++) {
            for (byte b1 = 0; b1 < 4; b1++)
              super.canvas.blackOverlayImage.draw(paramGraphics, b * 60, b1 * 80, 20); 
          } 
        } 
        GameState.drawPanel(paramGraphics, 32, 110, 176, 100);
        for (i = 0; i < 2; i++) {
          this.selectImage.draw(paramGraphics, 52, 126 + i * 40, 20);
          // Row 0 takes label strip 0 and row 1 strip 3 of menuWordImage.
          byte b = (byte) ((i == 0) ? 0 : 3);
          this.menuWordImage.drawRegion(paramGraphics, 74, 126 + i * 40 + 8, 0, b * 13, 91, 13, 0);
        } 
        paramGraphics.setColor(16777215);
        i = 126 + this.selectedItem * 40;
        paramGraphics.drawLine(57, i + 1, 183, i + 1);
        paramGraphics.drawLine(57, i + 29 - 2, 183, i + 29 - 2);
        paramGraphics.drawLine(53, i + 5, 53, i + 29 - 5);
        paramGraphics.drawLine(186, i + 5, 186, i + 29 - 5);
        GameState.cursorImage.drawRegion(paramGraphics, 53, i + 1, 0, 1, 4, 4, 0);
        GameState.cursorImage.drawRegion(paramGraphics, 183, i + 1, 0, 1, 4, 4, 5);
        GameState.cursorImage.drawRegion(paramGraphics, 183, i + 29 - 5, 0, 1, 4, 4, 3);
        GameState.cursorImage.drawRegion(paramGraphics, 53, i + 29 - 5, 0, 1, 4, 4, 6);
        if (isPressed(GameCanvas.scrollUpKeys)) {
          this.selectedItem = 0;
        } else if (isPressed(GameCanvas.scrollDownKeys)) {
          this.selectedItem = 1;
        } else if (isPressed(GameCanvas.okKeys)) {
          if (this.selectedItem == 0) {
            // continuing counts up the last digit of the score
            GameState.score++;
            resetRoundState();
            setState((byte) 20);
          } else {
            super.canvas.setScene(super.canvas.menuScreen, (byte) 1, (byte) 0);
          } 
        } 
      } 
    } else {
      paintBackground(paramGraphics);
      if (GameState.character.action == 7) {
        GameState.character.setFrame(2, 2);
      } else {
        GameState.character.isAnimationDone();
      } 
      GameState.enemy.isAnimationDone();
    } 
    this.stateFrame++;
    if (this.stateFrame > 20) {
      if (!this.resultHandled)
        this.infoWordImage.drawRegion(paramGraphics, 4, 144, 0, 99, 233, 33, 0); 
      if (this.stateFrame > 60)
        endRound(false); 
    } 
  }

  /**
   * Round intro: each frame a fighter of owner type 3 charges and any other finishes its action.
   * Frames 11 to 29 show the round word with the digit at roundsPlayed × 26, frames 31 to 49 a
   * second word, from 51 a third, and after frame 60 play starts. Frames 30 and 50 show no word.
   */
  private void paintRoundIntro(Graphics paramGraphics) {
    paintBackground(paramGraphics);
    if (GameState.character.ownerType == 3) {
      GameState.character.charge(5);
    } else {
      GameState.character.finish();
    } 
    if (GameState.enemy.ownerType == 3) {
      GameState.enemy.charge(5);
    } else {
      GameState.enemy.finish();
    } 
    this.stateFrame++;
    if (this.stateFrame > 10 && this.stateFrame < 30) {
      this.infoWordImage.drawRegion(paramGraphics, 33, 144, 0, 132, 128, 33, 0);
      this.infoWordImage.drawRegion(paramGraphics, 181, 144, GameState.roundsPlayed * 26, 165, 26, 33, 0);
      return;
    }
    if (this.stateFrame > 30 && this.stateFrame < 50) {
      this.infoWordImage.drawRegion(paramGraphics, 58, 144, 0, 0, 125, 33, 0);
      return;
    }
    if (this.stateFrame > 50) {
      this.infoWordImage.drawRegion(paramGraphics, 43, 144, 0, 33, 154, 33, 0);
      if (this.stateFrame > 60) {
        this.stateFrame = 0;
        setState((byte) 1);
      } 
    } 
  }
}
