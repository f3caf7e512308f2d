/**
 * A set of item lists in the in-game menu: the equipment slots, the party, the inventory.
 */
public class ItemStore {
   public ItemList[] lists;

   public ItemStore(int count) {
      this.lists = new ItemList[count];
      for(int i = 0; i < count; ++i) {
         this.lists[i] = new ItemList();
      }
   }

   public final void clear() {
      for(int i = 0; i < this.lists.length; ++i) {
         this.lists[i].clear();
      }
   }

   /**
    * Adds count to an item of the same kind already held; otherwise item joins list 0 with that
    * count.
    */
   public final void addItem(SaveSlot item, int count) {
      SaveSlot held = this.findItem(item.kind);
      if (held != null) {
         held.count += count;
      } else {
         item.count = count;
         this.lists[0].add(item);
      }
   }

   /**
    * The first item of the given kind in any list, or null.
    */
   public final SaveSlot findItem(int kind) {
      for(int i = 0; i < this.lists.length; ++i) {
         int entry = this.lists[i].getEntry(kind);
         if (entry >= 0) {
            return (SaveSlot)this.lists[i].items.elementAt(entry);
         }
      }

      return null;
   }
}
