/*
 * Follows GameState.music from the menu to fighter select (state 6) and into the fight. It checks
 * that each screen puts in a new MidiPlayer and stops the previous one. It ends by playing a track
 * from a missing resource, which must not throw.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MusicTest {

   @Test
   public void eachScreensTrackPlaysAndStopsWhenTheScreenIsLeft() throws Exception {
      GameCanvas canvas = GameHarness.toMainMenu();
      MidiPlayer menuTrack = GameState.music;
      assertTrue(menuTrack.playing);

      GameHarness.press(GameHarness.DOWN);
      GameHarness.press('5');
      GameHarness.frames(1);
      assertEquals(6, canvas.mainScene.state);
      MidiPlayer selectTrack = GameState.music;
      // Each screen gets a player object of its own, not the same one restarted.
      assertNotSame(menuTrack, selectTrack);
      assertFalse(menuTrack.playing);
      assertTrue(selectTrack.playing);

      GameHarness.press('5');
      GameHarness.frames(1);
      assertSame(canvas.gameScene, canvas.currentScene);
      assertFalse(selectTrack.playing);
      assertTrue(GameState.music.playing);

      // A track that cannot be created plays nothing, and the game goes on.
      new MidiPlayer("/res/none.mid").play(true);
   }
}
