/*
 * Reaches hint page 1 through TutorialTest's helpers. Keys 6, 5 and fire leave helpId at 1, while
 * key 4 moves it to page 45. The right soft key then leads to main scene state 6 with levelIndex
 * reset to 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class TutorialKeysTest {

   @Test
   public void aWrongKeyDoesNotPassTheHintAndRightSoftLeavesForCharacterSelect() throws Exception {
      TutorialTest.enterTutorial();
      TutorialTest.waitForHint(1); // press 4 to move left

      GameHarness.press('6');
      GameHarness.press('5');
      GameHarness.press(GameHarness.FIRE);
      // Thirty frames give any wrongly accepted key time to move helpId on before the check.
      GameHarness.frames(30);
      assertEquals(1, GameState.helpId);

      GameHarness.press('4');
      GameHarness.frames(12);
      assertEquals("key press succeeded", 45, GameState.helpId);

      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.frames(1);
      assertSame(GameHarness.canvas.mainScene, GameHarness.canvas.currentScene);
      assertEquals(6, GameHarness.canvas.mainScene.state);
      assertEquals(0, GameState.levelIndex);
   }
}
