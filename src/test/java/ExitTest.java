import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

   @Test
   public void confirmThenBackTwiceQuits() throws Exception {
      GameCanvas canvas = GameHarness.toMainMenu();
      MenuScreen menu = canvas.menuScreen;
      GameHarness.press(GameHarness.UP);
      GameHarness.press('5');
      assertEquals(6, menu.state);
      // The confirm dialogs draw getText(13) over the left soft key (back), getText(12) over the right (OK).
      assertEquals("返回", GameState.getText(13));
      assertEquals("确定", GameState.getText(12));

      // OK on the confirm page goes back to the menu.
      GameHarness.press('5');
      assertEquals(1, menu.state);
      GameHarness.press('5');
      GameHarness.press(GameHarness.RIGHT_SOFT);
      assertEquals(8, menu.state);
      assertSame(GameHarness.midlet, MIDletBridge.getCurrentMIDlet());

      GameHarness.press(GameHarness.RIGHT_SOFT);
      assertNotSame(GameHarness.midlet, MIDletBridge.getCurrentMIDlet());
   }
}
