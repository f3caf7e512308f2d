import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Hits that take the opponent's last health end the round, won. */
public class KnockoutTest {

   @Test
   public void beatingTheOpponentDownToNoHealthEndsTheRoundAsAWin() throws Exception {
      GameHarness.toFight(60);
      GameActor foe = GameState.enemy;
      // The opponent is kept in hit stop, so that it stays in reach and does not fight back.
      foe.stateCode = 127;
      GameHarness.hold(GameHarness.RIGHT, 9);

      GameHarness.canvas.keyPressed('5');
      for (int i = 0; i < 1500 && foe.health > 0; ++i) {
         foe.stateCode = 127;
         GameHarness.frames(1);
      }
      GameHarness.canvas.keyReleased('5');
      assertEquals(0, foe.health);
      GameHarness.frames(1);
      assertTrue("the knockout ends the round at once", GameState.roundEnded);
      assertEquals(1, GameHarness.canvas.gameScene.state);

      foe.stateCode = 0;
      int clock = GameState.roundTimer;
      for (int i = 0; i < 200 && GameHarness.canvas.gameScene.state == 1; ++i) {
         GameHarness.frames(1);
      }
      assertEquals("the clock stopped", clock, GameState.roundTimer);
      assertEquals("the round is won", 17, GameHarness.canvas.gameScene.state);
   }
}
