/*
 * Renders a message as indented text by reflection. printMessage scans the message class's
 * declared methods, sorts the getters by name and decides for each whether it is a list, a map or
 * a single field that counts as present; printField then writes one name and value per line,
 * recursing with two more spaces for nested messages and map entries. Unknown fields are printed
 * last, named by their field number.
 */
package protobuf;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import text.TextEscaper;

public abstract class MessagePrinter {
    /**
     * Eighty spaces, appended in chunks so any indent works without building a new string.
     */
    public static final char[] SPACES = new char[2 * 40];

    static {
        Arrays.fill(SPACES, ' ');
    }

    public static void appendIndent(int indent, final StringBuilder sb) {
        while (indent > 0) {
            // An indent of 100 is written as 80 spaces and then 20.
            int l = Math.min(indent, SPACES.length);
            sb.append(SPACES, 0, l);
            indent -= l;
        }
    }

    public static void printField(StringBuilder sb, int indent, String name, Object field) {
        if (field instanceof List) {
            // Each element goes on its own line under the same name, so an empty list prints
            // nothing.
            for (Object item : (List<?>) field) {
                printField(sb, indent, name, item);
            }
            return;
        } else if (field instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) field).entrySet()) {
                // Each entry is printed as a Map.Entry block with key and value lines.
                printField(sb, indent, name, entry);
            }
            return;
        }
        sb.append('\n');
        appendIndent(indent, sb);
        if (!name.isEmpty()) {
            // camelCase field name to snake_case
            StringBuilder builder = new StringBuilder();
            builder.append(Character.toLowerCase(name.charAt(0)));
            for (int i = 1; i < name.length(); i++) {
                final char ch = name.charAt(i);
                // For example "userId" becomes "user_id"; numeric names from unknown fields pass
                // through unchanged.
                if (Character.isUpperCase(ch)) builder.append("_");
                builder.append(Character.toLowerCase(ch));
            }
            name = builder.toString();
        }
        sb.append(name);
        if (field instanceof String) {
            sb.append(": \"");
            String text = (String) field;
            // Strings are escaped from their UTF-8 bytes, the same path that ByteString values
            // take.
            LiteralByteString bs = new LiteralByteString(text.getBytes(Charsets.UTF_8));
            String escaped = TextEscaper.escapeBytes(bs);
            sb.append(escaped);
            sb.append('"');
        } else if (field instanceof ByteString) {
            sb.append(": \"");
            String escaped = TextEscaper.escapeBytes((ByteString) field);
            sb.append(escaped);
            sb.append('"');
        } else if (field instanceof GeneratedMessage) {
            sb.append(" {");
            printMessage((GeneratedMessage) field, sb, indent + 2);
            sb.append("\n");
            appendIndent(indent, sb);
            sb.append("}");
        } else if (field instanceof Map.Entry) {
            sb.append(" {");
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) field;
            printField(sb, indent + 2, "key", entry.getKey());
            printField(sb, indent + 2, "value", entry.getValue());
            sb.append("\n");
            appendIndent(indent, sb);
            sb.append("}");
        } else {
            sb.append(": ").append(field);
        }
    }

    public static void printMessage(MessageLite message, StringBuilder sb, int indent) {
        Set<String> setters = new HashSet<>();
        Map<String, Method> hasMethods = new HashMap<>();
        Map<String, Method> getMethods = new TreeMap<>();

        for (Method method : message.getClass().getDeclaredMethods()) {
            // Setters are recorded whatever their visibility, while has and get methods count only
            // when public and without parameters.
            if (!Modifier.isStatic(method.getModifiers()) && method.getName().length() >= 3) {
                if (method.getName().startsWith("set")) {
                    setters.add(method.getName());
                } else if (Modifier.isPublic(method.getModifiers()) && method.getParameterTypes().length == 0) {
                    if (method.getName().startsWith("has")) {
                        hasMethods.put(method.getName(), method);
                    } else if (method.getName().startsWith("get")) {
                        // The TreeMap keeps getters sorted by name, which fixes the order of
                        // fields in the output.
                        getMethods.put(method.getName(), method);
                    }
                }
            }
        }

        for (Map.Entry<String, Method> entry : getMethods.entrySet()) {
            String suffix = entry.getKey().substring(3);

            Method getMethod;
            String key;
            Object field;
            // Repeated fields: for example getTagsList returning a List prints each element under
            // "tags"; getters ending in OrBuilderList, or named just getList, go on to the checks
            // below.
            if (suffix.endsWith("List") && !suffix.endsWith("OrBuilderList") && !suffix.equals("List")) {
                getMethod = entry.getValue();
                if (getMethod != null && getMethod.getReturnType().equals(List.class)) {
                    key = suffix.substring(0, suffix.length() - "List".length());
                    field = GeneratedMessage.invokeOrDie(getMethod, message);

                    printField(sb, indent, key, field);
                    continue;
                }
            }
            if (suffix.endsWith("Map") && !suffix.equals("Map")) {
                getMethod = entry.getValue();
                // Deprecated or non-public map getters go on to the single-field checks below
                // instead.
                if (getMethod != null && getMethod.getReturnType().equals(Map.class) && !getMethod.isAnnotationPresent(Deprecated.class) && Modifier.isPublic(getMethod.getModifiers())) {
                    key = suffix.substring(0, suffix.length() - "Map".length());
                    field = GeneratedMessage.invokeOrDie(getMethod, message);
                    printField(sb, indent, key, field);
                    continue;
                }
            }
            // A single field needs a matching setter; a getXBytes getter is skipped when getX also
            // exists, so a string field is not printed twice.
            if (setters.contains("set" + suffix) && (!suffix.endsWith("Bytes") || !getMethods.containsKey("get" + suffix.substring(0, suffix.length() - "Bytes".length())))) {
                getMethod = entry.getValue();
                Method hasMethod = hasMethods.get("has" + suffix);
                if (getMethod != null) {
                    Object result = GeneratedMessage.invokeOrDie(getMethod, message);
                    boolean print;
                    if (hasMethod == null) {
                        // without a has-method, only values differing from the default are printed
                        boolean equals;
                        if (result instanceof Boolean) {
                            equals = !(Boolean) result;
                        } else if (result instanceof Integer) {
                            equals = (Integer) result == 0;
                        } else if (result instanceof Float) {
                            // Raw bits make only +0.0 count as the default, so -0.0 is printed.
                            equals = Float.floatToRawIntBits((Float) result) == 0;
                        } else if (result instanceof Double) {
                            equals = Double.doubleToRawLongBits((Double) result) == 0L;
                        } else if (result instanceof String) {
                            equals = result.equals("");
                        } else if (result instanceof ByteString) {
                            equals = result.equals(ByteString.EMPTY);
                        } else if (result instanceof MessageLite) {
                            // Identity with the type's default instance counts as unset; an equal
                            // but separate empty message is printed.
                            equals = result == ((GeneratedMessage) ((GeneratedMessage) result).dynamicMethod(MethodToInvoke.GET_DEFAULT_INSTANCE, null));
                        } else {
                            // Any other value is treated as a default only when it is an enum at
                            // ordinal 0.
                            equals = result instanceof Enum && ((Enum<?>) result).ordinal() == 0;
                        }
                        print = !equals;
                    } else {
                        // With a has-method, presence alone decides, so a field explicitly set to
                        // its default value is still printed.
                        print = (Boolean) GeneratedMessage.invokeOrDie(hasMethod, message);
                    }
                    if (print) {
                        printField(sb, indent, suffix, result);
                    }
                }
            }
        }
        UnknownFieldSet unknownFields = ((GeneratedMessage) message).unknownFields;
        if (unknownFields != null) {
            for (int i = 0; i < unknownFields.count; ++i) {
                int tag = unknownFields.tags[i];
                // Shifting right by three drops the wire type, so tag 42 is printed under the name
                // "5".
                printField(sb, indent, String.valueOf(tag >>> 3), unknownFields.objects[i]);
            }
        }
    }
}
