import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RoundFlowTest {

   /** Draws frames until the fight scene is in the given state; fails after max frames. */
   static void until(int state, int max) {
      for (int i = 0; i < max && GameHarness.canvas.gameScene.state != state; ++i) {
         GameHarness.frames(1);
      }
      assertEquals(state, GameHarness.canvas.gameScene.state);
   }

   /** One hit, through the game's own hit method, of more than the target's health. */
   static void knockOut(GameActor target, GameActor attacker) {
      GameState.applyHit(target, target.health + 50, new Projectile((byte) 1, new int[4], attacker, (byte) 0));
   }

   @Test
   public void introPlayClockKnockoutResultAndNextRound() throws Exception {
      GameHarness.toFight(2);
      assertEquals(20, GameHarness.canvas.gameScene.state);

      // The intro gives way to play; the clock then counts down one a second (20 frames).
      until(1, 80);
      assertEquals(99, GameState.roundTimer);
      GameHarness.frames(41);
      assertEquals(97, GameState.roundTimer);

      // A knockout of the opponent: win (17), a round win and a score.
      knockOut(GameState.enemy, GameState.character);
      until(17, 100);
      assertEquals(1, GameState.playerWins);
      int score = GameState.score;
      assertTrue(score > 0);

      // After the result, round 2 opens with fresh fighters and a full clock.
      until(20, 100);
      assertEquals(1, GameState.roundsPlayed);
      assertEquals(GameState.enemy.maxHealth, GameState.enemy.health);
      assertEquals(99, GameState.roundTimer);

      // Both down at once: a draw (19), nobody's round, scored.
      until(1, 80);
      knockOut(GameState.enemy, GameState.character);
      knockOut(GameState.character, GameState.enemy);
      until(19, 100);
      assertEquals(1, GameState.playerWins);
      assertEquals(0, GameState.enemyWins);
      assertTrue(GameState.score > score);
      until(20, 100);
      assertEquals(1, GameState.roundsPlayed);
   }
}
