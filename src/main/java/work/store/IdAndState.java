/*
 * Pairs a work id with an int state. Equality and hashing both cover the two fields, and toString
 * shows the state by name through StateUtils.stateName instead of as a number.
 */
package work.store;

import androidx.activity.StateUtils;

import ordinals.Hashing;

import util.Checks;

public final class IdAndState {

  /** The work identifier. */
  public final String id;

  /** The work state. */
  public final int state;

  /**
   * The arguments come in the order state, then id. Both are passed to their checks before either
   * field is assigned.
   */
  public IdAndState(int state, String id) {
    Checks.notNull(id, "id");
    StateUtils.requireStateValue(state, "state");

    this.id = id;
    this.state = state;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof IdAndState)) return false;

    final IdAndState other = (IdAndState) o;
    if (!Checks.equal(id, other.id)) return false;
    if (state != other.state) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Combines the id hash and the state hash with multiplier 31. This keeps hashing in step with
    // equals, which compares the same two fields.
    int result = id.hashCode();
    result = 31 * result + Hashing.hashState(state);
    return result;
  }

  @Override
  public String toString() {
    return "IdAndState(" +
        "id=" + id + ", " +
        "state=" + StateUtils.stateName(state) + ')';
  }
}
