/*
 * Opens menu items 3 and 4 in turn and checks that each page starts at the top, scrolls while a
 * key is held, stays within scrollMax, and returns to the menu on the right soft key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpAndAboutTest {

   @Test
   public void pagesScrollWhileHeldAndBackReturns() throws Exception {
      GameCanvas canvas = GameHarness.toMainMenu();
      MenuScreen menu = canvas.menuScreen;
      for (int item = 3; item <= 4; ++item) {
         while (menu.selectedItem != item) {
            GameHarness.press(GameHarness.DOWN);
         }
         GameHarness.press('5');
         assertEquals(item + 1, menu.state);
         assertEquals(0, canvas.scrollOffset);

         GameHarness.hold(GameHarness.DOWN, 4);
         assertTrue(canvas.scrollMax > 0);
         // Four held frames give 20, so the step is 5 per frame, capped at scrollMax; two frames
         // of 2 take back 10.
         assertEquals(Math.min(20, canvas.scrollMax), canvas.scrollOffset);
         GameHarness.hold('2', 2);
         assertEquals(Math.max(0, Math.min(20, canvas.scrollMax) - 10), canvas.scrollOffset);
         GameHarness.hold(GameHarness.UP, 20);
         assertEquals(0, canvas.scrollOffset);

         GameHarness.press(GameHarness.RIGHT_SOFT);
         assertEquals(1, menu.state);
      }
   }
}
