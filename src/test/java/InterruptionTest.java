/*
 * Checks that hiding the scene on the main menu pauses it and stops the music, and that a key
 * resumes both.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InterruptionTest {

   @Test
   public void hidePausesAndStopsTheMusicUntilAKey() throws Exception {
      GameCanvas canvas = GameHarness.toMainMenu();
      MenuScreen menu = canvas.menuScreen;
      canvas.currentScene.hide();
      assertTrue(GameState.waitingForKey);
      assertFalse(GameState.music.playing);

      // Paused, the menu does not move.
      GameHarness.frames(5);
      assertTrue(GameState.waitingForKey);
      GameHarness.press(GameHarness.DOWN);
      assertFalse(GameState.waitingForKey);
      assertTrue(GameState.music.playing);
      // The key that resumes is used up: the selection stays at 0, and only the next DOWN moves
      // it.
      assertEquals(0, menu.selectedItem);
      GameHarness.press(GameHarness.DOWN);
      assertEquals(1, menu.selectedItem);
   }
}
