import org.junit.Test;

public class H10ScratchTest {
   static void p(GameCanvas canvas, String tag) {
         GameScene s = canvas.inputHandler;
            System.out.println(tag + " scene=" + canvas.currentScene.getClass().getName() + " ms=" + canvas.mainScene.state+ " state=" + s.state + " timer=" + GameState.roundTimer
               + " hp=" + (GameState.character == null ? -1 : GameState.character.health) + "/" + (GameState.enemy == null ? -1 : GameState.enemy.health)
               + " act=" + (GameState.character == null ? -1 : GameState.character.action) + "/" + (GameState.enemy == null ? -1 : GameState.enemy.action)
               + " wins=" + GameState.playerWins + "/" + GameState.enemyWins + " rounds=" + GameState.roundsPlayed + " score=" + GameState.score + " ended=" + GameState.roundEnded + " level=" + GameState.levelIndex
               + " enemyType=" + (GameState.enemy == null ? -1 : GameState.enemy.ownerType));
   }
   @Test
   public void run() throws Exception {
      GameCanvas canvas = GameHarness.toMainMenu();
      GameHarness.press(GameHarness.DOWN);
      GameHarness.press('5');
      GameHarness.frames(2);
      GameHarness.press('5');
      GameHarness.frames(2);
      for (int i = 0; i < 5; ++i) System.out.print(GameState.assignments[i][0] + "," + GameState.assignments[i][1] + " ");
      System.out.println();
      int last = -1;
      for (int f = 0; f < 5000; ++f) {
         GameHarness.frames(1);
         GameScene s = canvas.inputHandler;
         if (canvas.currentScene == s && s.state == 1 && GameState.enemy.health > 0 && GameState.roundTimer < 97) {
            GameState.applyHit(GameState.enemy, 1000, new Projectile((byte) 1, new int[4], GameState.character, (byte) 0));
         }
         int st = canvas.currentScene == s ? s.state : 100 + canvas.mainScene.state;
         if (st != last || f % 500 == 0) {
            last = st;
            p(canvas, "f" + f);
         }
      }
   }
}
