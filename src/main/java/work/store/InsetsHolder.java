/*
 * Holds an int type and two untyped values, lower and upper, whose contents depend on which
 * constructor ran. Callers must know the type before casting: the card methods need a CardImpl in
 * upper, and toString formats only Bounds.
 */
package work.store;

import database.DatabaseSession;

import card.CardImpl;

import geometry.Bound;

import spacing.Inset;

import util.Checks;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/** Holds a kind and two values whose use depends on that kind. */
public final class InsetsHolder {

    /** The lower bound, database or other first value. */
    public Object lower;

    /** The upper bound, card, adapter, set or other second value. */
    public Object upper;

    /**
     * Set by every constructor. The card constructor uses 1, the Bounds pair 2, the Inset pair 4
     * and the ignored-argument constructor 6; the database constructor stores whatever it is
     * given.
     */
    public int type;

    public InsetsHolder(int i) {
        this.type = i;
    }

    public InsetsHolder(
            Bound lower,
            Bound upper) {
        this.type = 2;
        this.lower = lower;
        this.upper = upper;
    }

    public InsetsHolder(DatabaseSession database, int i) {
        this.type = i;
        // Every type except 3 stores the database with an adapter built from this holder. Type 3
        // pairs the database with an empty set instead.
        if (i != 3) {
            this.lower = database;
            upper = new EntityAdapter(this, database, 3);
            return;
        }
        Checks.notNull(database, "database");
        this.lower = database;
        // Backing the set with an IdentityHashMap makes membership use ==, so two equal but
        // distinct objects are both kept.
        Set set = Collections.newSetFromMap(new IdentityHashMap<>());
        Checks.notNullValue(set, "newSetFromMap(IdentityHashMap())");
        upper = set;
    }

    /**
     * The argument is never read. The result is a type 6 holder with both values null.
     */
    public InsetsHolder(Object ignored) {
        this(6);
    }

    public InsetsHolder(CardImpl card) {
        this.type = 1;
        this.upper = card;
    }

    public InsetsHolder(
            Inset lower,
            Inset upper) {
        this.type = 4;
        // Each getClass() call throws NullPointerException on a null inset before anything is
        // stored.
        lower.getClass();
        upper.getClass();

        DbUtils.checkArgument(0.0F <= 0.0F);
        this.lower = lower;
        this.upper = upper;
    }

    /**
     * Works only when upper holds a CardImpl, as set by the card constructor; any other content
     * makes the cast throw ClassCastException.
     */
    public boolean getPreventCornerOverlap() {
        return ((CardImpl) upper).getPreventCornerOverlap();
    }

    /**
     * Records the raw values in the card's bounds, then adds the card's own padding to each side.
     * For example, left 4 with card padding left 2 passes 6.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        ((CardImpl) upper).bounds.set(left, top, right, bottom);
        CardImpl.setPadding((CardImpl) upper, left + ((CardImpl) upper).padding.left, top + ((CardImpl) upper).padding.top, right + ((CardImpl) upper).padding.right,
                bottom + ((CardImpl) upper).padding.bottom);
    }


    public String toString() {
        // Only type 2 gets a custom text; every other type falls back to Object.toString.
        switch (this.type) {
            case 2: {
                return "Bounds{" + "lower=" + (Bound) this.lower + " upper=" + (Bound) this.upper + "}";
            }
        }
        return super.toString();
    }


}
