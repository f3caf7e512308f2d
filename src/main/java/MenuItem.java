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
    * Draws the line in the current colour and font, top-left at (x, y). A colour change written
    * inline as \RGB(r\g\b) (GameState.setHelpPage) applies to the text after it and stays set
    * for the lines drawn next.
    */
   public final void draw(Graphics g, int x, int y) {
      String rest = this.text;
      int at;
      while((at = rest.indexOf("\\RGB(")) >= 0) {
         g.drawString(rest.substring(0, at), x, y, 20);
         x += g.getFont().stringWidth(rest.substring(0, at));
         int green = rest.indexOf('\\', at + 5);
         int blue = rest.indexOf('\\', green + 1);
         int end = rest.indexOf(')', blue);
         g.setColor(Integer.parseInt(rest.substring(at + 5, green)), Integer.parseInt(rest.substring(green + 1, blue)), Integer.parseInt(rest.substring(blue + 1, end)));
         rest = rest.substring(end + 1);
      }

      g.drawString(rest, x, y, 20);
   }

   public final int getWidth() {
      return GameCanvas.defaultFont.stringWidth(plain(this.text));
   }

   /**
    * The text without its colour changes.
    */
   public static String plain(String text) {
      int at;
      while(text != null && (at = text.indexOf("\\RGB(")) >= 0) {
         text = text.substring(0, at) + text.substring(text.indexOf(')', at) + 1);
      }

      return text;
   }
}
