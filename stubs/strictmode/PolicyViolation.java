// Compile-only stand-in for androidx.fragment's strict-mode Violation ([runtime-internals]).
package strictmode;

public class PolicyViolation extends RuntimeException {
}
