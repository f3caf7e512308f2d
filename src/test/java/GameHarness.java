import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Runs gm2010 in MicroEmulator, headless, inside the test JVM. The MIDlet is started as the host
 * starts it; start() then goes on behind the licence check through gm2010.startGame(). Frames are
 * drawn by the test, one paint each, instead of by the canvas thread, so that runs repeat.
 */
public final class GameHarness {
   public static final int UP = -1;
   public static final int DOWN = -2;
   public static final int LEFT = -3;
   public static final int RIGHT = -4;
   public static final int FIRE = -5;
   public static final int LEFT_SOFT = -6;
   public static final int RIGHT_SOFT = -7;

   public static gm2010 midlet;
   public static GameCanvas canvas;
   private static Graphics screen;

   /** Starts gm2010 in the emulator: it stops at the licence screen. */
   public static gm2010 launch() throws Exception {
      if (midlet == null) {
         Headless.main(new String[]{"--appclassloader", "system", "gm2010"});
         for (int i = 0; i < 100 && gm2010.getInstance() == null; ++i) {
            Thread.sleep(50);
         }
         midlet = gm2010.getInstance();
         for (int i = 0; i < 100 && current() == null; ++i) {
            Thread.sleep(50);
         }
      }
      return midlet;
   }

   /** Launches, then starts the game behind the licence check, as gm2010 does once it passes. */
   public static GameCanvas start() throws Exception {
      launch().startGame();
      canvas = midlet.canvas;
      for (int i = 0; i < 100 && !canvas.running; ++i) {
         Thread.sleep(20);
      }
      canvas.stopThread();
      Thread.sleep(200);
      screen = Image.createImage(240, 320).getGraphics();
      return canvas;
   }

   public static Displayable current() {
      return Display.getDisplay(midlet).getCurrent();
   }

   /** Draws n frames as the canvas thread does. */
   public static void frames(int n) {
      for (int i = 0; i < n; ++i) {
         if (++GameState.frameCount < 0) {
            GameState.frameCount = 0;
         }
         canvas.paint(screen);
      }
   }

   /** Presses a key for one frame. */
   public static void press(int keyCode) {
      hold(keyCode, 1);
   }

   /** Holds a key down for n frames, then releases it and draws one more frame. */
   public static void hold(int keyCode, int n) {
      canvas.keyPressed(keyCode);
      frames(n);
      canvas.keyReleased(keyCode);
      frames(1);
   }

   /** Starts the game and goes through the logos and the sound prompt (music on) to the menu. */
   public static GameCanvas toMainMenu() throws Exception {
      start();
      frames(2);
      for (int i = 0; i < GameState.logoCount; ++i) {
         press('5');
      }
      press('5');
      frames(2);
      return canvas;
   }

   /** From the main menu, "start" and OK on the first fighter; then n frames of the fight. */
   public static GameCanvas toFight(int n) throws Exception {
      toMainMenu();
      press(DOWN);
      press('5');
      frames(2);
      press('5');
      frames(n);
      return canvas;
   }
}
