/*
 * Holds one scripted stage, read from an XOR-scrambled region of a resource file, and drives it
 * through numeric status codes. load must run first, because it fills the condition, goal and
 * action arrays the other methods walk. checkConditions gates the stage on other stages, random
 * rolls, item counts, flags and money. enter sets status 3 and runs the enter ops, reset clears
 * progress and undoes part of those ops, and tick pays out the tick ops. Each goal has one entry
 * in counters, which allGoalsMet and getGoalTexts compare against that goal's count.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public class Stage {
   /**
    * Lower bound on the length of names; with the default of 0, names holds exactly the count read
    * from the data.
    */
   public static byte minNameCount = 0;
   public short version = 0;
   public int dataOffset = 0;
   public int dataLength = 0;
   public String[] names = null;
   public short[] counters = null;
   public Goal[] goals = null;
   public ScriptOp[] conditions = null;
   public ScriptOp[] enterActions = null;
   public ScriptOp[] tickActions = null;
   public String[] actionTexts = null;
   public String title = null;
   public byte status = 0;
   public int timeLimit = 0;
   public short[] bonus = new short[]{-1, -1};
   public short[] range = new short[]{0, 0};
   public byte cooldown = 0;
   /**
    * enter copies timeLimit into this field, and reset and tick set it to -1; allGoalsMet treats 0
    * as a failure.
    */
   public int elapsed = -1;
   public boolean flagEnabled = true;
   public boolean flagVisible = true;

   /**
    * Stages in status 3, 4 or 5 are skipped. Otherwise status starts at 2, and the first failing
    * condition sets it to 0 and stops the check; types not listed here, such as 7 and 14, never
    * fail.
    */
   public final void checkConditions() {
      if (this.status != 3 && this.status != 4 && this.status != 5) {
         this.status = 2;

         for(int i = 0; i < this.conditions.length; ++i) {
            switch(this.conditions[i].type) {
            case 0:
               // Type 0 needs the referenced stage in status 4; type 1 below needs it in neither 3
               // nor 4.
               if (GameState.stages[this.conditions[i].shortArgs[0]].status != 4) {
                  this.status = 0;
                  return;
               }
               break;
            case 1:
               if (GameState.stages[this.conditions[i].shortArgs[0]].status == 3 || GameState.stages[this.conditions[i].shortArgs[0]].status == 4) {
                  this.status = 0;
                  return;
               }
               break;
            case 2:
               int value = 0;
               short min = this.conditions[i].shortArgs[1];
               short max = this.conditions[i].shortArgs[2];
               // Random gate: with min 10 and max 50, a roll of 5 sets status 1 and checking goes
               // on, a roll of 60 fails, and a roll of 30 leaves status as it is.
               if ((value = GameState.nextRandom()) < min) {
                  this.status = 1;
               } else if (value > max) {
                  this.status = 0;
                  return;
               }
               break;
            case 3:
               short itemId = this.conditions[i].shortArgs[0];
               short required = this.conditions[i].shortArgs[1];
               if (GameState.getCount(itemId) < required) {
                  this.status = 0;
                  return;
               }
               break;
            case 4:
               // Types 4 and 5 test this stage's own flags; the op's bool argument is not read.
               if (!this.flagVisible) {
                  this.status = 0;
                  return;
               }
               break;
            case 5:
               if (!this.flagEnabled) {
                  this.status = 0;
                  return;
               }
               break;
            case 6:
               int cost = this.conditions[i].intArgs[0];
               if (LevelConfig.money < cost) {
                  this.status = 0;
                  return;
               }
            }
         }

      }
   }

   /**
    * Returns 3 when status is 3 and all goals are met, 2 when status is 2, 1 for status 3 with
    * goals unmet or time run out, and 0 otherwise.
    */
   public final int getResult() {
      if (this.status == 3 && this.allGoalsMet() == 1) {
         return 3;
      } else if (this.status == 2) {
         return 2;
      } else {
         return this.status == 3 ? 1 : 0;
      }
   }

   public final boolean isStarted() {
      return this.status != 4 && this.status != 0;
   }

   /**
    * Each counter first gains a value from randomRange(0, id - 1) of its goal, so counters must be
    * at least as long as goals. The enter ops then give items, take items, spend money or set
    * flags; other op types are ignored.
    */
   public final void enter() {
      this.status = 3;
      this.elapsed = this.timeLimit;

      int i;
      for(i = 0; i < this.goals.length; ++i) {
         this.counters[i] += GameState.randomRange(0, this.goals[i].id - 1);
      }

      for(i = 0; i < this.enterActions.length; ++i) {
         switch(this.enterActions[i].type) {
         case 8:
            GameState.giveItem(this.enterActions[i].shortArgs[0], this.enterActions[i].shortArgs[1]);
            break;
         case 11:
            GameState.takeItem(this.enterActions[i].shortArgs[0], this.enterActions[i].shortArgs[1]);
            break;
         case 12:
            LevelConfig.money -= this.enterActions[i].intArgs[0];
            break;
         case 13:
            LevelConfig.flags[this.enterActions[i].shortArgs[0]] = this.enterActions[i].boolArgs[0];
         }
      }

   }

   /**
    * Zeroes every counter, returns status to 2 and sets elapsed to -1. It then walks the enter ops
    * again, taking back the items op 8 gave and inverting the flags op 13 set; ops 11 and 12 are
    * left as they are.
    */
   public final void reset() {
      for(int i = 0; i < this.counters.length; ++i) {
         this.counters[i] = 0;
      }

      this.status = 2;
      this.elapsed = -1;

      for(int i = 0; i < this.enterActions.length; ++i) {
         switch(this.enterActions[i].type) {
         case 8:
            GameState.takeItem(this.enterActions[i].shortArgs[0], this.enterActions[i].shortArgs[1]);
            break;
         case 13:
            LevelConfig.flags[this.enterActions[i].shortArgs[0]] = !this.enterActions[i].boolArgs[0];
         }
      }

   }

   /**
    * Clears progress and counts cooldown down toward 0. status becomes 2 while cooldown is still
    * above 0 and 4 once it reaches 0, so a cooldown of 1 gives status 4 on this call. The tick ops
    * are then applied as rewards and costs.
    */
   public final void tick() {
      int i;
      for(i = 0; i < this.counters.length; ++i) {
         this.counters[i] = 0;
      }

      if (this.cooldown > 0) {
         --this.cooldown;
      }

      if (this.cooldown != 0) {
         this.status = 2;
      } else {
         this.status = 4;
      }

      this.elapsed = -1;

      for(i = 0; i < this.tickActions.length; ++i) {
         switch(this.tickActions[i].type) {
         case 8:
            GameState.giveItem(this.tickActions[i].shortArgs[0], this.tickActions[i].shortArgs[1]);
            break;
         case 9:
            LevelConfig.money += this.tickActions[i].intArgs[0];
            break;
         case 10:
            GameState.awardBonus(this.tickActions[i].intArgs[0]);
            break;
         case 11:
            GameState.takeItem(this.tickActions[i].shortArgs[0], this.tickActions[i].shortArgs[1]);
            break;
         case 12:
            LevelConfig.money -= this.tickActions[i].intArgs[0];
            break;
         case 13:
            LevelConfig.flags[this.tickActions[i].shortArgs[0]] = this.tickActions[i].boolArgs[0];
         }
      }

   }

   public final boolean isRunning() {
      return this.status == 3 || this.status == 5;
   }

   public final boolean isIdle() {
      return this.status == 2;
   }

   public final int allGoalsMet() {
      // An elapsed of 0 returns -1 before any counter is checked; with no goals and a nonzero
      // elapsed the result is 1.
      if (this.elapsed == 0) {
         return -1;
      } else {
         for(int i = 0; i < this.goals.length; ++i) {
            if (this.counters[i] < this.goals[i].count) {
               return 0;
            }
         }

         return 1;
      }
   }

   public final String[] getGoalTexts() {
      String[] texts = new String[this.goals.length];

      for(int i = 0; i < texts.length; ++i) {
         // Shown progress is capped at the goal, so a counter of 7 against a goal of 5 reads as
         // name 5/5.
         short shown = this.counters[i] > this.goals[i].count ? this.goals[i].count : this.counters[i];
         texts[i] = new StringBuffer().append(GameState.getItemName(this.goals[i].id)).append(" ").append(shown).append("/").append(this.goals[i].count).toString();
      }

      return texts;
   }

   public final void load() {
      this.readData();
   }

   private void readData() {
      // Only dataLength bytes starting at dataOffset are read, so both must be set before load.
      byte[] data = new byte[this.dataLength];
      byte count = 0;

      try {
         DataInputStream resource;
         (resource = new DataInputStream((new Object()).getClass().getResourceAsStream(GameState.resourcePath))).skipBytes(this.dataOffset);
         resource.readFully(data, 0, this.dataLength);
         resource.close();
         byte keyIndex = 0;

         // the stage data is XOR-encrypted with a repeating key
         for(int pos = 0; pos < data.length; ++pos) {
            // The key index wraps on its own, separately from pos, so with a three-byte key the
            // bytes at 0, 1, 2 and 3 use key entries 0, 1, 2 and 0.
            data[pos] ^= GameState.xorKey[keyIndex];
            if (++keyIndex >= GameState.xorKey.length) {
               keyIndex = 0;
            }
         }

         ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
         DataInputStream stream = new DataInputStream(byteStream);
         this.version = stream.readShort();
         byte nameCount;
         // Counts are signed bytes, so more than 127 entries cannot be stored. names is padded up
         // to minNameCount: with nameCount 1 and minNameCount 3, one name is read and the other
         // two get the fixed placeholder.
         this.names = new String[(nameCount = stream.readByte()) < minNameCount ? minNameCount : nameCount];

         for(int i = 0; i < this.names.length; ++i) {
            if (i < nameCount) {
               this.names[i] = stream.readUTF();
            } else {
               this.names[i] = "未命名";
            }
         }

         this.title = stream.readUTF();
         stream.readByte();
         stream.readByte();
         this.timeLimit = stream.readInt();
         this.bonus[0] = stream.readShort();
         this.bonus[1] = stream.readShort();
         this.range[0] = stream.readShort();
         this.range[1] = stream.readShort();
         this.conditions = new ScriptOp[stream.readByte()];

         for(int i = 0; i < this.conditions.length; ++i) {
            this.conditions[i] = readCondition(stream);
         }

         count = stream.readByte();
         // An existing counters array is kept, so a second load keeps the progress and the length
         // allocated earlier.
         if (this.counters == null) {
            this.counters = new short[count];

            for(int i = 0; i < this.counters.length; ++i) {
               this.counters[i] = 0;
            }
         }

         this.goals = new Goal[count];

         Goal goal;
         int i;
         for(i = 0; i < this.goals.length; ++i) {
            goal = this.goals[i] = new Goal();
            stream.readByte();
            goal.id = stream.readShort();
            goal.count = stream.readShort();
            byte conditionCount = stream.readByte();
            goal.conditions = new ScriptOp[conditionCount];

            for(int j = 0; j < goal.conditions.length; ++j) {
               goal.conditions[j] = readCondition(stream);
            }
         }

         this.enterActions = new ScriptOp[stream.readByte()];

         for(i = 0; i < this.enterActions.length; ++i) {
            this.enterActions[i] = readCondition(stream);
         }

         this.tickActions = new ScriptOp[stream.readByte()];

         for(i = 0; i < this.tickActions.length; ++i) {
            this.tickActions[i] = readCondition(stream);
         }

         // Builds reward text only for give-item, add-money and bonus ops, in op order, then trims
         // the array to the number of entries filled.
         String[] texts = new String[this.tickActions.length];
         count = 0;

         for(i = 0; i < this.tickActions.length; ++i) {
            if (this.tickActions[i].type == 8) {
               texts[count++] = new StringBuffer().append(GameState.getItemName(this.tickActions[i].shortArgs[0])).append("x").append(this.tickActions[i].shortArgs[1]).toString();
            } else if (this.tickActions[i].type == 9) {
               texts[count++] = new StringBuffer().append("芯片x").append(this.tickActions[i].intArgs[0]).toString();
            } else if (this.tickActions[i].type == 10) {
               texts[count++] = new StringBuffer().append("经验值x").append(this.tickActions[i].intArgs[0]).toString();
            }
         }

         this.actionTexts = new String[count];
         System.arraycopy(texts, 0, this.actionTexts, 0, count);
         stream.close();
         byteStream.close();
      } catch (Exception e) {
         System.out.println(e.toString());
      }

   }

   /**
    * Reads one op: a type byte, then arguments whose count and width depend on the type. For
    * example, type 2 reads three shorts and type 10 reads one short and then one int. A type not
    * listed reads no arguments, so its op carries only its type.
    */
   private static ScriptOp readCondition(DataInputStream stream) throws Exception {
      ScriptOp op;
      (op = new ScriptOp()).type = stream.readByte();
      switch(op.type) {
      case 0:
      case 1:
      case 7:
         op.shortArgs = new short[1];
         op.shortArgs[0] = stream.readShort();
         break;
      case 2:
         op.shortArgs = new short[3];
         op.shortArgs[0] = stream.readShort();
         op.shortArgs[1] = stream.readShort();
         op.shortArgs[2] = stream.readShort();
         break;
      case 3:
      case 8:
      case 11:
         op.shortArgs = new short[2];
         op.shortArgs[0] = stream.readShort();
         op.shortArgs[1] = stream.readShort();
         break;
      case 4:
      case 5:
         op.boolArgs = new boolean[1];
         op.boolArgs[0] = stream.readBoolean();
         break;
      case 6:
      case 9:
      case 12:
         op.intArgs = new int[1];
         op.intArgs[0] = stream.readInt();
         break;
      case 10:
         op.shortArgs = new short[1];
         op.shortArgs[0] = stream.readShort();
         op.intArgs = new int[1];
         op.intArgs[0] = stream.readInt();
         break;
      case 13:
         op.shortArgs = new short[1];
         op.shortArgs[0] = stream.readShort();
         op.boolArgs = new boolean[1];
         op.boolArgs[0] = stream.readBoolean();
         break;
      case 14:
         op.shortArgs = new short[3];
         op.shortArgs[0] = stream.readShort();
         op.shortArgs[1] = stream.readShort();
         op.shortArgs[2] = stream.readShort();
         op.byteArgs = new byte[1];
         op.byteArgs[0] = stream.readByte();
      }

      return op;
   }
}
