/*
 * Fills the ln_cluster strip, made visible first, with a row of text chips: an optional black
 * title chip, then one tappable chip for each entry of the JSON "cluster" array, shown as its name
 * plus " / ". Tapping a chip opens Productha with that entry's id and bare name. All work happens
 * in the constructor, and views are appended without clearing, so building a second time adds a
 * second set.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import quavedor.net.app.Productha;
import quavedor.net.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClusterMenu {
    public ClusterMenu (final Activity activity, String json, String onvan){
        LinearLayout clusterLayout= activity.findViewById(R.id.ln_cluster);
        clusterLayout.setVisibility(View.VISIBLE);
        // Titles shorter than two characters, such as "A", add no chip. When the JSON cannot be
        // parsed, the title chip is still shown.
        if ( onvan != null && onvan.length() >= 2) {
            // Inflating with a null parent drops the item_cluster root's layout attributes, so the
            // strip's default layout params apply.
            View view = activity.getLayoutInflater().inflate(R.layout.item_cluster, null);
            TextView txtView = view.findViewById(R.id.tv_cluster);
            txtView.setText(onvan);
            txtView.setTextColor(Color.BLACK);

            clusterLayout.addView(view);
        }
        try {
            JSONObject jsonObj = new JSONObject(json);
            JSONArray clusters = jsonObj.optJSONArray("cluster");

            if (clusters != null) {

                for (int j = 0; j < clusters.length(); j++) {
                    final JSONObject item = clusters.optJSONObject(j);
                    String name = item.optString("name");
                    View view = activity.getLayoutInflater().inflate(R.layout.item_cluster, null);
                    TextView txtView = view.findViewById(R.id.tv_cluster);
                    txtView.setText(name +  " / ");

                    txtView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, Productha.class);
                            // item is captured fresh in each iteration, so each chip opens its own
                            // entry. A missing "id" or "name" gives "" from optString.
                            intent.putExtra("catId", item.optString("id"));
                            intent.putExtra("onvan" ,item.optString("name"));
                            activity.startActivity(intent);
                        }
                    });

                    clusterLayout.addView(view);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
