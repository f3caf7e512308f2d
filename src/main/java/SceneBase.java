import javax.microedition.lcdui.Graphics;

/**
 * Base of the three scenes. GameCanvas.setScene only records a switch through enter; the next draw
 * releases the scene left with canvas.sceneState, loads this scene, sets its first state to the
 * mode it was entered with, and then renders.
 */
public abstract class SceneBase {

   public GameCanvas canvas;
   public byte state;
   public byte enterMode;

   public SceneBase(GameCanvas canvas) {
      this.canvas = canvas;
   }

   public abstract void render(Graphics graphics);

   public abstract void loadState(byte mode);

   public abstract void releaseResources(byte code);

   public abstract void setState(byte state);

   public abstract void hide();

   public final void enter(byte mode) {
      this.enterMode = mode;
      this.canvas.pendingSceneFlag = 1;
   }

   public final void draw(Graphics graphics) {
      if (this.canvas.pendingSceneFlag != 0) {
         this.canvas.pendingSceneFlag = 0;
         this.canvas.previousScene.releaseResources(this.canvas.sceneState);
         this.loadState(this.enterMode);
         this.setState(this.enterMode);
      }

      this.render(graphics);
   }

   /**
    * A second argument of -1 is passed on as -2.
    */
   public final void transition(byte mode, byte code) {
      if (code == -1) {
         code = -2;
      }

      this.canvas.setScene(this, mode, code);
   }

   public final boolean isKeyDown(byte key) {
      return (this.canvas.keysHeld & 1 << key) != 0;
   }

   public final boolean isKeyDown(byte[] keys) {
      for(int index = 0; index < keys.length; ++index) {
         if (this.isKeyDown(keys[index])) {
            return true;
         }
      }

      return false;
   }

   public final boolean isPressed(byte key) {
      return (this.canvas.keysSnapshot & 1 << key) != 0;
   }

   public final boolean isPressed(byte[] keys) {
      for(int index = 0; index < keys.length; ++index) {
         if (this.isPressed(keys[index])) {
            return true;
         }
      }

      return false;
   }

   /**
    * Clears held and newly pressed keys. Also run when the canvas is hidden, since held keys get
    * no keyReleased after an interruption.
    */
   public final void reset() {
      this.canvas.keysHeld = 0;
      this.canvas.keysSnapshot = 0;
   }
}
