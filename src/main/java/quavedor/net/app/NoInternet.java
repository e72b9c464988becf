/*
 * Blocks the user while the device is offline and moves on to Home once a connection exists.
 * checkConnection either shows the offline message with a retry button that runs it again, or
 * starts Home and closes this screen. When the launching intent's "from" extra is "fistActivity",
 * the "idish" extra is passed on to Home.
 */
package quavedor.net.app;

import app.drawer.AppHelper;
import app.ui.NetworkUtil;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class NoInternet extends AppCompatActivity {
    Typeface typeface;

    /**
     * Each retry repeats the whole check; the texts and the listener are set again each time the
     * device is still offline.
     */
    private void checkConnection() {
        if (!NetworkUtil.isConnected(this)) {
            TextView message = findViewById(R.id.textView1);
            message.setTypeface(typeface);
            message.setText(getString(R.string.nointernet));

            Button retryButton = findViewById(R.id.button1);
            retryButton.setTypeface(typeface);
            retryButton.setText(getString(R.string.checkagain));
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkConnection();
                }
            });
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                Intent intent;
                // Both branches open Home; only this one forwards the "idish" extra.
                if (bundle.getString("from").equals("fistActivity")) {
                    intent = new Intent(this, Home.class);
                    intent.putExtra("idish", bundle.getString("idish"));
                } else {
                    intent = new Intent(this, Home.class);
                }
                startActivity(intent);
            } else {
                startActivity(new Intent(this, Home.class));
            }
            // Finishing removes this screen, so pressing back from Home does not return here.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_nointernet);
        // Loaded before checkConnection, which applies it to the message and the button.
        typeface = AppHelper.getBoldTypeface(this);
        checkConnection();
    }
}
