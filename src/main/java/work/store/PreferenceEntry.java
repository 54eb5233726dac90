/*
 * A value object for one preference: a string key with an optional Long value. Equals, hashCode
 * and toString each cover both fields.
 */
package work.store;

import util.Checks;

public final class PreferenceEntry {

    /**
     * The String to save this preference with.
     */
    public final String key;
    /**
     * The long value, or null, to save this preference with.
     */
    public final Long value;

    /**
     * Neither argument is checked, and a null value is accepted.
     */
    public PreferenceEntry(String key, Long value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PreferenceEntry)) return false;

        final PreferenceEntry other = (PreferenceEntry) o;
        if (!Checks.equal(key, other.key)) return false;
        if (!Checks.equal(value, other.value)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = key.hashCode();
        // A null value contributes 0, so the result is 31 times the key hash. For example, a key
        // hashing to 5 gives 155.
        result = 31 * result + (value == null ? 0 : value.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "Preference(key=" + key + ", value=" + value + ")";
    }

}
