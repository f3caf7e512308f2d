/*
 * Holds one save slot's data. For kinds 145 and 146 the constructor rolls a random item list from
 * a spawn table, and save writes any extra state and then the item ids.
 */
import java.io.DataOutputStream;

public class SaveSlot
{
	public boolean active;
	public int count;
	public int index;
	public short kind;
	public String name;
	public byte slot;
	public int itemCount;
	public boolean locked;
	public int[] itemIds;
	public String text;
	public byte level;
	public boolean visible;
	public short price;
	public String description;
	public short label;
	public SaveState extra;
	public SaveSlot(final int n)
	{
		index = -1;
		itemCount = 0;
		locked = false;
		visible = false;
		extra = null;
		kind = (short)n;
		int n2 = 0;
		// Kind 145 uses spawn table 0 and kind 146 uses table 1; other kinds get no itemIds here.
		switch (kind)
		{
			case 145:
				n2 = 0;
				break;
			case 146:
				n2 = 1;
				break;
		}
		switch (kind)
		{
			case 145:
			case 146:
				final int[] array = new int[100];
				// Each entry is an id and a chance. It is kept when a roll from 0 to 9999 is below
				// the chance, so a chance of 2500 keeps it on rolls 0 to 2499; matches fill a
				// 100-slot scratch buffer that is then trimmed.
				for (int i = 0; i < GameState.spawnTables[n2].length; i++)
				{
					if (GameState.randomRange(0, 9999) < GameState.spawnTables[n2][i][1])
					{
						array[itemCount] = GameState.spawnTables[n2][i][0];
						itemCount++;
					}
				}
				itemIds = new int[itemCount];
				for (int j = 0; j < itemIds.length; j++)
				{
					itemIds[j] = array[j];
				}
				break;
		}
	}

	public final void save(final DataOutputStream dataOutputStream) throws Exception
	{
		if (extra != null)
		{
			extra.save(dataOutputStream);
		}
		switch (kind)
		{
			case 145:
			case 146:
			case 149:
			case 150:
			case 151:
				// Writes the count as one byte and then each id as an int; these kinds need
				// itemIds set before save.
				dataOutputStream.writeByte(itemIds.length);
				for (int i = 0; i < itemIds.length; i++)
				{
					dataOutputStream.writeInt(itemIds[i]);
				}
				break;
		}
	}
}
