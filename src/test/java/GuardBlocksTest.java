import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A guard (DOWN) blocks an attack that would otherwise hit. */
public class GuardBlocksTest {

   @Test
   public void anAttackOnAGuardingFighterTakesNoHealthAndThrowsTheAttackerBack() throws Exception {
      GameHarness.toFight(60);
      GameActor me = GameState.character;
      GameActor foe = GameState.enemy;

      // The opponent is made to attack at once, first the player unguarded, then guarding.
      closeIn(me, foe);
      foe.stateCode = 0;
      foe.setAction((byte) 9);
      GameHarness.frames(8);
      assertTrue("unguarded, the opponent's first attack hits", me.health < 100);

      closeIn(me, foe);
      int health = me.health;
      int x = me.posX;
      GameHarness.press(GameHarness.DOWN);
      assertEquals(14, me.action);
      foe.stateCode = 0;
      foe.setAction((byte) 9);
      GameHarness.frames(8);
      assertEquals("guarded, it takes nothing", health, me.health);
      assertEquals("the attacker is thrown back", 5, foe.action);
      assertTrue("the guard gives ground", me.posX < x);
   }

   /** Walks up to the opponent, which is kept in hit stop meanwhile, and stands. */
   private static void closeIn(GameActor me, GameActor foe) {
      for (int i = 0; i < 100; ++i) {
         foe.stateCode = 127;
         if (me.action > 1 || me.stateCode > 0) {
            GameHarness.frames(1);
         } else if ((foe.posX - me.posX >> 7) > 59) {
            GameHarness.hold(GameHarness.RIGHT, 1);
         } else {
            return;
         }
      }
   }
}
