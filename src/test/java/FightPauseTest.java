import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightPauseTest {

   @Test
   public void leftSoftKeyOrAnInterruptionPausesAndAnyKeyResumesWithMusic() throws Exception {
      GameCanvas canvas = GameHarness.toFight(60);
      assertSame(canvas.gameScene, canvas.currentScene);
      assertEquals(1, canvas.gameScene.state);
      assertTrue(GameState.music.playing);

      GameHarness.press(GameHarness.LEFT_SOFT);
      assertTrue(GameState.waitingForKey);
      assertFalse(GameState.music.playing);
      int clock = GameState.roundTimer;
      GameHarness.frames(60);
      assertEquals("the round clock stops", clock, GameState.roundTimer);

      GameHarness.press('3');
      assertFalse(GameState.waitingForKey);
      assertTrue(GameState.music.playing);
      assertEquals(1, canvas.gameScene.state);
      GameHarness.frames(60);
      assertTrue("the round clock runs again", GameState.roundTimer < clock);

      // An interruption (a call, the phone's own menu) pauses the same way. hideNotify hands it to
      // the scene only once the licence has passed, so the test hands it on as hideNotify does.
      canvas.currentScene.hide();
      assertTrue(GameState.waitingForKey);
      assertFalse(GameState.music.playing);
      GameHarness.press(GameHarness.FIRE);
      assertFalse(GameState.waitingForKey);
      assertTrue(GameState.music.playing);
   }
}
