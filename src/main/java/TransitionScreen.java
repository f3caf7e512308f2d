import javax.microedition.lcdui.Graphics;

/**
 * The screen GameScene shows in state 21 (where it starts backtown.mid); while it is up, the
 * menu, dialogue and save screens draw it behind them instead of the level. Nothing in the game
 * starts one, so it is finished and play goes on in state 1.
 */
public class TransitionScreen {
   public boolean finished = true;

   /**
    * Draws the screen and moves it on. It has nothing more to show, so it is then finished.
    */
   public final void draw(Graphics g) {
      this.drawAlt(g);
      this.finished = true;
   }

   /**
    * Draws the screen without moving it on: a black screen.
    */
   public final void drawAlt(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
   }

   public final void reset() {
      this.finished = true;
   }
}
