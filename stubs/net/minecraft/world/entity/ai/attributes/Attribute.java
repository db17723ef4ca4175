// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final double defaultValue;
    private boolean syncable;
    private final String descriptionId;

    protected Attribute(String descriptionId, double defaultValue) {
        this.defaultValue = defaultValue;
        this.descriptionId = descriptionId;
    }

    public double getDefaultValue() { return defaultValue; }
    public boolean isClientSyncable() { return syncable; }
    public Attribute setSyncable(boolean watch) { this.syncable = watch; return this; }
    public double sanitizeValue(double value) { return value; }
    public String getDescriptionId() { return descriptionId; }
}
