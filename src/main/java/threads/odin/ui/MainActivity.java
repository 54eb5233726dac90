package threads.odin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import model.FilesViewModel;

import threads.server.R;

/** The launcher activity: hosts the files screen and shows the view model's messages. */
public class MainActivity extends Activity {
    public FilesViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // made before the layout, whose files fragment reads it
        viewModel = new FilesViewModel(getApplication());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewModel.messages.observe(message -> Toast.makeText(this, message, Toast.LENGTH_LONG).show());
    }
}
