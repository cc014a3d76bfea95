// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.NumericTag: a plain replacement written for the stand-in NBT classes.
package net.minecraft.nbt;

/** A tag holding one number. */
public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    public long getAsLong() {
        return getAsNumber().longValue();
    }

    /**
     * For a double or float tag this truncates toward zero, so -1.5 gives -1, while Minecraft's
     * tags floor it to -2.
     */
    public int getAsInt() {
        return getAsNumber().intValue();
    }

    public short getAsShort() {
        return (short) (getAsInt() & 0xFFFF);
    }

    public byte getAsByte() {
        return (byte) (getAsInt() & 0xFF);
    }

    public double getAsDouble() {
        return getAsNumber().doubleValue();
    }

    public float getAsFloat() {
        return getAsNumber().floatValue();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && getAsNumber().equals(((NumericTag) o).getAsNumber());
    }

    @Override
    public int hashCode() {
        return getAsNumber().hashCode();
    }

    @Override
    public Tag copy() {
        return this;
    }
}
