// Stands in for androidx.fragment's strict-mode Violation: what a fragment did against the policy.
package strictmode;

public class PolicyViolation extends RuntimeException {
}
