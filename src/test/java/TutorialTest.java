import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The tutorial: main menu item 0, "enter the tutorial?" yes, then the scripted lesson on level 10,
 * followed by pressing the key each hint asks for.
 */
public class TutorialTest {

   /** Main menu, item 0 (new game), OK on "enter the tutorial?" with yes chosen. */
   static void enterTutorial() throws Exception {
      GameHarness.toMainMenu();
      GameHarness.press('5');
      GameHarness.press('5');
      GameHarness.frames(2);
      assertSame(GameHarness.canvas.gameScene, GameHarness.canvas.currentScene);
      assertEquals(10, GameState.levelIndex);
   }

   /** Draws frames until the hint page shows, then until the player stands again. */
   static void waitForHint(int page) {
      for (int i = 0; i < 600 && GameState.helpId != page; ++i) {
         GameHarness.frames(1);
      }
      assertEquals(page, GameState.helpId);
      for (int i = 0; i < 100 && GameState.character.action != 1; ++i) {
         GameHarness.frames(1);
      }
   }

   @Test
   public void followingEveryHintEndsInCharacterSelect() throws Exception {
      enterTutorial();

      // {hint page, the key it asks for}: move left, move right, jump, punch (the dummy appears),
      // guard, guard against the dummy's punch, jump and punch, special, super, combo demo.
      int[][] lessons = {{1, '4'}, {0, '6'}, {2, '2'}, {5, '5'}, {10, '8'}, {11, '8'}, {7, '2'}, {8, '7'},
            {9, '9'}, {12, '5'}};
      for (int i = 0; i < lessons.length; ++i) {
         waitForHint(lessons[i][0]);
         GameHarness.press(lessons[i][1]);
         if (lessons[i][0] == 5) {
            assertEquals("the training dummy", 9999, GameState.enemy.health);
         } else if (lessons[i][0] == 7) {
            GameHarness.frames(3);
            GameHarness.press('5');
         }
         if (i < lessons.length - 1) {
            waitForHint(45); // "key press succeeded"
         }
      }
      assertEquals("energy is free in the tutorial", 400, GameState.character.moveRange);

      for (int i = 0; i < 400 && GameHarness.canvas.currentScene != GameHarness.canvas.mainScene; ++i) {
         GameHarness.frames(1);
      }
      GameHarness.frames(1);
      assertSame(GameHarness.canvas.mainScene, GameHarness.canvas.currentScene);
      assertEquals(6, GameHarness.canvas.mainScene.state);
      assertEquals(0, GameState.levelIndex);
   }
}
