/*
 * Short-lived on-screen marks, mostly numbers: the constructor places each one by kind, update
 * moves and ages it once per call, and draw paints it relative to the GameState view. Positions
 * are fixed-point and reach the screen through getScreenX and getScreenY. state is 1 once built
 * and 2 when the mark should end. Kinds 4 and 6 set an entry of the shared GameState.slotUsed
 * array to true so that stacked labels take different rows.
 */
import javax.microedition.lcdui.Graphics;

public class FloatingText {
   public Actor sprite = null;
   public int posX;
   public int posY;
   public byte kind;
   public byte maxAge = 6;
   public byte age = 0;
   public byte slot = 0;
   public String label = null;
   public int frame;
   public int velX = 0;
   public int velY = 0;
   public byte state = 0;

   /**
    * The arguments give the start position, then most kinds overwrite it: 2, 8, 9 and 13 sit
    * toFixed(40) above the character, 5 and 11 use raw values (120 and 160 after the 7-bit shift),
    * and 7 and 14 use toFixed(20), toFixed(50). Kinds not listed, such as 3 and 12, keep the given
    * position and the default maxAge of 6.
    */
   public FloatingText(byte kind, int posX, int posY, int frame, String label) {
      this.kind = kind;
      this.frame = frame;
      this.posX = posX;
      this.posY = posY;
      switch(this.kind) {
      case 0:
      case 1:
         this.velX = GameState.toFixed(GameState.randomRange(-5, 5));
         this.velY = GameState.toFixed(GameState.randomRange(-5, -1));
         this.posY -= GameState.toFixed(15);
         break;
      case 2:
         this.posX = GameState.character.posX;
         this.posY = GameState.character.posY - GameState.toFixed(40);
         break;
      case 4:
      case 6:
         this.posX = GameState.toFixed(1);
         this.posY = 40960 - GameState.toFixed(70);

         // take the first free slot so stacked labels do not overlap
         for(byte slotIndex = 0; slotIndex < GameState.slotUsed.length; ++slotIndex) {
            if (!GameState.slotUsed[slotIndex]) {
               this.slot = slotIndex;
               GameState.slotUsed[slotIndex] = true;
               break;
            }
         }

         // If every slot is taken, the loop leaves slot at 0 and claims nothing, so the label
         // shares the lowest row; slot 2 sits toFixed(40) above slot 0.
         this.posY -= this.slot * GameState.toFixed(20);
         this.maxAge = 15;
         this.label = label;
         break;
      case 5:
      case 11:
         this.posX = 15360;
         this.posY = 20480;
         this.maxAge = 15;
         this.label = label;
         break;
      case 7:
      case 14:
         this.posX = GameState.toFixed(20);
         this.posY = GameState.toFixed(50);
         this.maxAge = 30;
         break;
      case 8:
      case 9:
      case 13:
         this.posX = GameState.character.posX;
         this.posY = GameState.character.posY - GameState.toFixed(40);
         this.label = label;
         this.maxAge = 20;
         break;
      case 10:
         this.sprite = new Actor();
         this.sprite.setSheet(GameState.bulletSheets[0]);
         this.sprite.setDirection((byte)frame);
      }

      this.state = 1;
   }

   public final void update() {
      switch(this.kind) {
      case 0:
      case 1:
         this.posX += this.velX;
         this.posY += this.velY;
         // Kinds 0 and 1 fly with their random velocity for the first updates, then both velocity
         // parts grow by toFixed(1) per update, curving them right and down.
         if (this.age > 2) {
            this.velX += GameState.toFixed(1);
            this.velY += GameState.toFixed(1);
         }
         break;
      case 2:
      case 3:
      case 5:
      case 7:
      case 8:
      case 9:
      case 11:
      case 12:
      case 13:
      case 14:
         this.posY -= GameState.toFixed(1);
         break;
      case 4:
      case 6:
      default:
         break;
      case 10:
         if (this.sprite.isAnimationDone()) {
            this.state = 2;
         }
      }

      // With maxAge 6, the first six calls raise age to 6 and the seventh sets state 2, so a mark
      // lives maxAge + 1 updates unless kind 10 ends it sooner.
      if (this.age < this.maxAge) {
         ++this.age;
      } else {
         this.state = 2;
      }

   }

   public final void draw(Graphics graphics, Sprite[] sheets) {
      switch(this.kind) {
      case 10:
         this.sprite.draw(graphics, this.getScreenX(), this.getScreenY());
         break;
      default:
         GameState.drawNumber(graphics, sheets, this.frame, this.getScreenX() - 20, this.getScreenY(), true);
         if (this.kind == 2) {
            sheets[10].draw(graphics, this.getScreenX() - 22, this.getScreenY(), 24);
         }
      }

   }

   // positions are fixed-point values with 7 fractional bits
   public final int getScreenX() {
      return (this.posX >> 7) - GameState.viewX;
   }

   public final int getScreenY() {
      return (this.posY >> 7) - GameState.viewY + GameState.bobOffset + GameState.screenTop;
   }
}
