import javax.microedition.lcdui.Graphics;

/**
 * An animated sprite: it plays one sequence of a SpriteSheet, a step per tick. Base of GameActor
 * and Projectile, and also used alone as an animator (shadow, hit effect, hint box).
 * Positions and velocities are fixed point with 7 fraction bits (value >> 7 = pixels); the
 * sheet's offsets and boxes are in pixels.
 */
public class Actor {
   public SpriteSheet sheet = null;
   public short kind;
   /** Anchor point (centre, feet) in world coordinates. */
   public int posX;
   public int posY;
   public int velX;
   public int velY;
   public byte action;
   /** Facing: 0 right, 2 left. setDirection applies it to the drawing. */
   public byte direction;
   /** Transform code of the drawing and the boxes (SpriteSheet codes 0..7; 2 mirrors). */
   public byte transform;
   public byte state;
   /** General counter, zeroed by GameActor.setAction. */
   public int age;
   /** Current sequence, an index into the sheet's frameTags. */
   public int actionState;
   /** Current step within the sequence. */
   public int tick;

   public final void setSheet(SpriteSheet sheet) {
      this.sheet = sheet;
   }

   /**
    * Starts sequence n at its first step.
    */
   public final void setSequence(int n) {
      actionState = n;
      tick = 0;
   }

   /**
    * Applies a facing to the drawing, as a SpriteSheet transform code.
    */
   public final void setDirection(int transform) {
      this.transform = (byte)transform;
   }

   /**
    * Number of steps of the current sequence; 0 without a sheet.
    */
   public final int getFrameCount() {
      if (sheet == null) {
         return 0;
      }
      return sheet.frameTags[actionState][0];
   }

   /**
    * Advances one step and holds on the last one. True once the last step has been shown, that
    * is when called on the last step.
    */
   public final boolean isAnimationDone() {
      if (tick < getFrameCount() - 1) {
         tick++;
         return false;
      }
      return true;
   }

   /**
    * Advances one step, going back to the first step after the last.
    */
   public final void finish() {
      if (++tick >= getFrameCount()) {
         tick = 0;
      }
   }

   /**
    * Advances one step, going back to step n after the last.
    */
   public final void charge(int n) {
      if (++tick >= getFrameCount()) {
         tick = n;
      }
   }

   /**
    * Advances one step, going back to step a after step b.
    */
   public final void setFrame(int a, int b) {
      if (++tick > b) {
         tick = a;
      }
   }

   /**
    * Draws the current step with its anchor at screen point (x, y). Nothing is drawn while the
    * sheet or one of its tables is missing.
    */
   public final void draw(Graphics g, int x, int y) {
      if (sheet == null || sheet.frameTags == null || sheet.cellLists == null || sheet.frames == null) {
         return;
      }
      int group = sheet.frameTags[actionState][2 + tick];
      for (int k = 0; k < sheet.cellLists[group][0]; k++) {
         if (sheet.isCompact) {
            sheet.drawPackedFrame(g, x, y, group, transform, 3 + 4 * k);
         } else {
            sheet.drawFrame(g, x, y, group, transform, 3 + 4 * k);
         }
      }
   }

   public final int getScreenX() {
      return (posX >> 7) - GameState.viewX;
   }

   public final int getScreenY() {
      return (posY >> 7) - GameState.viewY + GameState.bobOffset + GameState.screenTop;
   }

   /**
    * Box n of the current step {x, y, w, h} (0 the body, 1 and 2 attacks), mirrored when the
    * drawing is (transform 2). With world it is placed at the position, otherwise relative to the
    * anchor; with fixed it is in fixed point, otherwise in pixels. Null when the step has no such
    * box.
    */
   public final int[] getBounds(int n, boolean world, boolean fixed) {
      short[] cells = currentCells(n, 1);
      if (cells == null) {
         return null;
      }
      int i = 3 + 4 * cells[0] + 4 * n;
      int x = cells[i];
      if (transform == 2) {
         x = -(x + cells[i + 2] - 1);
      }
      int[] box = new int[] { x, cells[i + 1], cells[i + 2], cells[i + 3] };
      place(box, world, fixed);
      return box;
   }

   /**
    * Point n of the current step {x, y}, as getBounds places it.
    */
   public final int[] getAttackPoint(int n, boolean world, boolean fixed) {
      short[] cells = currentCells(n, 2);
      if (cells == null) {
         return null;
      }
      int i = 3 + 4 * cells[0] + 4 * cells[1] + 2 * n;
      int[] point = new int[] { cells[i], cells[i + 1] };
      if (transform == 2) {
         point[0] = -point[0];
      }
      place(point, world, fixed);
      return point;
   }

   /**
    * The cell group of the current step when it holds entry n of list 1 (boxes) or 2 (points).
    */
   private short[] currentCells(int n, int list) {
      if (sheet == null || sheet.frameTags == null || sheet.cellLists == null) {
         return null;
      }
      short[] cells = sheet.cellLists[sheet.frameTags[actionState][2 + tick]];
      if (n >= cells[list]) {
         return null;
      }
      return cells;
   }

   private void place(int[] r, boolean world, boolean fixed) {
      for (int i = 0; i < r.length; i++) {
         if (fixed) {
            r[i] <<= 7;
         }
      }
      if (world) {
         r[0] += fixed ? posX : posX >> 7;
         r[1] += fixed ? posY : posY >> 7;
      }
   }

   /**
    * Rectangles {x, y, w, h}; edges are inclusive, so touching counts. A missing box overlaps
    * nothing.
    */
   public static boolean overlaps(int[] a, int[] b) {
      if (a == null || b == null) {
         return false;
      }
      return b[1] + b[3] >= a[1] && b[1] <= a[1] + a[3] && b[0] + b[2] >= a[0] && b[0] <= a[0] + a[2];
   }

   /**
    * Box n of this actor against box m of other, in world coordinates.
    */
   public final boolean collidesWith(int n, Actor other, int m) {
      return overlaps(getBounds(n, true, true), other.getBounds(m, true, true));
   }

   /**
    * Box n of this actor against the rectangle (x, y, w, h), in fixed point or in pixels.
    */
   public final boolean intersects(int n, int x, int y, int w, int h, boolean fixed) {
      return overlaps(getBounds(n, true, fixed), new int[] { x, y, w, h });
   }
}
