/**
 * Helpers for the in-game menu's item lists.
 */
public class MenuUtil {

   /**
    * Sets the icon shown with entry index of list. The last argument is 0 at the one call and is
    * not used.
    */
   public static void setItemIcon(ItemList list, int index, Sprite icon, int unused) {
      list.icons.setElementAt(icon, index);
   }
}
