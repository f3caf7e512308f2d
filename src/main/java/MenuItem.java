import javax.microedition.lcdui.Graphics;

/**
 * One line of text in a menu or help list.
 */
public class MenuItem {
   public String text;

   public MenuItem(String text) {
      this.text = text;
   }

   /**
    * Draws the line in the current colour and font, top-left at (x, y).
    */
   public final void draw(Graphics g, int x, int y) {
      g.drawString(this.text, x, y, 20);
   }

   public final int getWidth() {
      return GameCanvas.defaultFont.stringWidth(this.text);
   }
}
