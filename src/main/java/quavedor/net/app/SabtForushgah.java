/*
 * An Android screen where a user applies to register a shop. On creation it builds the form and
 * fetches the shop categories and the seller rules text from the server, which fill the type
 * spinner and the rules view. Submitting collects the main fields, the chosen category and the map
 * coordinates into a URL-encoded query, adds the filled optional fields to the description, and
 * posts it. The server's text reply then shows either a toast or a success dialog that leads to
 * Home. loadCategories fills catIds in the same order as the spinner items, so submitForm can turn
 * a spinner position into a category id.
 */
package quavedor.net.app;

import app.drawer.AppHelper;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.ui.TextFetchTask;
import app.ui.PostDataTask;
import app.ui.LocationPickListener;
import common.CategorySpinnerAdapter;
import app.ui.ToastUtil;
import app.ui.MapLocationDialog;
import app.ui.MessageDialog;
import app.ui.ButtonListener;
import app.ui.TextCallback;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SabtForushgah extends AppCompatActivity {
    /**
     * Assigned in initViews, which must run before submitForm reads them.
     */
    EditText familyName, name, city, address, tel, description ;
    TextInputLayout familyNameLayout, nameLayout, cityLayout, addressLayout, telLayout, descriptionLayout;
    Button submitButton;
    /**
     * These stay 0 until a location is picked in the map dialog, so a form sent without a pick
     * carries "0.0" for both.
     */
    double latitude = 0, longitude = 0;
    Typeface typeface;
    Spinner typeSpinner;
    /**
     * Runs parallel to the spinner entries: index 0 holds the empty id of the placeholder, and
     * index i+1 holds the id of the i-th server category.
     */
    private ArrayList<String> catIds;

    private void submitForm() {

        // Nothing is sent until the seller rules are accepted.
        if (!((CheckBox) findViewById(R.id.chk_sabtforushgah_rules)).isChecked()) {
            ToastUtil.show(this, getString(R.string.accept_seller_rules));
            return;
        }
        // Gathers the optional fields as "label : value" lines, each ending in a newline, and
        // skips empty fields; if all six are empty it stays "" and tozihat starts with just the
        // newline added below.
        String postdata = "";
        EditText et_senfi = findViewById(R.id.et_senfi);
        String senfi = et_senfi.getText().toString();
        if (senfi.length() > 0) {
            postdata += "شناسه صنفی : " + senfi + "\n";
        }
        EditText et_date = findViewById(R.id.et_birthdate);
        String date = et_date.getText().toString();
        if (date.length() > 0) {
            postdata += "تاریخ تولد : " + date + "\n";
        }
        EditText et_codemeli = findViewById(R.id.et_codemeli);
        String codemeli = et_codemeli.getText().toString();
        if (codemeli.length() > 0) {
            postdata += "کدملی : " + codemeli + "\n";
        }
        EditText et_shomarejavaz = findViewById(R.id.et_shomarejavaz);
        String shomarejavaz = et_shomarejavaz.getText().toString();
        if (shomarejavaz.length() > 0) {
            postdata += "شماره جواز کسب : " + shomarejavaz + "\n";
        }
        EditText et_codeposti = findViewById(R.id.et_codeposti);
        String codeposti = et_codeposti.getText().toString();
        if (codeposti.length() > 0) {
            postdata += "کدپستی : " + codeposti + "\n";
        }
        EditText et_expire_javaz = findViewById(R.id.et_expire_javaz);
        String expire_javaz = et_expire_javaz.getText().toString();
        if (expire_javaz.length() > 0) {
            postdata += "تاریخ انقضاء جواز کسب : " + expire_javaz + "\n";
        }
        // No position while the kinds are loading or failed to load: sent as no kind chosen, like
        // the placeholder, so the server asks for one.
        int kind = typeSpinner.getSelectedItemPosition();
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("namefamil", familyName.getText().toString())
                .appendQueryParameter("name", name.getText().toString())
                .appendQueryParameter("catId", kind < 0 ? "" : catIds.get(kind))
                .appendQueryParameter("shahr", city.getText().toString())
                .appendQueryParameter("address", address.getText().toString())
                .appendQueryParameter("tel", tel.getText().toString())
                .appendQueryParameter("noe", kind < 0 ? "" : typeSpinner.getSelectedItem().toString())
                .appendQueryParameter("lat", String.valueOf(latitude))
                .appendQueryParameter("lon", String.valueOf(longitude))
                .appendQueryParameter("tozihat", postdata + "\n" +
                        this.description.getText().toString());
        // Math.random() lies in [0,1), so the floor gives 0..8999999999, and adding 1000000000
        // gives a ten-digit number from 1000000000 to 9999999999 for the n parameter.
        long nonce = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        // The percent-encoded pairs without a leading "?" are handed to PostDataTask as the
        // request data.
        String query = builder.build().getEncodedQuery();
        new PostDataTask(new TextCallback() {
            @Override
            public void onTextResult(String result) {
                // The reply is matched exactly against "errordade", "ok" and "err", and then
                // checked for "@@"; a reply that matches none of these is ignored with no
                // feedback.
                if (result.equals("errordade")) {
                    ToastUtil.show(getApplicationContext(), getString(R.string.error_dade));
                } else if (result.equals("ok")) {
                    final MessageDialog dialog = new MessageDialog(SabtForushgah.this, "", getString(R.string.req_submitted_will_be_checked_in_48_hours));
                    dialog.setType(MessageDialog.COLOR_SUCCESS);
                    dialog.setListener(new ButtonListener() {
                        @Override
                        public void onButtonClick(int id) {
                            // Only button id 1 closes the dialog and opens Home; any other id does
                            // nothing here.
                            if (id == 1) {
                                dialog.dismiss();
                                //launch home activity
                                startActivity(new Intent(SabtForushgah.this, Home.class));
                            }
                        }
                    });
                    dialog.show();


                } else if (result.equals("err")) {
                    ToastUtil.show(SabtForushgah.this, getString(R.string.problem));
                } else if (result.contains("@@")) {
                    // A marked server message is shown with the markers stripped, so "@@text@@"
                    // appears as "text".
                    ToastUtil.show(SabtForushgah.this, result.replace("@@", ""));
                }
            }
        }, true, this, "", query).execute(new String[]{getString(R.string.url) + "getSabtForushgah.php?n=" + nonce});
    }

    /**
     * Creates catIds before loadCategories runs, because that method's reply callback appends to
     * it. It looks up the form views, applies the app typeface to them, and wires the map button
     * and the submit button.
     */
    private void initViews() {

        catIds = new ArrayList<>();

        typeface = AppHelper.getTypeface(this);

        findViewById(R.id.bt_sabtforushgah_choose_location_on_map).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Permission is only checked at runtime from API 23 on. Fine location is
                        // requested only when neither coarse nor fine is granted, and
                        // requestPermissions does not block, so the map dialog below opens
                        // straight away whatever the user answers.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                    && checkSelfPermission(
                                    Manifest.permission.ACCESS_FINE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(SabtForushgah.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        1);
                            }
                        }

                        new MapLocationDialog(new LocationPickListener() {
                            @Override
                            public void onLocationPicked(Double lat, Double lon) {
                                // Each pick overwrites the previous one, so only the last location
                                // chosen is sent.
                                latitude = lat;
                                longitude = lon;
                                ToastUtil.show(SabtForushgah.this , getString(R.string.location_fixed));
                            }
                        } , SabtForushgah.this);
                    }
                }
        );
        name = findViewById(R.id.et_name);
        familyName = findViewById(R.id.et_namefamil);
        city = findViewById(R.id.et_shahr);
        address = findViewById(R.id.et_address);
        tel = findViewById(R.id.et_tel);
        description = findViewById(R.id.et_tozihat);

        familyNameLayout = findViewById(R.id.ln_namefamil);
        nameLayout = findViewById(R.id.ln_name);
        cityLayout = findViewById(R.id.ln_shahr);
        addressLayout = findViewById(R.id.ln_address);
        telLayout = findViewById(R.id.ln_tel);
        descriptionLayout = findViewById(R.id.ln_tozihat);

        submitButton = findViewById(R.id.bt_submit);

        // Has no adapter until the categories reply arrives, which is the case the kind < 0 check
        // in submitForm handles.
        typeSpinner = findViewById(R.id.noe);

        familyName.setTypeface(this.typeface);
        name.setTypeface(this.typeface);
        city.setTypeface(this.typeface);
        address.setTypeface(this.typeface);
        tel.setTypeface(this.typeface);
        description.setTypeface(this.typeface);
        familyNameLayout.setTypeface(this.typeface);
        nameLayout.setTypeface(this.typeface);
        cityLayout.setTypeface(this.typeface);
        addressLayout.setTypeface(this.typeface);
        telLayout.setTypeface(this.typeface);
        descriptionLayout.setTypeface(this.typeface);
        submitButton.setTypeface(this.typeface);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
    }

    /**
     * Fetches a JSON object whose "contacts" array holds {id, name} entries and whose
     * "sellerRules" string holds HTML for the rules view. The literal reply "errordade" only shows
     * a load-problem toast.
     */
    private void loadCategories() {
        long nonce = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;

        new TextFetchTask(new TextCallback() {
            @Override
            public void onTextResult(String result) {
                if (result.equals("errordade")) {
                    ToastUtil.show(getApplicationContext(), getString(R.string.problemload));
                } else {
                    try {
                        JSONObject reply = new JSONObject(result);

                        // When "contacts" is missing or not an array, the spinner keeps no
                        // adapter, but the rules text below is still set.
                        JSONArray categories = reply.optJSONArray("contacts");

                        if(null != categories) {
                            // One slot longer than the server list to hold the placeholder. For
                            // example, two categories give catNames of length 3, and catIds gains
                            // "", id0 and id1.
                            String catNames[] = new String[categories.length() + 1];

                            catNames[0] = getString(R.string.store_type);
                            catIds.add("");

                            for (int i = 0; i < categories.length(); i++) {
                                // optString yields "" for a missing key, so an entry without a
                                // name or id adds an empty label or id instead of failing.
                                JSONObject category = categories.optJSONObject(i);
                                catNames[i+1] = category.optString("name");
                                catIds.add(category.optString("id"));
                            }

                            // Creating adapter for spinner
                            CategorySpinnerAdapter spinnerAdapter = new CategorySpinnerAdapter(SabtForushgah.this,  R.layout.simple_spinner, catNames);

                            // attaching data adapter to spinner
                            typeSpinner.setAdapter(spinnerAdapter);

                        }

                        ((TextView)findViewById(R.id.tv_sabtforushgah_rules)).setText(Html.fromHtml(reply.optString("sellerRules")));
                } catch (JSONException e) {
                  e.printStackTrace();
                  // A parse failure leaves both the spinner and the rules text unset and only
                  // shows a toast.
                  ToastUtil.show(getApplicationContext(), getString(R.string.problemload));
                }
                }
            }
        }, false, this, "").execute(

                new String[]{getString(R.string.url)+"/getMainCats.php?n=" + nonce});

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initViews looks up the views, and initViews must come
        // before loadCategories, whose callback uses catIds and typeSpinner.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sabt_forusghah);
        initViews();
        loadCategories();
    }
}
