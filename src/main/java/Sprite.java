import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's own image wrapper (not javax.microedition.lcdui.game.Sprite). An image that could
 * not be loaded stays null, has size 0 and draws nothing.
 */
public class Sprite {
   public Image image = null;
   public int width = 0;
   public int height = 0;
   public String fileName = null;

   /**
    * Loads /res/ + fileName.
    */
   public Sprite(String fileName) {
      this.fileName = fileName;
      try {
         setImage(Image.createImage("/res/" + fileName));
      } catch (Exception ex) {
      }
   }

   /**
    * Decodes a whole PNG file held in png.
    */
   public Sprite(byte[] png) {
      setImage(Image.createImage(png, 0, png.length));
   }

   private void setImage(Image image) {
      this.image = image;
      this.width = image.getWidth();
      this.height = image.getHeight();
   }

   public final void draw(Graphics g, int x, int y, int anchor) {
      if (image != null) {
         g.drawImage(image, x, y, anchor);
      }
   }

   /**
    * Draws the w by h region at (sx, sy) with a MIDP Sprite.TRANS_* transform, top-left at
    * (dx, dy).
    */
   public final void drawRegion(Graphics g, int dx, int dy, int sx, int sy, int w, int h, int transform) {
      if (image != null) {
         g.drawRegion(image, sx, sy, w, h, transform, dx, dy, Graphics.TOP | Graphics.LEFT);
      }
   }

   /**
    * Draws the whole image with a transform, top-left at (x, y).
    */
   public final void drawTransformed(Graphics g, int x, int y, int transform) {
      drawRegion(g, x, y, 0, 0, width, height, transform);
   }

   /**
    * Sets the clip back to the given area (always the whole 240 by 320 screen)
    * after drawing that narrowed it.
    */
   public static void setClip(Graphics g, int x, int y, int w, int h) {
      g.setClip(x, y, w, h);
   }
}
