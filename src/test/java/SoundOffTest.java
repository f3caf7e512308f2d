/*
 * Starts the game and presses 5 once per logo to reach main scene state 1. It then checks that the
 * right soft key there opens the menu screen with music off, volume 0 and the music not playing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SoundOffTest {

   @Test
   public void rightSoftKeyAtThePromptTurnsMusicOff() throws Exception {
      GameCanvas canvas = GameHarness.start();
      for (int i = 0; i < GameState.logoCount; ++i) {
         GameHarness.press('5');
      }
      assertEquals(1, canvas.mainScene.state);

      GameHarness.press(GameHarness.RIGHT_SOFT);
      // One frame lets the scene switch to the menu screen.
      GameHarness.frames(1);
      assertSame(canvas.menuScreen, canvas.currentScene);
      assertFalse(GameState.musicOn);
      assertEquals(0, GameState.volume);
      assertFalse(GameState.music.playing);
   }
}
