/*
 * Launches the MIDlet without starting the game. It checks that the licence Form comes up with a
 * single EXIT command. It then checks that firing that command through the emulator's display
 * access ends the MIDlet while the canvas stays unset.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LicenceTest {

   @Test
   public void startShowsTheLicenceScreenAndExitEndsTheMidlet() throws Exception {
      gm2010 midlet = GameHarness.launch();
      Displayable screen = GameHarness.current();
      assertTrue(screen instanceof Form);
      assertTrue(gm2010.zz());
      assertNull("the game is not started", midlet.canvas);

      // The Form's commands are read through Displayable's getCommands by reflection, with access
      // checks switched off.
      Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
      getCommands.setAccessible(true);
      Vector commands = (Vector) getCommands.invoke(screen);
      assertEquals(1, commands.size());
      Command exit = (Command) commands.elementAt(0);
      assertEquals(Command.EXIT, exit.getCommandType());

      MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(exit, screen);
      assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
      assertNull(midlet.canvas);
   }
}
