package dialogs;

import android.view.MenuItem;

import app.ui.FilesActionHandler;

import navbar.NavigationBar;
import navbar.OnItemSelectedListener;

import threads.odin.ui.FilesFragment;
import threads.server.R;

/** The files screen's navigation listener; the bar's menu callback (FilesActionHandler) does its work. */
public class NavigationListener implements OnItemSelectedListener {
    public final FilesFragment fragment;

    public NavigationListener(FilesFragment fragment) {
        this.fragment = fragment;
    }

    /** True when the item is handled. */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        NavigationBar bar = fragment.getView().findViewById(R.id.navigation);
        return !new FilesActionHandler(bar).onNavigationItemSelected(bar.menu, item);
    }
}
