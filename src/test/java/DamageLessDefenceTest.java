import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A hit takes its damage less the target's defence (GameActor.armor), and at least 1.
 * The first fighter's chain hits for 2, 2, 6 and 6.
 */
public class DamageLessDefenceTest {

   @Test
   public void eachHitTakesItsDamageLessTheDefenceButAtLeastOne() throws Exception {
      GameHarness.toFight(60);
      GameActor foe = GameState.enemy;
      assertEquals(0, GameState.character.ownerType);
      // The opponent is kept in hit stop, so that it stays in reach.
      foe.stateCode = 127;
      GameHarness.hold(GameHarness.RIGHT, 9);

      // None of the six fighters has defence of its own: the opponent is given 3.
      foe.armor = 3;
      StringBuffer losses = new StringBuffer();
      int health = foe.health;
      GameHarness.canvas.keyPressed('5');
      // Held on, the fourth attack ends in a jump (action 19).
      for (int i = 0; i < 80 && GameState.character.action != 19; ++i) {
         GameHarness.frames(1);
         if (foe.health != health) {
            losses.append(health - foe.health).append(' ');
            health = foe.health;
         }
      }
      GameHarness.canvas.keyReleased('5');
      assertEquals("1 1 3 3 ", losses.toString());
   }
}
