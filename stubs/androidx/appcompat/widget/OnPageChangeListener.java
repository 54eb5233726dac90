// Stands in for a page-change listener (selected o, scroll state p, scrolled u) that CompatDelegate implements as
// no-ops.
package androidx.appcompat.widget;

public interface OnPageChangeListener {
    void o(int position);

    void p(int state);

    void u(int position, float offset);
}
