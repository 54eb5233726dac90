// Stands in for recyclerview's DiffUtil.Callback: tells whether two lists differ, row by row.
package runtime;

public abstract class CallbackBase {
    public final int kind;

    public CallbackBase(int kind) {
        this.kind = kind;
    }

    public abstract int getOldListSize();

    public abstract int getNewListSize();

    public abstract boolean areItemsTheSame(int oldItemPosition, int newItemPosition);

    public abstract boolean areContentsTheSame(int oldItemPosition, int newItemPosition);

    /** True when the sizes differ or a row is another item or has other contents. */
    public final boolean changed() {
        if (getOldListSize() != getNewListSize()) {
            return true;
        }
        for (int i = 0; i < getOldListSize(); i++) {
            if (!areItemsTheSame(i, i) || !areContentsTheSame(i, i)) {
                return true;
            }
        }
        return false;
    }
}
