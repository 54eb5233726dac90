/*
 * Runs the shared life cycle of every message: a class-keyed registry of frozen default instances,
 * a one-way mutable flag, and the parse and write paths. Parsing gets a fresh mutable instance
 * from a default instance, feeds each tag to the subclass's mergeField, freezes the repeated
 * lists, marks the message immutable and only then checks required fields. toByteArray has
 * MessageSerializer write the known fields and then the unknown ones into a Packet.
 */
package protobuf;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of every message. A message writes its own fields (writeTo) and reads them back one tag
 * at a time (mergeField); fields it does not know are kept in unknownFields. An instance is
 * mutable until a builder builds it or parseFrom returns it.
 */
public abstract class GeneratedMessage implements MessageLite {
    /**
     * A concurrent map, so registrations made by class initialisers and lookups from other threads
     * need no lock.
     */
    private static final Map<Class<?>, GeneratedMessage> defaultInstances = new ConcurrentHashMap<>();

    public UnknownFieldSet unknownFields;
    /**
     * Only markImmutable writes it, always to false, so a frozen message stays frozen.
     */
    private boolean mutable = true;

    /**
     * Each message class calls this when it is loaded. The default instance is frozen, since
     * builders start from it.
     */
    public static <T extends GeneratedMessage> T registerDefaultInstance(Class<T> type, T instance) {
        instance.markImmutable();
        defaultInstances.put(type, instance);
        return instance;
    }

    public static GeneratedMessage getDefaultInstance(Class<? extends GeneratedMessage> type) {
        GeneratedMessage instance = defaultInstances.get(type);
        // A Class object can exist before its static initialiser runs, so a miss forces
        // initialisation and then looks again.
        if (instance == null) {
            try {
                // loading the class registers its default instance
                Class.forName(type.getName(), true, type.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Still null when the class registers nothing while loading; callers then get null,
            // not an exception.
            instance = defaultInstances.get(type);
        }
        return instance;
    }

    public boolean isMutable() {
        return mutable;
    }

    public void markImmutable() {
        mutable = false;
    }

    public Object newMutableInstance() {
        return dynamicMethod(MethodToInvoke.NEW_MUTABLE_INSTANCE, null);
    }

    /**
     * Messages answer NEW_MUTABLE_INSTANCE and NEW_BUILDER and hand the rest to this.
     */
    public Object dynamicMethod(MethodToInvoke method, GeneratedMessage argument) {
        // The base memo always reads 1 and setting it is ignored; message info and parser are new
        // objects on every call, and NEW_MUTABLE_INSTANCE and NEW_BUILDER fall to the default and
        // throw.
        switch (method) {
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            case BUILD_MESSAGE_INFO:
                return new RawMessageInfo(getDefaultInstance(getClass()), "", new Object[0]);
            case GET_DEFAULT_INSTANCE:
                return getDefaultInstance(getClass());
            case GET_PARSER:
                return new MessageParser();
            default:
                throw new UnsupportedOperationException(method.name());
        }
    }

    // False while a required field is unset; only messages with required fields override it.
    public boolean isInitialized() {
        return true;
    }

    /**
     * Reads the memo byte first: 1 means known initialised, 0 known uninitialised, and any other
     * value runs isInitialized. With the base dynamicMethod the memo is always 1, so the real
     * check runs only in subclasses that override that operation.
     */
    public static boolean isInitialized(GeneratedMessage message, boolean memoize) {
        byte memoized = (Byte) message.dynamicMethod(MethodToInvoke.GET_MEMOIZED_IS_INITIALIZED, null);
        if (memoized == 1) {
            return true;
        }
        if (memoized == 0) {
            return false;
        }
        boolean initialized = message.isInitialized();
        if (memoize) {
            // Passes the message itself for true and null for false, so the override can tell the
            // two apart.
            message.dynamicMethod(MethodToInvoke.SET_MEMOIZED_IS_INITIALIZED, initialized ? message : null);
        }
        return initialized;
    }

    public MessageBuilder newBuilder() {
        return (MessageBuilder) dynamicMethod(MethodToInvoke.NEW_BUILDER, null);
    }

    public MessageBuilder newBuilderForType() {
        return newBuilder();
    }

    public MessageBuilder g() {
        return newBuilder();
    }

    protected abstract void writeTo(Packet out);

    /**
     * Reads the value of the field with this tag; false when the message does not know the tag.
     */
    protected abstract boolean mergeField(int tag, Multihash in) throws ParseException;

    /**
     * Loops until readTag returns 0 at the end of the data; when mergeField returns true it must
     * have consumed the field's value, or the next tag is read from the middle of that value.
     */
    void mergeFrom(Multihash in) throws ParseException {
        int tag;
        while ((tag = in.readTag()) != 0) {
            if (!mergeField(tag, in)) {
                if (unknownFields == null) {
                    unknownFields = new UnknownFieldSet();
                }
                // readUnknown consumes the value so the loop continues at the next tag; wire types
                // 3, 4, 6 and 7 throw ParseException.
                unknownFields.add(tag, in.readUnknown(tag));
            }
        }
    }

    @Override
    public byte[] toByteArray() {
        Packet out = new Packet();
        MessageSerializer.INSTANCE.writeTo(this, out);
        return out.toByteArray();
    }

    public byte[] b() {
        return toByteArray();
    }

    public static GeneratedMessage parseFrom(GeneratedMessage defaultInstance, byte[] data) throws ParseException {
        GeneratedMessage message = (GeneratedMessage) defaultInstance.newMutableInstance();
        message.mergeFrom(Multihash.of(data));
        // Lists are frozen before the message, so any later add to them throws
        // UnsupportedOperationException.
        MessageSerializer.INSTANCE.makeImmutable(message);
        message.markImmutable();
        if (!isInitialized(message, true)) {
            throw new ParseException("Message was missing required fields");
        }
        return message;
    }

    public static GeneratedMessage parse(GeneratedMessage defaultInstance, byte[] data) throws ParseException {
        return parseFrom(defaultInstance, data);
    }

    public static <E> ProtoList<E> mutableCopy(ProtoList<E> list) {
        MutableList<E> copy = new MutableList<>(true);
        copy.addAll(list);
        return copy;
    }

    // Adds item to list, first swapping a frozen list for a mutable copy.
    public static <E> ProtoList<E> append(ProtoList<E> list, E item) {
        // Callers must keep the returned list, which is a new object when the given one was
        // frozen; the cast fails for any ProtoList other than MutableList.
        if (!((MutableList<E>) list).isMutable) {
            list = mutableCopy(list);
        }
        list.add(item);
        return list;
    }

    /**
     * Unwraps reflection failures: an accessor's runtime exception or error is rethrown as it is,
     * while checked causes and access failures are wrapped in RuntimeException.
     */
    public static Object invokeOrDie(Method method, Object target) {
        try {
            return method.invoke(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Couldn't use Java reflection to implement protocol message reflection.", e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException("Unexpected exception thrown by generated accessor method.", cause);
        }
    }
}
