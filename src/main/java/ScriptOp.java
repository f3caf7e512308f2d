/**
 * One script op: a type code plus whichever argument arrays that type fills.
 */
public class ScriptOp {
   public byte type = 0;
   public int[] intArgs = null;
   public short[] shortArgs = null;
   public boolean[] boolArgs = null;
   public byte[] byteArgs = null;

}
