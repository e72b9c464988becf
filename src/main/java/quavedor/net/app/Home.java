package quavedor.net.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import app.drawer.AppHelper;
import app.drawer.CartFragment;
import app.drawer.NavDrawer;
import app.drawer.ProfileFragment;
import app.ui.BottomNavigation;
import app.ui.CartButton;
import app.ui.DynamicRowsBuilder;
import app.ui.NetworkUtil;
import app.ui.PopupDialog;
import app.ui.Refreshable;
import app.ui.SpecialRowsBuilder;
import app.ui.TabListener;

/**
 * The home screen: the drawer, a search button, the home content built from the cached home data
 * (special rows, product strips, the popup) and the bottom tabs (profile, cart, categories, shops,
 * home; extra "for" = 1 opens the cart tab). Offline, it hands over to NoInternet, which comes
 * back here once connected. A tapped push message's extras link and linktype open that link.
 */
public class Home extends AppCompatActivity implements Refreshable, TabListener {
    public static final int TAB_PROFILE = 0, TAB_CART = 1, TAB_CATEGORIES = 2, TAB_SHOPS = 3, TAB_HOME = 4;

    NavDrawer navDrawer;
    BottomNavigation bottomNavigation;
    CartButton cartButton;
    CartFragment cartFragment;
    SpecialRowsBuilder specialRows;
    DynamicRowsBuilder dynamicRows;
    int tab = TAB_HOME;
    /** Set while Home has sent the app through the splash to load the home data it lacked. */
    static boolean reloading;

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
        // Home data cached while offline is empty: once online, the splash loads it, once a try.
        reloading = !AppHelper.isLoaded(this) && !reloading;
        if (reloading) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.act_home);
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.app_name);
        AppHelper.initActionBar(this);
        navDrawer = new NavDrawer(this);
        toolbar.setNavigationIcon(new DrawerArrowDrawable(this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navDrawer.openDrawer();
            }
        });
        findViewById(R.id.img_home_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent().setClassName(Home.this, "quavedor.net.app.SearchAct"));
            }
        });

        specialRows = new SpecialRowsBuilder(this, AppHelper.getHomeItem(this, "specialRows"));
        dynamicRows = new DynamicRowsBuilder(this);
        dynamicRows.loadRows(AppHelper.getHomeItem(this, "rows"));
        cartButton = new CartButton(this);
        String popup = AppHelper.getHomeItem(this, "popup");
        try {
            if (popup.length() > 0)
                new PopupDialog(this, new JSONObject(popup));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        bottomNavigation = new BottomNavigation(this);
        bottomNavigation.setListener(this);
        bottomNavigation.setItems(new ArrayList<>(Arrays.asList(getString(R.string.profile), getString(R.string.sabadkhrid),
                        getString(R.string.tab_categories), getString(R.string.tab_shops), getString(R.string.tab_home))),
                new ArrayList<>(Arrays.asList(R.drawable.ic_user_gray_, R.drawable.drawer_shoppingcart,
                        R.drawable.drawer_cats, R.drawable.ic_location, R.drawable.drawer_home)));
        selectTab(getIntent().getIntExtra("for", 0) == 1 ? TAB_CART : TAB_HOME);
        openLink(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openLink(intent);
    }

    /** A tapped push message's link (extras link and linktype) opens as the popup's does. */
    private void openLink(Intent intent) {
        String link = intent.getStringExtra("link");
        if (link != null)
            AppHelper.openLink(this, String.valueOf(intent.getStringExtra("linktype")), link);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishing())
            return;
        // A tab that opened another screen gives the highlight back to the tab shown here.
        bottomNavigation.onTabChanged(tab, false);
        cartButton.updateCount(false);
        // The cart's view exists only once the screen has started, so the cart tab loads here too.
        if (tab == TAB_CART)
            cartFragment.load();
        // The profile panel binds the member's details once: it is built anew after an edit.
        if (tab == TAB_PROFILE)
            showFragment(new ProfileFragment());
        // The member's name in the drawer's header and the icon set may have changed meanwhile.
        navDrawer.refresh();
    }

    @Override
    public void onBackPressed() {
        if (navDrawer.isDrawerOpen())
            navDrawer.closeDrawer();
        else
            super.onBackPressed();
    }

    /** Selects a bottom tab as if it were tapped. */
    public void selectTab(int index) {
        bottomNavigation.selectTab(index);
    }

    @Override
    public void onTabSelected(int position) {
        switch (position) {
            case TAB_PROFILE:
                tab = position;
                showFragment(new ProfileFragment());
                break;
            case TAB_CART:
                tab = position;
                cartFragment = new CartFragment();
                showFragment(cartFragment);
                cartFragment.load();
                break;
            case TAB_CATEGORIES:
                startActivity(new Intent(this, AppHelper.useClassicCats(this) ? Cats.class : Cats_digi.class));
                return;
            case TAB_SHOPS:
                startActivity(new Intent(this, Shops.class));
                return;
            default:
                tab = TAB_HOME;
                showFragment(null);
        }
    }

    /** Shows a tab's fragment over the home content, or the home content again for null. */
    private void showFragment(Fragment fragment) {
        findViewById(R.id.fl_home_fragment).setVisibility(fragment == null ? View.GONE : View.VISIBLE);
        findViewById(R.id.sv_home).setVisibility(fragment == null ? View.VISIBLE : View.GONE);
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fl_home_fragment);
        // The outgoing fragment's views go first: ProfileFragment looks its views up in the screen.
        if (shown != null)
            getSupportFragmentManager().beginTransaction().remove(shown).commitNow();
        if (fragment != null)
            getSupportFragmentManager().beginTransaction().add(R.id.fl_home_fragment, fragment).commitNow();
        if (fragment == null)
            setTitle(R.string.app_name);
    }

    /**
     * Carries on from the cart tab with what the cart asked for: the checkout of that shop's lines.
     */
    public void navigate(String result) {
        startActivity(new Intent(this, SabadAddress.class).putExtra("shopId", result));
    }

    /** A product card changed the cart: the cart figures follow. */
    @Override
    public void refresh() {
        cartButton.updateCount(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (specialRows != null) {
            specialRows.releaseAdapters();
            dynamicRows.stopAllRows();
        }
    }
}
