import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Hits. The fifth fighter's special (7) sets a projectile in front of it; its
 * chained attacks (5) hit with their attack boxes.
 */
public class FightHitsTest {

   @Test
   public void projectilesAndAttacksTakeHealthScoreCountCombosAndKnockBack() throws Exception {
      GameHarness.toMainMenu();
      GameHarness.press(GameHarness.DOWN);
      GameHarness.press('5');
      GameHarness.frames(2);
      for (int i = 0; i < 4; ++i) {
         GameHarness.press(GameHarness.DOWN);
      }
      GameHarness.press('5');
      GameHarness.frames(60);
      GameActor me = GameState.character;
      GameActor foe = GameState.enemy;
      assertEquals(4, me.ownerType);
      // The opponent is kept in hit stop, so that it stays where it is.
      foe.stateCode = 127;
      GameHarness.hold(GameHarness.RIGHT, 7);
      assertEquals(0, GameState.score);

      GameHarness.press('7');
      GameHarness.frames(3);
      Projectile shot = GameState.projectiles[0];
      assertNotNull("the special sets a projectile in front", shot);
      assertTrue(shot.posX > me.posX);
      GameHarness.frames(8);
      assertTrue("it hits again and again", foe.health <= 100 - 5);
      assertTrue("consecutive hits count a combo", GameState.comboP1 >= 5);
      assertTrue("the first hit shows its banner", GameState.firstAttackTicks > 0);
      assertEquals("and scores a first-hit bonus", 3000, GameState.score);
      GameHarness.frames(30);

      // Holding 5: the first attack (2 damage, 100 points), chained into the second (3, 200).
      foe.stateCode = 127;
      int health = foe.health;
      GameHarness.canvas.keyPressed('5');
      for (int i = 0; i < 30 && me.action != 11; ++i) {
         GameHarness.frames(1);
      }
      GameHarness.canvas.keyReleased('5');
      assertEquals(health - 2, foe.health);
      assertEquals(3100, GameState.score);
      for (int i = 0; i < 20 && foe.health == health - 2; ++i) {
         GameHarness.frames(1);
      }
      assertEquals(health - 5, foe.health);
      assertEquals(3300, GameState.score);

      // Let go, the opponent is knocked back, away from the player.
      int x = foe.posX;
      foe.stateCode = 0;
      GameHarness.frames(8);
      assertTrue("knocked back", foe.posX - x > (20 << 7));

      // More than 128 live projectiles: each one steps, is drawn and frees its slot.
      GameHarness.frames(60);
      for (int i = 0; i < 130; ++i) {
         GameState.addProjectileWithData((byte) 8, me.getBounds(1, true, true), me, me.direction);
      }
      assertEquals(130, GameState.projectileCount);
      GameHarness.frames(10);
      assertEquals(0, GameState.projectileCount);
      assertEquals("every slot freed", 0, GameState.countA + GameState.countB);
   }
}
