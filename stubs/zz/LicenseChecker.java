/*
 * Stand-in for the licensing library that the game was built against, which cannot be had here.
 * It holds only the members gm2010 calls. As a licence check it always refuses: isValid() is
 * false, and the prompt offers nothing but "Exit".
 */
package zz;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class LicenseChecker {
   public LicenseChecker(boolean unused) {
   }

   public boolean isValid() {
      return false;
   }

   // The colours only style a prompt drawn by the real library; this plain Form keeps the
   // platform's look.
   public void setBackColor(int color, int borderColor) {
   }

   public void setTextColor(int color, int highlightColor) {
   }

   public void setButtonColor(int color, int pressedColor) {
   }

   public void showPrompt(String message, CommandListener listener, MIDlet midlet) {
      Form form = new Form("Licence");
      form.append(message != null ? message : "The licence could not be verified.");
      form.addCommand(new Command("Exit", Command.EXIT, 1));
      form.setCommandListener(listener);
      Display.getDisplay(midlet).setCurrent(form);
   }
}
