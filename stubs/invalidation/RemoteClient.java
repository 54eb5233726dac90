// Stands in for Room's MultiInstanceInvalidationClient with its invalidation service: the clients of one database
// name in this process; a write one client's tracker sees is told, on each other client's executor, to that
// tracker's local observers (DispatchRunnable kind 5).
package invalidation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import app.dispatch.DispatchRunnable;

public class RemoteClient implements TableObserver {
    /**
     * Registrations are never removed, because this stub has no stop; Room's client unregisters
     * from its service and drops its observer when stopped.
     */
    private static final Map<String, List<RemoteClient>> service = new HashMap<>();
    public final TableTracker tracker;
    private final String name;
    private final Executor executor;

    public RemoteClient(String name, TableTracker tracker, Executor executor) {
        this.name = name;
        this.tracker = tracker;
        this.executor = executor;
        synchronized (service) {
            service.computeIfAbsent(name, key -> new ArrayList<>()).add(this);
        }
        tracker.addObserver(this);
    }

    @Override
    public boolean isRemote() {
        return true;
    }

    @Override
    public void onInvalidated(Set<String> tables) {
        String[] names = tables.toArray(new String[0]);
        List<RemoteClient> clients;
        synchronized (service) {
            clients = new ArrayList<>(service.get(name));
        }
        for (RemoteClient client : clients) {
            if (client != this) {
                client.executor.execute(new DispatchRunnable(client, 5, names));
            }
        }
    }
}
