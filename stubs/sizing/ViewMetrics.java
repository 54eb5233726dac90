// Stands in for Material ExtendedFloatingActionButton.Size: the sizes a FAB changes between.
package sizing;

import android.view.ViewGroup;

public interface ViewMetrics {
    int getAvailableWidth();

    int getAvailableHeight();

    int getCollapsedWidth();

    int getCollapsedHeight();

    ViewGroup.LayoutParams createLayoutParams();
}
