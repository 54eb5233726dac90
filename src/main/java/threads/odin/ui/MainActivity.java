/*
 * Hosts the files screen and owns the FilesViewModel that the screen reads. It shows each view
 * model message as a long Toast, and turns each delete event into a Snackbar whose Undo action and
 * dismissal callback both receive the same file ids.
 */
package threads.odin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import actions.DeleteCallback;

import app.dispatch.DispatchRunnable;

import com.google.android.material.snackbar.Snackbar;

import java.util.Arrays;

import model.FilesViewModel;

import threads.server.R;

/** The launcher activity: hosts the files screen and shows the view model's messages and the Snackbar of a delete. */
public class MainActivity extends Activity {
    public FilesViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // made before the layout, whose files fragment reads it
        viewModel = new FilesViewModel(getApplication());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Every message shows as its own long Toast.
        viewModel.messages.observe(message -> Toast.makeText(this, message, Toast.LENGTH_LONG).show());
        // the ids of the hidden files come as text, "[3, 7]"; Undo shows them again, else they are deleted
        viewModel.deletedEvents.observe(text -> {
            // The brackets are cut off and the remainder is split on ", ", so "[3, 7]" becomes "3,
            // 7" and then the ids 3 and 7. The text must hold at least one id, because "[]" leaves
            // an empty string that parseLong rejects.
            long[] ids = Arrays.stream(text.substring(1, text.length() - 1).split(", ")).mapToLong(Long::parseLong).toArray();
            // ids.length picks the plural form and also fills its count. Undo dispatches kind 14
            // with the ids on a new thread, and DeleteCallback receives the same array.
            Snackbar.make(findViewById(android.R.id.content), getResources().getQuantityString(R.plurals.files_deleted, ids.length, ids.length), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.undo), v -> new Thread(new DispatchRunnable(this, 14, ids)).start())
                    .addCallback(new DeleteCallback(this, ids)).show();
        });
    }
}
