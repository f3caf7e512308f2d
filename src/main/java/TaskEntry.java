/*
 * Runs a queue of movement commands for one unit, one step per call to execute, which
 * ScriptRunner.updateTasks makes every tick. Each handler returns true when its command has
 * finished, and execute then drops the queue head so the next command loads on the following call.
 * The player (id -1) is driven by key presses sent through the canvas, while any other id drives
 * GameState.enemy through approachTarget or jump. Progress fields such as waiting, moving and
 * startPos are shared by all commands and put back by the handler that finishes.
 */
import java.util.Vector;

public class TaskEntry {

	private int unitId; //-1 = player
	private int startPos;
	private boolean waiting;
	private boolean moving;
	private boolean toggled;
	private GameActor unit;
	private Vector commands;
	private Vector arguments;
	private int currentCommand;
	private int currentArgs[];
	private boolean firstRun;
	private final ScriptRunner owner;

//============================================

	public TaskEntry(ScriptRunner parent, int tid) {
		owner = parent;
		unitId = 0;
		startPos = 0;
		waiting = false;
		moving = false;
		toggled = false;
		unit = null;
		commands = new Vector();
		arguments = new Vector();
		currentCommand = 0;
		currentArgs = null;
		firstRun = true;

		unitId = tid;
		if (tid == -1) {
			unit = GameState.character;
		} else {
			unit = GameState.enemy;
		}
	}

	public final void enqueue(int cmd, int args[]) {
		commands.addElement(new Integer(cmd));
		arguments.addElement(args);
	}

	public final boolean isDone() {
		return (commands.isEmpty() == true);
	}

	public final void execute() {
		if (commands.isEmpty()) {
			return;
		}

		// firstRun true means the head command has not started yet; a handler returning false
		// keeps it current for the next call.
		if (firstRun) {
			currentCommand = ((Integer)commands.elementAt(0)).intValue();
			currentArgs = (int[])arguments.elementAt(0);
		}

		firstRun = false;

		switch (currentCommand) {
			case 0:
				firstRun = doWalk();
				break;
			case 1:
				firstRun = doTurn();
				break;
			case 2:
				firstRun = doJump();
				break;
			case 3:
				firstRun = doToggle();
				break;
			case 4:
				firstRun = doFace();
				break;
			case 5:
				firstRun = doStepTo();
				break;
		}

		//command finished: drop it and load the next one on the following call
		if (firstRun){
			commands.removeElementAt(0);
			arguments.removeElementAt(0);
		}
	}

//============================================

	private boolean doWalk() {
		boolean result = false;
		if (waiting) {
			if (unitId != -1)
			unit.approachTarget();
			// Done once the unit has moved at least currentArgs[0] whole units horizontally from
			// its start: {11, -1, 168} needs 168 << 7 = 21504 of posX.
			if (GameState.abs(unit.posX - startPos) >= (currentArgs[0] << 7)) { //walked far enough

				waiting = false;
				ScriptRunner.getController(owner).reset();
				result = true;
			}
		} else {
			// The player walks from a single key press, -3 when direction is 2 and -4 otherwise.
			if (unitId == -1) {
				int keyEvt = 0;
				if (unit.direction == 2) {
					keyEvt = -3;
				} else {
					keyEvt = -4;
				}
				ScriptRunner.getEngine(owner).pressKey(keyEvt, 1);
			}

			startPos = unit.posX;
			waiting = true;
		}

		return result;
	}

	private boolean doToggle() {
		boolean result = false;

		// Takes two calls: the first sets the action, the second reports done.
		if (toggled) {
			result = true;
			toggled = false;
		} else {
			unit.setAction((byte)currentArgs[0]);
			toggled = true;
		}

		return result;
	}

	private boolean doJump() {
		boolean result = false;

		if (moving) { 
			if (unitId != -1) {
				unit.approachTarget();
			}

			if (GameState.abs(unit.posX - startPos) >= (currentArgs[0] << 7)) {
				waiting = false;
				ScriptRunner.getController(owner).reset();
			}

			// Reaching the distance only resets the controller; the jump ends once the unit has
			// left action 19 and is no longer airborne.
			if (unit.action != 19 && unit.airborne == false) { //landed
				waiting = false;
				moving = false;
				ScriptRunner.getController(owner).reset();
				result = true;
			}
		} else {
			if (unitId == -1) {
				unit.setAction((byte)19);
				if (currentArgs[0] > 0) {
					int keyEvt = 0;
					if (unit.direction == 2) {
						keyEvt = -3;
					} else {
						keyEvt = -4;
					}
					ScriptRunner.getEngine(owner).pressKey(keyEvt, 1);
				}
			} else {
				unit.jump();
			}

			moving = true;
			if (currentArgs[0] > 0) {
				startPos = unit.posX;
				waiting = true;
			}
		}

		return result;
	}

	private boolean doTurn() {
		boolean result = false;

		unit.direction = (byte)currentArgs[0];
		unit.setDirection(unit.direction);

		result = true;

		return result;
	}

	private boolean doFace() {
		boolean result = false;

		if (waiting) {
			if (unitId != -1) {
				unit.approachTarget();
			}

			if (GameState.abs(unit.posX - startPos) >= (currentArgs[0] << 7)) {
				waiting = false;
				ScriptRunner.getController(owner).reset();
				result = true;
			}
		} else {
			startPos = unit.posX;
			waiting = true;

			//turn towards the target column and keep the distance to walk
			int dir = 0;
			// Turns the absolute target column into a distance: posX 12800 with target 40 sets
			// direction 2 and stores 60, which the waiting branch then measures.
			if (unit.posX > (currentArgs[0] << 7)) {
				dir = 2;
				currentArgs[0] = (unit.posX - (currentArgs[0] << 7)) >> 7;
			} else {
				dir = 0;
				currentArgs[0] = ((currentArgs[0] << 7) - unit.posX) >> 7;
			}

			unit.direction = (byte)dir;
			unit.setDirection(unit.direction);

			if (unitId == -1) {
				int keyEvt = 0;
				if (unit.direction == 2) {
					keyEvt = -3;
				} else {
					keyEvt = -4;
				}
				ScriptRunner.getEngine(owner).pressKey(keyEvt, 1);
			}
		}

		return result;
	}

	private boolean doStepTo() {
		boolean result = false;

		if (waiting) {
			if (unitId != -1)
			unit.approachTarget();
			if (GameState.abs(unit.posX - startPos) >= (currentArgs[0] << 7)) {
				waiting = false;
				ScriptRunner.getController(owner).reset();
				result = true;
			}
		} else {
			startPos = unit.posX;
			waiting = true;

                                Actor target = null;
			if (currentArgs[0] == -1) {
				target = GameState.character;
			} else {
				short sub = GameState.unitSlots[currentArgs[0]][0];
				target = GameState.actors[sub];
			}

			// Target x is the reference unit's whole-unit x plus currentArgs[1]; -1 is the player,
			// other values index unitSlots.
			int targetX = ((target.posX >> 7) + currentArgs[1]);               
			int dir = 0;
			if (unit.posX > (targetX << 7)) {
				dir = 2;
				currentArgs[0] = (unit.posX - (targetX << 7)) >> 7;
			} else {
				dir = 0;
				currentArgs[0] = ((targetX << 7) - unit.posX) >> 7;
			}

			unit.direction = (byte)dir;
			unit.setDirection(unit.direction);


			if (unitId == -1) {
				int keyEvt = 0;
				if (unit.direction == 2) {
					keyEvt = -3;
				} else {
					keyEvt = -4;
				}
				ScriptRunner.getEngine(owner).pressKey(keyEvt, 1);
			}
		}

		return result;
	}

//============================================

	public static int getUnitId(TaskEntry t) {
		return t.unitId;
	}

}
