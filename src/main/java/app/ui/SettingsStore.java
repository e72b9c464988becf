/*
 * Caches city and shop settings from the private "settings" SharedPreferences in public string
 * fields, loaded once by the constructor. saveCity and saveForushah update the fields and the
 * preferences together, using commit, which blocks until the write is done. Another instance keeps
 * the values it loaded until it is rebuilt.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {
    private Context context;

    public String cityId = "0";
    public String cityName = "";
    public String forushahId = "0";
    public String forushahCat = "";

    private SharedPreferences preferences;

    public SettingsStore(Context context) {
        this.context = context;
        loadSettings();
    }

    private void loadSettings() {
        preferences = context.getSharedPreferences("settings",Context.MODE_PRIVATE);
        cityId = preferences.getString("cityId","0");
        cityName = preferences.getString("cityName","");
        forushahId = preferences.getString("forushahId","0");
        // Absent keys read as "0" for both ids and for forushahCat, and as "" for cityName.
        forushahCat = preferences.getString("forushahCat","0");
    }

    public void saveCity(String cityId,String cityName){
        SharedPreferences.Editor editor = context.getSharedPreferences("settings",Context.MODE_PRIVATE).edit();
        this.cityId = cityId;
        this.cityName = cityName;
        editor.putString("cityId",cityId);
        editor.putString("cityName",cityName);
        editor.commit();
    }

    public void saveForushah(String forushahId,String forushahName,String forushahCat){
        SharedPreferences.Editor editor = context.getSharedPreferences("settings",Context.MODE_PRIVATE).edit();
        this.forushahId = forushahId;
        this.forushahCat = forushahCat;
        editor.putString("forushahId",forushahId);
        // forushahName goes only to preferences. No field holds it and loadSettings does not read
        // it.
        editor.putString("forushahName",forushahName);
        editor.putString("forushahCat",forushahCat);
        editor.commit();
    }
}
