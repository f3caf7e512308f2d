/**
 * One goal of a quest (Stage): count of item id, with the conditions read after it.
 */
public class Goal {
   public short id;
   public short count;
   public ScriptOp[] conditions;
}
