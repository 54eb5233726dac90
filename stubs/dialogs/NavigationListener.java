// Compile-only stand-in for the files screen's navigation listener that [app-actions] writes.
package dialogs;

import threads.odin.ui.FilesFragment;

public class NavigationListener {
    public FilesFragment fragment;
}
