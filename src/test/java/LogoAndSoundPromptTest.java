/*
 * Starts the game without the harness's shortcut to the menu and checks the intro: a logo moves on
 * by itself after scrollLimit frames or on a key, and OK on the sound prompt opens the menu with
 * music on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LogoAndSoundPromptTest {

   @Test
   public void logosGoOneAfterAnotherThenOkTurnsMusicOn() throws Exception {
      GameCanvas canvas = GameHarness.start();
      GameHarness.frames(2);
      assertSame(canvas.mainScene, canvas.currentScene);
      assertEquals(0, canvas.mainScene.state);
      assertEquals(0, GameState.logoIndex);

      // A logo left alone moves on by itself; a key skips the next one.
      GameHarness.frames(GameState.scrollLimit);
      assertEquals(1, GameState.logoIndex);
      GameHarness.press('3');
      GameHarness.frames(1);
      assertEquals(1, canvas.mainScene.state);

      GameHarness.press(GameHarness.FIRE);
      GameHarness.frames(1);
      assertSame(canvas.menuScreen, canvas.currentScene);
      assertEquals(1, canvas.menuScreen.state);
      assertTrue(GameState.musicOn);
      assertTrue(GameState.music.playing);
   }
}
