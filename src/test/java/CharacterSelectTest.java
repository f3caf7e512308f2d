import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.lang.reflect.Method;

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
      assertSame(canvas.gameScene, canvas.currentScene);
      assertEquals(20, canvas.gameScene.state);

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

      // The fighter's pack read as a phone's jar hands it on, a few bytes a call, gives every picture.
      SpriteSheet sheet = new SpriteSheet("char_2");
      Method read = SpriteSheet.class.getDeclaredMethod("readSprites", DataInputStream.class, boolean.class);
      read.setAccessible(true);
      assertEquals(true, read.invoke(sheet, new DataInputStream(new FilterInputStream(
            GameHarness.class.getResourceAsStream("/res/char_2.spk")) {
         public int read(byte[] b, int off, int len) throws IOException {
            return super.read(b, off, Math.min(len, 7));
         }
      }), true));
      assertTrue(sheet.frames.length > 0);
      for (int i = 0; i < sheet.frames.length; ++i) {
         assertTrue("picture " + i, sheet.frames[i] != null && sheet.frames[i].width > 0);
      }
   }
}
