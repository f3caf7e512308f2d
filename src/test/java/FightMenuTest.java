import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class FightMenuTest {

   /** Draws one frame into an image of its own and reads a pixel of it. */
   private static int pixelAfterFrame(GameCanvas canvas, int x, int y) {
      Image image = Image.createImage(240, 320);
      ++GameState.frameCount;
      canvas.paint(image.getGraphics());
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0] & 0xFFFFFF;
   }

   @Test
   public void rightSoftKeyOpensTheMenuOfFourRows() throws Exception {
      GameCanvas canvas = GameHarness.toFight(60);
      GameScene fight = canvas.gameScene;
      assertEquals(1, fight.state);

      // Right soft key: the menu; it resumes from the menu too.
      GameHarness.press(GameHarness.RIGHT_SOFT);
      assertEquals(0, fight.state);
      assertEquals(0, fight.menuSelection);
      GameHarness.press(GameHarness.RIGHT_SOFT);
      assertEquals(1, fight.state);

      // Four rows, wrapping; OK on "resume" resumes.
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.press(GameHarness.UP);
      assertEquals(3, fight.menuSelection);
      GameHarness.press(GameHarness.DOWN);
      assertEquals(0, fight.menuSelection);
      GameHarness.press('5');
      assertEquals(1, fight.state);

      // Volume row: LEFT lowers the step and empties the last bar; RIGHT raises it again.
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.press(GameHarness.DOWN);
      assertEquals(1, fight.menuSelection);
      int lastBar = pixelAfterFrame(canvas, 174, 140);
      GameHarness.press(GameHarness.LEFT);
      assertEquals(9, GameState.volume);
      assertNotEquals(lastBar, pixelAfterFrame(canvas, 174, 140));
      GameHarness.press(GameHarness.RIGHT);
      assertEquals(10, GameState.volume);
      assertEquals(lastBar, pixelAfterFrame(canvas, 174, 140));
      assertTrue(GameState.music.playing);

      // Help row: the help page, and back to the menu on its row.
      GameHarness.press(GameHarness.DOWN);
      GameHarness.press('5');
      assertEquals(2, fight.state);
      GameHarness.hold(GameHarness.DOWN, 5);
      assertTrue("the page scrolls", canvas.scrollOffset > 0);
      GameHarness.press('5');
      assertEquals(0, fight.state);
      assertEquals(2, fight.menuSelection);

      // Quit row: the left soft key cancels the confirmation, the right soft key quits.
      GameHarness.press(GameHarness.DOWN);
      GameHarness.press('5');
      assertEquals("the confirmation covers the menu", 0, pixelAfterFrame(canvas, 174, 140));
      GameHarness.press(GameHarness.LEFT_SOFT);
      assertEquals(lastBar, pixelAfterFrame(canvas, 174, 140));
      assertEquals(0, fight.state);
      assertSame(fight, canvas.currentScene);
      GameHarness.press('5');
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.frames(1);
      assertSame(canvas.menuScreen, canvas.currentScene);
      assertEquals(1, canvas.menuScreen.state);
      assertEquals(0, canvas.menuScreen.selectedItem);
      assertFalse(GameState.waitingForKey);
   }
}
