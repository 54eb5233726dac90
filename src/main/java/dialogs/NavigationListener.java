/*
 * Holds the files fragment for the navigation bar's item-selection callback; no handling of its
 * own is declared here.
 */
package dialogs;

import navbar.OnItemSelectedListener;

import threads.odin.ui.FilesFragment;

/** The files screen's navigation listener; the bar's menu callback (FilesActionHandler) does its work. */
public class NavigationListener implements OnItemSelectedListener {
    public final FilesFragment fragment;

    public NavigationListener(FilesFragment fragment) {
        this.fragment = fragment;
    }
}
