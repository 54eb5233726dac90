package coroutine.context;

import points.ProjectivePoint;
import work.store.WorkTracker;

/** Shared instances: template is the Ed25519 neutral point (0, 1, 1, 1) in partial form. */
public final class Defaults {
    public static final WorkTracker template = neutral();

    private static WorkTracker neutral() {
        WorkTracker point = new WorkTracker(6);
        ((ProjectivePoint) point.first).y[0] = 1;
        ((ProjectivePoint) point.first).z[0] = 1;
        ((long[]) point.second)[0] = 1;
        return point;
    }
}
