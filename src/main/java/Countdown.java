/**
 * Each tick lowers timer until it reaches zero, then sets state 2; kind 3 also cuts character
 * health by a third of its maximum, floored at 1.
 */
public class Countdown {
   public byte kind;
   public short timer;
   public byte state;

   public final void tick() {
      if (this.timer > 0) {
         --this.timer;
      } else {
         this.state = 2;
         switch(this.kind) {
         case 3:
            GameState.character.health -= GameState.character.maxHealth / 3;
            if (GameState.character.health <= 0) {
               GameState.character.health = 1;
            }
         }

      }
   }
}
