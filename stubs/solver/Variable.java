// Stands in for ConstraintLayout's solver variable: its nine goal strengths.
package solver;

public class Variable {
    public final float[] goalStrengths = new float[9];
}
