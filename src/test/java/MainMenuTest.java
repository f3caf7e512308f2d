/*
 * Checks the main menu's selection over its six items: UP and DOWN, or 2 and 8, move it by one and
 * wrap at both ends.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {

   @Test
   public void upAndDownMoveOverTheSixItemsAndWrap() throws Exception {
      MenuScreen menu = GameHarness.toMainMenu().menuScreen;
      assertEquals(0, menu.selectedItem);
      GameHarness.press(GameHarness.UP);
      // UP from item 0 wraps to the last item, 5.
      assertEquals(5, menu.selectedItem);
      GameHarness.press(GameHarness.DOWN);
      assertEquals(0, menu.selectedItem);
      GameHarness.press('8');
      GameHarness.press('8');
      assertEquals(2, menu.selectedItem);
      GameHarness.press('2');
      assertEquals(1, menu.selectedItem);
      for (int i = 0; i < 5; ++i) {
         GameHarness.press(GameHarness.DOWN);
      }
      // From item 1, five DOWNs reach 6, which wraps to 0.
      assertEquals(0, menu.selectedItem);

      // OK acts on the selected item: item 2 opens the volume page.
      GameHarness.press(GameHarness.DOWN);
      GameHarness.press(GameHarness.DOWN);
      GameHarness.press('5');
      assertEquals(3, menu.state);
   }
}
