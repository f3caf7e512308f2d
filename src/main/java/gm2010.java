/*
 * MIDlet entry point that checks a license before starting the game. If the check passes, the
 * constructor starts the game at once; otherwise it shows a prompt whose commands either end the
 * MIDlet or start the game. While zz returns true, startApp and pauseApp do nothing, so after
 * Continue Game only startGame's own call has started the game.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import zz.LicenseChecker;

public class gm2010 extends GameMIDlet {
   private LicenseChecker license;
   private static gm2010 instance;

   public gm2010() {
      try {
         instance = this;
         this.license = new LicenseChecker(false);
         if (this.license.isValid()) {
            // Clearing license makes zz return false, so later startApp and pauseApp calls reach
            // the parent class.
            this.license = null;
            this.startGame();
         } else {
            this.license.setBackColor(16777215, 10027008);
            this.license.setTextColor(0, 15395562);
            this.license.setButtonColor(16777215, 12582912);
            this.license.showPrompt(null, new CommandListener() {
               public final void commandAction(Command command, Displayable displayable) {
                  // Type 7 is Command.EXIT; commands of type 8 or labelled Exit also end the
                  // MIDlet, and any label other than Continue Game does nothing.
                  if (command.getCommandType() == 8 || command.getCommandType() == 7 || command.getLabel().equals("Exit")) {
                     gm2010.this.notifyDestroyed();
                  } else if (command.getLabel().equals("Continue Game")) {
                     gm2010.this.startGame();
                  }

               }
            }, instance);
         }
      } catch (Exception e) {
         this.notifyDestroyed();
      }

   }

   public final void startGame() {
      // old_init runs before the parent's startApp, and an exception from startApp is swallowed.
      super.old_init();

      try {
         super.startApp();
      } catch (Exception e) {
      }

   }

   public void startApp() {
      if (!zz()) {
         try {
            super.startApp();
         } catch (Exception e) {
         }

      }
   }

   public void pauseApp() {
      if (!zz()) {
         try {
            super.pauseApp();
         } catch (Exception e) {
         }

      }
   }

   // true while the license prompt is pending and the license is not valid
   public static boolean zz() {
      return instance.license != null && !instance.license.isValid();
   }

   static gm2010 getInstance() {
      return instance;
   }
}
