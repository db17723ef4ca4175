// Stand-in for NeoForge 21.1 (host code, not part of Ascend): plain working replacement.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

/** A kind of data attached to an entity; H2's Entity keeps the values and saves the serializable ones. */
public final class AttachmentType<T> {
    private final Supplier<T> defaultValueSupplier;
    private final boolean serializable;
    private final boolean copyOnDeath;

    private AttachmentType(Builder<T> builder) {
        this.defaultValueSupplier = builder.defaultValueSupplier;
        this.serializable = builder.serializable;
        this.copyOnDeath = builder.copyOnDeath;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValueSupplier) {
        return new Builder<>(defaultValueSupplier, false);
    }

    /** Saved through the value's own serializeNBT/deserializeNBT. */
    public static <S extends Tag, T extends INBTSerializable<S>> Builder<T> serializable(Supplier<T> defaultValueSupplier) {
        return new Builder<>(defaultValueSupplier, true);
    }

    public T createDefault() { return defaultValueSupplier.get(); }

    public boolean isSerializable() { return serializable; }

    public boolean copyOnDeath() { return copyOnDeath; }

    @SuppressWarnings("unchecked")
    public Tag serialize(T value, HolderLookup.Provider provider) {
        if (!serializable) throw new IllegalStateException("Attachment type is not serializable");
        return ((INBTSerializable<Tag>) value).serializeNBT(provider);
    }

    /** A fresh default value with the tag read into it. */
    @SuppressWarnings("unchecked")
    public T deserialize(Tag tag, HolderLookup.Provider provider) {
        if (!serializable) throw new IllegalStateException("Attachment type is not serializable");
        T value = createDefault();
        ((INBTSerializable<Tag>) value).deserializeNBT(provider, tag);
        return value;
    }

    public static class Builder<T> {
        private final Supplier<T> defaultValueSupplier;
        private final boolean serializable;
        private boolean copyOnDeath;

        private Builder(Supplier<T> defaultValueSupplier, boolean serializable) {
            this.defaultValueSupplier = defaultValueSupplier;
            this.serializable = serializable;
        }

        /**
         * Nothing checks here that the type is serializable; NeoForge's builder throws when
         * copyOnDeath is asked for without a serializer.
         */
        public Builder<T> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() { return new AttachmentType<>(this); }
    }
}
