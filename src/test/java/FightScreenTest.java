import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The fighters face each other, stay inside the arena and land on the ground;
 * their shadows, the hit effects and the health bars are drawn.
 */
public class FightScreenTest {

   private static Image screenImage;

   @Test
   public void fightersFaceEachOtherStayInTheArenaAndShowShadowHitEffectAndHealth() throws Exception {
      GameHarness.toFight(10);
      GameActor me = GameState.character;
      GameActor foe = GameState.enemy;
      assertEquals("round intro", 20, GameHarness.canvas.gameScene.state);
      assertEquals("the player faces right", 0, me.direction);
      assertEquals("the opponent faces left", 2, foe.direction);
      GameHarness.frames(52);
      // The opponent is kept in hit stop, so that it stays where it is.
      foe.stateCode = 127;
      int[] screen = frame();
      assertEquals("full health: the bar runs to its left end", pixel(screen, 90, 46), pixel(screen, 6, 46));

      // The arena's left wall stops the walk, in view.
      GameHarness.hold(GameHarness.LEFT, 40);
      int wall = me.posX;
      GameHarness.hold(GameHarness.LEFT, 10);
      assertEquals("stays inside", wall, me.posX);
      assertTrue(me.getScreenX() > 0);

      // In the air the shadow stays on the ground below; then the fighter lands.
      for (int i = 0; i < 40 && (foe.posX - me.posX >> 7) > 59; ++i) {
         foe.stateCode = 127;
         GameHarness.hold(GameHarness.RIGHT, 1);
      }
      foe.stateCode = 127;
      int standing = me.posY;
      GameHarness.press(GameHarness.UP);
      GameHarness.frames(3);
      screen = frame();
      int x = me.getScreenX();
      assertTrue(me.airborne);
      int ground = EnemyBehavior.findGroundY(me.posX, me.posY, me) + GameState.bobOffset + GameState.screenTop;
      // The shadow is 36 pixels wide; the energy display may cover part of it.
      int bare = brightness(pixel(screen, x + 30, ground - 2));
      int shaded = 0;
      for (int i = Math.max(0, x - 18); i < x + 18; ++i) {
         if (brightness(pixel(screen, i, ground - 2)) < bare) {
            ++shaded;
         }
      }
      assertTrue("the shadow darkens the ground below", shaded > 0);
      GameHarness.frames(20);
      assertFalse(me.airborne);
      assertEquals("landed", standing, me.posY);

      // A hit shows its effect on the opponent for a few frames.
      GameHarness.canvas.keyPressed('5');
      for (int i = 0; i < 20 && !foe.showFlash; ++i) {
         GameHarness.frames(1);
      }
      GameHarness.canvas.keyReleased('5');
      GameHarness.frames(1);
      int withEffect = pixel(frame(), foe.getScreenX(), foe.getScreenY());
      GameHarness.frames(6);
      assertNotEquals("the hit effect", withEffect, pixel(frame(), foe.getScreenX(), foe.getScreenY()));

      // Walked past the opponent, the player turns round, and so does the opponent once it can.
      GameHarness.frames(20);
      GameHarness.hold(GameHarness.RIGHT, 14);
      assertTrue(me.posX > foe.posX);
      assertEquals(2, me.direction);
      foe.stateCode = 0;
      for (int i = 0; i < 60 && foe.direction != 0; ++i) {
         GameHarness.frames(1);
      }
      assertEquals(0, foe.direction);

      // The opponent fights; the health bar shortens as the player loses health.
      for (int i = 0; i < 600 && me.health > 85; ++i) {
         GameHarness.frames(1);
      }
      GameHarness.frames(30);
      screen = frame();
      assertNotEquals(pixel(screen, 90, 46), pixel(screen, 6, 46));
   }

   /** Draws the next frame, as GameHarness.frames does, into an image the test can read. */
   private static int[] frame() {
      if (++GameState.frameCount < 0) {
         GameState.frameCount = 0;
      }
      if (screenImage == null) {
         screenImage = Image.createImage(240, 320);
      }
      GameHarness.canvas.paint(screenImage.getGraphics());
      int[] rgb = new int[240 * 320];
      screenImage.getRGB(rgb, 0, 240, 0, 0, 240, 320);
      return rgb;
   }

   private static int pixel(int[] screen, int x, int y) {
      return screen[y * 240 + x] & 0xffffff;
   }

   private static int brightness(int rgb) {
      return (rgb >> 16 & 255) + (rgb >> 8 & 255) + (rgb & 255);
   }
}
