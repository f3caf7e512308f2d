/*
 * Holds one actor's state on a map of 24-pixel tiles in GameState.tileMap and moves it there.
 * Positions and velocities are fixed-point values with 7 fraction bits, converted back to pixels
 * with >> 7. updateActionState advances one vertical step: it applies gravity, probes the tile map
 * through resolveCollision, then changes action with setAction or setActionInternal. Horizontal
 * moves pass through canMoveHorizontally, which can snap posX against a wall. render draws the
 * actor with a ground shadow, and drawHurtEffect runs a ten-call flash cycle.
 */
import javax.microedition.lcdui.Graphics;

public class GameActor extends Actor
{
	public int health;
	public int layer;
	public int moveRange;
	public int ammoCount;
	public int frameCount;
	public int spriteId;
	public int jumpHeight;
	public int armor;
	public int damageDealt;
	public byte ownerType;
	public int hurtTimer;
	public int waitTicks;
	public int lives;
	public int bonus = 0;
	public byte stateCode = 0;
	public byte[][] frameData = null;
	public byte spawnTypeId;
	public int halfWidth;
	public int halfHeight;
	public int fallAcceleration;
	public int speed;
	public int maxSpeed;
	/**
	 * Countdown for drawHurtEffect; it starts at 10 and goes back to 10 when a cycle ends.
	 */
	public int flashTimer = 10;
	/**
	 * Cleared by drawHurtEffect when flashTimer runs out.
	 */
	public boolean showFlash = false;
	public boolean pendingReset = false;
	public boolean isInvincible = false;
	public boolean facingLeft = false;
	public byte lockState = 0;
	public int animIndex;
	public boolean isIdle;
	public boolean airborne = false;
	public boolean isHeavyJump = false;
	public byte lastActionType;
	public int timer;
	/**
	 * With the default 0, isTimerRunning is false until a limit larger than timer is set.
	 */
	public int timerLimit = 0;
	public byte stepSize;
	public int attackPower;
	public byte specialType;
	public int defense;
	public byte phase = 0;
	public byte subState = 0;
	public byte comboStep = 0;
	public boolean finishedAnim = false;
	public boolean[] hasAlert = null;
	/**
	 * render draws the text label only once chargeTime exceeds this value.
	 */
	public int chargeLimit = 20;
	public int chargeTime = 0;
	public int[][] statTable = (int[][])null;
	public short[][] attackTable = (short[][])null;
	public byte[] rawBuffer;
	public byte mode;
	public boolean isPaused = false;
	public byte frameIndex = 0;
	public int maxHealth;
	public int power;
	public int shotSkew;
	public int shotDuration;
	public boolean actionPending = false;
	public boolean knockedBack = false;
	public int behavior;
	
	/**
	 * startX and startY are pixels, stored through GameState.toFixed. kind and ownerType are
	 * assigned before LevelConfig.configureLevel runs, so that call can read them.
	 */
	public GameActor(int startX, int startY, short kind, byte ownerType)
	{
		this.rawBuffer = new byte[] { 0, 0 };
		this.posX = GameState.toFixed(startX);
		this.posY = GameState.toFixed(startY);
		this.kind = kind;
		this.ownerType = ownerType;
		LevelConfig.configureLevel(this);
	}
	
	public final void render(Graphics graphics)
	{
		// Screen coordinates are taken once and shared by the shadow and the sprite below.
		int screenX = getScreenX();
		int screenY = getScreenY();
		// Actors in action -1, and those GameState.isTrap accepts, are drawn without a shadow.
		if(this.action == -1 || GameState.isTrap(this))
		{
			this.draw(graphics, screenX, screenY);
			return;
		}
		// The shadow keeps the actor's X but uses the ground height found below it, so it stays on
		// the floor while the actor is in the air.
		int groundY = EnemyBehavior.findGroundY(this.posX, this.posY, this);
		GameState.shadowActor.setDirection(this.direction);
		GameState.shadowActor.draw(graphics, screenX, groundY + GameState.bobOffset + GameState.screenTop);
		switch(this.kind)
		{
			case 98: // 'b'
			case 99: // 'c'
				this.draw(graphics, screenX, screenY);
				return;

			case 90: // 'Z'
				this.draw(graphics, screenX, screenY);
				GameState.rightSideSprite.draw(graphics, screenX + 35, screenY - 40);
				GameState.leftSideSprite.draw(graphics, screenX - 35, screenY - 40);
				return;

			default:
				// Only default kinds use hasAlert, and they need index 0 to exist here.
				if(this.hasAlert[0] && this.chargeTime > this.chargeLimit)
				{
					GameState.drawText(graphics, "\u9119\u89c6\u6bd4\u6211\u8dd1\u7684\u5feb\u7684", screenX, screenY - 43, 17, 16777215, 144872);
				}
				this.draw(graphics, screenX, screenY);
				return;
		}
	}
	
	public final void drawHurtEffect(Graphics graphics)
	{
		// The effect is drawn only while flashTimer is 6 to 9. Starting from frameIndex 0 at
		// flashTimer 10, that is four calls showing frames 1, 2, 3 and 0.
		if(this.flashTimer > 5 && this.flashTimer < 10)
			this.drawAnimation(graphics, 2, this.direction, this.frameIndex);
		this.frameIndex++;
		// frameIndex wraps after 3, and it stays at 0 once flashTimer drops below 6.
		if(this.frameIndex > 3 || this.flashTimer < 6)
			this.frameIndex = 0;
		this.flashTimer--;
		// After the tenth call the timer reloads to 10 and showFlash is cleared, which ends the
		// effect.
		if(this.flashTimer <= 0)
		{
			this.flashTimer = 10;
			this.showFlash = false;
		}
	}
	
	/*
	 * used in drawHurtEffect()
	 */
	private void drawAnimation(Graphics graphics, int sequence, byte dir, int step)
	{
		// All drawing goes through the shared effectSprites[0]. Sequence, direction and tick are
		// set on every call, so no earlier use carries over.
		GameState.effectSprites[0].setSequence(sequence);
		GameState.effectSprites[0].setDirection(dir);
		GameState.effectSprites[0].tick = step;
		GameState.effectSprites[0].draw(graphics, getScreenX(), getScreenY());
	}
	
	public final void hover()
	{
		// The actor's top edge (posY minus halfHeight) may not rise above pixel 24, one tile from
		// the top. With halfHeight 10, posY is clamped at toFixed(34).
		int minY = GameState.toFixed(24) + GameState.toFixed(this.halfHeight);
		int drop = GameState.toFixed(5);
		// Each call lowers posY by 5 pixels, moving the actor toward smaller Y.
		this.posY -= drop;
		if(this.posY < minY)
			this.posY = minY;
	}
	
	public final void turnAround()
	{
		if(this.direction == 2)
		{
			this.direction = 0;
			// setActionInternal applies the new facing only for actions 0, 1, 2, 3, 9 and 16.
			// Other actions keep their old facing.
			this.setActionInternal(this.action);
		}
		else
		{
			this.direction = 2;
			this.setActionInternal(this.action);
		}
	}
	
	public final boolean isTimerRunning()
	{
		// True only while timer is strictly below timerLimit. At timer == timerLimit it returns
		// false.
		if(this.timerLimit > this.timer)
			return true;
		return false;
	}
	
	public final void updateActionState()
	{
		// A non-zero lockState freezes all vertical handling for this tick.
		if(this.lockState != 0)
			return;
		// The airborne branch splits on velY: zero or positive means falling and is checked
		// against floors (mode 3), negative means rising and is checked against ceilings (mode 2).
		if(this.airborne)
		{
			if(this.velY >= 0)
			{
				this.applyGravity();
				if(this.resolveCollision(3))
				{
					switch(this.action)
					{
						default:
							// The opponent (98) lands as the player does: EnemyBehavior releases its
							// chosen move in action 20.
							if(this.kind == 99 || this.kind == 98)
							{
								this.setAction((byte)20);
							}
							else if(this.kind == 39)
							{
								int recoil;
								// The bounce test scales speed by the fall rate. With speed 10 and
								// velY of 23 pixels per tick, recoil is toFixed(10 * 23 / 23) =
								// toFixed(10), and the actor bounces only if that beats fallStep
								// plus 3 pixels.
								if((recoil = GameState.toFixed(((this.speed * (this.velY >> 7)) / 23))) > GameState.fallStep + GameState.toFixed(3))
								{
									this.velY = -GameState.toFixed(this.speed);
									this.setActionInternal((byte)2);
									// The bounce keeps its upward speed: the zeroing below is for landings.
									return;
								}
								else
								{
									this.velY = 0;
									if(this.velX > 0)
										this.setActionInternal((byte)0);
									else
										this.setActionInternal((byte)1);
									// A settled kind-39 actor has speed restored to maxSpeed.
									// resolveCollision mode 3 reduces speed on each of its
									// landings.
									this.speed = this.maxSpeed;
								}
							}
							else
							{
								this.setAction((byte)1);
							}
							break;

						case 6: // '\006'
							this.setAction((byte)7);
							break;

						case 5: // '\005'
							// Action 5 keeps its action on landing, and only the airborne flags
							// are cleared.
							this.airborne = false;
							this.isHeavyJump = false;
							break;

						case 8: // '\b'
							this.setAction((byte)5);
							this.airborne = false;
							this.isHeavyJump = false;
							break;
					}
					// Every landing path that reaches here ends the fall by zeroing velY, even
					// when the action did not change.
					this.velY = 0;
					return;
				}
				this.posY += this.velY;
			}
			else
			{
				this.applyGravity();
				if(this.resolveCollision(2))
				{
					// On a ceiling hit the upward speed is dropped. Actions 6, 10 and 16 keep
					// their action and simply do not move this tick.
					this.velY = 0;
					if(this.action != 6 && this.action != 10 && this.action != 16)
					{
						if(this.kind == 39)
						{
							this.setActionInternal((byte)3);
						}
						else
						{
							this.setAction((byte)3);
						}
						return;
					}
				}
				else
				{
					this.posY += this.velY;
					// Once gravity has brought velY to zero or above, the rise is over. The action
					// switches to 3 unless it is 6, 10 or 16.
					if(this.velY >= 0 && (this.action != 6 && this.action != 10 && this.action != 16))
					{
						if(this.kind == 39)
						{
							this.setActionInternal((byte)3);
						}
						else
						{
							this.setAction((byte)3);
						}
						return;
					}
				}
			}
		}
		else
		{
			// While grounded, resolveCollision(0) returns false when no floor is found under the
			// feet, and each case starts a fall.
			switch(this.action)
			{
				case 4: // '\004'
					if(!this.resolveCollision(0))
					{
						this.setAction((byte)8);
						return;
					}
					break;

				case 5: // '\005'
					if(!this.resolveCollision(0))
					{
						this.setAction((byte)8);
						return;
					}
					break;

				case 7: // '\007'
					if(!this.resolveCollision(0))
					{
						this.comboStep = 0;
						this.setAction((byte)6);
						return;
					}
					break;

				default:
					if(!this.resolveCollision(0))
					{
						if(this.kind == 99)
						{
							GameState.pushSpeed = this.velX;
							// The age threshold shrinks as playMode grows: it is 9 for mode 0, 5
							// for mode 1 and 1 for mode 2.
							if(this.lastActionType == GameState.actionMap[GameState.playMode][0] && this.age > 9 - (GameState.playMode << 2))
							{
								GameState.pushSpeed += GameState.toFixed(3);
							}
						}
						if(this.kind == 39)
						{
							this.setActionInternal((byte)3);
							return;
						}
						// When fallAcceleration is 0 nothing would make the actor fall, so it is
						// marked idle instead of entering action 3.
						if(this.fallAcceleration > 0)
						{
							this.setAction((byte)3);
							return;
						}
						this.isIdle = true;
					}
					break;
			}
		}
	}
	
	public final void approachTarget()
	{
		// Whichever side of GameState.character the actor is on sets facingLeft and the step
		// direction. velX is treated as a positive magnitude.
		if(this.posX < GameState.character.posX)
		{
			this.facingLeft = false;
			if(this.canMoveHorizontally(this.velX))
				this.posX += this.velX;
		}
		else
		{
			this.facingLeft = true;
			if(this.canMoveHorizontally(-this.velX))
				this.posX -= this.velX;
		}
	}
	
	public final void evade()
	{
		// The mirror of approachTarget: the step goes away from GameState.character.
		if(this.posX > GameState.character.posX)
		{
			this.facingLeft = false;
			if(this.canMoveHorizontally(this.velX))
				this.posX += this.velX;
		}
		else
		{
			this.facingLeft = true;
			if(this.canMoveHorizontally(-this.velX))
				this.posX -= this.velX;
		}
	}
	
	public final void retreatFromRight()
	{
		this.facingLeft = true;
		// The move is applied only when canMoveHorizontally allows it. When blocked, that call has
		// already snapped posX to the wall.
		if(this.canMoveHorizontally(-this.velX))
			this.posX -= this.velX;
	}
	
	public final void retreatFromLeft()
	{
		this.facingLeft = false;
		if(this.canMoveHorizontally(this.velX))
			this.posX += this.velX;
	}
	
	/*
	 * used in updateActionState()
	 */
	private void applyGravity()
	{
		// Fall speed is capped at 23 pixels per tick, just under one 24-pixel tile. With
		// acceleration toFixed(2) and velY at toFixed(22), one call clamps velY to toFixed(23).
		if(this.velY < GameState.toFixed(23))
		{
			this.velY += this.fallAcceleration;
			if(this.velY > GameState.toFixed(23))
				this.velY = GameState.toFixed(23);
		}
	}
	
	/*
	 * used in approachTarget(), evade(), retreatFromRight(), retreatFromLeft()
	 */
	public final boolean canMoveHorizontally(int dx)
	{
		// row is the tile row of the feet and col the tile column of the center. They decide
		// whether a blocking wall is passed through instead.
		int row = ((this.posY >> 7) + this.halfHeight) / 24;
		int col = (this.posX >> 7) / 24;
		if(dx > 0)
		{
			// This is the column the right edge would reach after moving dx, checked from the top
			// row of the body down to the feet.
			int nextCol = ((this.posX >> 7) + this.halfWidth + (dx >> 7)) / 24;
			int topRow = ((this.posY >> 7) - this.halfHeight) / 24;
			while(topRow <= row)
			{
				// A tile coded 38, 40 or above 34 in that column blocks the move.
				if(GameState.tileMap[topRow][nextCol] == 38 || GameState.tileMap[topRow][nextCol] == 40 || GameState.tileMap[topRow][nextCol] > 34)
				{
					// If the actor stands on tile 33 while moving right, it is let through.
					if(GameState.tileMap[row][col] == 33)
						return true;
					// The actor is snapped one pixel left of the blocking column. With nextCol 5
					// and halfWidth 8, posX becomes 5 * 24 - 8 - 1 = 111 pixels.
					this.posX = (((nextCol * 24 - this.halfWidth) - 1) << 7);
					if(this.kind == 39)
					{
						// A blocked kind-39 actor loses half its horizontal speed and takes
						// direction 2.
						this.velX >>= 1;
						this.direction = 2;
					}
					if(GameState.tileMap[row][col] != 39)
					{
						this.triggerTrapAhead(row);
					}
					return false;
				}
				topRow++;
			}
		}
		else
		{
			int nextCol = ((this.posX >> 7) - this.halfWidth + (dx >> 7)) / 24;
			int topRow = ((this.posY >> 7) - this.halfHeight) / 24;
			while(topRow <= row)
			{
				if(GameState.tileMap[topRow][nextCol] == 38 || GameState.tileMap[topRow][nextCol] == 40 || GameState.tileMap[topRow][nextCol] > 34)
				{
					// The leftward case lets the actor through only when it stands on tile 34.
					if(GameState.tileMap[row][col] == 34)
						return true;
					// The left edge is placed on the right boundary of the blocking column. With
					// nextCol 3 and halfWidth 8, posX becomes 4 * 24 + 8 = 104 pixels.
					this.posX = ((((nextCol + 1) * 24 + this.halfWidth) << 7));
					if(this.kind == 39)
					{
						this.velX >>= 1;
						this.direction = 0;
					}
					if(GameState.tileMap[row][col] != 39)
						triggerTrapAhead(row);
					return false;
				}
				topRow++;
			}
		}
		return true;
	}
	
	/*
	 * used in canMoveHorizontally()
	 */
	private void triggerTrapAhead(int bottomRow)
	{
		// Only kind 99 in action 3 reacts. Any tile 39 in the neighbouring column, across the body
		// rows, switches it to action 28.
		if(this.kind != 99 || this.action != 3)
			return;
		if(this.direction == 2)
		{
			int col = (this.posX >> 7) / 24 - 1;
			for(int lastRow = ((this.posY >> 7) - this.halfHeight) / 24; lastRow <= bottomRow; lastRow++)
			{
				if(GameState.tileMap[lastRow][col] == 39)
					this.setAction((byte)28);
			}
		}
		else
		{
			int col = (this.posX >> 7) / 24 + 1;
			for(int lastRow = ((this.posY >> 7) - this.halfHeight) / 24; lastRow <= bottomRow; lastRow++)
			{
				if(GameState.tileMap[lastRow][col] == 39)
					this.setAction((byte)28);
			}
		}
	}
	
	/*
	 * mode 0/1: standing on ground, 2: ceiling while rising, 3: landing while falling
	 */
	private boolean resolveCollision(int mode)
	{
		int tmp1 = 0;
		int tmp2 = 0;
		int tmp3 = 0;
		int tmp4 = 0;
		switch(mode)
		{
			default:
				break;

			case 0:
			case 1:
			{
				// i is the row holding the foot pixel. d rounds up, so it is the row below once
				// the foot has passed a tile edge: a foot at pixel 48 gives i = d = 2, and a foot
				// at 49 gives d = 3.
				int d = (23 + ((posY >> 7) + halfHeight)) / 24;
				int i = ((posY >> 7) + halfHeight) / 24;
				int j = ((posX >> 7) + halfWidth) / 24;
				int k = ((posX >> 7) - halfWidth) / 24;
				int l = (posX >> 7) / 24;
				int tmp5 = 0;
				// When the center stands in a tile coded above 34, and the tile above is 33 or 34,
				// the actor is lifted a whole tile and the rows are recomputed.
				if(GameState.tileMap[i][l] > 34)
				{
					if(GameState.tileMap[i - 1][l] == 33 || GameState.tileMap[i - 1][l] == 34)
					{
						posY -= GameState.toFixed(24);
						d = ((posY >> 7) + halfHeight + (GameState.fallStep >> 7)) / 24;
						i = ((posY >> 7) + halfHeight) / 24;
					}
					else if(((GameState.tileMap[i][l - 1] == 33 || GameState.tileMap[i][l + 1] == 34) && GameState.tileMap[i - 1][l] < 32))
					{
						posY = GameState.toFixed(i * 24 - halfHeight - 1);
						d = ((posY >> 7) + halfHeight + (GameState.fallStep >> 7)) / 24;
						i = ((posY >> 7) + halfHeight) / 24;
					}
				}
				// A tile code of 32 or more under either foot corner counts as ground. When there
				// is none the method returns false.
				if(GameState.tileMap[d][k] > 32 || GameState.tileMap[d][j] > 32 || GameState.tileMap[d][k] == 32 || GameState.tileMap[d][j] == 32)
				{
					if(GameState.tileMap[i][l] == 33)
					{
						// Tiles 33 and 34 have a surface height that changes with X inside the
						// tile, taken from getTileOffset.
						posY = GameState.toFixed((i * 24 - halfHeight) + getTileOffset(0));
					}
					else if(GameState.tileMap[d][l] == 33)
					{
						posY = GameState.toFixed((d * 24 - halfHeight) + getTileOffset(0));
					}
					else if(GameState.tileMap[i][l] == 34)
					{
						posY = GameState.toFixed((i * 24 - halfHeight) + getTileOffset(1));
					}
					else if(GameState.tileMap[d][l] == 34)
					{
						posY = GameState.toFixed((d * 24 - halfHeight) + getTileOffset(1));
					}
					else if(GameState.tileMap[d][k] < 32 && GameState.tileMap[d][j] == 33)
					{
						posY = GameState.toFixed((d * 24 - halfHeight) + getTileOffset(2));
					}
					else if(GameState.tileMap[d][j] < 32 && GameState.tileMap[d][k] == 34)
					{
						posY = GameState.toFixed((d * 24 - halfHeight) + getTileOffset(3));
					}
					else
					{
						// On flat ground the feet rest one pixel above the top of row d.
						posY = GameState.toFixed(d * 24 - halfHeight - 1);
						if(kind != 39 && kind != 96)
						{
							// Kinds 39 and 96 ignore special tiles. Any other kind standing on
							// tile 35 is switched to action 5 unless it is already in action 5, 6
							// or 7.
							if((GameState.tileMap[d][l] == 35) || (direction == 2 && GameState.tileMap[d][j] == 35) || (direction == 0 && GameState.tileMap[d][k] == 35))
							{
								if(action != 5 && action != 6 && action != 7)
								{
									setAction((byte)5);
								}
							}
							else if(GameState.tileMap[d][j] == 36 || GameState.tileMap[d][k] == 36)
							{
								// Tiles 36 and 37 shift the actor through EnemyBehavior.moveBy by
								// -9 or +9.
								EnemyBehavior.moveBy(-9, this);
							}
							else if(GameState.tileMap[d][j] == 37 || GameState.tileMap[d][k] == 37)
							{
								EnemyBehavior.moveBy(9, this);
							}
						}
					}
					return true;
				}
				break;
			}

			case 2:
			{
				int i = ((posY >> 7) + halfHeight) / 24;
				int l = (posX >> 7) / 24;
				if(GameState.tileMap[i][l] > 34)
				{
					if(GameState.tileMap[i - 1][l] == 33 || GameState.tileMap[i - 1][l] == 34)
						posY -= GameState.toFixed(24);
				}
				int travel;
				// travel is the rise in pixels this tick. An exact multiple of 24 is reduced by
				// one so the last probe stays inside the reachable row.
				if((travel = GameState.abs(velY >> 7)) % 24 == 0)
					travel--;
				int rightCol = ((posX >> 7) + halfWidth) / 24;
				int leftCol = ((posX >> 7) - halfWidth) / 24;
				// Rows above the head are probed in 24-pixel steps, and the last probe is at the
				// full travel. For a rise of 47 pixels, the probes are at 24 and 47 pixels above
				// the top edge.
				for(int off = 0; off <= travel; off += 24)
				{
					int row;
					if(off + 24 > travel)
						row = ((posY >> 7) - halfHeight - travel) / 24;
					else
						row = ((posY >> 7) - halfHeight - (off + 24)) / 24;
					if(GameState.tileMap[row][leftCol] > 32 || GameState.tileMap[row][rightCol] > 32)
					{
						// On a hit the head is placed just under the blocking row, and the caller
						// zeroes velY.
						posY = GameState.toFixed((row + 1) * 24 + halfHeight);
						return true;
					}
				}
				break;
			}

			case 3:
			{
				boolean slopeFree = true;
				int tmp6 = 0;
				int tmp7 = 0;
				int tmp8 = 0;
				// headRow is the row of the foot pixel and toRow is the row the foot reaches after
				// falling travel pixels.
				int headRow = ((posY >> 7) + halfHeight) / 24;
				int travel = GameState.abs(velY >> 7);
				int toRow = ((posY >> 7) + halfHeight + travel) / 24;
				int midCol = (posX >> 7) / 24;
				if(GameState.tileMap[headRow][midCol] > 34)
				{
					if(GameState.tileMap[headRow - 1][midCol] == 33 || GameState.tileMap[headRow - 1][midCol] == 34)
					{
						posY = posY - GameState.toFixed(24);
						headRow = ((posY >> 7) + halfHeight) / 24;
						toRow = ((posY >> 7) + halfHeight + travel) / 24;
					}
					else if(((GameState.tileMap[headRow][midCol - 1] == 33 || GameState.tileMap[headRow][midCol + 1] == 34) && GameState.tileMap[headRow - 1][midCol] < 32))
					{
						posY = GameState.toFixed(headRow * 24 - halfHeight - 1);
						headRow = ((posY >> 7) + halfHeight) / 24;
						toRow = ((posY >> 7) + halfHeight + travel) / 24;
					}
				}
				// If the fall stays inside one row and no tile there is 33 or 34, nothing can be
				// hit this tick.
				if(headRow == toRow && (GameState.tileMap[headRow][midCol] != 33 && GameState.tileMap[headRow][midCol] != 34 && GameState.tileMap[toRow][midCol] != 33 && GameState.tileMap[toRow][midCol] != 34))
					return false;
				int rightCol = ((posX >> 7) + halfWidth) / 24;
				int leftCol = ((posX >> 7) - halfWidth) / 24;
				byte leftTile = GameState.tileMap[toRow][leftCol];
				byte rightTile = GameState.tileMap[toRow][rightCol];
				if(leftTile > 32 || rightTile > 32 || leftTile == 32 || rightTile == 32)
				{
					int tmp9 = 0;
					if(GameState.tileMap[headRow][midCol] == 33)
					{
						int edge;
						// For tiles 33 and 34 the landing is delayed until the foot would actually
						// reach the surface height computed from getTileOffset.
						if((edge = (headRow - 1) * 24 + getTileOffset(0)) > (posY >> 7) + halfHeight + travel)
							return false;
						posY = GameState.toFixed((headRow * 24 - halfHeight) + getTileOffset(0));
					}
					else if(GameState.tileMap[toRow][midCol] == 33)
					{
						int edge;
						if((edge = headRow * 24 + getTileOffset(2)) > (posY >> 7) + halfHeight + travel)
							return false;
						posY = GameState.toFixed((headRow * 24 - halfHeight) + getTileOffset(2));
					}
					else if(GameState.tileMap[headRow][midCol] == 34)
					{
						int edge;
						if((edge = (headRow - 1) * 24 + getTileOffset(1)) > (posY >> 7) + halfHeight + travel)
							return false;
						posY = GameState.toFixed((headRow * 24 - halfHeight) + getTileOffset(1));
					}
					else if(GameState.tileMap[toRow][midCol] == 34)
					{
						int edge;
						if((edge = headRow * 24 + getTileOffset(3)) > (posY >> 7) + halfHeight + travel)
							return false;
						posY = GameState.toFixed((headRow * 24 - halfHeight) + getTileOffset(3));
					}
					else
					{
						// Certain mixes of tiles 33 or 34 beside lower-coded tiles do not count as
						// a landing.
						if((GameState.tileMap[toRow][leftCol] < 32 && GameState.tileMap[toRow][rightCol] == 33) || ((GameState.tileMap[toRow][leftCol] == 33 && GameState.tileMap[headRow][rightCol] == 33)))
							return false;
						if((GameState.tileMap[toRow][rightCol] < 32 && GameState.tileMap[toRow][leftCol] == 34) || ((GameState.tileMap[toRow][rightCol] == 34 && GameState.tileMap[headRow][leftCol] == 34)))
							return false;
						slopeFree = false;
						// A flat landing puts the feet one pixel above toRow, and it clears
						// slopeFree so kind 39 gets no sideways push.
						posY = GameState.toFixed(toRow * 24 - halfHeight - 1);
						if(kind != 39 && kind != 96 && ((GameState.tileMap[toRow][midCol] == 35) || (direction == 2 && GameState.tileMap[headRow][rightCol] == 35) || (direction == 0 && GameState.tileMap[headRow][leftCol] == 35)))
						{
							if(action != 5 && action != 6 && action != 7)
							{
								setAction((byte)5);
							}
						}
					}
					if(kind == 39)
					{
						if(slopeFree)
						{
							// A kind-39 actor landing on tile 33 or 34 gains velX in proportion to
							// speed and fall rate, reduced by a shift of 3. Every landing also
							// subtracts attackTable[3][0] from speed.
							velX += GameState.toFixed(speed * (velY >> 7) / 23) >> 3;
						}
						speed -= attackTable[3][0];
					}
					return true;
				}
			}
			break;
		}
		return false;
	}
	
	/*
	 * used in resolveCollision()
	 */
	public final int getTileOffset(int dir)
	{
		int offset = 0;
		switch(dir)
		{
			case 0:
				// Cases 0 and 2 fall as X grows inside a tile, cases 1 and 3 rise, and cases 2 and
				// 3 add a full tile. At pixel X 50, case 0 gives 23 - 2 = 21.
				offset = 23 - (posX >> 7) % 24;
				break;

			case 1:
				offset = (posX >> 7) % 24;
				break;

			case 2:
				offset = 23 - (posX >> 7) % 24 + 24;
				break;

			case 3:
				offset = (posX >> 7) % 24 + 24;
				break;

			default:
				break;
		}
		// The result is never a multiple of 24. 0 becomes 1, and 24 or 48 drop by one: case 2 at
		// pixel X 47 gives 24, which becomes 23.
		if(offset % 24 == 0)
		{
			if(offset == 0)
				offset++;
			else
				offset--;
		}
		return offset;
	}
	
	public final void jump()
	{
		// A heavy jump starts 5 pixels per tick faster upward. setAction(2) then marks the actor
		// airborne.
		if(isHeavyJump)
		{
			velY = -GameState.toFixed(speed + 5);
		}
		else
		{
			velY = -GameState.toFixed(speed);
		}
		setAction((byte)2);
	}
	
	public final void setAction(byte type)
	{
		// Every call resets age, including calls that end early at action -2.
		age = 0;
		// For kind 99 the requested type is mapped through GameState.actionMap by playMode, and
		// the cases below test the mapped value.
		if(kind == 99)
			action = GameState.actionMap[GameState.playMode][type];
		else
			action = type;
		switch(action)
		{
			case -2: // '\376'
				return;
			
			case -1:
				switch(kind)
				{
					case 35: // '#'
					case 36: // '$'
					case 37: // '%'
						setSequence(1);
						break;
					
					default:
						setSequence(0);
						// The first setSequence(0) is replaced at once by the idle sequence chosen
						// by animIndex.
						setSequence(GameState.idleActions[animIndex]);
						break;
				}
				break;
			
			case 0: // '\0'
			case 1: // '\001'
			case 7: // '\007'
			case 9: // '\t'
			case 11: // '\013'
			case 12: // '\f'
			case 13: // '\r'
			case 14: // '\016'
			case 15: // '\017'
			case 17: // '\021'
			case 18: // '\022'
			case 20: // '\024'
			case 21: // '\025'
			case 24: // '\030'
			case 25: // '\031'
			case 26: // '\032'
			case 27: // '\033'
			case 29: // '\035'
			case 30: // '\036'
			case 31: // '\037'
			case 32: // ' '
			case 33: // '!'
			case 34: // '"'
			case 35: // '#'
			case 36: // '$'
			case 37: // '%'
			case 38: // '&'
			case 39: // '\''
			case 40: // '('
			case 41: // ')'
			case 43: // '+'
			case 44: // ','
			case 45: // '-'
			case 46: // '.'
			case 47: // '/'
			case 48: // '0'
			case 49: // '1'
			case 50: // '2'
			case 51: // '3'
			default:
				// These actions, and any value not listed, clear airborne and isHeavyJump before
				// the sequence restarts.
				airborne = false;
				isHeavyJump = false;
				applyAction();
				break;
			
			case 2: // '\002'
			case 3: // '\003'
			case 6: // '\006'
			case 8: // '\b'
				airborne = true;
				applyAction();
				break;
			
			case 4: // '\004'
			case 10: // '\n'
			case 19: // '\023'
				applyAction();
				break;
			
			case 5: // '\005'
				// When lastActionType is already 5, the sequence is kept running rather than
				// restarted. setAction itself never updates lastActionType.
				if(lastActionType == 5)
				{
					applyActionSilently();
				}
				else
				{
					applyAction();
				}
				break;
			
			case 16: // '\020'
			case 22: // '\026'
			case 23: // '\027'
			case 42: // '*'
				// pendingReset is set here but never cleared by setAction.
				pendingReset = true;
				applyAction();
				break;
			
			case 28: // '\034'
				isHeavyJump = false;
				// Action 28 stops vertical motion and cancels a heavy jump.
				velY = 0;
				applyAction();
				break;
		}
	}
	
	/*
	 * used in setAction()
	 */
	private void applyAction()
	{
		setSequence(action);
		// Action 22 keeps whatever facing the sprite already had.
		if(action != 22)
		{
			setDirection(direction);
		}
	}
	
	/*
	 * used in setAction() and setActionInternal()
	 */
	private void applyActionSilently()
	{
		// The sequence is restarted only when actionState differs from action. The facing is
		// always refreshed.
		if(actionState != action)
			setSequence(action);
		setDirection(direction);
	}
	
	private void setActionInternal(byte type)
	{
		// Unlike setAction, this leaves age alone and does not restart an unchanged sequence.
		if(kind == 99)
			action = GameState.actionMap[GameState.playMode][type];
		else
			action = type;
		// Only actions 0, 1, 2, 3, 9 and 16 reach applyActionSilently. Actions 0 and 1 clear
		// airborne and 2 and 3 set it, while any other action is stored without touching the
		// sprite.
		switch(action)
		{
			case 0: // '\0'
			case 1: // '\001'
				airborne = false;
				break;
			
			case 2: // '\002'
			case 3: // '\003'
				airborne = true;
				break;
			
			case 9: // '\t'
			case 16: // '\020'
				break;
			
			default:
				return;
		}		
		applyActionSilently();
	}
}
