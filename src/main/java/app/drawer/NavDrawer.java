/*
 * Builds and drives a side navigation drawer. The constructor finds the RecyclerView and
 * DrawerLayout in the host activity's layout, fills a DrawerAdapter with a title array and an icon
 * set chosen from a stored preference, and passes itself to the adapter as the
 * OnIndexChangedListener. Each selected row arrives in onIndexChanged as a position, which maps to
 * a screen, a dialog, a helper action or a server request; the drawer is then closed. Every method
 * shares the activity, preferences and typeface fields, and refresh rebuilds the adapter so a
 * changed icon setting shows.
 */
package app.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.AppConfig;
import app.ui.ButtonListener;
import app.ui.CityDialog;
import app.ui.MessageDialog;
import app.ui.NetworkUtil;
import app.ui.OnIndexChangedListener;
import app.ui.PostDataTask;
import app.ui.TextCallback;
import app.ui.TextFetchTask;
import app.ui.ToastUtil;

import quavedor.net.app.Act_Fav;
import quavedor.net.app.BlogCats;
import quavedor.net.app.Cats;
import quavedor.net.app.Cats_digi;
import quavedor.net.app.Home;
import quavedor.net.app.KifPulHistory;
import quavedor.net.app.Login;
import quavedor.net.app.MainActivity;
import quavedor.net.app.MsgBox;
import quavedor.net.app.Order;
import quavedor.net.app.OrderMain;
import quavedor.net.app.PageTextView;
import quavedor.net.app.Products;
import quavedor.net.app.R;
import quavedor.net.app.SabtForushgah;
import quavedor.net.app.ShopsOnMapActivity;

/**
 * Implements OnIndexChangedListener so the adapter can report a chosen row position back here; one
 * instance is tied to one activity and the views found in it.
 */
public class NavDrawer implements OnIndexChangedListener {
    Activity activity;
    DrawerLayout drawerLayout;
    RecyclerView recycler;
    SharedPreferences prefs;
    Typeface typeface;
    /**
     * Drawer labels from R.array.itemloginKifPul; several cases in onIndexChanged reuse
     * titles[pos] as a page heading, so the array order has to match the switch positions.
     */
    String[] titles;
    /**
     * Assigned only by chooseIcons, which replaces it with a new array each time it runs.
     */
    int[] drawerIcons;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Public and replaced by refresh, so a reference kept elsewhere can point to an adapter the
     * RecyclerView no longer shows.
     */
    public DrawerAdapter adapter;

    /**
     * Asks for an order tracking number, posts it to peygiriSefaresh2.php and shows the server's
     * reply; position 9 calls it only after a connectivity check.
     */
    private void showTrackingDialog() {
        final EditText input = new EditText(activity);
        input.setGravity(Gravity.RIGHT);
        input.setTypeface(typeface);
        // setRawInputType asks for a numeric keyboard but installs no digit-only key listener, so
        // the field itself does not reject other characters.
        input.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle2)
                .setMessage(activity.getString(R.string.enter_order_rahgiri))
                .setView(input).setCancelable(true)
                .setPositiveButton(activity.getString(R.string.check_it), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The keyboard is hidden through whichever view currently has focus in the
                        // activity; with no focused view this step is skipped.
                        View view = activity.getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        // Math.random() is in [0, 1), so nonce ranges from 1,000,000,000 to
                        // 9,999,999,999 and always has ten digits. Each request therefore gets a
                        // different query string.
                        long nonce = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
                        String order = input.getText().toString();
                        // Empty input sends nothing, and the dialog still closes because
                        // AlertDialog dismisses itself after a button click by default.
                        if (order.length() > 0) {
                            // The number is sent twice: form-encoded as codePeygiri in the POST
                            // body, and escaped with Uri.encode as order in the URL query after
                            // the nonce. For input 123 the URL ends with ?n= followed by ten
                            // digits and then &order=123.
                            String postData = new Uri.Builder()
                                    .appendQueryParameter("codePeygiri", order)
                                    .build().getEncodedQuery();
                            PostDataTask postDataTask = new PostDataTask(new TextCallback() {
                                @Override
                                public final void onTextResult(String result) {
                                    // Only the exact reply errordade is treated as an error and
                                    // shown as a toast; any other text, including an empty reply,
                                    // is shown as-is in a warning dialog whose single button
                                    // closes it.
                                    if (result.equals("errordade")) {
                                        ToastUtil.show(activity.getApplicationContext(), activity.getString(R.string.error_dade));
                                    } else {
                                        final MessageDialog messageDialog = new MessageDialog(activity, "", result);
                                        messageDialog.setType(MessageDialog.COLOR_WARNING);
                                        messageDialog.setOkText(activity.getString(R.string.back));
                                        messageDialog.setListener(new ButtonListener() {
                                                    @Override
                                                    public void onButtonClick(int button) {
                                                        messageDialog.dismiss();
                                                    }
                                                });
                                        messageDialog.show();
                                    }
                                }
                            }, Boolean.TRUE, activity, "", postData);
                            postDataTask.execute(activity.getString(R.string.url) + "peygiriSefaresh2.php?n=" + nonce + "&order=" + Uri.encode(order));
                        }
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Chooses the icon set from the drawer_icons_blackwhite setting, stores it in drawerIcons and
     * returns true when the coloured set was picked. Only a stored value of exactly 0 selects
     * colour; a missing key reads as 1, so the default is the grey set, and any other number also
     * gives grey.
     */
    private Boolean chooseIcons() {
        Boolean coloredIcons = false;
        if (prefs.getInt("drawer_icons_blackwhite", 1) == 0) {
            coloredIcons = true;
        }
        if (coloredIcons) {
            // Each array lists 29 drawables, one per position 0 to 28 handled in onIndexChanged,
            // with the exit drawable at both 27 and 28. Adding or moving an entry in one array
            // needs the same change in the other, or the two settings will show different icons on
            // that row.
            drawerIcons = new int[]{R.drawable.homeicon_, R.drawable.porsesh, R.drawable.ic_customer_club,
                    R.drawable.ads, R.drawable.contact, R.drawable.catss, R.drawable.drawer_blog_color_,
                    R.drawable.sabadss_, R.drawable.infos_, R.drawable.orders_,
                    R.drawable.vijes, R.drawable.topsell, R.drawable.recently, R.drawable.fav_, R.drawable.talar_, R.drawable.ctus_,
                    R.drawable.edu_, R.drawable.guidline_, R.drawable.drawer_rules_,
                    R.drawable.telecolored_, R.drawable.drawer_instagram_, R.drawable.kifpul_sharj,
                    R.drawable.kifpul_, R.drawable.ic_map_, R.drawable.reqkala,
                    R.drawable.shareicon_, R.drawable.regforushgah_, R.drawable.exit_, R.drawable.exit_};
        } else {
            drawerIcons = new int[]{R.drawable.drawer_home, R.drawable.drawer_mailbox, R.drawable.ic_customer_club_gray,
                    R.drawable.drawer_city, R.drawable.ic_drawer_ticket, R.drawable.drawer_cats, R.drawable.drawer_blog,
                    R.drawable.drawer_shoppingcart, R.drawable.drawer_shopping_peygiri,
                    R.drawable.drawer_shopping_history, R.drawable.drawer_forushvije,
                    R.drawable.drawer_porforoshtarin, R.drawable.drawer_jadidtarin, R.drawable.drawer_fav,
                    R.drawable.drawer_info, R.drawable.drawer_contactus, R.drawable.drawer_help, R.drawable.drawer_faq,
                    R.drawable.drawer_rules_black,
                    R.drawable.drawer_telegram, R.drawable.drawer_instagram_black, R.drawable.drawer_kifpul_full,
                    R.drawable.drawer_kifpul, R.drawable.ic_location, R.drawable.drawer_requst_goods,
                    R.drawable.ic_drawer_invitefirends,
                    R.drawable.drawer_reg_forushande, R.drawable.drawer_exit, R.drawable.drawer_exit};
        }
        return coloredIcons;
    }

    /**
     * Rebuilds the adapter from the current preference but does not attach it, so callers must
     * follow it with recycler.setAdapter, as refresh does.
     */
    private void refreshAdapter() {
        Boolean coloredIcons = chooseIcons();
        // The flag is set after construction, so the adapter must read coloredIcons when it binds
        // rows, not in its constructor.
        adapter = new DrawerAdapter(titles, drawerIcons, activity, this);
        adapter.coloredIcons = coloredIcons;
    }

    @SuppressWarnings("ConstantConditions")
    public NavDrawer(Activity activity) {
        this.activity = activity;
        typeface = AppHelper.getTypeface(activity);
        // prefs has to be assigned before chooseIcons runs below, because chooseIcons reads it.
        prefs = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);

        titles = activity.getResources().getStringArray(R.array.itemloginKifPul);

        // The host activity must already have set a layout containing R.id.RecyclerView and
        // R.id.DrawerLayout; otherwise recycler is null and the next line throws. The
        // ConstantConditions suppression only silences the nullability warning.
        recycler = activity.findViewById(R.id.RecyclerView);
        // Tells RecyclerView that adapter changes do not resize the list view itself, which lets
        // it skip some layout passes.
        recycler.setHasFixedSize(true);
        // Same steps as refreshAdapter, followed here by attaching the adapter and a vertical
        // LinearLayoutManager.
        Boolean coloredIcons = chooseIcons();
        adapter = new DrawerAdapter(titles, drawerIcons, activity, this);
        adapter.coloredIcons = coloredIcons;
        recycler.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(activity);
        recycler.setLayoutManager(layoutManager);
        drawerLayout = activity.findViewById(R.id.DrawerLayout);
        // The back button is optional in the host layout; when present it is hidden.
        ImageView back = activity.findViewById(R.id.back);
        if (back != null) {
            back.setVisibility(View.GONE);
        }
    }

    // Handles a tap on a drawer item and closes the drawer afterwards.
    @Override
    public void onIndexChanged(int pos) {
        Intent intent = null;
        String title = null;
        String err;
        // A user id of "0" is treated throughout as a guest who is not logged in; several cases
        // block or redirect guests on that check.
        String userId = AppHelper.getUserId(activity);
        // While the app reports it has not finished loading, no position is acted on and a
        // problemload toast shows instead; the drawer still closes at the end.
        if (AppHelper.isLoaded(activity)) {
            // Cases either act at once (start an activity, show a dialog, run a task) or fill
            // intent and title, which are launched together after the switch. A position outside 0
            // to 28 matches no case and only closes the drawer.
            switch (pos) {
                case 0:
                    if (userId.equals("0")) {
                        activity.startActivity(new Intent(activity, Login.class));
                    } else {
                        // With showProfileInHome set, the host activity is cast to Home to switch
                        // tabs, so this branch requires the drawer to live in a Home activity.
                        if (AppConfig.showProfileInHome) {
                            ((Home) activity).selectTab(0);
                        } else {
                            activity.startActivity(new Intent(activity, ProfileFragment.class));
                        }
                    }
                    break;
                case 1:
                    activity.startActivity(new Intent(activity, Home.class));
                    break;
                case 2:
                    activity.startActivity(new Intent(activity, MsgBox.class));
                    break;
                case 3:
                    if (userId.equals("0")) {
                        err = activity.getString(R.string.onlyusers);
                        ToastUtil.show(activity, err);
                    } else {
                        // The club page URL carries the user id as uid, and titles[pos] supplies
                        // the heading, so the titles array needs at least pos+1 entries.
                        activity.startActivity(new Intent(activity, PageTextView.class).putExtra("title", titles[pos])
                                .putExtra("url", activity.getString(R.string.url) + "getPage.php?w=club&uid=" + userId));
                    }
                    break;
                case 4:
                    new CityDialog(activity);
                    break;
                case 5:
                    if (userId.equals("0")) {
                        err = activity.getString(R.string.onlyusers);
                        ToastUtil.show(activity, err);
                    } else {
                        activity.startActivity(new Intent(activity, PageTextView.class).putExtra("title", titles[pos])
                                .putExtra("url", activity.getString(R.string.url) + "getPage.php?w=tickets&uid=" + userId));
                    }
                    break;
                case 6:
                    // A helper setting decides the category screen: Cats when classic categories
                    // are on, Cats_digi otherwise.
                    if (AppHelper.useClassicCats(activity)) {
                        activity.startActivity(new Intent(activity, Cats.class));
                    } else {
                        activity.startActivity(new Intent(activity, Cats_digi.class));
                    }
                    break;
                case 7:
                    activity.startActivity(new Intent(activity, BlogCats.class));
                    break;
                case 8:
                    // Opening the basket needs connectivity and a non-empty basket; it reuses Home
                    // with the extra for=1 rather than a separate screen.
                    if (NetworkUtil.isConnected(activity)) {
                        Boolean basketEmpty = AppHelper.isBasketEmpty(activity);
                        if (basketEmpty) {
                            err = activity.getString(R.string.basket_is_empty);
                            ToastUtil.show(activity, err);
                        } else {
                            Intent basket = new Intent(activity, Home.class);
                            basket.putExtra("for", 1);
                            activity.startActivity(basket);
                            // overridePendingTransition applies to the launch just made, so it has
                            // to follow startActivity directly.
                            activity.overridePendingTransition(R.anim.go_up, R.anim.go_down);
                        }
                    } else {
                        err = activity.getString(R.string.nointernet);
                        ToastUtil.show(activity, err);
                    }
                    break;
                case 9:
                    if (NetworkUtil.isConnected(activity)) {
                        showTrackingDialog();
                    } else {
                        err = activity.getString(R.string.nointernet);
                        ToastUtil.show(activity, err);
                    }
                    break;
                case 10:
                    // Connectivity is checked before login status, so an offline guest sees the
                    // no-internet toast rather than the members-only notice;
                    // AppConfig.useOrderPage then picks between Order and OrderMain.
                    if (NetworkUtil.isConnected(activity)) {
                        if(userId.equals("0")){
                            err = activity.getString(R.string.onlyusers);
                            ToastUtil.show(activity, err);
                        } else {
                            if (AppConfig.useOrderPage) {
                                activity.startActivity(new Intent(activity, Order.class));
                            } else {
                                activity.startActivity(new Intent(activity, OrderMain.class));
                            }
                        }
                    } else {
                        err = activity.getString(R.string.nointernet);
                        ToastUtil.show(activity, err);
                    }
                    break;
                case 11:
                    // Positions 11 to 13 share the Products screen and differ only in the for
                    // extra and heading; the launch happens after the switch.
                    intent = new Intent(activity, Products.class);
                    intent.putExtra("for", "haraj");
                    title = activity.getString(R.string.special_sale);
                    break;
                case 12:
                    intent = new Intent(activity, Products.class);
                    intent.putExtra("for", "porForush");
                    title = activity.getString(R.string.top_sales);
                    break;
                case 13:
                    intent = new Intent(activity, Products.class);
                    intent.putExtra("for", "jadidtarinha");
                    title = activity.getString(R.string.newest);
                    break;
                case 14:
                    activity.startActivity(new Intent(activity, Act_Fav.class));
                    break;
                case 15:
                    // Positions 15 to 19 open server pages in PageTextView, choosing the page with
                    // the w query parameter; offline, intent stays null so nothing is launched.
                    if (NetworkUtil.isConnected(activity)) {
                        intent = new Intent(activity, PageTextView.class);
                        intent.putExtra("url", activity.getString(R.string.url) + "getPage.php?w=aboutus");
                        title = activity.getString(R.string.aboutus);
                    } else {
                        err = activity.getString(R.string.nointernet);
                        ToastUtil.show(activity, err);
                    }
                    break;
                case 16:
                    if (NetworkUtil.isConnected(activity)) {
                        intent = new Intent(activity, PageTextView.class);
                        intent.putExtra("url", activity.getString(R.string.url) + "getPage.php?w=contactus");
                        title = activity.getString(R.string.contactus);
                    } else {
                        err = activity.getString(R.string.nointernet);
                        ToastUtil.show(activity, err);
                    }
                    break;
                case 17:
                    if (NetworkUtil.isConnected(activity)) {
                        intent = new Intent(activity, PageTextView.class);
                        intent.putExtra("url", activity.getString(R.string.url) + "getPage.php?w=shoppingGuide");
                        title = activity.getString(R.string.shopping_guide);
                    } else {
                        err = activity.getString(R.string.nointernet);
                        ToastUtil.show(activity, err);
                    }
                    break;
                case 18:
                    if (NetworkUtil.isConnected(activity)) {
                        intent = new Intent(activity, PageTextView.class);
                        intent.putExtra("url", activity.getString(R.string.url) + "getPage.php?w=faq");
                        // This page takes its heading from the drawer title rather than a separate
                        // string resource.
                        title = titles[pos];
                    } else {
                        err = activity.getString(R.string.nointernet);
                        ToastUtil.show(activity, err);
                    }
                    break;
                case 19:
                    if (NetworkUtil.isConnected(activity)) {
                        intent = new Intent(activity, PageTextView.class);
                        intent.putExtra("url", activity.getString(R.string.url) + "getPage.php?w=rules");
                        title = activity.getString(R.string.rules);
                    } else {
                        err = activity.getString(R.string.nointernet);
                        ToastUtil.show(activity, err);
                    }
                    break;
                case 20:
                    // Fetches a link from the server and opens it with ACTION_VIEW in whatever app
                    // handles it; a reply without the text http shows a not-defined toast instead.
                    // The reply is trimmed so surrounding whitespace or newlines do not end up in
                    // the parsed Uri. Exceptions while creating or starting the task are only
                    // logged.
                    try {
                        // Same ten-digit random nonce scheme as in showTrackingDialog, appended as
                        // the n parameter.
                        final long nonce = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
                        TextFetchTask textFetchTask = new TextFetchTask(new TextCallback() {
                            @Override
                            public final void onTextResult(String result) {
                                if (result.contains("http")) {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.trim())));
                                } else {
                                    ToastUtil.show(activity, activity.getString(R.string.telegram_channel_not_defined));
                                }
                            }
                        }, Boolean.TRUE, activity, "");
                        textFetchTask.execute(activity.getString(R.string.url) + "/getTelegram.php?n=" + nonce);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 21:
                    try {
                        // Same flow as position 20, fetching from a different endpoint.
                        final long nonce = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
                        TextFetchTask textFetchTask = new TextFetchTask(new TextCallback() {
                            @Override
                            public final void onTextResult(String result) {
                                if (result.contains("http")) {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.trim())));
                                } else {
                                    ToastUtil.show(activity, activity.getString(R.string.telegram_channel_not_defined));
                                }
                            }
                        }, Boolean.TRUE, activity, "");
                        textFetchTask.execute(activity.getString(R.string.url) + "/getInstagram.php?n=" + nonce);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 22:
                    // Wallet positions 22 and 23 send guests to a login dialog rather than a
                    // toast.
                    if (userId.equals("0")) {
                        AppHelper.showLoginDialog(activity);
                    } else {
                        AppHelper.chargeWallet(activity);
                    }
                    break;
                case 23:
                    if (userId.equals("0")) {
                        AppHelper.showLoginDialog(activity);
                    } else {
                        activity.startActivity(new Intent(activity, KifPulHistory.class));
                    }
                    break;
                case 24:
                    activity.startActivity(new Intent(activity, ShopsOnMapActivity.class));
                    break;
                case 25:
                    AppHelper.requestGoods(activity);
                    break;
                case 26:
                    AppHelper.inviteFriends(activity);
                    break;
                case 27:
                    activity.startActivity(new Intent(activity, SabtForushgah.class));
                    break;
                case 28:
                    // Last position: a guest is sent to the launcher home screen through the
                    // deferred intent, with FLAG_ACTIVITY_NEW_TASK and no title since title stays
                    // null. A logged-in user is logged out, MainActivity is started and this
                    // activity finishes.
                    if (userId.equals("0")) {
                        intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else {
                        AppHelper.logout(activity);
                        activity.startActivity(new Intent(activity, MainActivity.class));
                        activity.finish();
                    }
                    break;
            }
            // Only the deferred cases reach here with intent set; the title extra is added just
            // when a case assigned one.
            if (intent != null) {
                if (title != null) {
                    intent.putExtra("title", title);
                }
                activity.startActivity(intent);
            }
        } else {
            err = activity.getString(R.string.problemload);
            ToastUtil.show(activity, err);
        }
        // Runs on every path, including the logout branch after finish has been called.
        drawerLayout.closeDrawers();
    }

    /**
     * Call after the icon preference changes: a new adapter replaces the old one, so rows are
     * bound again with the newly chosen icon set.
     */
    public void refresh() {
        refreshAdapter();
        recycler.setAdapter(adapter);
    }

    public void closeDrawer() {
        // closeDrawers closes drawers on every edge, while openDrawer and isDrawerOpen below act
        // only on the right edge.
        drawerLayout.closeDrawers();
    }

    public boolean isDrawerOpen() {
        // Reports only the right-hand drawer, matching openDrawer; a drawer on another edge reads
        // as closed.
        return drawerLayout.isDrawerOpen(Gravity.RIGHT);
    }

    public void openDrawer() {
        // DrawerLayout throws if it has no drawer child with right gravity, so the host layout
        // must place the drawer on that side.
        drawerLayout.openDrawer(Gravity.RIGHT);
    }
}
