/*
 * Holds a player record and writes it to a DataOutputStream as one fixed-order binary record; a
 * reader must read the fields back in exactly this order and width.
 */
import java.io.DataOutputStream;

public class SaveState {
   public byte version;
   public int experience;
   public int gold;
   public int hitPoints;
   public String playerName;
   public byte weaponType;
   public int attack;
   public int defense;
   public byte armorType;
   public int speed;
   public int luck;
   public int maxHitPoints;
   public byte shieldType;
   public int level;
   public int score;
   public int kills;
   public int deaths;
   public int mana;
   public int maxMana;
   public int strength;
   public int agility;
   public int intellect;
   public int stamina;
   public int charisma;
   public int wisdom;
   public int perception;
   public int dexterity;
   public int constitution;
   public int craft;
   public int stealth;
   public int trade;
   public int reputation;
   public int fame;
   public int honor;
   public int karma;
   public int rank;

   /**
    * Writes four single bytes, 31 ints and one modified-UTF string with its two-byte length
    * prefix, so a name of three ASCII characters gives 4 + 124 + 2 + 3 = 133 bytes. writeUTF
    * throws on a null playerName or on an encoding longer than 65535 bytes. Any stream error
    * reaches the caller with the record only partly written.
    */
   public final void save(DataOutputStream out) throws Exception {
      out.writeByte(this.version);
      out.writeInt(this.experience);
      out.writeInt(this.gold);
      out.writeInt(this.hitPoints);
      out.writeUTF(this.playerName);
      out.writeByte(this.weaponType);
      out.writeInt(this.attack);
      out.writeInt(this.defense);
      out.writeByte(this.armorType);
      out.writeInt(this.speed);
      out.writeInt(this.luck);
      out.writeInt(this.maxHitPoints);
      out.writeByte(this.shieldType);
      out.writeInt(this.level);
      out.writeInt(this.score);
      out.writeInt(this.kills);
      out.writeInt(this.deaths);
      out.writeInt(this.mana);
      out.writeInt(this.maxMana);
      out.writeInt(this.strength);
      out.writeInt(this.agility);
      out.writeInt(this.intellect);
      out.writeInt(this.stamina);
      out.writeInt(this.charisma);
      out.writeInt(this.wisdom);
      out.writeInt(this.perception);
      out.writeInt(this.dexterity);
      out.writeInt(this.constitution);
      out.writeInt(this.craft);
      out.writeInt(this.stealth);
      out.writeInt(this.trade);
      out.writeInt(this.reputation);
      out.writeInt(this.fame);
      out.writeInt(this.honor);
      out.writeInt(this.karma);
      out.writeInt(this.rank);
   }
}
