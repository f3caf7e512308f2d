/*
 * Projectile implements short-lived attack objects that an owning GameActor (held in template)
 * fires at either GameState.enemy or GameState.character. Both constructors record the kind, the
 * owner and which side is hit, then call setupFromType, which fills damage, size, width, skew,
 * duration and the behaviour flags from the kind and, for some kinds, the owner's ownerType. Each
 * tick, step() culls the projectile when it leaves the view or hits a tile, moves it by gravity
 * and velocity, and runs the kind's hit logic through strike, strikeAndExpire or engageTarget.
 * setState(-1) starts the expiry animation from GameState.frameIcons[frameIndex], and step waits
 * for that animation to finish before it sets state -2. render skips drawing for some kinds.
 */
import javax.microedition.lcdui.Graphics;

public class Projectile extends Actor
{
    /**
     * When true, entering state -1 in setState recomputes bounds from this actor and runs strike
     * once, so the projectile can still hit as it expires.
     */
    public boolean armed = false;
    /**
     * Chooses which test step uses to cull a moving projectile: GameState.isInExtendedView when
     * true, GameState.isInViewport otherwise.
     */
    public boolean usesExtendedView = false;
    /**
     * Hovering projectiles skip the solid-tile test in isBlocked. The map-edge tests still apply
     * to them.
     */
    public boolean hovering = false;

    /**
     * True means hits go to GameState.enemy, false means hits go to GameState.character. Set from
     * the owner's kind in both constructors.
     */
    public boolean onPlayerSide;
    public int damage;
    
    public int gravity;
    public int[] bounds;
    /**
     * Set only by the first constructor. A placed projectile skips culling, tile blocking, gravity
     * and movement in step.
     */
    public boolean placed = false;
    /**
     * Set only by the second constructor and cleared at the end of a full step. While it is true,
     * step skips gravity and advance, so the projectile stays at its spawn point for its first
     * tick.
     */
    public boolean fresh;

    /**
     * range and heading are the speed and the angle passed to setVelocity. The first constructor
     * never sets them, so there both stay 0 and any setVelocity call in setupFromType gives zero
     * velocity.
     */
    public int range;
    public int heading;

    /**
     * Index into GameState.frameIcons. setState(-1) uses it to pick the expiry sheet, so it
     * defaults to sheet 0 for kinds that never set it.
     */
    public int frameIndex;
    /**
     * Passed to charge at the end of each trailing step. Only kinds 40 and 41 set it, to 4.
     */
    public int loopStart = 0;
    public byte size = 0;
    public int width;
    public int skew;
    public int duration;
    public boolean slowed;
    public boolean bounces;
    public boolean tracksTarget;
    public boolean ignoresDefense;
    public int targetId;

    public boolean active = false;
    public boolean enabled = false;
    /**
     * The owning actor. setupFromType and step read its kind, ownerType, action, hurtTimer,
     * shotSkew and shotDuration, and strikeAndExpire takes its bounds, so it must be non-null for
     * every projectile.
     */
    public GameActor template = null;

    public byte hitsLanded = 0;
    public boolean trailing = false;

    static
    {
        int[] palette =
        {
            0xffffff,
            0xafbcff,
            0x2348ff,
        };
    }

	
	/**
	 * Creates a stationary projectile whose hit area is the given bounds array. It never moves,
	 * because placed is set.
	 */
	public Projectile(byte type, int[] bounds, GameActor owner, byte direction)
	{
		this.kind = type;
		template = owner;
		
		// Owners with typeId 99 or 96 fire at GameState.enemy. All others fire at the player.
		if(template.kind == 99)
		{
            this.onPlayerSide = true;
		}
        else if(template.kind == 96)
		{
            // On level 2 an owner of kind 96 gives the damage of the character's frameIndex.
            // setupFromType runs after this, so any kind that assigns damage replaces the value.
            if(GameState.levelIndex == 2)
            {
                damage = GameState.character.frameIndex;
            }
            
            this.onPlayerSide = true;
		}
		else onPlayerSide = false;

        this.bounds = bounds;
        
        placed = true;
        
        this.direction = direction;

        // Runs last, so kind tables can read the direction, owner and side already stored.
        setupFromType();
	}
	
	/**
	 * Creates a moving projectile at x,y. Its initial velocity comes from range and heading, and
	 * gravity is added to velY on each moving tick.
	 */
	public Projectile(int x, int y, byte type, int range, int heading, byte direction, int gravity, GameActor owner)
	{
        fresh = true;

        this.kind = type;
        template = owner;
        this.gravity = gravity;

        // Unlike the first constructor, an owner of kind 96 takes no damage value from the level
        // here.
        if(template.kind == 99 || template.kind == 96)
        {
            this.onPlayerSide = true;
        }
        else onPlayerSide = false;

		this.direction = direction;

        this.range = range;
        this.heading = heading;

        // Velocity is set before the position and before setupFromType. Kinds 16 to 19, 33 to 35,
        // 41 and 76 call setVelocity again, and kind 40 replaces the velocity through steerToward.
        setVelocity(this.range, this.heading);

		// Position is stored before setupFromType, so kinds 40 and 41 can compare posX with the
		// character's position.
		this.posX = x;
		this.posY = y;

        setupFromType();
	}

    /**
     * Fills the per-kind stats. Kinds 1, 2, 3, 5 and 6 choose damage, size, width, skew and
     * duration by template.ownerType 0 to 5. Any other ownerType leaves those fields at their
     * previous values, which are 0, or for damage the value set by the constructor. Kinds with no
     * case here, and kind 13, leave every field at its default, with active still false.
     */
    private void setupFromType()
    {
        switch(kind)
        {
            case 1:
            active = true;

            // Example: kind 1 fired by an owner with ownerType 1 gets damage 4, size 3, width 16,
            // skew 8 and duration 20.
            switch(template.ownerType)
            {
                case 0:
                    damage = 2;
                    size = (byte) 1;
                    width = 10;
                    skew = 5;
                    duration = 20;
                    break;

                case 1:
                    damage = 4;
                    size = (byte) 3;
                    width = 16;
                    skew = 8;
                    duration = 20;
                    break;

                case 2:
                    damage = 2;
                    size = (byte) 1;
                    width = 9;
                    skew = 5;
                    duration = 20;
                    break;

                case 3:
                    damage = 2;
                    size = (byte) 1;
                    width = 12;
                    skew = 4;
                    duration = 20;
                    break;
                    
                case 4:
                    damage = 2;
                    size = (byte) 1;
                    width = 10; skew = -5;
                    duration = 20;
                    break;

                case 5:
                    damage = 6;
                    size = (byte) 1;
                    width = 9;
                    skew = 7;
                    duration = 20;
                    break;
                }
                
                slowed = false;
                bounces = false;
                tracksTarget = false;
                break;

            case 2:
                active = true;

                switch(template.ownerType)
                {
                    case 0:
                        damage = 2;
                        size = (byte) 1;
                        width = 15;
                        skew = 7;
                        duration = 20;
                        break;

                    case 1:
                        damage = 4;
                        size = (byte) 4;
                        width = 15; skew = -7;
                        duration = 20;
                        break;

                    case 2:
                        damage = 2;
                        size = (byte) 1;
                        width = 12; skew = -3;
                        duration = 20;
                        break;

                    case 3:
                        damage = 4;
                        size = (byte) 3;
                        width = 15;
                        skew = 8;
                        duration = 20;
                        break;
                        
                    case 4:
                        damage = 3;
                        size = (byte) 3;
                        width = 15;
                        skew = 8;
                        duration = 20;
                        break;

                    case 5:
                        damage = 6;
                        size = (byte) 1;
                        width = 12;
                        skew = -7;
                        duration = 20;
                        break;
                }
                
                slowed = false;
                bounces = false;
                tracksTarget = false;
                break;

            case 3:
                active = true;
                // For this kind the flags are reset before the ownerType switch, so that ownerType
                // 2 can turn bounces back on inside it.
                slowed = false;
                bounces = false;
                tracksTarget = false;

                switch(template.ownerType)
                {
                    case 0:
                    damage = 6;
                    size = (byte) 2;
                    width = 18;
                    duration = 20;
                    skew = -7;
                    break;

                    case 1:
                    damage = 5;
                    size = (byte) 4;
                    width = 18;
                    duration = 20;
                    skew = 2;
                    break;

                    case 2:
                    damage = 4;
                    size = (byte) 3;
                    width = 17;
                    duration = 30;
                    skew = 3;
                    bounces = true;
                    break;

                    case 3:
                    damage = 3;
                    size = (byte) 2;
                    width = 20;
                    duration = 20;
                    skew = 7;
                    break;

                    case 4:
                    damage = 1;
                    size = (byte) 1;
                    width = 13;
                    skew = -1;
                    duration = 20;
                    break;

                    case 5:
                    damage = 5;
                    size = (byte) 3;
                    width = 17;
                    duration = 30;
                    skew = 5;
                    break;
                }
                break;

            case 5:
                active = true;

                switch(template.ownerType)
                {
                    case 0:
                    damage = 6;
                    size = (byte) 4;
                    width = 20;
                    skew = 1;
                    duration = 30;
                    break;

                    case 1:
                    damage = 7;
                    size = (byte) 5;
                    width = 20;
                    skew = 1;
                    duration = 35;
                    break;

                    case 2:
                    damage = 8;
                    size = (byte) 4;
                    width = 20;
                    skew = 1;
                    duration = 30;
                    break;

                    case 3:
                    damage = 4;
                    size = (byte) 4;
                    width = 20;
                    skew = 1;
                    duration = 35;
                    break;

                    case 4:
                    damage = 2;
                    size = (byte) 1;
                    width = 20;
                    skew = -1;
                    duration = 35;
                    break;

                    case 5:
                    damage = 3;
                    size = (byte) 4;
                    width = 20;
                    skew = 1;
                    duration = 35;
                    break;
                }

                slowed = false;
                bounces = true;
                tracksTarget = false;
                break;

            // Kind 6 uses duration 1 for every ownerType. It is never drawn, and step decides each
            // tick whether it strikes, based on the owner's action.
            case 6:
                active = true;
                switch(template.ownerType)
                {
                    case 0:
                    damage = 4;
                    size = (byte) 2;
                    width = 12;
                    skew = 7;
                    duration = 1;
                    break;

                    case 1:
                    damage = 5;
                    size = (byte) 5;
                    width = 16;
                    skew = 7;
                    duration = 1;
                    break;

                    case 2:
                    damage = 4;
                    size = (byte) 3;
                    width = 12;
                    skew = 7;
                    duration = 1;
                    break;
                    
                    case 3:
                    damage = 4;
                    size = (byte) 3;
                    width = 12;
                    skew = 7;
                    duration = 1;
                    break;
                    
                    case 4:
                    damage = 4;
                    size = (byte) 3;
                    width = 12;
                    skew = 7;
                    duration = 1;
                    break;
                    
                    case 5:
                    damage = 5;
                    size = (byte) 3;
                    width = 12;
                    skew = 7;
                    duration = 1;
                    break;
                    
                }
                
                slowed = false;
                bounces = false;
                tracksTarget = false;
                break;

            case 7:

            damage = 10;
            size = 3;
            active = true;
            width = 18;
            duration = 34;
            skew = 8;

            slowed = false;
            bounces = false;
            tracksTarget = false;
            break;

            case 8:

            damage = 1;
            size = 1;
            active = true;
            width = 18;
            duration = -1;
            skew = 10;

            slowed = false;
            bounces = true;
            tracksTarget = false;
            break;

            // Kinds 9 and 10 draw from altIcons[4] with sequence 22 and expire through
            // frameIcons[4]. step later changes their duration and skew near the end of the
            // animation.
            case 9:
            active = true;
            trailing = true;

            damage = 1;
            setSheet(GameState.altIcons[4]);
            setSequence(22);
            setDirection(direction);
            frameIndex = 4;

            width = 18;
            duration = 15;
            skew = 1;

            slowed = false;
            bounces = true;
            tracksTarget = true;
            break;

            case 10:
            active = true;
            trailing = true;

            damage = 1;
            setSheet(GameState.altIcons[4]);
            setSequence(22);
            setDirection(direction);
            frameIndex = 4;

            width = 18;
            duration = 20;
            // skew is drawn by GameState.randomRange(-3, 3) for each new projectile of kind 10.
            skew = GameState.randomRange(-3, 3);

            slowed = false;
            bounces = true;
            tracksTarget = true;
            break;

            case 11:
            damage = 15;
            size = 5;

            active = true;
            width = 23;
            duration = 40;
            skew = -1;

            slowed = false;
            bounces = true;
            tracksTarget = true;
            break;
            
            case 12:

            damage = 5;
            size = 2;            

            active = true;
            width = 23;
            duration = 25;
            skew = 7;

            slowed = false;
            bounces = true;
            tracksTarget = false;
            break;

            case 13:
            break;

            // Kinds 14, 42 and 43 copy values from GameState.actors[0] when it exists. If it is
            // null, width, skew and duration are zeroed. Kind 14 copies width from hurtTimer and
            // skew and duration from shotSkew and shotDuration, and it does not set active.
            case 14:

            if(GameState.actors[0] != null)
            {
                this.width = GameState.actors[0].hurtTimer;
                this.skew = GameState.actors[0].shotSkew;
                this.duration = GameState.actors[0].shotDuration;
            }
            else
            {
                this.width = 0;
                this.skew = 0;
                this.duration = 0;
            }
            
            slowed = false;
            bounces = false;
            tracksTarget = false;
            break;

            case 15:

            active = true;

            if(GameState.actors[0] != null)
            {
                this.width = GameState.actors[0].hurtTimer;
            }

            this.duration = 30;
            this.skew = 5;

            slowed = false;
            bounces = true;
            tracksTarget = true;
            break;

            case 16:

            active = true;

            this.hovering = true;

            this.trailing = true;

            setSheet(GameState.spriteSheets[4]);

            this.frameIndex = 0;

            this.setVelocity(range, heading);

            // GameState.actors[1] is read without a null test, so it must exist when kind 16, 17,
            // 18, 19 or 76 is set up.
            this.width = GameState.actors[1].hurtTimer;
            this.skew = 0;
            this.duration = 30;
            slowed = false;
            bounces = true;
            tracksTarget = true;

            this.setDirection(6);
            break;

            case 17:
            // range is zeroed before setVelocity, so kind 17 always ends with velX and velY of 0.
            this.range = 0;

            // age starts between 101 and 150. render hides kind 17 while age is 100 or more.
            this.age = GameState.randomRange(101, 150);

            // Damage is the character's current power at creation time. Later changes to power do
            // not alter it.
            this.damage = GameState.character.power;

            active = true;
            hovering = true;
            trailing = true;

            setSheet(GameState.spriteSheets[2]);
            frameIndex = 5;

            this.setVelocity(range, heading);

            width = GameState.actors[1].hurtTimer;
            skew = 0;
            duration = 20;
            slowed = false;
            bounces = false;
            tracksTarget = true;

            this.setDirection(7);
            break;

            case 18:

            // Only this kind sets armed, so it is the only one in this table that strikes when
            // setState(-1) is entered.
            this.armed = true;
            active = true;
            trailing = true;
            setSheet(GameState.spriteSheets[1]);
            frameIndex = 7;

            setVelocity(range, heading);

            width = GameState.actors[1].hurtTimer;

            skew = 1;
            duration = 25;
            slowed = false;
            bounces = false;
            tracksTarget = false;

            this.setDirection(direction);
            break;

            case 19:
            this.hovering = true;

            active = true;
            trailing = true;

            setSheet(GameState.spriteSheets[4]);
            frameIndex = 7;

            this.setVelocity(range, heading);

            this.width = GameState.actors[1].hurtTimer;
            this.skew = 0;
            this.duration = 30;
            this.slowed = false;
            this.bounces = false;
            this.tracksTarget = true;

            this.setDirection(direction);
            break;

            case 33:
            trailing = true;

            setSheet(GameState.spriteSheets[14]);
            frameIndex = 1;

            setVelocity(range, heading);
            // updateFrame picks the sequence from heading, so it must run after heading is stored.
            // Only kind 33 calls it.
            updateFrame();

            // Kinds 33 to 35 take width, skew and duration from their owner and never set active.
            width = template.hurtTimer;
            skew = template.shotSkew;
            duration = template.shotDuration;

            slowed = false;
            bounces = false;
            tracksTarget = false;
            break;

            case 34:
            case 35:
            trailing = true;

            setSheet(GameState.spriteSheets[14]);
            frameIndex = 1;

            setVelocity(range, heading);

            width = template.hurtTimer;
            skew = template.shotSkew;
            duration = template.shotDuration;

            slowed = false;
            bounces = false;
            tracksTarget = false;
            break;

            case 36:

           active = true;
           width = this.template.hurtTimer;
           this.duration = 18;
           this.skew = 0;

           slowed = false;
           bounces = true;
           tracksTarget = true;
           break;

            case 37:
            GameState.queueSound(8);

            active = true;
            width = this.template.hurtTimer;
            this.duration = 30;
            this.skew = 10;

            slowed = false;
            bounces = true;
            tracksTarget = true;
            break;
            
            case 38:
            GameState.queueSound(8);
       
            active = true;
            width = this.template.hurtTimer;
            this.duration = 40;
            this.skew = 0;

            slowed = false;
            bounces = true;
            tracksTarget = true;
            break;

            case 39:

            active = true;
            width = this.template.hurtTimer;
            GameState.queueSound(8);
            this.duration = 40;
            this.skew = 0;

            slowed = false;
            bounces = true;
            tracksTarget = true;
            break;
            
            case 40:

            active = true;
            trailing = true;

            this.setSheet(GameState.spriteSheets[15]);
            this.frameIndex = 4;
            // Aims the projectile at the character with speed range, replacing the velocity set by
            // the constructor.
            this.steerToward(this.range, GameState.character);
            this.width = this.template.hurtTimer;
            this.skew = 5;
            this.duration = 20;

            slowed = false;
            bounces = false;
            tracksTarget = true;
            
            // Faces left (direction 2) when the projectile starts to the right of the character,
            // and right (direction 0) otherwise.
            if(this.posX > GameState.character.posX)
            {
                direction = 2;
            }
            else direction = 0;

            setDirection(direction);
            
            this.loopStart = 4;
            break;

            case 41:
            active = true;
            hovering = true;

            this.trailing = true;
            // Kind 41 fires horizontally toward the character: heading 180 with direction 2 when
            // the character is to the left, heading 0 with direction 0 otherwise.
            if(this.posX > GameState.character.posX)
            {
                direction = 2;
                heading = 180;
            }
            else
            {
                direction = 0;
                heading = 0;
            }

            this.setSheet(GameState.spriteSheets[16]);
            this.frameIndex = 4;
            this.setVelocity(range, heading);
            this.width = this.template.hurtTimer;
            this.skew = 0;
            this.duration = 30;
            this.slowed = false;
            this.bounces = true;
            this.tracksTarget = true;
            this.setDirection(direction);
            this.loopStart = 4;
            break;

            case 42:
            active = true;

             if(GameState.actors[0] != null)
            {
                 this.width = GameState.actors[0].hurtTimer;
                 this.skew = -3;
                 this.duration = 25;
            }
            else
            {
                 width = 0;
                 skew = 0;
                 duration = 0;
            }

            slowed = false;
            bounces = true;
            tracksTarget = false;
            break;

            case 43:
            active = true;

             if(GameState.actors[0] != null)
            {
                 this.width = GameState.actors[0].hurtTimer;
                 this.skew = 15;
                 this.duration = 20;
            }
            else
            {
                 width = 0;
                 skew = 0;
                 duration = 0;
            }

            slowed = false;
            bounces = false;
            tracksTarget = false;
            break;

            case 44:

            active = true;

            width = this.template.hurtTimer;
            this.duration = 40;
            this.skew = 5;

            slowed = false;
            bounces = true;
            tracksTarget = false;
            break;

            case 45:

            active = true;

            width = this.template.hurtTimer;
            this.duration = 40;
            this.skew = 10;

            slowed = false;
            bounces = true;
            tracksTarget = false;
            break;

            case 46:
            GameState.queueSound(6);

            active = true;

            width = this.template.hurtTimer;
            this.duration = 20;
            this.skew = 10;

            slowed = false;
            bounces = false;
            tracksTarget = false;
            break; 

            case 47:
            active = true;
            trailing = true;

            setSheet(GameState.spriteSheets[3]);
            frameIndex = 4;

            width = template.hurtTimer;
            duration = 20;
            skew = 0;

            slowed = false;
            bounces = true;
            tracksTarget = false;

            // The sequence is chosen by randomRange(0, 1) and the direction by randomRange(0, 7),
            // so each projectile of kind 47 looks different.
            setSequence(GameState.randomRange(0, 1));
            setDirection(GameState.randomRange(0, 7));
            break;

            case 48:
            damage = 3;
            size = 1;
            active = true;
            width = 18;
            duration = 34;
            skew = 1;

            slowed = false;
            bounces = false;
            tracksTarget = false;
            break;

            case 49:
            damage = 2;
            size = 1;

            active = true;
            width = 18;
            duration = -1;
            skew = 0;

            slowed = false;
            bounces = true;
            tracksTarget = false;
            break;

            case 50:
            damage = 8;
            size = 3;
            active = true;
            width = 18;
            duration = 30;
            skew = 15;

            slowed = false;
            bounces = true;
            tracksTarget = false;
            break;

            case 51:
            damage = 5;
            size = 2;
            active = true;

            width = 20;
            duration = 40;
            skew = 15;

            slowed = false;
            bounces = true;
            tracksTarget = false;
            break;

            case 53:

            damage = 1;
            size = 1;
            active = true;
            width = 18;
            duration = 34;
            skew = 8;

            slowed = false;
            bounces = false;
            tracksTarget = false;
            break;

            case 54:
            damage = 1;

            active = true;
            trailing = true;

            setSheet(GameState.altIcons[3]);
            setSequence(22);
            setDirection(direction);
            frameIndex = 4;

            width = 18;
            duration = 1;
            skew = 0;

            slowed = false;
            bounces = false;
            tracksTarget = false;
            break;


            case 76:

            active = true;

            trailing = true;

            setSheet(GameState.spriteSheets[2]);
            frameIndex = 5;

            this.setVelocity(range, heading);

            width = GameState.actors[1].hurtTimer;
            skew = 5;
            duration = 18;

            slowed = false;
            bounces = false;
            tracksTarget = false;

            this.setDirection(direction);
            break;
        }
    }

	/**
	 * Converts a speed and an angle to velocity. The >>14 shift divides the product by 16384. For
	 * example, if GameState.cos(angle) returns 16384, velX equals speed, and if it returns 8192,
	 * velX is speed/2, rounded toward negative infinity by the shift.
	 */
	private void setVelocity(int speed, int angle)
	{
		this.velX = (speed * GameState.cos(angle)) >> 14;
		this.velY = (speed * GameState.sin(angle)) >> 14;
	}

	/**
	 * Kind 6 is never drawn. Every other kind is drawn at its screen position, apart from the case
	 * below.
	 */
	public final void render(Graphics g)
	{
        switch(kind)
        {
            case 6:
            return;

            // Kind 17 is drawn only while age is below 100.
            case 17:

            if(age < 100) break;

            return;
        }

        draw(g, getScreenX(), getScreenY());
	}

	/**
	 * Runs one tick. State -1 is the expiring phase: the projectile stays there, still drawn,
	 * until its expiry animation has played and is then set to -2. Each branch below that calls setState(-1)
	 * stops the tick at once. Only the blocked-path branches return true.
	 */
	public final boolean step()
	{
        // An expiring projectile does nothing else this tick. It only waits for the frameIcons
        // animation set by setState(-1).
        if(this.state == -1)
        {
            if(this.isAnimationDone()) setState((byte) -2);
            
            return false;
        }
        
		// Moving projectiles are culled first: leaving the view chosen by usesExtendedView sets
		// state -1 and returns true.
		if(!placed)
		{
            if(usesExtendedView)
            {
                if(!GameState.isInExtendedView(this))
                {
                    setState((byte) -1);
                    return true;
                }
            }
            else
            {
                if(!GameState.isInViewport(this))
                {
                     setState((byte) -1);
                     return true;
                }
            }

            if(this.state != -1)
            {
                if(this.isBlocked())
                {
                    // A blocked kind 9 or 10 loses only its horizontal speed and keeps updating.
                    // Every other kind starts expiring and returns false.
                    switch(this.kind)
                    {
                        case 9:
                        case 10:

                        this.velX = 0;
                        break;

                        default:

                        this.setState((byte) -1);
                        return false;
                    }
                }
            }
		}
        else
        {
             // Placed kinds 9 and 10 pause while outside the extended view. They return true
             // without hit checks, animation or clearing fresh, and their state is not changed.
             switch(kind)
             {
                 case 9:
                 case 10:
                 if(!GameState.isInExtendedView(this))
                 {
                     return true;
                 }
                 break;
                 
             }
        }

		// Gravity is added before the position is advanced, so the new velY already applies to
		// this tick's move.
		if(!placed && !fresh)
		{
			this.applyGravity();
			this.advance();
		}

		switch(this.kind)
		{
            // Kind 6 hits only while its owner is in action 10, or in action 16 with ownerType 1.
            // strikeAndExpire ends it only on a hit, so it can try again on later ticks. Any other
            // owner action removes it at once.
            case 6:

            if(this.template.action == 10)
            {
                strikeAndExpire();
            }
            else if(this.template.ownerType == 1 && this.template.action == 16)
            {
                strikeAndExpire();
            }
            else
            {
                setState((byte) -2);
            }

            break;

            case 9:
            // Two frames before the animation ends, kinds 9 and 10 switch to skew -1 and duration
            // 34 or 25, and queue sound 6.
            if(this.tick == (this.getFrameCount() - 2))
            {
                this.duration = 34;
                this.skew = -1;

                GameState.queueSound(6);
            }

            engageTarget();
            break;

            case 10:
            if(this.tick == (this.getFrameCount() - 2))
            {
                this.duration = 25;
                this.skew = -1;

                GameState.queueSound(6);
            }

            engageTarget();
            break;

            // In sequence 22, kind 54 only checks for contact. Otherwise it is moved onto its
            // target each tick: the enemy, or the character when the owner has kind 98.
            case 54:

            if(this.actionState == 22)
            {
               engageTarget();
            }
            else
            {
                Actor focusTarget = GameState.enemy;

                if(this.template.kind == 98)
                {
                    //use player position
                    focusTarget = GameState.character;
                }

                
                if(focusTarget != null)
                {
                    this.posX = focusTarget.posX;
                    this.posY = focusTarget.posY;
                }

                engageTarget();

                // age counts ticks outside sequence 22. The projectile is removed on the tick age
                // first exceeds 20.
                this.age++;

                if(this.age > 20)
                {
                    this.setState((byte) -2);
                }
            }
            break;

            // Every kind not listed above tests its bounds against the target once and is removed
            // on its first full step.
            default:

            strike();
            this.setState((byte) -2);
            break;
        }

        // The test is state != -1, not state >= 0, so charge still runs on the tick the default
        // branch set state -2.
        if(trailing && this.state != -1)
        {
            switch(this.kind)
            {
                // Kinds 9 and 10 leave when their own animation ends. Kinds 16 and 19 skip charge.
                case 9:
                case 10:

                 if(this.isAnimationDone()) this.setState((byte) -2);
                 break;

                case 16:
                case 19:
                break;

                default:

                // loopStart is 4 only for types 40 and 41 and 0 for all others.
                this.charge(this.loopStart);
                break;
            }
        }

        fresh = false;
		return false;
	}

	/**
	 * Maps heading to one of 20 sequences of 18 degrees each, offset by 6 degrees. For example,
	 * heading 354 becomes 360 and wraps to 0, giving sequence 0. Heading 12 becomes 18, giving
	 * sequence 1. Heading -30 becomes -24, which wraps to 336, giving sequence 18.
	 */
	private void updateFrame()
	{
        int faceHeading = this.heading + 6;

        if(faceHeading >= 360)
        {
            faceHeading = faceHeading % 360;
        }
        else if(faceHeading < 0)
        {
            // A negative angle is wrapped by taking its distance below 0 modulo 360 and
            // subtracting it from 360.
            int phaseShift = - (faceHeading);
            faceHeading = 360 - phaseShift % 360;
        }

        setSequence( faceHeading / 18 );
	}

	/**
	 * Tests the stored bounds array against the target's getBounds(0, true, true) and calls
	 * applyHit on overlap. A target that is null or in state -1 is skipped. strike never changes
	 * state, so its callers decide when the projectile ends.
	 */
	private void strike()
	{
		if(this.onPlayerSide)
		{
			if(GameState.enemy != null && GameState.enemy.state != -1)
			{
                int[] targetBounds = GameState.enemy.getBounds(0, true, true);
				
				if(Actor.overlaps(bounds, targetBounds))
				{
					GameState.applyHit(GameState.enemy, this.damage, this);
				}
			}
		}
		else
		{
			if(GameState.character != null && GameState.character.state != -1)
			{
                int[] targetBounds = GameState.character.getBounds(0, true, true);
				
				if(Actor.overlaps(bounds, targetBounds))
				{
					GameState.applyHit(GameState.character, this.damage, this);
				}
			}
		}
	}

    /**
     * Same test as strike, except that the hit area is reloaded from the owner's getBounds(1,
     * true, true) on each call, so it follows the owner. The projectile is set to -2 only when a
     * hit lands.
     */
    private void strikeAndExpire()
	{
		if(this.onPlayerSide)
		{
			if(GameState.enemy != null && GameState.enemy.state != -1)
			{
                int[] targetBounds = GameState.enemy.getBounds(0, true, true);
				
				this.bounds = this.template.getBounds(1, true, true);
				
				if(Actor.overlaps(bounds, targetBounds))
				{
					GameState.applyHit(GameState.enemy, this.damage, this);
                    setState((byte) -2);
				}
			}
		}
		else
		{
			if(GameState.character != null && GameState.character.state != -1)
			{
                int[] targetBounds = GameState.character.getBounds(0, true, true);
				
				this.bounds = this.template.getBounds(1, true, true);
				
				if(Actor.overlaps(bounds, targetBounds))
				{
					GameState.applyHit(GameState.character, this.damage, this);
                    setState((byte) -2);
				}
			}
		}
	}

	private void applyGravity()
	{
		// Gravity is added to velY each tick, up to bound(23). A velY already above the cap
		// is left as it is.
		if(this.velY < GameState.toFixed(23))
		{
			// Only the upper bound is clamped. A negative gravity keeps lowering velY with no
			// floor.
			this.velY += this.gravity;
			
			if(this.velY > GameState.toFixed(23))
			{
				this.velY = GameState.toFixed(23);
			}
		}
	}

	/**
	 * Uses Actor.collidesWith instead of bounds arrays. It never changes state, so a projectile
	 * that keeps overlapping its target calls applyHit on each tick this runs.
	 */
	private void engageTarget()
	{
		if(this.onPlayerSide)
		{
			if(GameState.enemy != null && GameState.enemy.state != -1)
			{
				if(this.collidesWith(0, GameState.enemy, 0))
                {
                    GameState.applyHit(GameState.enemy, this.damage, this);
                }
			}
		}
		else
		{
			if(GameState.character != null && GameState.character.state != -1)
			{
				if(this.collidesWith(0, GameState.character, 0))
                {
                    GameState.applyHit(GameState.character, this.damage, this);
                }
			}
		}
	}

    private void advance()
	{
		this.posX += this.velX;
		this.posY += this.velY;
	}

    /**
     * Apart from storing the value, only -1 has side effects: an armed projectile gets one last
     * strike, then the sheet switches to the expiry icons at sequence 0. step watches that
     * animation and sets -2 when it ends.
     */
    public final void setState(byte state)
	{
        this.state = state;

		switch(state)
		{
            case -1:

            if(this.armed)
            {
                // bounds is replaced with this actor's own getBounds(1, true, true) before the
                // strike, so the final hit uses the projectile's current position.
                this.bounds = this.getBounds(1, true, true);

                this.strike();

                switch(this.kind)
                {
                    case 24:
                    GameState.queueSound(8);
                    break;
                }
            }

            // Sequence 0 is set before the sheet changes, so the expiry animation starts from its
            // first sequence.
            setSequence(0);

            setSheet(GameState.frameIcons[frameIndex]);
            break;
		}
	}

    /**
     * Aims the velocity at an actor with the given speed. Differences are shifted right by 3
     * before squaring, which keeps dx*dx+dy*dy smaller. For example, after the shift dx is 300 and
     * dy is 400, so the distance is 500 and speed 10 gives velX 6 and velY 8, because integer
     * division truncates.
     */
    private void steerToward(int speed, Actor actor)
	{
		int dx = (actor.posX - this.posX) >> 3;
        int dy = (actor.posY - this.posY) >> 3;

		int trueDistance  = 0;

		// When both shifted differences are 0, the projectile is stopped instead of dividing by
		// zero.
		if( (trueDistance = GameState.sqrt( (dx * dx) + (dy * dy) ) ) == 0)
		{
			this.velX = 0;
			this.velY = 0;

			return;
		}

        // speed is range here (type 40). The cast to short wraps results
        // outside -32768..32767.
        this.velX = (short) ( (speed * dx) / trueDistance);
        this.velY = (short) ( (speed * dy) / trueDistance);
	}
		
	/**
	 * Converts the position to a tile: pos >> 7 gives the coordinate, and dividing by 24 gives the
	 * cell. For example, posX 6144 gives 48 and then column 2. Leaving the map on the left, on the
	 * right or below counts as blocked for every projectile, hovering ones included.
	 */
	private boolean isBlocked()
	{
		// The division truncates toward zero, so values from -1 to -23 after the shift still give
		// row 0. Only positions farther up produce a negative row.
		int targetRow = (posY >> 7) / 24;

		int targetCol;
		
		if( (targetCol = (posX >> 7) / 24) > GameState.tileMap[0].length - 1)
		{
			return true;
		}
		else if(targetCol < 0)
		{
			return true;
		}

		if(targetRow > GameState.tileMap.length - 1)
		{
			return true;
		}
		else if(targetRow < 0)
		{
            // Above the map the top row is tested instead. Only a projectile with positive gravity,
            // which applyGravity adds to velY, may stay up there.
            targetRow = 0;

            if(this.gravity <= 0)
            {
                return true;
            }
			
		}

		// For non-hovering projectiles, any tile value above 32 is solid except 38 and 40, which
		// let them pass.
		if(!hovering)
		{
			if(GameState.tileMap[targetRow][targetCol] > 32)
			{
				if(GameState.tileMap[targetRow][targetCol] != 38 && GameState.tileMap[targetRow][targetCol] != 40)
				{
					return true;
				}
			}
		}

		return false;
	}
}
