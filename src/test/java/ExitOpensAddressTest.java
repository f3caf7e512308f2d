/*
 * Walks the main menu to state 8 and checks that OK there makes the emulator log the address at
 * index 1 of moreGameUrls and ends the MIDlet, capturing standard output around that key press.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitOpensAddressTest {

   @Test
   public void okOnTheLastPageOpensTheAddressAndQuits() throws Exception {
      MenuScreen menu = GameHarness.toMainMenu().menuScreen;
      GameHarness.press(GameHarness.UP);
      GameHarness.press('5');
      GameHarness.press(GameHarness.RIGHT_SOFT);
      assertEquals(8, menu.state);

      ByteArrayOutputStream log = new ByteArrayOutputStream();
      PrintStream out = System.out;
      System.setOut(new PrintStream(log, true));
      try {
         GameHarness.press('5');
         // Polls at most 40 times, 50 ms apart, until the address shows up in the log.
         for (int i = 0; i < 40 && log.toString().indexOf(menu.moreGameUrls[1]) < 0; ++i) {
            Thread.sleep(50);
         }
      } finally {
         // Restored in finally, so that later tests do not write into the buffer even when the
         // wait fails.
         System.setOut(out);
      }
      // The emulator's stand-in for the phone's browser logs the address it is asked to open.
      assertTrue(log.toString(), log.toString().indexOf(menu.moreGameUrls[1]) >= 0);
      assertNotSame(GameHarness.midlet, MIDletBridge.getCurrentMIDlet());
   }
}
