// Compile-only stand-in for WorkManager's WorkLauncher stop call ([runtime-internals]).
package work;

public interface WorkStopper {
    void stopWork(WorkToken token, int reason);
}
