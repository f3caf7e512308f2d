/*
 * Checks energy through the player's moveRange with the opponent frozen. Key 9 is refused with
 * message 56, which is gone within 20 frames. Key 7 then spends the 100, and a second 7 is
 * refused.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A special (7) costs 100 energy and a super (9) 200; without enough, nothing starts. */
public class SpecialNeedsEnergyTest {

   @Test
   public void aMoveThatCostsMoreEnergyThanLeftIsRefusedWithItsMessage() throws Exception {
      GameHarness.toFight(60);
      GameActor me = GameState.character;
      // The opponent is kept in hit stop, so that it does not take part.
      GameState.enemy.stateCode = 127;
      assertEquals("a round starts with one bar of energy", 100, me.moveRange);

      GameHarness.press('9');
      // Action 1 is the player still standing, which shows that no move began.
      assertEquals("the super is refused", 1, me.action);
      assertEquals(100, me.moveRange);
      assertTrue(GameState.showMessage);
      assertEquals("not enough energy", 56, GameState.messageCode);
      GameHarness.frames(20);
      assertFalse("the message goes after a moment", GameState.showMessage);

      GameHarness.press('7');
      assertEquals("the special is paid for", 15, me.action);
      assertEquals(0, me.moveRange);
      assertFalse(GameState.showMessage);
      // Without these frames the player might still be in action 15, and the later check for
      // action 1 could not tell a refusal from a running special.
      GameHarness.frames(30);

      GameHarness.press('7');
      assertEquals("with no energy left, so is the special", 1, me.action);
      assertEquals(0, me.moveRange);
      assertEquals(56, GameState.messageCode);
      assertTrue(GameState.showMessage);
   }
}
