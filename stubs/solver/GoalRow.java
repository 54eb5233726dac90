// Stands in for ConstraintLayout's solver goal row (type only).
package solver;

public class GoalRow {
}
