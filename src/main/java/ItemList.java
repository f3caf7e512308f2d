import java.util.Vector;

/**
 * One list of items (SaveSlot) in the in-game menu, each entry with an icon (null until
 * MenuUtil.setItemIcon sets one).
 */
public class ItemList {
   public Vector items = new Vector();
   public Vector icons = new Vector();

   public final void add(SaveSlot item) {
      this.items.addElement(item);
      this.icons.addElement(null);
   }

   public final void clear() {
      this.items.removeAllElements();
      this.icons.removeAllElements();
   }

   /**
    * Index of the first entry of the given kind, or -1.
    */
   public final int getEntry(int kind) {
      for(int i = 0; i < this.items.size(); ++i) {
         if (((SaveSlot)this.items.elementAt(i)).kind == kind) {
            return i;
         }
      }

      return -1;
   }
}
