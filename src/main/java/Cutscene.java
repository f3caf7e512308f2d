import javax.microedition.lcdui.Graphics;

/**
 * Text laid out in lines of MenuItem. Cutscene() only wraps text (wrapLines). The dialogue
 * constructor loads /res/ + file, written like res.txt, and shows it one non-empty line (a page)
 * at a time at the bottom of the screen, over cutsceneImage.
 */
public class Cutscene {
   /**
    * The dialogue frame, loaded by the first dialogue.
    */
   public static Sprite cutsceneImage = null;
   public String[] pages = null;
   public int page = -1;
   public MenuItem[] lines = new MenuItem[0];

   public Cutscene() {
   }

   /**
    * The dialogue of file. The other arguments are always 2, false, null, false, false at the one
    * call and are not used.
    */
   public Cutscene(String file, int unusedA, boolean unusedB, String unusedC, boolean unusedD, boolean unusedE) {
      if (cutsceneImage == null) {
         cutsceneImage = GameState.loadImage("dialog.png");
      }

      this.pages = GameState.loadStringResource("/res/" + file);
      this.nextPage();
   }

   /**
    * Wraps text to width pixels with GameState.wrapText (letter runs kept together), one MenuItem
    * a line. Null text gives null (setHelpPage passes null for pages without text). Colour changes
    * (\RGB(r\g\b), see MenuItem.draw) take no width and go back into the line where they stood.
    */
   public final MenuItem[] wrapLines(String text, int width) {
      String[] rows = GameState.wrapText(MenuItem.plain(text), width, GameCanvas.defaultFont, true);
      if (rows == null) {
         return null;
      }

      MenuItem[] items = new MenuItem[rows.length];
      int at = 0;
      for(int i = 0; i < rows.length; ++i) {
         StringBuffer line = new StringBuffer();
         // Characters wrapText dropped (line breaks, a space at a line start) are skipped.
         for(int k = 0; k < rows[i].length(); ++at) {
            if (text.startsWith("\\RGB(", at)) {
               line.append(text.substring(at, text.indexOf(')', at) + 1));
               at = text.indexOf(')', at);
            } else if (text.charAt(at) == rows[i].charAt(k)) {
               line.append(text.charAt(at));
               ++k;
            }
         }

         items[i] = new MenuItem(line.toString());
      }

      return items;
   }

   /**
    * The frame at the bottom of the screen, the page's lines in white 10 pixels inside it.
    */
   public final void draw(Graphics g) {
      int top = 320 - cutsceneImage.height;
      cutsceneImage.draw(g, 0, top, 20);
      g.setColor(16777215);
      for(int i = 0; i < this.lines.length; ++i) {
         this.lines[i].draw(g, 10, top + 10 + i * GameState.lineHeight);
      }
   }

   /**
    * Asked on each confirm: turns to the next page, and is true once there is none.
    */
   public final boolean isComplete() {
      return !this.nextPage();
   }

   private boolean nextPage() {
      while(++this.page < this.pages.length) {
         if (this.pages[this.page].length() > 0) {
            this.lines = this.wrapLines(this.pages[this.page], 220);
            return true;
         }
      }

      return false;
   }
}
