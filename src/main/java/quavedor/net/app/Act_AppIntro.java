/*
 * Shows the introduction text in the app's typeface. Its start button records that the intro has
 * been seen, opens MainActivity with the wait skipped, and closes itself so that back does not
 * return here.
 */
package quavedor.net.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.drawer.AppHelper;

/**
 * The app's introduction, shown once: continuing marks it seen and goes on through the splash
 * screen without its wait.
 */
public class Act_AppIntro extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_appintro);
        ((TextView) findViewById(R.id.intro_text)).setTypeface(AppHelper.getTypeface(this));
        findViewById(R.id.intro_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() writes the flag synchronously before the next screen starts; storing
                // false under "appintro" marks the intro as seen.
                getSharedPreferences("shinaweb", MODE_PRIVATE).edit().putBoolean("appintro", false).commit();
                Intent main = new Intent(Act_AppIntro.this, MainActivity.class);
                main.putExtra("withoutWaiting", "true");
                startActivity(main);
                finish();
            }
        });
    }
}
