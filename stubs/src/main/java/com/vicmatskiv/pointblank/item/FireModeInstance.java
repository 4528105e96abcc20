// Stand-in for the optional Point Blank guns mod (not available here): a gun's fire mode.
package com.vicmatskiv.pointblank.item;

public class FireModeInstance {
    public enum Type { SINGLE, BURST, AUTOMATIC }

    private final Type type;
    private final int rpm;
    private final int pelletCount;
    private final float damage;

    public FireModeInstance(Type type, int rpm, int pelletCount, float damage) {
        this.type = type;
        this.rpm = rpm;
        this.pelletCount = pelletCount;
        this.damage = damage;
    }

    public Type getType() {
        return type;
    }

    public int getRpm() {
        return rpm;
    }

    public int getPelletCount() {
        return pelletCount;
    }

    public float getDamage() {
        return damage;
    }
}
