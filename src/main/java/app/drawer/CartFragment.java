/*
 * Shows the cart as one row per shop by joining local cart data from CartStore with shop details
 * fetched from the server. After the view is inflated and the activity is created, init opens the
 * store, and load then runs getShopNames, which toggles the empty-cart panel and requests details
 * for the stored shop ids. The reply fills four parallel arrays. showShopRows then walks the
 * store's shops cursor and looks each shop id up in those arrays to build the InfoCard rows. Row
 * actions come back through onResult.
 */
package app.drawer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quavedor.net.app.Home;
import quavedor.net.app.Login;
import quavedor.net.app.R;
import quavedor.net.app.Register;

import app.ui.ButtonListener;
import app.ui.CartStore;
import app.ui.InfoCard;
import app.ui.MessageDialog;
import app.ui.StringCallback;
import app.ui.TextCallback;
import app.ui.TextFetchTask;
import app.ui.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartFragment extends Fragment implements StringCallback {
    /**
     * Inflated root kept from onCreateView; every findViewById here and in setTitle reads from it,
     * so none of them may run before onCreateView.
     */
    private View view;
    /**
     * Set in onActivityCreated, or in getShopNames if still null; onResult casts it to Home.
     */
    private Activity activity;
    RecyclerView recycler;
    ArrayList<InfoCard> items;
    CartStore cartStore;
    CartAdapter adapter;
    /**
     * Parallel arrays from the last shop-details reply, where index i of each describes the same
     * shop. They stay null until a reply with a non-empty shops list arrives, and each such reply
     * replaces all four.
     */
    String[] ids, logos, names, marzFree;

    /**
     * The store is opened here before anything queries it; the list gets a vertical layout
     * manager.
     */
    private void init() {
        cartStore = new CartStore(activity);
        cartStore.open();
        recycler = view.findViewById(R.id.rc_sabad_s2);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
    }

    /**
     * Linear scan of ids for an exact match, returning the logo at the same index. Example: ids
     * {"3","7"} and logos {"a.png","b.png"} give "b.png" for "7", and "" for "9" or while ids is
     * null. id must not be null, since equals is called on it.
     */
    private String getLogo(String id) {
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                if (id.equals(ids[i])) {
                    return logos[i];
                }
            }
        }
        return "";
    }

    /**
     * Same lookup as getLogo, returning the shop's marz_free text, or "" when the id is unknown.
     */
    private String getMarzFree(String id) {
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                if (id.equals(ids[i])) {
                    return marzFree[i];
                }
            }
        }
        return "";
    }

    /**
     * Same lookup, returning the shop name, or "" when the id is unknown.
     */
    private String getName(String id) {
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (id.equals(ids[i])) {
                    return names[i];
                }
            }
        }
        return "";
    }

    /**
     * Adds one InfoCard per shop row in the cart store to a fresh items list, so two loads whose
     * answers both arrive don't show a shop twice. With zero rows no new adapter is set.
     */
    private void showShopRows() {
        items = new ArrayList<>();
        Cursor cursor = cartStore.getShops();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    InfoCard info = new InfoCard();
                    // Count and total come from the store, while name, marz_free and logo come
                    // from the last server reply, so they are "" until that reply has filled the
                    // arrays.
                    String shopId = cursor.getString(cursor.getColumnIndex("shopId"));
                    // The shop's item count, as text.
                    info.setCount(String.valueOf(cartStore.getCount(shopId)));
                    info.setShopId(shopId);
                    info.setName(getName(shopId));
                    info.setTotal(cartStore.getShopTotal(shopId));
                    info.setLegacyValue(getMarzFree(shopId));
                    info.setLogo(getLogo(shopId));
                    items.add(info);
                }
                adapter = new CartAdapter(activity, items, this);
                recycler.setAdapter(adapter);
            }
            // The cursor is closed whether or not it had rows.
            cursor.close();
        }
    }

    /**
     * Toggles the empty-cart panel, then requests display data for the shop ids stored in the
     * cart. Does nothing while cartStore is null, that is before init().
     */
    private void getShopNames() {
        // Covers a call made before onActivityCreated has stored the host.
        if (activity == null)
            activity = getActivity();
        if (cartStore != null) {
            LinearLayout noitem = view.findViewById(R.id.noitem);
            // A zero count shows the empty panel and drops the adapter, but the request below
            // still runs when shop ids exist.
            if (cartStore.countItems("0") == 0) {
                recycler.setAdapter(null);
                noitem.setVisibility(View.VISIBLE);
                TextView tvnoitem = view.findViewById(R.id.tvnoitem);
                tvnoitem.setTypeface(AppHelper.getTypeface(activity));
            } else {
                noitem.setVisibility(View.GONE);
            }

            String shopIds = cartStore.getShopIds();
            if (shopIds != null) {
                // Math.random() in [0, 1) times 9,000,000,000, floored, plus 1,000,000,000 gives a
                // ten-digit n between 1,000,000,000 and 9,999,999,999, so the query string changes
                // from call to call.
                long nonce = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
                TextFetchTask textFetchTask = new TextFetchTask(new TextCallback() {
                    @Override
                    public void onTextResult(String result) {
                        // The result "errordade" only shows the problemload toast; the arrays and
                        // rows stay as they were.
                        if (result.equals("errordade")) {
                            ToastUtil.show(activity, getString(R.string.problemload));
                        } else {
                            try {
                                JSONObject response = new JSONObject(result);
                                JSONArray shops = response.optJSONArray("shops");
                                // A missing or empty shops array marks the cart empty with
                                // setEmpty("0"), and showShopRows then rebuilds from the store in
                                // either case.
                                if (shops != null && shops.length() > 0) {
                                    ids = new String[shops.length()];
                                    marzFree = new String[shops.length()];
                                    names = new String[shops.length()];
                                    logos = new String[shops.length()];
                                    for (int i = 0; i < shops.length(); i++) {
                                        JSONObject shop = shops.optJSONObject(i);
                                        // optString yields "" for a missing key.
                                        names[i] = shop.optString("name");
                                        ids[i] = shop.optString("id");
                                        marzFree[i] = shop.optString("marz_free");
                                        logos[i] = shop.optString("logo");
                                    }
                                } else {
                                    cartStore.setEmpty("0");
                                }
                                showShopRows();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, false, activity, "");
                textFetchTask.execute(getString(R.string.url) + "/getShopNames.php?n=" + nonce + "&shopIdes=" + shopIds);
            }
        }
    }

    @Override
    public void onResult(String result) {
        // CartAdapter gets this fragment as its callback. Any result other than "login" goes to
        // Home.navigate, so the host must be a Home activity.
        if (result.equals("login")) {
            showLoginDialog();
        } else {
            ((Home) activity).navigate(result);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so view is set when init and setTitle look up widgets.
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        init();
        setTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container.
        view = inflater.inflate(R.layout.act_sabad_s2, container, false);
        return view;
    }

    public void setTitle() {
        AppHelper.setupHeader(view, R.string.sabadkhrid, activity);
    }

    public void showLoginDialog() {
        MessageDialog dialog;
        // The SMS-login flag picks both the message and the buttons. When it is true, the dialog
        // shows a hard-coded message and only the login button; otherwise it shows the
        // login_to_submit_order text with login and register buttons.
        if (getResources().getBoolean(R.bool.login_register_by_sms_no_pass_needed)) {
            dialog = new MessageDialog(activity, "", "جهت تکمیل سفارش دکمه ورود را لمس نمایید");
        } else {
            dialog = new MessageDialog(activity, "", getString(R.string.login_to_submit_order));
        }
        dialog.setType(MessageDialog.COLOR_WARNING);
        if (getResources().getBoolean(R.bool.login_register_by_sms_no_pass_needed)) {
            dialog.setOkText(getString(R.string.login));
        } else {
            dialog.setOkText(getString(R.string.login));
            dialog.setCancelText(getString(R.string.register));
        }
        // The listener can capture only an effectively final variable, and dialog is assigned in
        // two branches, so it is copied here.
        MessageDialog finalDialog = dialog;
        dialog.setListener(new ButtonListener() {
            @Override
            public void onButtonClick(int tag) {
                Intent i = null;
                // Any tag other than 1 or 2 leaves i null and starts nothing.
                switch (tag) {
                    case 1:
                        finalDialog.dismiss();
                        i = new Intent(getActivity(), Login.class);
                        break;
                    case 2:
                        finalDialog.dismiss();
                        i = new Intent(getActivity(), Register.class);
                        break;
                }
                if (i != null) {
                    i.putExtra("for", 1);
                    startActivity(i);
                }
            }
        });
        dialog.show();
    }

    public void load() {
        // showShopRows builds its own list again when the reply arrives.
        items = new ArrayList<>();
        getShopNames();
    }
}
