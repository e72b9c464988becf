/*
 * Fetches getCities.php, builds parallel id and name arrays from the reply's "cities" array and
 * shows the names in a ListPickerDialog titled choose_city. The picked name is mapped back to its
 * id by scanning the names, and then both are saved. If the reply cannot be parsed, a problemload
 * toast is shown and no dialog opens.
 */
package app.ui;

import android.app.Activity;

import quavedor.net.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The city chooser: fetches the service's cities and lists them in a ListPickerDialog. The chosen
 * city is saved with SettingsStore.saveCity.
 */
public class CityDialog {

    public CityDialog(final Activity activity) {
        new TextFetchTask(new TextCallback() {
            @Override
            public void onTextResult(String result) {
                try {
                    JSONArray cities = new JSONObject(result).getJSONArray("cities");
                    // ids[i] and names[i] describe the same city; the picker hands back only the
                    // name.
                    final String[] ids = new String[cities.length()];
                    final String[] names = new String[cities.length()];
                    for (int i = 0; i < cities.length(); i++) {
                        ids[i] = cities.getJSONObject(i).getString("id");
                        names[i] = cities.getJSONObject(i).getString("name");
                    }
                    new ListPickerDialog(new TextCallback() {
                        @Override
                        public void onTextResult(String name) {
                            // Matching is by name: if two cities share a name, each match is saved
                            // in turn, so the later id is the one that stays.
                            for (int i = 0; i < names.length; i++)
                                if (names[i].equals(name))
                                    new SettingsStore(activity).saveCity(ids[i], name);
                        }
                    }, activity, names, null, activity.getString(R.string.choose_city), "");
                } catch (JSONException e) {
                    // Reached when the reply is not an object with a cities array whose entries
                    // hold id and name.
                    ToastUtil.show(activity, activity.getString(R.string.problemload));
                }
            }
        }, true, activity, "").execute(activity.getString(R.string.url) + "getCities.php");
    }
}
