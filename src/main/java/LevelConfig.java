/**
 * Holds global tuning values and a flag table, and sets up a GameActor of kind 98 or 99 for play.
 * configureLevel applies shared setup, then a stat set picked by ownerType, then overrides for
 * level 10 and for kind 98 at low levels, and finally the frame data. The order matters because
 * the later steps adjust values the stat set has just written. Actors of other kinds are left
 * untouched.
 */
public class LevelConfig {
   /**
    * Shared money balance: Stage condition type 6 requires it to be at least the op's cost, and
    * Stage ops 9 and 12 add to it or subtract from it.
    */
   public static int money = 10000;
   public static int baseCost = 500;
   public static int offset = 0;
   public static int percent = 100;
   public static int step = 1;
   public static int maxLevel = 39;
   public static int spawnRate = 15;
   public static int waveCount = 9;
   public static int limit = 1000;
   /**
    * Indexed by the short argument of Stage op type 13, which sets a flag or, on Stage.reset,
    * inverts it; valid indexes are 0 to 183.
    */
   public static boolean[] flags = new boolean[184];

   public static void configureLevel(GameActor actor) {
      switch(actor.kind) {
      case 98:
      case 99:
         actor.phase = 2;
         actor.isIdle = false;
         // The sheet is looked up by ownerType, so ownerType must be a valid index into
         // GameState.characterSheets even though the stat switch accepts other values.
         actor.setSheet(GameState.characterSheets[actor.ownerType]);
         actor.setAction((byte)1);
         // ammoCount is set before moveRange because level 10 copies it, which gives a moveRange
         // of 400 instead of 100.
         actor.ammoCount = 400;
         if (GameState.levelIndex == 10) {
            actor.moveRange = actor.ammoCount;
         } else {
            actor.moveRange = 100;
         }

         // ownerType 0 to 5 picks a stat set. Any other value keeps the actor's current stats but
         // still gets mode, frameData and the difficulty-10 health.
         switch(actor.ownerType) {
         // Each case sets health equal to the new maxHealth, so the actor starts full; statTable
         // holds two rows of six fixed-point values.
         case 0:
            actor.fallAcceleration = GameState.fallStep;
            actor.direction = 0;
            actor.speed = 35;
            actor.timer = 3;
            actor.maxHealth = 100;
            actor.velX = GameState.toFixed(9);
            actor.health = actor.maxHealth;
            actor.halfWidth = 10;
            actor.halfHeight = 29;
            actor.subState = 20;
            actor.statTable = new int[][]{{GameState.toFixed(60), GameState.toFixed(120), GameState.toFixed(150), GameState.toFixed(120), GameState.toFixed(150), GameState.toFixed(150)}, {GameState.toFixed(100), GameState.toFixed(120), GameState.toFixed(100), GameState.toFixed(150), GameState.toFixed(150), GameState.toFixed(100)}};
            break;
         case 1:
            actor.fallAcceleration = GameState.fallStep;
            actor.direction = 0;
            actor.speed = 30;
            actor.timer = 3;
            actor.maxHealth = 100;
            actor.velX = GameState.toFixed(7);
            actor.health = actor.maxHealth;
            actor.halfWidth = 10;
            actor.halfHeight = 35;
            actor.subState = 38;
            actor.statTable = new int[][]{{GameState.toFixed(120), GameState.toFixed(200), GameState.toFixed(200), GameState.toFixed(100), GameState.toFixed(150), GameState.toFixed(150)}, {GameState.toFixed(130), GameState.toFixed(200), GameState.toFixed(200), GameState.toFixed(800), GameState.toFixed(150), GameState.toFixed(100)}};
            break;
         case 2:
            actor.fallAcceleration = GameState.fallStep;
            actor.direction = 0;
            actor.speed = 38;
            actor.timer = 3;
            actor.maxHealth = 100;
            actor.velX = GameState.toFixed(9);
            actor.health = actor.maxHealth;
            actor.halfWidth = 10;
            actor.halfHeight = 29;
            actor.subState = 20;
            actor.statTable = new int[][]{{GameState.toFixed(75), GameState.toFixed(150), GameState.toFixed(120), GameState.toFixed(200), GameState.toFixed(150), GameState.toFixed(160)}, {GameState.toFixed(100), GameState.toFixed(150), GameState.toFixed(150), GameState.toFixed(100), GameState.toFixed(150), GameState.toFixed(100)}};
            break;
         case 3:
            actor.fallAcceleration = GameState.fallStep;
            actor.direction = 0;
            actor.speed = 40;
            actor.timer = 3;
            actor.maxHealth = 100;
            actor.velX = GameState.toFixed(10);
            actor.health = actor.maxHealth;
            actor.halfWidth = 10;
            actor.halfHeight = 35;
            actor.subState = 15;
            actor.statTable = new int[][]{{GameState.toFixed(100), GameState.toFixed(150), GameState.toFixed(160), GameState.toFixed(180), GameState.toFixed(150), GameState.toFixed(170)}, {GameState.toFixed(100), GameState.toFixed(150), GameState.toFixed(100), GameState.toFixed(800), GameState.toFixed(150), GameState.toFixed(100)}};
            break;
         case 4:
            // Only this stat set lowers fallAcceleration, to toFixed(1) below GameState.fallStep.
            actor.fallAcceleration = GameState.fallStep - GameState.toFixed(1);
            actor.direction = 0;
            actor.speed = 40;
            actor.timer = 3;
            actor.maxHealth = 100;
            actor.velX = GameState.toFixed(11);
            actor.health = actor.maxHealth;
            actor.halfWidth = 10;
            actor.halfHeight = 35;
            actor.subState = 15;
            actor.statTable = new int[][]{{GameState.toFixed(65), GameState.toFixed(150), GameState.toFixed(100), GameState.toFixed(140), GameState.toFixed(150), GameState.toFixed(190)}, {GameState.toFixed(100), GameState.toFixed(180), GameState.toFixed(100), GameState.toFixed(100), GameState.toFixed(150), GameState.toFixed(100)}};
            break;
         case 5:
            actor.fallAcceleration = GameState.fallStep;
            actor.direction = 0;
            actor.speed = 38;
            actor.timer = 3;
            actor.maxHealth = 100;
            actor.velX = GameState.toFixed(10);
            actor.health = actor.maxHealth;
            actor.halfWidth = 10;
            actor.halfHeight = 33;
            actor.subState = 15;
            actor.statTable = new int[][]{{GameState.toFixed(105), GameState.toFixed(150), GameState.toFixed(120), GameState.toFixed(800), GameState.toFixed(150), GameState.toFixed(170)}, {GameState.toFixed(100), GameState.toFixed(150), GameState.toFixed(150), GameState.toFixed(800), GameState.toFixed(150), GameState.toFixed(100)}};
         }

         // mode is set after the stat switch, so every kind 98 or 99 actor ends with mode 11
         // whatever its ownerType.
         actor.mode = 11;
         // This runs after the stat switch, so level 10 replaces the maxHealth of 100 set there;
         // health is reset as well, so the actor starts at 9999.
         if (GameState.levelIndex == 10) {
            actor.maxHealth = 9999;
            actor.health = actor.maxHealth;
         }

         // Only type 98 loses walking speed, and only at difficulties 0, 1 and 2. Every other difficulty
         // keeps the full speed.
         if (actor.kind == 98) {
            switch(GameState.levelIndex) {
            case 0:
            case 1:
               // The cut applies to the velX the stat set chose: ownerType 0, for example, starts
               // from toFixed(9) and loses toFixed(2) at levels 0 and 1.
               actor.velX -= GameState.toFixed(2);
               break;
            case 2:
               actor.velX -= GameState.toFixed(1);
            }
         }

         // A new six-row table of four bytes per row is built on every call and is the same for
         // all owner types, so no two actors share one array.
         actor.frameData = new byte[][]{{0, 11, 12, 23}, {0, 17, 18, 35}, {0, 11, 12, 23}, {0, 9, 11, 19}, {0, 5, 6, 10}, {0, 11, 12, 23}};
      }

   }
}
