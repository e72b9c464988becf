/*
 * Walks the catalog screens: the category screens reached from the Home tab, and product lists
 * opened by category, shop, listing type or favorites. It also covers the sort and filter dialogs
 * and the add-to-cart controls with their quantity rules. The helpers skip the intro to reach Home
 * and wait until a RecyclerView has both an adapter and laid-out rows. Before reading or clicking
 * a row, they scroll to its position, because only laid-out rows have holders. Expected counts and
 * names come from the ShopServer's reset data plus rows some tests add. Cart effects are read back
 * through a CartStore on the same app context.
 */
package quavedor.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.CartStore;

public class CatalogTest extends AppTest {

    /**
     * With appintro false, the intent handed over by the splash opens Home, which open then
     * builds.
     */
    private Activity home() throws Exception {
        prefs("shinaweb").edit().putBoolean("appintro", false).commit();
        return open(startApp());
    }

    /**
     * Waits for an adapter and at least one child, because an adapter can be set before any row is
     * laid out.
     */
    private RecyclerView list(Activity a, int id) throws Exception {
        RecyclerView list = a.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    /** The text of a row's view, by adapter position. */
    private String text(RecyclerView list, int pos, int id) {
        // Scrolling and then running the looper for 100 ms lays out the target row, so
        // findViewHolderForAdapterPosition returns a holder. A row that stays unlaid would make
        // this line throw.
        list.scrollToPosition(pos);
        runFor(100);
        return ((TextView) list.findViewHolderForAdapterPosition(pos).itemView.findViewById(id)).getText().toString();
    }

    /**
     * An id of 0 clicks the whole row instead of a child view. The extra 100 ms after the click
     * lets posted work, such as a list reload, run.
     */
    private void click(RecyclerView list, int pos, int id) {
        list.scrollToPosition(pos);
        runFor(100);
        View row = list.findViewHolderForAdapterPosition(pos).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
        runFor(100);
    }

    /**
     * The type parameter lets callers take the result as Products or as Productha, which open
     * builds from the intent's component. It returns only once rc_products has rows.
     */
    private <T extends Products> T products(Intent intent) throws Exception {
        T products = open(intent);
        list(products, R.id.rc_products);
        return products;
    }

    @Test
    public void categoriesTabShowsMainCategoriesAndTheirSubCategories() throws Exception {
        // Selecting the categories tab starts Cats_digi. The grid first shows children of the
        // first main category, and choosing main category 1 swaps in that category's children. The
        // second of those opens Products with 4 items.
        Home home = (Home) home();
        home.selectTab(Home.TAB_CATEGORIES);
        Cats_digi digi = open(nextStarted());
        RecyclerView grid = list(digi, R.id.rc_cats);
        assertEquals("لبنیات", text(grid, 0, R.id.onvan));
        click(list(digi, R.id.rc_maincats), 1, 0);
        assertEquals("آشپزخانه", text(grid, 0, R.id.onvan));
        click(grid, 1, 0);
        Intent cleaning = nextStarted();
        assertEquals(Products.class.getName(), cleaning.getComponent().getClassName());
        assertEquals(4, products(cleaning).adapter.getItemCount());
    }

    @Test
    public void deeperCategoryFromAListsHeaderOpensItsOwnGrid() throws Exception {
        // A list opened on catId 2 shows its sub-categories in recycleCats. Clicking one opens
        // Cats_digi with index 1 selected in rc_maincats.
        RecyclerView header = list(products(new Intent(home(), Products.class).putExtra("catId", "2")), R.id.recycleCats);
        click(header, 0, 0);
        Cats_digi kitchen = open(nextStarted());
        assertEquals("ظروف", text(list(kitchen, R.id.rc_cats), 0, R.id.onvan));
        assertEquals(1, ((app.drawer.SubCatsAdapter) list(kitchen, R.id.rc_maincats).getAdapter()).getSelectedPosition());
    }

    /** The categories tab's list, in the classic style. */
    private RecyclerView classicCategories() throws Exception {
        // Sets the content of the classic_cats entry in the home data to "true" before Home loads.
        // The tests below then expect the classic Cats screens.
        for (int i = 0; i < shop.data.getJSONArray("home").length(); i++)
            if (shop.data.getJSONArray("home").getJSONObject(i).getString("name").equals("classic_cats"))
                shop.data.getJSONArray("home").getJSONObject(i).put("content", "true");
        Home home = (Home) home();
        home.selectTab(Home.TAB_CATEGORIES);
        return list(open(nextStarted()), R.id.rc_cats);
    }

    @Test
    public void categoryOfIdZeroLeadsToTheCourierRequest() throws Exception {
        // Adds a top-level category with id 0. As the fourth row, it opens PeykReq with the
        // peyk_req title instead of a product list.
        shop.data.getJSONArray("categories").put(new JSONObject("{id:'0',name:'درخواست پیک',img:'',parrent:'0'}"));
        RecyclerView rows = classicCategories();
        assertEquals(4, rows.getAdapter().getItemCount());
        click(rows, 3, 0);
        PeykReq form = open(nextStarted());
        assertEquals(form.getString(R.string.peyk_req), form.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void classicCategoriesLeadToProductsWithChipsAndPath() throws Exception {
        // Three top-level rows come from the reset data. The first opens Cats, and its second
        // child opens Productha with 5 products. The path cluster's second child reads the parent
        // name followed by " / ".
        RecyclerView rows = classicCategories();
        assertEquals(3, rows.getAdapter().getItemCount());
        click(rows, 0, 0);
        Cats food = open(nextStarted());
        click(list(food, R.id.rc_cats), 1, 0);
        Productha drinks = products(nextStarted());
        assertEquals(5, drinks.adapter.getItemCount());
        LinearLayout cluster = drinks.findViewById(R.id.ln_cluster);
        assertEquals("مواد غذایی / ", ((TextView) cluster.getChildAt(1)).getText().toString());

        // Opened directly on catId 1, Productha lists all 10 products. Tapping the second
        // sub-category chip reloads the same list down to that category's 5.
        Productha all = products(new Intent(app(), Productha.class).putExtra("catId", "1").putExtra("onvan", "مواد غذایی"));
        RecyclerView list = all.findViewById(R.id.rc_products);
        assertEquals(10, list.getAdapter().getItemCount());
        click(list(all, R.id.rc_subcats), 1, 0);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("آب معدنی", text(list, 0, R.id.tvname));
    }

    @Test
    public void listsForEachWayTheyOpenWithPaging() throws Exception {
        Activity home = home();
        Products newest = products(new Intent(home, Products.class).putExtra("for", "jadidtarinha").putExtra("title", "x"));
        RecyclerView list = newest.findViewById(R.id.rc_products);
        // Newest items arrive in pages of 20. Scrolling to row 19 loads the next page, for 24 in
        // total.
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("کاپشن", text(list, 0, R.id.tvname));
        list.scrollToPosition(19);
        waitFor(() -> list.getAdapter().getItemCount() == 24);

        assertEquals(7, products(new Intent(home, Products.class).putExtra("for", "haraj")).adapter.getItemCount());
        assertEquals(3, products(new Intent(home, Products.class).putExtra("for", "specialRows&id=1")).adapter.getItemCount());
        Products shop = products(new Intent(home, Products.class).putExtra("shopId", "3").putExtra("onvan", "پوشاک شهر"));
        assertEquals(6, shop.adapter.getItemCount());
        // Favorites are stored locally, so marking ids 110 and 119 gives a favorites list of
        // exactly 2.
        CartStore store = new CartStore(home);
        store.setFavorite(true, "110", "", "", "");
        store.setFavorite(true, "119", "", "", "");
        Products favs = products(new Intent(home, Products.class).putExtra("fav", "fav"));
        assertEquals(2, favs.adapter.getItemCount());
        // a category list shows its sub-categories as a header row
        Products food = products(new Intent(home, Products.class).putExtra("catId", "1"));
        // The 10 products of catId 1 plus the header row give 11 adapter items, one more than
        // Productha showed for the same category.
        assertEquals(11, food.adapter.getItemCount());
    }

    @Test
    public void sortAndFilterReloadTheList() throws Exception {
        Products dairy = products(new Intent(home(), Products.class).putExtra("catId", "3"));
        RecyclerView list = dairy.findViewById(R.id.rc_products);
        // Each sort option is a checkbox row in the poslist dialog. The waits expect a different
        // first name after options 0, 4 and 5.
        dairy.findViewById(R.id.tv_sort).performClick();
        ListView sorts = ShadowDialog.getLatestDialog().findViewById(R.id.poslist);
        // by name in the Persian alphabet: پ before د, ش, ک and م
        sorts.getAdapter().getView(0, null, sorts).findViewById(R.id.ch_checkboxadapter).performClick();
        waitFor(() -> "پنیر ۴۰۰ گرمی".equals(text(list, 0, R.id.tvname)));
        dairy.findViewById(R.id.tv_sort).performClick();
        sorts.getAdapter().getView(4, null, sorts).findViewById(R.id.ch_checkboxadapter).performClick();
        waitFor(() -> "شیر کم‌چرب یک لیتری".equals(text(list, 0, R.id.tvname)));
        dairy.findViewById(R.id.tv_sort).performClick();
        sorts.getAdapter().getView(5, null, sorts).findViewById(R.id.ch_checkboxadapter).performClick();
        waitFor(() -> "پنیر ۴۰۰ گرمی".equals(text(list, 0, R.id.tvname)));

        dairy.findViewById(R.id.tv_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        EditText min = filter.findViewById(R.id.et_minprice);
        // Typing 1.0 shows the field keeps the raw text. After 40000 is typed and the filter
        // groups are switched, the field reads 40,000, so it has been regrouped by then.
        min.setText("1.0");
        assertEquals("1.0", min.getText().toString());
        min.setText("40000");
        // Clicking group 1 on the right fills the left side with its rows. The first brand's
        // checkbox is ticked before returning to group 0.
        LinearLayout groups = filter.findViewById(R.id.ln_filter_right);
        ((LinearLayout) groups.getChildAt(1)).getChildAt(0).performClick();
        LinearLayout brands = filter.findViewById(R.id.ln_filter_left);
        ((CheckBox) brands.getChildAt(0).findViewById(R.id.ch_filter_rows)).setChecked(true);
        ((LinearLayout) groups.getChildAt(0)).getChildAt(0).performClick();
        assertEquals("40,000", ((EditText) filter.findViewById(R.id.et_minprice)).getText().toString());
        filter.findViewById(R.id.bt_filter_submit).performClick();
        // the brand "کاله" from 40,000 on keeps two, still the dearest first
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Row 1 is checked to confirm that the sort order survives the filter.
        assertEquals("ماست ۹۰۰ گرمی", text(list, 1, R.id.tvname));
    }

    @Test
    public void closedShopsProductIsRefused() throws Exception {
        // shop 3 of the data is closed
        Products clothes = products(new Intent(home(), Products.class).putExtra("shopId", "3"));
        // A closed shop's product shows store_is_close and adds nothing, so getShopIds stays null.
        click(clothes.findViewById(R.id.rc_products), 0, R.id.tv_addsabad);
        assertEquals(clothes.getString(R.string.store_is_close), ShadowToast.getTextOfLatestToast());
        assertNull(new CartStore(clothes).getShopIds());
    }

    @Test
    public void addingToTheCartFollowsTheProductRules() throws Exception {
        Products dairy = products(new Intent(home(), Products.class).putExtra("catId", "3").putExtra("for", "x"));
        RecyclerView list = dairy.findViewById(R.id.rc_products);
        CartStore cart = new CartStore(dairy);
        TextView button = dairy.findViewById(R.id.tvjamsabad);
        // milk: the per-order cap of 10 stops the plus button
        click(list, 0, R.id.tv_addsabad);
        assertEquals(1f, cart.getCartQuantity("101"), 0);
        assertEquals("1", button.getText().toString());
        // Ten plus clicks starting from 1 would reach 11, but the cap holds it at 10 and the toast
        // shows max_order_of_prod with 10.
        for (int i = 0; i < 10; i++)
            click(list, 0, R.id.plus);
        assertEquals(10f, cart.getCartQuantity("101"), 0);
        assertEquals(dairy.getString(R.string.max_order_of_prod) + 10 + dairy.getString(R.string.is_count), ShadowToast.getTextOfLatestToast());
        assertEquals("10", text(list, 0, R.id.tedad));
        // yogurt: only 3 in stock
        click(list, 1, R.id.tv_addsabad);
        // Three plus clicks from 1 would reach 4, but stock stops it at 3 with the notmojud toast.
        click(list, 1, R.id.plus);
        click(list, 1, R.id.plus);
        click(list, 1, R.id.plus);
        assertEquals(3f, cart.getCartQuantity("102"), 0);
        assertEquals(dairy.getString(R.string.notmojud), ShadowToast.getTextOfLatestToast());
        // cheese: minimum order 3, going below it empties the line
        click(list, 2, R.id.tv_addsabad);
        // The first add goes straight to the minimum of 3. One minus click would drop below it, so
        // the whole line is removed.
        assertEquals(3f, cart.getCartQuantity("103"), 0);
        click(list, 2, R.id.min);
        assertFalse(cart.hasItem("103"));
        // butter: from 5 on the wholesale price applies
        click(list, 3, R.id.tv_addsabad);
        // Four plus clicks take 104 from 1 to 5, where the row's price switches to the 50,000
        // wholesale figure.
        for (int i = 0; i < 4; i++)
            click(list, 3, R.id.plus);
        assertEquals("50,000", text(list, 3, R.id.tvprice));
        // doogh: a carton adds 6 and steps by cartons
        click(list, 4, R.id.tv_addsabad_cartoni);
        // A carton is 6 units, so plus gives 12 and minus goes back to 6.
        click(list, 4, R.id.plus);
        assertEquals(12f, cart.getCartQuantity("105"), 0);
        click(list, 4, R.id.min);
        assertEquals(6f, cart.getCartQuantity("105"), 0);
        assertEquals("4", button.getText().toString());
        // 10 × 28,000 + 3 × 45,000 + 5 × 50,000 + 6 × 35,000 = 280,000 + 135,000 + 250,000 +
        // 210,000 = 875,000. Here 104 is counted at its wholesale price.
        assertEquals(String.valueOf(10 * 28000 + 3 * 45000 + 5 * 50000 + 6 * 35000), cart.getTotal("0"));
        // None of these clicks started an activity, and every line belongs to shop 1, the only id
        // getShopIds reports.
        assertNull(nextStarted());
        assertTrue(cart.getShopIds().equals("1"));
    }
}
