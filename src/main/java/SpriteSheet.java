/*
 * Loads a sprite pack from /res/<name>.spk and draws pieces of it. readSprites checks the header,
 * readTables fills the rectangle, cell-list and frame-tag tables, and then image data is read into
 * frames as either one sheet or one image per index. drawFrame cuts a rectangle from the single
 * sheet frames[0], while drawPackedFrame draws a whole image chosen by index, building it on first
 * use from rawFrames. Both place a cell relative to an anchor and combine the cell's transform
 * with the requested orientation through ORIENTATION_MAP.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class SpriteSheet
{
	public int groupCount;
	public int rectCount;
	public int frameCount;
	/**
	 * Each row holds a count, one byte value, then that many shorts.
	 */
	public short[][] frameTags;
	/**
	 * Each row holds three counts, then that many 4-entry, 4-entry and 2-entry groups.
	 */
	public short[][] cellLists;
	/**
	 * Per rectangle: four shorts read in order; left null for compact packs.
	 */
	public short[][] rects;
	public boolean isCompact;
	/**
	 * Either a single sheet in slot 0 or one image per index; slots below the second stored count
	 * are not filled by readSprites.
	 */
	public Sprite[] frames;
	/**
	 * Undecoded bytes for deferred slots; null for slots decoded at load.
	 */
	public byte[][] rawFrames;
	/**
	 * Deferred slot indices, in load order.
	 */
	public short[] deferredIndices;
	/**
	 * Indexed by [cell transform][requested orientation] to give the transform passed to the draw
	 * call.
	 */
	public static final byte[][] ORIENTATION_MAP;
	static
	{
		ORIENTATION_MAP = new byte[][]
		{
			{ 0, 1, 2, 3, 4, 5, 6, 7 },
			{ 1, 0, 3, 2, 5, 4, 7, 6 },
			{ 2, 3, 0, 1, 6, 7, 4, 5 },
			{ 3, 2, 1, 0, 7, 6, 5, 4 },
			{ 4, 6, 5, 7, 0, 2, 1, 3 },
			{ 5, 7, 4, 6, 1, 3, 0, 2 },
			{ 6, 4, 7, 5, 2, 0, 3, 1 },
			{ 7, 5, 6, 4, 3, 1, 2, 0 }
		};
	}

	/**
	 * The constructor always requests eager loading, so every image is decoded at load.
	 */
	public SpriteSheet(final String s)
	{
		isCompact = false;
		frames = null;
		rawFrames = null;
		deferredIndices = null;
		final InputStream inputStream = this.getClass().getResourceAsStream("/res/" + s + ".spk");
		if (!readSprites(new DataInputStream(inputStream), true))
		{
			GameState.log("spritex (" + s + ") load failed.");
		}
	}

	private boolean readSprites(final DataInputStream dataInputStream, final boolean b)
	{
		try
		{
			// The first two bytes must match fixed values or loading fails; the third byte decides
			// whether image data follows the tables.
			if (dataInputStream.readByte() != 115 || dataInputStream.readByte() != 112)
			{
				return false;
			}
			int n;
			switch (dataInputStream.readByte())
			{
				case 107:
					n = 1;
					break;
				case 114:
					n = 0;
					break;
				default:
					return false;
			}
			readTables(dataInputStream);
			if (n != 0)
			{
				// True means a table of three-byte entries comes first and is passed to every
				// image read.
				if (dataInputStream.readBoolean())
				{
					final short short1 = dataInputStream.readShort();
					byte[][] array = null;
					if (short1 > 0)
					{
						array = new byte[short1][];
						for (int i = 0; i < array.length; i++)
						{
							array[i] = new byte[] { dataInputStream.readByte(), dataInputStream.readByte(), dataInputStream.readByte() };
						}
					}
					final short short2 = dataInputStream.readShort();
					final short short3 = dataInputStream.readShort();
					frames = new Sprite[short2 + short3];
					if (b)
					{
						for (int j = short3; j < frames.length; ++j)
						{
							// The per-image flag is read and ignored when loading eagerly.
							dataInputStream.readBoolean();
							frames[j] = GameState.readSprite(dataInputStream, array);
						}
					}
					else
					{
						rawFrames = new byte[frames.length][];
						for (int k = short3; k < rawFrames.length; ++k)
						{
							if (dataInputStream.readBoolean())
							{
								frames[k] = GameState.readSprite(dataInputStream, array);
								rawFrames[k] = null;
							}
							else
							{
								// Keeps the image as bytes and records its slot; drawPackedFrame
								// decodes it on first draw.
								deferredIndices = appendIndex(deferredIndices, (short)k);
								rawFrames[k] = GameState.buildPngBytes(dataInputStream, array);
							}
						}
					}
				}
				else
				{
					final short short4 = dataInputStream.readShort();
					// A count of 1 means a single image in slot 0, with no second count read.
					if (short4 == 1)
					{
						frames = new Sprite[] { GameState.readSprite(dataInputStream, null) };
					}
					else
					{
						final short short5 = dataInputStream.readShort();
						frames = new Sprite[short4 + short5];
						if (b)
						{
							for (int l = short5; l < frames.length; ++l)
							{
								dataInputStream.readBoolean();
								frames[l] = GameState.readSprite(dataInputStream, null);
							}
						}
						else
						{
							rawFrames = new byte[frames.length][];
							for (int n3 = short5; n3 < rawFrames.length; ++n3)
							{
								if (dataInputStream.readBoolean())
								{
									frames[n3] = GameState.readSprite(dataInputStream, null);
									rawFrames[n3] = null;
								}
								else
								{
									deferredIndices = appendIndex(deferredIndices, (short)n3);
									rawFrames[n3] = GameState.buildPngBytes(dataInputStream, null);
								}
							}
						}
					}
				}
			}
			// Any exception skips the close and makes the load report false.
			dataInputStream.close();
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	private void readTables(final DataInputStream dataInputStream)
	{
		try
		{
			// A fixed marker byte makes the pack compact, with no rectangle table; drawFrame reads
			// rects, so it needs a non-compact pack.
			isCompact = (dataInputStream.readByte() == 84);
			rectCount = dataInputStream.readShort();
			if (!isCompact)
			{
				rects = new short[rectCount][4];
				for (int i = 0; i < rectCount; ++i)
				{
					rects[i][0] = dataInputStream.readShort();
					rects[i][1] = dataInputStream.readShort();
					rects[i][2] = dataInputStream.readShort();
					rects[i][3] = dataInputStream.readShort();
				}
			}
			cellLists = new short[groupCount = dataInputStream.readShort()][];
			for (int j = 0; j < groupCount; ++j)
			{
				final byte byte1 = dataInputStream.readByte();
				final byte byte2 = dataInputStream.readByte();
				final byte byte3 = dataInputStream.readByte();
				// Row length is 3 plus the group sizes; counts 2, 1 and 0 give 3 + 8 + 4 = 15
				// shorts.
				cellLists[j] = new short[3 + byte1 * 4 + byte2 * 4 + byte3 * 2];
				cellLists[j][0] = byte1;
				cellLists[j][1] = byte2;
				cellLists[j][2] = byte3;
				int n = 3;
				for (int k = 0; k < byte1; ++k)
				{
					cellLists[j][0 + n] = dataInputStream.readShort();
					cellLists[j][1 + n] = dataInputStream.readShort();
					cellLists[j][2 + n] = dataInputStream.readShort();
					// The fourth entry of a first-kind group is read as a single byte.
					cellLists[j][3 + n] = dataInputStream.readByte();
					n += 4;
				}
				for (int l = 0; l < byte2; ++l)
				{
					cellLists[j][0 + n] = dataInputStream.readShort();
					cellLists[j][1 + n] = dataInputStream.readShort();
					cellLists[j][2 + n] = dataInputStream.readShort();
					cellLists[j][3 + n] = dataInputStream.readShort();
					n += 4;
				}
				for (int n2 = 0; n2 < byte3; ++n2)
				{
					cellLists[j][0 + n] = dataInputStream.readShort();
					cellLists[j][1 + n] = dataInputStream.readShort();
					n += 2;
				}
			}
			frameTags = new short[frameCount = dataInputStream.readShort()][];
			for (int n3 = 0; n3 < frameCount; ++n3)
			{
				final byte byte4 = dataInputStream.readByte();
				frameTags[n3] = new short[2 + byte4];
				frameTags[n3][0] = byte4;
				frameTags[n3][1] = dataInputStream.readByte();
				int n4 = 2;
				for (int n5 = 0; n5 < byte4; ++n5)
				{
					frameTags[n3][n4] = dataInputStream.readShort();
					++n4;
				}
			}
		}
		catch (Exception ex)
		{
			// Errors are only printed, so readSprites goes on reading from wherever the stream
			// stopped.
			ex.printStackTrace();
		}
	}

	/**
	 * n and n2 are the anchor, n3 the cell-list row, n4 the orientation from 0 to 7, and n5 the
	 * offset of a group [rect, dx, dy, transform] within that row.
	 */
	public final void drawFrame(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5)
	{
		int n6 = 0;
		int n7 = 0;
		final short n8 = cellLists[n3][0 + n5];
		final short n9 = cellLists[n3][3 + n5];
		final short n10 = cellLists[n3][1 + n5];
		final short n11 = cellLists[n3][2 + n5];
		final short n12 = rects[n8][0];
		final short n13 = rects[n8][1];
		final short n14 = rects[n8][2];
		final short n15 = rects[n8][3];
		short n16;
		short n17;
		// Cell transforms above 3 swap width and height for placement.
		if (n9 > 3)
		{
			n16 = n15;
			n17 = n14;
		}
		else
		{
			n16 = n14;
			n17 = n15;
		}
		switch (n4)
		{
			case 0:
				// Orientation 0 draws at anchor plus offset with the cell's own transform.
				frames[0].drawRegion(graphics, n + n10, n2 + n11, n12, n13, n14, n15, n9);
				return;
			case 1:
				n6 = n + n10;
				n7 = n2 - (n17 + n11 - 1);
				break;
			case 2:
				// Mirrored axes place the far edge at the anchor minus the offset: anchor x 100,
				// width 16 and dx 4 give 100 - 19 = 81.
				n6 = n - (n16 + n10 - 1);
				n7 = n2 + n11;
				break;
			case 3:
				n6 = n - (n16 + n10 - 1);
				n7 = n2 - (n17 + n11 - 1);
				break;
			case 4:
				// Orientations 4 to 7 swap the roles of dx and dy.
				n6 = n + n11;
				n7 = n2 + n10;
				break;
			case 5:
				n6 = n - (n17 + n11 - 1);
				n7 = n2 + n10;
				break;
			case 6:
				n6 = n + n11;
				n7 = n2 - (n16 + n10 - 1);
				break;
			case 7:
				n6 = n - (n17 + n11 - 1);
				n7 = n2 - (n16 + n10 - 1);
				break;
		}
		frames[0].drawRegion(graphics, n6, n7, n12, n13, n14, n15, ORIENTATION_MAP[n9][n4]);
	}

	/**
	 * Uses the same placement as drawFrame, but the group's first entry selects a whole image
	 * whose own size replaces the rectangle.
	 */
	public final void drawPackedFrame(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5)
	{
		int n6 = 0;
		int n7 = 0;
		final short n8 = cellLists[n3][0 + n5];
		// A null slot is decoded from its stored bytes on first use and kept.
		if (frames[n8] == null)
		{
			frames[n8] = new Sprite(rawFrames[n8]);
		}
		final short n9 = cellLists[n3][3 + n5];
		final short n10 = cellLists[n3][1 + n5];
		final short n11 = cellLists[n3][2 + n5];
		int n12;
		int n13;
		if (n9 > 3)
		{
			n12 = frames[n8].height;
			n13 = frames[n8].width;
		}
		else
		{
			n12 = frames[n8].width;
			n13 = frames[n8].height;
		}
		switch (n4)
		{
			case 0:
				frames[n8].drawTransformed(graphics, n + n10, n2 + n11, n9);
				return;
			case 1:
				n6 = n + n10;
				n7 = n2 - (n13 + n11 - 1);
				break;
			case 2:
				n6 = n - (n12 + n10 - 1);
				n7 = n2 + n11;
				break;
			case 3:
				n6 = n - (n12 + n10 - 1);
				n7 = n2 - (n13 + n11 - 1);
				break;
			case 4:
				n6 = n + n11;
				n7 = n2 + n10;
				break;
			case 5:
				n6 = n - (n13 + n11 - 1);
				n7 = n2 + n10;
				break;
			case 6:
				n6 = n + n11;
				n7 = n2 - (n12 + n10 - 1);
				break;
			case 7:
				n6 = n - (n13 + n11 - 1);
				n7 = n2 - (n12 + n10 - 1);
				break;
		}
		frames[n8].drawTransformed(graphics, n6, n7, ORIENTATION_MAP[n9][n4]);
	}

	/**
	 * Returns a copy one element longer with n at the end, or a one-element array for null; the
	 * input array is left unchanged.
	 */
	private static short[] appendIndex(final short[] array, final short n)
	{
		if (array == null)
		{
			return new short[]
			{
				n
			};
		}
		final short[] array3 = array;
		final short[] array4 = new short[array.length + 1];
		for (int i = 0; i < array3.length; i++)
		{
			array4[i] = array3[i];
		}
		array4[array3.length] = n;
		return array4;
	}
}
