// Compile-only stand-in for WorkManager's StartStopToken ([runtime-internals]).
package work;

public class WorkToken {
}
