/*
 * Chooses its behaviour by i: 0 and 1 cast the stored object and the argument, then return the
 * stored object unchanged; any other i returns the part of the argument string that starts after
 * the position of the last dot in the stored string.
 */
package quic.connection;

import java.util.function.Function;

public final class SwitchFunction implements Function<Object, Object> {
    public final int i;
    public final Object from;

    public SwitchFunction(int i, Object from) {
        this.i = i;
        this.from = from;
    }

    @Override
    public Object apply(Object t) {
        switch (i) {
            case 0 -> {
                StreamListener listener = (StreamListener) from;
                Stream s = (Stream) t;
                return listener;
            }
            case 1 -> {
                EncodedFrame type = (EncodedFrame) from;
                Integer index = (Integer) t;
                return type;
            }
            default -> {
                String className = (String) from;
                String classPath = (String) t;
                // If from is "a.b" the start is 2, so "x.yz" gives "yz"; if from has no dot the
                // whole argument is returned, and an argument shorter than the start throws.
                return classPath.substring(className.lastIndexOf('.') + 1);
            }
        }
    }
}
