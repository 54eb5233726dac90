package collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Lists {
    public static List toList(Collection collection) {
        return new ArrayList<>(collection);
    }
}
