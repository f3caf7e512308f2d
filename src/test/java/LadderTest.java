import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class LadderTest {

   @Test
   public void fiveOpponentsThenFinalScoreThenTheEndingThenTheMenu() throws Exception {
      GameCanvas canvas = GameHarness.toMainMenu();
      GameHarness.press(GameHarness.DOWN);
      GameHarness.press('5');
      GameHarness.frames(2);
      GameHarness.press(GameHarness.DOWN);
      GameHarness.press('5');
      GameHarness.frames(2);

      // Three won rounds against each rung of the ladder, in order.
      int score = 0;
      for (int level = 0; level < 5; ++level) {
         assertEquals(level, GameState.levelIndex);
         assertEquals(GameState.assignments[level][0], GameState.enemy.ownerType);
         for (int round = 0; round < 3; ++round) {
            RoundFlowTest.until(1, 160);
            RoundFlowTest.knockOut(GameState.enemy, GameState.character);
            RoundFlowTest.until(17, 100);
            score = GameState.score;
         }
         GameHarness.frames(70);
      }

      // After the fifth: the final score screen; the last digit is cleared, and if it was already
      // 0 (no continue) the bonus is added.
      assertSame(canvas.mainScene, canvas.currentScene);
      assertEquals(8, canvas.mainScene.state);
      assertEquals(score / 10 * 10 + (score % 10 == 0 ? 1000000 : 0), GameState.score);
      GameHarness.frames(5);
      assertEquals(8, canvas.mainScene.state);

      // Any key: the chosen fighter's ending (text 35 for fighter 1) scrolls up.
      GameHarness.press('1');
      assertEquals(2, canvas.mainScene.state);
      assertEquals(GameState.wrapText(GameState.getText(35), 180, canvas.textFont, true)[0], canvas.mainScene.creditLines[0]);
      int y = GameState.scrollPos;
      GameHarness.frames(5);
      assertEquals(y - 10, GameState.scrollPos);
      y = GameState.scrollPos;
      GameHarness.hold('5', 5);
      assertEquals(y - 5 * 6 - 2, GameState.scrollPos);

      // BACK skips to the main menu.
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.frames(2);
      assertSame(canvas.menuScreen, canvas.currentScene);
      assertEquals(1, canvas.menuScreen.state);
   }
}
