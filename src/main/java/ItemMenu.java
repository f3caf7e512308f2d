import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The in-game menu with the player's items, drawn over the level in GameScene state 16 (which
 * nothing enters): the bag (slotMain), the five equipment slots (slotSub), the party (slotExtra,
 * members 149 to 151, set by script op 24), the inventory scripts give items to, and the item
 * icons. Created once with the game scene; saveGame writes its items.
 */
public class ItemMenu {
   public GameScene scene;
   /**
    * Set when back is pressed; whatever opens the menu would clear it (nothing does).
    */
   public boolean finished = false;
   public ItemList slotMain = new ItemList();
   public ItemStore slotSub = new ItemStore(5);
   public ItemStore slotExtra = new ItemStore(3);
   public ItemStore inventory = new ItemStore(1);
   /**
    * Indexed by item id (ids stay below 256); loadIcon fills an entry.
    */
   public Sprite[] icons = new Sprite[256];

   public ItemMenu(GameScene scene) {
      this.scene = scene;
   }

   /**
    * Lists the inventory with each entry's icon and name.
    */
   public final void draw(Graphics g) {
      GameState.drawPanel(g, 32, 58, 176, 204);
      ItemList list = this.inventory.lists[0];
      g.setColor(16777215);
      for(int i = 0; i < list.items.size(); ++i) {
         Sprite icon = (Sprite)list.icons.elementAt(i);
         if (icon != null) {
            icon.draw(g, 40, 68 + i * 20, 20);
         }

         g.drawString(GameState.getItemName(((SaveSlot)list.items.elementAt(i)).kind), 60, 68 + i * 20, 20);
      }

      if (this.scene.isPressed(GameCanvas.backKeys)) {
         this.finished = true;
      }
   }

   public final void loadIcon(int id) {
      if (this.icons[id] == null) {
         this.icons[id] = GameState.loadImage("icon" + id + ".png");
      }
   }

   /**
    * Each list in turn (bag, equipment slots, party, inventory): a byte count, then per item its
    * kind as a short, its count as an int and SaveSlot.save.
    */
   public final void writeState(DataOutputStream out) throws Exception {
      writeList(out, this.slotMain);
      ItemStore[] stores = new ItemStore[]{this.slotSub, this.slotExtra, this.inventory};
      for(int s = 0; s < stores.length; ++s) {
         for(int i = 0; i < stores[s].lists.length; ++i) {
            writeList(out, stores[s].lists[i]);
         }
      }
   }

   private static void writeList(DataOutputStream out, ItemList list) throws Exception {
      out.writeByte(list.items.size());
      for(int i = 0; i < list.items.size(); ++i) {
         SaveSlot item = (SaveSlot)list.items.elementAt(i);
         out.writeShort(item.kind);
         out.writeInt(item.count);
         item.save(out);
      }
   }
}
