import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Base of the game's MIDlet. Abstract, so the game starts only through gm2010 and its licence
 * check.
 */
public abstract class GameMIDlet extends MIDlet {
   public GameCanvas canvas = null;

   // Creates the game canvas, once.
   public void old_init() {
      if (this.canvas == null) {
         this.canvas = new GameCanvas(this);
      }

   }

   public void startApp() {
      if (this.canvas != null) {
         Display.getDisplay(this).setCurrent(this.canvas);
      }

   }

   public void pauseApp() {
   }

   public void destroyApp(boolean unconditional) {
      if (this.canvas != null) {
         this.canvas.stopThread();
      }

   }

   public final void quit() {
      this.destroyApp(true);
      this.notifyDestroyed();
   }
}
