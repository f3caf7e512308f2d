/*
 * Runs the game's front-end menu. render is called each frame and either shows a press-any-key
 * prompt or draws the screen that state selects, and most draw methods also read keys and change
 * state. Main-list input goes through handleInput, which moves selectedItem and opens a yes/no
 * panel (mode 1) for item 0. It passes choices to handleConfirm, which switches screens with
 * setState or leaves for another scene through canvas.setScene. loadState(1) must run before
 * drawing, since it loads the images, music and wrapped texts the draw methods use;
 * releaseResources(-1) drops the images again.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Menu scene. state picks the screen that render draws: 1 main list, 3 volume, 4 and 5
 * scrolling pages, 6 exit confirm, 8 final prompt.
 */
public class MenuScreen extends SceneBase
{
	/**
	 * Highlighted row of the main list, 0 to 5; moving up from 0 wraps to 5 and moving down from 5
	 * wraps to 0.
	 */
	public byte selectedItem;
	/**
	 * 0 while browsing the list, 1 while the yes/no panel for item 0 is open; handleInput reads
	 * keys differently in each.
	 */
	public byte mode;
	/**
	 * Yes/no choice in the panel: 1 puts the pointer over the right option and 0 over the left;
	 * handleConfirm starts gameScene only when it is 0.
	 */
	public byte optionChoice;
	/**
	 * Nothing here sets it away from 0; handleConfirm and list movement act only while it is 0.
	 */
	public byte phase;
	/**
	 * Picks which wording drawExitConfirm and drawMoreGames show; 0 gives the first wording.
	 */
	public int exitPrompt;
	/**
	 * drawMoreGames opens only entry 1.
	 */
	public final String[] moreGameUrls;
	public MenuScreen(final GameCanvas value)
	{
		super(value);
		selectedItem = 0;
		mode = 0;
		optionChoice = 0;
		phase = 0;
		exitPrompt = 0;
		moreGameUrls = new String[]
		{
			"http://portal.example/gamecms/go/jpgd",
			"http://portal.example/gamecms/go/jpgd"
		};
	}

	/**
	 * Stores the screen, clears pending keys with reset, and rewinds scrollOffset for the two
	 * scrolling pages so that each visit starts at the top.
	 */
	public final void setState(final byte value)
	{
		state = value;
		reset();
		switch (state)
		{
			case 4:
			case 5:
				super.canvas.scrollOffset = 0;
				break;
		}
	}

	public final void render(final Graphics value)
	{
		// hide sets this flag when the menu is left. The prompt stays until any key is held, and
		// music then resumes only if it is enabled.
		if (GameState.waitingForKey)
		{
			GameCanvas.fillRect(value, 7089411, null);
			value.setColor(16777215);
			GameState.drawText(value, "按任意键继续", 120, 160, 17, 16777215, 144872);
			if (super.canvas.keysHeld != 0)
			{
				GameState.waitingForKey = false;
				if (GameState.musicOn)
				{
					GameState.music.play(true);
				}
			}
		}
		else
		{
			// Other states, such as 2 and 7, draw nothing.
			switch (state)
			{
				case 1:
					drawMainScreen(value);
					break;
				case 3:
					drawVolumeSettings(value);
					break;
				case 4:
				case 5:
					drawListMenu(value);
					break;
				case 6:
					drawExitConfirm(value);
					break;
				case 8:
					drawMoreGames(value);
					break;
			}
		}
	}

	/**
	 * Only 1 is handled. It loads the shared menu images once per canvas, builds a fresh
	 * MidiPlayer on each call, reloads the four menu bitmaps and resets the selection.
	 */
	public final void loadState(final byte value)
	{
		switch (value)
		{
			case 1:
				if (!super.canvas.menuImagesLoaded)
				{
					super.canvas.loadMenuImages();
				}
				GameState.music = new MidiPlayer("/res/backmenu.mid");
				if (GameState.musicOn)
				{
					GameState.music.play(true);
				}
				super.canvas.menuImage = GameState.loadImage("menu.png");
				super.canvas.menuWordImage = GameState.loadImage("menuword.png");
				super.canvas.yesNoImage = GameState.loadImage("shifou.png");
				super.canvas.menuSelectBackImage = GameState.loadImage("menuselectback.png");
				selectedItem = 0;
				mode = 0;
				optionChoice = 0;
				final Cutscene cutscene = new Cutscene();
				// Both wrapped texts are cached on the canvas and built only when null, each
				// wrapped to width 131.
				if (super.canvas.menuItems == null)
				{
					super.canvas.menuItems = cutscene.wrapLines(GameState.getText(17), 131);
				}
				if (super.canvas.messageLines == null)
				{
					super.canvas.messageLines = GameState.wrapText(GameState.getText(29), 131, super.canvas.textFont, true);
				}
				break;
		}
	}

	public final void releaseResources(final byte value)
	{
		switch (value)
		{
			case -1:
				super.canvas.menuWordImage = null;
				super.canvas.yesNoImage = null;
				super.canvas.menuSelectBackImage = null;
				super.canvas.menuImage = null;
				break;
		}
		// Runs for any value, even one that releases nothing.
		System.gc();
	}

	public final void hide()
	{
		// Acts only when the menu is the current scene. The flag makes render show the continue
		// prompt on return, and music stays stopped until a key is held.
		if (super.canvas.currentScene == super.canvas.menuScreen)
		{
			GameState.waitingForKey = true;
			GameState.music.stop();
		}
	}

	private void drawMainMenu(final Graphics value)
	{
		super.canvas.menuImage.draw(value, 0, 0, 0);
		// Six row backgrounds 22 pixels apart from y 140; row i sits at 140 + 22i, so row 3 is at
		// 206.
		for (int i = 0; i < 6; i++)
		{
			super.canvas.menuSelectBackImage.draw(value, 66, 140 + i * 22, 20);
		}
		value.setColor(16777215);
		// Outline starts one pixel above the selected row; for example, item 3 gives y 205.
		value.drawRect(65, 140 + selectedItem * 22 - 1, 110, 18);
		for (int j = 0; j < 6; j++)
		{
			// Each label is a 25-pixel strip of menuWordImage: row j comes from source y 25j and
			// is drawn 4 pixels above its background.
			super.canvas.menuWordImage.drawRegion(value, 73, 136 + j * 22, 0, j * 25, 94, 25, 0);
		}
		if (mode == 1)
		{
			GameState.drawPanel(value, 61, 133, 118, 54);
			value.setColor(16777215);
			value.drawString("进入教学", 120, 135, 17);
			int n = 0;
			// Pointer x is 158 (right option) when optionChoice is 1, and 83 (left option) when it
			// is 0.
			final int n2 = (optionChoice == 1) ? 158 : 83;
			super.canvas.yesNoImage.drawRegion(value, 73, 158, 0, 0, 21, 24, 0);
			super.canvas.yesNoImage.drawRegion(value, 149, 158, 21, 0, 18, 24, 0);
			// n cycles 0, 1, 2 every two frames, so the pointer bobs between y 157 and 159.
			n = GameState.frameCount / 2 % 3;
			super.canvas.yesNoImage.drawRegion(value, n2, 170 + (n - 1) - 12, 39, 0, 24, 24, 0);
		}
	}

	private void drawListMenu(final Graphics value)
	{
		super.canvas.menuImage.draw(value, 0, 0, 0);
		GameState.drawPanel(value, 32, 58, 176, 204);
		String[] messageLines = null;
		MenuItem[] menuItems = null;
		int n;
		// State 5 shows the wrapped message lines under title strip 3 (source y 75); state 4 shows
		// menuItems under strip 2 (source y 50).
		if (state == 5)
		{
			messageLines = super.canvas.messageLines;
			n = 3;
		}
		else
		{
			menuItems = super.canvas.menuItems;
			n = 2;
		}
		super.canvas.menuWordImage.drawRegion(value, 40, 60, 0, 25 * n, 94, 25, 0);
		if (state == 5)
		{
			super.canvas.drawScrollingText(value, messageLines, 55, 85, 171, 16777215);
		}
		else
		{
			super.canvas.drawScrollingItems(value, menuItems, 55, 85, 171, 16777215);
		}
		// Restores the full-screen clip before the back button is drawn.
		Sprite.setClip(value, 0, 0, 240, 320);
		super.canvas.dialogButtonImages[1].draw(value, 234, 318, 40);
		if (isKeyDown(GameCanvas.backKeys))
		{
			setState((byte)1);
		}
	}

	private void drawVolumeSettings(final Graphics value)
	{
		super.canvas.menuImage.draw(value, 0, 0, 0);
		GameState.drawPanel(value, 60, 110, 120, 70);
		value.setColor(16777215);
		value.drawString("音量设置", 120, 110, 17);
		GameState.drawVolumeBar(value, GameState.volume, 92, 140);
		super.canvas.dialogButtonImages[1].draw(value, 234, 318, 40);
		if (isKeyDown(GameCanvas.backKeys))
		{
			setState((byte)1);
			return;
		}
		// Down lowers volume one step and sets the player to ten times the step, so 3 becomes 2
		// with level 20. At 0 it instead stops the music and marks it off.
		if (isKeyDown(GameCanvas.scrollDownKeys))
		{
			if (GameState.volume > 0)
			{
				GameState.volume--;
				GameState.music.setVolume(GameState.volume * 10);
			}
			else if (GameState.volume == 0)
			{
				GameState.music.stop();
				GameState.musicOn = false;
			}
		}
		else if (isKeyDown(GameCanvas.rightKeys))
		{
			// Raises volume up to volumeSteps; going from 0 to 1 sets level 10 and, because music
			// was off, restarts it looping.
			if (GameState.volume < GameState.volumeSteps)
			{
				GameState.volume++;
				GameState.music.setVolume(GameState.volume * 10);
			}
			if (GameState.volume > 0 && !GameState.musicOn)
			{
				GameState.music.play(true);
				GameState.musicOn = true;
			}
		}
		// Clears the handled keys; the back path returns earlier because setState has already
		// reset them.
		reset();
	}

	/**
	 * This acts only while phase is 0. Item 0 with optionChoice 0 sets startLevel 10 and goes to
	 * gameScene. Otherwise items 0 and 1 start mainScene at level 0.
	 */
	private void handleConfirm()
	{
		// Only phase 0 acts, so confirm is ignored in any other phase.
		switch (phase)
		{
			case 0:
				switch (selectedItem)
				{
					// Reached only from the yes/no panel, because handleInput opens the panel
					// instead of confirming item 0 directly; resetGame and the scroll rewind run
					// before either choice.
					case 0:
						super.canvas.resetGame();
						super.canvas.scrollOffset = 0;
						if (optionChoice == 0)
						{
							GameState.levelIndex = 10;
							super.canvas.setScene(super.canvas.gameScene, (byte)1, (byte)(-1));
							break;
						}
						GameState.levelIndex = 0;
						super.canvas.setScene(super.canvas.mainScene, (byte)6, (byte)(-1));
						break;
					case 1:
						GameState.levelIndex = 0;
						super.canvas.setScene(super.canvas.mainScene, (byte)6, (byte)(-1));
						break;
					// Items 2 to 5 open volume, the two scrolling pages and the exit confirm;
					// exitPrompt is cleared so the exit screen shows its first wording.
					case 2:
						setState((byte)3);
						break;
					case 3:
						setState((byte)4);
						break;
					case 4:
						setState((byte)5);
						break;
					case 5:
						exitPrompt = 0;
						setState((byte)6);
						break;
				}
				break;
		}
	}

	/**
	 * Returns false on every path, so drawMainScreen draws the list each frame. With keysSnapshot
	 * at 0 it returns at once without calling reset.
	 */
	private boolean handleInput()
	{
		if (super.canvas.keysSnapshot == 0)
		{
			return false;
		}
		switch (mode)
		{
			case 0:
				// List mode tests keys with isKeyDown; OK on item 0 opens the panel instead of
				// confirming.
				if (isKeyDown(GameCanvas.okKeys))
				{
					if (selectedItem == 0)
					{
						mode = 1;
					}
					else
					{
						handleConfirm();
					}
				}
				else if (isKeyDown(GameCanvas.scrollUpKeys) && phase == 0)
				{
					--selectedItem;
					if (selectedItem < 0)
					{
						selectedItem = 5;
					}
				}
				else if (isKeyDown(GameCanvas.scrollDownKeys) && phase == 0)
				{
					++selectedItem;
					if (selectedItem > 5)
					{
						selectedItem = 0;
					}
				}
				break;
			// Panel mode uses isPressed: down picks 0, right picks 1, OK confirms the current
			// choice, and back closes the panel and clears the choice.
			case 1:
				if (isPressed(GameCanvas.scrollDownKeys))
				{
					optionChoice = 0;
				}
				else if (isPressed(GameCanvas.rightKeys))
				{
					optionChoice = 1;
				}
				else if (isPressed(GameCanvas.okKeys))
				{
					handleConfirm();
				}
				else if (isPressed(GameCanvas.backKeys))
				{
					optionChoice = 0;
					mode = 0;
				}
				break;
		}
		reset();
		return false;
	}

	private void drawMainScreen(final Graphics value)
	{
		if (!handleInput())
		{
			drawMainMenu(value);
		}
	}

	private void drawExitConfirm(final Graphics value)
	{
		value.setColor(0);
		value.fillRect(0, 0, 240, 320);
		if (exitPrompt == 0)
		{
			GameState.drawText(value, "确认退出", 120, 160, 17, 16777215, 144872);
		}
		else
		{
			GameState.drawText(value, "连接网络", 120, 150, 17, 16777215, 144872);
			GameState.drawText(value, "并退出游戏?", 120, 170, 17, 16777215, 144872);
		}
		// Soft-key labels come from text entries 13 and 12, drawn at the bottom-left and
		// bottom-right corners.
		GameState.drawText(value, GameState.getText(13), 2, 315, 36, 16777215, 825635);
		GameState.drawText(value, GameState.getText(12), 238, 315, 40, 16777215, 16711680);
		// OK returns to the main list, while back moves to the final prompt, state 8, with
		// exitPrompt cleared.
		if (isPressed(GameCanvas.okKeys))
		{
			setState((byte)1);
		}
		else if (isPressed(GameCanvas.backKeys))
		{
			exitPrompt = 0;
			setState((byte)8);
		}
	}

	private void drawMoreGames(final Graphics value)
	{
		// Keys are checked before drawing, so nothing is drawn on the frame a key is handled. Back
		// stops the canvas thread before quitting.
		if (isPressed(GameCanvas.okKeys))
		{
			openUrl(moreGameUrls[1]);
			super.canvas.midlet.quit();
			return;
		}
		else if (isPressed(GameCanvas.backKeys))
		{
			super.canvas.stopThread();
			super.canvas.midlet.quit();
			return;
		}
		else if (exitPrompt == 0)
		{
			value.setColor(0);
			value.fillRect(0, 0, 240, 320);
			GameState.drawText(value, "更多精彩游戏", 120, 140, 17, 16777215, 144872);
			GameState.drawText(value, "尽在游戏频道", 120, 160, 17, 16777215, 144872);
			GameState.drawText(value, "wap.portal.example", 120, 180, 17, 16777215, 144872);
		}
		else
		{
			value.setColor(0);
			value.fillRect(0, 0, 240, 320);
			GameState.drawText(value, "连接网络", 120, 140, 17, 16777215, 144872);
			GameState.drawText(value, "并退出游戏?", 120, 160, 17, 16777215, 144872);
		}
		GameState.drawText(value, "是", 2, 315, 36, 16777215, 16711680);
		GameState.drawText(value, "否", 238, 315, 40, 16777215, 825635);
	}

	private boolean openUrl(final String s)
	{
		boolean b;
		try
		{
			// Returns platformRequest's result, or false if it throws. In MIDP, a true result
			// means the MIDlet must exit before the request is served; drawMoreGames quits in
			// either case.
			if ((b = super.canvas.midlet.platformRequest(s)))
			{
				;
			}
		}
		catch (Exception ex)
		{
			b = false;
		}
		return b;
	}
}
