import java.io.DataOutputStream;

/**
 * The player's points in a game. resetGame clears them for a new game. saveGame writes points
 * itself, so writeState adds nothing.
 */
public class PlayerRecord {
   public int points = 0;

   public PlayerRecord(GameCanvas canvas) {
   }

   public final void reset() {
      this.points = 0;
   }

   public final void writeState(DataOutputStream out) {
   }
}
