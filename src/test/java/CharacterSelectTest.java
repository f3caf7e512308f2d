import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class CharacterSelectTest {

   @Test
   public void okPicksTheFighterBuildsTheLadderAndOpensTheRoundIntro() throws Exception {
      GameCanvas canvas = GameHarness.toMainMenu();
      GameHarness.press(GameHarness.DOWN);
      GameHarness.press('5');
      GameHarness.frames(2);
      assertSame(canvas.mainScene, canvas.currentScene);
      assertEquals(6, canvas.mainScene.state);

      // Down three times, up once: the third fighter.
      GameHarness.press(GameHarness.DOWN);
      GameHarness.press('8');
      GameHarness.press(GameHarness.DOWN);
      GameHarness.press(GameHarness.UP);
      GameHarness.press('5');
      GameHarness.frames(2);
      assertEquals(2, GameState.selectedCharacter);
      assertSame(canvas.inputHandler, canvas.currentScene);
      assertEquals(20, canvas.inputHandler.state);

      // Five distinct opponents other than the player; four distinct themes 0..3, then theme 4.
      boolean[] seen = new boolean[6];
      seen[2] = true;
      boolean[] themes = new boolean[5];
      for (int i = 0; i < 5; ++i) {
         byte opponent = GameState.assignments[i][0];
         assertEquals("opponent " + i + " is new", false, seen[opponent]);
         seen[opponent] = true;
         themes[GameState.assignments[i][1]] = true;
      }
      for (int t = 0; t < 5; ++t) {
         assertEquals("theme " + t, true, themes[t]);
      }
      assertEquals(4, GameState.assignments[4][1]);

      // The fight opens on the first rung: the player's fighter against opponent 0.
      assertEquals(0, GameState.levelIndex);
      assertEquals(2, GameState.character.ownerType);
      assertEquals(GameState.assignments[0][0], GameState.enemy.ownerType);
   }
}
