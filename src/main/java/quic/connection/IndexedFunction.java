package quic.connection;

import java.util.function.Function;

/**
 * Every index maps an Integer position to CryptoState.frameFor(owner, position); any other
 * argument type throws ClassCastException.
 */
public final class IndexedFunction implements Function<Object, Object> {
    public final int index;
    public final CryptoState owner;

    public IndexedFunction(CryptoState owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public Object apply(Object t) {
        switch (index) {
            default -> {
                Integer position = (Integer) t;
                return CryptoState.frameFor(owner, position);
            }
        }
    }
}
