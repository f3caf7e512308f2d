/*
 * Holds the game's shared state as public static fields, along with the static helpers that read
 * and change it; callers reach everything through the class. Static initializers run in textual
 * order when the class loads, so res.txt is parsed into resourceStrings and the panel corner image
 * is rebuilt from packed PNG data through buildPngBytes and crc32 before any method here runs. In
 * combat, applyHit settles each projectile hit: it asks tryBlockHit and checkCounterWindow whether
 * the target blocks or resists, then changes health, knockback, energy, combo and score, and
 * reports effects through queueSound and addFloatingText. Projectiles and floating texts live in
 * fixed slot pools searched from a moving start index, and projectile indices are also kept in two
 * lists that clearProjectileSlots must reset before first use. Other helpers cover fixed-point and
 * table-based trigonometry, text wrapping, outlined and scrolling text, record-store saves,
 * viewport tests and the tutorial hint panel.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameState {
    private static final int[][] delayRange = {{20, 1000}};
    public static ScriptRunner scriptRunner = null;
    public static boolean waitingForKey = false;
    public static SoundManager soundManager = null;
    public static boolean loadingScreen = false;
    public static int frameCount = 0;
    public static boolean keyLocked = false;
    /**
     * While set, applyHit takes no health from any target, not only from the player, though flash,
     * knockback, energy, combo and score still apply.
     */
    public static boolean invincible = false;
    public static int level = 0;
    public static byte[] layoutBytes = new byte[] {11, 11, 2, 0, 5};
    public static int screenTop = 0;
    public static boolean showHelp = false;
    public static boolean hasTutorial = false;
    private static final byte[][] menuSelection = {
            {1, 2, 3, 4, 5, 6},
            {1, 2, 3, 6}
    };
    public static byte selectedSlot = 1;
    public static byte menuIndex = 0;
    public static boolean gameOver = false;
    public static String statusText = null;
    public static boolean dialogOpen = false;
    public static GameActor character = null;
    public static byte cursorX = 0;
    public static byte cursorY = 0;
    public static GameActor cameraTarget = null;
    public static GameActor lastActor = null;
    /**
     * Up to 50 actors; null entries are gaps. collectVisibleActors stops once it has seen
     * visibleActorCount non-null entries, so any actor past that count is never tested for
     * visibility.
     */
    public static GameActor[] actors = new GameActor[50];
    public static GameActor boss = null;
    /**
     * Actor indices found by collectVisibleActors, in array order; drawOrder holds positions in
     * this array, not actor indices.
     */
    public static int[] visibleIndices = new int[50];
    /**
     * Filled by addVisibleActor with positions into visibleIndices; visibleCount gives how many
     * entries are in use.
     */
    public static int[] drawOrder = new int[50];
    public static Countdown[] countdowns = new Countdown[6];
    public static int[] tailOrder = new int[50];
    /**
     * Number of used drawOrder entries, reset to 0 at the start of each collectVisibleActors.
     */
    public static int visibleCount = 0;
    public static int pendingCount = 0;
    /**
     * Projectile pool of 200 slots where null means free; spawnProjectile and
     * addProjectileWithData fill the first free slot at or after projectileIndex.
     */
    public static Projectile[] projectiles = new Projectile[200];
    public static Icon[] icons = new Icon[50];
    public static FloatingText[] sprites = new FloatingText[100];
    /**
     * Indices of projectiles whose enabled flag was set when registered; B holds the rest, and -1
     * marks a free entry. Java fills new arrays with 0, not -1, so clearProjectileSlots (through
     * resetWorld) must run before the first registration or no entry counts as free and indices
     * are not recorded.
     */
    public static short[] projectileSlotsA = new short[200];
    public static short[] projectileSlotsB = new short[200];
    /**
     * Number of indices currently held in projectileSlotsA and projectileSlotsB, raised by
     * registerProjectileSlot and lowered by releaseProjectileSlot.
     */
    public static short countA = 0;
    public static short countB = 0;
    /**
     * Top-left corner of the 240 by 320 view in world pixels. Actor positions use 7 fraction bits,
     * so they are shifted right by 7 before being compared with these.
     */
    public static int viewX = 24;
    public static int viewY = 24;
    /**
     * Five pixels in the fixed-point scale: 5 << 7 is 640.
     */
    public static int fallStep = toFixed(5);
    public static int bobOffset = 0;
    /**
     * Set by queueSound; pendingSoundFlag blocks any further id until it is cleared.
     */
    public static int pendingSoundId = 0;
    public static boolean pendingSoundFlag = false;
    /**
     * applyHit raises comboP1 for hits on targets whose kind is not 99 and comboP2 for hits on
     * kind 99, and sets the matching timer back to 0 on each hit.
     */
    public static int comboP1 = 0;
    public static int comboP2 = 0;
    public static int comboTimerP1 = 0;
    public static int comboTimerP2 = 0;
    /**
     * Consumed by the next hit on a target whose kind is not 99, which then adds 3000 to score and
     * sets firstAttackTicks to 20; a hit on kind 99 clears it with no bonus.
     */
    public static boolean critReady = false;
    public static int firstAttackTicks = 0;
    public static byte gameMode = 0;
    /**
     * Both rows have 51 entries and are indexed by action type. Row 1 maps every value to itself.
     * Row 0 maps 0 to 4 onto 14 to 18, keeps 5 to 17 and 26 upward, and maps 18 to 19, both 19 and
     * 20 to 21, both 21 and 22 to 23, 23 to 24, and both 24 and 25 to 25.
     */
    public static final byte[][] actionMap = {
            {14, 15, 16, 17, 18, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 19, 21, 21, 23, 23, 24, 25, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50},
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50}
    };
    public static byte heroState = 0;
    public static byte[] rgbPalette = new byte[] {0, 0};
    public static SpriteSheet[] dialogs = null;
    public static Actor hintBox = null;
    public static SpriteSheet currentDialog = null;
    public static SpriteSheet[] dialogPool = new SpriteSheet[10];
    public static SpriteSheet[] portraits = new SpriteSheet[4];
    public static SpriteSheet[] spriteSheets = new SpriteSheet[20];
    public static Actor upperPanel = null;
    public static Actor lowerPanel = null;
    public static Actor[] buttons = new Actor[3];
    public static Actor okButton = null;
    public static Actor cancelButton = null;
    public static Actor arrowButton = null;
    public static Actor iconButton = null;
    public static int waveIndex = 0;
    public static int spawnTimer = 0;
    public static int spawnCount;
    public static Actor[] hudIcons = new Actor[3];
    public static boolean isShaking = false;
    /**
     * awardBonus sets messageCode to 50, sets showMessage and restarts messageTicks at 0.
     */
    public static int messageCode = 0;
    public static boolean showMessage = false;
    public static int messageTicks = 0;
    /**
     * The last amount passed to awardBonus; a later award overwrites it.
     */
    public static int pendingBonus = 0;
    public static Actor cursorIcon = null;
    public static final int[] colorPalette = {16777215, 231667, 16580858, 16743169};
    public static byte maxLives = 2;
    public static byte maxHealth = 20;
    private static final int[] dialogTypes = {
            0xFF0000, 0xFFFF00, 0xFFFFFF, 0x00FF00, 0x00FFFF, 0x0000FF, 0xFF00FF
    };
    public static int bgmIndex = 0;
    public static boolean isBossBattle = false;
    public static MidiPlayer music = null;
    /**
     * Raised by applyHit on hits against targets whose kind is not 99, and set to 0 by initPlayer.
     */
    public static int score = 0;
    public static int highScore = 0;
    public static int tutorialStep = 0;
    private static final byte[] colorOrder = {
            0, 1, 2, 3, 4, 5, 6
    };
    /**
     * Parsed from /res/res.txt when the class loads; getText indexes it directly, counting from 0.
     */
    private static final String[] resourceStrings = loadStringResource("/res/res.txt");
    /**
     * Shared generator behind nextRandom and randomRange.
     */
    private static Random random = new Random();
    // sine values for 0..90 degrees, scaled by 16384
    public static final short[] sineTable = new short[]{
            0, 286, 571, 858, 1143, 1428, 1712, 1997, 2280, 2562, 2844, 3126, 3406, 3684, 3963, 4240,
            4515, 4790, 5062, 5332, 5603, 5872, 6137, 6401, 6663, 6923, 7182, 7438, 7692, 7942, 8192, 8437, 8681,
            8922, 9161, 9397, 9630, 9859, 10085, 10310, 10531, 10749, 10962, 11173, 11381, 11585, 11785, 11983,
            12174, 12365, 12550, 12732, 12910, 13084, 13254, 13421, 13582, 13741, 13893, 14044, 14188, 14329, 14465,
            14598, 14725, 14848, 14966, 15081, 15191, 15296, 15396, 15491, 15582, 15668, 15748, 15825, 15897, 15964,
            16025, 16082, 16134, 16182, 16223, 16261, 16293, 16321, 16344, 16361, 16374, 16380, 16384
    };
    /**
     * getStateTransition reads it at lookup time for state 76.
     */
    public static byte playerLevel = 1;
    /**
     * While this is 10, spendEnergy grants every request and takes nothing.
     */
    public static byte levelIndex = 0;
    public static byte saveSlot = 0;
    public static byte[][] mapData = null;
    public static byte[][] tileData = null;
    private static final int[][] rgbColors = {
            {255, 0, 0},
            {255, 255, 0},
            {0, 255, 0},
            {0, 255, 255},
            {255, 0, 255}
    };
    public static int mapOriginX;
    public static int mapOriginY;
    public static int sceneTimer = 0;
    public static int mapWidth = 50;
    public static int mapHeight = 50;
    /**
     * One marquee offset per drawScrollingText id, so up to three scrolling labels can run at once
     * without sharing a position.
     */
    public static int[] scrollOffsets = {0, 0, 0};
    public static int[][] tileEffects = new int[50][];
    public static int tileEffectCount = 0;
    public static int[][] bullets = new int[30][];
    public static int bulletCount = 0;
    public static int[][] effectList = new int[50][];
    public static int effectCount = 0;
    public static short[][] layoutC = new short[100][2];
    /**
     * How many non-null actors collectVisibleActors walks before it stops.
     */
    public static int visibleActorCount = 0;
    public static Icon activeParticle = null;
    public static int nextActorId = 0;
    /**
     * Raised by addFloatingText for each text it creates.
     */
    public static int spriteCount = 0;
    /**
     * Where addFloatingText starts looking for a free sprites slot; resetWorld sets it back to 0.
     */
    public static int textIndex = 0;
    /**
     * Raised each time spawnProjectile or addProjectileWithData creates a projectile.
     */
    public static int projectileCount = 0;
    /**
     * Start of the projectile slot search. Each new projectile moves it past its own slot,
     * releaseProjectileSlot lowers it to a freed slot below it, and resetWorld sets it to 0.
     */
    public static int projectileIndex = 0;
    /**
     * Number of entries collectVisibleActors wrote to visibleIndices this pass.
     */
    public static int visibleIndexCount = 0;
    private static final int[][][] spawnLevels = {
            {{108, 32}, {100, 32}, {116, 32}, {109, 32}, {101, 32}, {117, 32}, {170, 3921}, {140, 196},
                    {128, 196}, {131, 196}, {134, 3922}, {145, 196}, {153, 196}},
            {{108, 133}, {100, 133}, {116, 133}, {109, 133}, {101, 133}, {117, 133}, {140, 400}, {128, 400},
                    {131, 400}, {134, 8000}, {145, 400}, {153, 400}},
            {{110, 40}, {102, 40}, {118, 40}, {111, 40}, {103, 40}, {119, 40}, {141, 238}, {129, 238}, {132, 238},
                    {134, 4762}, {145, 238}, {153, 238}},
            {{110, 49}, {102, 49}, {118, 49}, {111, 49}, {103, 49}, {119, 49}, {169, 294}, {141, 294}, {129, 294},
                    {132, 294}, {134, 5882}, {145, 294}, {153, 294}},
            {{110, 76}, {102, 76}, {118, 76}, {111, 76}, {103, 76}, {119, 76}, {141, 455}, {129, 455}, {132, 455},
                    {134, 9091}, {145, 455}, {153, 455}},
            {{112, 31}, {104, 31}, {120, 31}, {113, 31}, {105, 31}, {121, 31}, {142, 189}, {130, 189}, {133, 189},
                    {163, 3774}, {146, 189}, {154, 189}},
            {{112, 37}, {104, 37}, {120, 37}, {113, 37}, {105, 37}, {121, 37}, {171, 2173}, {143, 222}, {130, 222},
                    {133, 222}, {163, 4444}, {146, 222}, {154, 222}},
            {{112, 72}, {104, 72}, {120, 72}, {113, 72}, {105, 72}, {121, 72}, {143, 435}, {130, 435}, {133, 435},
                    {163, 8696}, {146, 435}, {154, 435}},
            {{157, 1100}, {112, 34}, {104, 34}, {120, 34}, {113, 34}, {105, 34}, {121, 34}, {142, 204}, {130, 204},
                    {133, 204}, {163, 4082}, {146, 204}, {154, 204}},
            {{159, 588}, {112, 33}, {104, 33}, {120, 33}, {113, 33}, {105, 33}, {121, 33}, {143, 196}, {130, 196},
                    {133, 196}, {163, 3922}, {146, 196}, {154, 196}},
            {{112, 40}, {104, 40}, {120, 40}, {113, 40}, {105, 40}, {121, 40}, {143, 238}, {130, 238}, {133, 238},
                    {163, 4762}, {146, 238}, {154, 238}}, {{163, 238}, {147, 238}, {148, 238}},
            {{111, 2000}, {103, 2000}, {119, 2000}, {141, 2000}, {128, 2000}, {131, 2000}, {134, 2000}, {145, 2000},
                    {153, 2000}, {165, 2000}},
            {{114, 2000}, {106, 2000}, {122, 2000}, {143, 2000}, {130, 2000}, {133, 2000}, {163, 2000}, {146, 2000},
                    {154, 2000}, {160, 2000}},
            {{114, 2000}, {106, 2000}, {122, 2000}, {143, 2000}, {130, 2000}, {133, 2000}, {163, 2000}, {146, 2000},
                    {154, 2000}, {160, 2000}},
            {{113, 2000}, {105, 2000}, {121, 2000}, {142, 2000}, {129, 2000}, {132, 2000}, {134, 2000}, {145, 2000},
                    {153, 2000}, {161, 2000}}
    };
    /**
     * Two rows of {first, second} pairs; each first number is an id that getItemName gives a name
     * for.
     */
    public static int[][][] spawnTables = {
            {{100, 185}, {108, 185}, {116, 185}, {110, 185}, {102, 185}, {118, 185}, {112, 185},
                    {120, 185}, {104, 185}, {136, 333}, {138, 333}, {134, 9999}, {153, 4170}, {129, 417}, {132, 417},
                    {160, 333}, {165, 333}, {161, 333}},
            {{109, 185}, {117, 185}, {101, 185}, {111, 185}, {103, 185}, {119, 185}, {113, 185}, {105, 185},
                    {121, 185}, {137, 333}, {139, 333}, {130, 417}, {133, 417}, {163, 9999}, {154, 4170}, {160, 333},
                    {165, 333}, {161, 333}}
    };
    // fixed PNG parts: signature with IHDR header, PLTE, tRNS, default tRNS chunk, IDAT, IEND
    public static final short[][] pngChunks = {
            {137, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82},
            {80, 76, 84, 69}, {116, 82, 78, 83},
            {1, 116, 82, 78, 83, 0, 64, 230, 216, 102}, {73, 68, 65, 84},
            {73, 69, 78, 68, 174, 66, 96, 130},
    };
    /**
     * Built on the first crc32 call and kept. It is declared above cursorImage, so this null
     * initializer runs before that image is loaded; static fields initialize in textual order, and
     * a later initializer would throw the built table away.
     */
    public static int[] crcTable = null;
    /**
     * Kept from 0 to 99 by addLoadProgress. Because it is a byte, sums over 127 wrap negative, and
     * addLoadProgress catches that case too.
     */
    public static byte loadProgress = 0;
    public static byte pendingLoad = 0;
    public static byte loadFlag = 0;
    public static int scrollPos = 0;
    public static int scrollLimit = 100;
    /**
     * Text color for the hint lines; setHelpPage sets it back to white on each call, and page 45
     * alone changes it.
     */
    public static int helpColor = 0;
    /**
     * Current hint page for setHelpPage and drawHelp; -1 means no hint, and drawHelp then draws
     * nothing.
     */
    public static int helpId = -1;
    /**
     * Wrapped hint text from setHelpPage; drawHelp returns before drawing text while this is null.
     */
    public static MenuItem[] helpLines = null;
    /**
     * Key codes the current page waits for, or null on pages that set none; setHelpPage clears it
     * before choosing a page.
     */
    public static byte[] helpKeys = null;
    /**
     * Pixels by which the hint text is taller than its area, never below 0; recomputed on each
     * drawHelpLines call.
     */
    public static int helpScrollMax = 0;
    /**
     * A snapshot of GameCanvas.fontHeight taken when this class is initialized.
     */
    public static byte lineHeight = GameCanvas.fontHeight;
    public static String[][] menuLabels = new String[0][];
    /**
     * These flag arrays stay null until set; resetFlags gives achievedFlags 23 entries and
     * collectedFlags 5, all false.
     */
    public static boolean[] unlockedFlags = null;
    public static boolean[] achievedFlags = null;
    public static boolean[] collectedFlags = null;
    /**
     * Set back to 0 by resetFlags.
     */
    public static int slotCursor = 0;
    private static final short[] saveSlots = {0x80, 0x81, 0x82};
    private static final short[] levelSlots = {0x83, 0x84, 0x85};
    /**
     * Number of bars drawVolumeBar draws.
     */
    public static int volumeSteps = 10;
    /**
     * Copies volumeSteps once, at initialization. Later changes to volumeSteps do not reach maxSlots.
     */
    public static int maxSlots = volumeSteps;
    /**
     * setCompactMode sets this on every call, whichever mode it is given.
     */
    public static boolean isSaving = false;
    /**
     * setCompactMode sets it to 0 for compact mode and to 10 otherwise.
     */
    public static int scrollPosition = 0;
    public static boolean isCompact = false;
    public static byte alignment = 0x00;
    public static byte[][] keyBindings = new byte[5][2];
    public static byte bonusLevel = 0;
    public static byte shieldLevel = 0;
    public static byte weaponLevel = 0;
    /**
     * Corner image for drawPanel, loaded while the class initializes. It must stay declared after
     * pngChunks, crcTable and loadProgress, which buildPngBytes, crc32 and addLoadProgress use
     * during this load.
     */
    public static Sprite cursorImage = loadImage("backgroundarrow.png");
    /**
     * The fighters: character is the player (typeId 99), enemy the opponent (typeId 98). Level 10
     * has no enemy.
     */
    public static GameActor enemy = null;
    /**
     * Collision codes per map cell (file byte + 30). tiles holds the graphic tile ids of the same
     * cells, drawn as m<theme>_<id>.png.
     */
    public static byte[][] tileMap = null;
    public static byte[][] tiles = null;
    public static short mapCols = 0;
    public static short mapRows = 0;
    public static int mapLayer = 0;
    /**
     * Row of actionMap that maps the player's action types: 0 outside play, 1 in play.
     */
    public static byte playMode = 0;
    /**
     * The camera step of this frame in fixed point, and whether the camera scrolled.
     */
    public static int pushSpeed = 0;
    public static boolean scrolledLeft = false;
    public static boolean scrolledRight = false;
    /**
     * Text label slots taken by FloatingText kinds 4 and 6, so stacked labels do not overlap.
     */
    public static boolean[] slotUsed = new boolean[5];
    public static int[] savedIndices = new int[4];
    public static byte[] weaponLevels = new byte[] {0, 0};
    public static SpriteSheet[] characterSheets = new SpriteSheet[6];
    public static SpriteSheet[] bulletSheets = new SpriteSheet[1];
    public static SpriteSheet[] effectSheets = new SpriteSheet[1];
    public static Actor[] effectSprites = new Actor[1];
    public static SpriteSheet shadowSheet = null;
    public static Actor shadowActor = null;
    public static SpriteSheet[] altIcons = new SpriteSheet[5];
    public static SpriteSheet[] frameIcons = new SpriteSheet[8];
    public static SpriteSheet[] sheetSlots = new SpriteSheet[10];
    public static SpriteSheet[] spareSlots = new SpriteSheet[10];
    public static Actor leftSideSprite = null;
    public static Actor rightSideSprite = null;
    public static Actor bannerImage = null;
    public static Sprite okButtonImage = null;
    public static Sprite overlayB = null;
    public static Sprite overlayC = null;
    public static Sprite cloudImage = null;
    public static byte[] idleActions = new byte[] {0};
    /**
     * One fight: three won rounds take the level. roundTimer is the 99 clock, counted down once a
     * second.
     */
    public static int roundTimer = 99;
    public static boolean roundEnded = false;
    public static int roundsPlayed = 0;
    public static int playerWins = 0;
    public static int enemyWins = 0;
    public static int endDelay = 0;
    public static boolean finishing = false;
    public static byte nextLevel = 0;
    public static int hitResult = 0;
    public static int hitFlagA = 0;
    public static int hitFlagB = 0;
    public static int hitEffectTicks = 0;
    public static int resetTicks = 0;
    public static int resetTicksMax = 0;
    public static int eventCounter = 0;
    public static boolean showFrameFlash = false;
    /**
     * Screen shake countdown: see GameScene.updateHitFrames.
     */
    public static int hitFrames = 0;
    public static boolean frozen = false;
    public static int queuedActions = 0;
    /**
     * 0 to 5, the fighter chosen on the select screen.
     */
    public static byte selectedCharacter = 0;
    /**
     * Five rows {opponent, theme}, one per level, drawn on the select screen.
     */
    public static byte[][] assignments = new byte[5][2];
    public static boolean scriptPending = false;
    public static boolean cutsceneRequested = false;
    public static String cutsceneName = null;
    public static int focusIndex = -1;
    public static int activeSavePoint = -1;
    public static Actor savePointMarker = null;
    public static short[][] unitSlots = new short[50][2];
    /**
     * Music is on when musicOn; the player level is volume * 10, volume running 0 to volumeSteps.
     */
    public static boolean musicOn = false;
    public static int volume = 10;
    public static int logoCount = 2;
    public static int logoIndex = 0;
    public static int pauseFrames = 0;
    public static TransitionScreen transitionScreen = new TransitionScreen();
    public static ItemMenu itemMenu = null;
    public static boolean transitionActive = false;
    public static boolean fadeIn = false;
    public static int fadeStep = 0;
    /**
     * New-game state, restored by GameCanvas.resetGame and written by GameCanvas.saveGame.
     */
    public static PlayerRecord playerRecord = null;
    public static int health = 0;
    public static int currentMap = 0;
    public static int chapter = 0;
    public static int attackSlots = 0;
    public static int playTime = 0;
    public static boolean[] mapVisited = null;
    public static boolean[] itemsFound = null;
    public static boolean stageCleared = false;
    public static int elapsedTicks = 0;
    public static int selectedTarget = -1;
    public static int spawnPoint = 0;
    public static int eventIndex = 0;
    public static byte[] selection = new byte[] {0, 0};
    public static boolean comboActive = false;
    public static int killCount = 0;
    public static int hitCount = 0;
    public static int crystalCount = 0;
    public static int damageTaken = 0;
    public static boolean bossActive = false;
    public static int shakeTimer = 0;
    public static int shakeOffset = 0;
    public static int flashTimer = 0;
    public static int iconCount = 0;
    public static int cameraSpeed = 0;
    public static int quakeTime = 0;
    public static boolean transitioning = false;
    public static int fadeLevel = 0;
    public static boolean fading = false;
    /**
     * Quests (Stage) and the item counts they give and take. xorKey, the key of the quest data,
     * is not in the source.
     */
    public static Stage[] stages = new Stage[12];
    public static String resourcePath = null;
    public static byte[] xorKey = null;
    /**
     * One count per item id, so ids from 0 to 255 are valid for getCount, giveItem and takeItem.
     */
    public static int[] itemCounts = new int[256];

    /**
     * Keeps only the first sound asked for while pendingSoundFlag is set; later ids are dropped,
     * not queued. For example, queueSound(6) then queueSound(8) before the flag is cleared leaves
     * pendingSoundId at 6. applyHit, tryBlockHit and checkCounterWindow all request sounds through
     * here.
     */
    public static void queueSound(int id) {
        if (!pendingSoundFlag) {
            pendingSoundId = id;
            pendingSoundFlag = true;
        }
    }

    /**
     * Maps an item or unit id to its display name. Ids with no case, such as 14 or 135, return
     * null, so callers must handle null. Some ids share a string: 90 and 150, 91 and 149, 92 and
     * 151. The upgraded tiers that createItem can produce show the same name as their base item:
     * 172 to 174 as 127, 175 to 177 as 126, 178 to 180 as 124, and 181 to 183 as 125.
     */
    public static String getItemName(short id) {
        String name = null;
        switch (id) {
            case 10:
                name = "\u52a9\u624b";
                break;
            case 11:
                name = "\u9ed1\u5ba2";
                break;
            case 12:
                name = "\u7f51\u7edc\u5546\u4eba";
                break;
            case 13:
                name = "\u5de5\u7a0b\u5e08";
                break;
            case 18:
                name = "\u95e8";
                break;
            case 19:
                name = "\u80c6\u5927\u9cb8\u9c7c";
                break;
            case 20:
                name = "\u5de8\u7329\u7329";
                break;
            case 21:
                name = "\u5077\u61d2\u5b88\u536b";
                break;
            case 22:
                name = "\u5c0f\u8759\u8760";
                break;
            case 23:
                name = "\u80c6\u5c0f\u9cb8\u9c7c";
                break;
            case 24:
                name = "\u70ae\u53f0\u96ea\u4eba";
                break;
            case 25:
                name = "\u6b63\u7ecf\u5b88\u536b";
                break;
            case 26:
                name = "\u592a\u5e08\u72ac";
                break;
            case 27:
                name = "\u6697\u9ed1\u6078\u54ed\u70ae\u7532";
                break;
            case 28:
                name = "\u7ad6\u952f\u9f20";
                break;
            case 29:
                name = "\u5927\u8783\u87f9";
                break;
            case 30:
                name = "\u96f7\u7535";
                break;
            case 32:
                name = "\u6697\u9ed1\u5927\u7329\u7329";
                break;
            case 33:
                name = "\u6078\u54ed\u70ae\u7532";
                break;
            case 34:
                name = "\u5de1\u903b\u9f9f";
                break;
            case 38:
                name = "\u98ce\u6247";
                break;
            case 39:
                name = "\u6eda\u77f3";
                break;
            case 40:
                name = "\u60ac\u6302\u4f20\u9001";
                break;
            case 50:
                name = "\u6389\u843d\u9053\u5177";
                break;
            case 51:
                name = "\u5b9d\u7bb1";
                break;
            case 90:
            case 150:
                name = "\u827e\u7c73\u4e3d";
                break;
            case 91:
            case 149:
                name = "\u4e9a\u8428";
                break;
            case 92:
            case 151:
                name = "\u57c3\u91cc\u514b";
                break;
            case 93:
                name = "\u827e\u7565\u7279";
                break;
            case 96:
                name = "\u5ba0\u7269";
                break;
            case 99:
                name = "\u5361\u65af\u5e15";
                break;
            case 100:
                name = "\u65b0\u5175\u62a4\u7532";
                break;
            case 101:
                name = "\u5408\u91d1\u6218\u8863";
                break;
            case 102:
                name = "\u6218\u9e70\u94e0\u7532";
                break;
            case 103:
                name = "\u6df1\u7eff\u6218\u7532";
                break;
            case 104:
                name = "\u9ad8\u8fbe\u6218\u8863";
                break;
            case 105:
                name = "\u84dd\u4fa0\u6218\u7532";
                break;
            case 106:
                name = "\u9ed1\u94e0";
                break;
            case 107:
                name = "\u8fc5\u6377\u6218\u94e0";
                break;
            case 108:
                name = "\u65b0\u5175\u5934\u76d4";
                break;
            case 109:
                name = "\u5408\u91d1\u6218\u76d4";
                break;
            case 110:
                name = "\u6218\u9e70\u5934\u76d4";
                break;
            case 111:
                name = "\u6df1\u7eff\u5934\u76d4";
                break;
            case 112:
                name = "\u9ad8\u8fbe\u6218\u76d4";
                break;
            case 113:
                name = "\u7ea2\u4fa0\u6218\u76d4";
                break;
            case 114:
                name = "\u6e5b\u84dd\u5934\u76d4";
                break;
            case 115:
                name = "\u8fc5\u6377\u4e4b\u76d4";
                break;
            case 116:
                name = "\u65b0\u5175\u9774";
                break;
            case 117:
                name = "\u5408\u91d1\u6218\u9774";
                break;
            case 118:
                name = "\u6218\u9e70\u4e4b\u9774";
                break;
            case 119:
                name = "\u6df1\u7eff\u6218\u9774";
                break;
            case 120:
                name = "\u9ad8\u8fbe\u6218\u9774";
                break;
            case 121:
                name = "\u767d\u4fa0\u62a4\u9774";
                break;
            case 122:
                name = "\u767d\u9774";
                break;
            case 123:
                name = "\u8fc5\u6377\u4e4b\u9774";
                break;
            case 124:
                name = "\u6838\u78c1\u6fc0\u5149\u67aa";
                break;
            case 125:
                name = "\u53cd\u91cd\u529b\u70ae";
                break;
            case 126:
                name = "\u78c1\u9707\u5251";
                break;
            case 127:
                name = "\u6781\u5149\u5251";
                break;
            case 128:
                name = "\u521d\u7ea7\u751f\u547d\u5242";
                break;
            case 129:
                name = "\u4e2d\u7ea7\u751f\u547d\u5242";
                break;
            case 130:
                name = "\u9ad8\u7ea7\u751f\u547d\u5242";
                break;
            case 131:
                name = "\u521d\u7ea7\u80fd\u91cf\u5242";
                break;
            case 132:
                name = "\u4e2d\u7ea7\u80fd\u91cf\u5242";
                break;
            case 133:
                name = "\u9ad8\u7ea7\u80fd\u91cf\u5242";
                break;
            case 134:
                name = "\u7535\u5b50\u82af\u7247";
                break;
            case 136:
                name = "\u7ea2\u8272\u78c1\u9707\u5668";
                break;
            case 137:
                name = "\u84dd\u8272\u78c1\u9707\u5668";
                break;
            case 138:
                name = "\u7c92\u5b50\u6838\u78c1\u5668";
                break;
            case 139:
                name = "\u53cd\u6838\u78c1\u88c5\u7f6e";
                break;
            case 140:
                name = "\u53d1\u751f\u5668";
                break;
            case 141:
                name = "\u5bf9\u6d41\u5668";
                break;
            case 142:
                name = "\u7535\u78c1\u5668";
                break;
            case 143:
                name = "\u672a\u77e5\u4e09\u89d2";
                break;
            case 144:
                name = "\u6050\u60e7\u4e4b\u773c";
                break;
            case 145:
                name = "\u6076\u9b54\u50a8\u7269\u7bb1";
                break;
            case 146:
                name = "\u5929\u4f7f\u50a8\u7269\u7bb1";
                break;
            case 147:
                name = "\u8ff7\u4e4b\u751f\u547d\u5242";
                break;
            case 148:
                name = "\u8ff7\u4e4b\u80fd\u91cf\u5242";
                break;
            case 152:
                name = "\u5b88\u62a4\u6c34\u6676";
                break;
            case 153:
                name = "\u7ea2\u8272\u94a5\u5319";
                break;
            case 154:
                name = "\u84dd\u8272\u5361\u7247";
                break;
            case 156:
                name = "\u4e07\u7528\u5706\u73af";
                break;
            case 157:
                name = "\u6c34\u6676\u6212";
                break;
            case 159:
                name = "\u9759\u6b62\u7f57\u76d8";
                break;
            case 160:
                name = "\u87ba\u65cb\u6c14\u56ca";
                break;
            case 161:
                name = "\u6c14\u52a8\u88c5\u7f6e";
                break;
            case 163:
                name = "\u6c2a\u77f3";
                break;
            case 165:
                name = "\u78c1\u66b4\u87ba\u4e1d";
                break;
            case 169:
                name = "\u7ef4\u7279\u4e4b\u773c";
                break;
            case 170:
                name = "\u7ebf\u8def\u677f";
                break;
            case 171:
                name = "\u60ac\u7a7a\u788e\u7247";
                break;
            case 172:
                name = "\u6781\u5149\u5251";
                break;
            case 173:
                name = "\u6781\u5149\u5251";
                break;
            case 174:
                name = "\u6781\u5149\u5251";
                break;
            case 175:
                name = "\u78c1\u9707\u5251";
                break;
            case 176:
                name = "\u78c1\u9707\u5251";
                break;
            case 177:
                name = "\u78c1\u9707\u5251";
                break;
            case 178:
                name = "\u6838\u78c1\u6fc0\u5149\u67aa";
                break;
            case 179:
                name = "\u6838\u78c1\u6fc0\u5149\u67aa";
                break;
            case 180:
                name = "\u6838\u78c1\u6fc0\u5149\u67aa";
                break;
            case 181:
                name = "\u53cd\u91cd\u529b\u70ae";
                break;
            case 182:
                name = "\u53cd\u91cd\u529b\u70ae";
                break;
            case 183:
                name = "\u53cd\u91cd\u529b\u70ae";
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * Adds amount to LevelConfig.offset at once and raises message 50 with its tick count
     * restarted. A second award before the message ends restarts the display and overwrites
     * pendingBonus, while both amounts stay added to the offset.
     */
    public static void awardBonus(int amount) {
        pendingBonus = amount;
        LevelConfig.offset += amount;
        showMessage = true;
        messageTicks = 0;
        messageCode = 50;
    }

    /**
     * Draws one inventory cell with its top-left at x, y: the item's icon through the shared
     * iconButton at x + 1, y + 9, then the count right-aligned so the last digit ends at x + 7. A
     * null item draws nothing. Labels of 139 and above get no icon, and a count of 0 or 1 is not
     * shown. iconButton must be set before this is called.
     */
    public static void drawItemSlot(Graphics g, int x, int y, SaveSlot item, int count, Sprite[] numFont) {
        if (item == null) {
            return;
        }
        g.setColor(0xFFFFFF);
        if (item.label < 139) {
            iconButton.setSequence(item.label);
            iconButton.draw(g, x + 1, y + 9);
        }
        if (count > 1) {
            drawNumber(g, numFont, count, x + 7, y + 1, false);
        }
    }

    /**
     * Writes msg to standard output; loadImageInternal and loadImageFromRes report their fallbacks
     * and failures through here.
     */
    public static void log(String msg) {
        System.out.println(msg);
    }

    /**
     * Returns line chno of res.txt as split by readLine. An index outside the loaded array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String getText(int chno) {
        return resourceStrings[chno];
    }

    /**
     * Reads one line of UTF-16 text, two bytes per char through readChar, up to a carriage return,
     * and consumes the char after it. Backslash-n adds a newline to the text, backslash-e ends the
     * whole file, and any other backslash is kept while the char after it is parsed afresh. Unless
     * flags1 is set, a double slash drops the rest of the line. flags[0] becomes true when reading
     * should stop, whether from backslash-e or a failed read, and the text gathered so far is
     * still returned.
     */
    private static String readLine(DataInputStream in, boolean[] flags, boolean flags1) {
        // When false, ch2 was read ahead but not yet used, so the next pass takes it instead of
        // reading a new char.
        boolean ret3 = true;
        boolean done = false;
        String ret = "";
        char ch2 = ' ';
        while (!done) {
            char ch;
            try {
                if (ret3) {
                    ch = in.readChar();
                } else {
                    ch = ch2;
                    ret3 = true;
                }
                // For example, the chars a, backslash, n, b, CR, LF give the string "a", newline,
                // "b".
                if (ch == '\\') {
                    ch2 = in.readChar();
                    switch (ch2) {
                        case 'e':
                            flags[0] = true;
                            return ret;
                        case 'n':
                            ret += '\n';
                            ret3 = true;
                            break;
                        // Not a known escape: the backslash is kept and the char after it goes
                        // through the loop again, so a backslash just before a CR still ends the
                        // line there.
                        default:
                            ret += ch;
                            ret3 = false;
                            break;
                    }
                } else if (ch == '/' && !flags1) {
                    ch2 = in.readChar();
                    switch (ch2) {
                        case '/':
                            // comment: skip to the end of the line
                            try {
                                while (true) {
                                    ch = in.readChar();
                                    // The char after the CR is read and dropped, as at a normal
                                    // line end. Text before the double slash on the same line is
                                    // what gets returned.
                                    if (ch == '\r') {
                                        ch = in.readChar();
                                        return ret;
                                    }
                                }
                            } catch (Exception e) {
                                flags[0] = true;
                                return ret;
                            }
                        // A single slash is kept and the char after it is parsed on the next pass.
                        default:
                            ret += ch;
                            ret3 = false;
                            break;
                    }
                } else if (ch != '\r') {
                    ret += ch;
                }
                done = ch == '\r';
            } catch (Exception e) {
                flags[0] = true;
                return ret;
            }
        }
        // Consumes the char after the CR, normally LF. If the stream ends here, flags[0] is set
        // and the line is still returned.
        try {
            in.readChar();
        } catch (Exception e) {
            flags[0] = true;
        }
        return ret;
    }

    /**
     * Splits a UTF-16 resource file into lines with readLine until it signals the end, with
     * double-slash comments stripped because flags1 is false. The text read when the end is
     * reached is appended too, so a file that ends with a line break gives a last entry that is an
     * empty string. If even the first char can't be read, the result is null.
     */
    public static String[] loadStringResource(String path) {
        String[] ret = null;
        Object o = new Object();
        // Calling getResourceAsStream on Object's class resolves an absolute path such as
        // /res/res.txt from the root of the application's resources.
        InputStream in = o.getClass().getResourceAsStream(path);
        DataInputStream ds = new DataInputStream(in);
        try {
            // The first char of the file is read and dropped before any line is parsed.
            ds.readChar();
            boolean[] flags = new boolean[1];
            flags[0] = false;
            while (!flags[0]) {
                String str = readLine(ds, flags, false);
                ret = appendString(ret, str);
            }
        } catch (IOException e) {
        }
        try {
            ds.close();
        } catch (IOException e) {
        }
        return ret;
    }

    /**
     * Returns the next unit for word wrapping at chars[idx]. A char that is not an ASCII letter
     * comes back alone, so each CJK char, digit or space is its own unit. A run of ASCII letters
     * comes back whole, or cut to its longest prefix that fits width: with 10-pixel letters and
     * width 35, "wrapping" gives "wra". If even the first letter is wider than width, the result
     * is empty.
     */
    private static String nextWordChunk(char[] chars, int idx, int width, Font font) {
        String str = "";
        if (!(chars[idx] >= 65 && chars[idx] <= 90 || chars[idx] >= 97 && chars[idx] <= 122)) {
            str += chars[idx];
        } else {
            do {
                String tmp = str;
                str += chars[idx];
                if (font.stringWidth(str) > width) {
                    str = tmp;
                    break;
                }
                idx++;
            } while (idx < chars.length && (chars[idx] >= 65 && chars[idx] <= 90 || chars[idx] >= 97 && chars[idx] <= 122));
        }
        return str;
    }

    /**
     * Splits str into lines no wider than width pixels in font and returns them in order, or null
     * for a null str. With flag false it may break between any two chars; with flag true it keeps
     * runs of ASCII letters together through nextWordChunk and drops a space that would start a
     * line. A newline char always ends the current line. A unit that doesn't fit ends the line and
     * is tried again on the next, because idx only moves after a unit is accepted.
     */
    public static String[] wrapText(String str, int width, Font font, boolean flag) {
        String[] ret = null;
        if (str == null) {
            return null;
        }
        char[] chars = str.toCharArray();
        int idx = 0;
        boolean end = false;
        String line = "";
        String next = null;
        while (!end) {
            while (!end) {
                // The newline itself is skipped, and the outer loop still appends the current line
                // even when it is empty, so two newlines in a row give an empty line.
                if (chars[idx] == '\n') {
                    idx++;
                    if (idx >= chars.length) {
                        end = true;
                    }
                    break;
                }
                String save = line;
                if (!flag) {
                    next = chars[idx] + "";
                } else {
                    // A space at the start of a line is skipped. A space after text is kept and
                    // counts toward the width.
                    if (chars[idx] == ' ') {
                        if (line.length() == 0) {
                            idx++;
                            if (idx >= chars.length) {
                                end = true;
                                break;
                            }
                            next = nextWordChunk(chars, idx, width, font);
                        } else {
                            next = nextWordChunk(chars, idx, width, font);
                        }
                    } else {
                        next = nextWordChunk(chars, idx, width, font);
                    }
                }
                // For example, with 12-pixel chars, width 40 and flag true, "ab cd" gives "ab"
                // (24), then " " (36); "cd" would reach 60, so the first line is "ab " and "cd"
                // starts the second.
                line += next;
                int w = font.stringWidth(line);
                if (w > width) {
                    line = save;
                    break;
                }
                idx += next.length();
                if (idx >= chars.length) {
                    end = true;
                }
            }
            // Each pass of the outer loop adds exactly one line.
            ret = appendString(ret, line);
            line = "";
        }
        return ret;
    }

    /**
     * Returns a new array one longer than arr, with str at the end; a null arr gives a one-element
     * array. arr itself is unchanged, so callers must keep the returned array, and building n
     * lines this way copies on every append.
     */
    public static String[] appendString(String[] arr, String str) {
        if (arr == null) {
            String[] ret = new String[1];
            ret[0] = str;
            return ret;
        }
        String[] ret = new String[arr.length + 1];
        for (int i = 0; i < ret.length - 1; i++) {
            ret[i] = arr[i];
        }
        ret[ret.length - 1] = str;
        return ret;
    }

    /**
     * Reads or writes record 1 of the named record store. A load returns the record bytes, or null
     * when the store is empty or any error occurs, and creates an empty store if none existed. A
     * save deletes the whole store and writes data as a fresh record. Saves always return null,
     * and saving null data does nothing.
     */
    public static final byte[] saveRecord(boolean isLoad, byte[] data, String name) {
        byte[] result = null;

        if (data == null && !isLoad) {
            return null;
        }

        // Deleting first means the save normally goes through addRecord into an empty store; the
        // setRecord branch runs only when records are still there after the delete attempt.
        if (!isLoad) {
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Exception e) {
            }
        }

        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            // A new or empty store has no record 1, so a load here leaves result null.
            if (store.getNumRecords() == 0) {
                if (!isLoad) {
                    store.addRecord(data, 0, data.length);
                }
            } else {
                if (isLoad) {
                    result = store.getRecord(1);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            }
            store.closeRecordStore();
        } catch (Exception e2) {
            // A store left open on an error is closed here too.
            try {
                store.closeRecordStore();
            } catch (Exception e3) {
            }
        }

        return result;
    }

    /**
     * Shifts the sign bit out and brings a zero back in, giving a value from 0 to
     * Integer.MAX_VALUE; for example, -1 becomes 2147483647.
     */
    public static int nextRandom() {
        return random.nextInt() << 1 >>> 1;
    }

    /**
     * Returns a value from min to max inclusive: randomRange(0, 99) takes the remainder by 100,
     * giving 0 to 99. It relies on nextRandom never being negative, so the remainder is never
     * negative.
     */
    public static int randomRange(int min, int max) {
        return nextRandom() % (max - min + 1) + min;
    }

    public static int abs(int x) {
        if (x < 0) {
            return -x;
        }
        return x;
    }

    /**
     * Integer square root rounded down, settling one result bit per pass from bit 15 to bit 0.
     * remainder holds root squared, and trial is (root + mask) squared, built with shifts as
     * remainder + 2 * root * mask + mask * mask, since mask is 1 << i. For n = 10: at i = 1 trial
     * is 4, so root becomes 2; at i = 0 trial is 4 + 4 + 1 = 9, so root becomes 3.
     */
    public static int sqrt(int n) {
        int root = 0;
        int remainder = 0;
        int mask = 0x8000;

        for (int i = 15; i >= 0; i--) {
            int trial = remainder + (root << (i + 1)) + (mask << i);

            if (trial <= n) {
                remainder = trial;
                root |= mask;
            }

            mask >>= 1;
        }

        return root;
    }

    /**
     * Sine of a whole-degree angle scaled by 16384, so sin(30) is 8192 and sin(270) is -16384.
     * Angles above 360 or below 0 are first folded into 0 to 360, then the quadrant picks a table
     * index from 0 to 90 and a sign. For example, sin(-30) folds to 330 and takes the last branch,
     * giving -sineTable[30], which is -8192.
     */
    public static final short sin(int angle) {
        // One % is enough for large positive angles. An angle of exactly 360 is left as it is and
        // lands in the last branch as -sineTable[0], which is 0.
        if (angle > 360) {
            angle %= 360;
        } else if (angle < 0) {
            // For negative angles, -angle % 360 is the part of a turn below zero; for example,
            // -450 gives 360 - 90 = 270.
            angle = 360 - (-angle % 360);
        }

        if (angle < 180) {
            if (angle < 90) {
                return sineTable[angle];
            } else {
                return sineTable[180 - angle];
            }
        } else {
            if (angle < 270) {
                return (short) -sineTable[angle - 180];
            } else {
                return (short) (-sineTable[360 - angle]);
            }
        }
    }

    /**
     * Cosine on the same scale as sin, read from the same table at the mirrored index: cos(0) is
     * sineTable[90] = 16384, cos(120) is -sineTable[30] = -8192, and cos(300) is sineTable[30] =
     * 8192. Out-of-range angles are folded the same way as in sin.
     */
    public static final short cos(int val) {
        if (val > 360) {
            val %= 360;
        } else if (val < 0) {
            val = 360 - (-val % 360);
        }
        if (val < 180) {
            if (val < 90) {
                return sineTable[90 - val];
            }
            return (short) -sineTable[val - 90];
        }
        if (val < 270) {
            return (short) -sineTable[270 - val];
        }
        return sineTable[val - 270];
    }

    /**
     * Draws str with a one-pixel outline: four copies in colour2, shifted left, right, up and
     * down, then the text in colour1 on top. anchor goes straight to Graphics.drawString, and the
     * graphics color is left at colour1.
     */
    public static void drawText(Graphics g, String str, int x, int y, int anchor, int colour1, int colour2) {
        g.setColor(colour2);
        g.drawString(str, (x - 1), y, anchor);
        g.drawString(str, (x + 1), y, anchor);
        g.drawString(str, x, (y - 1), anchor);
        g.drawString(str, x, (y + 1), anchor);
        g.setColor(colour1);
        g.drawString(str, x, y, anchor);
    }

    /**
     * Looks up a fixed transition table and returns a new array {next value, second value} for a
     * state and an input type. Pairs with no entry, unknown states included, give {0, 0}; no
     * listed pair gives that value, so it marks a missing entry. Many entries lead to 99.
     */
    public static int[] getStateTransition(int state, int type) {
        int[] ret = new int[2];
        switch (state) {
            case 0:
                switch (type) {
                    case 0:
                        ret[0] = 21;
                        ret[1] = 1;
                        break;
                    case 1:
                        ret[0] = 1;
                        ret[1] = 0;
                        break;
                }
                break;
            case 1:
                switch (type) {
                    case 3:
                        ret[0] = 40;
                        ret[1] = 0;
                        break;
                }
                break;
            case 3:
                switch (type) {
                    case 2:
                        ret[0] = 41;
                        ret[1] = 0;
                        break;
                }
                break;
            case 4:
                switch (type) {
                    case 4:
                        ret[0] = 3;
                        ret[1] = 0;
                        break;
                }
                break;
            case 5:
                switch (type) {
                    case 0:
                        ret[0] = 99;
                        ret[1] = 0;
                        break;
                    case 2:
                        ret[0] = 8;
                        ret[1] = 0;
                        break;
                }
                break;
            case 8:
                switch (type) {
                    case 0:
                        ret[0] = 8;
                        ret[1] = 2;
                        break;
                    case 2:
                        ret[0] = 48;
                        ret[1] = 0;
                        break;
                }
                break;
            case 9:
                switch (type) {
                    case 0:
                        ret[0] = 99;
                        ret[1] = 0;
                        break;
                }
                break;
            case 10:
                switch (type) {
                    case 1:
                        ret[0] = 99;
                        ret[1] = 0;
                        break;
                    case 2:
                        ret[0] = 11;
                        ret[1] = 0;
                        break;
                    case 4:
                        ret[0] = 32;
                        ret[1] = 2;
                        break;
                }
                break;
            case 11:
                switch (type) {
                    case 0:
                        ret[0] = 10;
                        ret[1] = 2;
                        break;
                    case 2:
                        ret[0] = 26;
                        ret[1] = 0;
                        break;
                }
                break;
            case 12:
                switch (type) {
                    case 0:
                        ret[0] = 99;
                        ret[1] = 0;
                        break;
                    case 2:
                        ret[0] = 13;
                        ret[1] = 1;
                        break;
                }
                break;
            case 13:
                switch (type) {
                    case 1:
                        ret[0] = 12;
                        ret[1] = 2;
                        break;
                    case 2:
                        ret[0] = 35;
                        ret[1] = 0;
                        break;
                    case 4:
                        ret[0] = 33;
                        ret[1] = 1;
                        break;
                }
                break;
            case 14:
                switch (type) {
                    case 0:
                        ret[0] = 99;
                        ret[1] = 0;
                        break;
                }
                break;
            case 16:
                switch (type) {
                    case 1:
                        ret[0] = 17;
                        ret[1] = 2;
                        break;
                }
                break;
            case 17:
                switch (type) {
                    case 1:
                        ret[0] = 18;
                        ret[1] = 0;
                        break;
                    case 2:
                        ret[0] = 16;
                        ret[1] = 1;
                        break;
                }
                break;
            case 18:
                switch (type) {
                    case 0:
                        ret[0] = 17;
                        ret[1] = 1;
                        break;
                    case 2:
                        ret[0] = 66;
                        ret[1] = 1;
                        break;
                }
                break;
            case 20:
                switch (type) {
                    case 1:
                        ret[0] = 21;
                        ret[1] = 1;
                        break;
                    case 2:
                        ret[0] = 21;
                        ret[1] = 1;
                        break;
                }
                break;
            case 21:
                switch (type) {
                    case 1:
                        ret[0] = 20;
                        ret[1] = 1;
                        break;
                    case 2:
                        ret[0] = 22;
                        ret[1] = 1;
                        break;
                }
                break;
            case 22:
                switch (type) {
                    case 1:
                        ret[0] = 21;
                        ret[1] = 2;
                        break;
                    case 2:
                        ret[0] = 23;
                        ret[1] = 0;
                        break;
                }
                break;
            case 23:
                switch (type) {
                    case 0:
                        ret[0] = 22;
                        ret[1] = 2;
                        break;
                    case 1:
                        ret[0] = 24;
                        ret[1] = 2;
                        break;
                    case 2:
                        ret[0] = 24;
                        ret[1] = 2;
                        break;
                }
                break;
            case 24:
                switch (type) {
                    case 2:
                        ret[0] = 23;
                        ret[1] = 1;
                        break;
                    case 3:
                        ret[0] = 99;
                        ret[1] = 0;
                        break;
                    case 4:
                        ret[0] = 30;
                        ret[1] = 0;
                        break;
                }
                break;
            case 25:
                switch (type) {
                    case 0:
                        ret[0] = 99;
                        ret[1] = 0;
                        break;
                    case 2:
                        ret[0] = 29;
                        ret[1] = 0;
                        break;
                }
                break;
            case 26:
                switch (type) {
                    case 0:
                        ret[0] = 11;
                        ret[1] = 2;
                        break;
                    case 3:
                        ret[0] = 51;
                        ret[1] = 0;
                        break;
                }
                break;
            case 27:
                switch (type) {
                    case 0:
                        ret[0] = 99;
                        ret[1] = 0;
                        break;
                    case 2:
                        ret[0] = 28;
                        ret[1] = 0;
                        break;
                }
                break;
            case 28:
                switch (type) {
                    case 0:
                        ret[0] = 27;
                        ret[1] = 2;
                        break;
                    case 2:
                        ret[0] = 70;
                        ret[1] = 0;
                        break;
                }
                break;
            case 29:
                switch (type) {
                    case 0:
                        ret[0] = 25;
                        ret[1] = 2;
                        break;
                    case 3:
                        ret[0] = 68;
                        ret[1] = 1;
                        break;
                }
                break;
            case 30:
                switch (type) {
                    case 0:
                        ret[0] = 24;
                        ret[1] = 4;
                        break;
                    case 1:
                        ret[0] = 24;
                        ret[1] = 4;
                        break;
                }
                break;
            case 31:
                switch (type) {
                    case 0:
                        ret[0] = 48;
                        ret[1] = 4;
                        break;
                    case 2:
                        ret[0] = 48;
                        ret[1] = 4;
                        break;
                }
                break;
            case 32:
                switch (type) {
                    case 1:
                        ret[0] = 10;
                        ret[1] = 4;
                        break;
                    case 2:
                        ret[0] = 10;
                        ret[1] = 4;
                        break;
                }
                break;
            case 33:
                switch (type) {
                    case 1:
                        ret[0] = 13;
                        ret[1] = 4;
                        break;
                    case 2:
                        ret[0] = 13;
                        ret[1] = 4;
                        break;
                }
                break;
            case 34:
                switch (type) {
                    case 0:
                        ret[0] = 99;
                        ret[1] = 0;
                        break;
                }
                break;
            case 35:
                switch (type) {
                    case 0:
                        ret[0] = 13;
                        ret[1] = 2;
                        break;
                    case 2:
                        ret[0] = 57;
                        ret[1] = 0;
                        break;
                }
                break;
            case 36:
                switch (type) {
                    case 0:
                        ret[0] = 99;
                        ret[1] = 0;
                        break;
                    case 2:
                        ret[0] = 37;
                        ret[1] = 0;
                        break;
                }
                break;
            case 37:
                switch (type) {
                    case 0:
                        ret[0] = 36;
                        ret[1] = 2;
                        break;
                    case 1:
                        ret[0] = 38;
                        ret[1] = 0;
                        break;
                }
                break;
            case 38:
                switch (type) {
                    case 0:
                        ret[0] = 37;
                        ret[1] = 1;
                        break;
                    case 2:
                        ret[0] = 75;
                        ret[1] = 0;
                        break;
                }
                break;
            case 39:
                switch (type) {
                    case 0:
                        ret[0] = 99;
                        ret[1] = 0;
                        break;
                }
                break;
            case 48:
                switch (type) {
                    case 0:
                        ret[0] = 8;
                        ret[1] = 2;
                        break;
                    case 2:
                        ret[0] = 49;
                        ret[1] = 0;
                        break;
                    case 4:
                        ret[0] = 31;
                        ret[1] = 0;
                        break;
                }
                break;
            case 49:
                switch (type) {
                    case 0:
                        ret[0] = 48;
                        ret[1] = 2;
                        break;
                    case 2:
                        ret[0] = 9;
                        ret[1] = 0;
                        break;
                }
                break;
            case 50:
                switch (type) {
                    case 0:
                        ret[0] = 53;
                        ret[1] = 4;
                        break;
                    case 2:
                        ret[0] = 53;
                        ret[1] = 4;
                        break;
                }
                break;
            case 51:
                switch (type) {
                    case 0:
                        ret[0] = 26;
                        ret[1] = 3;
                        break;
                    case 2:
                        ret[0] = 52;
                        ret[1] = 0;
                        break;
                }
                break;
            case 52:
                switch (type) {
                    case 0:
                        ret[0] = 51;
                        ret[1] = 2;
                        break;
                    case 1:
                        ret[0] = 99;
                        ret[1] = 0;
                        break;
                }
                break;
            case 53:
                switch (type) {
                    case 0:
                        ret[0] = 99;
                        ret[1] = 0;
                        break;
                    case 2:
                        ret[0] = 54;
                        ret[1] = 0;
                        break;
                    case 4:
                        ret[0] = 50;
                        ret[1] = 0;
                        break;
                }
                break;
            case 54:
                switch (type) {
                    case 0:
                        ret[0] = 53;
                        ret[1] = 2;
                        break;
                    case 2:
                        ret[0] = 55;
                        ret[1] = 0;
                        break;
                }
                break;
            case 55:
                switch (type) {
                    case 0:
                        ret[0] = 54;
                        ret[1] = 2;
                        break;
                    case 2:
                        ret[0] = 56;
                        ret[1] = 0;
                        break;
                }
                break;
            case 56:
                switch (type) {
                    case 0:
                        ret[0] = 55;
                        ret[1] = 2;
                        break;
                    case 2:
                        ret[0] = 39;
                        ret[1] = 0;
                        break;
                }
                break;
            case 57:
                switch (type) {
                    case 0:
                        ret[0] = 35;
                        ret[1] = 2;
                        break;
                    case 3:
                        ret[0] = 58;
                        ret[1] = 0;
                        break;
                }
                break;
            case 58:
                switch (type) {
                    case 0:
                        ret[0] = 57;
                        ret[1] = 3;
                        break;
                    case 2:
                        ret[0] = 99;
                        ret[1] = 0;
                        break;
                }
                break;
            case 59:
                switch (type) {
                    case 1:
                        ret[0] = 60;
                        ret[1] = 0;
                        break;
                }
                break;
            case 60:
                switch (type) {
                    case 0:
                        ret[0] = 59;
                        ret[1] = 1;
                        break;
                    case 2:
                        ret[0] = 61;
                        ret[1] = 2;
                        break;
                }
                break;
            case 61:
                switch (type) {
                    case 1:
                        ret[0] = 62;
                        ret[1] = 1;
                        break;
                    case 2:
                        ret[0] = 60;
                        ret[1] = 2;
                        break;
                }
                break;
            case 62:
                switch (type) {
                    case 1:
                        ret[0] = 61;
                        ret[1] = 1;
                        break;
                    case 2:
                        ret[0] = 63;
                        ret[1] = 0;
                        break;
                }
                break;
            case 63:
                switch (type) {
                    case 0:
                        ret[0] = 62;
                        ret[1] = 2;
                        break;
                    case 2:
                        ret[0] = 99;
                        ret[1] = 0;
                        break;
                }
                break;
            case 66:
                switch (type) {
                    case 1:
                        ret[0] = 18;
                        ret[1] = 2;
                        break;
                    case 2:
                        ret[0] = 67;
                        ret[1] = 0;
                        break;
                }
                break;
            case 67:
                switch (type) {
                    case 0:
                        ret[0] = 66;
                        ret[1] = 2;
                        break;
                    case 3:
                        ret[0] = 99;
                        ret[1] = 0;
                        break;
                }
                break;
            case 68:
                switch (type) {
                    case 0:
                        ret[0] = 69;
                        ret[1] = 0;
                        break;
                    case 1:
                        ret[0] = 29;
                        ret[1] = 3;
                        break;
                }
                break;
            case 69:
                switch (type) {
                    case 0:
                        ret[0] = 68;
                        ret[1] = 0;
                        break;
                    case 3:
                        ret[0] = 14;
                        ret[1] = 0;
                        break;
                }
                break;
            case 70:
                switch (type) {
                    case 0:
                        ret[0] = 28;
                        ret[1] = 2;
                        break;
                    case 3:
                        ret[0] = 71;
                        ret[1] = 0;
                        break;
                }
                break;
            case 71:
                switch (type) {
                    case 0:
                        ret[0] = 70;
                        ret[1] = 3;
                        break;
                    case 3:
                        ret[0] = 72;
                        ret[1] = 0;
                        break;
                }
                break;
            case 72:
                switch (type) {
                    case 0:
                        ret[0] = 71;
                        ret[1] = 3;
                        break;
                    case 2:
                        ret[0] = 99;
                        ret[1] = 0;
                        break;
                }
                break;
            case 73:
                switch (type) {
                    case 0:
                        ret[0] = 83;
                        ret[1] = 2;
                        break;
                    case 3:
                        ret[0] = 74;
                        ret[1] = 0;
                        break;
                }
                break;
            case 74:
                switch (type) {
                    case 0:
                        ret[0] = 73;
                        ret[1] = 3;
                        break;
                    case 3:
                        ret[0] = 99;
                        ret[1] = 0;
                        break;
                }
                break;
            case 75:
                switch (type) {
                    case 0:
                        ret[0] = 38;
                        ret[1] = 2;
                        break;
                    case 3:
                        ret[0] = 34;
                        ret[1] = 0;
                        break;
                }
                break;
            case 76:
                switch (type) {
                    case 0:
                        // playerLevel is read at lookup time, so this pair keeps returning 76
                        // while the level is below 25 and returns 99 from level 25 on.
                        if (playerLevel < 25) {
                            ret[0] = 76;
                            ret[1] = 0;
                        } else {
                            ret[0] = 99;
                            ret[1] = 0;
                        }
                        break;
                }
                break;
            case 81:
                switch (type) {
                    case 0:
                        ret[0] = 99;
                        ret[1] = 0;
                        break;
                    case 3:
                        ret[0] = 82;
                        ret[1] = 0;
                        break;
                }
                break;
            case 82:
                switch (type) {
                    case 0:
                        ret[0] = 81;
                        ret[1] = 3;
                        break;
                    case 3:
                        ret[0] = 83;
                        ret[1] = 0;
                        break;
                }
                break;
            case 83:
                switch (type) {
                    case 0:
                        ret[0] = 82;
                        ret[1] = 3;
                        break;
                    case 2:
                        ret[0] = 73;
                        ret[1] = 0;
                        break;
                }
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Converts whole pixels to the fixed-point scale used for positions and speeds, which has 7
     * fraction bits: toFixed(5) is 640 and toFixed(24) is 3072. A right shift by 7, as in
     * isInViewport, converts back.
     */
    public static int toFixed(int val) {
        return val << 7;
    }

    /**
     * Returns true, and carries out the block itself, when the target is in action 14 and the
     * projectile kind is 1, 2, 3, 5 or 6; applyHit then skips damage and knockback. On a block the
     * target stays in action 14, is passed to EnemyBehavior.moveRandomFacing with -20 and gets age
     * -2, while the attacker (proj.template) is staggered and pushed, and sound 6 plays. Any other
     * action or kind returns false with no side effects.
     */
    private static boolean tryBlockHit(GameActor entity, Projectile proj) {
        boolean ret = false;
        switch (entity.action) {
            case 14:
                switch (proj.kind) {
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                        ret = true;
                        addFloatingText((byte) 10, entity.posX, entity.posY, entity.direction, null);
                        // Kinds 1, 2, 3 and 5 stagger the attacker in action 5 with timerLimit 15;
                        // kind 6 below uses action 8 with timerLimit 20, which is its only
                        // difference.
                        proj.template.timerLimit = 15;
                        proj.template.setAction((byte) 5);
                        entity.setAction((byte) 14);
                        EnemyBehavior.moveRandomFacing(-20, entity);
                        entity.age = -2;
                        // The push on the attacker is +5 when it faces direction 2 and -5
                        // otherwise.
                        if (proj.template.direction == 2) {
                            proj.template.stepSize = 5;
                        } else {
                            proj.template.stepSize = -5;
                        }
                        // stateCode becomes 8 only where it is still 0, so a code already set is
                        // not replaced.
                        if (proj.template.stateCode == 0) {
                            proj.template.stateCode = 8;
                        }
                        if (entity.stateCode == 0) {
                            entity.stateCode = 8;
                        }
                        queueSound(6);
                        break;
                    case 6:
                        ret = true;
                        addFloatingText((byte) 10, entity.posX, entity.posY, entity.direction, null);
                        proj.template.timerLimit = 20;
                        proj.template.setAction((byte) 8);
                        entity.setAction((byte) 14);
                        EnemyBehavior.moveRandomFacing(-20, entity);
                        entity.age = -2;
                        if (proj.template.direction == 2) {
                            proj.template.stepSize = 5;
                        } else {
                            proj.template.stepSize = -5;
                        }
                        if (proj.template.stateCode == 0) {
                            proj.template.stateCode = 8;
                        }
                        if (entity.stateCode == 0) {
                            entity.stateCode = 8;
                        }
                        queueSound(6);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Tells whether the target resists knockback because of the action it is in. In action 15,
     * owner types 0 and 1 are covered on ticks 6 to 10 and also get floating text kind 10 and
     * sound 6. In action 16, owner type 0 is covered on ticks 6 to 11, type 1 on ticks 6 to 10,
     * and types 2 and 4 at any tick. Damage is applied either way.
     */
    private static boolean checkCounterWindow(GameActor entity) {
        boolean ret = false;
        switch (entity.action) {
            case 15:
                switch (entity.ownerType) {
                    case 0:
                    case 1:
                        if (entity.tick > 5 && entity.tick < 11) {
                            ret = true;
                            addFloatingText((byte) 10, entity.posX, entity.posY, entity.direction, null);
                            queueSound(6);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 16:
                switch (entity.ownerType) {
                    case 0:
                        if (entity.tick > 5 && entity.tick < 12) {
                            ret = true;
                        }
                        break;
                    case 1:
                        if (entity.tick > 5 && entity.tick < 11) {
                            ret = true;
                        }
                        break;
                    case 2:
                    case 4:
                        ret = true;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Has no conditions and always returns true.
     */
    public static boolean canAct() {
        return true;
    }

    /**
     * Kinds 35 to 40 count as traps; applyHit gives them no normal damage and only lets the
     * matching projectile kind destroy them.
     */
    public static boolean isTrap(GameActor target) {
        boolean ret = false;
        switch (target.kind) {
            default:
                break;
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
                ret = true;
        }
        return ret;
    }

    /**
     * moveRange is the current energy and ammoCount its cap. The cost is taken only if both are at
     * least that much. In gameModeIndex 10 every request succeeds and nothing is taken.
     */
    public static boolean spendEnergy(int cost, GameActor target) {
        // For example, moveRange 30, ammoCount 100 and cost 25 return true and leave 5; a cost of
        // 40 returns false and takes nothing.
        if (levelIndex != 10) {
            boolean ret = false;
            if (cost <= target.ammoCount && cost <= target.moveRange) {
                ret = true;
                target.moveRange -= cost;
            }
            return ret;
        }

        return true;
    }

    /**
     * Settles one projectile hit on target. Traps are destroyed only by their matching projectile
     * kind and otherwise show floating text kind 12; only a destroyed trap makes this return true.
     * Other targets go through blocking, armor, per-kind scaling, a 1-point damage floor, hit
     * flash, knockback, energy refill, combo and score, and the death check, and always return
     * false. A target in action 7 is skipped unless the projectile tracks targets.
     */
    public static boolean applyHit(GameActor target, int damage, Projectile proj) {
        boolean ret = false;
        if (isTrap(target)) {
            switch (target.kind) {
                default:
                    break;
                // Trap kind 35 falls to projectile kind 25, kind 36 to kind 30 and kind 38 to kind
                // 27. Kinds 37 and 39 only ever show the text, and kind 40 has no case, so nothing
                // happens.
                case 35:
                    if (proj.kind == 25) {
                        ret = true;
                        target.health = 0;
                        target.setAction((byte) -1);
                        target.age = 0;
                    } else {
                        // For trap kinds 35 to 37 the text appears 24 pixels right of and 48 above
                        // the trap's position, converted to fixed point (3072 and 6144); kinds 38
                        // and 39 show it at the position itself.
                        addFloatingText((byte) 12, (target.posX + toFixed(24)), (target.posY - toFixed(48)), 0, null);
                    }
                    break;
                case 36:
                    if (proj.kind == 30) {
                        ret = true;
                        target.health = 0;
                        target.setAction((byte) -1);
                        target.age = 0;
                    } else {
                        addFloatingText((byte) 12, (target.posX + toFixed(24)), (target.posY - toFixed(48)), 0, null);
                    }
                    break;
                case 37:
                    addFloatingText((byte) 12, (target.posX + toFixed(24)), (target.posY - toFixed(48)), 0, null);
                    break;
                case 38:
                    if (proj.kind == 27) {
                        ret = true;
                        target.health = 0;
                        target.setAction((byte) -1);
                        target.age = 0;
                    } else {
                        addFloatingText((byte) 12, target.posX, target.posY, 0, null);
                    }
                    break;
                case 39:
                    addFloatingText((byte) 12, target.posX, target.posY, 0, null);
                    break;
            }
        } else if ((target.action != 7 || proj.tracksTarget) && !tryBlockHit(target, proj)) {
            int hit_power = damage;
            if (!proj.ignoresDefense) {
                // Defense subtracts armor from the damage unless the projectile ignores
                // defense. For example, damage 40 against armor 8 leaves 32.
                hit_power = damage - target.armor;
            }
            // Per-kind scaling comes after armor, so a right shift can bring a small hit to 0.
            // With the 32 from damage 40 and armor 8, kind 18 gives 32 >> 3 = 4, and kind 17 gives
            // 0, which the floor below raises to 1. Kind 76 also counts its landed hits and puts
            // the projectile in state -2 on the third.
            switch (proj.kind) {
                default:
                    break;
                case 15:
                    hit_power = hit_power * 6;
                    break;
                case 16:
                    hit_power = hit_power >> 4;
                    break;
                case 17:
                    hit_power = hit_power >> 6;
                    break;
                case 18:
                    hit_power = hit_power >> 3;
                    break;
                case 19:
                    hit_power = hit_power >> 4;
                    break;
                case 20:
                    hit_power = hit_power >> 3;
                    break;
                case 32:
                    hit_power = hit_power << 1;
                    break;
                case 76:
                    hit_power = hit_power >> 3;
                    proj.hitsLanded++;
                    if (proj.hitsLanded >= 3) {
                        proj.setState((byte) -2);
                    }
                    break;
            }
            // The projectile's size becomes the stateCode of both attacker and target, but only
            // where it is still 0.
            if (proj.template.stateCode == 0) {
                proj.template.stateCode = proj.size;
            }
            if (target.stateCode == 0) {
                target.stateCode = proj.size;
            }
            // Kind 6 against an airborne target becomes a launching hit: width 20, skew 20,
            // duration 1 and bounces set. The state code 5 here is only written where the code is
            // still 0, which after the lines above happens only when proj.size is 0.
            if (proj.kind == 6 && target.airborne) {
                proj.width = 20;
                proj.skew = 20;
                proj.duration = 1;
                proj.bounces = true;
                if (proj.template.stateCode == 0) {
                    proj.template.stateCode = 5;
                }
                if (target.stateCode == 0) {
                    target.stateCode = 5;
                }
            }
            // Every hit that gets this far takes at least 1 health, even when armor or scaling
            // left 0 or less.
            if (hit_power <= 0) {
                hit_power = 1;
            }
            // Each branch lowers health unless the global invincible flag is set. Kinds 5 and 50
            // play sound 8 and then fall through into the kind 2 branch.
            switch (proj.kind) {
                default:
                    if (!invincible) {
                        target.health -= hit_power;
                    }
                    break;
                case 50:
                case 5:
                    queueSound(8);
                case 2:
                    if (!invincible) {
                        target.health -= hit_power;
                    }
                    break;
                case 6:
                    if (target.action == 6) {
                        queueSound(8);
                    }
                    if (!invincible) {
                        target.health -= hit_power;
                    }
                    break;
                // Kinds 7 and 11 set the attacker's tick to 10 and play sound 8.
                case 7:
                case 11:
                    proj.template.tick = 10;
                    queueSound(8);
                    if (!invincible) {
                        target.health -= hit_power;
                    }
                    break;
                // Kind 54 switches the projectile to sequence 23 and stops it on its first hit;
                // later hits while it is in that sequence only do damage.
                case 54:
                    if (proj.actionState != 23) {
                        proj.setSequence(23);
                        proj.velX = 0;
                        proj.velY = 0;
                    }
                    if (!invincible) {
                        target.health -= hit_power;
                    }
                    break;
            }
            // Every hit that is not blocked flashes the target for 10 ticks.
            target.showFlash = true;
            target.flashTimer = 10;
            // Knockback applies only when the projectile's width exceeds target.timer and the
            // target is not in a counter window; otherwise stepSize and specialType are set to 0.
            // When width is not larger, checkCounterWindow is not called, so its text and sound do
            // not happen.
            if (proj.width > target.timer && !checkCounterWindow(target)) {
                target.stepSize = 0;
                target.specialType = 0;
                // A negative duration pins the target: no push or launch, vertical speed 0 and
                // lockState 1.
                if (proj.duration < 0) {
                    target.finishedAnim = true;
                    target.lockState = 1;
                    target.velY = 0;
                } else {
                    // An active projectile sets push and launch directly. Otherwise the target's
                    // attackPower reduces a non-zero push, to no less than -3, and its defense
                    // reduces the launch. For example, skew 10 with attackPower 15 gives -5,
                    // raised to -3; duration 8 with defense 5 gives 3.
                    if (proj.active) {
                        target.stepSize = (byte) proj.skew;
                        target.specialType = (byte) proj.duration;
                    } else {
                        if (proj.skew != 0) {
                            target.stepSize = (byte) (proj.skew - target.attackPower);
                            if (target.stepSize < -3) {
                                target.stepSize = -3;
                            }
                        }
                        target.specialType = (byte) (proj.duration - target.defense);
                    }
                    // Launch strength is at least 6, so the 3 in that example becomes 6.
                    if (target.specialType < 6) {
                        target.specialType = 6;
                    }
                }
                // Direction 2 flips the push before it is clamped to -23 through 23, so the -3
                // from the example becomes 3.
                if (proj.direction == 2) {
                    target.stepSize = (byte) (-target.stepSize);
                }
                if (target.stepSize > 23) {
                    target.stepSize = 23;
                } else if (target.stepSize < -23) {
                    target.stepSize = -23;
                }
                // The reaction is chosen in this order: idle targets take action 5. Airborne
                // targets not already in action 6 take action 4 when slowed, action 6 with an
                // upward launch when bouncing, and otherwise action 8 with vertical speed 0.
                // Airborne targets in action 6 are launched again. Grounded targets take action 4,
                // action 6 with a launch, or action 5.
                if (target.isIdle) {
                    target.setAction((byte) 5);
                } else {
                    if (target.airborne) {
                        if (target.action != 6) {
                            if (proj.slowed) {
                                target.phase = 3;
                                target.velY = 0;
                                target.setAction((byte) 4);
                            } else if (proj.bounces) {
                                target.setAction((byte) 6);
                                // The launch speed is -toFixed(specialType); with specialType 6,
                                // velY becomes -768.
                                target.velY = -toFixed(target.specialType);
                            } else {
                                target.velY = 0;
                                target.setAction((byte) 8);
                            }
                        } else {
                            target.velY = -toFixed(target.specialType);
                        }
                    } else if (proj.slowed) {
                        target.phase = 3;
                        target.setAction((byte) 4);
                    } else if (proj.bounces) {
                        target.setAction((byte) 6);
                        target.velY = -toFixed(target.specialType);
                    } else {
                        target.setAction((byte) 5);
                    }
                }
                // timerLimit takes the projectile's width, and decayTimerLimit then lowers it one
                // step per call back toward timer.
                target.timerLimit = proj.width;
            } else {
                target.stepSize = 0;
                target.specialType = 0;
            }
            // Downward speed is capped at toFixed(23), which is 2944; upward speed is not capped
            // here.
            if (target.velY > toFixed(23)) {
                target.velY = toFixed(23);
            }
            // Hits refill energy (moveRange) up to its cap (ammoCount), and only while it is below
            // the cap. Kinds 1, 2, 3, 5 and 6 give 10 to both target and attacker, except that
            // kind 3 from owner type 4 gives 4 and kind 5 from owner type 4 gives 3. For example,
            // moveRange 95 with cap 100 and a gain of 10 ends at 100.
            switch (proj.kind) {
                default:
                    break;
                case 1:
                case 2:
                case 3:
                case 5:
                case 6: {
                    int recover_power = 10;
                    if (proj.kind == 3 && proj.template.ownerType == 4) {
                        recover_power = 4;
                    }
                    if (proj.kind == 5 && proj.template.ownerType == 4) {
                        recover_power = 3;
                    }
                    if (target.moveRange < target.ammoCount) {
                        target.moveRange += recover_power;
                        if (target.moveRange > target.ammoCount) {
                            target.moveRange = target.ammoCount;
                        }
                    }
                    if (proj.template.moveRange < proj.template.ammoCount) {
                        proj.template.moveRange += recover_power;
                        if (proj.template.moveRange > proj.template.ammoCount) {
                            proj.template.moveRange = proj.template.ammoCount;
                        }
                    }
                    break;
                }
                // These kinds refill only the target: 7 and 11 give 50, 8 and 10 give 4, 9 and 53
                // give 6, 12 and 48 give 13, 49 gives 10, 50 and 51 give 20, and 54 gives 5.
                case 7:
                    if (target.moveRange < target.ammoCount) {
                        target.moveRange += 50;
                        if (target.moveRange > target.ammoCount) {
                            target.moveRange = target.ammoCount;
                        }
                    }
                    break;
                case 8:
                    if (target.moveRange < target.ammoCount) {
                        target.moveRange += 4;
                        if (target.moveRange > target.ammoCount) {
                            target.moveRange = target.ammoCount;
                        }
                    }
                    break;
                case 9:
                    if (target.moveRange < target.ammoCount) {
                        target.moveRange += 6;
                        if (target.moveRange > target.ammoCount) {
                            target.moveRange = target.ammoCount;
                        }
                    }
                    break;
                case 10:
                    if (target.moveRange < target.ammoCount) {
                        target.moveRange += 4;
                        if (target.moveRange > target.ammoCount) {
                            target.moveRange = target.ammoCount;
                        }
                    }
                    break;
                case 11:
                    if (target.moveRange < target.ammoCount) {
                        target.moveRange += 50;
                        if (target.moveRange > target.ammoCount) {
                            target.moveRange = target.ammoCount;
                        }
                    }
                    break;
                case 12:
                    if (target.moveRange < target.ammoCount) {
                        target.moveRange += 13;
                        if (target.moveRange > target.ammoCount) {
                            target.moveRange = target.ammoCount;
                        }
                    }
                    break;
                case 48:
                    if (target.moveRange < target.ammoCount) {
                        target.moveRange += 13;
                        if (target.moveRange > target.ammoCount) {
                            target.moveRange = target.ammoCount;
                        }
                    }
                    break;
                case 49:
                    if (target.moveRange < target.ammoCount) {
                        target.moveRange += 10;
                        if (target.moveRange > target.ammoCount) {
                            target.moveRange = target.ammoCount;
                        }
                    }
                    break;
                case 50:
                    if (target.moveRange < target.ammoCount) {
                        target.moveRange += 20;
                        if (target.moveRange > target.ammoCount) {
                            target.moveRange = target.ammoCount;
                        }
                    }
                    break;
                case 51:
                    if (target.moveRange < target.ammoCount) {
                        target.moveRange += 20;
                        if (target.moveRange > target.ammoCount) {
                            target.moveRange = target.ammoCount;
                        }
                    }
                    break;
                case 53:
                    if (target.moveRange < target.ammoCount) {
                        target.moveRange += 6;
                        if (target.moveRange > target.ammoCount) {
                            target.moveRange = target.ammoCount;
                        }
                    }
                    break;
                case 54:
                    if (target.moveRange < target.ammoCount) {
                        target.moveRange += 5;
                        if (target.moveRange > target.ammoCount) {
                            target.moveRange = target.ammoCount;
                        }
                    }
                    break;
            }
            // Every hit that is not blocked unpauses the target and puts it in mode 11.
            target.isPaused = false;
            target.mode = 11;
            // Hits on targets of kind 99 count toward comboP2 and clear critReady. All other
            // targets count toward comboP1 and earn score: 3000 once if critReady was set, which
            // also starts firstAttackTicks at 20, plus 100, 200, 300, 400 or 500 for projectile
            // kinds 1, 2, 3, 5 and 6.
            if (target.kind != 99) {
                comboP1++;
                comboTimerP1 = 0;
                if (critReady) {
                    critReady = false;
                    firstAttackTicks = 20;
                    score += 3000;
                }
                switch (proj.kind) {
                    default:
                        break;
                    case 1:
                        score += 100;
                        break;
                    case 2:
                        score += 200;
                        break;
                    case 3:
                        score += 300;
                        break;
                    case 5:
                        score += 400;
                        break;
                    case 6:
                        score += 500;
                        break;
                }
            } else {
                comboP2++;
                comboTimerP2 = 0;
                critReady = false;
            }
            // On death, health is clamped to 0, specialType is set to 30 and age is reset. A
            // target already in action 6 keeps it, one in action 7 keeps it with its tick capped
            // at 2, and any other is switched to action 6.
            if (target.health <= 0) {
                target.specialType = 30;
                target.health = 0;
                target.age = 0;
                if (target.action != 6) {
                    if (target.action == 7) {
                        if (target.tick > 2) {
                            target.tick = 2;
                        }
                    } else {
                        target.setAction((byte) 6);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Draws str in color inside a box width pixels wide. Text that fits is centered with anchor 17
     * (TOP | HCENTER). Longer text scrolls as a marquee: two copies strWidth + 60 apart move 2
     * pixels left per call, and the offset for slot id (0 to 2) wraps by that spacing, so the loop
     * is seamless. Afterwards the clip is set to the full 240 by 320 screen, not restored to its
     * earlier value.
     */
    public static void drawScrollingText(Graphics g, String str, int x, int y, int width, int id, Font font, int color) {
        int diff = 0;
        g.setColor(color);
        int strWidth = font.stringWidth(str);
        diff = strWidth - width;
        if (diff > 0) {
            g.setClip(x, y, width, font.getHeight());
            // Example: strWidth 100, width 80 and offset 0 draw copies at x + 60 and x - 100. The
            // offset then drops to -2 and wraps to 158, so the next call draws them at x + 218 and
            // x + 58.
            g.drawString(str, x + scrollOffsets[id] + 60, y, 20);
            g.drawString(str, x + scrollOffsets[id] - strWidth, y, 20);
            g.setClip(0, 0, 240, 320);
            scrollOffsets[id] -= 2;
            if (scrollOffsets[id] < 0) {
                scrollOffsets[id] += strWidth + 60;
            }
        } else {
            g.drawString(str, x + width / 2, y, 17);
        }
    }

    /**
     * roll is 0 to 99. Difficulty 140 gives the base item, 141 gives the next tier 20 percent of
     * the time, 142 gives the tier above that 10 percent of the time, 143 gives 5 percent, and 144
     * always gives the top tier. Unknown level or difficulty values give item 0, which is still
     * created and has its icon loaded. itemMenu must not be null.
     */
    public static SaveSlot createItem(int levelId, int difficulty) {
        SaveSlot item = null;
        // A roll is drawn on every call, even for difficulties 140 and 144, which do not use it.
        int roll = randomRange(0, 99);
        int itemId = 0;
        // Each base id has its own family of tiers: 136 gives 126, 175, 176 or 177; 137 gives 127,
        // 172, 173 or 174; 138 gives 124, 178, 179 or 180; 139 gives 125, 181, 182 or 183. All
        // tiers of one family share a name in getItemName.
        switch (levelId) {
            default:
                break;
            case 136:
                switch (difficulty) {
                    default:
                        break;
                    case 140:
                        itemId = 126;
                        break;
                    case 141:
                        if (roll < 20) {
                            itemId = 175;
                        } else {
                            itemId = 126;
                        }
                        break;
                    case 142:
                        if (roll < 10) {
                            itemId = 176;
                        } else {
                            itemId = 175;
                        }
                        break;
                    case 143:
                        if (roll < 5) {
                            itemId = 177;
                        } else {
                            itemId = 176;
                        }
                        break;
                    case 144:
                        itemId = 177;
                        break;
                }
                break;
            case 137:
                switch (difficulty) {
                    default:
                        break;
                    case 140:
                        itemId = 127;
                        break;
                    case 141:
                        if (roll < 20) {
                            itemId = 172;
                        } else {
                            itemId = 127;
                        }
                        break;
                    case 142:
                        if (roll < 10) {
                            itemId = 173;
                        } else {
                            itemId = 172;
                        }
                        break;
                    case 143:
                        if (roll < 5) {
                            itemId = 174;
                        } else {
                            itemId = 173;
                        }
                        break;
                    case 144:
                        itemId = 174;
                        break;
                }
                break;
            case 138:
                switch (difficulty) {
                    default:
                        break;
                    case 140:
                        itemId = 124;
                        break;
                    case 141:
                        if (roll < 20) {
                            itemId = 178;
                        } else {
                            itemId = 124;
                        }
                        break;
                    case 142:
                        if (roll < 10) {
                            itemId = 179;
                        } else {
                            itemId = 178;
                        }
                        break;
                    case 143:
                        if (roll < 5) {
                            itemId = 180;
                        } else {
                            itemId = 179;
                        }
                        break;
                    case 144:
                        itemId = 180;
                        break;
                }
                break;
            case 139:
                switch (difficulty) {
                    default:
                        break;
                    case 140:
                        itemId = 125;
                        break;
                    case 141:
                        if (roll < 20) {
                            itemId = 181;
                        } else {
                            itemId = 125;
                        }
                        break;
                    case 142:
                        if (roll < 10) {
                            itemId = 182;
                        } else {
                            itemId = 181;
                        }
                        break;
                    case 143:
                        if (roll < 5) {
                            itemId = 183;
                        } else {
                            itemId = 182;
                        }
                        break;
                    case 144:
                        itemId = 183;
                        break;
                }
                break;
        }
        // The icon for the chosen id is loaded through itemMenu even when the id is 0.
        item = new SaveSlot(itemId);
        itemMenu.loadIcon(itemId);
        return item;
    }

    /**
     * Puts a new FloatingText in the first free sprites slot at or after textIndex, then moves
     * textIndex past it and counts it in spriteCount. Slots below textIndex are not searched, so
     * if none is free from there to the end, the text is dropped with no error. A textIndex past
     * the end is pulled back to the last slot so that slot is still checked.
     */
    public static void addFloatingText(byte kind, int x, int y, int frame, String label) {
        if (textIndex > sprites.length - 1) {
            textIndex = sprites.length - 1;
        }
        for (int i = textIndex; i < sprites.length; i++) {
            if (sprites[i] == null) {
                sprites[i] = new FloatingText(kind, x, y, frame, label);
                textIndex = i + 1;
                spriteCount++;
                break;
            }
        }
    }

    /**
     * Creates a projectile in the first null slot at or after projectileIndex, registers that
     * index in list A or B, and moves projectileIndex past it. releaseProjectileSlot lowers
     * projectileIndex when a lower slot is freed, so reuse starts from the lowest released slot.
     * If no slot is free from projectileIndex on, nothing is spawned.
     */
    public static void spawnProjectile(int x, int y, byte type, int range, int heading, byte direction, int gravity, GameActor owner) {
        for (int i = projectileIndex; i < projectiles.length; i++) {
            if (projectiles[i] == null) {
                projectiles[i] = new Projectile(x, y, type, range, heading, direction, gravity, owner);
                registerProjectileSlot(i);
                projectileIndex = i + 1;
                projectileCount++;
                break;
            }
        }
    }

    /**
     * Same slot search, registration and counting as spawnProjectile, using the Projectile
     * constructor that takes a bounds array.
     */
    public static void addProjectileWithData(byte type, int[] bounds, GameActor owner, byte direction) {
        for (int i = projectileIndex; i < projectiles.length; i++) {
            if (projectiles[i] == null) {
                projectiles[i] = new Projectile(type, bounds, owner, direction);
                registerProjectileSlot(i);
                projectileIndex = i + 1;
                projectileCount++;
                break;
            }
        }
    }

    /**
     * Marks every entry of both lists free with -1. countA and countB are not reset here;
     * resetWorld resets them together with this.
     */
    public static void clearProjectileSlots() {
        for (int i = 0; i < projectileSlotsA.length; i++) {
            projectileSlotsA[i] = -1;
        }
        for (int i = 0; i < projectileSlotsB.length; i++) {
            projectileSlotsB[i] = -1;
        }
    }

    /**
     * The projectile's enabled flag decides which list gets the index. The index is stored as a
     * short.
     */
    private static void registerProjectileSlot(int idx) {
        // The first negative entry takes the index. If the list has no free entry, the index is
        // not recorded and the count is not raised.
        if (projectiles[idx].enabled) {
            for (int i = 0; i < projectileSlotsA.length; i++) {
                if (projectileSlotsA[i] < 0) {
                    projectileSlotsA[i] = (short) idx;
                    countA++;
                    break;
                }
            }
        } else {
            for (int i = 0; i < projectileSlotsB.length; i++) {
                if (projectileSlotsB[i] < 0) {
                    projectileSlotsB[i] = (short) idx;
                    countB++;
                    break;
                }
            }
        }
    }

    /**
     * Removes idx from the list chosen by the projectile's enabled flag and returns true, or
     * returns false if it is not there. The flag must be the same as when the index was
     * registered, or the wrong list is searched. projectiles[idx] must not be null, and it is not
     * cleared here.
     */
    public static boolean releaseProjectileSlot(int idx) {
        // The freed slot is searched again first, so that slot indices stay small.
        if (idx < projectileIndex) {
            projectileIndex = idx;
        }
        if (projectiles[idx].enabled) {
            for (int i = 0; i < projectileSlotsA.length; i++) {
                if (projectileSlotsA[i] == idx) {
                    projectileSlotsA[i] = -1;
                    countA--;
                    return true;
                }
            }
        } else {
            for (int i = 0; i < projectileSlotsB.length; i++) {
                if (projectileSlotsB[i] == idx) {
                    projectileSlotsB[i] = -1;
                    countB--;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Edges are inclusive: two rectangles that only touch, such as one ending at x 100 and one
     * starting at x 100, count as overlapping.
     */
    private static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (y2 + h2 >= y1 && y2 <= y1 + h1 && x2 + w2 >= x1 && x2 <= x1 + w1) {
            return true;
        }
        return false;
    }

    /**
     * Tests a rectangle in world pixels against the 240 by 320 view whose top-left is viewX,
     * viewY.
     */
    public static boolean isOnScreen(int x, int y, int width, int height) {
        return rectsOverlap(x, y, width, height, viewX, viewY, 240, 320);
    }

    /**
     * Tests only the actor's origin, converted from fixed point by a shift of 7, against a region
     * from 760 pixels left of and above the view's top-left corner to 1000 pixels right of it and
     * 1080 below it. This region is far larger than the screen, so actors are collected well
     * before they come into view.
     */
    public static boolean isInExtendedView(Actor entity) {
        boolean ret = false;
        int x = entity.posX >> 7;
        int y = entity.posY >> 7;
        int offsetX = x - viewX;
        int offsetY = y - viewY;
        if ((offsetX >= -760) && (offsetY >= -760) && (offsetX <= 1000) && (offsetY <= 1080))
            return true;
        return ret;
    }

    /**
     * Like isInExtendedView, but with a 20-pixel margin round the 240 by 320 view: dx from -20 to
     * 260, dy from -20 to 340. For example, posX 12800 is x 100, which passes when viewX is
     * anywhere from -160 to 120.
     */
    public static boolean isInViewport(Actor actor) {
        int worldX = actor.posX >> 7;
        int worldY = actor.posY >> 7;
        int dx = worldX - viewX;
        int dy = worldY - viewY;

        if (dx >= -20 && dy >= -20 && dx <= 260 && dy <= 340) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the list of actors near the view. Each non-null actor that passes isInExtendedView
     * has its index stored in visibleIndices, and its position in that array appended to
     * drawOrder. The walk stops once visibleActorCount non-null actors have been seen, whether or
     * not they were visible.
     */
    public static void collectVisibleActors() {
        byte current = 0;
        visibleIndexCount = 0;
        visibleCount = 0;
        pendingCount = 0;
        // i is a byte, and the 50 slots fit well within its range.
        for (byte i = 0; i < actors.length; i++) {
            if (actors[i] != null) {
                if (isInExtendedView(actors[i])) {
                    visibleIndices[visibleIndexCount] = i;
                    addVisibleActor(actors[i], visibleIndexCount, true);
                    visibleIndexCount++;
                }

                if (++current >= visibleActorCount) {
                    return;
                }
            }
        }
    }

    /**
     * Appends index to drawOrder. When skipCheck is false, it first scans the used part of
     * drawOrder and returns if index is already there.
     */
    private static void addVisibleActor(GameActor actor, int index, boolean skipCheck) {
        if (!skipCheck) {
            for (int i = 0; i < visibleCount; i++) {
                if (drawOrder[i] == index) {
                    return;
                }
            }
        }
        drawOrder[visibleCount++] = index;
    }

    /**
     * Draws number with numFont, where entries 0 to 9 are the digit images and entry 10 is the
     * minus sign, stepping by the width of the 0 image for every char. With leftAlign, x is the
     * left edge; otherwise x is the right edge and digits are drawn from the last one back.
     * Returns the total width, minus sign included. For example, 305 right-aligned at x 100 with
     * 8-pixel digits draws 5 at 92, 0 at 84 and 3 at 76, and returns 24.
     */
    public static int drawNumber(Graphics g, Sprite[] numFont, int number, int x, int y, boolean leftAlign) {
        int i = 0;
        int firstDigitW = numFont[0].width;
        char[] digits = String.valueOf(number).toCharArray();

        if (leftAlign) {
            if (digits[0] == '-') {
                // Anchor 20 is TOP | LEFT, so each image's top-left corner sits at x, y.
                numFont[10].draw(g, x, y, 20);
                x += firstDigitW;
                i++;
            }
            for (; i < digits.length; i++) {
                numFont[digits[i] - '0'].draw(g, x, y, 20);
                x += firstDigitW;
            }
        } else {
            i = digits.length - 1;
            if (digits[0] == '-') {
                for (; i > 0; i--) {
                    x -= firstDigitW;
                    numFont[digits[i] - '0'].draw(g, x, y, 20);
                }
                x -= firstDigitW;
                numFont[10].draw(g, x, y, 20);
            } else {
                for (; i >= 0; i--) {
                    x -= firstDigitW;
                    numFont[digits[i] - '0'].draw(g, x, y, 20);
                }
            }
        }
        return firstDigitW * digits.length;
    }

    /**
     * Lowers timerLimit by one per call while it is above timer, so a knockback length set by
     * applyHit runs back down to timer. It is held while the actor is in action 6.
     */
    public static void decayTimerLimit(GameActor entity) {
        if (entity.timerLimit > entity.timer && entity.action != 6) {
            entity.timerLimit--;
        }
    }

    public static int getMaxLevel() {
        return 6;
    }

    /**
     * Rebuilds a complete PNG in memory from a packed stream. The stream supplies the total size,
     * whether a palette follows, some IHDR fields, palette and transparency data, and the image
     * data; fixed parts come from pngChunks, and each chunk CRC is computed with crc32. Width and
     * height bytes are XORed with keyBytes. When used, mtables turns one stored byte per palette
     * entry into three color bytes. Any exception, such as a short stream, a missing table or a
     * size too small, gives null.
     */
    public static byte[] buildPngBytes(DataInputStream in, byte[][] mtables) {
        byte[] keyBytes = "0011".getBytes();
        byte[] png_data = null;
        try {
            int size = in.readInt();
            png_data = new byte[size];
            boolean paltte_exists = in.readBoolean();
            boolean use_mtable = false;
            int buf_cur = 0;
            int idat_size = 0;
            // The first 16 bytes are the signature, then IHDR's length and tag, so IHDR data
            // starts at offset 16. Java zeroes new arrays, so every byte skipped below stays 0.
            for (int i = 0; i < pngChunks[0].length; i++) {
                png_data[buf_cur++] = (byte) pngChunks[0][i];
            }
            // The two high bytes of width and of height are skipped and stay 0, so only values up
            // to 65535 can be stored; offsets 18 and 19, then 22 and 23, get the low bytes.
            buf_cur += 2;
            png_data[buf_cur++] = (byte) (keyBytes[0] ^ in.readByte());
            png_data[buf_cur++] = (byte) (keyBytes[1] ^ in.readByte());
            buf_cur += 2;
            png_data[buf_cur++] = (byte) (keyBytes[2] ^ in.readByte());
            png_data[buf_cur++] = (byte) (keyBytes[3] ^ in.readByte());
            // Bit depth and color type are copied as they are, and the next three IHDR bytes stay
            // 0. The CRC covers the tag and the 13 data bytes, offsets 12 to 28, and is written at
            // offsets 29 to 32.
            png_data[buf_cur++] = in.readByte();
            png_data[buf_cur++] = in.readByte();
            buf_cur += 3;
            int crc = crc32(png_data, 12, 17);
            buf_cur = writeInt(png_data, crc, buf_cur);
            if (paltte_exists) {
                use_mtable = in.readBoolean();
                // The PLTE length is the entry count times 3; for example, 16 entries give 48. The
                // CRC below covers the tag plus those bytes, which is why 4 is added to the
                // length.
                short size2 = in.readShort();
                int shalf_size = size2 * 3;
                int temp_cur = buf_cur;
                temp_cur = writeInt(png_data, shalf_size, temp_cur);
                buf_cur = temp_cur;
                shalf_size += 4;
                for (int i = 0; i < pngChunks[1].length; i++) {
                    png_data[buf_cur++] = (byte) pngChunks[1][i];
                }
                if (use_mtable) {
                    for (int i = 0; i < size2; i++) {
                        int idx = in.readByte() & 0xFF;
                        png_data[buf_cur++] = mtables[idx][0];
                        png_data[buf_cur++] = mtables[idx][1];
                        png_data[buf_cur++] = mtables[idx][2];
                    }
                } else {
                    for (int i = 0; i < size2; i++) {
                        png_data[buf_cur++] = in.readByte();
                        png_data[buf_cur++] = in.readByte();
                        png_data[buf_cur++] = in.readByte();
                    }
                }
                crc = crc32(png_data, temp_cur, shalf_size);
                buf_cur = writeInt(png_data, crc, buf_cur);
                // A transparency value of -1 means there is no tRNS chunk. A value of 1 copies the
                // stored default chunk and leaves the three high bytes of its length field at 0.
                // Any other n writes a chunk of n alpha values.
                shalf_size = in.readShort();
                if (shalf_size != -1) {
                    if (shalf_size == 1) {
                        buf_cur += 3;
                        for (int i = 0; i < pngChunks[3].length; i++) {
                            png_data[buf_cur++] = (byte) pngChunks[3][i];
                        }
                    } else {
                        buf_cur = writeInt(png_data, shalf_size, buf_cur);
                        temp_cur = buf_cur;
                        shalf_size += 4;
                        for (int i = 0; i < pngChunks[2].length; i++) {
                            png_data[buf_cur++] = (byte) pngChunks[2][i];
                        }
                        // Alpha bytes for all entries but the last are 255, and the last one is
                        // skipped and stays 0. For n = 16, entries 0 to 14 are opaque and entry 15
                        // is fully transparent.
                        for (int i = 0; i < shalf_size - 5; i++) {
                            png_data[buf_cur++] = -1;
                        }
                        buf_cur++;
                        crc = crc32(png_data, temp_cur, shalf_size);
                        buf_cur = writeInt(png_data, crc, buf_cur);
                    }
                }
            }
            // The stored IDAT size includes the chunk's 4 CRC bytes, which are read from the
            // stream together with the data, so the length field gets idat_size - 4.
            idat_size = in.readInt();
            buf_cur = writeInt(png_data, idat_size - 4, buf_cur);
            for (int i = 0; i < pngChunks[4].length; i++) {
                png_data[buf_cur++] = (byte) pngChunks[4][i];
            }
            in.readFully(png_data, buf_cur, idat_size);
            // Four more bytes are skipped after the data and its CRC. They stay 0 and serve as
            // IEND's zero length field before its tag and CRC are copied.
            buf_cur += idat_size + 4;
            for (int i = 0; i < pngChunks[5].length; i++) {
                png_data[buf_cur++] = (byte) pngChunks[5][i];
            }
        } catch (Exception e) {
            return null;
        }
        return png_data;
    }

    /**
     * Builds the PNG bytes and wraps them in a Sprite, or returns null when the stream could not
     * be rebuilt.
     */
    public static Sprite readSprite(DataInputStream in, byte[][] mtables) {
        byte[] png_data = buildPngBytes(in, mtables);
        if (png_data == null) {
            return null;
        }
        return new Sprite(png_data);
    }

    /**
     * Writes value in big-endian order, as PNG lengths and CRCs need, and returns the index just
     * past it. For example, 48 at idx 33 fills offsets 33 to 36 with 0, 0, 0, 48 and returns 37.
     */
    private static int writeInt(byte[] buffer, int value, int idx) {
        buffer[idx] = (byte) (value >>> 24);
        buffer[idx + 1] = (byte) (value >>> 16);
        buffer[idx + 2] = (byte) (value >>> 8);
        buffer[idx + 3] = (byte) value;
        return idx + 4;
    }

    /**
     * The standard CRC-32 that PNG chunks use (reflected polynomial 0xEDB88320, start value -1,
     * inverted at the end), computed over len bytes from offset. The 256-entry table is built on
     * the first call and kept in crcTable.
     */
    private static int crc32(byte[] ds, int offset, int len) {
        int ret = -1;
        if (crcTable == null) {
            crcTable = new int[256];
            for (int i = 0; i < 256; i++) {
                int tmp = i;
                for (int j = 0; j < 8; j++) {
                    if ((tmp & 0x01) == 1)
                        tmp = 0xEDB88320 ^ (tmp >>> 1);
                    else
                        tmp >>>= 1;
                }
                crcTable[i] = tmp;
            }
        }
        for (int i = 0; i < len; i++) {
            // Masking with 0xFF after the XOR keeps only the low 8 bits, so the sign extension of
            // negative bytes does not affect the table index.
            ret = (crcTable[(ret ^ ds[(offset + i)]) & 0xFF] ^ (ret >>> 8));
        }
        return ret ^ 0xFFFFFFFF;
    }

    /**
     * Loads a file from /res/ and adds one step of load progress.
     */
    public static Sprite loadImage(String fileName) {
        return loadImageInternal(fileName, 1);
    }

    /**
     * Tries the packed format first. If that fails, the same file is loaded by name as an ordinary
     * image and a message is logged. The resulting Sprite gets the file name, and load progress
     * grows by loadCount.
     */
    private static Sprite loadImageInternal(String fileName, int loadCount) {
        Sprite image = null;
        Object o = new Object();
        InputStream inputstream;
        inputstream = o.getClass().getResourceAsStream("/res/" + fileName);
        DataInputStream datainputstream = new DataInputStream(inputstream);
        // mtables is null here, so packed files that use a palette table fail in buildPngBytes and
        // take the ordinary-image fallback.
        image = readSprite(datainputstream, null);
        try {
            datainputstream.close();
        } catch (Exception e) {
        }
        if (image == null) {
            image = new Sprite(fileName);
            log("fileName (" + fileName + ") is nomal png file.");
        }
        if (image != null) {
            image.fileName = fileName;
            addLoadProgress(loadCount);
        }
        return image;
    }

    /**
     * Loads a plain image from /res/ with Image.createImage. On failure it logs and returns null.
     * Load progress is counted either way.
     */
    public static final Image loadImageFromRes(String fileName) {
        Image image = null;
        try {
            image = Image.createImage("/res/" + fileName);
        } catch (Exception e) {
            log("Image :\"" + fileName + "\" load fail.");
        }
        addLoadProgress(1);
        return image;
    }

    /**
     * Adds idx to loadProgress and holds it at 99 once it passes 99: 95 + 10 gives 99. Because the
     * field is a byte, a sum above 127 wraps negative; for example, 120 + 10 becomes -126, and the
     * negative test turns that into 99 as well.
     */
    public static void addLoadProgress(int idx) {
        loadProgress += idx;
        if ((loadProgress > 99) || (loadProgress < 0)) {
            loadProgress = 99;
        }
    }

    /**
     * Chooses the hint for helpType: the keys that answer it (helpKeys), the message text, and for
     * some pages a direction or sequence on hintBox. The message is then wrapped to 220 pixels
     * through Cutscene.wrapLines into helpLines. Text colors change through markup built below: a
     * backslash, RGB and the red, green and blue values in parentheses, separated by backslashes.
     * hintBox must be set for pages 6, 14, 19 to 21, 27 and 29.
     */
    public static void setHelpPage(int helpType) {
        // Each call starts in white with no keys and no lines; only page 45 picks another color.
        helpColor = 16777215;
        helpId = helpType;
        helpLines = null;
        helpKeys = null;
        String help_msg = null;
        String white = "\\RGB(255\\255\\255)";
        String red = "\\RGB(236\\26\\26)";
        String yellow = "\\RGB(255\\255\\0)";
        switch (helpId) {
            case 0:
                helpKeys = new byte[]{6};
                help_msg = "\u6309" + red + "6" + white + "\u5411\u53f3\u79fb\u52a8";
                break;
            case 1:
                helpKeys = new byte[]{4};
                help_msg = "\u6309" + red + "4" + white + "\u5411\u5de6\u79fb\u52a8";
                break;
            case 2:
                helpKeys = new byte[]{2};
                help_msg = "\u6309" + red + "2" + white + "\u8df3\u8dc3";
                break;
            case 3:
                helpKeys = new byte[]{2};
                help_msg = yellow + "\u8fde\u7eed\u4e24\u6b21" + white + "\u6309" + red + "2" + white
                        + "\u952e\u8fdb\u884c\u4e8c\u6bb5\u8df3";
                break;
            case 4:
                helpKeys = new byte[]{8};
                help_msg = "\u6309" + red + "8" + white + "\u51b2\u523a";
                break;
            case 5:
                helpKeys = new byte[]{5};
                help_msg = yellow + "\u6309\u4f4f" + red + "5" + white
                        + "\u952e\u8fdb\u884c\u666e\u901a\u653b\u51fb\u4e94\u8fde\u51fb";
                break;
            case 6:
                help_msg = "\u6309\u7167" + yellow + "\u7bad\u5934" + white + "\u6307\u793a\u65b9\u5411\u79fb\u52a8";
                hintBox.setSequence(0);
                break;
            case 7:
                helpKeys = new byte[]{5};
                help_msg = white + "\u6309" + red + "2" + white + "\u6309" + red + "5" + white
                        + "\u952e\u53ef\u4ee5\u8fdb\u884c\u8df3\u8dc3\u653b\u51fb";
                break;
            case 8:
                helpKeys = new byte[]{7};
                help_msg = "\u6309" + red + "7" + white
                        + "\u65bd\u653e\u5fc5\u6740\u6280\uff0c\u6d88\u8017\u4e00\u6761\u80fd\u91cf";
                break;
            case 9:
                helpKeys = new byte[]{9};
                help_msg = "\u6309" + red + "9" + white
                        + "\u65bd\u653e\u8d85\u5fc5\u6740\u6280\uff0c\u6d88\u8017\u4e24\u6761\u80fd\u91cf";
                break;
            case 10:
                helpKeys = new byte[]{8};
                help_msg = "\u6309" + red + "8" + white + "\u9632\u5fa1\uff0c\u7ed3\u675f\u540e\u8fdb\u5165\u786c\u76f4";
                break;
            case 11:
                helpKeys = new byte[]{8};
                help_msg = "\u6309" + red + "8" + white + "\u9632\u5fa1\u53ef\u53cd\u5f39\u654c\u4eba\u666e\u901a\u653b\u51fb";
                break;
            case 12:
                helpKeys = new byte[]{5};
                help_msg = "\u6309" + red + "5" + white + "\u952e\u89c2\u770b\u8fde\u51fb\u6f14\u793a";
                break;
            case 13:
                help_msg = "\u666e\u901a\u653b\u51fb\u786c\u76f4\u65f6\u95f4\u53ef\u6309" + red + "2" + white + "\u6216"
                        + red + "7" + white + "\u65bd\u653e\u5fc5\u6740\u6280\u6216\u6309" + red + "8" + white + "\u6216"
                        + red + "9" + white
                        + "\u65bd\u653e\u8d85\u5fc5\u6740\u6280\uff0c\u6765\u53d6\u6d88\u786c\u76f4";
                break;
            case 14:
                hintBox.setDirection(0);
                break;
            case 15:
                helpKeys = new byte[]{11};
                help_msg = "\u6309" + red + "#" + white + "\u952e\u5f00\u59cb\u63a7\u5236\u5ba0\u7269\u827e\u7c73\u4e3d";
                break;
            case 16:
                helpKeys = new byte[]{0};
                help_msg = "\u5f97\u5230\u4e86" + yellow + "\u65b0\u5ba0\u7269" + white
                        + ",\u63a7\u5236\u827e\u7c73\u4e3d\u53ef\u4ee5\u98de\u5165\u72ed\u5c0f\u7684\u7a7a\u95f4\u5185,\u6309"
                        + red + "0" + white + "\u952e\u4ee5\u786e\u8ba4\u7ee7\u7eed";
                break;
            case 17:
                helpKeys = new byte[]{5};
                help_msg = "\u5728\u6309\u94ae\u4e0a\u6309" + red + "5" + white
                        + "\u952e\u5c31\u80fd\u6253\u5f00\u4e0a\u9762\u7684\u95e8";
                break;
            case 18:
                helpKeys = new byte[]{11};
                help_msg = "\u518d\u6b21\u6309" + red + "#" + white + "\u952e\u53d6\u6d88\u63a7\u5236";
                break;
            case 19:
                hintBox.setDirection(2);
                break;
            case 20:
                hintBox.setDirection(6);
                break;
            case 21:
                hintBox.setDirection(5);
                break;
            case 22:
                helpKeys = new byte[]{2};
                help_msg = "\u8b66\u544a!\u4fa6\u6d4b\u5230\u524d\u65b9\u6709\u5927\u7269\u4f53\u9760\u8fd1,\u8bf7\u6ce8\u610f\u8eb2\u907f";
                break;
            case 23:
                helpKeys = new byte[]{2};
                help_msg = "\u8df3\u4e0a\u4e0a\u9762\u7684\u60ac\u6302\u628a\u624b";
                break;
            case 24:
                helpKeys = new byte[]{7};
                help_msg = "\u7528\u6078\u54ed\u70ae\u7532\u7684\u70ae\u7834\u574f\u98ce\u6247";
                break;
            case 25:
                helpKeys = new byte[]{2};
                help_msg = "\u8b66\u544a!\u4fa6\u6d4b\u5230\u5b9a\u65f6\u55b7\u706b\u677f";
                break;
            case 26:
                help_msg = "\u4f20\u9001\u5e26\u4f7f\u4f60\u5411\u524d\u6216\u5411\u540e\u79fb\u52a8";
                break;
            case 27:
                helpKeys = new byte[]{11};
                help_msg = "\u4e0a\u65b9\u53f0\u9636\u7684\u9ad8\u5ea6\u8fc7\u9ad8,\u8bf7\u4f7f\u7528" + yellow
                        + "\u4e9a\u8428" + white + "\u8fdb\u884c\u8d85\u7ea7\u8df3\u8dc3";
                hintBox.setDirection(6);
                break;
            case 28:
                helpKeys = new byte[]{7};
                help_msg = "\u593a\u53d6\u4e0a\u9762\u6b63\u7ecf\u5b88\u536b\u7684\u6218\u65a7";
                break;
            case 29:
                helpKeys = new byte[]{5};
                help_msg = "\u79fb\u52a8\u5230\u65c1\u8fb9\u4f20\u9001\u53f0\u4e0a";
                hintBox.setDirection(0);
                break;
            case 30:
                helpKeys = new byte[]{6};
                help_msg = "\u8df3\u8dc3\u65f6\u6309" + red + "6" + yellow + "\u952e\u4ee5\u51c6\u786e\u964d\u843d";
                break;
            case 31:
                helpKeys = new byte[]{2};
                help_msg = "\u8b66\u544a!\u4fa6\u6d4b\u5230\u51b0\u51bb\u9677\u9631";
                break;
            case 32:
                help_msg = "\u5c0f\u5fc3,\u5728\u51b0\u9762\u4e0a\u65e0\u6cd5\u79fb\u52a8";
                break;
            case 33:
                helpKeys = new byte[]{2};
                help_msg = "\u8df3\u8dc3\u4e2d\u78b0\u5230\u5899\u4f1a\u8fdb\u5165\u6500\u722c\u72b6\u6001," + yellow
                        + "\u8fde\u7eed\u70b9\u51fb" + red + "2" + white + "\u952e\u53ef\u4ee5\u7ee7\u7eed\u8df3\u8dc3";
                break;
            case 34:
                helpKeys = new byte[]{2};
                help_msg = "\u8b66\u544a!\u4fa6\u6d4b\u5230\u540e\u65b9\u53d1\u751f\u96ea\u5d29,\u8bf7\u6ce8\u610f\u8eb2\u907f";
                break;
            case 35:
                helpKeys = new byte[]{7};
                help_msg = "\u593a\u53d6\u70ae\u53f0\u96ea\u4eba\u540e\u80fd\u6254\u96ea\u7403";
                break;
            case 36:
                helpKeys = new byte[]{7};
                help_msg = "\u6309" + red + "7" + white + "\u593a\u53d6\u5de8\u7329\u7329\u7684\u6b66\u5668";
                break;
            case 37:
                helpKeys = new byte[]{7};
                help_msg = "\u6309" + red + "7" + white + "\u7528\u62a2\u6765\u7684\u6b66\u5668\u5c06\u51b0\u5899\u6253\u788e";
                break;
            case 38:
                helpKeys = new byte[]{0};
                help_msg = "\u5f97\u5230" + yellow + "\u65b0\u5ba0\u7269\u57c3\u91cc\u514b" + white
                        + ",\u5f53\u57c3\u91cc\u514b\u653b\u51fb\u5230\u654c\u4eba\u7684\u65f6\u5019\u624d\u4f1a\u5f15\u8d77\u6ce8\u610f,\u53d7\u5230\u653b\u51fb\u540e\u4f1a\u81ea\u52a8\u53d6\u6d88\u63a7\u5236."
                        + yellow + "\u6309\u4f4f" + red + "2" + white
                        + "\u952e\u4f1a\u8fdb\u5165\u6ed1\u7fd4\u98de\u884c.\u6309" + red + "0" + white
                        + "\u952e\u786e\u8ba4\u7ee7\u7eed";
                break;
            case 39:
                helpKeys = new byte[]{11};
                help_msg = "\u5f00\u59cb\u63a7\u5236\u5ba0\u7269\u57c3\u91cc\u514b";
                break;
            case 40:
                helpKeys = new byte[]{5};
                help_msg = "\u63a7\u5236\u57c3\u91cc\u514b\u5728\u91cc\u4e16\u754c\u7684\u95e8\u524d\u6309" + red + "5"
                        + white + "\u952e\u8fdb\u5165";
                break;
            case 41:
                helpKeys = new byte[]{2};
                help_msg = "\u8df3\u4e0a\u65c1\u8fb9\u7684\u60ac\u6302\u628a\u624b";
                break;
            case 42:
                helpKeys = new byte[]{2};
                help_msg = "\u8b66\u544a!\u524d\u65b9\u4fa6\u6d4b\u5230\u9488\u523a\u9677\u9631";
                break;
            case 43:
                helpKeys = new byte[]{7};
                help_msg = "\u593a\u53d6\u5c0f\u8759\u8760\u540e\u80fd\u6254\u8759\u8760\u9556";
                break;
            case 44:
                helpKeys = new byte[]{2};
                help_msg = "\u5229\u7528\u6500\u722c\u53ef\u4ee5\u8df3\u5230\u4e0a\u9762";
                break;
            case 45:
                helpColor = 16743168;
                help_msg = "\u6309\u952e\u6210\u529f";
                break;
            default:
                break;
        }
        // For pages 14, 19, 20 and 21, and for unknown ids, help_msg is still null when it is
        // passed here.
        Cutscene t = new Cutscene();
        helpLines = t.wrapLines(help_msg, 220);
    }

    /**
     * Draws the current hint, if any. On pages 6, 14, 19, 20, 21, 27 and 29, hintBox is drawn at a
     * fixed screen point and then finish is called on it; page 15 only calls finish. The wrapped
     * text panel is then drawn from y 65, except on page 6 while the character is in action 23 or
     * 42. cameraTarget must not be null whenever a page is set.
     */
    public static void drawHelp(Graphics g) {
        if (helpId == -1)
            return;
        int hintDrawX[] = new int[1];
        int hintDrawY[] = new int[1];
        boolean is_draw_text = true;
        hintDrawX[0] = (cameraTarget.posX >> 7) - viewX;
        hintDrawY[0] = (cameraTarget.posY >> 7) - viewY + bobOffset + screenTop - 20;
        switch (helpId) {
            case 6:
                if (character.action == 23 || character.action == 42)
                    is_draw_text = false;
                hintBox.draw(g, 220, 160);
                hintBox.finish();
                break;
            case 14:
                hintBox.draw(g, 220, 160);
                hintBox.finish();
                break;
            case 15:
                hintBox.finish();
                break;
            case 19:
                hintBox.draw(g, 20, 160);
                hintBox.finish();
                break;
            case 20:
                hintBox.draw(g, 120, 60);
                hintBox.finish();
                break;
            case 21:
                hintBox.draw(g, 120, 260);
                hintBox.finish();
                break;
            case 27:
                hintBox.draw(g, 120, 60);
                hintBox.finish();
                break;
            case 29:
                hintBox.draw(g, 220, 160);
                hintBox.finish();
                break;
            default:
                break;
        }
        if (helpLines == null) return;
        if (is_draw_text) {
            drawHelpLines(g, helpLines, 10, 65, 320, helpColor);
        }
    }

    /**
     * Draws the lines from index 0 through visibleLines, which is max_height / lineHeight + 1
     * capped at the last index, on a 240-pixel panel that starts 10 pixels above start_y and
     * leaves 10 pixels below the text. A single line is centered in a 214-pixel span from start_x;
     * more lines are left-aligned. helpScrollMax records how far the text overflows max_height,
     * and is never below 0.
     */
    private static void drawHelpLines(Graphics g, MenuItem[] linesA, int start_x, int start_y, int max_height, int text_color) {
        helpScrollMax = linesA.length * lineHeight - max_height;
        if (helpScrollMax < 0) {
            helpScrollMax = 0;
        }
        int visibleLines = max_height / lineHeight + 1;
        if (visibleLines >= linesA.length) {
            visibleLines = linesA.length - 1;
        }
        drawPanel(g, 0, start_y - 10, 240, (visibleLines + 1) * (lineHeight) + 20);
        g.setColor(text_color);
        for (int i = 0; i <= visibleLines; i++) {
            if (visibleLines > 0) {
                linesA[i].draw(g, start_x, (start_y + i * (lineHeight)));
            } else {
                linesA[i].draw(g, start_x + (214 - linesA[i].getWidth()) / 2, (start_y + i * (lineHeight)));
            }
        }
    }

    /**
     * Fills a rectangle and draws grid lines every 24 pixels, vertical ones from 3 pixels in and
     * horizontal ones from 4, then two borders, the inner one 2 pixels inside the outer. The clip
     * is first reset to the full 240 by 320 screen, so any earlier clip is lost.
     */
    public static void drawCheckerPanel(Graphics g, int x, int y, int width, int height) {
        g.setClip(0, 0, 240, 320);
        g.setColor(1646120);
        g.fillRect(x, y, width, height);
        g.setColor(2699843);
        for (int i = 3; i < width; i += 24) {
            g.drawLine(x + i, y, x + i, y + height - 1);
        }
        for (int i = 4; i < height; i += 24) {
            g.drawLine(x, y + i, x + width - 1, y + i);
        }
        g.setColor(8360626);
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(11710126);
        g.drawRect(x + 2, y + 2, width - 5, height - 5);
    }

    /**
     * Starts a fresh flag set: 23 achievement flags and 5 collection flags, all false, with
     * slotCursor back at 0. New arrays replace the old ones, so any reference to the old arrays
     * keeps the old values.
     */
    public static void resetFlags() {
        slotCursor = 0;
        achievedFlags = new boolean[]{
                false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false,
                false, false, false, false, false,
        };
        collectedFlags = new boolean[]{
                false, false, false, false, false
        };
    }

    /**
     * Draws volumeSteps bars 6 pixels apart. Bar i is 6 + i pixels high, and all bars end at y +
     * volumeSteps + 5. For example, volumeSteps 10 gives heights 6 to 15. The first value bars from
     * the left are filled.
     */
    public static void drawVolumeBar(Graphics g, int value, int x, int y) {
        // Each bar is three nested fills 5, 4 and 3 pixels wide, each 2 pixels shorter and 1 pixel
        // lower than the one before; a filled bar repaints only the 3-pixel core. For example,
        // value 3 with volumeSteps 10 fills bars 0 to 2, and bar 2 starts at y + 7 and is 8 pixels
        // high.
        for (int i = 0; i < volumeSteps; i++) {
            int offset = volumeSteps - i - 1;
            g.setColor(6246750);
            g.fillRect(x + i * 6, y + offset, 5, 6 + i);
            g.setColor(16250100);
            g.fillRect(x + i * 6, y + offset + 1, 4, 6 + i - 2);
            g.setColor(11380904);
            g.fillRect(x + i * 6, y + offset + 2, 3, 6 + i - 4);
            if (value > i) {
                g.setColor(6124022);
                g.fillRect(x + i * 6, y + offset + 2, 3, 6 + i - 4);
            }
        }
    }

    /**
     * Sets isSaving on every call and stores the mode; compact mode sets scrollPosition to 0, and
     * the other mode sets it to 10.
     */
    public static void setCompactMode(boolean enabled) {
        isSaving = true;
        isCompact = enabled;
        if (enabled) {
            scrollPosition = 0;
        } else {
            scrollPosition = 10;
        }
    }

    /**
     * Draws a framed black box. The inside, from 4 pixels in, is filled black. The four corners
     * come from cursorImage: the top-left drawn as is, and the other three through drawRegion of
     * its 5 by 5 region with transform codes 5, 3 and 6. White edge lines join the corners, with
     * 3-pixel grey bands just inside them. Width and height need to be at least 10 for the edges
     * to have room.
     */
    public static void drawPanel(Graphics g, int x, int y, int width, int height) {
        g.setColor(0);
        g.fillRect(x + 4, y + 4, width - 8, height - 8);
        cursorImage.draw(g, x, y, 20);
        cursorImage.drawRegion(g, x + width - 5, y, 0, 0, 5, 5, 5);
        cursorImage.drawRegion(g, x + width - 5, y + height - 5, 0, 0, 5, 5, 3);
        cursorImage.drawRegion(g, x, y + height - 5, 0, 0, 5, 5, 6);
        g.setColor(0xFFFFFF);
        g.drawLine(x + 5, y, x + width - 6, y);
        g.drawLine(x + 5, y + height - 1, x + width - 6, y + height - 1);
        g.drawLine(x, y + 5, x, y + height - 6);
        g.drawLine(x + width - 1, y + 5, x + width - 1, y + height - 6);
        g.setColor(3750201);
        g.fillRect(x + 5, y + 1, width - 10, 3);
        g.fillRect(x + 5, y + height - 4, width - 10, 3);
        g.fillRect(x + 1, y + 5, 3, height - 10);
        g.fillRect(x + width - 4, y + 5, 3, height - 10);
    }

    /**
     * The tile set of the map being played, as in m<theme>_<id>.png.
     */
    public static int getMapTheme() {
        return currentMap;
    }

    public static void setMapLayer(int layer) {
        mapLayer = layer;
    }

    /**
     * Empties both projectile slot lists and restarts the projectile and text slot searches, so
     * that a newly loaded map starts with nothing registered.
     */
    public static void resetWorld() {
        clearProjectileSlots();
        countA = 0;
        countB = 0;
        projectileIndex = 0;
        textIndex = 0;
    }

    /**
     * A new player starts with no score.
     */
    public static void initPlayer() {
        score = 0;
    }

    /**
     * Every quest starts afresh at status 0.
     */
    public static void clearStage() {
        for (int i = 0; i < stages.length; i++) {
            stages[i] = new Stage();
        }
    }

    /**
     * Reads the count for one id; with 256 entries, ids must be 0 to 255 here and in giveItem and
     * takeItem.
     */
    public static int getCount(int itemId) {
        return itemCounts[itemId];
    }

    public static void giveItem(int itemId, int count) {
        itemCounts[itemId] += count;
    }

    /**
     * Lowers the count with no lower bound; for example, taking 3 of an item with 2 leaves -1.
     */
    public static void takeItem(int itemId, int count) {
        itemCounts[itemId] -= count;
    }
}
