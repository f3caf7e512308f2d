import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The opponent fights by itself (EnemyBehavior.chooseBehavior). On the ladder's
 * last rung (levelIndex 4) it answers an attack in reach with a guard, and a special with a jump.
 */
public class OpponentAiTest {

   @Test
   public void theOpponentApproachesAttacksGuardsAndJumpsByItself() throws Exception {
      GameHarness.toFight(60);
      GameActor me = GameState.character;
      GameActor foe = GameState.enemy;
      GameState.levelIndex = 4;

      int distance = foe.posX - me.posX >> 7;
      boolean attacked = false;
      for (int i = 0; i < 300 && me.health == 100; ++i) {
         GameHarness.frames(1);
         attacked |= foe.action >= 9 && foe.action <= 16 && foe.action != 10 && foe.action != 14;
      }
      assertTrue("it comes closer", (foe.posX - me.posX >> 7) < distance);
      assertTrue("and attacks", attacked && me.health < 100);

      standNextTo(me, foe);
      GameHarness.press('5');
      boolean guarded = false;
      for (int i = 0; i < 6; ++i) {
         guarded |= foe.action == 14;
         GameHarness.frames(1);
      }
      assertTrue("it guards an attack in reach", guarded);

      standNextTo(me, foe);
      me.moveRange = 100;
      GameHarness.press('7');
      boolean jumped = false;
      for (int i = 0; i < 10; ++i) {
         jumped |= foe.airborne;
         GameHarness.frames(1);
      }
      assertTrue("it jumps away from a special", jumped);
   }

   /**
    * Waits for the opponent to stand or walk, then keeps it there in hit stop until the player
    * has walked up to it and stands too. The player is kept alive meanwhile.
    */
   private static void standNextTo(GameActor me, GameActor foe) {
      for (int i = 0; i < 1000 && (foe.action > 1 || foe.stateCode > 0); ++i) {
         me.health = 100;
         GameHarness.frames(1);
      }
      foe.stateCode = 127;
      for (int i = 0; i < 100; ++i) {
         int gap = GameState.abs(foe.posX - me.posX >> 7);
         if (me.action <= 1 && me.stateCode == 0 && gap < 60) {
            break;
         }
         if (gap < 60) {
            GameHarness.frames(1);
         } else {
            GameHarness.hold(foe.posX > me.posX ? '6' : '4', 1);
         }
      }
      foe.stateCode = 0;
   }
}
