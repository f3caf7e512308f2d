import javax.microedition.lcdui.Graphics;

/**
 * A map prop (GameState.icons): an Actor drawn at its own place on the map.
 */
public class Icon extends Actor {
   public byte[] frameData = null;

   public final void draw(Graphics graphics) {
      this.draw(graphics, this.getScreenX(), this.getScreenY());
   }
}
