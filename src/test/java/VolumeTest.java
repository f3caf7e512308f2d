/*
 * After two DOWN presses and 5 open menu state 3, DOWN and 8 each lower the volume by one. At 0, a
 * further DOWN turns music off. RIGHT raises it to 1 and restarts playback, and the right soft key
 * returns to state 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VolumeTest {

   @Test
   public void downLowersToSilenceAndRightRestartsTheMusic() throws Exception {
      MenuScreen menu = GameHarness.toMainMenu().menuScreen;
      GameHarness.press(GameHarness.DOWN);
      GameHarness.press(GameHarness.DOWN);
      GameHarness.press('5');
      assertEquals(3, menu.state);

      int start = GameState.volume;
      GameHarness.press(GameHarness.DOWN);
      assertEquals(start - 1, GameState.volume);
      while (GameState.volume > 0) {
         GameHarness.press('8');
      }
      // musicOn still being true at volume 0 shows that reaching 0 by itself does not switch the
      // music off.
      assertTrue(GameState.musicOn);
      GameHarness.press(GameHarness.DOWN);
      assertFalse(GameState.musicOn);
      assertFalse(GameState.music.playing);

      GameHarness.press(GameHarness.RIGHT);
      assertEquals(1, GameState.volume);
      assertTrue(GameState.musicOn);
      assertTrue(GameState.music.playing);

      GameHarness.press(GameHarness.RIGHT_SOFT);
      assertEquals(1, menu.state);
   }
}
