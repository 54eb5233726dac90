// Compile-only stand-in for WorkManager's TimeLimiter (its launcher) ([runtime-internals]).
package timing;

public class WorkTimeout {
    public Object launcher;
}
