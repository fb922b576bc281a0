// Stand-in for Minecraft's Particle: a client particle that moves, slows, falls and ages out (it is never drawn).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create();
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98F;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;
    protected float roll;
    protected float oRoll;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    /** The given velocity is jittered a little, then scaled to a small speed, as particles spawn. */
    public Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.xd = xd + (random.nextDouble() * 2.0 - 1.0) * 0.4;
        this.yd = yd + (random.nextDouble() * 2.0 - 1.0) * 0.4;
        this.zd = zd + (random.nextDouble() * 2.0 - 1.0) * 0.4;
        double speed = (random.nextDouble() + random.nextDouble() + 1.0) * 0.15;
        double len = Math.sqrt(this.xd * this.xd + this.yd * this.yd + this.zd * this.zd);
        if (len > 0) {
            this.xd = this.xd / len * speed * 0.4;
            this.yd = this.yd / len * speed * 0.4 + 0.1;
            this.zd = this.zd / len * speed * 0.4;
        }
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    /**
     * The particle moves freely with no block collision and never sets onGround, even when
     * hasPhysics is set; Minecraft clips the motion against blocks using the particle's box.
     */
    public void move(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
    }

    public abstract ParticleRenderType getRenderType();

    /**
     * This always returns 0 here, whereas Minecraft reads the packed light at the particle's
     * position.
     */
    protected int getLightColor(float partialTick) {
        return 0;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setColor(float r, float g, float b) {
        this.rCol = r;
        this.gCol = g;
        this.bCol = b;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    /**
     * The factor is ignored here, whereas Minecraft grows the particle's box and quad size by it.
     */
    public Particle scale(float scale) {
        return this;
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public int getAge() {
        return age;
    }
}
