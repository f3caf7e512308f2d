/**
 * Drives computer-controlled fighters against the one target held in GameState.character.
 * chooseBehavior makes a single randomRange(1, 100) roll and may replace lo.mode, mainly from the
 * target's action and levelIndex. It then turns that mode into an action, an approachTarget call
 * or a retreat, depending on lo's own action. isPaused acts as a latch that keeps a rolled mode
 * across calls until some branch releases it. Reach comes from comparing the distance to the
 * target with the six thresholds in each of statTable's first two rows, and timing comes from tick
 * compared with fixed hit ticks or with getFrameCount(). applyStateLogic advances the chosen
 * action frame by frame, spawning hits through GameState and checking most steps with
 * canMoveHorizontally, while spinCount and mapCenterX are static and shared by every actor.
 */
public class EnemyBehavior {

    // HOW ENEMY DECISIONS WORK:
    //
    // 1. chooseBehavior() picks a 'mode' for the enemy from what the target is
    //    doing, the difficulty and the distance to the target, then starts the
    //    matching action.
    //
    // 2. applyStateLogic() runs the current action every frame. Movement states
    //    go through updateActor(); attack states spawn their hits at set
    //    animation ticks and step forward with moveRandomFacing().

    // Spin counter for the repeating spin attack
    public static int[] spinCount;

    // Half the map's pixel width; which side of it an actor is on picks the retreat direction
    public static int mapCenterX = 0;

    /**
     * Per-frame step for the actions that applyStateLogic hands over (4 to 8 and 21). It branches
     * first on isIdle and then on action. Most paths call finish() so the current action keeps
     * running, and setAction is the only way this method changes the action.
     */
    private static void updateActor(GameActor lo) {
        if (lo.isIdle) {
            switch (lo.action) {
                case 1:
                    // With a negative bonus, action 1 calls finish(); otherwise this call does
                    // nothing for action 1.
                    if (lo.bonus < 0) {
                        lo.finish();
                        return;
                    }
                    break;
                case 13: {
                    // Fly back and forth between the screen edges
                    boolean toRight = false;
                    // Both edges are toFixed positions: 36 at the left and mapWidth − 12 at the
                    // right. moveToward snaps posX exactly onto its target, which is what lets the
                    // equality tests below detect that an edge was reached.
                    int leftEdge = GameState.toFixed(36);
                    int rightEdge = GameState.toFixed(GameState.mapWidth - 12);
                    // By default the actor heads for the edge on its own side of the target: the
                    // right edge when its posX is greater than the character's, otherwise the left
                    // edge.
                    if (lo.posX > GameState.character.posX) {
                        toRight = true;
                    }
                    // Touching an edge loads age with 35 or −35, and the next two checks count it
                    // toward 0 by one per frame. The actor is therefore committed to 35 frames
                    // toward the opposite edge, wherever the target is.
                    if (lo.posX == leftEdge) {
                        toRight = true;
                        lo.age = 35;
                    }
                    if (lo.posX == rightEdge) {
                        toRight = false;
                        lo.age = -35;
                    }
                    if (lo.age > 0) {
                        toRight = true;
                        lo.age--;
                    }
                    if (lo.age < 0) {
                        toRight = false;
                        lo.age++;
                    }
                    // Direction 2 is the facing in which moveRandomFacing steps toward lower x, so
                    // heading right first turns away from it, and heading left turns away from
                    // direction 0. setDirection then receives the new direction.
                    if (toRight) {
                        if (lo.direction == 2) {
                            lo.turnAround();
                            lo.setDirection(lo.direction);
                        }
                        // Passing the current posY gives dy 0, so moveToward snaps posY onto
                        // itself and the move is purely horizontal.
                        moveToward(rightEdge, lo.posY, lo);
                    } else {
                        if (lo.direction == 0) {
                            lo.turnAround();
                            lo.setDirection(lo.direction);
                        }
                        moveToward(leftEdge, lo.posY, lo);
                    }
                    lo.finish();
                    return;
                }
                // For an idle actor, every action other than 1 and 13 slides off stepSize, waits
                // while the timer runs, then clears stepSize. It then drops to action 1, or to the
                // back-and-forth action 13 for kinds 23 and 19.
                default:
                    decelerate(lo);
                    // Kind 30 also drifts toward the character's y by toFixed(1) per frame, but
                    // only while its posY is smaller than the character's.
                    if (lo.kind == 30 && lo.posY < GameState.character.posY) {
                        lo.posY += GameState.toFixed(1);
                    }
                    if (lo.isTimerRunning()) {
                        lo.finish();
                        return;
                    }
                    if (lo.stepSize != 0) {
                        lo.stepSize = 0;
                    }
                    if (lo.kind != 23 && lo.kind != 19) {
                        lo.setAction((byte) 1);
                        return;
                    }
                    lo.setAction((byte) 13);
                    return;
            }
        } else {
            switch (lo.action) {
                case 1:
                    if (lo.bonus < 0) {
                        lo.finish();
                        return;
                    }
                    break;
                // Each frame calls finish(), counts phase down by one and slides by
                // GameState.toFixed(23 − attackPower) in the sign of stepSize. A blocked slide is
                // skipped for that frame. At phase 0 it goes to action 8 if airborne, otherwise
                // action 5.
                case 4: {
                    lo.finish();
                    if (lo.phase <= 0) {
                        if (lo.airborne) {
                            lo.setAction((byte) 8);
                            return;
                        }
                        lo.setAction((byte) 5);
                        return;
                    }
                    lo.phase--;
                    // Example: attackPower 5 gives toFixed(18) per frame. A stepSize of 0 takes
                    // the positive branch below, so the slide goes toward higher x.
                    int xd = GameState.toFixed(23 - lo.attackPower);
                    if (lo.stepSize < 0) {
                        if (lo.canMoveHorizontally(-xd)) {
                            lo.posX -= xd;
                            return;
                        }
                        break;
                    }
                    if (lo.canMoveHorizontally(xd)) {
                        lo.posX += xd;
                    }
                    break;
                }
                case 5:
                    decelerate(lo);
                    // Kind 96 skips the tile test. Apart from decelerate, action 5 does nothing
                    // for it and is never ended here.
                    if (lo.kind != 96) {
                        // Tiles below the actor: centre, left edge and right edge
                        int bottomRow = ((lo.posY >> 7) + lo.halfHeight + 23) / 24;
                        // The three columns are the centre and the two side edges at halfWidth.
                        // Example: posX >> 7 of 50 with halfWidth 10 gives columns 2, 1 and 2.
                        int centerCol = (lo.posX >> 7) / 24;
                        int leftCol = ((lo.posX >> 7) - lo.halfWidth) / 24;
                        int rightCol = ((lo.posX >> 7) + lo.halfWidth) / 24;

                        // The state ends only when none of the checked tiles is 35. The centre is
                        // always checked, the right column only for direction 2 and the left
                        // column only for direction 0. While any checked tile is 35, the actor
                        // keeps stepping along its facing and stays in action 5.
                        if (GameState.tileMap[bottomRow][centerCol] != 35
                                && (lo.direction != 2 || GameState.tileMap[bottomRow][rightCol] != 35)
                                && (lo.direction != 0 || GameState.tileMap[bottomRow][leftCol] != 35)) {
                            // This matches action 21: hold while isTimerRunning, then zero
                            // stepSize and specialType before returning to action 1.
                            if (lo.isTimerRunning()) {
                                lo.finish();
                                return;
                            }
                            if (lo.stepSize != 0) {
                                lo.stepSize = 0;
                            }
                            if (lo.specialType != 0) {
                                lo.specialType = 0;
                            }
                            lo.setAction((byte) 1);
                            return;
                        }
                        moveRandomFacing(GameState.toFixed(12) >> 7, lo);
                        lo.finish();
                        return;
                    }
                    break;
                // Action 6 only slides off stepSize and keeps running; nothing in this method ends
                // it.
                case 6:
                    decelerate(lo);
                    lo.finish();
                    return;
                case 7:
                    // Once the round has ended, a fighter at health 0 stays down: the frame is
                    // held at 2 and comboStep stops advancing.
                    if (GameState.roundEnded && lo.health == 0) {
                        lo.setFrame(2, 2);
                        return;
                    }
                    // Timeline with subState 20 as an example: comboStep 0 to 7 slides and shows
                    // frames 0 to 1, 8 to 20 holds frame 2, and from 21 on the actor waits for
                    // isAnimationDone before returning to action 1. A subState below 8 skips the
                    // hold entirely.
                    if (lo.comboStep < 8) {
                        decelerate(lo);
                        lo.setFrame(0, 1);
                    } else if (lo.comboStep > lo.subState) {
                        if (lo.isAnimationDone()) {
                            // stepSize is cleared both before and after setAction, so it is zero
                            // afterwards whatever setAction does.
                            if (lo.stepSize != 0) {
                                lo.stepSize = 0;
                            }
                            if (lo.specialType != 0) {
                                lo.specialType = 0;
                            }
                            lo.setAction((byte) 1);
                            lo.comboStep = 0;
                            if (lo.stepSize != 0) {
                                lo.stepSize = 0;
                            }
                        }
                    } else {
                        lo.setFrame(2, 2);
                    }
                    // The increment runs after the reset, so a finished sequence leaves comboStep
                    // at 1, not 0.
                    lo.comboStep++;
                    return;
                // Action 8 is entered from action 4 when the actor is airborne. It slides, holds
                // while the timer runs, then moves to action 3.
                case 8:
                    decelerate(lo);
                    if (lo.isTimerRunning()) {
                        lo.finish();
                        return;
                    }
                    lo.setAction((byte) 3);
                    return;
                // applyStateLogic enters action 21 from action 14 after setting timerLimit to 12.
                // Here it holds while isTimerRunning, then clears stepSize and specialType and
                // returns to action 1.
                case 21:
                    if (lo.isTimerRunning()) {
                        lo.finish();
                        return;
                    }
                    if (lo.stepSize != 0) {
                        lo.stepSize = 0;
                    }
                    if (lo.specialType != 0) {
                        lo.specialType = 0;
                    }
                    lo.setAction((byte) 1);
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Scans down the tile column holding x, starting at the row holding y, for the first tile code
     * above 0x1f. It returns that row's top edge as 24 × row − viewY, plus a getTileOffset term
     * for codes 0x21 and 0x22. Example: y >> 7 of 50 starts the scan at row 2; if row 4 is the
     * first match with code 0x20 and viewY is 30, the result is 96 − 30 = 66. If no row matches,
     * the result is 0.
     */
    public static int findGroundY (int x, int y, GameActor lo) {
        int mapY = 0;
        int retVal = 0;
        int hDir = (x >> 7) / 24;
        mapY = (y >> 7) / 24;
        // The scan includes the starting row and stops at mapRows − 1. A y whose row is already at
        // or past mapRows skips the loop and returns 0.
        for (int i = mapY; i < GameState.mapRows; i++) {
            if (GameState.tileMap[i][hDir] > 0x1f) {
                // Sloped tiles add the actor's offset into the tile
                if (GameState.tileMap[i][hDir] == 0x22) {
                    retVal =  ((24 * i) - GameState.viewY)
                        + lo.getTileOffset(1);
                } else if (GameState.tileMap[i][hDir] == 0x21) {
                    retVal =  ((24 * i) - GameState.viewY)
                        + lo.getTileOffset(0);
                } else {
                    retVal =  (24 * i) - GameState.viewY;
                }
                break;
            }
        }
        return retVal;
    }

    /**
     * Returns false for actions 5 to 13, 15, 16 and 21, and true for every other value.
     * faceEachOther uses it so that an actor in one of those actions keeps its facing.
     */
    private static boolean isInterruptible (GameActor lo) {
        boolean interruptible = true;
        switch (lo.action) {
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
            case 21:
                return false;
            default:
                break;
        }
        return interruptible;
    }

    /**
     * turnAround is called on each actor whose direction does not match: the one with greater x
     * should have direction 2, the other 0. Equal x counts as lo being on the left. Does nothing
     * if either is null.
     */
    public static void faceEachOther (GameActor lo, GameActor opponent) {
        if (lo == null || opponent == null) {
            return;
        }
        if (lo.posX > opponent.posX) {
            // Each turn also requires isInterruptible. An actor in actions 5 to 13, 15, 16 or 21
            // keeps a mismatched facing until it leaves that action, and the two actors are
            // checked independently.
            if(lo.direction != 2 && isInterruptible(lo)) {
                lo.turnAround();
            }
            if(opponent.direction != 0 && isInterruptible(opponent)) {
                opponent.turnAround();
            }
        } else {
            if(lo.direction != 0 && isInterruptible(lo)) {
                lo.turnAround();
            }
            if(opponent.direction != 2 && isInterruptible(opponent)) {
                opponent.turnAround();
            }
        }
    }

    // Whether the attack animation is still within its active window
    private static boolean inAttackWindow (GameActor lo) {
        boolean isReady = false;
        // range starts at 100, so actions outside 9 to 13, and ownerTypes outside 0 to 5, count as
        // in the window up to tick 100. For action 10, such an ownerType counts only from tick 100
        // on.
        int range = 100;

        // For actions 9, 11, 12 and 13 the window covers ticks up to range; action 10 is the
        // exception and is ready from range on. Example: action 11 with ownerType 1 is ready on
        // ticks up to 8, and action 10 with ownerType 5 from tick 3.
        switch (lo.action) {
            case 9:
                // For action 9 the limits, 6 for ownerType 1 and 2 for the others listed, are the
                // ticks on which applyStateLogic spawns the action 9 hit.
                switch (lo.ownerType) {
                    case 0:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        range = 2;
                        break;
                    case 1:
                        range = 6;
                        break;
                    default: break;
                }
                break;
            case 10:
                switch (lo.ownerType) {
                    case 0:
                        range = 2;
                        break;
                    case 1:
                        range = 6;
                        break;
                    case 2:
                        range = 2;
                        break;
                    case 3:
                        range = 2;
                        break;
                    case 4:
                        range = 2;
                        break;
                    case 5:
                        range = 3;
                        break;
                    default: break;
                }
                break;
            case 11:
                switch (lo.ownerType) {
                    case 0:
                    case 2:
                    case 4:
                    case 5:
                        range = 2;
                        break;
                    case 1:
                        range = 8;
                        break;
                    case 3:
                        range = 4;
                        break;
                    default: break;
                }
                break;
            case 12:
                switch (lo.ownerType) {
                    case 0:
                        range = 6;
                        break;
                    case 1:
                        range = 8;
                        break;
                    case 2:
                    case 3:
                    case 5:
                        range = 4;
                        break;
                    case 4:
                        range = 10;
                        break;
                    default: break;
                }
                break;
            case 13:
                switch (lo.ownerType) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                        range = 6;
                        break;
                    case 4:
                        range = 11;
                        break;
                    default: break;
                }
                break;
            default: break;
        }
        if (lo.action == 10) {
            isReady = lo.tick >= range ? true : false;
        } else {
            isReady = lo.tick <= range ? true : false;
        }

        return isReady;
    }

    /**
     * Runs two passes over a single roll. The first may change lo.mode from
     * GameState.character.action, and the second turns lo.mode into an action, movement or latch
     * change from lo.action. The same roll is reused in the second pass for the chain chances of
     * actions 9, 11 and 12.
     */
    public static void chooseBehavior(GameActor lo) {

        // Each array holds six flags, one per threshold in statTable rows 0 and 1. In the second
        // pass, index 0 gates action 9 and mode 5, index 1 with rangeY[1] gates action 10, index 2
        // action 15 and index 3 action 16. Index 5 gates action 19, evade and the retreats.
        boolean[] rangeX = checkHorizontalDistances(lo);
        boolean[] rangeY = checkVerticalDistances(lo);
        int rand = GameState.randomRange(1, 100);
        int threshold = 0;

        // Pick a mode from what the target is doing
        switch (GameState.character.action) {
            case 0:
            case 1:
                switch (GameState.levelIndex) {
                    case 0:
                        // For target actions 0 and 1, a new mode is rolled only while the latch is
                        // open. isPaused is set even when a moveRange check leaves the mode
                        // unchanged, so the previous mode stays in force until the latch is
                        // released.
                        if (!lo.isPaused) {
                            // Bands at levelIndex 0: 71 to 100 gives mode 0 and 61 to 70 mode 3.
                            // 41 to 60 gives mode 1 if moveRange reaches 100, 31 to 40 gives mode
                            // 2 (mode 0 for ownerType 5) if it reaches 200, and 30 or below gives
                            // mode 12.
                            if (rand > 70) {
                                lo.mode = 0;
                            } else if (rand > 60) {
                                lo.mode = 3;
                            } else if (rand > 40) {
                                if (lo.moveRange >= 100) {
                                    lo.mode = 1;
                                }
                            } else if (rand > 30) {
                                if (lo.moveRange >= 200) {
                                    if (lo.ownerType == 5) {
                                        lo.mode = 0;
                                    } else {
                                        lo.mode = 2;
                                    }
                                }
                            } else {
                                lo.mode = 12;
                            }
                            lo.isPaused = true;
                        }
                        break;
                    case 1:
                        // Bands at levelIndex 1: 81 to 100 gives mode 0, 71 to 80 mode 3, 51 to 70
                        // mode 1 (mode 0 if moveRange is short) and 41 to 50 mode 2. 21 to 40
                        // gives mode 11 and 20 or below mode 12.
                        if (!lo.isPaused) {
                            if (rand > 80) {
                                lo.mode = 0;
                            } else if (rand > 70) {
                                lo.mode = 3;
                            } else if (rand > 50) {
                                if (lo.moveRange >= 100) {
                                    lo.mode = 1;
                                } else {
                                    lo.mode = 0;
                                }
                            } else if (rand > 40) {
                                if (lo.moveRange >= 200) {
                                    if (lo.ownerType == 5) {
                                        lo.mode = 0;
                                    } else {
                                        lo.mode = 2;
                                    }
                                }
                            } else if (rand > 20) {
                                lo.mode = 11;
                            } else {
                                lo.mode = 12;
                            }
                            lo.isPaused = true;
                        }
                        break;
                    case 2:
                        // Bands at levelIndex 2: 81 to 100 gives mode 0, 61 to 80 mode 3, 51 to 60
                        // mode 1 and 41 to 50 mode 2. Ten-point bands follow for modes 4, 5 and
                        // 11, and 10 or below gives mode 12.
                        if (!lo.isPaused) {
                            if (rand > 80) {
                                lo.mode = 0;
                            } else if (rand > 60) {
                                lo.mode = 3;
                            } else if (rand > 50) {
                                if (lo.moveRange >= 100) {
                                    lo.mode = 1;
                                }
                            } else if (rand > 40) {
                                if (lo.moveRange >= 200) {
                                    if (lo.ownerType == 5) {
                                        lo.mode = 0;
                                    } else {
                                        lo.mode = 2;
                                    }
                                }
                            } else if (rand > 30) {
                                lo.mode = 4;
                            } else if (rand > 20) {
                                lo.mode = 5;
                            } else if (rand > 10) {
                                lo.mode = 11;
                            } else {
                                lo.mode = 12;
                            }
                            lo.isPaused = true;
                        }
                        break;
                    case 3:
                        // Bands at levelIndex 3: 81 to 100 gives mode 0, 61 to 80 mode 3, 41 to 60
                        // mode 1 or 0 and 31 to 40 mode 2. 26 to 30 gives mode 4, 16 to 25 mode 5,
                        // 6 to 15 mode 11 and 5 or below mode 12.
                        if (!lo.isPaused) {
                            if (rand > 80) {
                                lo.mode = 0;
                            } else if (rand > 60) {
                                lo.mode = 3;
                            } else if (rand > 40) {
                                if (lo.moveRange >= 100) {
                                    lo.mode = 1;
                                } else {
                                    lo.mode = 0;
                                }
                            } else if (rand > 30) {
                                if (lo.moveRange >= 200) {
                                    if (lo.ownerType == 5) {
                                        lo.mode = 0;
                                    } else {
                                        lo.mode = 2;
                                    }
                                }
                            } else if (rand > 25) {
                                lo.mode = 4;
                            } else if (rand > 15) {
                                lo.mode = 5;
                            } else if (rand > 5) {
                                lo.mode = 11;
                            } else {
                                lo.mode = 12;
                            }
                            lo.isPaused = true;
                        }
                        break;
                    case 4:
                        // Bands at levelIndex 4: 81 to 100 gives mode 0, 61 to 80 mode 3, 56 to 60
                        // mode 1, 51 to 55 mode 2, 41 to 50 mode 4, 21 to 40 mode 5 and 20 or
                        // below mode 11. This level never picks mode 12 here.
                        if (!lo.isPaused) {
                            if (rand > 80) {
                                lo.mode = 0;
                            } else if (rand > 60) {
                                lo.mode = 3;
                            } else if (rand > 55) {
                                if (lo.moveRange >= 100) {
                                    lo.mode = 1;
                                }
                            } else if (rand > 50) {
                                if (lo.moveRange >= 200) {
                                    if (lo.ownerType == 5) {
                                        lo.mode = 0;
                                    } else {
                                        lo.mode = 2;
                                    }
                                }
                            } else if (rand > 40) {
                                lo.mode = 4;
                            } else if (rand > 20) {
                                lo.mode = 5;
                            } else {
                                lo.mode = 11;
                            }
                            lo.isPaused = true;
                        }
                        break;
                    // Any other levelIndex leaves both the mode and the latch as they are.
                    default:
                        break;
                }
                break;
            case 5:
                // When the target is in action 5, an ownerType 2 with moveRange of at least 300
                // takes mode 1 even while the latch is set. Every other actor gets mode 0, and
                // only while the latch is open.
                if (lo.ownerType == 2 && lo.moveRange >= 300) {
                    lo.mode = 1;
                    lo.isPaused = true;
                    break;
                }
                if (!lo.isPaused) {
                    lo.mode = 0;
                    lo.isPaused = true;
                }
                break;
            case 7:
                // Same shape as action 5: ownerType 1 with moveRange of at least 300 takes mode 1
                // regardless of the latch. Otherwise mode 8 is picked, but only while the latch is
                // open.
                if (lo.ownerType == 1 && lo.moveRange >= 300) {
                    lo.mode = 1;
                    lo.isPaused = true;
                    break;
                }
                if (!lo.isPaused) {
                    lo.mode = 8;
                    lo.isPaused = true;
                }
                break;
            case 8:
                if (!lo.isPaused) {
                    lo.mode = 0;
                    lo.isPaused = true;
                }
                break;
            case 9:
                // Mode 12 is never overwritten here. The thresholds are 200 at levelIndex 0 and 1,
                // which lies above the requested 1 to 100 range, then 40, 20 and 0 for levels 2 to
                // 4; other levels keep 0. Mode 6 also needs rangeX[0] and the target inside its
                // attack window, and isPaused is left untouched.
                if (lo.mode != 12) {
                    switch (GameState.levelIndex) {
                        case 0:
                            threshold = 200;
                            break;
                        case 1:
                            threshold = 200;
                            break;
                        case 2:
                            threshold = 40;
                            break;
                        case 3:
                            threshold = 20;
                            break;
                        case 4:
                            threshold = 0;
                            break;
                        default:
                            break;
                    }
                    if (rand > threshold && rangeX[0] && inAttackWindow(GameState.character)) {
                        lo.mode = 6;
                    }
                }
                break;
            case 10:
                // Uses the same thresholds as action 9, but the reach test uses index 1 on both
                // axes, the same pair that gates this actor's own action 10.
                if (lo.mode != 12) {
                    switch (GameState.levelIndex) {
                        case 0:
                            threshold = 200;
                            break;
                        case 1:
                            threshold = 200;
                            break;
                        case 2:
                            threshold = 40;
                            break;
                        case 3:
                            threshold = 20;
                            break;
                        case 4:
                            threshold = 0;
                            break;
                        default:
                            break;
                    }
                    if (rand > threshold && rangeX[1] && rangeY[1] && inAttackWindow(GameState.character)) {
                        lo.mode = 6;
                    }
                }
                break;
            case 11:
            case 12:
            case 13:
                // From difficulty 2 up, in close range the only outcome is mode 6 during the
                // target's attack window, with no fallback. Otherwise rand above 40 gives mode
                // 3, 31 to 40 mode 5, and 30 or below depends on ownerType. None of these picks
                // looks at isPaused.
                if (GameState.levelIndex > 1 && lo.mode != 12) {
                    if (rangeX[0]) {
                        if (inAttackWindow(GameState.character)) {
                            lo.mode = 6;
                        }
                        break;
                    }
                    if (rand > 40) {
                        lo.mode = 3;
                        break;
                    }
                    if (rand > 30) {
                        lo.mode = 5;
                        break;
                    }
                    // In the lowest band, ownerTypes 0, 2, 3 and 4 need moveRange of 200 for mode
                    // 2, and ownerType 1 needs 100 for mode 1. Short of that, the mode stays as it
                    // was.
                    switch (lo.ownerType) {
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                            if (lo.moveRange >= 200) {
                                lo.mode = 2;
                            }
                            break;
                        case 1:
                            if (lo.moveRange >= 100) {
                                lo.mode = 1;
                            }
                            break;
                        case 5:
                            lo.mode = 3;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 14:
                // Lower levelIndex needs a higher roll: at levelIndex 1 rand must be 61 or more,
                // and at levelIndex 4 any roll above 0 gives mode 5 unless mode 12 is set.
                switch (GameState.levelIndex) {
                    case 0:
                        threshold = 80;
                        break;
                    case 1:
                        threshold = 60;
                        break;
                    case 2:
                        threshold = 40;
                        break;
                    case 3:
                        threshold = 20;
                        break;
                    case 4:
                        threshold = 0;
                        break;
                    default:
                        break;
                }
                if (rand > threshold && lo.mode != 12) {
                    lo.mode = 5;
                }
                break;
            case 15:
                // Below levelIndex 2, target actions 15 and 16 leave the mode alone.
                if (GameState.levelIndex > 1) {
                    lo.mode = 9;
                }
                break;
            case 16:
                if (GameState.levelIndex > 1) {
                    // The choice depends on the target's ownerType, not this actor's: 0 and 4 give
                    // mode 9, 1 gives mode 10 and 2 gives mode 3. 3 gives mode 2 when this actor's
                    // moveRange reaches 200 and mode 3 otherwise, and 5 gives mode 0.
                    switch (GameState.character.ownerType) {
                        case 0:
                        case 4:
                            lo.mode = 9;
                            break;
                        case 1:
                            lo.mode = 10;
                            break;
                        case 2:
                            lo.mode = 3;
                            break;
                        case 3:
                            if (lo.moveRange >= 200) {
                                lo.mode = 2;
                                break;
                            }
                            lo.mode = 3;
                            break;
                        case 5:
                            lo.mode = 0;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 21:
                switch (GameState.levelIndex) {
                    case 0:
                        threshold = 80;
                        break;
                    case 1:
                        threshold = 60;
                        break;
                    case 2:
                        threshold = 40;
                        break;
                    case 3:
                        threshold = 20;
                        break;
                    case 4:
                        threshold = 0;
                        break;
                    default:
                        break;
                }
                // Uses the same thresholds as target action 14, but sets mode 0 only while the
                // latch is open, and then closes it.
                if (rand > threshold && !lo.isPaused) {
                    lo.mode = 0;
                    lo.isPaused = true;
                }
                break;
            default:
                break;
        }

        // Act on the chosen mode from the current action
        switch (lo.action) {
            case 0:
                switch (lo.mode) {
                    // Modes 0, 3, 4 and 5 share one pattern. Inside their reach flag they act:
                    // action 9, action 19, or a stop in action 1 with the latch released. Outside
                    // it they call approachTarget.
                    case 0:
                        if (rangeX[0]) {
                            lo.setAction((byte) 9);
                            return;
                        }
                        lo.approachTarget();
                        return;
                    case 1:
                        if (rangeX[2]) {
                            // In horizontal reach but not vertical, mode 1 returns without acting
                            // and keeps the latch, so the next call tries again. Out of horizontal
                            // reach, the actor approaches.
                            if (rangeY[2]) {
                                // spendEnergy(100) gates action 15 and spendEnergy(200) gates action
                                // 16. A failed roll clears isPaused, so the next call picks a
                                // fresh mode.
                                if (GameState.spendEnergy(100, lo)) {
                                    lo.setAction((byte) 15);
                                    return;
                                }
                                lo.isPaused = false;
                                // break drops to the setAction(1) after this switch, so a failed
                                // spend also stops the actor in action 1.
                                break;
                            }
                            return;
                        }
                        lo.approachTarget();
                        return;
                    case 2:
                        if (rangeX[3]) {
                            if (rangeY[3]) {
                                if (GameState.spendEnergy(200, lo)) {
                                    lo.setAction((byte) 16);
                                    return;
                                }
                                lo.isPaused = false;
                                break;
                            }
                            return;
                        }
                        lo.approachTarget();
                        return;
                    case 3:
                    case 4:
                        if (rangeX[5]) {
                            lo.setAction((byte) 19);
                            return;
                        }
                        lo.approachTarget();
                        return;
                    case 5:
                        if (rangeX[0]) {
                            lo.setAction((byte) 1);
                            lo.isPaused = false;
                            return;
                        }
                        lo.approachTarget();
                        return;
                    case 6:
                        lo.setAction((byte) 14);
                        return;
                    case 7:
                        lo.setAction((byte) 19);
                        return;
                    // Mode 8 evades only while the target is still in action 7 and within
                    // rangeX[5]. Farther away it stops in action 1 but keeps the latch; once the
                    // target leaves action 7, the latch is released.
                    case 8:
                        if (GameState.character.action == 7) {
                            if (rangeX[5]) {
                                lo.evade();
                                return;
                            }
                            lo.setAction((byte) 1);
                            return;
                        }
                        lo.setAction((byte) 1);
                        lo.isPaused = false;
                        return;
                    case 9:
                        lo.setAction((byte) 19);
                        return;
                    case 10:
                        // Mode 10 uses retreatFromRight when posX >> 7 is beyond mapCenterX and
                        // retreatFromLeft otherwise. Out of rangeX[5], it stops in action 1 and
                        // releases the latch.
                        if (rangeX[5]) {
                            if ((lo.posX >> 7) > mapCenterX) {
                                lo.retreatFromRight();
                                return;
                            }
                            lo.retreatFromLeft();
                            return;
                        }
                        lo.setAction((byte) 1);
                        lo.isPaused = false;
                        return;
                    case 11:
                        lo.setAction((byte) 1);
                        return;
                    // Mode 12 falls to the setAction(1) below with the latch kept; a mode not
                    // listed returns with nothing done.
                    case 12:
                        break;
                    default:
                        return;
                }
                lo.setAction((byte) 1);
                return;
            case 1:
                // Action 1 mirrors action 0, but switches to action 0 wherever action 0 would call
                // approachTarget. Every path here returns, so the latch release after the outer
                // switch is never reached from action 1.
                switch (lo.mode) {
                    case 0:
                        if (rangeX[0]) {
                            lo.setAction((byte) 9);
                            return;
                        }
                        lo.setAction((byte) 0);
                        return;
                    case 1:
                        if (rangeX[2]) {
                            if (rangeY[2]) {
                                if (GameState.spendEnergy(100, lo)) {
                                    lo.setAction((byte) 15);
                                    return;
                                }
                                lo.isPaused = false;
                                // Unlike action 0, a failed spend here keeps the actor in action 1
                                // and only releases the latch.
                                return;
                            }
                            break;
                        }
                        lo.setAction((byte) 0);
                        return;
                    case 2:
                        if (rangeX[3]) {
                            if (rangeY[3]) {
                                if (GameState.spendEnergy(200, lo)) {
                                    lo.setAction((byte) 16);
                                    return;
                                }
                                lo.isPaused = false;
                                return;
                            }
                            break;
                        }
                        lo.setAction((byte) 0);
                        return;
                    case 3:
                    case 4:
                        if (rangeX[5]) {
                            lo.setAction((byte) 19);
                            return;
                        }
                        lo.setAction((byte) 0);
                        return;
                    // In reach, mode 5 only releases the latch and leaves the actor standing.
                    case 5:
                        if (rangeX[0]) {
                            lo.isPaused = false;
                            return;
                        }
                        lo.setAction((byte) 0);
                        return;
                    case 6:
                        lo.setAction((byte) 14);
                        return;
                    case 7:
                        lo.setAction((byte) 19);
                        return;
                    case 8:
                        if (GameState.character.action == 7) {
                            if (rangeX[5]) {
                                lo.setAction((byte) 0);
                                return;
                            }
                            break;
                        }
                        lo.isPaused = false;
                        return;
                    case 9:
                        lo.setAction((byte) 19);
                        return;
                    case 10:
                        if (rangeX[5]) {
                            lo.setAction((byte) 0);
                            return;
                        }
                        lo.isPaused = false;
                        return;
                    case 11:
                        // Modes 11 and 12 wait in action 1, raising age by one per call and
                        // releasing the latch once age exceeds 22 or 40; neither branch resets
                        // age. Counting from age 0, mode 11 releases on the 23rd call.
                        lo.age++;
                        if (lo.age > 22) {
                            lo.isPaused = false;
                            return;
                        }
                        break;
                    case 12:
                        lo.age++;
                        if (lo.age > 40) {
                            lo.isPaused = false;
                        }
                        break;
                    default:
                        break;
                }
                return;
            // Every branch of action 2 returns, so control never falls into action 3 below. A new
            // path added here needs its own return.
            case 2:
                switch (lo.mode) {
                    case 4:
                    case 5:
                        if (!rangeX[0]) {
                            lo.approachTarget();
                            return;
                        }
                        return;
                    case 7:
                        lo.setAction((byte) 10);
                        lo.isPaused = false;
                        return;
                    case 9:
                        // Mode 9 keeps retreating only while the target is still in action 15 or
                        // 16. When the target has left those actions, or is out of rangeX[5], the
                        // latch is released instead.
                        if (GameState.character.action != 15 && GameState.character.action != 16) {
                            lo.isPaused = false;
                            return;
                        }
                        if (rangeX[5]) {
                            if ((lo.posX >> 7) > mapCenterX) {
                                lo.retreatFromRight();
                                return;
                            }
                            lo.retreatFromLeft();
                            return;
                        }
                        lo.isPaused = false;
                        return;
                    // Modes 12, 13 and 14 leave the actor as it is.
                    case 12:
                        return;
                    case 13:
                        return;
                    case 14:
                        return;
                    default:
                        // The default branch can approach and attack in the same call. Action 10
                        // needs reach index 1 on both axes, plus an airborne target or ownerType
                        // 1.
                        if (!rangeX[0]) {
                            lo.approachTarget();
                        }
                        if (rangeX[1] && rangeY[1] && (GameState.character.airborne || lo.ownerType == 1)) {
                            lo.setAction((byte) 10);
                            return;
                        }
                        return;
                }
            case 3:
                // Same as action 2, except that mode 9 skips the target-action check and the
                // default needs only the reach flags for action 10. All branches return here too.
                switch (lo.mode) {
                    case 4:
                    case 5:
                        if (!rangeX[0]) {
                            lo.approachTarget();
                            return;
                        }
                        return;
                    case 7:
                        lo.setAction((byte) 10);
                        lo.isPaused = false;
                        return;
                    case 9:
                        if (rangeX[5]) {
                            if ((lo.posX >> 7) > mapCenterX) {
                                lo.retreatFromRight();
                                return;
                            }
                            lo.retreatFromLeft();
                            return;
                        }
                        lo.isPaused = false;
                        return;
                    case 12:
                        return;
                    case 13:
                        return;
                    case 14:
                        return;
                    default:
                        if (!rangeX[0]) {
                            lo.approachTarget();
                        }
                        if (rangeX[1] && rangeY[1]) {
                            lo.setAction((byte) 10);
                            return;
                        }
                        return;
                }
            case 7:
                // From difficulty 2 up and after tick 2, a target attack that is both in reach and
                // inside its attack window switches this actor to action 14. The latch is
                // released either way.
                if (GameState.levelIndex > 1 && lo.tick > 2) {
                    switch (GameState.character.action) {
                        case 9:
                        case 11:
                        case 12:
                        case 13:
                            if (rangeX[0] && inAttackWindow(GameState.character)) {
                                lo.setAction((byte) 14);
                            }
                            break;
                        case 10:
                            if (rangeX[1] && rangeY[1] && inAttackWindow(GameState.character)) {
                                lo.setAction((byte) 14);
                            }
                            break;
                        default:
                            break;
                    }
                }
                lo.isPaused = false;
                return;
            case 9:
                // The latch is released on every call in action 9. From levelIndex 2, the chain to
                // action 11 fires on any call at or past frameCount − 6 while the target is in
                // action 5; lower levels get one chance at exactly that tick. Example: frameCount
                // 14 gives tick 8, and at levelIndex 0 the roll must be 81 or more.
                lo.isPaused = false;
                if (GameState.levelIndex > 1) {
                    if (GameState.character.action == 5 && lo.tick >= lo.getFrameCount() - 6) {
                        lo.setAction((byte) 11);
                        return;
                    }
                    return;
                }
                if (GameState.character.action == 5 && lo.tick == lo.getFrameCount() - 6) {
                    int chance;
                    if (GameState.levelIndex == 0) {
                        chance = 80;
                    } else {
                        chance = 60;
                    }
                    if (rand > chance) {
                        lo.setAction((byte) 11);
                        return;
                    }
                }
                return;
            case 10:
                // Keeps closing the horizontal gap during action 10 and releases the latch on
                // every call.
                if (!rangeX[0]) {
                    lo.approachTarget();
                }
                lo.isPaused = false;
                return;
            case 11:
                // From levelIndex 2, an ownerType 2 with moveRange of 300 leaves only through
                // action 15, and only when spendEnergy(100) succeeds from frameCount − 10 on. Any
                // other actor chains to action 12 from that tick. Lower levels roll once, at
                // exactly frameCount − 10, against 80 or 60.
                lo.isPaused = false;
                if (GameState.levelIndex > 1) {
                    if (lo.moveRange >= 300 && lo.ownerType == 2) {
                        if (lo.tick >= lo.getFrameCount() - 10 && GameState.spendEnergy(100, lo)) {
                            lo.setAction((byte) 15);
                            return;
                        }
                        return;
                    }
                    if (lo.tick >= lo.getFrameCount() - 10) {
                        lo.setAction((byte) 12);
                        return;
                    }
                    return;
                }
                if (lo.tick == lo.getFrameCount() - 10) {
                    int chance;
                    if (GameState.levelIndex == 0) {
                        chance = 80;
                    } else {
                        chance = 60;
                    }
                    if (rand > chance) {
                        lo.setAction((byte) 12);
                        return;
                    }
                }
                return;
            case 12: {
                lo.isPaused = false;
                // margin sets the chain tick: frameCount − 13, or frameCount − 9 for ownerType 4.
                // With frameCount 20 that is tick 7 or tick 11.
                int margin = 13;
                if (lo.ownerType == 4) {
                    margin = 9;
                }
                if (GameState.levelIndex > 1) {
                    if (lo.tick >= lo.getFrameCount() - margin) {
                        // ownerTypes 4 and 3 with moveRange of 300 try action 15 instead of 13.
                        // When spendEnergy fails they stay in action 12 without chaining; every
                        // other case goes to action 13.
                        if (lo.ownerType == 4) {
                            if (lo.moveRange >= 300) {
                                if (GameState.spendEnergy(100, lo)) {
                                    lo.setAction((byte) 15);
                                    return;
                                }
                                return;
                            }
                            lo.setAction((byte) 13);
                            return;
                        }
                        if (lo.ownerType == 3) {
                            if (lo.moveRange >= 300) {
                                if (GameState.spendEnergy(100, lo)) {
                                    lo.setAction((byte) 15);
                                    return;
                                }
                                return;
                            }
                            lo.setAction((byte) 13);
                            return;
                        }
                        lo.setAction((byte) 13);
                        return;
                    }
                    return;
                }
                // Lower levels roll once, at the exact tick, against 50 at levelIndex 0 or 30
                // otherwise.
                if (lo.tick == lo.getFrameCount() - margin) {
                    int chance;
                    if (GameState.levelIndex == 0) {
                        chance = 50;
                    } else {
                        chance = 30;
                    }
                    if (rand > chance) {
                        lo.setAction((byte) 13);
                        return;
                    }
                }
                return;
            }
            case 13:
                lo.isPaused = false;
                if (GameState.levelIndex > 1) {
                    // By operator precedence this reads (target not in 6, 5 or 8) || tick <
                    // frameCount − 15. A follow-up therefore needs the target in one of those
                    // actions and tick at or past frameCount − 15.
                    if (GameState.character.action != 6 && GameState.character.action != 5 && GameState.character.action != 8
                            || lo.tick < lo.getFrameCount() - 15) {
                        return;
                    }
                    // ownerType 0 also needs tick to be exactly 10. The others go at once, trying
                    // action 15 or 16 through spendEnergy where listed and otherwise taking action
                    // 19.
                    switch (lo.ownerType) {
                        case 0:
                            if (lo.tick == 10) {
                                if (GameState.spendEnergy(100, lo)) {
                                    lo.setAction((byte) 15);
                                    return;
                                }
                                lo.setAction((byte) 19);
                                return;
                            }
                            break;
                        case 1:
                            lo.setAction((byte) 19);
                            return;
                        case 2:
                            lo.setAction((byte) 19);
                            return;
                        case 3:
                            if (GameState.spendEnergy(200, lo)) {
                                lo.setAction((byte) 16);
                                return;
                            }
                            lo.setAction((byte) 19);
                            return;
                        case 4:
                            if (GameState.spendEnergy(200, lo)) {
                                lo.setAction((byte) 16);
                                return;
                            }
                            lo.setAction((byte) 19);
                            return;
                        case 5:
                            if (GameState.spendEnergy(100, lo)) {
                                lo.setAction((byte) 15);
                                return;
                            }
                            lo.setAction((byte) 19);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // Below levelIndex 2 no energy is spent: action 19 follows from frameCount − 15
                // on, whatever the target is doing.
                if (lo.tick >= lo.getFrameCount() - 15) {
                    lo.setAction((byte) 19);
                    return;
                }
                return;
            case 14:
                lo.isPaused = false;
                return;
            case 15:
                lo.isPaused = false;
                // The latch is released first, and ownerTypes 2 to 5 may set it again with mode 2
                // chosen, so the next call acts on mode 2 without rolling. This applies only from
                // levelIndex 2 while the target is in action 5, 6 or 8.
                if (GameState.levelIndex > 1 && (GameState.character.action == 6 || GameState.character.action == 5
                        || GameState.character.action == 8)) {
                    switch (lo.ownerType) {
                        case 0:
                            // ownerType 0 chains to action 16 after tick 12 whenever
                            // spendEnergy(200) succeeds, checking again on each call. ownerType 1,
                            // after tick 10, goes to action 16, or to action 19 if the spend
                            // fails.
                            if (lo.tick > 12 && GameState.spendEnergy(200, lo)) {
                                lo.setAction((byte) 16);
                                return;
                            }
                            break;
                        case 1:
                            if (lo.tick > 10) {
                                if (GameState.spendEnergy(200, lo)) {
                                    lo.setAction((byte) 16);
                                    return;
                                }
                                lo.setAction((byte) 19);
                                return;
                            }
                            break;
                        case 2:
                            if (lo.moveRange >= 200) {
                                lo.mode = 2;
                                lo.isPaused = true;
                                return;
                            }
                            break;
                        case 3:
                            if (rangeX[0] && lo.moveRange >= 200) {
                                lo.mode = 2;
                                lo.isPaused = true;
                                return;
                            }
                            break;
                        case 4:
                            if (lo.moveRange >= 200) {
                                lo.mode = 2;
                                lo.isPaused = true;
                                return;
                            }
                            break;
                        case 5:
                            // ownerType 5 also needs health at or below half of maxHealth;
                            // maxHealth 150 gives a limit of 75.
                            if (lo.moveRange >= 200 && lo.health <= lo.maxHealth >> 1) {
                                lo.mode = 2;
                                lo.isPaused = true;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                return;
            // Action 16 is the only case that reaches the latch release after this switch.
            case 16:
                break;
            case 20:
                lo.isPaused = false;
                return;
            case 21:
                lo.isPaused = false;
                return;
            // Any action not listed, such as 4 to 6, 8 and 17 to 19, returns with the latch
            // untouched.
            default:
                return;
        }
        lo.isPaused = false;
    }

    /**
     * Advances lo by one frame of its current action. Hit ticks are compared with tick as it
     * stands, and most attack actions return to action 1 once isAnimationDone reports true.
     * Nothing follows the outer switch, so break, break states and return all end the call the
     * same way.
     */
    public static void applyStateLogic(GameActor lo) {
        int hitTick = 0;
        states: switch (lo.action) {
            case 0:
                // Kind 99 gets no frame selection in action 0. Otherwise the first frame range of
                // frameData[ownerType] (entries 0 and 1) is used when facingLeft equals direction
                // == 2. When they differ, the second range (entries 2 and 3) is used, and tick is
                // raised to that range's start if it lies below it.
                if (lo.kind != 99) {
                    if (lo.direction == 2) {
                        if (lo.facingLeft) {
                            lo.setFrame(lo.frameData[lo.ownerType][0], lo.frameData[lo.ownerType][1]);
                            return;
                        }
                        lo.setFrame(lo.frameData[lo.ownerType][2], lo.frameData[lo.ownerType][3]);
                        if (lo.tick < lo.frameData[lo.ownerType][2]) {
                            lo.tick = lo.frameData[lo.ownerType][2];
                            return;
                        }
                        break;
                    }
                    if (!lo.facingLeft) {
                        lo.setFrame(lo.frameData[lo.ownerType][0], lo.frameData[lo.ownerType][1]);
                        return;
                    }
                    lo.setFrame(lo.frameData[lo.ownerType][2], lo.frameData[lo.ownerType][3]);
                    if (lo.tick < lo.frameData[lo.ownerType][2]) {
                        lo.tick = lo.frameData[lo.ownerType][2];
                        return;
                    }
                }
                break;
            case 1:
                // In action 1, ownerType 3 calls charge(5) in place of finish().
                if (lo.ownerType == 3) {
                    lo.charge(5);
                    return;
                }
                lo.finish();
                return;
            case 2:
                lo.finish();
                return;
            case 3:
                lo.finish();
                return;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 21:
                // updateActor checks isIdle first, so an idle actor in these actions follows its
                // idle branch instead.
                updateActor(lo);
                break;
            case 9:
                // The type 1 hit spawns on tick 2, or tick 6 for ownerType 1, the same ticks at
                // which inAttackWindow ends action 9's window. ownerTypes 1 and 5 also step 12
                // along their facing on that tick.
                switch (lo.ownerType) {
                    case 0:
                    case 2:
                    case 4:
                        if (lo.tick == 2) {
                            spawnAttack((byte) 1, lo, true);
                        }
                        break;
                    case 1:
                        if (lo.tick == 6) {
                            moveRandomFacing(12, lo);
                            spawnAttack((byte) 1, lo, true);
                        }
                        break;
                    case 3:
                        if (lo.tick == 2) {
                            spawnAttack((byte) 1, lo, true);
                        }
                        break;
                    case 5:
                        if (lo.tick == 2) {
                            moveRandomFacing(12, lo);
                            spawnAttack((byte) 1, lo, true);
                        }
                        break;
                    default:
                        break;
                }
                if (lo.isAnimationDone()) {
                    lo.setAction((byte) 1);
                    return;
                }
                break;
            case 10:
                switch (lo.ownerType) {
                    // hitTick matches the limits inAttackWindow uses for action 10 (6 for ownerType 1,
                    // 3 for ownerType 5, otherwise 2). A defender therefore treats the attack as
                    // in range from the tick the hit spawns. An ownerType outside 0 to 5 leaves
                    // hitTick 0.
                    case 0:
                        hitTick = 2;
                        break;
                    case 1:
                        hitTick = 6;
                        break;
                    case 2:
                        hitTick = 2;
                        break;
                    case 3:
                        hitTick = 2;
                        break;
                    case 4:
                        hitTick = 2;
                        break;
                    case 5:
                        hitTick = 3;
                        break;
                    default:
                        break;
                }
                if (lo.tick == hitTick) {
                    spawnAttack((byte) 6, lo, true);
                }
                if (lo.isAnimationDone()) {
                    if (lo.velY < 0) {
                        lo.setAction((byte) 2);
                        return;
                    }
                    lo.setAction((byte) 3);
                    return;
                }
                break;
            case 11:
                // ownerTypes 0, 2 and 4 step 8 and hit on tick 2. ownerType 1 steps 5 on ticks 4
                // to 8 and 8 more on tick 8 with its hit, 33 in all. ownerType 3 steps 6 on each
                // tick below 8 and hits on tick 4. ownerType 5 steps 12 and hits on tick 3.
                switch (lo.ownerType) {
                    case 0:
                    case 2:
                    case 4:
                        if (lo.tick == 2) {
                            moveRandomFacing(8, lo);
                            spawnAttack((byte) 2, lo, true);
                        }
                        break;
                    case 1:
                        if (lo.tick > 3 && lo.tick < 9) {
                            moveRandomFacing(5, lo);
                        }
                        if (lo.tick == 8) {
                            moveRandomFacing(8, lo);
                            spawnAttack((byte) 2, lo, true);
                        }
                        break;
                    case 3:
                        if (lo.tick < 8) {
                            moveRandomFacing(6, lo);
                        }
                        if (lo.tick == 4) {
                            spawnAttack((byte) 2, lo, true);
                        }
                        break;
                    case 5:
                        if (lo.tick == 3) {
                            moveRandomFacing(12, lo);
                            spawnAttack((byte) 2, lo, true);
                        }
                        break;
                    default:
                        break;
                }
                if (lo.isAnimationDone()) {
                    lo.setAction((byte) 1);
                    return;
                }
                break;
            case 12:
                switch (lo.ownerType) {
                    case 0:
                        if (lo.tick == 6) {
                            moveRandomFacing(12, lo);
                            spawnAttack((byte) 3, lo, true);
                        }
                        break;
                    case 1:
                        // ownerType 1 steps back 3 on each tick below 8 (24 over ticks 0 to 7),
                        // since a negative step moves against the facing. It then steps 12 forward
                        // and hits on tick 8.
                        if (lo.tick < 8) {
                            moveRandomFacing(-3, lo);
                        }
                        if (lo.tick == 8) {
                            moveRandomFacing(12, lo);
                            spawnAttack((byte) 3, lo, true);
                        }
                        break;
                    case 2:
                        // ownerTypes 2 and 3 keep stepping 5 or 8 on ticks below 7, while their
                        // hit spawns on tick 4.
                        if (lo.tick < 7) {
                            moveRandomFacing(5, lo);
                        }
                        if (lo.tick == 4) {
                            spawnAttack((byte) 3, lo, true);
                        }
                        break;
                    case 3:
                        if (lo.tick < 7) {
                            moveRandomFacing(8, lo);
                        }
                        if (lo.tick == 4) {
                            spawnAttack((byte) 3, lo, true);
                        }
                        break;
                    case 4:
                        // ownerType 4 hits three times, on ticks 6, 8 and 10, the last tick
                        // inAttackWindow counts for action 12.
                        if (lo.tick == 6) {
                            spawnAttack((byte) 3, lo, true);
                        }
                        if (lo.tick == 8) {
                            spawnAttack((byte) 3, lo, true);
                        }
                        if (lo.tick == 10) {
                            spawnAttack((byte) 3, lo, true);
                        }
                        break;
                    case 5:
                        if (lo.tick == 4) {
                            spawnAttack((byte) 3, lo, true);
                        }
                        break;
                    default:
                        break;
                }
                if (lo.isAnimationDone()) {
                    lo.setAction((byte) 1);
                    return;
                }
                break;
            case 13:
                // ownerTypes 0 to 3 and 5 hit once, on tick 6, which is the inAttackWindow limit
                // for action 13. ownerType 5 also steps 5 on ticks 3 to 9.
                switch (lo.ownerType) {
                    case 0:
                        if (lo.tick == 6) {
                            spawnAttack((byte) 5, lo, true);
                        }
                        break;
                    case 1:
                        if (lo.tick == 6) {
                            spawnAttack((byte) 5, lo, true);
                        }
                        break;
                    case 2:
                        if (lo.tick == 6) {
                            spawnAttack((byte) 5, lo, true);
                        }
                        break;
                    case 3:
                        if (lo.tick == 6) {
                            spawnAttack((byte) 5, lo, true);
                        }
                        break;
                    case 4:
                        // ownerType 4 spawns on each of ticks 6 to 11, inside the inAttackWindow limit
                        // of 11 for action 13.
                        if (lo.tick > 5 && lo.tick < 12) {
                            spawnAttack((byte) 5, lo, true);
                        }
                        break;
                    case 5:
                        if (lo.tick > 2 && lo.tick < 10) {
                            moveRandomFacing(5, lo);
                        }
                        if (lo.tick == 6) {
                            spawnAttack((byte) 5, lo, true);
                        }
                        break;
                    default:
                        break;
                }
                if (lo.isAnimationDone()) {
                    lo.setAction((byte) 1);
                    return;
                }
                break;
            case 14:
                // Counting from age 0, action 14 holds until the 21st call, then passes to action
                // 21 with timerLimit 12 and age reset. If age is still negative after the
                // increment, the state ends at once in action 1.
                lo.age++;
                if (lo.age > 20) {
                    lo.age = 0;
                    lo.timerLimit = 12;
                    lo.setAction((byte) 21);
                    return;
                }
                if (lo.age < 0) {
                    lo.age = 0;
                    lo.setAction((byte) 1);
                    return;
                }
                break;
            case 15:
                switch (lo.ownerType) {
                    case 0:
                        // The type 7 hit spawns on ticks 6 to 9, while the step 33 − 2 × tick
                        // shrinks from 21 at tick 6 to 11 at tick 11. Below tick 10, frames 6 to 9
                        // repeat and age counts up; once age passes 15, tick jumps to 10 to leave
                        // the loop. isAnimationDone is checked only from tick 10 on.
                        if (lo.tick > 5 && lo.tick < 10) {
                            spawnAttack((byte) 7, lo, true);
                        }
                        if (lo.tick > 5 && lo.tick < 12) {
                            moveRandomFacing(33 - (lo.tick << 1), lo);
                        }
                        if (lo.tick < 10) {
                            lo.age++;
                            lo.setFrame(6, 9);
                            if (lo.age > 15) {
                                lo.tick = 10;
                                break states;
                            }
                            break;
                        }
                        if (lo.isAnimationDone()) {
                            lo.setAction((byte) 1);
                            break states;
                        }
                        break;
                    case 1:
                        if (lo.tick > 5 && lo.tick < 10) {
                            spawnAttack((byte) 11, lo, true);
                        }
                        if (lo.tick > 5 && lo.tick < 12) {
                            // The step 40 − 2 × tick gives 28, 26 and 24 on ticks 6 to 8, which
                            // moveRandomFacing clamps to 23, then 22, 20 and 18 on ticks 9 to 11.
                            // This loop ends once age passes 10.
                            moveRandomFacing(40 - (lo.tick << 1), lo);
                        }
                        if (lo.tick < 10) {
                            lo.age++;
                            lo.setFrame(6, 9);
                            if (lo.age > 10) {
                                lo.tick = 10;
                                break states;
                            }
                            break;
                        }
                        if (lo.isAnimationDone()) {
                            lo.setAction((byte) 1);
                            break states;
                        }
                        break;
                    case 2:
                        if (lo.tick > 5 && lo.tick < 10) {
                            spawnAttack((byte) 48, lo, true);
                        }
                        if (lo.isAnimationDone()) {
                            lo.setAction((byte) 1);
                            break states;
                        }
                        break;
                    case 3:
                        // ownerType 3 spawns type 53 on every tick from 6 to 15.
                        if (lo.tick > 5 && lo.tick < 16) {
                            spawnAttack((byte) 53, lo, true);
                        }
                        if (lo.isAnimationDone()) {
                            lo.setAction((byte) 1);
                        }
                        break;
                    case 4:
                        if (lo.tick == 3) {
                            // Passing asEffect false makes spawnAttack launch a projectile from
                            // the attack point instead of a bounds-based effect.
                            spawnAttack((byte) 9, lo, false);
                        }
                        if (lo.isAnimationDone()) {
                            lo.setAction((byte) 1);
                            break states;
                        }
                        break;
                    case 5:
                        if (lo.tick > 2 && lo.tick < 7) {
                            spawnAttack((byte) 51, lo, true);
                        }
                        if (lo.isAnimationDone()) {
                            lo.setAction((byte) 1);
                            break states;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 16:
                switch (lo.ownerType) {
                    case 0:
                        // spinCount is static and recreated on tick 0, so every actor in this
                        // state shares one count. Each pass loops frames 8 to 11 until counter
                        // passes 14. The first two passes end with turnAround, the call
                        // faceEachOther makes when a direction does not match. The third sets tick
                        // to 12.
                        if (lo.tick == 0) {
                            spinCount = new int[]{0};
                        }
                        // The type 8 hit and a step of 15 run on ticks 6 to 11. A slowing step of
                        // 18 − tick follows on ticks 13 to 16 (5, 4, 3, 2), with no movement on
                        // tick 12.
                        if (lo.tick > 5 && lo.tick < 12) {
                            spawnAttack((byte) 8, lo, true);
                        }
                        if (lo.tick > 5 && lo.tick < 12) {
                            moveRandomFacing(15, lo);
                        }
                        if (lo.tick > 12 && lo.tick < 17) {
                            moveRandomFacing(18 - lo.tick, lo);
                        }
                        if (lo.tick < 12) {
                            if (lo.tick > 5) {
                                // age counts only on ticks above 5 and is reset to 0 at the end of
                                // each pass, so a pass lasts until 15 counted calls have gone by.
                                lo.age++;
                            }
                            lo.setFrame(8, 11);
                            if (lo.age > 14) {
                                lo.age = 0;
                                spinCount[0]++;
                                if (spinCount[0] > 2) {
                                    lo.tick = 12;
                                    break states;
                                }
                                lo.turnAround();
                                break states;
                            }
                            break;
                        }
                        if (lo.isAnimationDone()) {
                            lo.setAction((byte) 1);
                            break states;
                        }
                        break;
                    case 1:
                        // On tick 6 the actor gets velY of −toFixed(50) and is marked airborne.
                        // Type 12 hits spawn on ticks 7 to 10, and a type 6 hit on tick 19.
                        if (lo.tick == 6) {
                            lo.velY = -GameState.toFixed(50);
                            lo.airborne = true;
                        }
                        if (lo.tick == 19) {
                            spawnAttack((byte) 6, lo, true);
                        }
                        if (lo.tick > 6 && lo.tick < 11) {
                            spawnAttack((byte) 12, lo, true);
                        }
                        if (lo.tick > 5 && lo.tick < 13) {
                            moveRandomFacing(15, lo);
                        }
                        // From tick 13 to 18 the step 3 − tick runs from −10 to −15, moving
                        // against the facing.
                        if (lo.tick > 12 && lo.tick < 19) {
                            moveRandomFacing(3 - lo.tick, lo);
                        }
                        if (lo.tick < 11) {
                            lo.age++;
                            lo.setFrame(7, 10);
                            // Leaving the loop sets lockState to 13, and decelerate moves nothing
                            // while lockState is nonzero. This spin ends in action 3 rather than
                            // action 1.
                            if (lo.age > 13) {
                                lo.lockState = 13;
                                lo.tick = 11;
                                break states;
                            }
                            break;
                        }
                        if (lo.isAnimationDone()) {
                            lo.setAction((byte) 3);
                            break states;
                        }
                        break;
                    case 2:
                        // Type 49 spawns on ticks 5 to 12 and type 50 on ticks 14 and 15; tick 13
                        // spawns nothing.
                        if (lo.tick > 4 && lo.tick < 13) {
                            spawnAttack((byte) 49, lo, true);
                        }
                        if (lo.tick > 13 && lo.tick < 16) {
                            spawnAttack((byte) 50, lo, true);
                        }
                        if (lo.isAnimationDone()) {
                            lo.setAction((byte) 1);
                            break states;
                        }
                        break;
                    case 3:
                        if (lo.tick == 7) {
                            // A single type 54 projectile leaves the attack point on tick 7 at
                            // speed toFixed(5), with angle 0 mirrored to 180 for direction 2.
                            int[] point = lo.getAttackPoint(0, true, true);
                            int speed = GameState.toFixed(5);
                            int angle = mirrorAngle(lo.direction, 0);
                            GameState.spawnProjectile(point[0], point[1], (byte) 54, speed, angle, lo.direction, 0, lo);
                        }
                        if (lo.isAnimationDone()) {
                            lo.setAction((byte) 1);
                        }
                        break;
                    case 4:
                        // Scatter a projectile every fifth frame
                        if (lo.age % 5 == 0) {
                            int[] point = lo.getAttackPoint(0, true, true);
                            int angle = mirrorAngle(lo.direction, 0);
                            // x is jittered by toFixed of a randomRange(-100, 100) roll, and speed
                            // is 0. Starting from age 0, spawns fall on ages 0, 5 and so on up to
                            // 100, 21 in all, before age passes 100 and the state returns to
                            // action 1.
                            point[0] += GameState.toFixed(GameState.randomRange(-100, 100));
                            GameState.spawnProjectile(point[0], point[1], (byte) 10, 0, angle, lo.direction, 0, lo);
                        }
                        lo.age++;
                        lo.finish();
                        if (lo.age > 100) {
                            lo.setAction((byte) 1);
                            break states;
                        }
                        break;
                    case 5:
                        lo.age++;
                        lo.charge(10);
                        // Regain a tenth of max health every 20 frames
                        if (lo.age % 20 == 19) {
                            lo.health += lo.maxHealth / 10;
                            if (lo.health > lo.maxHealth) {
                                lo.health = lo.maxHealth;
                            }
                        }
                        if (lo.age > 100) {
                            lo.setAction((byte) 1);
                            break states;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 17:
            case 18:
                lo.isAnimationDone();
                return;
            case 19:
                if (lo.isAnimationDone()) {
                    // At the end of action 19, velY takes the negative sign the ownerType 1 spin
                    // uses when it marks the actor airborne, and the actor moves to action 2.
                    lo.velY = -GameState.toFixed(lo.speed);
                    lo.setAction((byte) 2);
                    return;
                }
                break;
            case 20:
                if (lo.isAnimationDone()) {
                    lo.setAction((byte) 1);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Flag i is set when the absolute posX gap to the target is at most statTable[0][i]; each
     * threshold is tested on its own, in posX units. Example: a gap of −25 against thresholds 10,
     * 20 and 30 sets only the third of those flags.
     */
    private static boolean[] checkHorizontalDistances (GameActor lo) {
        boolean[] rangeX = new boolean[] { false, false, false, false, false, false };
        int dist = lo.posX - GameState.character.posX;
        for (int i = 0; i < 6; i++) {
            int notch = lo.statTable[0][i];
            if (GameState.abs(dist) <= notch) {
                rangeX[i] = true;
            }
        }
        return rangeX;
    }

    /**
     * Applies the same test to posY against statTable[1]. chooseBehavior pairs these flags with
     * rangeX at indices 1, 2 and 3.
     */
    private static boolean[] checkVerticalDistances (GameActor lo) {
        boolean[] rangeY = new boolean[] { false, false, false, false, false, false };
        int dist = lo.posY - GameState.character.posY;
        for (int i = 0; i < 6; i++) {
            int notch = lo.statTable[1][i];
            if (GameState.abs(dist) <= notch) {
                rangeY[i] = true;
            }
        }
        return rangeY;
    }

    // Moves one step toward the point; true once both axes are reached
    private static boolean moveToward(int targetX, int targetY, GameActor lo) {
        boolean arrived = false;
        boolean reachedX = false;
        boolean reachedY = false;
        int speed = lo.speed;
        // Kinds 23 and 19 move at double speed in action 13, the back-and-forth branch of
        // updateActor.
        if ((lo.kind == 23 || lo.kind == 19) && lo.action == 13) {
            speed <<= 1;
        }
        // Subtraction binds before >>, so this is (target − pos) >> 3. Dividing both axes by 8
        // keeps the ratio dx / dist while making dx*dx + dy*dy 64 times smaller, and a positive
        // gap under 8 becomes 0.
        int dx = targetX - lo.posX >> 3;
        int dy = targetY - lo.posY >> 3;
        int dist;
        if ((dist = GameState.sqrt(dx * dx + dy * dy)) == 0) {
            lo.velX = 0;
            lo.velY = 0;
        } else {
            // Velocity is speed along the unit vector. Example: speed 256 toward dx 300, dy 400
            // gives velX 153 and velY 204 after integer division, if sqrt returns 500. The result
            // is narrowed to short.
            lo.velX = (short) (speed * dx / dist);
            lo.velY = (short) (speed * dy / dist);
        }
        // An axis moves by its velocity only when that does not pass the target. Otherwise,
        // including when its velocity is 0, it snaps onto the target and counts as reached.
        // Example: posX 1000 with target 1100 and velX 150 snaps to 1100.
        if (lo.velX < 0 && lo.posX + lo.velX >= targetX
                || lo.velX > 0 && lo.posX + lo.velX <= targetX) {
            lo.posX += lo.velX;
        } else {
            lo.posX = targetX;
            reachedX = true;
        }
        if (lo.velY < 0 && lo.posY + lo.velY >= targetY
                || lo.velY > 0 && lo.posY + lo.velY <= targetY) {
            lo.posY += lo.velY;
        } else {
            lo.posY = targetY;
            reachedY = true;
        }
        if (reachedX && reachedY) {
            arrived = true;
        }
        return arrived;
    }

    /**
     * With asEffect true, it gives GameState.addProjectileWithData a box: the view origin with
     * size 240 by 320 (all through toFixed) for type 15, getBounds(2, …) for types 44 and 46, and
     * getBounds(1, …) otherwise. With asEffect false, it fires a zero-speed projectile from
     * getAttackPoint(0, …) at angle 0, mirrored by direction.
     */
    private static void spawnAttack(byte type, GameActor lo, boolean asEffect) {
        if (asEffect) {
            int[] box;
            switch (type) {
                case 15:
                    box = new int[]{GameState.toFixed(GameState.viewX), GameState.toFixed(GameState.viewY),
                            GameState.toFixed(240), GameState.toFixed(320)};
                    break;
                case 44:
                case 46:
                    box = lo.getBounds(2, true, true);
                    break;
                default:
                    box = lo.getBounds(1, true, true);
                    break;
            }
            GameState.addProjectileWithData(type, box, lo, lo.direction);
            return;
        }
        int[] point = lo.getAttackPoint(0, true, true);
        int angle = mirrorAngle(lo.direction, 0);
        GameState.spawnProjectile(point[0], point[1], type, 0, angle, lo.direction, 0, lo);
    }

    /**
     * Direction 2 turns the angle into 180 − angle, so 0 becomes 180 and 30 becomes 150; any other
     * direction returns the angle unchanged.
     */
    private static int mirrorAngle(byte direction, int angle) {
        if (direction == 2) {
            angle = 180 - angle;
        }
        return angle;
    }

    /**
     * step is clamped to −23..23, made fixed point by toFixed and negated for direction 2, so a
     * negative step moves against the facing. A move that canMoveHorizontally rejects is dropped
     * whole, not shortened.
     */
    public static void moveRandomFacing(int step, GameActor lo) {
        if (step > 23) {
            step = 23;
        } else if (step < -23) {
            step = -23;
        }
        int dx = GameState.toFixed(step);
        if (lo.direction == 2) {
            dx = -dx;
        }
        if (lo.canMoveHorizontally(dx)) {
            lo.posX += dx;
        }
    }

    /**
     * Uses the same ±23 clamp and canMoveHorizontally check as moveRandomFacing, but the step
     * keeps its sign whatever the direction, so a positive step always adds to posX.
     */
    public static void moveClamped(int step, GameActor lo) {
        if (step > 23) {
            step = 23;
        } else if (step < -23) {
            step = -23;
        }
        int dx = GameState.toFixed(step);
        if (lo.canMoveHorizontally(dx)) {
            lo.posX += dx;
        }
    }

    /**
     * Unclamped: the whole toFixed(step) is applied, or nothing if canMoveHorizontally refuses it.
     */
    public static void moveBy(int step, GameActor lo) {
        int dx = GameState.toFixed(step);
        if (lo.canMoveHorizontally(dx)) {
            lo.posX += dx;
        }
    }

    /**
     * Applies one frame of the slide held in stepSize while lockState is 0. After a completed
     * move, stepSize shrinks by 1 toward 0. Example: a grounded stepSize of 3 moves by toFixed of
     * 3, 2 and 1 over three calls and then rests at 0.
     */
    private static void decelerate(GameActor lo) {
        if (lo.lockState == 0) {
            // The cap of 23 is written back into stepSize, so it lasts beyond this call.
            if (lo.stepSize > 23) {
                lo.stepSize = 23;
            }
            int dx = GameState.toFixed(lo.stepSize);
            // A blocked move leaves stepSize unchanged, so the same slide is tried again on the
            // next frame.
            if (lo.canMoveHorizontally(dx)) {
                lo.posX += dx;
                // By precedence this reads (!airborne && !knockedBack) || isIdle, so an airborne
                // or knockedBack actor keeps its full stepSize unless it is idle.
                if (!lo.airborne && !lo.knockedBack || lo.isIdle) {
                    if (lo.stepSize > 0) {
                        lo.stepSize--;
                        return;
                    }
                    if (lo.stepSize < 0) {
                        lo.stepSize++;
                    }
                }
            }
        }
    }
}
