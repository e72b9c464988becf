/*
 * Builds a user profile screen inside its host activity, made of a header and a menu list. The
 * header shows the name, registration date and avatar read from the "settings" shared preferences.
 * The menu entries depend on resource booleans, AppConfig flags and whether AppHelper reports the
 * wallet as enabled. onCreateView inflates the layout, then onActivityCreated stores the host
 * activity and calls setupMenuList, which binds the header, builds the menu and installs the click
 * handler. Because some entries are left out, the click handler shifts each clicked position back
 * onto a fixed numbering of all twelve possible entries before acting. The transfer dialog and the
 * support button each send a request to the server and react to the text that comes back.
 */
package app.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ui.AppConfig;
import app.ui.ButtonListener;
import app.ui.CartStore;
import app.ui.MessageDialog;
import app.ui.PostDataTask;
import app.ui.TextCallback;
import app.ui.TextFetchTask;
import app.ui.ToastUtil;
import app.ui.TransferDialog;

import quavedor.net.app.Act_Fav;
import quavedor.net.app.Act_ShomareCart;
import quavedor.net.app.Act_WithDrawKifPul;
import quavedor.net.app.KifPulHistory;
import quavedor.net.app.ListKharid;
import quavedor.net.app.MainActivity;
import quavedor.net.app.Login;
import quavedor.net.app.MoarefHa;
import quavedor.net.app.Order;
import quavedor.net.app.Products;
import quavedor.net.app.Profile;
import quavedor.net.app.R;
import quavedor.net.app.Register;
import quavedor.net.app.SabadAddress;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ProfileFragment extends Fragment {
    /**
     * menuTitles and menuIcons are parallel lists: every add in buildMenuItems appends to both,
     * and MenuAdapter reads them at the same position.
     */
    ArrayList<String> menuTitles;
    ArrayList<Integer> menuIcons;
    private View rootView;
    ListView listView;
    /**
     * Set to true only when a transfer reply contains "ok".
     */
    Boolean transferDone;
    /**
     * Assigned first in onActivityCreated; every view lookup, dialog and intent in this class goes
     * through it.
     */
    private Activity hostActivity;
    /**
     * Set in bindProfileHeader and read by both buildMenuItems and the click mapping, so the rows
     * and the position shifts always agree.
     */
    Boolean kifpulEnabled = false;
    Typeface typeface;

    /**
     * Opens a dialog that asks for an amount and a destination number, checks both lengths, then
     * posts the transfer and reports the server's reply.
     */
    private void showTransferDialog() {

        String title = getString(R.string.kifpul_transfer);
        String priceHint = getString(R.string.price_in_toman);
        String phoneHint = getString(R.string.destincation_phone);
        String confirmBtn = getString(R.string.transfer_confirmation);
        final TransferDialog transferDialog = new TransferDialog(hostActivity, title, priceHint, phoneHint, confirmBtn);
        transferDialog.setInputValues("", "");
        transferDialog.setInputType(InputType.TYPE_CLASS_NUMBER, true);

        transferDialog.setListener(new TransferDialog.TransferDialogListener() {

            @Override
            public void onConfirm(String price, String destination) {

                // Only lengths are checked: "50" is rejected and "500" passes, and the destination
                // must be exactly 11 characters long.
                if (price.length() < 3) {
                    ToastUtil.show(hostActivity, getString(R.string.enter_valid_price));
                } else if (destination.length() != 11) {
                    ToastUtil.show(hostActivity, getString(R.string.enter_valid_phone_number));

                } else {
                    // The dialog closes only after both checks pass, so invalid input leaves it
                    // open for correction.
                    transferDialog.dismiss();
                    // A value in [0, 9000000000) is floored and then offset by 1000000000, which
                    // gives a ten-digit number from 1000000000 to 9999999999. It is sent as "n" in
                    // the request URL.
                    long nonce = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;

                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("mablagh", price)
                            .appendQueryParameter("mobileTarget", destination)
                            .appendQueryParameter("uid", AppHelper.getUserId(hostActivity))
                            .appendQueryParameter("pass", AppHelper.getPassword(hostActivity)
                            )
                            .appendQueryParameter("app", "true")
                            .appendQueryParameter("submit", "true");

                    // getEncodedQuery produces the percent-encoded "key=value&..." string with no
                    // leading "?", and that string is handed to PostDataTask together with the
                    // URL.
                    String query = builder.build().getEncodedQuery();

                    new PostDataTask(new TextCallback() {


                        @Override
                        public void onTextResult(String result) {
                            String message = "";
                            // The checks run in order and the first match wins: a reply containing
                            // both "notEnough" and "ok" shows the not-enough-balance message.
                            if (result.contains("errordade"))
                                message = getString(R.string.problemload);
                            else if (result.contains("mabNotFound")
                                    || result.contains("notFound")
                            )
                                message = getString(R.string.user_not_found);
                            else if (result.contains("notEnough")
                            )
                                message = getString(R.string.not_enough_balance);
                            else if (result.contains("ok")) {
                                message = getString(R.string.waller_transfer_successfully);
                                transferDone = true;
                            } else if (result.contains("@@")) {
                                // The server text, with the "@@" marker removed, is shown in a
                                // warning dialog. message stays empty in this case, so no toast is
                                // shown as well.
                                final MessageDialog dialog = new MessageDialog(hostActivity, "", result.replace("@@", ""));
                                dialog.setType(MessageDialog.COLOR_WARNING);
                                dialog.setListener(new ButtonListener() {
                                    @Override
                                    public void onButtonClick(int button) {
                                        if (button == 1)
                                            dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                            // A reply that matches none of the markers leaves message empty and
                            // shows nothing.
                            if (!message.isEmpty())
                                ToastUtil.show(hostActivity, message);

                        }


                    }, true, hostActivity, "", query).execute(getString(R.string.url) + "/enteghaleMojudi.php?n=" + nonce);

                }
            }
        });
        transferDialog.show();

    }

    /**
     * Fills the header, wires the register, login, edit and support buttons, and adds the support
     * footer to the menu list. It also sets kifpulEnabled, which buildMenuItems depends on.
     */
    private void bindProfileHeader() {
        typeface = AppHelper.getTypeface(hostActivity);

        // tvname, lv and edit are found through the host activity rather than rootView, so they
        // must be in the view hierarchy the activity currently shows.
        TextView name = hostActivity.findViewById(R.id.tvname);
        name.setTypeface(typeface);

        // This only ever sets the flag to true; nothing in this class sets it back to false.
        if (AppHelper.isWalletEnabled(hostActivity))
            kifpulEnabled = true;

        rootView.findViewById(R.id.bt_userprofile_reg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(hostActivity, Register.class));
            }
        });

        rootView.findViewById(R.id.bt_userprofile_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(hostActivity, Login.class));
            }
        });
        SharedPreferences pref = hostActivity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // When both preference values are missing, the shown name is a single space.
        name.setText(pref.getString("name", "") + " " + pref.getString("famil", ""));
        ((TextView) rootView.findViewById(R.id.tv_userprofile_datereg)).setText(pref.getString("dates", ""));
        ImageView avatar = rootView.findViewById(R.id.img_userprofileavatar);
        // The avatar is loaded only when its stored name is longer than 3 characters; otherwise
        // the layout's own image stays.
        if (pref.getString("avatar", "").length() > 3) {
            Glide.with(hostActivity).load(getString(R.string.url) + "Opitures/" + pref.getString("avatar", "")).into(avatar);
        }

        listView = hostActivity.findViewById(R.id.lv);
        View detailView = ((LayoutInflater) hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.userprofile_support_btn, null, false);
        Button support = detailView.findViewById(R.id.support);
        support.setTypeface(typeface);
        support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTelegramSupport();

            }
        });
        // The footer is added here, before buildMenuItems calls setAdapter. It comes after every
        // menu row, so the menu positions 0 to n-1 are unaffected.
        listView.addFooterView(detailView);

        hostActivity.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(hostActivity, Profile.class));
            }
        });

    }

    /**
     * The order of the adds here must match the case numbers in setupMenuList; adding or moving an
     * entry means updating the position shifts and the switch as well.
     */
    private void buildMenuItems() {
        menuTitles = new ArrayList<>();
        menuIcons = new ArrayList<>();

        // When multiseller is set, this entry is left out and the click handler makes up for it
        // with pos++.
        if (!getResources().getBoolean(R.bool.multiseller)) {
            menuTitles.add(getString(R.string.my_addresses));
            menuIcons.add(R.drawable.ic_action_location);
        }

        menuTitles.add(getResources().getString(R.string.listkharid));
        menuIcons.add(R.drawable.ic_list_);

        menuTitles.add(getResources().getString(R.string.drawer_favs));
        menuIcons.add(R.drawable.favorits_dark_);

        menuTitles.add("سفارش های من");
        menuIcons.add(R.drawable.ic_timer_grey600_24dp_);

        // These three entries are added or skipped together, which is why the click mapping shifts
        // by 3 when the flag is false.
        if (kifpulEnabled) {
            menuTitles.add(getString(R.string.kifpul_addfund));
            menuIcons.add(R.drawable.drawer_kifpul_sharj);
            menuTitles.add(getString(R.string.kifpul_history));
            menuIcons.add(R.drawable.drawer_kifpul_full_);
            menuTitles.add(getString(R.string.kifpul_transfer));
            menuIcons.add(R.drawable.kifpul_transfer);
        }

        if (AppConfig.withdrawEnabled) {
            menuTitles.add("برداشت از کیف پول");
            menuIcons.add(R.drawable.kifpul_transfer);
        }
        if (getResources().getBoolean(R.bool.has_moaref)) {
            menuTitles.add(getString(R.string.subsidiaries_and_commissions));
            menuIcons.add(R.drawable.ic_user_gray_);


        }
        if (!getResources().getBoolean(R.bool.login_register_by_sms_no_pass_needed)) {
            menuTitles.add(getResources().getString(R.string.userprofile_shomarecart));
            menuIcons.add(R.drawable.ic_shomarecart);
        }

        menuTitles.add(getString(R.string.change_pass));
        menuIcons.add(R.drawable.ic_action_lock_);


        menuTitles.add(getString(R.string.log_out));
        menuIcons.add(R.drawable.ic_action_remove_dark_);

        // The adapter reads menuTitles and menuIcons by position, so both lists must be complete
        // before this line.
        MenuAdapter menuAdapter = new MenuAdapter(hostActivity);

        listView.setAdapter(menuAdapter);
    }

    /**
     * Text colour used for every row except log out, which is drawn in red.
     */
    int menuTextColor = Color.parseColor("#131313");

    /**
     * bindProfileHeader must run before buildMenuItems, because it sets listView and
     * kifpulEnabled, which buildMenuItems reads.
     */
    private void setupMenuList() {
        bindProfileHeader();

        buildMenuItems();

        // A userId of "0" shows the not-logged-in panel and hides the logged-in one.
        if (AppConfig.userId.equals("0")) {
            hostActivity.findViewById(R.id.ln_userprofile_loged).setVisibility(View.GONE);
            hostActivity.findViewById(R.id.ln_userprofile_notloged).setVisibility(View.VISIBLE);
        } else {
            hostActivity.findViewById(R.id.ln_userprofile_loged).setVisibility(View.VISIBLE);
            hostActivity.findViewById(R.id.ln_userprofile_notloged).setVisibility(View.GONE);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                int pos = position;
                Intent i = null;

                // Map the visible position to a fixed menu index, skipping entries that were not added
                if (getResources().getBoolean(R.bool.multiseller)) {
                    pos++;
                }

                // Worked example: with multiseller off, kifpulEnabled false, withdraw enabled,
                // has_moaref on and the SMS-login flag off, clicking position 4 gives 4 + 3 = 7,
                // the withdraw entry, and position 8 gives 11, log out.
                if (!kifpulEnabled) {
                    if (pos >= 4)
                        pos += 3;
                }
                if (!AppConfig.withdrawEnabled) {
                    if (pos >= 7)
                        pos += 1;

                }
                if (!getResources().getBoolean(R.bool.has_moaref)) {
                    if (pos >= 8)
                        pos += 1;

                }
                if (getResources().getBoolean(R.bool.login_register_by_sms_no_pass_needed)) {
                    if (pos >= 9)
                        pos += 1;
                }

                // Some cases start their activity directly; the others only set i, which is
                // started after the switch.
                switch (pos) {
                    case 0:
                        i = new Intent(hostActivity, SabadAddress.class);
                        i.putExtra("from", "profile");
                        break;
                    case 1:
                        startActivity(new Intent(hostActivity, ListKharid.class));
                        break;
                    case 2:
                        if (AppHelper.isMultiShop(hostActivity)) {
                            hostActivity.startActivity(new Intent(hostActivity, Act_Fav.class));
                        } else {
                            // The store is opened if needed and the cursor is closed once the
                            // favorites have been counted, so only the count is used afterwards.
                            CartStore cartStore = new CartStore(hostActivity);
                            if (!cartStore.isOpen())
                                cartStore.open();
                            Cursor favorites = cartStore.getFavorites();
                            int favoriteCount = favorites.getCount();
                            favorites.close();
                            // Products opens with the "fav" extra only when at least one favorite
                            // exists; otherwise a toast is shown.
                            if (favoriteCount > 0) {
                                i = new Intent(hostActivity, Products.class);
                                i.putExtra("title", getResources().getString(R.string.drawer_favs));
                                i.putExtra("fav", "fav");
                            } else {
                                ToastUtil.show(hostActivity, getString(R.string.no_prods_added_to_favs));
                            }
                        }
                        break;
                    case 3:
                        startActivity(new Intent(hostActivity, Order.class));
                        break;
                    case 4:
                        AppHelper.chargeWallet(hostActivity);

                        break;
                    case 5:
                        startActivity(new Intent(hostActivity, KifPulHistory.class));


                        break;

                    case 6:
                        showTransferDialog();
                        break;
                    case 7:
                        i = new Intent(hostActivity, Act_WithDrawKifPul.class);
                        break;
                    case 8:
                        i = new Intent(hostActivity, MoarefHa.class);
                        break;
                    case 9:
                        i = new Intent(hostActivity, Act_ShomareCart.class);
                        break;
                    case 10:
                        i = new Intent(hostActivity, Profile.class);
                        i.putExtra("for", "pass");
                        break;
                    case 11:
                        // AppHelper.logout runs before MainActivity is started.
                        AppHelper.logout(hostActivity);
                        startActivity(new Intent(hostActivity, MainActivity.class));
                        break;


                }
                // i is null for cases that started their own activity, showed a toast or a dialog,
                // or did nothing.
                if (i != null) {
                    startActivity(i);
                }
            }
        });

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // hostActivity must be set before setupMenuList, since every lookup it makes goes through
        // the activity.
        hostActivity = getActivity();

        setupMenuList();
        AppHelper.setupHeader(rootView, R.string.profile, hostActivity);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is stored so that bindProfileHeader and setupHeader can find the header views
        // in it later.
        rootView = inflater.inflate(R.layout.act_userprofile, container, false);
        return rootView;
    }

    /**
     * Shows one row per entry of menuTitles, drawing its icon from menuIcons and its text in the
     * fragment's typeface.
     */
    class MenuAdapter extends ArrayAdapter<String> {
        Context context;

        MenuAdapter(Context c) {
            // The adapter receives the menuTitles list itself, so it must not be replaced after
            // this point.
            super(c, R.layout.user_row, R.id.title, menuTitles);
            context = c;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The transfer row becomes an empty Space but still counts as a list position, so the
            // click mapping stays aligned.
            if (AppConfig.hideWalletTransfer) {
                if (menuTitles.get(position).equals(getString(R.string.kifpul_transfer))) {
                    return new Space(context);
                }
            }

            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new row is inflated on every call; convertView is not reused.
            View view = layoutInflater.inflate(R.layout.user_row, parent, false);
            MenuItemViewHolder holder = new MenuItemViewHolder(view);
            holder.iconView.setImageResource(menuIcons.get(position));
            holder.titleView.setText(menuTitles.get(position));
            // Matching is done by the title text, so only the log out row is drawn in red.
            if (menuTitles.get(position).equals(getString(R.string.log_out)))
                holder.titleView.setTextColor(Color.RED);
            else
                holder.titleView.setTextColor(menuTextColor);
            return view;
        }

        class MenuItemViewHolder {
            TextView titleView;
            ImageView iconView;

            MenuItemViewHolder(View itemView) {

                iconView = itemView.findViewById(R.id.img);

                titleView = itemView.findViewById(R.id.onvan);
                titleView.setTypeface(typeface);
            }
        }
    }

    /**
     * Asks the server for a support link and opens it in a viewer, or shows a toast when no link
     * comes back.
     */
    public void openTelegramSupport() {
        try {
            long nonce = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
            new TextFetchTask(new TextCallback() {
                @Override
                public void onTextResult(String result) {
                    // Any reply that contains "http" anywhere is parsed whole as a URI and opened
                    // with ACTION_VIEW.
                    if (result.contains("http")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
                        startActivity(intent);
                    } else
                        ToastUtil.show(hostActivity, getString(R.string.telegram_channel_not_defined));
                }


            }, true, hostActivity, "").execute(getString(R.string.url) + "/getTelegramSupport.php?n=" + nonce);

        } catch (Exception e) {
            // An exception thrown while creating or starting the request is printed, and the
            // screen carries on.
            e.printStackTrace();
        }
    }
}
