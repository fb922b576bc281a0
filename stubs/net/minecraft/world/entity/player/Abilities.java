// Stand-in for Minecraft's Abilities: a player's flight, build and invulnerability switches.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;

public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
    private float flyingSpeed = 0.05F;
    private float walkingSpeed = 0.1F;

    public float getFlyingSpeed() {
        return flyingSpeed;
    }

    public void setFlyingSpeed(float speed) {
        this.flyingSpeed = speed;
    }

    public float getWalkingSpeed() {
        return walkingSpeed;
    }

    public void setWalkingSpeed(float speed) {
        this.walkingSpeed = speed;
    }

    public void addSaveData(CompoundTag tag) {
        CompoundTag abilities = new CompoundTag();
        abilities.putBoolean("invulnerable", invulnerable);
        abilities.putBoolean("flying", flying);
        abilities.putBoolean("mayfly", mayfly);
        abilities.putBoolean("instabuild", instabuild);
        abilities.putBoolean("mayBuild", mayBuild);
        abilities.putFloat("flySpeed", flyingSpeed);
        abilities.putFloat("walkSpeed", walkingSpeed);
        tag.put("abilities", abilities);
    }

    public void loadSaveData(CompoundTag tag) {
        if (tag.contains("abilities")) {
            CompoundTag abilities = tag.getCompound("abilities");
            this.invulnerable = abilities.getBoolean("invulnerable");
            this.flying = abilities.getBoolean("flying");
            this.mayfly = abilities.getBoolean("mayfly");
            this.instabuild = abilities.getBoolean("instabuild");
            if (abilities.contains("mayBuild")) {
                this.mayBuild = abilities.getBoolean("mayBuild");
            }
            if (abilities.contains("flySpeed")) {
                this.flyingSpeed = abilities.getFloat("flySpeed");
                this.walkingSpeed = abilities.getFloat("walkSpeed");
            }
        }
    }
}
