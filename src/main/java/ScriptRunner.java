/*
 * Interprets the scripted event entries in actionTable one tick at a time: runScript moves pc
 * through the int[][] held in script and runs instructions until one of them ends the tick by
 * waiting, delaying or finishing. Per-unit movement instructions become TaskEntry commands kept in
 * tasks; updateTasks steps them every tick before the script itself, and the end instruction holds
 * until they drain. Camera scrolling set up by opcode 7 also runs each tick, ahead of any delay.
 * Entry states live in the static table itself, so opcodes 1 and 2, reset and writeState all share
 * them. The constructor must run before findEntry or reset, since it builds the lookup and the
 * snapshot of initial states.
 */
import java.io.DataOutputStream;
import java.util.Vector;

public class ScriptRunner {

	// Each entry starts with a header {group, id, state} (state 0 = enabled, 1 = disabled),
	// followed by instructions {opcode, args...}; {0} ends the entry.
	public static int actionTable[][][] = {{{0, 98, 0}, {10, -1}, {5, 1}, {9, 10}, {9, 4}, {3, 4, 10}, {10, -1}, {5, 45}, {6, 5},
            {5, 0}, {9, 12}, {9, 6}, {3, 4, 12}, {10, -1}, {5, 45}, {6, 5}, {5, 2}, {9, 11}, {9, 2}, {3, 0, -1, 19},
            {10, -1}, {5, 45}, {6, 5}, {3, 0, -1, 1}, {23, 70, -10, 1, 2, 0, -1}, {5, 5}, {9, 14}, {9, 5}, {3, 4, 14},
            {6, 40}, {10, -1}, {5, 45}, {6, 5}, {5, 10}, {9, 8}, {3, 4, 8}, {10, -1}, {5, 45}, {6, 5}, {5, 11},
            {3, 0, 0, 1}, {21, 0, -1, 70, -10}, {9, 8}, {3, 4, 8}, {15, 0, 9}, {3, 0, -1, 1}, {10, -1}, {5, 45}, {6, 5},
            {5, 7}, {9, 11}, {9, 2}, {3, 0, -1, 2}, {9, 14}, {9, 5}, {3, 0, -1, 10}, {10, -1}, {5, 45}, {6, 5},
            {3, 0, -1, 1}, {5, 8}, {9, 7}, {3, 4, 7}, {10, -1}, {5, 45}, {6, 5}, {5, -1}, {3, 0, -1, 1}, {3, 0, 0, 1},
            {21, 0, -1, 100, -10}, {5, 9}, {9, 9}, {3, 4, 9}, {10, -1}, {5, 45}, {6, 5}, {5, -1}, {3, 0, -1, 1},
            {21, -1, 0, -70, -10}, {3, 0, 0, 1}, {5, 12}, {9, 14}, {9, 5}, {3, 4, 14}, {10, -1}, {5, -1}, {15, -1, 11},
            {6, 6}, {15, -1, 12}, {6, 8}, {15, -1, 13}, {6, 10}, {15, -1, 15}, {5, 13}, {29, 20}, {6, 30}, {15, -1, 16},
            {3, 0, -1, 1}, {22, 0, 0}, {0}},
            {{0, 99, 0}, {10, -1}, {5, -1}, {3, 0, -1, 1}, {18, -1, 0}, {6, 1}, {4, 4}, {2, 0, 99}, {22, 40, 0},
            {5, -1}, {0}},
            {{1, 99, 0}, {10, -1}, {5, -1}, {3, 0, -1, 1}, {13, -1, 432}, {3, 0, -1, 1}, {18, -1, 0}, {6, 1}, {4, 6},
            {24, 1}, {25, 0}, {5, 16}, {9, 0}, {3, 4, 0}, {10, 0}, {5, 15}, {9, 16}, {3, 7, 1}, {9, -1}, {10, 16},
            {5, 19}, {3, 5, -3, 240, 1632, 24, 24}, {5, 21}, {3, 5, -3, 216, 1776, 24, 24}, {5, 14},
            {3, 5, -3, 528, 1752, 24, 24}, {5, 17}, {3, 0, -5, 1}, {5, 18}, {10, -1}, {9, 16}, {3, 4, 16}, {4, 7},
            {5, 20}, {2, 1, 99}, {0}}, {{1, 97, 0}, {10, -1}, {4, 5}, {5, 14}, {2, 1, 97}, {0}},
            {{1, 96, 0}, {10, -1}, {5, 22}, {2, 1, 96}, {1, 1, 90}, {0}},
            {{1, 95, 0}, {5, 23}, {2, 1, 95}, {1, 1, 90}, {0}}, {{1, 94, 1}, {5, 24}, {2, 1, 94}, {1, 1, 90}, {0}},
            {{1, 93, 1}, {10, -1}, {5, 25}, {2, 1, 93}, {1, 1, 90}, {0}},
            {{1, 92, 1}, {5, 26}, {2, 1, 92}, {1, 1, 90}, {1, 1, 91}, {0}},
            {{1, 91, 0}, {5, 27}, {24, 0}, {2, 1, 91}, {1, 1, 90}, {1, 1, 109}, {0}},
            {{1, 90, 1}, {5, 20}, {2, 1, 90}, {1, 1, 91}, {1, 1, 95}, {1, 1, 100}, {0}},
            {{1, 100, 0}, {5, 33}, {2, 1, 100}, {1, 1, 90}, {0}}, {{1, 101, 1}, {5, 29}, {1, 1, 90}, {1, 1, 91}, {0}},
            {{1, 108, 0}, {1, 1, 90}, {1, 1, 91}, {1, 1, 95}, {1, 1, 100}, {1, 1, 109}, {0}},
            {{1, 109, 0}, {5, 30}, {2, 1, 109}, {1, 1, 90}, {0}},
            {{40, 74, 0}, {10, -1}, {4, 8}, {9, -1}, {10, 17}, {10, 18}, {10, 9}, {6, 200}, {4, 9}, {2, 40, 74},
            {22, 3, 0}, {0}}, {{4, 108, 0}, {10, -1}, {4, 10}, {25, 1}, {2, 4, 108}, {1, 4, 119}, {0}},
            {{4, 109, 1}, {5, 35}, {2, 4, 109}, {1, 4, 119}, {0}},
            {{4, 110, 1}, {10, -1}, {5, 31}, {2, 4, 110}, {1, 4, 119}, {0}},
            {{4, 111, 1}, {5, 32}, {2, 4, 111}, {1, 4, 119}, {0}},
            {{4, 112, 1}, {5, 33}, {2, 4, 112}, {1, 4, 118}, {1, 4, 119}, {0}},
            {{4, 113, 0}, {10, -1}, {5, 34}, {2, 4, 113}, {1, 4, 119}, {0}},
            {{4, 114, 0}, {10, -1}, {11, -1, 168}, {3, 5, -1, 696, 1032, 64, 64}, {3, 0, -1, 1}, {18, -1, 2}, {6, 1},
            {26}, {23, -50, 0, 20, 0, 4, -1}, {9, 7}, {5, 36}, {3, 2, 4}, {18, -1, 0}, {6, 1}, {5, 37}, {3, 4, 7},
            {10, -1}, {3, 0, -1, 1}, {5, 12}, {9, 15}, {3, 4, 15}, {5, -1}, {11, -1, 72}, {3, 0, -1, 1}, {4, 11},
            {18, -1, 2}, {6, 1}, {24, 2}, {5, 38}, {9, 0}, {3, 4, 0}, {10, 0}, {5, 39}, {9, 16}, {3, 7, 1}, {5, -1},
            {10, -1}, {7, -264, -312, -6, -6}, {6, 100}, {8}, {9, -1}, {5, 40}, {10, 16}, {3, 5, -4, 576, 1032, 64, 64},
            {5, -1}, {9, -1}, {2, 4, 114}, {1, 4, 115}, {0}}, {{4, 118, 1}, {2, 4, 118}, {0}},
            {{4, 119, 0}, {5, 21}, {2, 4, 119}, {0}},
            {{4, 115, 1}, {10, -1}, {9, 16}, {5, 39}, {3, 7, 1}, {9, -1}, {10, 16}, {5, 40}, {3, 4, 16}, {2, 4, 115},
            {0}}, {{3, 47, 0}, {10, -1}, {4, 12}, {2, 3, 47}, {5, 14}, {0}},
            {{3, 48, 1}, {5, 41}, {2, 3, 48}, {1, 3, 59}, {0}},
            {{3, 49, 1}, {10, -1}, {5, 42}, {2, 3, 49}, {1, 3, 58}, {1, 3, 59}, {0}},
            {{3, 50, 1}, {5, 43}, {2, 3, 50}, {1, 3, 59}, {0}},
            {{3, 51, 1}, {5, 44}, {2, 3, 51}, {1, 3, 58}, {1, 3, 59}, {0}}, {{3, 58, 1}, {5, 14}, {2, 3, 58}, {0}},
            {{3, 59, 1}, {5, 14}, {2, 3, 59}, {0}},
            {{41, 99, 0}, {10, -1}, {4, 13}, {9, -1}, {10, 17}, {10, 18}, {10, 9}, {6, 280}, {4, 14}, {2, 40, 74},
            {22, 99, 0}, {0}}};

	//lookup from header (group, id) to table entry, and initial entry states
	private static byte indexTable[][] = null;
	/**
	 * Snapshot of each entry's starting state, true when its header state is 0, taken in the
	 * constructor; reset writes it back into actionTable.
	 */
	private static boolean entryEnabled[] = null;

	//refs
	private GameCanvas engine = null;
	/**
	 * Scene reset after every key-clearing instruction and by reset; TaskEntry reaches it through
	 * getController.
	 */
	private GameScene controller = null;

	//script instance
	public int script[][] = null;
	/**
	 * Index of the last instruction run. runScript increments it before reading, so script[0], the
	 * entry header, is never executed and pc 0 means the script has not started. Holding
	 * instructions decrement it so the same row runs again next tick.
	 */
	public int pc = 0;

	//running flags
	private int waitTicks = 0;
	/**
	 * Set by opcode 4; while true and a cutscene is showing, the whole tick is skipped.
	 */
	private boolean inDialogue = false;
	/**
	 * Camera scroll from opcode 7: remainX and remainY hold the offset still to travel, and stepX
	 * and stepY are added each tick.
	 */
	private boolean moving = false;
	private int stepX = 0;
	private int stepY = 0;
	private int remainX = 0;
	private int remainY = 0;
	/**
	 * Counts the ticks a wait instruction has been held before its condition is first tested;
	 * testing starts once it exceeds 1, on the third tick.
	 */
	private int retryCount = 0;
	/**
	 * Public so other code can note a key identifier; checkCondition consumes it, and clearing
	 * keys or leaving a dialogue resets it to -1.
	 */
	public int pendingKey = -1;

	//child processes
	private Vector tasks = new Vector();
	/**
	 * Extra ticks a met key condition keeps the script on the same instruction; opcode 3 with type
	 * 4 sets it to 10.
	 */
	private int waitCounter = 0;
	private int currentInstr[] = null; 

//============================================

	public ScriptRunner(GameCanvas parent) {
		engine = parent;
		controller = engine.gameScene;

		// The static arrays are rebuilt on every construction, and the snapshot is read from the
		// current headers, so it matches the literal table only while no instruction has changed a
		// state yet.
		entryEnabled = new boolean[actionTable.length];
		for (int i = 0; i < entryEnabled.length; i++) {
			entryEnabled[i] = actionTable[i][0][2] == 0;
		}

		// The lookup is indexed [group][id], so groups must be below 70 and ids below 128. The
		// entry index is stored as a byte, which holds indexes up to 127; a pair listed twice
		// keeps the later index, and a pair not in the table reads 0 and resolves to the first
		// entry.
		indexTable = new byte[70][128];
		for (int i = 0; i < actionTable.length; i++) {
			indexTable[actionTable[i][0][0]][actionTable[i][0][1]] = (byte)i;
		}
	}

//============================================

	public final void runScript() {
		if (script == null)
			return;

		// pc 0 marks a fresh start, so all running state is cleared and focusIndex set to -1
		// before the first instruction.
		if (pc == 0) {        
			//init
			waitTicks = 0;
			inDialogue = false;

			moving = false;
			stepX = 0;
			stepY = 0;
			remainX = 0;
			remainY = 0;

			GameState.focusIndex = -1;
			retryCount = 0;
			pendingKey = -1;

			waitCounter = 0;
		} 
		else if (inDialogue) {
			// After a dialog (opcode 4) the whole runner stays paused, tasks and camera included,
			// until cutscene is cleared. Then input is emptied and any key noted in the
			// meantime is dropped.
			if (engine.cutscene != null)
                        return;

			inDialogue = false;
			// Resuming after a dialogue leaves the key map empty, so keys stay off until the
			// script maps them again.
			GameCanvas.keyCodeMap[0] = GameCanvas.newEmptyKeyMap();
			pendingKey = -1;
		}

		// Tasks advance every tick, including during delays and wait holds; only an open dialogue
		// stops them.
		updateTasks();

		//scroll the camera by the remaining offset, one step per tick
		if (moving) {
			// Scrolling runs before the delay check, so a following opcode 6 lets the camera move
			// while the script waits. The step is expected to share the offset's sign: with
			// remainX -264 and stepX -6 the view moves 6 per tick for 44 ticks. moving is cleared
			// only when a last partial step is taken (remaining -4 with step -6 adds -4); an
			// offset that is an exact multiple ends at 0 with moving still set, and both branches
			// then do nothing.
			if (remainX < 0) {
				if (remainX - stepX > 0) {
					GameState.viewX += remainX;
					remainX = 0;
					moving = false;
				} else {
					GameState.viewX += stepX;
					remainX -= stepX;
				}
			} else if (remainX > 0) {
				if (remainX - stepX < 0) {
					GameState.viewX += remainX;
					remainX = 0;
					moving = false;
				} else {
					GameState.viewX += stepX;
					remainX -= stepX;
				}
			}

			// Y runs independently of X: {7, -264, -312, -6, -6} takes 52 ticks for Y, so its X
			// part ends 8 ticks earlier.
			if (remainY < 0) {
				if (remainY - stepY > 0) {
					GameState.viewY += remainY;
					remainY = 0;
					moving = false;
				} else {
					GameState.viewY += stepY;
					remainY -= stepY;
				}
			} else if (remainY > 0) {
				if (remainY - stepY < 0) {
					GameState.viewY += remainY;
					remainY = 0;
					moving = false;
				} else {
					GameState.viewY += stepY;
					remainY -= stepY;
				}
			}
		}

		// A delay of n set by opcode 6 skips the next n ticks; instructions resume on the tick
		// after that.
		if (waitTicks > 0) {
			waitTicks--;
			return;
		}

                 
		// Instructions that break run on within the same tick; those that return end it. Only the
		// end instruction stops the loop, so running past the last row throws
		// ArrayIndexOutOfBoundsException. Opcodes with no case, such as 26, are passed over in the
		// same tick.
		while (true) {
        pc++;
			currentInstr = script[pc];

			switch (currentInstr[0]) {
				case 0:
					// The end instruction is retried each tick until every task has finished.
					if (!tasks.isEmpty()) { //wait for child tasks
						pc--;
						return;
					}
					GameCanvas.keyCodeMap[0] = GameCanvas.buildKeyMap();
					// With pc back at 0, the next runScript call with this script starts over from
					// the first instruction.
					pc = 0;
					GameState.scriptPending = false;
					return;

				case 1:
					    // Enables the entry {group, id} named by elements 1 and 2 by writing 0
					    // into its header state, which changes the shared static table that
					    // writeState saves.
					    int entry[][] = null;                    
                        entry = findEntry(currentInstr[1], currentInstr[2]);
						entry[0][2] = 0;
                    break;

				case 2:
					    // Disables the named entry by writing state 1.
					    int entry2[][] = null;                    
                        entry2 = findEntry(currentInstr[1], currentInstr[2]);
						entry2[0][2] = 1;
                    break;

				case 3:
					{
						// Wait instruction {3, type, args...}: pc stays here until
						// checkCondition(type, args) succeeds. The first two visits only count
						// retryCount, so the condition is first tested on the third tick and then
						// every tick until true. A success ends the tick, and the next instruction
						// runs on the following one.
						int cond = currentInstr[1];
						int args[] = null;

						if (currentInstr.length > 2) {
							args = new int[currentInstr.length - 2];
							for (int i = 0; i < args.length; i++)
								args[i] = currentInstr[i+2];
						}

						// After a met key condition, ticks count waitCounter down from 10 while
						// holding; the tenth tick brings it to 0 and returns without pc--, so the
						// tick after that runs the next instruction.
						if (waitCounter > 0) { 
							waitCounter--;
							if (waitCounter != 0) {
								pc--;
								return;
							}
						} else if (retryCount > 1) {
							if (!checkCondition(cond, args)) {
								pc--;
								return;
							}

							// Only key waits (type 4) get this settling delay; pc-- keeps the
							// instruction current while waitCounter runs down.
							if (currentInstr[1] == 4) {
								waitCounter = 10;
								pc--;
							}
							retryCount = 0;
							return;
						} else {
							retryCount++;
							pc--;
							return;
						}
					}
					return;

				case 4:			                                       
					// Requests a cutscene named by the decimal text of element 1 ({4, 8} gives
					// "8") and ends the tick; runScript then pauses in the inDialogue branch until
					// engine.cutscene is null.
					GameState.cutsceneRequested = true;
					GameState.cutsceneName = currentInstr[1] + "";
					GameCanvas.keyCodeMap[0] = GameCanvas.buildKeyMap();
					inDialogue = true;
					return;

				case 5:                                                     
					GameState.setHelpPage(currentInstr[1]);
					break;

				case 6:                                    
					waitTicks = currentInstr[1]; //delay
					return;

				case 7:                                    
					// Sets up a scroll {7, dx, dy, stepX, stepY} that runs at the top of later
					// ticks; break lets the next instruction, often a delay, run now.
					moving = true;
					stepX = currentInstr[3];
					stepY = currentInstr[4];
					remainX = currentInstr[1];
					remainY = currentInstr[2];
					break;

				case 8:
					GameScene.centerCamera(GameState.cameraTarget);
					break;

				case 9: //set key 
					// Maps key slot n back to its code in the live key map; -1 rebuilds the whole
					// map instead. Slots 0 to 9 use codes 48 to 57, and opcode 10 uses the same
					// slot-to-code pairs.
					switch (currentInstr[1]) {
						case -1:
							GameCanvas.keyCodeMap[0] = GameCanvas.buildKeyMap();
							break;
						case 0:
							GameCanvas.setKeyMapping(48, (byte)0, GameCanvas.keyCodeMap[0]);
							break;
						case 1:
							GameCanvas.setKeyMapping(49, (byte)1, GameCanvas.keyCodeMap[0]);
							break;
						case 2:
							GameCanvas.setKeyMapping(50, (byte)2, GameCanvas.keyCodeMap[0]);
							break;
						case 3:
							GameCanvas.setKeyMapping(51, (byte)3, GameCanvas.keyCodeMap[0]);
							break;
						case 4:
							GameCanvas.setKeyMapping(52, (byte)4, GameCanvas.keyCodeMap[0]);
							break;
						case 5:
							GameCanvas.setKeyMapping(53, (byte)5, GameCanvas.keyCodeMap[0]);
							break;
						case 6:
							GameCanvas.setKeyMapping(54, (byte)6, GameCanvas.keyCodeMap[0]);
							break;
						case 7:
							GameCanvas.setKeyMapping(55, (byte)7, GameCanvas.keyCodeMap[0]);
							break;
						case 8:
							GameCanvas.setKeyMapping(56, (byte)8, GameCanvas.keyCodeMap[0]);
							break;
						case 9:
							GameCanvas.setKeyMapping(57, (byte)9, GameCanvas.keyCodeMap[0]);
							break;
						case 10:
							GameCanvas.setKeyMapping(-3, (byte)10, GameCanvas.keyCodeMap[0]);
							break;
						case 11:
							GameCanvas.setKeyMapping(-1, (byte)11, GameCanvas.keyCodeMap[0]);
							break;
						case 12:
							GameCanvas.setKeyMapping(-4, (byte)12, GameCanvas.keyCodeMap[0]);
							break;
						case 13:
							GameCanvas.setKeyMapping(-2, (byte)13, GameCanvas.keyCodeMap[0]);
							break;
						case 14:
							GameCanvas.setKeyMapping(-5, (byte)14, GameCanvas.keyCodeMap[0]);
							break;
						case 15:
							GameCanvas.setKeyMapping(42, (byte)15, GameCanvas.keyCodeMap[0]);
							break;
						case 16:
							GameCanvas.setKeyMapping(35, (byte)16, GameCanvas.keyCodeMap[0]);
							break;
						case 17:
							GameCanvas.setKeyMapping(-6, (byte)17, GameCanvas.keyCodeMap[0]);
							break;
						case 18:
							GameCanvas.setKeyMapping(-7, (byte)18, GameCanvas.keyCodeMap[0]);
							break;
					}
					break;

				case 10: //clear key
					// Removes a key slot by mapping its code to -1. Every form also drops
					// pendingKey and resets the controller, so a key noted earlier cannot satisfy
					// a later wait.
					switch (currentInstr[1]) {
						case -1: //clear all keys except -7
							GameCanvas.keyCodeMap[0] = GameCanvas.newEmptyKeyMap();
							GameCanvas.setKeyMapping(-7, (byte)18, GameCanvas.keyCodeMap[0]);
							break;
						case 0:
							GameCanvas.setKeyMapping(48, (byte)-1, GameCanvas.keyCodeMap[0]);
							break;
						case 1:
							GameCanvas.setKeyMapping(49, (byte)-1, GameCanvas.keyCodeMap[0]);
							break;
						case 2:
							GameCanvas.setKeyMapping(50, (byte)-1, GameCanvas.keyCodeMap[0]);
							break;
						case 3:
							GameCanvas.setKeyMapping(51, (byte)-1, GameCanvas.keyCodeMap[0]);
							break;
						case 4:
							GameCanvas.setKeyMapping(52, (byte)-1, GameCanvas.keyCodeMap[0]);
							break;
						case 5:
							GameCanvas.setKeyMapping(53, (byte)-1, GameCanvas.keyCodeMap[0]);
							break;
						case 6:
							GameCanvas.setKeyMapping(54, (byte)-1, GameCanvas.keyCodeMap[0]);
							break;
						case 7:
							GameCanvas.setKeyMapping(55, (byte)-1, GameCanvas.keyCodeMap[0]);
							break;
						case 8:
							GameCanvas.setKeyMapping(56, (byte)-1, GameCanvas.keyCodeMap[0]);
							break;
						case 9:
							GameCanvas.setKeyMapping(57, (byte)-1, GameCanvas.keyCodeMap[0]);
							break;
						case 10:
							GameCanvas.setKeyMapping(-3, (byte)-1, GameCanvas.keyCodeMap[0]);
							break;
						case 11:
							GameCanvas.setKeyMapping(-1, (byte)-1, GameCanvas.keyCodeMap[0]);
							break;
						case 12:
							GameCanvas.setKeyMapping(-4, (byte)-1, GameCanvas.keyCodeMap[0]);
							break;
						case 13:
							GameCanvas.setKeyMapping(-2, (byte)-1, GameCanvas.keyCodeMap[0]);
							break;
						case 14:
							GameCanvas.setKeyMapping(-5, (byte)-1, GameCanvas.keyCodeMap[0]);
							break;
						case 15:
							GameCanvas.setKeyMapping(42, (byte)-1, GameCanvas.keyCodeMap[0]);
							break;
						case 16:
							GameCanvas.setKeyMapping(35, (byte)-1, GameCanvas.keyCodeMap[0]);
							break;
						case 17:
							GameCanvas.setKeyMapping(-6, (byte)-1, GameCanvas.keyCodeMap[0]);
							break;
						case 18:
							GameCanvas.setKeyMapping(-7, (byte)-1, GameCanvas.keyCodeMap[0]);
							break;
					}
					pendingKey = -1;
					controller.reset();
					break;

				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 18:
					// These become queued TaskEntry commands for the unit in element 1 and do not
					// block the script; only the end instruction waits for them.
					addTask(currentInstr);
					break;

				case 16:
					{ short sub = GameState.unitSlots[currentInstr[5]][0]; 
						// Reads the slot from element 5 and the behavior from element 6, so the
						// instruction needs at least seven elements.
						GameState.actors[sub].behavior = currentInstr[6];
					}
					break;

				case 17:
					// Slots whose second field is not 1 are skipped with no message.
					if (GameState.unitSlots[currentInstr[1]][1] == 1) {
						short sub = GameState.unitSlots[currentInstr[1]][0];
						GameState.actors[sub].setAction((byte)-1);
					}
					break;

				case 19: //move unit by offset
					if (currentInstr[1] == -1) {
						// Positions are stored scaled by 128 (shift 7), so an offset of 70 adds
						// 8960 to posX. Moving the player recenters the camera; moving another
						// unit does not.
						GameState.character.posX += currentInstr[2] << 7;
						GameState.character.posY += currentInstr[3] << 7;
						GameScene.centerCamera(GameState.cameraTarget);
					} else if (GameState.unitSlots[currentInstr[1]][1] == 1) {
						short sub = GameState.unitSlots[currentInstr[1]][0];
						GameState.actors[sub].posX += currentInstr[2] << 7;
						GameState.actors[sub].posY += currentInstr[3] << 7;
					} else {
						System.out.println("this unit is not exist");
					}
					break;

				case 20: //place unit at position
					if (currentInstr[1] == -1) {
						// Absolute placement uses the same scale of 128; a slot whose flag is not
						// 1 only prints a message.
						GameState.character.posX = currentInstr[2] << 7;
						GameState.character.posY = currentInstr[3] << 7;
						GameScene.centerCamera(GameState.cameraTarget);
					} else if (GameState.unitSlots[currentInstr[1]][1] == 1) {
						short sub = GameState.unitSlots[currentInstr[1]][0];
						GameState.actors[sub].posX = currentInstr[2] << 7;
						GameState.actors[sub].posY = currentInstr[3] << 7;
					} else {
						System.out.println("this unit is not exist");
					}
					break;

				case 21: //place unit relative to another
					{ Actor unit;
						if (currentInstr[2] == -1) {
							unit = GameState.character;
						} else {
							unit = GameState.enemy;
						}
						// Rounds the reference unit down to whole units before adding the offset:
						// player posX 1000 gives 7, so {21, 0, -1, 70, -10} puts the enemy at x
						// 77, posX 9856. Any value other than -1 means GameState.enemy, for both
						// the reference and the moved unit.
						int nearLR = ((unit.posX >> 7) + currentInstr[3]);
						int nearUD = ((unit.posY >> 7) + currentInstr[4]);

						if (currentInstr[1] == -1) {
							GameState.character.posX = nearLR << 7;
							GameState.character.posY = nearUD << 7;
							GameScene.centerCamera(GameState.cameraTarget);
						} else {
							GameState.enemy.posX = nearLR << 7;
							GameState.enemy.posY = nearUD << 7;
						}
					}
					break;

				case 22:
					GameState.levelIndex = (byte)currentInstr[1];
					// break, so the next instruction still runs in this tick after the scene
					// switch.
					engine.setScene(engine.mainScene, (byte)6, (byte)0);
					break;

				case 23:
					// Replaces GameState.enemy with a new actor at the player's whole-unit
					// position plus elements 1 and 2, with behavior from element 6; {23, 70, -10,
					// 1, 2, 0, -1} places it 70 along x and -10 along y.
					GameState.enemy = new GameActor((GameState.character.posX >> 7) + currentInstr[1], (GameState.character.posY >> 7) + currentInstr[2], (short)98, (byte)3);
					GameState.enemy.behavior = currentInstr[6];
					break;

				case 24: //set save point
					// Values other than 0, 1 and 2 change nothing.
					switch (currentInstr[1]) {
						case 0:
							GameState.itemMenu.slotExtra.lists[0].add(new SaveSlot(149));
							GameState.activeSavePoint = 0;
							break;
						case 1:
							GameState.itemMenu.slotExtra.lists[1].add(new SaveSlot(150));
							GameState.activeSavePoint = 1;
							break;
						case 2:
							GameState.itemMenu.slotExtra.lists[2].add(new SaveSlot(151));
							GameState.activeSavePoint = 2;
							break;
					}
					break;

				case 25: //delete save point
					// Clearing list n also drops it as the active save point, which condition type
					// 5 with -2 to -4 checks.
					GameState.itemMenu.slotExtra.lists[currentInstr[1]].clear();
					if (GameState.activeSavePoint == currentInstr[1]) {
						GameState.activeSavePoint = -1;
					}
					break;

				case 27:
					GameState.itemMenu.inventory.addItem(new SaveSlot(currentInstr[1]), currentInstr[2]);
					break;

				case 28:
					{ SaveSlot ls = GameState.itemMenu.inventory.findItem(currentInstr[1]);
						if (ls == null) {
							break;
						}

						// Icon index: level 0 picks icon 1 when visible, else 0; level n picks n +
						// 1, so level 2 uses icon 3.
						int slcImg = 0;
						if (ls.level == 0) {
							if (ls.visible) slcImg = 1;
							else slcImg = 0;
						} else {
							slcImg = ls.level + 1;
						}

						MenuUtil.setItemIcon(GameState.itemMenu.inventory.lists[0], GameState.itemMenu.inventory.lists[0].getEntry(currentInstr[1]), GameState.itemMenu.icons[slcImg], 0);
					}
					break;

				case 29:
					GameState.character.direction = (byte)currentInstr[1];
					GameState.enemy.direction = (byte)currentInstr[1];
					break;
			}
		}
	}

//============================================

	private static int[][] findEntry(int type, int target) {
		// Goes through indexTable, so a pair not in the table returns entry 0 and a group of 70 or
		// more or an id of 128 or more throws ArrayIndexOutOfBoundsException. The returned array
		// is the live table entry.
		return actionTable[indexTable[type][target]];
	}

	/**
	 * Returns whether a wait condition holds this tick. Types outside 0 to 7 are always false,
	 * which holds the script on that instruction forever. pendingKey is cleared on every call, so
	 * a key press counts only if it is noted before the next check.
	 */
	private boolean checkCondition(int type, int args[]) {
		boolean result = false;

		switch (type) {
			case 0: {
				// Projectile check {3, 0, -5, id}: true when any live (state not -1) projectile of
				// kind 42 has targetId id. beat counts non-null slots so the scan stops once
				// projectileCount of them have been seen.
				if (args[0] == -5) {
					byte beat = 0;

					for (int i = 0; i < GameState.projectiles.length; i++) {
						if (GameState.projectiles[i] != null) {
							if (GameState.projectiles[i].state != -1 && GameState.projectiles[i].kind == 42 && GameState.projectiles[i].targetId == args[1])
								result = true;
							beat++;
						}

						if (beat >= GameState.projectileCount)
                                                break;
					}

					pendingKey = -1;
					return result;
				} else {
					Actor target = null;

					// Any first argument other than -1 means GameState.enemy. Action 127 tests the
					// player's airborne flag whatever the target.
					if (args[0] == -1) {
						target = GameState.character;
					} else {
						target = GameState.enemy;
					}

					if (target != null) {
						if (args[1] == 127) {
							if (GameState.character.airborne)
							result = true;
						} else if (target.action == args[1])
						result = true;

					}
				}
			}
			break;

			case 1: {
				Actor target = null;

				// -1 is the player; other values index unitSlots, whose second field must be 1.
				if (args[0] == -1) {
					target = GameState.character;
				} else if (GameState.unitSlots[args[0]][1] == 1) {
					short sub = GameState.unitSlots[args[0]][0];
					target = GameState.actors[sub];
				} else {
					System.out.println("this unit is not exist");
				}

				if (target != null && target.direction == args[1])
				result = true;
			}
			break;

			case 2: {
				if (GameState.unitSlots[args[0]][1] == 0) { //unit gone
					result = true;
				}
			}
			break;

			case 3: {
				if (GameState.visibleActorCount == 0) {
					result = true;
				}
			}
			break;

			case 4: { //key pressed
				int reqId = 0;

				// Slots 10 to 14 also accept a second identifier (10 and 4, 11 and 2, 12 and 6, 13
				// and 8, 14 and 5), so {3, 4, 10} succeeds for pendingKey 10 or 4; a match
				// consumes the key.
				switch (args[0]) {
					case 10:
						reqId = 4;
						break;
					case 11:
						reqId = 2;
						break;
					case 12:
						reqId = 6;
						break;
					case 13:
						reqId = 8;
						break;
					case 14:
						reqId = 5;
						break;
				}

				if (pendingKey == args[0]) {
					result = true;
					pendingKey = -1;
				} else if (reqId != 0 && pendingKey == reqId) {
					result = true;
					pendingKey = -1;
				}
			}
			break;

			case 5: { //unit inside area
				Actor target = null;
				int vid = 0;

				// -2, -3 and -4 name the save point marker only while activeSavePoint is 0, 1 or 2
				// respectively; {3, 5, -3, 240, 1632, 24, 24} passes 240, 1632, 24, 24 to the
				// marker's intersects while save point 1 is active.
				switch (args[0]) {
					case -1:
						target = GameState.character;
						break;
					case -4:
						if (GameState.activeSavePoint == 2) {
							target = GameState.savePointMarker;
						} else {
							System.out.println("this unit is not exist");
							target = null;
						}
						break;
					case -3:
						if (GameState.activeSavePoint == 1) {
							target = GameState.savePointMarker;
						} else {
							System.out.println("this unit is not exist");
							target = null;
						}
						break;
					case -2:
						if (GameState.activeSavePoint == 0) {
							target = GameState.savePointMarker;
						} else {
							System.out.println("this unit is not exist");
							target = null;
						}
						break;
					default:
						if (GameState.unitSlots[args[0]][1] == 1) {
							short sub = GameState.unitSlots[args[0]][0];
							target = GameState.actors[sub];
						} else {
							System.out.println("this unit is not exist");
							target = null;
						}
						break;
				}

				if (target != null && target.intersects(vid, args[1], args[2], args[3], args[4], false))
				result = true;
			}
			break;

			case 6: {
				if (GameState.currentMap == args[0]) {
					result = true;
				}
			}
			break;

			case 7: {
				// argument 1 inverts the test, so {3, 7, 1} waits until cameraTarget.state is no
				// longer 99.
				if (GameState.cameraTarget.state == 99) {
					result = true;
				}

				if (args[0] == 1) {
					result = !result;
				}
			}
			break;
		}

		pendingKey = -1;
		return result;
	}

//============================================

	private static int[] copyArgs(int src[]) {
		// Returns the elements after opcode and unit id as a new array, or null when there are
		// none; tasks get this copy, so commands that rewrite their arguments leave actionTable
		// unchanged.
		int len = src.length - 2;
		int dst[] = null;

		if (len > 0) {
			dst = new int[len];
			for (int i = 0; i < dst.length; i++) {
				dst[i] = src[i + 2];
			}
		}

		return dst;
	}

	private void addTask(int src[]) {
		int tid = src[1];
		int mode = 0;
		int val[] = copyArgs(src);

		// Opcode to command: 11 gives 0 (doWalk), 18 gives 1 (doTurn), 14 gives 2 (doJump), 15
		// gives 3 (doToggle), 13 gives 4 (doFace), 12 gives 5 (doStepTo).
		switch (src[0]) {
			case 11:
				mode = 0;
				break;
			case 12:
				mode = 5;
				break;
			case 13:
				mode = 4;
				break;
			case 14:
				mode = 2;
				break;
			case 15:
				mode = 3;
				break;
			case 18:
				mode = 1;
				break;
		}

		TaskEntry task = null;
		boolean exist = false;


		// One task per unit id: a command for a unit that already has a task is appended to its
		// queue, so one unit's commands run in order while different units run side by side.
		for (int i = 0; i < tasks.size(); i++) {
			task = (TaskEntry)tasks.elementAt(i);
			if (tid == TaskEntry.getUnitId(task)) {
				exist = true;
				break;
			}
		}

		if (!exist) {
			task = new TaskEntry(this, tid);
		}

		task.enqueue(mode, val);

		if (!exist)
		tasks.addElement(task);
	}

	private void updateTasks() {
		TaskEntry task = null;

		for (int i = 0; i < tasks.size(); i++) {
			task = (TaskEntry)tasks.elementAt(i);
			task.execute();

			if (task.isDone()) {
				// Decrementing i keeps the element that slides into slot i from being skipped.
				tasks.removeElementAt(i--);
			}
		}
	}

//============================================

	public final void reset() {
		// Restores every entry's state from the constructor snapshot and ends any running script
		// with pc 0 and scriptPending false.
		for (int i = 0; i < entryEnabled.length; i++) {
			int v = entryEnabled[i] ? 0 : 1;
			actionTable[i][0][2] = v;
		}

		GameCanvas.keyCodeMap[0] = GameCanvas.buildKeyMap();
		pc = 0;
		GameState.scriptPending = false;

		controller.reset();
	}

	public static void writeState(DataOutputStream out) throws Exception {
		// Writes one int per entry in table order, the current header state, so the count equals
		// actionTable.length.
		for (int i = 0; i < actionTable.length; i++) {
			out.writeInt(actionTable[i][0][2]);
		}
	}

//============================================

	public static GameScene getController(ScriptRunner r) {
		// Static accessors through which TaskEntry reaches the runner's scene and canvas.
		return r.controller;
	}

	public static GameCanvas getEngine(ScriptRunner r) {
		return r.engine;
	}

}
