import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The keys of a round, as GameScene.handlePlayerInput reads them. */
public class FightControlsTest {

   @Test
   public void keysWalkJumpGuardChainAttacksAndSpendEnergyOnASpecial() throws Exception {
      GameHarness.toFight(60);
      assertEquals(1, GameHarness.canvas.gameScene.state);
      GameActor me = GameState.character;
      // The opponent is kept in hit stop (127 frames at most), so that it stays where it is.
      GameState.enemy.stateCode = 127;
      int x = me.posX >> 7;

      GameHarness.hold(GameHarness.RIGHT, 5);
      assertEquals("RIGHT walks while held", x + 5 * 9, me.posX >> 7);
      assertEquals(1, me.action);
      GameHarness.hold('4', 5);
      assertEquals("4 walks back", x, me.posX >> 7);
      int ground = me.posY >> 7;

      GameHarness.press(GameHarness.UP);
      GameHarness.frames(4);
      assertTrue(me.airborne);
      assertTrue("UP jumps", (me.posY >> 7) < ground - 50);
      GameHarness.frames(20);

      GameHarness.hold('3', 12);
      assertTrue("3 jumps forward", me.airborne && (me.posX >> 7) > x + 30);
      GameHarness.frames(20);

      GameHarness.press(GameHarness.DOWN);
      assertEquals("DOWN guards", 14, me.action);
      GameHarness.frames(40);

      // Holding 5 chains the first attack into the second.
      GameState.enemy.stateCode = 127;
      GameHarness.canvas.keyPressed('5');
      boolean first = false, second = false;
      for (int i = 0; i < 20; ++i) {
         GameHarness.frames(1);
         first |= me.action == 9;
         second |= first && me.action == 11;
      }
      GameHarness.canvas.keyReleased('5');
      assertTrue("5 attacks and, held, chains", first && second);
      GameHarness.frames(40);

      // In the air, FIRE held is the jump attack.
      GameHarness.press('2');
      GameHarness.hold(GameHarness.FIRE, 4);
      assertEquals(10, me.action);
      GameHarness.frames(30);

      int energy = me.moveRange;
      GameHarness.press('7');
      assertEquals("7 is the special", 15, me.action);
      assertEquals("it costs 100 energy", energy - 100, me.moveRange);
   }
}
