/*
 * Runs a set of front-end screens chosen by the inherited state value: a logo splash, a sound
 * prompt, two vertically scrolling text screens, start and result prompts, character selection and
 * a final score. The canvas is expected to call loadState to load a state's assets and then
 * setState to enter that state, which resets timers and starts or stops music. render then runs
 * one frame of the current screen, and releaseResources drops the assets afterwards. Progress is
 * kept in GameState statics, chiefly scrollPos, which is a logo frame counter or a text scroll
 * offset depending on the screen. Each screen leaves by calling setScene or transition on the
 * canvas.
 */
import javax.microedition.lcdui.Graphics;

public class GameScreen extends SceneBase {
    /**
     * Wrapped text lines, filled by loadState for states 2 and 7, read every frame by drawCredits
     * and drawScroll, and set back to null by releaseResources for those same states.
     */
    public String[] creditLines = null;
    public int lineSpacing = 70;
    public int startY;
    public int[] offsets;
    public int[] indices;
    private Sprite playerIcon;
    private Sprite selectRect;
    private Sprite selectBack;
    private Sprite selectWord;

    private Actor selectMenu;
    /**
     * Draw order of the six character icons, rebuilt by buildSelectionOrder so the selected one
     * comes last; its length also fixes how many characters can be chosen.
     */
    private int[] order;
    /**
     * Current character, kept between 0 and order.length - 1 by the up and down handlers.
     */
    private int selectedIndex;
    public GameScreen(GameCanvas canvas) {
        super(canvas);
        this.startY = 67;
        int[] rowY = { this.startY, this.startY + 53, this.startY + 105 };
        this.offsets = new int[] { 16, 14, 5, 1, -3, -2, 2 };
        int[] extraOffsets = { 16, 12, 2, -8, -12 };
        this.indices = new int[] { 18, 15, -2, 0 };
        int[][] frameTable = {
                { 2, this.offsets[6], 0, this.offsets[6], 1, this.offsets[6], 500 },
                { 2, this.offsets[2], 0, this.offsets[2], 1, this.offsets[2], this.lineSpacing },
                { 2, this.offsets[1], 0, this.offsets[1], 1, this.offsets[1], this.lineSpacing },
                { 2, this.offsets[0], 0, this.offsets[0], 1, this.offsets[0], this.lineSpacing, 2 },
                { -1, this.indices[0], -1, this.indices[0], -1, this.indices[0], this.lineSpacing },
                { -1, this.indices[0], 5, this.indices[0], -1, this.indices[0], this.lineSpacing },
                { -1, this.indices[0], 5, this.indices[1], -1, this.indices[0], this.lineSpacing },
                { -1, this.indices[0], 5, this.indices[2], -1, this.indices[0], this.lineSpacing },
                { -1, this.indices[0], 5, this.indices[3], -1, this.indices[0], this.lineSpacing },
                { -1, this.indices[0], 5, this.indices[0], -1, this.indices[0], this.lineSpacing },
                { -1, this.indices[0], 5, this.indices[1], 5, this.indices[0], this.lineSpacing, 1 },
                { -1, this.indices[0], 5, this.indices[2], 5, this.indices[1], this.lineSpacing },
                { 5, this.indices[0], 5, this.indices[3], 5, this.indices[2], this.lineSpacing },
                { 5, this.indices[1], 5, this.indices[0], 5, this.indices[3], this.lineSpacing },
                { 5, this.indices[2], 5, this.indices[1], 5, this.indices[0], this.lineSpacing },
                { 5, this.indices[3], 5, this.indices[2], 5, this.indices[1], this.lineSpacing },
                { 5, this.indices[0], 5, this.indices[3], 5, this.indices[2], this.lineSpacing },
                { 5, this.indices[1], 5, this.indices[0], 5, this.indices[3], this.lineSpacing },
                { 5, this.indices[2], 2, this.offsets[0], 5, this.indices[0], this.lineSpacing },
                { 5, this.indices[3], 2, this.offsets[1], 5, this.indices[1], this.lineSpacing },
                { 5, this.indices[0], 2, this.offsets[2], 5, this.indices[2], this.lineSpacing },
                { 5, this.indices[1], 2, this.offsets[3], 5, this.indices[3], this.lineSpacing },
                { 5, this.indices[2], 2, this.offsets[4], 5, this.indices[0], this.lineSpacing },
                { 5, this.indices[3], 2, this.offsets[5], 5, this.indices[1], this.lineSpacing },
                { 3, this.offsets[0], 2, this.offsets[6], 5, this.indices[2], this.lineSpacing },
                { 3, this.offsets[1], 2, this.offsets[6], 5, this.indices[3], this.lineSpacing },
                { 3, this.offsets[2], 2, this.offsets[6], 5, this.indices[0], this.lineSpacing },
                { 3, this.offsets[3], 2, this.offsets[6], 5, this.indices[1], this.lineSpacing },
                { 3, this.offsets[4], 2, this.offsets[6], 5, this.indices[2], this.lineSpacing },
                { 3, this.offsets[5], 2, this.offsets[6], 5, this.indices[3], this.lineSpacing },
                { 4, this.offsets[0], 2, this.offsets[6], 3, this.offsets[6], this.lineSpacing },
                { 4, this.offsets[1], 2, this.offsets[6], 3, this.offsets[6], this.lineSpacing },
                { 4, this.offsets[2], 2, this.offsets[6], 3, this.offsets[6], this.lineSpacing },
                { 4, this.offsets[6], 2, this.offsets[6], 3, this.offsets[6], 1000 } };
        this.playerIcon = null;
        this.selectRect = null;
        this.selectBack = null;
        this.selectWord = null;
        this.selectMenu = null;
        this.order = new int[] { 0, 1, 2, 3, 4, 5 };
        this.selectedIndex = 0;
        // One image per logo, named logo0.png, logo1.png and so on up to logoCount - 1; drawLogo
        // skips any entry left null.
        super.canvas.logoImages = new Sprite[GameState.logoCount];
        for (int j = 0; j < GameState.logoCount; ++j) {
            super.canvas.logoImages[j] = GameState.loadImage(new StringBuffer().append("logo").append(j).append(".png").toString());
        }
        // Starts on the logo splash, with the first logo and its frame counter at zero.
        this.state = 0;
        GameState.logoIndex = 0;
        GameState.scrollPos = 0;
    }

    private void drawCredits(final Graphics graphics) {
        // Rows are two pixels taller than the font, so a fontHeight of 14 gives rows of 16.
        final int lineHeight = GameCanvas.fontHeight + 2;
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        // Text is clipped to y 30..289, which leaves the top and bottom bands free for the key
        // labels drawn after the clip is restored.
        graphics.setClip(0, 30, 240, 260);
        int line = -GameState.scrollPos / lineHeight;
        if (line < 0) {
            line = 0;
        }
        // Shift binds after subtraction, so this is (320 - lineHeight) / 2, for example 152 for
        // rows of 16; it is the row where text is brightest.
        int center = 320 - lineHeight >> 1;
        int y = GameState.scrollPos + line * lineHeight;
        while (line < this.creditLines.length && y < 290) {
            // Brightness falls off linearly with distance from center: at y 152 it is 486, clamped
            // to 255, and at y 30 it is (152 - 122) * 3 + 30 = 120, so lines fade toward the clip
            // edges.
            final int level = (center - Math.abs(Math.abs(y) - center)) * 3 + 30;
            graphics.setColor(0, (level > 255) ? 255 : level, 0);
            // Anchor 20 is TOP | LEFT, so y is the top of the row.
            graphics.drawString(this.creditLines[line], 30, y, 20);
            ++line;
            y += lineHeight;
        }
        graphics.setClip(0, 0, 240, 320);
        GameState.drawText(graphics, "\u52a0\u901f", 2, 315, 36, 16776960, 16711680);
        GameState.drawText(graphics, "\u8df3\u8fc7", 238, 315, 40, 16776960, 16711680);
        // Scrolls up 2 pixels a frame, or 6 while an OK key is held.
        GameState.scrollPos -= 2;
        if (isKeyDown(GameCanvas.okKeys)) {
            GameState.scrollPos -= 4;
        }
        // Ends once scrollPos reaches 30 minus the full text height, which is when the last row
        // has moved above the clip top. For example, 20 rows of 16 end at -290, where the last row
        // sits at y 14. A back press ends early. Either way scrollPos is zeroed before the screen
        // returns to the menu.
        if (GameState.scrollPos <= 30 - this.creditLines.length * lineHeight || isPressed(GameCanvas.backKeys)) {
            GameState.scrollPos = 0;
            reset();
            super.canvas.setScene(super.canvas.menuScreen, (byte)1, (byte)2);
        }
    }

    public final void render(final Graphics graphics) {
        // While hide has paused the screen, each frame draws only the resume overlay. Any held key
        // clears the flag and restarts music if it is switched on, and the normal frame resumes on
        // the next call.
        if (GameState.waitingForKey) {
            GameCanvas.fillRect(graphics, 7089411, null);
            graphics.setColor(16777215);
            GameState.drawText(graphics, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120, 160, 17, 16777215, 144872);
            if (super.canvas.keysHeld != 0) {
                GameState.waitingForKey = false;
                if (GameState.musicOn) {
                    GameState.music.play(true);
                }
            }
            return;
        }
        // States without a case, such as 5, draw nothing.
        switch (this.state) {
            case 0: {
                this.drawLogo(graphics);
                break;
            }
            case 7: {
                this.drawScroll(graphics);
                break;
            }
            case 1: {
                this.drawSoundPrompt(graphics);
                break;
            }
            case 2: {
                this.drawCredits(graphics);
                break;
            }
            case  3: {
                this.drawStartPrompt(graphics);
                break;
            }
            case 4: {
                this.drawResultScreen(graphics);
                break;
            }
            case 6: {
                this.drawCharacterSelect(graphics);
                break;
            }
            case 8: {
                this.drawFinalScore(graphics);
                break;
            }
        }
    }
    private void drawScroll(final Graphics graphics) {
        final int lineHeight = GameCanvas.fontHeight + 2;
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setClip(0, 30, 240, 260);
        graphics.setColor(16776960);
        // Selects lines the same way as drawCredits, but brightness peaks at a fixed y of 160
        // instead of a center derived from the row height.
        int line = -GameState.scrollPos / lineHeight;
        if (line < 0) {
            line = 0;
        }
        int y = GameState.scrollPos + line * lineHeight;
        while (line < this.creditLines.length && y < 290) {
            final int level = (160 - Math.abs(Math.abs(y) - 160)) * 3 + 30;
            graphics.setColor((level > 255) ? 255 : level, (level > 255) ? 255 : level, 0);
            graphics.setColor(0, (level > 255) ? 255 : level, 0);
            graphics.drawString(this.creditLines[line], 30, y, 20);
            ++line;
            y += lineHeight;
        }
        // Scrolls 1 pixel a frame, or 5 while an OK key is held; back is only checked when OK is
        // not held.
        --GameState.scrollPos;
        if (isKeyDown(GameCanvas.okKeys)) {
            GameState.scrollPos -= 4;
        }
        else if (isPressed(GameCanvas.backKeys)) {
            reset();
            super.canvas.setScene(super.canvas.gameScene, (byte)21, (byte)7);
        }
        // Ends when the last row has scrolled above the clip top, as in drawCredits. Both exits
        // reset and switch to gameScene with the arguments 21 and 7.
        if (GameState.scrollPos <= 30 - this.creditLines.length * lineHeight) {
            reset();
            super.canvas.setScene(super.canvas.gameScene, (byte)21, (byte)7);
        }
    }
    
    public final void hide() {
        // Pauses only while mainScene is current. render then shows the overlay until a key is
        // held.
        if (super.canvas.currentScene == super.canvas.mainScene) {
            GameState.waitingForKey = true;
            // The music player may not have been created yet, hence the null check.
            if (GameState.music != null) {
                GameState.music.stop();
            }
        }
    }

    public final void releaseResources(final byte b) {
        // Logo images are dropped whichever state is being released, not only state 0.
        super.canvas.logoImages = null;
        // Frees what loadState loaded for the same state; states that load nothing just return.
        switch (b) {
            case 0: {
                return;
            }
            case 1: {
                return;
            }
            case 2: {
                this.creditLines = null;
                return;
            }
            case 3: {
                return;
            }
            case 4: {
                return;
            }
            case 6: {
                this.playerIcon = null;
                this.selectRect = null;
                this.selectBack = null;
                this.selectWord = null;
                this.selectMenu = null;
                return;
            }
            case 7: {
                this.creditLines = null;
                return;
            }
        }
    }

    public final void setState(final byte state) {
        this.state = state;
        reset();
        // Music plays only on the character-select screen and only when switched on. Entering any
        // other state stops it, with a guard for when no player has been created.
        if (this.state == 6) {
            if (GameState.musicOn) {
                GameState.music.play(true);
            }
        }
        else if (GameState.music != null) {
            GameState.music.stop();
        }
        switch (this.state) {
            case 0: {
                return;
            }
            case 1: {
                return;
            }
            case 2:
            case 3:
            case 4: {
                GameState.pauseFrames = 3;
                super.canvas.scrollOffset = 0;
                GameState.scrollPos = 320;
                return;
            }
            case 6: {
                // Needs loadState(6) to have created selectMenu first. Selection starts at the
                // first character, and the draw order is rebuilt for it.
                this.selectedIndex = 0;
                this.selectMenu.setSequence(this.selectedIndex);
                this.buildSelectionOrder();
            }
        }
    }

    public final void loadState(final byte b) {
        switch (b) {
            case 0: {
                return;
            }
            case 1: {
                super.canvas.loadMenuImages();
                return;
            }
            case 2: {
                // Text index is 34 plus the chosen character, wrapped to 180 pixels with the
                // canvas text font.
                this.creditLines = GameState.wrapText(GameState.getText(34 + GameState.selectedCharacter), 180, super.canvas.textFont, true);
                return;
            }
            case 3: {
                return;
            }
            case 4: {
                return;
            }
            case 6: {
                // Loads everything drawCharacterSelect uses, including a new player for the music
                // that setState(6) then starts.
                GameState.music = new MidiPlayer("/res/backselect.mid");
                this.playerIcon = GameState.loadImage("playericon.png");
                this.selectRect = GameState.loadImage("playerselectrect.png");
                this.selectBack = GameState.loadImage("playerselectback.png");
                this.selectWord = GameState.loadImage("playerselectword.png");
                this.selectMenu = new Actor();
                this.selectMenu.setSheet(new SpriteSheet("chrselect"));
                return;
            }
            case 7: {
                GameState.scrollPos = 290;
                // Which text is shown depends on whether stage 11 has status 3.
                if (GameState.stages[11].status == 3) {
                    this.creditLines = GameState.wrapText(GameState.getText(37), 180, super.canvas.textFont, true);
                    return;
                }
                this.creditLines = GameState.wrapText(GameState.getText(38), 180, super.canvas.textFont, true);
            }
        }
    }
    
    private void drawLogo(final Graphics graphics) {
        // scrollPos doubles as the per-logo frame counter. A logo moves on after scrollLimit
        // frames or once a key is newly pressed.
        if (super.canvas.keysSnapshot != 0 || ++GameState.scrollPos >= GameState.scrollLimit) {
            // reset and zeroing the counter give the next logo a fresh timeout.
            reset();
            GameState.scrollPos = 0;
            // Past the last logo, the images are freed, garbage collection is requested and the
            // screen moves to state 1. logoIndex is zeroed after the transition so a later pass
            // starts again at logo 0.
            if (++GameState.logoIndex >= GameState.logoCount) {
                super.canvas.logoImages = null;
                System.gc();
                this.transition((byte)1, (byte)0);
                GameState.logoIndex = 0;
                return;
            }
        }
        // A null entry draws nothing during that logo's turn, but its timeout still runs.
        if (super.canvas.logoImages[GameState.logoIndex] != null) {
            GameCanvas.fillRect(graphics, 16777215, null);
            super.canvas.logoImages[GameState.logoIndex].draw(graphics, 120, 160, 3);
        }
    }
    
    private void drawSoundPrompt(final Graphics graphics) {
        Sprite.setClip(graphics, 0, 0, 240, 320);
        // Draws the current scene underneath, then the prompt over it.
        super.canvas.drawCurrentScene(graphics);
        graphics.setColor(16777215);
        graphics.drawString(GameState.getText(11), 120, 80, 17);
        super.canvas.dialogButtonImages[0].draw(graphics, 7, 318, 36);
        super.canvas.dialogButtonImages[1].draw(graphics, 234, 318, 40);
        // OK turns music on. Back turns it off and also zeroes both the player volume and the
        // stored volume. Both paths lead to menuScreen with the same arguments 1 and 1.
        if (isPressed(GameCanvas.okKeys)) {
            GameState.musicOn = true;
            super.canvas.setScene(super.canvas.menuScreen, (byte)1, (byte)1);
        }
        else if (isPressed(GameCanvas.backKeys)) {
            GameState.musicOn = false;
            GameState.music.setVolume(0);
            GameState.volume = 0;
            super.canvas.setScene(super.canvas.menuScreen, (byte)1, (byte)1);
        }
    }
    
    private void drawStartPrompt(final Graphics graphics) {
        // Shows blank frames while pauseFrames counts down from the 3 set by setState; input is
        // ignored meanwhile.
        if (GameState.pauseFrames > 0) {
            --GameState.pauseFrames;
            GameCanvas.fillRect(graphics, 0, null);
            return;
        }
        graphics.setColor(16711680);
        graphics.drawString(GameState.getText(10), 120, 290, 17);
        if (isPressed(GameCanvas.okKeys)) {
            // The menu's selected item is reset after the switch, so the menu opens on its first
            // entry.
            super.canvas.setScene(super.canvas.menuScreen, (byte)1, (byte)3);
            super.canvas.menuScreen.selectedItem = 0;
        }
    }
    
    private void drawResultScreen(final Graphics graphics) {
        // Same three-frame blank pause as drawStartPrompt, but with the heading already drawn.
        if (GameState.pauseFrames > 0) {
            --GameState.pauseFrames;
            GameCanvas.fillRect(graphics, 0, null);
            Sprite.setClip(graphics, 0, 0, 240, 320);
            graphics.drawString("\u4f60\u8f93\u4e86", 120, 10, 17);
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);


        Sprite.setClip(graphics, 0, 0, 240, 320);
        graphics.drawString("你输了", 120, 10, 17);
        // saveRecord runs on every frame after the pause, until a key leaves the screen.
        GameState.saveRecord(true,null,"save");
        super.canvas.dialogButtonImages[0].draw(graphics, 7, 318, 36);
        Sprite.setClip(graphics, 0, 0, 240, 320);
        graphics.drawString("你输了", 120, 10, 17);
        GameState.drawText(graphics, GameState.getText(10), 120, 280, 17, 16777215, 144872);
        // OK and back both lead to the same menu scene, with the selected item reset to 0.
        if (isKeyDown(GameCanvas.okKeys)) {
            super.canvas.setScene(super.canvas.menuScreen, (byte)1, (byte)4);
            super.canvas.menuScreen.selectedItem = 0;
        }
        else if (isKeyDown(GameCanvas.backKeys)) {
            super.canvas.setScene(super.canvas.menuScreen, (byte)1, (byte)4);
            super.canvas.menuScreen.selectedItem = 0;
        }
    }
    
    private void drawCharacterSelect(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        this.selectBack.draw(graphics, 0, 55, 20);
        // Icons form a zigzag column: x alternates between 130 and 170 by index parity, and y
        // steps by 40 while icons are 60 tall. Neighbours therefore overlap, and the order array
        // decides which one is on top. Each icon's source is a 60-pixel column per index, taken
        // from the second row when it is the selected icon.
        for (int i = 0; i < this.order.length; ++i) {
            final int x = 130 + this.order[i] % 2 * 40;
            final int y = 30 + this.order[i] * 40;
            final int srcX = this.order[i] * 60;
            final int srcY = (this.selectedIndex == this.order[i]) ? 60 : 0;
            this.playerIcon.drawRegion(graphics, x, y, srcX, srcY, 60, 60, 0);
        }
        final int cursorX = 130 + this.selectedIndex % 2 * 40;
        final int cursorY = 30 + this.selectedIndex * 40;
        // Triangle wave for the arrow bounce: frameCount % 11 runs 0..10 and values above 5 fold
        // back, so 7 gives 3 and the offset goes 0..5..0.
        int bounce = GameState.frameCount % 11;
        if (bounce > 5) {
            bounce = 10 - bounce;
        }
        this.selectRect.drawRegion(graphics, cursorX, cursorY - 6, 62, 1, 60, 66, 0);
        // An arrow appears only when there is a character further in that direction.
        if (this.selectedIndex > 0) {
            this.selectRect.drawRegion(graphics, 175, cursorY - 13 - bounce, 123, 23, 11, 7, 0);
        }
        if (this.selectedIndex < this.order.length - 1) {
            this.selectRect.drawRegion(graphics, 175, cursorY + 66 + bounce, 123, 14, 11, 7, 0);
        }
        // The bright frame and arrows are drawn on two frames out of three, which makes them
        // blink.
        if (GameState.frameCount % 3 > 0) {
            this.selectRect.drawRegion(graphics, cursorX - 1, cursorY - 7, 0, 0, 62, 68, 0);
            if (this.selectedIndex > 0) {
                this.selectRect.drawRegion(graphics, 174, cursorY - 14 - bounce, 122, 59, 13, 9, 0);
            }
            if (this.selectedIndex < this.order.length - 1) {
                this.selectRect.drawRegion(graphics, 174, cursorY + 65 + bounce, 122, 0, 13, 9, 0);
            }
        }
        this.selectMenu.draw(graphics, 69, 140);
        this.selectMenu.finish();
        // Each character has one 38-pixel row in the word strip.
        this.selectWord.drawRegion(graphics, 0, 186, 0, 38 * this.selectedIndex, 140, 38, 0);
        if (GameState.frameCount / 2 % 2 == 0) {
            graphics.setColor(16768578);
        }
        else {
            graphics.setColor(16777215);
        }
        graphics.drawString("\u8bf7\u6309\u786e\u5b9a\u9009\u62e9\u4eba\u7269", 120, 295, 17);
        if (isPressed(GameCanvas.scrollUpKeys)) {
            // Both moves clamp at the ends instead of wrapping, then update the animation sequence
            // and the draw order.
            if (--this.selectedIndex < 0) {
                this.selectedIndex = 0;
            }
            this.selectMenu.setSequence(this.selectedIndex);
            this.buildSelectionOrder();
        }
        else if (isPressed(GameCanvas.scrollDownKeys)) {
            if (++this.selectedIndex > this.order.length - 1) {
                this.selectedIndex = this.order.length - 1;
            }
            this.selectMenu.setSequence(this.selectedIndex);
            this.buildSelectionOrder();
        }
        else if (isPressed(GameCanvas.okKeys)) {
            // The choice is stored before randomizeTable, which keeps it out of column 0 of the
            // assignments.
            GameState.selectedCharacter = (byte)this.selectedIndex;
            this.randomizeTable();
            super.canvas.setScene(super.canvas.gameScene, (byte)20, (byte)6);
        }
    }

    // Fills the draw order from the back: the selected icon last, its neighbours
    // before it, so icons nearer the selection are drawn on top.
    private void buildSelectionOrder() {
        // Example with selectedIndex 2 and six slots: 2 goes to slot 5, then 1 and 3, then 0 and
        // 4, then 5, giving {5, 4, 0, 3, 1, 2}. The loop returns once both walkers are out of
        // range, after placing each index exactly once.
        int slot = this.order.length - 1;
        int below = this.selectedIndex;
        int above = this.selectedIndex;
        this.order[slot] = this.selectedIndex;
        --slot;
        while (true) {
            --below;
            ++above;
            if (below < 0 && above > this.order.length - 1) {
                return;
            }
            if (below >= 0) {
                this.order[slot] = below;
                --slot;
            }
            if (above <= this.order.length - 1) {
                this.order[slot] = above;
                --slot;
            }
        }
    }
    
    /**
     * Column 0 of every row gets a value from randomRange(0, 5) that differs from selectedIndex
     * and from every earlier row. Column 1 of every row except the last gets a value from
     * randomRange(0, 3) that differs from earlier rows, and the last row gets 4.
     */
    private void randomizeTable() {
        for (int i = 0; i < GameState.assignments.length; ++i) {
            GameState.assignments[i][0] = (byte)GameState.randomRange(0, 5);
            // A draw equal to selectedIndex steps i back, so the loop's increment revisits the
            // same row with a new draw.
            if (GameState.assignments[i][0] == this.selectedIndex) {
                --i;
            }
            for (int j = 0; j < i; ++j) {
                if (GameState.assignments[i][0] == GameState.assignments[j][0] || GameState.assignments[i][0] == this.selectedIndex) {
                    GameState.assignments[i][0] = (byte)GameState.randomRange(0, 5);
                    // Setting j to -1 restarts the scan after each redraw, so the new value is
                    // checked against every earlier row again.
                    j = -1;
                }
            }
        }
        for (int k = 0; k < GameState.assignments.length - 1; ++k) {
            GameState.assignments[k][1] = (byte)GameState.randomRange(0, 3);
            // Same restart-on-redraw scan as column 0, but without excluding selectedIndex.
            for (int l = 0; l < k; ++l) {
                if (GameState.assignments[k][1] == GameState.assignments[l][1]) {
                    GameState.assignments[k][1] = (byte)GameState.randomRange(0, 3);
                    l = -1;
                }
            }
        }
        GameState.assignments[GameState.assignments.length - 1][1] = 4;
    }
    
    private void drawFinalScore(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16777215);
        graphics.drawString("\u60a8\u7684\u6700\u540e\u5f97\u5206\u4e3a\uff1a", 120, 110, 17);
        // The score becomes text by being appended to an empty string.
        graphics.drawString(new StringBuffer().append("").append(GameState.score).toString(), 120, 130, 17);
        graphics.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120, 240, 17);
        // Any key in the snapshot leaves through setScene on this same screen, with the arguments
        // 2 and 8.
        if (super.canvas.keysSnapshot != 0) {
            super.canvas.setScene(this, (byte)2, (byte)8);
        }
    }
}
