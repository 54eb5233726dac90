/*
 * Builds immutable messages by editing a mutable copy of a frozen default instance. buildPartial
 * freezes that copy in place, so any later edit must first go through ensureIsMutable, which swaps
 * in a fresh mutable instance. clone shares the frozen instance with the new builder, leaving both
 * to copy on their next write.
 */
package protobuf;

public abstract class MessageBuilder<M extends GeneratedMessage> extends AbstractBuilder {
    public final GeneratedMessage defaultInstance;
    public GeneratedMessage instance;

    public MessageBuilder(GeneratedMessage defaultInstance) {
        this.defaultInstance = defaultInstance;
        if (defaultInstance.isMutable()) {
            // An immutable default is required because every new instance and every copy-on-write
            // starts from it.
            throw new IllegalArgumentException("Default instance must be immutable.");
        }
        this.instance = (GeneratedMessage) defaultInstance.newMutableInstance();
    }

    public static void mergeInto(GeneratedMessage src, GeneratedMessage dst) {
        SchemaRegistry.INSTANCE.schemaFor(src.getClass()).mergeFrom(src, dst);
    }

    @SuppressWarnings("unchecked")
    public final M build() {
        GeneratedMessage result = buildPartial();
        // Freezes first and checks second, so a failed check still leaves the instance frozen.
        if (!GeneratedMessage.isInitialized(result, true)) {
            throw new UninitializedMessageException();
        }
        return (M) result;
    }

    public final GeneratedMessage buildPartial() {
        if (!this.instance.isMutable()) {
            return this.instance;
        }
        GeneratedMessage generatedMessage = this.instance;
        // The schema freezes the message's contents before the message itself is flagged
        // immutable.
        SchemaRegistry.INSTANCE.schemaFor(generatedMessage.getClass()).makeImmutable(generatedMessage);
        generatedMessage.markImmutable();
        return this.instance;
    }

    public final void ensureIsMutable() {
        if (!instance.isMutable()) {
            GeneratedMessage ins = (GeneratedMessage) defaultInstance.newMutableInstance();
            // Hands the new mutable instance and the frozen one to the schema's mergeFrom, then
            // replaces the frozen instance.
            mergeInto(ins, instance);
            instance = ins;
        }

    }

    public final void copyOnWrite() {
        ensureIsMutable();
    }

    public final void ensureMutable() {
        ensureIsMutable();
    }

    public final void prepare() {
        ensureIsMutable();
    }

    public final void c() {
        ensureIsMutable();
    }

    public final M a() {
        return build();
    }

    @Override
    public final Object clone() {
        MessageBuilder builder = (MessageBuilder) defaultInstance.dynamicMethod(
                MethodToInvoke.NEW_BUILDER, null);
        // Calling buildPartial freezes this builder's instance too, so neither builder can change
        // the shared object without copying it first.
        builder.instance = buildPartial();
        return builder;
    }
}
