/*
 * Loses three rounds twice to check the two choices offered afterwards: continue, which counts one
 * in the score and restarts the fight against the same opponent, and going back to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ContinueTest {

   /**
    * Each round: reach state 1, knock out the player's fighter, reach state 18; after three
    * losses, 80 more frames must still leave state 18 showing the choices.
    */
   static void loseThreeRounds() {
      for (int round = 0; round < 3; ++round) {
         RoundFlowTest.until(1, 160);
         RoundFlowTest.knockOut(GameState.character, GameState.enemy);
         RoundFlowTest.until(18, 100);
      }
      assertEquals(3, GameState.enemyWins);
      GameHarness.frames(80);
      assertEquals(18, GameHarness.canvas.gameScene.state);
   }

   @Test
   public void threeLossesOfferContinueOrTheMainMenu() throws Exception {
      GameCanvas canvas = GameHarness.toFight(2);
      byte opponent = GameState.enemy.ownerType;
      int score = GameState.score;

      // Continue: counted in the score's last digit, a new fight against the same opponent.
      loseThreeRounds();
      // '5' takes the first choice, continue.
      GameHarness.press('5');
      assertEquals(20, canvas.gameScene.state);
      assertEquals(score + 1, GameState.score);
      assertEquals(0, GameState.enemyWins);
      assertEquals(0, GameState.levelIndex);
      assertEquals(opponent, GameState.enemy.ownerType);

      // The second choice goes back to the main menu.
      loseThreeRounds();
      // Down moves to the second choice before '5' confirms it.
      GameHarness.press(GameHarness.DOWN);
      GameHarness.press('5');
      GameHarness.frames(2);
      assertSame(canvas.menuScreen, canvas.currentScene);
      assertEquals(1, canvas.menuScreen.state);
   }
}
