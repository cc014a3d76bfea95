// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.Entity: a plain replacement written from this mod's callers.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Something in a level with a position, motion, rotation and a box of its type's size. */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid;
    protected final RandomSource random = RandomSource.create();

    private double x;
    private double y;
    private double z;
    public double xo;
    public double yo;
    public double zo;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private AABB bb;
    private boolean onGround;
    public float fallDistance;
    public int tickCount;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private int airSupply;
    private RemovalReason removalReason;
    private Component customName;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = UUID.randomUUID();
        this.airSupply = getMaxAirSupply();
        setPos(0.0, 0.0, 0.0);
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public RandomSource getRandom() {
        return random;
    }

    // ---- position

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.blockPosition = BlockPos.containing(x, y, z);
        this.bb = makeBoundingBox();
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    /** Moves to the position and also sets the previous-tick position there (no interpolation). */
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        setYRot(yRot);
        setXRot(xRot);
        this.yRotO = this.yRot;
        this.xRotO = this.xRot;
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z);
    }

    public float getEyeHeight() {
        return type.getEyeHeight();
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    public Vec3 getEyePosition(float partialTicks) {
        double px = Mth.lerp(partialTicks, xo, x);
        double py = Mth.lerp(partialTicks, yo, y) + getEyeHeight();
        double pz = Mth.lerp(partialTicks, zo, z);
        return new Vec3(px, py, pz);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px;
        double dy = y - py;
        double dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    // ---- box

    public float getBbWidth() {
        // Minecraft takes width, height and eye height from the entity's current dimensions, which
        // change with pose and scale. This stub always uses the fixed numbers from its EntityType.
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    protected AABB makeBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public AABB getBoundingBox() {
        return bb;
    }

    // ---- motion

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        this.deltaMovement = new Vec3(dx, dy, dz);
    }

    public void push(double dx, double dy, double dz) {
        this.deltaMovement = deltaMovement.add(dx, dy, dz);
    }

    public void push(Vec3 motion) {
        push(motion.x, motion.y, motion.z);
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    // ---- rotation

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) {
            this.yRot = yRot;
        }
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) {
            this.xRot = xRot;
        }
    }

    public float getViewYRot(float partialTicks) {
        return partialTicks == 1.0F ? yRot : Mth.lerp(partialTicks, yRotO, yRot);
    }

    public float getViewXRot(float partialTicks) {
        return partialTicks == 1.0F ? xRot : Mth.lerp(partialTicks, xRotO, xRot);
    }

    /** Turns by a mouse movement: both angles scaled by 0.15, pitch kept within [-90, 90]. */
    public void turn(double yawDelta, double pitchDelta) {
        float dPitch = (float) pitchDelta * 0.15F;
        float dYaw = (float) yawDelta * 0.15F;
        setXRot(Mth.clamp(xRot + dPitch, -90.0F, 90.0F));
        setYRot(yRot + dYaw);
        this.xRotO = Mth.clamp(xRotO + dPitch, -90.0F, 90.0F);
        this.yRotO += dYaw;
    }

    /** The unit vector the entity looks along (from its pitch and yaw in degrees). */
    public Vec3 getLookAngle() {
        return calculateViewVector(xRot, yRot);
    }

    protected static Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * Mth.DEG_TO_RAD;
        float yaw = -yRot * Mth.DEG_TO_RAD;
        float cosYaw = Mth.cos(yaw);
        float sinYaw = Mth.sin(yaw);
        float cosPitch = Mth.cos(pitch);
        float sinPitch = Mth.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    // ---- state

    public boolean isCrouching() {
        // Minecraft's isCrouching is true only while the pose is CROUCHING. This stub returns the
        // shift-key flag directly.
        return shiftKeyDown;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public int getAirSupply() {
        return airSupply;
    }

    public boolean isSpectator() {
        return false;
    }

    // ---- life cycle

    /** One game tick: remembers the previous position and rotation, then counts the tick. */
    public void tick() {
        // Minecraft's Entity.tick runs baseTick, which handles fire, fluids, portals and more.
        // This stub only saves the previous position and rotation and adds one to tickCount.
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.yRotO = yRot;
        this.xRotO = xRot;
        this.tickCount++;
    }

    /** Moves by the current motion (no collision checks). */
    protected void applyMotion() {
        Vec3 motion = getDeltaMovement();
        setPos(x + motion.x, y + motion.y, z + motion.z);
    }

    /**
     * Moves by the current motion; when falling, stops on top of the first block that is not air on the way down
     * (also one skipped over within the tick), marks the entity on the ground and answers true.
     */
    protected boolean applyMotionAndLand() {
        double oldY = y;
        applyMotion();
        if (getDeltaMovement().y > 0.0) {
            setOnGround(false);
            return false;
        }
        // Minecraft moves entities with move(MoverType, Vec3), which collides with block shapes on
        // all sides. This stub checks only the block column under the entity's centre and stops on
        // the first non-air block while falling.
        int column = Mth.floor(x);
        int row = Mth.floor(z);
        for (int by = Mth.floor(oldY); by >= Mth.floor(y); by--) {
            if (!level.getBlockState(new BlockPos(column, by, row)).isAir()) {
                setPos(x, by + 1.0, z);
                setOnGround(true);
                return true;
            }
        }
        setOnGround(false);
        return false;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    // ---- names

    public Component getName() {
        if (customName != null) {
            return customName;
        }
        return getTypeName();
    }

    public Component getTypeName() {
        // Minecraft returns the type's translatable description here. This stub gives a literal
        // text: the registry path, or the class's simple name when the type has no key.
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return Component.literal(id == null ? getClass().getSimpleName() : id.getPath());
    }

    public Component getDisplayName() {
        // Minecraft adds team formatting, a hover event and a UUID insertion to the name. This
        // stub returns getName unchanged.
        return getName();
    }

    public String getScoreboardName() {
        return getStringUUID();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + String.format("%.2f", x)
                + ", y=" + String.format("%.2f", y) + ", z=" + String.format("%.2f", z) + "]";
    }

    /** Why an entity left its level. */
    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        /**
         * Minecraft exposes these flags through shouldDestroy and shouldSave. In this stub nothing
         * reads them.
         */
        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }
    }
}
