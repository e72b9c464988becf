package quavedor.net.app;

import androidx.appcompat.app.AppCompatActivity;

// PLACEHOLDER: filled by the issue that owns this screen.
public class Profile extends AppCompatActivity {
}
