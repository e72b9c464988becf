package quavedor.net.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ui.NetworkUtil;

/**
 * The home screen. Offline, it hands over to NoInternet, which comes back here once connected.
 */
public class Home extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!NetworkUtil.isConnected(this)) {
            Intent offline = new Intent(this, NoInternet.class);
            offline.putExtra("from", "fistActivity");
            offline.putExtra("idish", getIntent().getStringExtra("idish"));
            startActivity(offline);
            finish();
            return;
        }
        setContentView(R.layout.act_home);
        setSupportActionBar((Toolbar) findViewById(R.id.appbar));
        setTitle(R.string.app_name);
    }
}
